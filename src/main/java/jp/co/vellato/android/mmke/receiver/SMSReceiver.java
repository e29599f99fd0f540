/*
 * Handles incoming SMS on a registered install. Each PDU is split on commas and its first field is
 * hashed and compared with Pass. On a match, the sender's number goes into the shared static
 * field. LOC or BAT then starts GPSService or BatteryService, and RNG with a tone and a period
 * opens RingSearchActivity. Every start carries SMS=true, so the reply returns through sendSMS.
 * Missing or unknown parts get an SMS that names the problem.
 */
package jp.co.vellato.android.mmke.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import jp.co.vellato.android.mmke.R;
import jp.co.vellato.android.mmke.activity.RingSearchActivity;
import jp.co.vellato.android.mmke.cls.Encrypter;
import jp.co.vellato.android.mmke.service.BatteryService;
import jp.co.vellato.android.mmke.service.GPSService;

/**
 * Obeys "password,COMMAND[,args]" SMS with the commands of the push messages and replies by SMS.
 * Any SMS whose password does not match the stored Pass is left alone.
 */
public class SMSReceiver extends BroadcastReceiver {
	/**
	 * Static so that services started later can reply through sendSMS; each matching message
	 * overwrites it, so replies go to the most recent sender.
	 */
	private static String sender;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences MW_PREF = context.getSharedPreferences("MW_PREF", 0);
		// Until registration stores Registered, every message is skipped before it is parsed.
		if (!MW_PREF.getBoolean("Registered", false)) {
			return;
		}
		for (Object pdu : (Object[]) intent.getExtras().get("pdus")) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			String[] comArray = message.getMessageBody().split(",");
			// For example, the body "pw,RNG,2,30" splits into four fields; "pw" is hashed with
			// SHA-512 and compared as lower-case hex.
			if (!Encrypter.getHash(comArray[0], "SHA-512").equals(MW_PREF.getString("Pass", ""))) {
				continue;
			}
			// Set before any service starts, because their replies read it.
			sender = message.getOriginatingAddress();

			if (comArray.length < 2) {
				sendSMS(context.getString(R.string.rc_SMS_noCommand));
			} else if (comArray[1].equals("LOC")) {
				context.startService(new Intent(context, GPSService.class).putExtra("SMS", true));
			} else if (comArray[1].equals("BAT")) {
				context.startService(new Intent(context, BatteryService.class).putExtra("SMS", true));
			} else if (!comArray[1].equals("RNG")) {
				// Command names are case-sensitive; anything other than LOC, BAT or RNG reaches
				// this branch.
				sendSMS(context.getString(R.string.rc_SMS_invalidCommand));
			} else if (comArray.length < 3) {
				sendSMS(context.getString(R.string.rc_SMS_requireTone));
			} else if (comArray.length < 4) {
				sendSMS(context.getString(R.string.rc_SMS_requirePeriod));
			} else {
				Intent my_intent = new Intent(context, RingSearchActivity.class);
				// A receiver's Context is not an Activity, so starting an activity from it needs a
				// new task.
				my_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The tone and period are forwarded as unparsed strings.
				my_intent.putExtra("SOUND", comArray[2]);
				my_intent.putExtra("PERIOD", comArray[3]);
				my_intent.putExtra("SMS", true);
				context.startActivity(my_intent);
			}
		}
	}

	/**
	 * Sends text to the number of the last command SMS.
	 */
	public static void sendSMS(String text) {
		SmsManager.getDefault().sendTextMessage(sender, null, text, null, null);
	}
}
