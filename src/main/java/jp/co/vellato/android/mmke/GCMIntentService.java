package jp.co.vellato.android.mmke;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMBaseIntentService;

import jp.co.vellato.android.mmke.activity.RingSearchActivity;
import jp.co.vellato.android.mmke.service.BatteryService;
import jp.co.vellato.android.mmke.service.GPSService;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String receiver_loc = "longpolling/receiver.php";		
	public static String reg_id = "";			//登録ID
	
	public GCMIntentService() {
		super(SENDER_ID);
	}

	//プッシュメッセージの受信onMessage
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		//SharedPreferencesから動作の許可を取得します。
		SharedPreferences MW_PREF = context.getSharedPreferences("MW_PREF",0);
		// Push messages are ignored unless the "Registered" flag in MW_PREF is true.
		boolean registered = MW_PREF.getBoolean("Registered", false);
		// The message is comma-separated and its first field picks the action: "LOC" and "BAT"
		// need no more fields, "RNG" needs sound and period, and "PAC" needs one value.
		if(registered)
		{
			//プッシュメッセージの中身を取得。
			String body = intent.getStringExtra("message");
			if(body == null)
			{
				// Without a "message" extra nothing is done.
				return;
			}
			//メッセージを","区切りで分ける。
			String[] comArray = body.split(",");
			
			//メッセージに合わせた処理を行う。
			if(comArray[0].equals("LOC"))
			{
				//GPSサービスを起動する。
				Intent my_intent = new Intent(context,GPSService.class);
				context.startService(my_intent);
			}
			else if (comArray[0].equals("BAT"))
			{
				//バッテリーサービスを起動
				Intent my_intent = new Intent(context,BatteryService.class);
				context.startService(my_intent);
			}
			else if(comArray[0].equals("RNG") && comArray.length >= 3)
			{
				//RingSearchActivityを起動
				Intent my_intent = new Intent(context,RingSearchActivity.class);
				// NEW_TASK is required because the activity is started from a service context, not
				// from an activity.
				my_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Sound and period are passed on as strings without parsing.
				my_intent.putExtra("SOUND", comArray[1]);
				my_intent.putExtra("PERIOD",comArray[2]);
				context.startActivity(my_intent);
			}
			else if(comArray[0].equals("PAC") && comArray.length >= 2)
			{
				//パスを保存する。
				SharedPreferences.Editor editor = MW_PREF.edit();
				// Replaces any stored "Pass" value; commit writes it before returning.
				editor.putString("Pass", comArray[1]);
				editor.commit();
			}
		}
	}
	
	@Override  
	public void onRegistered(Context context, String registrationId)  
	{
	    // The registration ID is kept only in this static field.
	    reg_id = registrationId;
	}  
	@Override  
	protected void onUnregistered(Context context, String registrationId) {  
	}  
	@Override 
	public void onError(Context context, String errorId){

	}  	
}
