/*
 * Registers the device's user with a server through a chain of HTTPS POSTs and saves the outcome
 * in the "MW_PREF" preferences. onCreate picks a login ID: the SIM's line number, or the first
 * Google account name when the SIM is not ready or has no number. It also routes both password
 * fields to afterTextChanged, which enables the register button only for matching passwords of six
 * or more characters. The button starts a background run that checks the ID, checks the password
 * for existing IDs, obtains a GCM registration ID, registers the user, checks for a post-payment
 * unlock, fetches a registration date and stores everything. That run reaches the UI only through
 * the shared handler, and every failure ends in the shared alert builder.
 */
package jp.co.vellato.android.mmke.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

import jp.Adlantis.Android.AdlantisView;
import jp.co.imobile.android.AdView;
import jp.co.vellato.android.extension.GuiHelper;
import jp.co.vellato.android.extension.Util;
import jp.co.vellato.android.mmke.GCMIntentService;
import jp.co.vellato.android.mmke.R;
import jp.co.vellato.android.mmke.cls.Encrypter;
import jp.co.vellato.android.mmke.cls.HttpsPost;
import jp.co.vellato.android.mmke.service.WaitingService;

/**
 * Implementing TextWatcher lets both password fields share one validation callback.
 */
public class RegisterActivity extends Activity implements TextWatcher {
	private EditText pass_first_text;
	private EditText pass_second_text;
	private TextView phoneNumber;
	private ImageView verify_icon;
	private TextView alert_label;
	private AlertDialog.Builder ad;
	private Button registButton;
	private ImageView backGroundImage;
	/**
	 * Holds a message prefix from resources until the first edit; afterTextChanged then overwrites
	 * it with the first password field's text, which is the password the registration thread sends
	 * and hashes.
	 */
	private String pass_first;
	private String pass_second;
	/**
	 * Either the phone number or the Google account name, set once in onCreate and read by the
	 * registration thread.
	 */
	private String loginID;
	private String pass_first2;
	
	private String gmail;
	
	private ProgressDialog progressDialog;
	/**
	 * Set to true when the server reports the ID as already taken. It then triggers the password
	 * check, is sent as the "registered" parameter and makes the thread call sync.
	 */
	private boolean registered = false;
	
	private SharedPreferences preference;
	
	/**
	 * Created while the activity is constructed on the main thread, so the Runnables posted by the
	 * registration thread run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Assigned at the start of each registration run and used for every request except unlock.php
	 * and the one in sync.
	 */
	private HttpsPost hp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        
        phoneNumber = (TextView)findViewById(R.id.regist_phoneNumber);
        pass_first = getResources().getString(R.string.ac_regist_phoneMessageFirst);
        pass_first2 = getResources().getString(R.string.ac_regist_phoneMessageFirst2);
        pass_second = getResources().getString(R.string.ac_regist_phoneMessageSecond);
        pass_first_text = (EditText)findViewById(R.id.regist_passFirst);
        pass_second_text = (EditText)findViewById(R.id.regist_passSecond);
        verify_icon = (ImageView)findViewById(R.id.regist_verifyIcon);
        alert_label = (TextView)findViewById(R.id.regist_alartLabel);
        registButton = (Button)findViewById(R.id.regist_registButton);
        backGroundImage = (ImageView)findViewById(R.id.registBackgroundImage);
        
        // アラートダイアログ生成
        preference = getSharedPreferences("MW_PREF", MODE_PRIVATE);
    	// One builder serves every error dialog: each caller sets the message and title, then
    	// calls show(). The instance returned by create() here is discarded.
    	ad = new AlertDialog.Builder(this);
    	ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.setMessage("");
		ad.setTitle("");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		ad.create();
        
        AccountManager mAccountManager = AccountManager.get(this);
    	
