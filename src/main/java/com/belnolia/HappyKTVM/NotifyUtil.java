/*
 * Posts the app's status notification and schedules a repeating alarm broadcast to AlarmReceiver.
 * AlarmReceiver.msgShowFlag decides whether the notification is persistent and which screen a tap
 * opens.
 */
package com.belnolia.HappyKTVM;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotifyUtil {
	public static void addAppNotify(Context ctx, String info) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification f = new Notification();
		f.icon = R.drawable.ic_launcher; // 通知信息中的小图标,同时也是应用程序的小图标

		// A flag of 1 makes the notification persistent. Any other value lets a tap dismiss it.
		if (AlarmReceiver.msgShowFlag == 1) {
			f.tickerText = "K客小秘书"; // 通知信息中的文本内容
			f.flags |= Notification.FLAG_NO_CLEAR;
		} else {
			f.tickerText = "您有新的K客消息";
			f.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		PendingIntent pt;
		// Only text with this prefix, combined with a flag other than 1, opens HappyKTVMActivity.
		// Every other case opens MsgActivity.
		if(info.startsWith("K客们")){			
			if (AlarmReceiver.msgShowFlag == 1) {
				Intent intent = new Intent(ctx, MsgActivity.class); // 消息事件响应
				pt = PendingIntent.getActivity(ctx, 0, intent, 0);
			} else {
				Intent intent = new Intent(ctx, HappyKTVMActivity.class); // 消息事件响应
				pt = PendingIntent.getActivity(ctx, 0, intent, 0);
			}
		} else {
			Intent intent = new Intent(ctx, MsgActivity.class); // 消息事件响应
			pt = PendingIntent.getActivity(ctx, 0, intent, 0);
		}
		
		if (AlarmReceiver.msgShowFlag == 1) {
			// 设置通知信息中的标题,正文,点击响应事件
			f.setLatestEventInfo(ctx, "K客小秘书", info, pt);
		} else{
			// 设置通知信息中的标题,正文,点击响应事件
			f.setLatestEventInfo(ctx, "K客消息", info, pt);
		}
		// The id is fixed, so each new notification replaces the previous one rather than
		// stacking.
		nm.notify(R.layout.main, f); // 发送Notification,R.layout.main为通知标识
	}

	/*** 设置闹钟时间 **/
	public static void setAlarmTime(Context context, long timeInMillis) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so only the latest schedule
		// stays active. The interval is 5 × 60 × 1000 = 300000 ms.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		/**** 在timeInMillis时刻执行sender所包含的动作,之后每5分钟重复;*****/
		am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, 5 * 60 * 1000,
				sender);
	}
}
