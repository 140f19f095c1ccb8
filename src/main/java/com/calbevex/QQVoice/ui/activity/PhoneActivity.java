/*
 * Builds a number from the keypad and places calls through CallActivity.callOut, with a second
 * panel that lists quick numbers. Keys map by index: the i-th view id in CallActivity.KEYS appends
 * the i-th character of KEY_CHARS. The two panels sit in one CustomRelativeLayout. The quick list
 * is reloaded only when a scroll ends on panel 1, and choosing a quick number fills the field and
 * returns to panel 0.
 */
package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.data.ContactManager;
import com.calbevex.QQVoice.data.RecordManager;
import com.calbevex.QQVoice.data.bean.SimpleContact;
import com.calbevex.QQVoice.ui.adapter.QuickNumberAdapter;
import com.calbevex.QQVoice.ui.view.CustomRelativeLayout;
import com.garlero.idingling.R;

/**
 * The dial tab: the dial pad (rl_prefer) and, a horizontal drag away, the quick numbers
 * (rl_quick), the most-called numbers with their contacts' names.
 */
public class PhoneActivity extends Activity implements CustomRelativeLayout.IScrollEndListener {

	private EditText phoneEt;
	private CustomRelativeLayout panels;
	private QuickNumberAdapter quickAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		// KEYS and KEY_CHARS are read by the same index, so KEY_CHARS must be at least as long as
		// KEYS.
		for (int i = 0; i < CallActivity.KEYS.length; i++) {
			// Copied into a final local so each listener appends its own key.
			final char key = CallActivity.KEY_CHARS.charAt(i);
			findViewById(CallActivity.KEYS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					phoneEt.append(String.valueOf(key));
				}
			});
		}
		findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable text = phoneEt.getText();
				// Deletes one character from the end; an empty field is left alone.
				if (text.length() > 0) {
					text.delete(text.length() - 1, text.length());
				}
			}
		});
		findViewById(R.id.call_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = phoneEt.getText().toString().trim();
				// A blank or whitespace-only number shows a toast instead of calling.
				if (TextUtils.isEmpty(number)) {
					Toast.makeText(PhoneActivity.this, R.string.call_number_is_empty, Toast.LENGTH_SHORT).show();
				} else {
					CallActivity.callOut(PhoneActivity.this, number);
				}
			}
		});

		quickAdapter = new QuickNumberAdapter(this);
		quickAdapter.setDeleteQuickNumberListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleContact sc = (SimpleContact) v.getTag();
				QCore.getInstance().postCoreEvent(QCore.Q_DELETE_QUICK_NUMBER, sc.getNumber());
				// The row leaves the adapter at once; the core is told by number to drop it from
				// the quick numbers.
				quickAdapter.remove(sc);
			}
		});
		ListView quickList = (ListView) findViewById(R.id.lv_quick_numbers);
		quickList.setAdapter(quickAdapter);
		quickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fills the field with the chosen number and slides back to the dial pad, ready to
				// call.
				phoneEt.setText(((SimpleContact) quickAdapter.getItem(position)).getNumber());
				initQuickLayout();
			}
		});
		// The panel container is taken as the parent of the dial pad layout, so rl_prefer must be
		// a direct child of the CustomRelativeLayout.
		panels = (CustomRelativeLayout) findViewById(R.id.rl_prefer).getParent();
		panels.setOnScrollEndListener(this);
		panels.showLayout(0);
	}

	@Override
	public void onScrollEnd(int showIndex) {
		if (showIndex == 1) {
			// Reloaded on each arrival at the quick panel: ContactManager matches RecordManager's
			// quick numbers to contacts to give them names.
			quickAdapter.setData(ContactManager.getInstance().getContactByNumbers(
					RecordManager.getInstance().getCloneQuickNumbers()));
		}
	}

	/** Whether the quick numbers are on screen. */
	public boolean isShowQuickLayout() {
		RelativeLayout quick = (RelativeLayout) findViewById(R.id.rl_quick);
		// The quick panel counts as shown while its left edge lies to the left of the screen's
		// right edge.
		return ((RelativeLayout.LayoutParams) quick.getLayoutParams()).leftMargin < Util.getPhoneWidth(this);
	}

	/** Puts the dial pad back. */
	public void initQuickLayout() {
		// Index 0 is the dial pad panel.
		panels.showLayout(0);
	}
}
