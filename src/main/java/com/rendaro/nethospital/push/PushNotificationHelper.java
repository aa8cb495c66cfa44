/*
 * Posts and cancels system notifications through the application context. showNotification
 * attaches an activity PendingIntent and showBroadcastNotification a broadcast one. Both use
 * request code 0 with FLAG_CANCEL_CURRENT and notification id 0, so a new post replaces the
 * previous one with the same tag and id. An empty title posts nothing.
 */
package com.rendaro.nethospital.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.util.LogUtil;

public class PushNotificationHelper {
	/**
	 * 发送通知
	 */
	public void showNotification(String title, String msg, String tag, Intent intentAtt) {
		if (!TextUtils.isEmpty(title)) {
			Context appContext = MyApplication.getAppContext();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
			builder.setSmallIcon(R.drawable.ico_haoyilogo)
					.setTicker(title)
					.setContentTitle(title)
					.setContentText(msg)
					.setDefaults(Notification.DEFAULT_SOUND);
			// When an intent is given, the text becomes the "sectionName" and "doctorName" extras
			// joined together, and msg is replaced.
			if (intentAtt != null) {
				String sectionName = intentAtt.getStringExtra("sectionName");
				String doctorName = intentAtt.getStringExtra("doctorName");

				PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, intentAtt, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.setContentText(sectionName + doctorName);
				builder.setContentIntent(contentIntent);
			}
			builder.setAutoCancel(true);
			builder.setOngoing(false);

			NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// An empty tag posts under the untagged id 0, which showBroadcastNotification also
			// uses. A non-empty tag keeps a separate notification for each tag.
			if (TextUtils.isEmpty(tag)) {
				nm.notify(0, builder.build());
			} else {
				nm.notify(tag, 0, builder.build());
			}
		}
	}

	/**
	 * 发送通知
	 */
	public void showBroadcastNotification(String title, String msg, Intent intent) {
		if (!TextUtils.isEmpty(title)) {
			/* id Returns an identifier for this notification. */
			int id = 0;
			// The id is fixed at 0, so each call replaces the last broadcast notification as well
			// as the untagged one from showNotification.
			LogUtil.logInfoWithTag("PushNotificationHelper", "id:" + id);

			Context appContext = MyApplication.getAppContext();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
			builder.setSmallIcon(R.drawable.ico_haoyilogo).setTicker(title).setContentTitle(title).setContentText(msg).setDefaults(Notification.DEFAULT_SOUND);
			/* flags PendingIntent 激活的方式 */
			/* requestcode is part of the identity of the PendingIntent */
			PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true);
			builder.setOngoing(false);

			NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(id, builder.build());
		}
	}

	/**
	 * 取消通知
	 * @param tag 标签
	 */
	public void cancelNotification(String tag) {
		// Cancels id 0, which matches both post methods; a null tag matches the untagged
		// notification.
		cancelNotification(tag, 0);
	}

	/**
	 * 取消通知
	 * @param tag 标签
	 * @param id  id
	 */
	public void cancelNotification(String tag, int id) {
		NotificationManager nm = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(tag, id);
	}
}
