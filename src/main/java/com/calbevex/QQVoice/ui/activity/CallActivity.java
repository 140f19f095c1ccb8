/*
 * A single call screen, opened through callIn or callOut, which put the number and direction into
 * the intent. onCreate wires the buttons, registers the screen as a QCore UI listener and, for an
 * outgoing call, dials. Core events come back through onUIEvent and are moved onto the UI thread.
 * connectTime above 0 marks a connected call: it gates DTMF, drives the duration tick and decides
 * the record type. The ended flag stops any event from acting after endCall has run.
 */
package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.core.UIEventListener;
import com.calbevex.QQVoice.data.bean.RecordData;
import com.garlero.idingling.R;

/**
 * The call screen. Outgoing, it dials (event 111); incoming, it offers answer (114) and refuse
 * (113). It shows ringing (117), the running duration once connected (114), sends keys as DTMF
 * (112), hangs up (113) and closes on the end of the call (118), leaving one call record (10).
 */
public class CallActivity extends Activity implements UIEventListener {

	private static final String EXTRA_NUMBER = "number";
	private static final String EXTRA_INCOMING = "incoming";
	/** The dial pad's keys (layout_dialpad) and the character of each. */
	static final int[] KEYS = { R.id.d_zero, R.id.d_one, R.id.d_two, R.id.d_three, R.id.d_four, R.id.d_five,
			R.id.d_six, R.id.d_seven, R.id.d_eight, R.id.d_nine, R.id.d_star, R.id.d_pound };
	/**
	 * Must list characters in the same order as KEYS, since the i-th key sends the i-th character;
	 * d_star at index 10 sends "*".
	 */
	static final String KEY_CHARS = "0123456789*#";

	private String number;
	private boolean incoming;
	/**
	 * When the screen opened. It becomes the record's time whether or not the call connects.
	 */
	private long startTime;
	/**
	 * 0 until the call connects, then the moment it did; durations are measured from it.
	 */
	private long connectTime = 0;
	/**
	 * Set by endCall, after which onUIEvent ignores every event, so a second end event can't add a
	 * second record.
	 */
	private boolean ended = false;
	private TextView statusTv, durationTv;
	private final Handler ticker = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			durationTv.setText(formatDuration(System.currentTimeMillis() - connectTime));
			// Reposts itself every 1000 ms until endCall or onDestroy removes it.
			ticker.postDelayed(this, 1000);
		}
	};

	/** Opens the call screen for an incoming call, from any context. */
	public static void callIn(Context context, String number) {
		start(context, number, true);
	}

	/** Opens the call screen and dials number. */
	public static void callOut(Context context, String number) {
		start(context, number, false);
	}

	private static void start(Context context, String number, boolean incoming) {
		Intent intent = new Intent(context, CallActivity.class);
		intent.putExtra(EXTRA_NUMBER, number);
		intent.putExtra(EXTRA_INCOMING, incoming);
		// Needed because the caller may pass a context that is not an activity, such as a service
		// or receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		number = getIntent().getStringExtra(EXTRA_NUMBER);
		incoming = getIntent().getBooleanExtra(EXTRA_INCOMING, false);
		startTime = System.currentTimeMillis();
		((TextView) findViewById(R.id.number_tv)).setText(number);
		statusTv = (TextView) findViewById(R.id.callstatus_tv);
		durationTv = (TextView) findViewById(R.id.callinfo_tv);
		for (int i = 0; i < KEYS.length; i++) {
			final String key = String.valueOf(KEY_CHARS.charAt(i));
			findViewById(KEYS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keys pressed before the call connects send nothing.
					if (connectTime > 0) {
						QCore.getInstance().postCoreEvent(QCore.Q_SEND_DTMF, key);
					}
				}
			});
		}
		findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QCore.getInstance().postCoreEvent(QCore.Q_CALL_OK);
				// Answering shows the connected state at once, without waiting for the core to
				// report Q_CALL_OK.
				connected();
			}
		});
		// Refuse and cancel both only ask the core to end the call. The screen closes later, when
		// Q_CALL_END comes back through onUIEvent.
		View.OnClickListener hangup = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QCore.getInstance().postCoreEvent(QCore.Q_END_CALL);
			}
		};
		findViewById(R.id.refuse_button).setOnClickListener(hangup);
		findViewById(R.id.btn_cancel_call).setOnClickListener(hangup);
		// An incoming call starts with answer and refuse showing; an outgoing one with cancel
		// only.
		showButtons(incoming);
		// Registered before dialing, so the ring and answer events of this call reach the screen.
		QCore.getInstance().addUIListener(this);
		if (incoming) {
			statusTv.setText(R.string.card_title_incoming_call);
		} else {
			statusTv.setText(R.string.plzwait);
			QCore.getInstance().postCoreEvent(QCore.Q_CALL_OUT, number);
		}
	}

	private void showButtons(boolean offerAnswer) {
		findViewById(R.id.accept_button).setVisibility(offerAnswer ? View.VISIBLE : View.GONE);
		findViewById(R.id.refuse_button).setVisibility(offerAnswer ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_cancel_call).setVisibility(offerAnswer ? View.GONE : View.VISIBLE);
	}

	private void connected() {
		connectTime = System.currentTimeMillis();
		statusTv.setText(R.string.card_title_in_progress);
		showButtons(false);
		// post rather than postDelayed, so 00:00 shows at once.
		ticker.post(tick);
	}

	@Override
	public void onUIEvent(Object source, final int event, Object obj) {
		// Core events may arrive on another thread, and views may only be touched on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ended) {
					return;
				}
				switch (event) {
				case QCore.Q_CALL_RING:
					statusTv.setText(R.string.card_title_dialing);
					break;
				case QCore.Q_CALL_OK:
					connected();
					break;
				case QCore.Q_CALL_END:
					endCall();
					break;
				default:
					break;
				}
			}
		});
	}

	/** Adds the call's record and closes the screen. */
	private void endCall() {
		ended = true;
		ticker.removeCallbacks(tick);
		statusTv.setText(R.string.card_title_call_ended);
		// An outgoing call is always RECORD_CALLOUT. An incoming call is RECORD_CALLACCEPT if it
		// connected and RECORD_CALLMISS otherwise, so one refused before answering counts as
		// missed.
		int type = !incoming ? RecordData.RECORD_CALLOUT
				: connectTime > 0 ? RecordData.RECORD_CALLACCEPT : RecordData.RECORD_CALLMISS;
		// 0 when the call never connected, so the record reads "00:00".
		long duration = connectTime > 0 ? System.currentTimeMillis() - connectTime : 0;
		QCore.getInstance().postCoreEvent(QCore.Q_ADD_CALLLOG,
				new RecordData(number, type, startTime, "语音通话 通话时长:" + formatDuration(duration)));
		QCore.getInstance().removeUIListener(this);
		finish();
	}

	/** "mm:ss", e.g. 65000 ms gives "01:05". */
	private static String formatDuration(long millis) {
		long seconds = millis / 1000;
		// Minutes don't roll over into hours: 3725000 ms gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void onDestroy() {
		// Stops the tick and drops the listener even when the screen closes without an end event.
		ticker.removeCallbacks(tick);
		QCore.getInstance().removeUIListener(this);
		super.onDestroy();
	}
}
