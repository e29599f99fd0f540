/*
 * At each start, including starts set up by its own alarm, shows the ongoing standby notification
 * unless it is disabled, then retries any unlock or relock whose server call failed. Each retry
 * posts the LoginID on its own thread. An "OK" reply stores the matching Paid value and clears
 * that failed flag; any other outcome sets an alarm to start the service again. The failed flags
 * are the only state carried between starts, so every start simply retries whatever is still
 * pending.
 */
package jp.co.vellato.android.mmke.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import jp.co.vellato.android.mmke.R;
import jp.co.vellato.android.mmke.cls.HttpsPost;
import jp.co.vellato.android.mmke.cls.Notifier;

/**
 * 定期実行用のサービス: keeps the standby notification up unless DisableNotify is set, and sends a
 * failed unlock or relock to the server again.
 */
public class WaitingService extends Service {
	/**
	 * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
	 */
	private static final long RETRY_INTERVAL = 10 * 60 * 1000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences preference = getSharedPreferences("MW_PREF", MODE_PRIVATE);
		if (!preference.getBoolean("DisableNotify", false)) {
			new Notifier(this).ongoingNotify(getString(R.string.se_waiting_notification),
					getString(R.string.se_waiting_explanation));
		}
		if (preference.getBoolean("PaidFailed", false)) {
			// Both flags may be set; each then gets its own thread, and each failure sets the
			// alarm again.
			resend(preference, "newuser/unlock.php", true, "PaidFailed");
		}
		if (preference.getBoolean("RelockFailed", false)) {
			resend(preference, "newuser/relock.php", false, "RelockFailed");
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	/**
	 * Posts the LoginID to path off the main thread; on OK stores Paid and clears the failed flag,
	 * otherwise schedules the next try.
	 */
	private void resend(final SharedPreferences preference, final String path, final boolean paid,
			final String failedKey) {
		new Thread() {
			public void run() {
				String[] keys = {"login_id"};
				String[] values = {preference.getString("LoginID", "")};
				try {
					if (new HttpsPost().post(path, keys, values).equals("OK")) {
						// Unlock stores Paid=true and relock stores Paid=false; commit writes
						// synchronously on this worker thread.
						preference.edit().putBoolean("Paid", paid).putBoolean(failedKey, false).commit();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on any reply other than "OK" and on any exception.
				schedule(WaitingService.this);
			}
		}.start();
	}

	/**
	 * Both retry entry points only set the alarm; the later start does nothing unless the matching
	 * failed flag is already stored.
	 */
	public static void retry_unlock(Context context) {
		schedule(context);
	}

	public static void retry_relock(Context context) {
		schedule(context);
	}

	/**
	 * Starts this service again after RETRY_INTERVAL; the start sends whatever is still failed.
	 */
	private static void schedule(Context context) {
		// The same request code and intent return the same PendingIntent, so a new alarm replaces
		// a pending one instead of adding another.
		PendingIntent operation = PendingIntent.getService(context, 0,
				new Intent(context, WaitingService.class), 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_INTERVAL, operation);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
