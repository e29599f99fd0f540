package jp.co.vellato.android.mmke.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Locale;

import jp.Adlantis.Android.AdlantisView;
import jp.co.imobile.android.AdView;
import jp.co.vellato.android.mmke.GCMIntentService;
import jp.co.vellato.android.mmke.R;
import jp.co.vellato.android.mmke.cls.HttpsPost;
import jp.co.vellato.android.mmke.receiver.SMSReceiver;

/**
 * Plays a looping alarm at full music-stream volume, then restores the volume and closes when the
 * stop button is pressed or after PERIOD seconds. On start it also sends a reply, over HTTPS or by
 * SMS.
 */
public class RingSearchActivity extends Activity {
	private Handler handler = new Handler();
	private Runnable timer;
	private int time;
	private Button stopButton;
	private ImageView stopImage;
	private MediaPlayer mediaPlayer;
	private boolean sms;
	private int now_vol;
	private AudioManager am;
	private SharedPreferences preference;
	private ContentObserver volumeObserver;
	/**
	 * Used only as a Runnable: onCreate wraps it in a new Thread, and that thread calls this run()
	 * off the UI thread.
	 */
	private Thread network_thread = new Thread(){
		@Override
		public void run(){
			// sms is assigned in onCreate before this runs, so the reply channel follows the SMS
			// extra.
			if(sms == false){
				String reply = "DONE";
				SharedPreferences preference = getSharedPreferences("MW_PREF",
			    		MODE_PRIVATE);
				String[] send_keys = {"reply", "login_id"};
				String[] send_values = {reply, preference.getString("LoginID", "")};
				HttpsPost hp = new HttpsPost();
				try {
					hp.post(GCMIntentService.receiver_loc, send_keys, send_values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				SMSReceiver.sendSMS(getString(R.string.ac_ring_messgae));
			}
		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ring_search_activity);
        this.stopImage = (ImageView)this.findViewById(R.id.stopImage);
        this.stopButton = (Button)this.findViewById(R.id.stopButton);
        this.stopButton.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Restores the level saved before the stream was raised to maximum, or the last
				// level VolumeObserver recorded.
				am.setStreamVolume(AudioManager.STREAM_MUSIC,
	        			now_vol, 0);
				if(RingSearchActivity.this.mediaPlayer!=null){
        			RingSearchActivity.this.mediaPlayer.stop();
        			RingSearchActivity.this.mediaPlayer.release();
        			RingSearchActivity.this.mediaPlayer = null;
        		}
        		finish();
			}
        });
        
        /* 広告を設定 */
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdlantisView adlantisView = (AdlantisView)findViewById(R.id.adlantisView);
        
        this.preference = this.getSharedPreferences("MW_PREF",
			    		this.MODE_PRIVATE);
        
        // Paid users see no ads. Otherwise the Japanese locale shows only AdView and all other
        // locales show only Adlantis.
        if(preference.getBoolean("Paid", false)){
        	adlantisView.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
        } else {
        
	        if(Locale.getDefault().equals(Locale.JAPAN)){
	        	adlantisView.setVisibility(View.GONE);
	        } else {
	        	adView.setVisibility(View.GONE);
	        }
        }
        
        this.am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Read the current level before raising it, or the value restored on exit would be the
        // maximum.
        int max_vol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.now_vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				max_vol, 0);
        
        ContentResolver resolver = getContentResolver();
		// setup a volume change observer
		volumeObserver = new VolumeObserver(new Handler(), this);
		// Watches the music volume setting so that now_vol follows changes made while ringing.
		Uri volumeuri = Settings.System.getUriFor("volume_music");
		resolver.registerContentObserver(volumeuri,
				true, volumeObserver);
        
        Intent intent = getIntent();
        String sound = intent.getStringExtra("SOUND");
        int sound_id;
        // SOUND must be present. Values other than "1", "2" or "3" fall back to sound1.
        if(sound.equals("1")){
        	sound_id = R.raw.sound1;
        } else if(sound.equals("2")){
        	sound_id = R.raw.sound2;
        } else if(sound.equals("3")){
        	sound_id = R.raw.sound3;
        } else {
        	sound_id = R.raw.sound1;
        }
        this.sms = intent.getBooleanExtra("SMS", false);
        mediaPlayer = MediaPlayer.create(this, sound_id);
        mediaPlayer.setLooping(true);
        // Exceptions here are only logged, and playback starts regardless.
        try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        mediaPlayer.start();
        
        // Does the same cleanup as the stop button. Whichever runs first releases the player and
        // nulls it, so the other skips it.
        timer = new Runnable(){
        	public void run(){
        		am.setStreamVolume(AudioManager.STREAM_MUSIC,
    	        			now_vol, 0);
        		if(RingSearchActivity.this.mediaPlayer!=null){
        			RingSearchActivity.this.mediaPlayer.stop();
        			RingSearchActivity.this.mediaPlayer.release();
        			RingSearchActivity.this.mediaPlayer = null;
        		}
        		finish();
        	}
        };
        String _time = intent.getStringExtra("PERIOD");
        // PERIOD is in seconds. A missing, non-numeric or negative value gives 10 seconds, and
        // "30" gives a 30000 ms delay. Values above 2147483 wrap in the int product.
        if(isInteger(_time)){
        	time = Integer.valueOf(_time).intValue();
        	if(time<0) time = 10;
        } else {
        	time = 10;
        }
        handler.postDelayed(timer, time*1000);
        new Thread(network_thread).start();
	}

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(volumeObserver);
        super.onDestroy();
    }
    
    /**
     * True only if parseInt accepts the value. Null also gives false, because parseInt throws
     * NumberFormatException for it.
     */
    static boolean isInteger(String value) {
        boolean isCorrect = true;
        try {
           // 渡された文字列をIntegerに変換
           Integer.parseInt(value);
        }
        catch(NumberFormatException e) {
            // 例外： 変換できない文字が含まれていた場合はfalseをセット
            isCorrect = false;
        }

        return isCorrect;
    }
    
    /**
     * Keeps now_vol at the latest music volume, so the volume restored on exit includes changes
     * made while ringing. The system writes the raise to maximum in onCreate to its settings only
     * after this is registered; that first report is the activity's own and is not kept.
     */
    private class VolumeObserver extends ContentObserver {
		private Context mContext;
		private Handler handler;
		private boolean mOwnRaise = true;

		public VolumeObserver(Handler handler, Context context) {
			super(handler);
			this.handler = handler;
			this.mContext = context;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mOwnRaise) {
				mOwnRaise = false;
				if (vol == am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) return;
			}
			RingSearchActivity.this.now_vol = vol;
		}
	}
}
