package jp.co.vellato.android.mmke.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.Locale;

import jp.Adlantis.Android.AdlantisView;
import jp.co.imobile.android.AdView;
import jp.co.vellato.android.extension.Util;
import jp.co.vellato.android.mmke.Config;
import jp.co.vellato.android.mmke.DogStatus;
import jp.co.vellato.android.mmke.DogStatusQueue;
import jp.co.vellato.android.mmke.R;

/**
 * Action menu. Each dog action puts a DogStatus on the status queue and closes this screen.
 */
public class SubActivity extends Activity {

    private static final String ACTION_COUNT_LIMIT = "action_count_limit";
    private static final String ACTION_COUNT = "action_count";
    private static final String WALKING_MODE = "walking_mode";
    private static final String CHARA_STATE = "chara_state";
    
    /**
     * Values passed to DogStatus.Builder.charaState.
     */
    private static final int DOG_STATE_0_DEFAULT = 0;
    private static final int DOG_STATE_5_EAT = 5;
    private DogStatusQueue statusQueue;

	private SharedPreferences preference;
    /**
     * アクティビティ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Util.log(this.getClass().getSimpleName() + " onCreate() ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_activity);
        
        // Obtained once here and used by the click handlers.
        statusQueue = DogStatusQueue.getInstance();

        findViewById(R.id.buttonEat).setOnClickListener(mBtnClickListener);
        findViewById(R.id.buttonWalk).setOnClickListener(mBtnClickListener);
        findViewById(R.id.buttonWeb).setOnClickListener(mBtnClickListener);
        findViewById(R.id.buttonMainActivity).setOnClickListener(mBtnClickListener);
        findViewById(R.id.buttonFinish).setOnClickListener(mBtnClickListener);
        
        /* 広告を設定 */
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdlantisView adlantisView = (AdlantisView)findViewById(R.id.adlantisView);
        
        this.preference = this.getSharedPreferences("MW_PREF",
			    		this.MODE_PRIVATE);
        
        // Same ad rule as the other screens: paid hides both, and otherwise the locale picks one.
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
    }

    /**
     * クリックリスナ
     */
    private OnClickListener mBtnClickListener = new OnClickListener(){
		public void onClick(View v) {
			Util.log(getClass().getSimpleName() + " onClick()");
			
			switch (v.getId()) {
			case R.id.buttonEat:
				doDogEat();
				break;
			case R.id.buttonWalk:
				// A walk request resets the character state to default with walking mode on.
				DogStatus status = new DogStatus.Builder()
				.charaState(DOG_STATE_0_DEFAULT)
				.walkingMode(true)
				.build();
				statusQueue.putStatus(status);
				finish();
				break;
			case R.id.buttonWeb:
				showHomePage();
				break;
			case R.id.buttonMainActivity:
				showMainActivity();
				break;
			case R.id.buttonFinish:
				finish();
				break;
			default:
				break;
			}
		}
    };

	private void doDogEat() {
		Util.log(getClass().getSimpleName() + " doDogEat()");
		// Eating starts its action count at 0 with a limit of 70.
		DogStatus status = new DogStatus.Builder()
		.charaState(DOG_STATE_5_EAT)
		.actionCount(0)
		.actionCountLimit(70)
		.build();
		Util.log(getClass().getSimpleName() + " doDogEat() DogStatus: " + status);
		statusQueue.putStatus(status);
		finish();
	}

	private void showHomePage() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.WEB_URL));
		startActivity(intent);
		// This menu closes once the browser is launched.
		finish();
	}

	private void showMainActivity() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, because that context
		// has no task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
}
