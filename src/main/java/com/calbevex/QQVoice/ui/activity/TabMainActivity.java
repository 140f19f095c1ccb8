/*
 * Hosts the app's four main screens (dial pad, call record, contacts, more) as tabs driven by a
 * set of radio buttons, and handles the startup work around them. onCreate builds the tabs,
 * registers a connectivity receiver and a core UI listener, posts an ongoing notification, asks
 * the core to load contacts, call logs and quick numbers, and may start a version check. The
 * version check thread reports back through the handler, which shows an upgrade dialog and stores
 * today's date so the check is skipped later that day. The back key is routed through
 * dispatchKeyEvent to either close the dial pad's quick layout or show an exit dialog whose
 * confirm button ends the process.
 */
package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbevex.QQVoice.Common.CheckVersionThread;
import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.NetCheckReceiver;
import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.QApplication;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.core.UIEventListener;
import com.calbevex.QQVoice.http.result.UpdateResult;
import com.calbevex.QQVoice.ui.view.CustomDialog;
import com.garlero.idingling.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TabMainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, UIEventListener {

	public static final String ACTION_FINISH_MAINTAB = "com.calbevex.action.FINISH_MAINTAB";
	/**
	 * Fixed id, so each call to initNotification replaces the same status bar entry rather than
	 * adding another.
	 */
	private static final int NOTIFICATION_ID = 0x0a;
	private Intent dialpadIntent, moreIntent, recordIntent, contactsIntent;
	/**
	 * Guards against stacking exit dialogs: set when the dialog is shown and cleared only by
	 * cancelListener.
	 */
	private boolean exitAlert;
	private NetCheckReceiver netCheckReceiver;
	private DialogInterface.OnClickListener exitListener;
	private DialogInterface.OnClickListener cancelListener;
	private TabHost mainTabHost;
	
	/**
	 * Created during construction on the main thread, so CheckVersionThread's messages are handled
	 * on the UI thread, where dialogs can be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//记录今天已检查过版本
			checkVersion(false);
			
			// The inflated layout's root must be a TextView for this cast to succeed.
			final TextView tv = (TextView) View.inflate(TabMainActivity.this, R.layout.layout_version_update, null);
			switch (msg.what) {
			//强制更新
			case CheckVersionThread.UPDATE_FORCED:
				if (msg.obj != null) {
					final UpdateResult updateresult = (UpdateResult) msg.obj;
					tv.setText("版本号：" + updateresult.getVersion() + "\n" + updateresult.getDesc());
					CustomDialog.showCustomDialog(TabMainActivity.this, getString(R.string.new_version_alert),
							tv, "立即升级", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 跳转
								Util.openUri(TabMainActivity.this, updateresult.getUrl());
								dialog.dismiss();
							}
						},
						null, null, true);
				}
				break;
			//不强制更新
			case CheckVersionThread.UPDATE_OPTIONAL:
				if (msg.obj != null) {
					final UpdateResult updateresult = (UpdateResult) msg.obj;
					tv.setText("版本号：" + updateresult.getVersion() + "\n" + updateresult.getDesc());
					CustomDialog.showCustomDialog(TabMainActivity.this, getString(R.string.new_version_alert),
							tv, "立即升级", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 跳转
								Util.openUri(TabMainActivity.this, updateresult.getUrl());
								dialog.dismiss();
							}
						},
						"下次升级", null, true);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintab);
		
		// Registered here and removed in onDestroy, so the shared list holds this activity only
		// while it exists.
		Util.acitvitys.add(this);
		
		QCore.getInstance().addUIListener(this);
		// The four intents must be built before initTabs, since buildTabSpec hands them to the tab
		// specs as content.
		dialpadIntent = new Intent(this, PhoneActivity.class);
		recordIntent = new Intent(this, RecordActivity.class);
		contactsIntent = new Intent(this, ContactActivity.class);
		moreIntent = new Intent(this, MoreActivity.class);
		initTabs();
		exitListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doExit();
			}
		};
		cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				} 
				exitAlert = false;
			}
		};
		netCheckReceiver = new NetCheckReceiver();
		IntentFilter netIntentFilter = new IntentFilter();
		netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Priority 1000 sits at the top of the range allowed for app receivers, so among ordered
		// broadcast receivers this one is reached early.
		netIntentFilter.setPriority(1000);
		registerReceiver(netCheckReceiver, netIntentFilter);
		initNotification();

		QCore.getInstance().postCoreEvent(QCore.Q_LOAD_SERVER_CONTACTS);
		QCore.getInstance().postCoreEvent(QCore.Q_LOAD_CALLLOGS);
		QCore.getInstance().postCoreEvent(QCore.Q_LOAD_QUICK_NUMBERS);
		
		exitAlert = false;
		
		// 检查版本更新（每天只检查一次）
		checkVersion(true);
	}
	
	/**
	 * With true, starts a version check only when the stored date differs from today's formatted
	 * date; with false, stores today's date instead. Example: a stored value from yesterday
	 * differs from today's string, so a CheckVersionThread is started.
	 */
	public void checkVersion(boolean isCheck) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月DD");
		Date today = new Date();
		String current = format.format(today);
		if (isCheck) {
			String checkDay = ConfigUtil.getString("checkVersionDate", "");
			if (!checkDay.equals(current)) {
				new CheckVersionThread(handler).start();
			}
		} else {
			ConfigUtil.setString("checkVersionDate", current);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Caught so that a failed unregister does not skip removing the core listener and the rest
		// of teardown.
		try {
			unregisterReceiver(netCheckReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		QCore.getInstance().removeUIListener(this);
		Util.acitvitys.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		boolean isShowDialpad = ((RadioButton) findViewById(R.id.tab_dialpad)).isChecked();
		if (isShowDialpad) {
			Activity act = getLocalActivityManager().getActivity(PhoneActivity.class.getSimpleName());
			if (act != null) {
				PhoneActivity phoneActitity = (PhoneActivity) act;
				if (phoneActitity.isShowQuickLayout()) {
					phoneActitity.initQuickLayout();
					return;
				}
			}
		}
		// Same exit dialog as in dispatchKeyEvent, guarded by exitAlert so a second press does not
		// open another.
		if (!exitAlert) {
			exitAlert = true;
			CustomDialog.showAlert(this, getResources().getString(R.string.confirm_exit_yunhua), null,
				getResources().getString(R.string.ok), exitListener, getResources().getString(R.string.cancel), 
				cancelListener);
		}
	}
	
	/**
	 * Listeners are attached before the dial pad button is checked, so that check goes through
	 * onCheckedChanged, which selects "tag_dialpad" and sets its focused icon. The tags used here
	 * must match those in onCheckedChanged.
	 */
	private void initTabs() {
		((RadioButton) findViewById(R.id.tab_record)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.tab_dialpad)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.tab_more)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.tab_contacts)).setOnCheckedChangeListener(this);
		mainTabHost = getTabHost();
		mainTabHost.addTab(buildTabSpec("tag_record", R.string.tab_record, R.drawable.recordbar_icon_normal, recordIntent));
		mainTabHost.addTab(buildTabSpec("tag_dialpad", R.string.tab_dialpad, R.drawable.phonebar_icon_focus, dialpadIntent));
		mainTabHost.addTab(buildTabSpec("tag_contacts", R.string.tab_contacts, R.drawable.contactbar_icon_normal, contactsIntent));
		mainTabHost.addTab(buildTabSpec("tag_more", R.string.tab_more, R.drawable.morebar_icon_normal, moreIntent));
		((RadioButton) findViewById(R.id.tab_dialpad)).setChecked(true);
	}
	
	/**
	 * Each tab runs its intent's activity inside this TabActivity; the tag is the key
	 * setCurrentTabByTag uses to switch to it.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
	    return mainTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Drawable currentbar = null;
		if (isChecked) {
			View parent = (View) buttonView.getParent();
			switch (buttonView.getId()) {
			case R.id.tab_record :
				currentbar = getResources().getDrawable(R.drawable.recordbar_icon_focus);
				mainTabHost.setCurrentTabByTag("tag_record");
				break;
			case R.id.tab_dialpad :
				currentbar = getResources().getDrawable(R.drawable.phonebar_icon_focus);
				mainTabHost.setCurrentTabByTag("tag_dialpad");
				break;
			case R.id.tab_contacts :
				currentbar = getResources().getDrawable(R.drawable.contactbar_icon_focus);
				mainTabHost.setCurrentTabByTag("tag_contacts");
				break;
			case R.id.tab_more :
				currentbar = getResources().getDrawable(R.drawable.morebar_icon_focus);
				mainTabHost.setCurrentTabByTag("tag_more");
				break;
			default:
				break;
			}
		} else {
			switch (buttonView.getId()) {
			case R.id.tab_record :
				currentbar = getResources().getDrawable(R.drawable.recordbar_icon_normal);
				break;
			case R.id.tab_dialpad :
				currentbar = getResources().getDrawable(R.drawable.phonebar_icon_normal);
				break;
			case R.id.tab_contacts :
				currentbar = getResources().getDrawable(R.drawable.contactbar_icon_normal);
				break;
			case R.id.tab_more :
				currentbar = getResources().getDrawable(R.drawable.morebar_icon_normal);
				break;
			default:
				break;
			}
		}
		
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first; without this the top icon would not show at its size.
		currentbar.setBounds(0, 0, currentbar.getMinimumWidth(), currentbar.getMinimumHeight());
		buttonView.setCompoundDrawables(null, currentbar, null, null);
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // The back key is consumed here for both its down and up events and never goes to super.
        // While the dial tab's quick layout is open, the up event has onBackPressed close it.
        // exitAlert keeps the second event, or repeated presses, from stacking another dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	Activity dial = getLocalActivityManager().getActivity(PhoneActivity.class.getSimpleName());
        	if (((RadioButton) findViewById(R.id.tab_dialpad)).isChecked() && dial != null
        			&& ((PhoneActivity) dial).isShowQuickLayout()) {
        		if (event.getAction() == KeyEvent.ACTION_UP) {
        			onBackPressed();
        		}
        	} else if (!exitAlert) {
        		exitAlert = true;
        		CustomDialog.showAlert(this,null, getString(R.string.confirm_exit_yunhua),
            			getString(R.string.dialog_btn_sure), exitListener, getString(R.string.dialog_btn_cancel), cancelListener);
        	}
        	handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        
        return handled;
    }
	
	/**
	 * Runs the application's exit hook, then kills the whole process rather than just finishing
	 * this activity.
	 */
	private void doExit() {
		QApplication.getInstance().onAppExit();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
	
	/**
	 * Posts an ongoing notification that the user cannot clear; tapping it sends a launcher MAIN
	 * intent to StartActivity with NEW_TASK and RESET_TASK_IF_NEEDED, bringing the app's task back
	 * to the front.
	 */
	private void initNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification oNotification = new Notification(R.drawable.app_logo, getString(R.string.yunhua_had_start), System.currentTimeMillis());
		oNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		oNotification.flags |= Notification.FLAG_NO_CLEAR;
		oNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		oNotification.ledARGB = getResources().getColor(R.color.black);
		// Requests the light to stay on for 5000 ms of each blink cycle, in the colour set above.
		oNotification.ledOnMS = 5000;
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
		Intent oIntent = new Intent(Intent.ACTION_MAIN);
		oIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		oIntent.setComponent(new ComponentName(getPackageName(), StartActivity.class.getName()));
		oIntent.setFlags(flags);
		PendingIntent oPendingIntent = PendingIntent.getActivity(this, 0, oIntent, 0);
		oNotification.setLatestEventInfo(this, getString(R.string.yunhua), getString(R.string.yunhua_is_running), oPendingIntent);
		manager.notify(NOTIFICATION_ID, oNotification);
	}

	/**
	 * Q_CALL_IN carries the number as a String. A null obj is ignored. The application context is
	 * used, so the call screen does not depend on this activity.
	 */
	public void handleUIEvent(Object sender, int dataId, Object obj) {
		switch (dataId) {
		case QCore.Q_CALL_IN:
			if (obj != null) {
				String number = (String) obj;
				CallActivity.callIn(QApplication.getInstance().getAppContext(), number);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The core may call this from another thread, so handling is moved onto the UI thread before
	 * CallActivity is started.
	 */
	@Override
	public void onUIEvent(final Object sender, final int dataId, final Object obj) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				handleUIEvent(sender, dataId, obj);
			}
		});
	}
}
