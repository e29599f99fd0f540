package jp.co.vellato.android.mmke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import java.util.Calendar;

import jp.co.vellato.android.mmke.R;
import jp.co.vellato.android.mmke.cls.Notifier;

/**
 * Opened from both notifications. Once seven days have passed since RegistDate, it lets the user
 * stop the ongoing notification.
 */
public class WarningActivity extends Activity {

	private SharedPreferences preference;
	private Button stopButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        super.setContentView(R.layout.warning_activity);
        
        this.stopButton = (Button)this.findViewById(R.id.warning_stopButton);
        
        this.preference = this.getSharedPreferences("MW_PREF",
							Context.MODE_PRIVATE);
        
        Calendar limit_date = Calendar.getInstance();
        Calendar now_date = Calendar.getInstance();
        
        // RegistDate must be "yyyy-MM-dd". Fixed substring offsets read year, month and day, and a
        // malformed string throws. The default date enables the button at once.
        String str = this.preference.getString("RegistDate", "1900-01-01");
        int y = Integer.parseInt(str.substring(0,4));
        // Calendar months are zero-based.
        int m = Integer.parseInt(str.substring(5,7)) - 1;
        int d = Integer.parseInt(str.substring(8));
        
        // set() keeps the current time of day, so the comparison turns on the calendar date.
        limit_date.set(y, m, d);
        limit_date.add(Calendar.DATE, 7);
        if(limit_date.compareTo(now_date)<0){
        	// Only ever enabled here, so the disabled state must come from the layout.
        	this.stopButton.setEnabled(true);
        }
        stopButton.setOnClickListener(new OnClickListener(){
				public void onClick(View arg0) {
					cancelNotify();
				}
        });
	}
	
	/**
	 * Removes the ongoing notification, records DisableNotify and closes the screen.
	 */
	private void cancelNotify(){
		Notifier notifier = new Notifier(this);
        notifier.cancelOngoingNotification();
        Toast.makeText(this, this.getString(R.string.ac_warning_stopToastMessage),
        		Toast.LENGTH_LONG).show();
        SharedPreferences.Editor editor = this.preference.edit();
        editor.putBoolean("DisableNotify", true);
        editor.commit();
        finish();
	}

}
