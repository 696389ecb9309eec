/*
 * Turns an incoming push broadcast into a system notification and a spoken announcement. onReceive
 * parses the JSON payload and builds an intent that opens OrderDetailActivity with the push's
 * objectId. It starts HyhService if it isn't already running. It then posts the notification and
 * sends two broadcasts: one carries the alert text that HyhService's receiver speaks, and one is
 * OrderDetailActivity.ACTION_PUSH.
 */
package com.lornera.chenjunwuliu.control.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVOSCloud;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.MyApplication;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.service.HyhService;
import com.lornera.chenjunwuliu.view.activity.OrderDetailActivity;
import com.lornera.elementlib.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义推送结构
 * 
 */
public class CustomReceiver extends BroadcastReceiver {
	/**
	 * Only broadcasts with exactly this action are handled; any other action makes onReceive do
	 * nothing.
	 */
	private static final String ACTION = "com.lornera.chenjunwuliushipper.push";

	private MyApplication ap;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION)) {
			ap = (MyApplication) context.getApplicationContext();
			try {
				// If any of the keys objectId, msgType, title or alert is missing, getString
				// throws JSONException before anything else happens. In that case no service is
				// started, no notification is posted and no broadcast is sent.
				JSONObject json = new JSONObject(
						intent.getExtras().getString("com.avos.avoscloud.Data"));
				Logger.I("wshy", "推送json ：" + json.toString());
				String id = json.getString("objectId");
				json.getString("msgType");
				String title = json.getString("title");
				String msg = json.getString("alert");
				// Tapping the notification opens OrderDetailActivity with the push's objectId in
				// the "id" extra.
				Intent resultIntent = new Intent(AVOSCloud.applicationContext,
						OrderDetailActivity.class);
				resultIntent.putExtra("id", id);
				try {
					// The service is started before the broadcasts below are sent, because
					// HyhService registers the receiver that speaks the "bobaoyin" text. Any
					// failure while checking or starting it is only printed, so the notification
					// still goes out.
					if (!Utility
							.isServiceRunning(context,
									"com.lornera.chenjunwuliu.control.service.HyhService")) {
						context.startService(new Intent(context,
								HyhService.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (resultIntent != null) {

					// A random id in 0..9999 keeps notifications from replacing each other, though
					// two pushes can draw the same id. As the request code, it gives each
					// notification its own PendingIntent and "id" extra.
					int mNotificationId = (int) (Math.random() * 10000);
					// With FLAG_UPDATE_CURRENT, if a PendingIntent with the same request code
					// already exists, its extras are replaced by this intent's "id".
					PendingIntent pendingIntent = PendingIntent.getActivity(
							AVOSCloud.applicationContext, mNotificationId, resultIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							AVOSCloud.applicationContext)
							.setSmallIcon(R.mipmap.ic_launcher)
							.setContentTitle(msg).setContentText(title);
					mBuilder.setContentIntent(pendingIntent);
					// The notification is removed as soon as the user taps it.
					mBuilder.setAutoCancel(true);
					Notification not = mBuilder.build();
					// The OR keeps whatever defaults the builder set and adds sound and vibration
					// to them.
					not.defaults |= Notification.DEFAULT_SOUND;
					not.defaults |= Notification.DEFAULT_VIBRATE;
					NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext
							.getSystemService(Context.NOTIFICATION_SERVICE);

					mNotifyMgr.notify(mNotificationId, not);

					// HyhService's receiver matches this action, stores the "flag" extra (the
					// alert text) and queues it to be spoken.
					context.sendBroadcast(new Intent(
							"com.lornera.chenjunwuliu.view.activity.main.bobaoyin")
							.putExtra("flag", msg));
					context.sendBroadcast(new Intent(
							OrderDetailActivity.ACTION_PUSH));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