    	// gmailアドレスを取得
    	Account[] accounts = mAccountManager.getAccountsByType("com.google");
    	// Empty when the device has no Google account, so loginID can end up empty on the fallback
    	// path.
    	gmail = accounts.length > 0 ? accounts[0].name : "";
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	
    	// 電話番号が取得できない場合
    	if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY
    			|| TextUtils.isEmpty(telephonyManager.getLine1Number())) {
    		loginID = gmail;
    		// The pass_first2 prefix marks that the shown ID is the account name, not a phone
    		// number.
    		phoneNumber.setText(pass_first2 + loginID + pass_second);
    	} else {
        	loginID = telephonyManager.getLine1Number();
        	
        	// Phone Number の取得
    		phoneNumber.setText(pass_first + loginID + pass_second);
    	}
		
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdlantisView adlantis = (AdlantisView)this.findViewById(R.id.adlantisView);

		//すでに有料の場合
		if(preference.getBoolean("Paid", false)){
			adlantis.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
		// 無料の場合
		} else {
			// 日本地域か判定
			if(Locale.getDefault().equals(Locale.JAPAN)){
				// 日本
				adlantis.setVisibility(View.GONE);
			} else {
				// 海外
				adView.setVisibility(View.GONE);
			}
		}

		// Validation runs only on edits, so before the first keystroke the button keeps its state
		// from the layout.
		pass_first_text.addTextChangedListener(this);
		pass_second_text.addTextChangedListener(this);
		
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regist();
			}
		});
		
	}

	
	
	// パスワードチェック群
	@Override
	public void afterTextChanged(Editable s) {
		// Checks run in a fixed order: empty, then shorter than 6, then unequal, then success. For
		// example, "abc12" typed in both fields shows the short alert. "abc123" with "abc124"
		// shows the differ alert. Only the first field's length is tested, since equality covers
		// the second.
		pass_first = pass_first_text.getText().toString();
		pass_second = pass_second_text.getText().toString();
		
		if(pass_first.equals("")) {
			Util.log("[" + Thread.currentThread().getName() + "] -> " + getClass().getSimpleName() + " afterTextChanged() -> 空白です");
			alert_label.setText(R.string.ac_regist_blankAlert);
			alert_label.setTextColor(Color.RED);
			verify_icon.setImageResource(R.drawable.cross);
			registButton.setEnabled(false);
		} else if(pass_first.length() < 6) {
			Util.log("[" + Thread.currentThread().getName() + "] -> " + getClass().getSimpleName() + " afterTextChanged() -> 長さが足りません");
			alert_label.setText(R.string.ac_regist_shortAlert);
			alert_label.setTextColor(Color.RED);
			verify_icon.setImageResource(R.drawable.cross);
			registButton.setEnabled(false);
		} else if(!pass_first.equals(pass_second)) {
			Util.log("[" + Thread.currentThread().getName() + "] -> " + getClass().getSimpleName() + " afterTextChanged() -> パスワードチェック");
			alert_label.setText(R.string.ac_regist_differAlert);
			alert_label.setTextColor(Color.RED);
			verify_icon.setImageResource(R.drawable.cross);
			registButton.setEnabled(false);
		} else {
			Util.log("[" + Thread.currentThread().getName() + "] -> " + getClass().getSimpleName() + " afterTextChanged() -> 合格です！！");
			alert_label.setText(R.string.ac_regist_passOKMessage);
			alert_label.setTextColor(Color.rgb(80, 215, 15));
			verify_icon.setImageResource(R.drawable.check);
			registButton.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 何も書かなくても実装する必要がある
	}
	
	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 何も書かなくても実装する必要がある
	}

	/**
	 * The progress dialog is only built here. The thread's first posted Runnable sets its message
	 * and shows it. Making it non-cancelable keeps the user from dismissing it mid-flow.
	 */
	private void regist(){
		
		// ダイアログの生成
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		
		// regist_thread serves only as a Runnable, so each click runs the same run() on a fresh
		// Thread.
		new Thread(regist_thread).start();
		
	}
	
	/**
	 * Touches views and dialogs, so callers on the registration thread always reach it through
	 * handler.post.
	 */
	private void showServerError(){
		progressDialog.dismiss();
		ad.setMessage(getString(R.string.ac_regist_serverErrorMessage));
		ad.setTitle(getString(R.string.ac_regist_alertTitle));
		ad.show();
	}
	
	/**
	 * Opens the system live-wallpaper chooser and shows a toast with the pick_app text over it.
	 */
	private void showLiveWallpaperChooser(){
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		this.startActivity(intent);
		GuiHelper mGuiHelper = new GuiHelper(this);
		mGuiHelper.raiseToast(getString(R.string.pick_app));
	}
	
	
	/**
	 * MainActivity を起動する
	 */
	private void startMainActivity() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
	}
	
	/**
	 * GoogleのReg_idを取得する。
	 */
	private void getRegId(){
    	// When GCMRegistrar has no cached ID, register() requests one asynchronously. The
    	// registration thread then polls GCMIntentService.reg_id for it. When a cached ID exists,
    	// it is copied into reg_id at once.
    	GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		if(regId.equals("")){
			GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
		}else{
			GCMIntentService.reg_id = regId;
		}

	}
	
	private void unregisterGCMReceiver(){
		// Hands this context back to GCMRegistrar's onDestroy once the registration thread no
		// longer waits for an ID.
		GCMRegistrar.onDestroy(this);
	}
	
	private void callWaitingService() {
    	// 定期実行用のサービスを起動
    	Intent m_intent = new Intent(RegisterActivity.this, WaitingService.class);
    	startService(m_intent);
    }
	
	
	// 登録スレッド
	private Thread regist_thread = new Thread() {
		public void run() {	
			// Each stage follows the same pattern: post a progress message, sleep one second,
			// POST, and branch on the exact reply text. Any exception or unexpected reply posts
			// showServerError and returns, ending the run.
			hp = new HttpsPost();
			
			// ログインID被りチェック開始
			handler.post( new Runnable() {
				public void run() {
					progressDialog.setMessage(getString(R.string.ac_regist_loginIDOverlapCheckProg));
	    			progressDialog.show();
				}
			});
			
			// The fixed pause keeps each progress message on screen for at least a second before
			// the request.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			String login_result = "";
			try {
				// ログインIDが被っていないか確認
				String[] login_keys = {"login_id"};
				String[] login_values = {loginID};
				// checkid.php answers "OK" for a free ID and "OVERLAP" for a taken one. Both
				// continue; only the overlap sets registered.
				login_result = hp.post("newuser/checkid.php",login_keys,login_values);
			} catch (Exception e){
				handler.post(new Runnable() {
					@Override
					public void run() {
						showServerError();
					}
				});
				return;
			}
			if(login_result.equals("OK")){
				// ログインID被りなし
			} else if (login_result.equals("OVERLAP")){
				// ログインID被り
				registered = true;
			} else {
				// それ以外 サーバエラー
				handler.post(new Runnable() {
					@Override
					public void run() {
						showServerError();
					}
				});
				return;
			}

			// パスワード
			if(registered){
				handler.post( new Runnable() {
					public void run() {
						progressDialog.setMessage(getString(R.string.ac_regist_passwordCheckProg));
					}});

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				String pass_result = "";
				try {
					// パスワードが一致するか確認
					String[] pass_keys = {"login_id","pass"};
					String[] pass_values = {loginID,pass_first};
					pass_result = hp.post("newuser/checkpass.php", pass_keys, pass_values);
				} catch (Exception e){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showServerError();
						}
					});
					return;
				}
				if(pass_result.equals("OK")){
					// パスワード一致
				} else if (pass_result.equals("MISMATCH")){
					// パスワードが間違っているので、アラートを表示
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ad.setMessage(getString(R.string.ac_regist_passwordMismatchMessage));
							ad.setTitle(getString(R.string.ac_regist_alertTitle));
							ad.show();
						}
					});
					return;
				} else {
					// それ以外 サーバエラー
					handler.post(new Runnable() {
						@Override
						public void run() {
							showServerError();
						}
					});
					return;
				}
			}
			
			
			// デバイス登録処理開始
			handler.post( new Runnable() {
				public void run() {
					progressDialog.setMessage(getString(R.string.ac_regist_deviceRegistProg));
				}
			});
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Cleared first so that an ID left in the static field by an earlier attempt is not
			// taken as a fresh reply.
			GCMIntentService.reg_id = "";
			getRegId();

			// Reg-idが届くまで間隔を広げながら待つ
			for (int i = 1; i < 5; i++) {
				try {
					Thread.sleep((int) Math.pow(i, 2) * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!GCMIntentService.reg_id.equals("")) {
					break;
				}
			}//for

			// Released whether or not an ID arrived, before the result is judged.
			unregisterGCMReceiver();
			
			// Reg-idがとれてなければ、エラー
			if(GCMIntentService.reg_id.equals("") || GCMIntentService.reg_id.equals("ERROR")){
				handler.post(new Runnable() {
					@Override
					public void run() {
						// ダイアログの表示
						progressDialog.dismiss();
						ad.setMessage(getString(R.string.ac_regist_C2DM_errorMessage));
			        	ad.setTitle(getString(R.string.ac_regist_alertTitle));
			        	ad.show();
					}
				});
				
			} else {
				// ユーザー登録処理
				handler.post( new Runnable() {
					public void run() {
						progressDialog.setMessage(getString(R.string.ac_regist_userRegistProg));
					}
				});
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// ロケールを取得
				String country = getResources().getConfiguration().locale.getCountry();
				
				String regist_result = "";
				try {
					
					// サーバーにユーザー登録
					String[] regist_keys = {"login_id","pass","registration_id","registered","gmail","country"};
					// registered is sent as the text "true" or "false"; pass_first is sent as the
					// plain password here.
					String[] regist_values = {loginID, pass_first, GCMIntentService.reg_id, String.valueOf(registered), gmail, country};
					regist_result = hp.post("newuser/regist.php",regist_keys,regist_values);
					if(regist_result.equals("OK")){
						// 何もしない
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showServerError();
							}
						});
						return;
					}
				} catch (Exception e){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showServerError();
						}
					});
					return;
				}
			
				
				// すでに有料か確認
				SharedPreferences.Editor editor = preference.edit();
				try {
					String[] postpaid_keys = {"login_id"};
					String[] postpaid_values = {loginID};
					String postpaid_result = hp.post("newuser/is_postpaid.php", postpaid_keys, postpaid_values);
					
					// "PAID" still needs unlock.php to answer "OK" before Paid is stored.
					// "NOTPAID" leaves preferences unchanged, and any other reply is a server
					// error.
					if(postpaid_result.equals("PAID")){
						// 後払いで解除されている場合
						
						HttpsPost hp = new HttpsPost();
						try {
							String[] unlock_keys = {"login_id"};
							String[] unlock_values = {loginID};
							String unlock_result = hp.post("newuser/unlock.php", unlock_keys, unlock_values);
							if(unlock_result.equals("OK")) {
								// プリファレンスを有料にする
								editor.putBoolean("Paid", true);
								editor.commit();
							} else {
								// エラーダイアログを表示
								handler.post(new Runnable() {
									@Override
									public void run() {
										showServerError();
									}
								});
								return;
							}
						} catch (Exception e) {
							// エラーダイアログを表示
							handler.post(new Runnable() {
								@Override
								public void run() {
									showServerError();
								}
							});
							return;
						}
						
					} else if(postpaid_result.equals("NOTPAID")){
						// 後払いで解除されていない場合は、何もしない。
						
					} else {
						// エラー
						handler.post(new Runnable() {
							@Override
							public void run() {
								showServerError();
							}
						});
						return;
					}
					
				} catch (Exception e){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showServerError();
						}
					});
					return;
				}
				
				
				// The reply body of registdate.php is stored verbatim as the RegistDate
				// preference.
				String date_result = "";
				try {
					String[] date_keys = {"login_id"};
					String[] date_values = {loginID};
					date_result = hp.post("newuser/registdate.php",date_keys,date_values);
					if(!regist_result.equals("OK")){
						handler.post(new Runnable() {
							@Override
							public void run() {
								showServerError();
							}
						});
						return;
					}
				} catch (Exception e){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showServerError();
						}
					});
					return;
				}
				// プリファレンスのデータを格納
				editor.putBoolean("Registered", true);
				editor.putString("LoginID", loginID);
				// The password is kept only as a SHA-512 hash from Encrypter.getHash, never as
				// entered.
				editor.putString("Pass", Encrypter.getHash(pass_first, "SHA-512"));
				editor.putString("RegistDate", date_result.toString());
				// The commit must come before sync, because sync reads LoginID back from
				// preferences instead of using the field.
				editor.commit();
				
				// 既に登録されている場合は、各種設定を同期させる
	            if(registered) sync(preference, editor);
				
				// 完了ダイアログの表示
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						
						//すでに有料の場合
						if(preference.getBoolean("Paid", false)){
							ad.setMessage(getString(R.string.ac_regist_completeMessage2));
						} else {
							ad.setMessage(getString(R.string.ac_regist_completeMessage));
						}
						ad.setTitle(getString(R.string.ac_regist_completeTitle));
						ad.setIcon(android.R.drawable.ic_dialog_info);
						// The completion dialog can't be cancelled, so OK is the only way on. Its
						// listener replaces the empty one set in onCreate on the shared builder,
						// then starts WaitingService and MainActivity and finishes this activity.
						ad.setCancelable(false);
						ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								
								callWaitingService();
								
								// 登録後メイン画面に移行する
				        		startMainActivity();
				        		
				        		finish();
							}
						});
						
						ad.show();
					}
				});
				
			}
		}
	};
	
	/**
	 * すでにアカウントが存在するユーザーの再ログイン時に各種設定を同期させる
	 */
    private void sync(SharedPreferences preference, SharedPreferences.Editor editor) {
        //////////////////////////////////////////////////////////////////
        // 有料ユーザかの同期
        ////////////////////////////////////////////////////////////////

        // 変更点を保存するエディタを用意
        final SharedPreferences.Editor editor2 = preference.edit();
        // ログインID取得
        String loginID = preference.getString("LoginID", "");
        // Runs on the registration thread. An "OK" from is_paid.php sets Paid; any other reply
        // leaves the existing flag as it was and never resets it to false. The commit at the end
        // runs in every case, including after an exception.
        HttpsPost hp = new HttpsPost();
        try {
            String[] regist_keys = {"login_id"};
            String[] regist_values = {loginID};
            String regist_result = hp.post("newuser/is_paid.php", regist_keys, regist_values);
            if (regist_result.equals("OK")) {
                // 有料
                editor2.putBoolean("Paid", true);
            }

        } catch (Exception e) {
            // エラーダイアログを表示
            final AlertDialog.Builder ad = new AlertDialog.Builder(this);
            // A separate builder, so the shared ad keeps its settings for the completion dialog
            // posted right after sync returns. The registration flow continues after this error.
            ad.setIcon(android.R.drawable.ic_dialog_info);
            ad.setMessage(getString(R.string.ac_regist_serverErrorMessage));
            ad.setTitle(getString(R.string.ac_regist_alertTitle));
            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // sync runs off the UI thread, so the dialog is created and shown through the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ad.create().show();
                }
            });
        }
        //変更を保存
        editor2.commit();
    }
}
