/*
 * Home screen that shows trial or paid status and runs the in-app unlock purchase. onCreate sends
 * unregistered users to RegisterActivity; otherwise it starts WaitingService if it is absent,
 * wires the buttons and fills in the status through onResume, which reads Paid and RegistDate from
 * MW_PREF. goGooglePlay shows a spinner and asks BillingService for a purchase. MyPurchaseObserver
 * handles the replies, and a PURCHASED or CANCELED state starts a worker that posts login_id to
 * the server. The workers write Paid or a failure flag to MW_PREF, post their dialogs back through
 * handler, and pass failures to WaitingService for retry.
 */
package jp.co.vellato.android.mmke.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.utils.BillingService;
import com.android.vending.billing.utils.Consts;
import com.android.vending.billing.utils.PurchaseObserver;
import com.android.vending.billing.utils.ResponseHandler;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.Adlantis.Android.AdlantisView;
import jp.co.imobile.android.AdView;
import jp.co.vellato.android.extension.AnimUtil;
import jp.co.vellato.android.extension.GuiHelper;
import jp.co.vellato.android.mmke.Config;
import jp.co.vellato.android.mmke.R;
import jp.co.vellato.android.mmke.cls.HttpsPost;
import jp.co.vellato.android.mmke.cls.Notifier;
import jp.co.vellato.android.mmke.service.WaitingService;

public class MainActivity extends Activity {
	private static final String ANDROID_TEST_PURCHASED = "android.test.purchased";
	private static final String ANDROID_TEST_CANCELED = "android.test.canceled";
	/**
	 * Trial length in days, added to RegistDate in onResume to get the end of the trial.
	 */
	private static final int LIMIT = 7;
	private GuiHelper mGuiHelper;
	/**
	 * One builder is reused by every result dialog; each posted runnable sets the icon, title and
	 * message again before show, so the empty placeholders set in onCreate never appear as they
	 * are.
	 */
	private AlertDialog.Builder ad;
	private Context context;
	private ProgressDialog progressDialog;

	/**
	 * timer holds the delayed restoreTransactions call queued after a successful purchase request,
	 * and timer2 holds the three-minute spinner fallback; both are posted on handler and removed
	 * as soon as unlocking starts.
	 */
	private Runnable timer, timer2;
	private BillingService mBillingService;
	private MyPurchaseObserver mPurchaseObserver;
	private Handler mHandler;
	/**
	 * Product id, also sent as the developer payload and matched against itemId in
	 * MyPurchaseObserver.
	 */
	private static final String SERVICE_ID = "mmikke_unlock_key";
	private String serviceId;

	//広告
	private AdView adView;
	private AdlantisView adlantisView;

	private View mSplash;

