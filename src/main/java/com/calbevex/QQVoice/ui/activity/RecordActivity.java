/*
 * Shows grouped call records in one list and one record's detail list in a second part of the same
 * screen, and swaps the two by visibility. Clicking a row collects the numbers behind it and asks
 * the core for their detail records. The more button asks for further pages using the same
 * numbers, which are kept in detailNumbers. Deletions change the adapter at once and are posted to
 * the core. Results come back through onUIEvent, which fills an adapter on the main thread.
 */
package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.core.UIEventListener;
import com.calbevex.QQVoice.data.RecordManager;
import com.calbevex.QQVoice.data.bean.RecordData;
import com.calbevex.QQVoice.ui.adapter.RecordInfoAdapter;
import com.calbevex.QQVoice.ui.adapter.RecordViewAdapter;
import com.calbevex.QQVoice.ui.view.CustomDialog;
import com.garlero.idingling.R;

import java.util.ArrayList;

/**
 * The call records tab: one row per number or contact (event 15), a row's details page by page
 * (events 19, 18 and 20), deleting a record (12) and clearing them all (16).
 */
public class RecordActivity extends Activity implements UIEventListener {

	private RecordViewAdapter recordAdapter;
	private RecordInfoAdapter infoAdapter;
	private View recordsPart, detailPart, moreBtn;
	/**
	 * Set on each row click and reused by the more button to ask for the next page of the same
	 * details.
	 */
	private ArrayList<String> detailNumbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllogs);
		recordsPart = findViewById(R.id.record_linearlayout);
		detailPart = findViewById(R.id.calllog_info_layout);
		moreBtn = findViewById(R.id.loading_tv);
		recordAdapter = new RecordViewAdapter(this);
		// Starts empty; setData fills it when detail records arrive.
		infoAdapter = new RecordInfoAdapter(this, null, null);
		ListView records = (ListView) findViewById(R.id.records_list);
		records.setAdapter(recordAdapter);
		((ListView) findViewById(R.id.info_list)).setAdapter(infoAdapter);

		records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecordData record = recordAdapter.getItem(position);
				detailNumbers = new ArrayList<String>();
				// A record tied to a contact shows the calls of all that contact's numbers;
				// otherwise only the record's own number is used.
				if (record.getContact() != null) {
					detailNumbers.addAll(record.getContact().getNumbers());
				} else {
					detailNumbers.add(record.getNumber());
				}
				// Emptied first, so the previous record's details are not shown while the new ones
				// load.
				infoAdapter.setData(new ArrayList<RecordData>());
				QCore.getInstance().postCoreEvent(QCore.Q_LOAD_DETAIL_CALLLOG, detailNumbers);
				showDetail(true);
			}
		});
		records.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final RecordData record = recordAdapter.getItem(position);
				ask(R.string.record_delete_alert, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QCore.getInstance().postCoreEvent(QCore.Q_DELETE_CALLLOG, record);
						// The row leaves the list straight away, without waiting for a fresh list
						// from the core.
						recordAdapter.remove(record);
					}
				});
				return true;
			}
		});
		findViewById(R.id.btn_title_rightbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ask(R.string.record_delete_all_alert, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QCore.getInstance().postCoreEvent(QCore.Q_DELETE_ALL_CALLLOGS);
						// Empties the list at once, in the same way as a single delete.
						recordAdapter.removeAll();
					}
				});
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QCore.getInstance().postCoreEvent(QCore.Q_REFRESH_DETAIL_CALLLOGS, detailNumbers);
			}
		});
		findViewById(R.id.btn_title_leftbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetail(false);
			}
		});
		QCore.getInstance().addUIListener(this);
	}

	private void ask(int message, DialogInterface.OnClickListener ok) {
		CustomDialog.showAlert(this, null, getString(message), getString(R.string.ok), ok, getString(R.string.cancel), null);
	}

	/**
	 * Exactly one part is visible: true shows the details, false the record list.
	 */
	private void showDetail(boolean detail) {
		recordsPart.setVisibility(detail ? View.GONE : View.VISIBLE);
		detailPart.setVisibility(detail ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		QCore.getInstance().removeUIListener(this);
		super.onDestroy();
	}

	/** The lists come from the core thread; the screen gets its own copy. */
	@SuppressWarnings("unchecked")
	@Override
	public void onUIEvent(Object source, final int event, Object obj) {
		// Only the three list events, and only with a non-null list, are taken.
		if (obj == null || (event != QCore.Q_UPDATE_CALLLOGS && event != QCore.Q_UPDATE_DETAIL_CALLLOGS
				&& event != QCore.Q_REFRESH_DETAIL_CALLLOGS)) {
			return;
		}
		// The copy and hasMore are both taken now, before the hop to the main thread, so they
		// describe the same answer.
		final ArrayList<RecordData> list = new ArrayList<RecordData>((ArrayList<RecordData>) obj);
		final boolean hasMore = RecordManager.hasMore;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The summary event fills the record list; both detail events fill the detail list
				// and show the more button only if hasMore was true.
				if (event == QCore.Q_UPDATE_CALLLOGS) {
					recordAdapter.setData(list);
				} else {
					infoAdapter.setData(list);
					moreBtn.setVisibility(hasMore ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
}
