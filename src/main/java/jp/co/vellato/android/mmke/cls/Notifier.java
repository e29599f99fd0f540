package jp.co.vellato.android.mmke.cls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.co.vellato.android.mmke.R;
import jp.co.vellato.android.mmke.activity.WarningActivity;

/**
 * Posts two notifications that both open WarningActivity. The ongoing one uses ID 2 and the normal
 * one ID 1, and the cancel methods rely on these IDs.
 */
public class Notifier {

	private Context context;

	public Notifier(Context arg_context) {
		context = arg_context;
	}

	public void ongoingNotify(String pop, String exp) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.ashiato;
		CharSequence tickerText = pop;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// Assignment replaces any other flags. An ongoing notification cannot be swiped away and
		// goes only through cancelOngoingNotification.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = exp;
		Intent notificationIntent = new Intent(context, WarningActivity.class);
		
		// Same request code and intent as in notify(), so both notifications share one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// Must match cancelOngoingNotification. Posting again replaces the current one.
		int ID = 2;
		mNotificationManager.notify(ID, notification);
	}
	
	public void notify(String pop, String exp) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.ashiato;
		CharSequence tickerText = pop;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// Vibrates with the default pattern, and unlike the ongoing one it can be dismissed.
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = exp;
		Intent notificationIntent = new Intent(context, WarningActivity.class);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// Must match cancelNotification. A repeat call replaces the previous notification.
		int ID = 1;
		mNotificationManager.notify(ID, notification);
	}

	public void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		((NotificationManager) context.getSystemService(ns)).cancel(1);
	}
	
	public void cancelOngoingNotification(){
		String ns = Context.NOTIFICATION_SERVICE;
		((NotificationManager) context.getSystemService(ns)).cancel(2);
	}
}