	/**
	 * One listener is shared by all five buttons and dispatches on the view id.
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonGoGoogleplay:
				goGooglePlay();
				break;
			case R.id.buttonWeb:
				showHomepage();
				break;
			case R.id.buttonChoose:
				showLiveWallpaperChooser();
				break;
			case R.id.buttonOsusume:
				showOsusumeChooser();
				break;
			case R.id.buttonInfo:
				mGuiHelper.createInfoDialog(R.drawable.ic_launcher,
						R.string.app_name, R.string.info_message,
						R.string.mailto, R.string.mail_address,
						R.string.mail_subject, R.string.choose_email_client)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGuiHelper = new GuiHelper(this);

		context = getApplicationContext();

		//---------------- inapp -----------------
		serviceId = SERVICE_ID;

		mBillingService = new BillingService();
		// The service gets its context before any billing call; onResume calls
		// checkBillingSupported on it.
		mBillingService.setContext(this);

		mHandler = new Handler();
		mPurchaseObserver = new MyPurchaseObserver(this, mHandler);
		// Registered here as well as in onStart; ResponseHandler then delivers billing callbacks
		// to the observer on mHandler.
		ResponseHandler.register(mPurchaseObserver);
		//-----------------------------------------

		ad = new AlertDialog.Builder(this);
		ad.setIcon(android.R.drawable.ic_dialog_alert);
		ad.setMessage("");
		ad.setTitle("");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		ad.create();

		SharedPreferences preference = getSharedPreferences("MW_PREF",
				Activity.MODE_PRIVATE);

		// Unregistered users go to RegisterActivity; calling finish inside onCreate makes the
		// system skip onStart and onResume, so the views looked up there are never needed without
		// the layout.
		if (!preference.getBoolean("Registered", false)) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.main_activity);

			// The check avoids sending another start command to a WaitingService that is already
			// running.
			if (!isServiceRunning()) {
				Intent intent = new Intent(this, WaitingService.class);
				startService(intent);
			}

			Notifier notifier = new Notifier(this);
			notifier.cancelNotification();

			findViewById(R.id.buttonGoGoogleplay).setOnClickListener(
					mBtnClickListener);
			findViewById(R.id.buttonChoose).setOnClickListener(
					mBtnClickListener);
			findViewById(R.id.buttonWeb).setOnClickListener(mBtnClickListener);
			findViewById(R.id.buttonOsusume)
					.setOnClickListener(mBtnClickListener);
			findViewById(R.id.buttonInfo).setOnClickListener(mBtnClickListener);

			adView = (AdView) findViewById(R.id.adView);
			adlantisView = (AdlantisView) findViewById(R.id.adlantisView);

			mSplash = findViewById(R.id.layout_splash);
			// The splash overlay fades from fully opaque to transparent over 2000 ms.
			mSplash.startAnimation(AnimUtil.createAlphaAnimation(2000, 1.0f,
					0.0f));

			// Fills the status text, pay button and ad visibility from the preferences right after
			// the layout is set.
			onResume();
		}
	}

	public void onDestoy() {
		super.onDestroy();

		if (timer != null) {
			handler.removeCallbacks(timer);
		}
		if (timer2 != null) {
			handler.removeCallbacks(timer2);
		}
	}

	public void onResume() {
		super.onResume();

		SharedPreferences preference = getSharedPreferences("MW_PREF",
				Activity.MODE_PRIVATE);

		// The pay button is disabled when billing is not supported; nothing in this class enables
		// it again.
		if (!mBillingService.checkBillingSupported()) {
			Button button = (Button) findViewById(R.id.buttonGoGoogleplay);
			button.setEnabled(false);
		}

		Calendar limit_date = Calendar.getInstance();
		Calendar now_date = Calendar.getInstance();
		// RegistDate is read as yyyy-mm-dd: chars 0-3 are the year, chars 5-6 the month (minus
		// one, because Calendar months start at 0), and char 8 onward the day. The default
		// 1900-01-01 makes the trial look long over. Calendar.add normalises overflow, so day 28
		// plus 7 in a 30-day month lands on day 5 of the next month.
		String registDate = preference.getString("RegistDate", "1900-01-01");
		int year = Integer.parseInt(registDate.substring(0, 4));
		int month = Integer.parseInt(registDate.substring(5, 7)) - 1;
		int day = Integer.parseInt(registDate.substring(8));
		limit_date.set(year, month, day);
		limit_date.add(Calendar.DATE, LIMIT);

		TextView paytype = (TextView) findViewById(R.id.textPaytype);

		// A paid user loses the status text and both ad views, and the pay button becomes a
		// disabled label.
		if (preference.getBoolean("Paid", false)) {

			Button payButton = (Button) findViewById(R.id.buttonGoGoogleplay);

			paytype.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			adlantisView.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);

			payButton.setEnabled(false);
			payButton.setText(R.string.ac_main_paidMessage);
			payButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.main_button_frame));
		} else {
			String mes_text;
			// The trial counts as over when the limit instant is before now. Otherwise the message
			// ends with the limit date as y/m/d with no zero padding and the month shifted back to
			// 1-based.
			if (limit_date.compareTo(now_date) < 0) {
				//試用期間過ぎでロック
				mes_text = getString(R.string.ac_main_trialOverMessage);
			} else {
				String sy = String.valueOf(limit_date.get(Calendar.YEAR));
				String sm = String.valueOf(limit_date.get(Calendar.MONTH) + 1);
				String sd = String.valueOf(limit_date.get(Calendar.DAY_OF_MONTH));

				mes_text = getString(R.string.ac_main_trialMessage) + sy + "/"
						+ sm + "/" + sd;

			}
			// Only one ad view stays visible for unpaid users, chosen by whether the default
			// locale equals Locale.JAPAN; a plain Japanese locale with no country does not match.
			if (Locale.getDefault().equals(Locale.JAPAN)) {
				// 日本ではadViewを表示
				adlantisView.setVisibility(View.GONE);
			} else {
				// 日本以外ではadlantisViewを表示
				adView.setVisibility(View.GONE);

			}

			paytype.setText(mes_text);
		}
	}

	private void showLiveWallpaperChooser() {
		// ライブ壁紙設定画面に切り替え
		Intent intent = new Intent();
		// The activity finishes after launching the chooser; the toast is still raised through
		// mGuiHelper.
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(intent);
		finish();
		mGuiHelper.raiseToast(getString(R.string.pick_app));
	}

	private void showHomepage() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.WEB_URL));
		startActivity(intent);
		finish();
	}

	private void showOsusumeChooser() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.ac_main_osusumemsg));

		try {
			// If no app can share plain text, the exception is ignored and the button does
			// nothing.
			startActivity(Intent.createChooser(send, "アプリケーションを選択"));
		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * Compares the canonical name with each running service's class name; for a top-level class
	 * these are the same string. Integer.MAX_VALUE asks for every running service.
	 */
	private boolean isServiceRunning() {
		String mServiceName = WaitingService.class.getCanonicalName();
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (mServiceName.equals(service.service.getClassName()))
				return true;
		}
		return false;

	}

	private void goGooglePlay() {
		// The spinner cannot be cancelled by the user. It closes only when timer2 fires, when the
		// purchase reply is not RESULT_OK, or when an unlock or relock worker reports its result.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.ac_main_billingwaiting));
		progressDialog.show();

		timer2 = new Runnable() {
			public void run() {
				progressDialog.dismiss();
			}
		};
		handler.postDelayed(timer2, 180000);// 180secだけタイマーをかける

		// serviceId is both the product and the payload; the reply arrives in
		// onRequestPurchaseResponse.
		mBillingService.requestPurchase(serviceId, "inapp", serviceId);
	}

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread, where dialogs and onResume may be touched.
	 */
	private final Handler handler = new Handler();
	/**
	 * unlock runs this body on a fresh Thread each time; this object serves only as its Runnable.
	 */
	private Thread unlock_thread = new Thread() {
		public void run() {
			// スレッドのタイマー停止
			if (timer != null) {
				handler.removeCallbacks(timer);
			}
			if (timer2 != null) {
				handler.removeCallbacks(timer2);
			}

			SharedPreferences preference = getSharedPreferences("MW_PREF",
					Activity.MODE_PRIVATE);

			String login_id = preference.getString("LoginID", "");

			HttpsPost hp = new HttpsPost();

			try {
				String unlock_keys[] = new String[1];
				String unlock_values[] = new String[1];

				unlock_keys[0] = "login_id";
				unlock_values[0] = login_id;

				// login_id is sent as the only form field, and only the exact reply "OK" counts as
				// success.
				String response = hp.post("newuser/unlock.php", unlock_keys,
						unlock_values);

				if (response.equals("OK")) {

					SharedPreferences.Editor editor = preference.edit();
					// Paid is committed before posting, so the onResume inside the posted runnable
					// already sees the new value and switches the screen to the paid look.
					editor.putBoolean("Paid", true);
					editor.commit();

					handler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ad.setIcon(android.R.drawable.ic_dialog_info);
							ad.setMessage(getString(R.string.ac_main_unlocked));
							ad.setTitle(getString(R.string.ac_main_unlockedTitle));
							ad.show();
							onResume();
						}
					});
				} else {
					handler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ad.setIcon(android.R.drawable.ic_dialog_alert);
							ad.setMessage(getString(R.string.ac_regist_serverErrorMessage));
							ad.setTitle(getString(R.string.ac_regist_alertTitle));
							ad.show();
						}
					});

					// PaidFailed records the failure, and retry_unlock gets the application
					// context saved in onCreate rather than the activity.
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean("PaidFailed", true);
					editor.commit();

					// リトライ処理
					WaitingService.retry_unlock(context);
				}

			} catch (final Exception e) {
				// Any exception thrown by the request takes the same path as a reply other than
				// OK: error dialog, PaidFailed, retry.
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						ad.setIcon(android.R.drawable.ic_dialog_alert);
						ad.setMessage(getString(R.string.ac_regist_serverErrorMessage));
						ad.setTitle(getString(R.string.ac_regist_alertTitle));
						ad.show();
					}
				});

				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("PaidFailed", true);
				editor.commit();

				// リトライ処理
				WaitingService.retry_unlock(context);
			}
		}
	};

	private void unlock() {
		new Thread(unlock_thread).start();
	}

	/**
	 * Mirrors unlock_thread with relock.php: OK sets Paid to false, and a failure sets
	 * RelockFailed and calls retry_relock. It neither cancels the timers nor calls onResume, so
	 * the screen keeps its paid look until the next resume.
	 */
	private Thread relock_thread = new Thread() {
		public void run() {
			SharedPreferences preference = getSharedPreferences("MW_PREF",
					Activity.MODE_PRIVATE);

			String login_id = preference.getString("LoginID", "");

			HttpsPost hp = new HttpsPost();

			try {
				String relock_keys[] = new String[1];
				String relock_values[] = new String[1];

				relock_keys[0] = "login_id";
				relock_values[0] = login_id;

				String response = hp.post("newuser/relock.php", relock_keys,
						relock_values);

				if (response.equals("OK")) {

					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean("Paid", false);
					editor.commit();

					handler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ad.setIcon(android.R.drawable.ic_dialog_info);
							ad.setMessage(getString(R.string.ac_main_relocked));
							ad.setTitle(getString(R.string.ac_main_relockedTitle));
							ad.show();
						}
					});
				} else {

					handler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ad.setIcon(android.R.drawable.ic_dialog_alert);
							ad.setMessage(getString(R.string.ac_regist_serverErrorMessage));
							ad.setTitle(getString(R.string.ac_regist_alertTitle));
							ad.show();
						}
					});

					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean("RelockFailed", true);
					editor.commit();

					// リトライ処理
					WaitingService.retry_relock(context);
				}

			} catch (final Exception e) {
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						ad.setIcon(android.R.drawable.ic_dialog_alert);
						ad.setMessage(getString(R.string.ac_regist_serverErrorMessage));
						ad.setTitle(getString(R.string.ac_regist_alertTitle));
						ad.show();
					}
				});

				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("RelockFailed", true);
				editor.commit();

				// リトライ処理
				WaitingService.retry_relock(context);
			}
		}
	};

	private void relock() {
		new Thread(relock_thread).start();
	}

	// ---- inapp ----------------------------------------------------------------------------------------
	/**
	 * A {@link PurchaseObserver} is used to get callbacks when Android Market sends messages to this
	 * application.
	 */
	private class MyPurchaseObserver extends PurchaseObserver {
		public MyPurchaseObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			if (type != null && type.equals("inapp")) {
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload) {

			// For this product, PURCHASED unlocks and CANCELED relocks; other states and other
			// item ids are ignored.
			if (purchaseState == Consts.PurchaseState.PURCHASED) { // 購入直後
				if (itemId.equals(serviceId)) {
					unlock();
				}
			} else if (purchaseState == Consts.PurchaseState.CANCELED) {
				if (itemId.equals(serviceId)) {
					relock();
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {

			// On RESULT_OK the spinner stays up, and 30000 ms later restoreTransactions is
			// requested so the purchase state is fetched again.
			if (responseCode == Consts.ResponseCode.RESULT_OK) { // 注文成功
				timer = new Runnable() {
					public void run() {
						mBillingService.restoreTransactions();
					}
				};
				handler.postDelayed(timer, 30000);// 30secだけタイマーをかける

			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) { // 購入キャンセル
				// A user cancel and every other error code only close the spinner.
				progressDialog.dismiss();
			} else {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {

			Consts.ResponseCode lockstate = Consts.ResponseCode.RESULT_OK;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop means billing callbacks reach this
		// observer only while the activity is started.
		ResponseHandler.register(mPurchaseObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister(mPurchaseObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding to the billing service when the activity is destroyed.
		mBillingService.unbind();
	}
}
