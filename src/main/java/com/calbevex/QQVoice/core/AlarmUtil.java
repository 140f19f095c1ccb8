/*
 * Keeps a single pending keep-alive alarm that drives SIP re-registration. Each call cancels the
 * pending broadcast and, for a positive interval in seconds, sets a new one for SIPTimerReceiver.
 */
package com.calbevex.QQVoice.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.QApplication;

public class AlarmUtil {
	private static final String TAG = "AlarmUtil";
	public static AlarmManager getAlarmManager(Context ctx){
		return  (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	}
	
	/**
	 * 添加一个注册定时任务
	 * @param renew_time
	 */	
	public static void alarm(Context ctx,int renew_time,Class<?> cls){
		Logger.i(TAG, "add a alarm ："+renew_time);
		if(ctx == null){
			ctx = QApplication.getInstance().getApplicationContext();
		}
		Intent intent = new Intent(SIPTimerReceiver.ALARM_INTENT);
		// The same action and request code 0 give a PendingIntent that matches any earlier one, so
		// cancel removes the alarm set before and at most one stays pending.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		AlarmManager am = getAlarmManager(ctx);
		am.cancel(sender);
		// A zero or negative interval only cancels; for renew_time 30 the alarm fires 30000 ms of
		// elapsed time from now.
		if(renew_time>0){
			String model = Util.getModel();
			//MI 2 机型使用不唤醒设备的定时
			if(model != null && model.contains("MI 2")){
				// ELAPSED_REALTIME does not wake a sleeping device, so the broadcast arrives when
				// it next wakes.
				am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + renew_time * 1000, sender); 
			}else{
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + renew_time * 1000, sender); 
			}
		}
	}
}
