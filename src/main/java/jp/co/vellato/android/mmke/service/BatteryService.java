/*
 * Answers a battery query. It reads the last sticky battery broadcast, turns level over scale into
 * a whole percent, sends the text through GPSService.reply by SMS or to the server, and stops at
 * once.
 */
package jp.co.vellato.android.mmke.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import jp.co.vellato.android.mmke.R;

/**
 * Replies the battery level in percent, then stops.
 */
public class BatteryService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With a null receiver nothing is registered; the call only returns the current sticky
		// ACTION_BATTERY_CHANGED intent.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		GPSService.reply(this, intent.getBooleanExtra("SMS", false),
				getString(R.string.se_battery_message, level * 100 / scale));
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
