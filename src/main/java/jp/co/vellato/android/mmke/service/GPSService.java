/*
 * Finds the device once per start. It posts a locating notification, picks GPS if enabled or else
 * the network provider, and waits for the first fix. onLocationChanged then stops the updates,
 * replies with latitude and longitude, and stops the service. With neither provider enabled, it
 * replies the failure message at once. The static reply, which BatteryService also uses, sends
 * either an SMS to the last command sender or a POST to the server carrying the stored LoginID.
 */
package jp.co.vellato.android.mmke.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import jp.co.vellato.android.mmke.GCMIntentService;
import jp.co.vellato.android.mmke.R;
import jp.co.vellato.android.mmke.cls.HttpsPost;
import jp.co.vellato.android.mmke.cls.Notifier;
import jp.co.vellato.android.mmke.receiver.SMSReceiver;

/**
 * Finds the phone: tells its holder, takes one fix from GPS or else the network and replies it,
 * then stops.
 */
public class GPSService extends Service implements LocationListener {
	/**
	 * Kept so that onLocationChanged can unregister this listener.
	 */
	private LocationManager lm;
	/**
	 * The reply channel read from the starting intent; it defaults to the server when the extra is
	 * absent.
	 */
	private boolean sms;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sms = intent.getBooleanExtra("SMS", false);
		new Notifier(this).notify(getString(R.string.se_GPS_locating), getString(R.string.se_GPS_locating));

		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		if (provider == null) {
			reply(this, sms, getString(R.string.se_GPS_failed));
			stopSelf();
		} else {
			// Zero minimum time and distance deliver a fix as soon as the provider has one; only
			// the first is used.
			lm.requestLocationUpdates(provider, 0, 0, this);
		}
		return START_NOT_STICKY;
	}

	public void onLocationChanged(Location location) {
		// Removed first so that no further fixes arrive and trigger another reply.
		lm.removeUpdates(this);
		reply(this, sms, getString(R.string.se_GPS_message,
				String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
		stopSelf();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	/**
	 * Sends text to GCMIntentService.receiver_loc with the LoginID off the main thread, or by SMS
	 * to the sender of the command.
	 */
	static void reply(Context context, final boolean sms, final String text) {
		final SharedPreferences preference = context.getSharedPreferences("MW_PREF", MODE_PRIVATE);
		// A new thread for each reply keeps the blocking HTTP post off the caller's thread.
		new Thread() {
			public void run() {
				if (sms) {
					SMSReceiver.sendSMS(text);
					return;
				}
				String[] send_keys = {"reply", "login_id"};
				// Without a stored LoginID, login_id is posted empty.
				String[] send_values = {text, preference.getString("LoginID", "")};
				try {
					new HttpsPost().post(GCMIntentService.receiver_loc, send_keys, send_values);
				} catch (Exception e) {
					// A failed post is only printed; the reply is not sent again.
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
