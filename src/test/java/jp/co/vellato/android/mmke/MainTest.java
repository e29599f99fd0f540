/*
 * Robolectric tests of the main screen for a registered user. They cover the trial label, the
 * standby service and removal of the locating notification, the info, Osusume, wallpaper and web
 * buttons, ad views chosen by locale, and the purchase flow. setUp enters the same login id in
 * SERVER and in the preferences, with today as RegistDate. The purchase tests call
 * ResponseHandler.purchaseResponse and then poll with TestSupport.waitFor, because the server
 * calls run on other threads. They check the preferences, SERVER's paid flag and the result
 * dialogs. The error test turns on SERVER.failing to reach the failed flags and the WaitingService
 * alarm.
 */
package jp.co.vellato.android.mmke;

import static jp.co.vellato.android.mmke.TestSupport.SERVER;
import static jp.co.vellato.android.mmke.TestSupport.app;
import static jp.co.vellato.android.mmke.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.utils.Consts.PurchaseState;
import com.android.vending.billing.utils.ResponseHandler;

import java.time.LocalDate;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.vellato.android.mmke.activity.MainActivity;
import jp.co.vellato.android.mmke.cls.Notifier;
import jp.co.vellato.android.mmke.service.WaitingService;
import server.WebServerStub;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private static final String LOGIN_ID = "09055550000";

    @Before
    public void setUp() {
        // The same id as LoginID, so that the server-side unlock and relock find this user.
        SERVER.users.put(LOGIN_ID, new WebServerStub.User());
        // A RegistDate of today means the trial has just begun.
        prefs().edit().putBoolean("Registered", true).putString("LoginID", LOGIN_ID)
                .putString("RegistDate", LocalDate.now().toString()).commit();
    }

    @Test
    public void mainScreenShowsTheTrialStartsStandbyAndItsButtonsWork() {
        // PushTest finds this notification under id 1; posting it here lets the test check that
        // opening the main screen removes it.
        new Notifier(app()).notify("locating", "locating");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(1));
        // The trial ends seven days after RegistDate and is shown as year/month/day, with month
        // and day unpadded because they come from getMonthValue and getDayOfMonth.
        LocalDate end = LocalDate.now().plusDays(7);
        assertEquals(activity.getString(R.string.ac_main_trialMessage) + end.getYear() + "/" + end.getMonthValue()
                + "/" + end.getDayOfMonth(), text(activity, R.id.textPaytype));
        // Opening the main screen must start WaitingService.
        assertEquals(WaitingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.buttonInfo).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the main-thread work queued by the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser carries the mail intent in EXTRA_INTENT; the outer intent is the chooser.
        Intent mail = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.mail_address), mail.getDataString());

        activity.findViewById(R.id.buttonOsusume).performClick();
        Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Osusume also opens a chooser, whose inner intent carries the ac_main_osusumemsg text.
        assertEquals(activity.getString(R.string.ac_main_osusumemsg), send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.buttonChoose).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextActivity().getAction());
        // The wallpaper button also raises the pick_app toast.
        assertEquals(activity.getString(R.string.pick_app), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.buttonWeb).performClick();
        Intent web = nextActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Config.WEB_URL, web.getDataString());
    }

    @Test
    public void trialOverAndAdsFollowTheLocale() {
        // Eight days back is past the seven-day trial.
        prefs().edit().putString("RegistDate", LocalDate.now().minusDays(8).toString()).commit();
        // The default locale is shared by the whole JVM, so it is restored in finally for later
        // tests.
        Locale before = Locale.getDefault();
        try {
            // In the Japanese locale, adView shows and adlantisView is hidden; in the US locale it
            // is the reverse.
            Locale.setDefault(Locale.JAPAN);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(activity.getString(R.string.ac_main_trialOverMessage), text(activity, R.id.textPaytype));
            assertEquals(View.GONE, activity.findViewById(R.id.adlantisView).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

            Locale.setDefault(Locale.US);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.adlantisView).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void purchaseUnlocksAndCancelRelocks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button pay = activity.findViewById(R.id.buttonGoGoogleplay);
        pay.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Idling lets the progress dialog from the pay click close.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertFalse(prefs().getBoolean("Paid", false));

        // Cleared so the wait below sees only the dialog raised by the purchase.
        ShadowAlertDialog.reset();
        // Plays the billing callback for a completed purchase of the unlock item.
        ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, "mmikke_unlock_key");
        // The unlock runs off the main thread, so the test polls until both the Paid flag and the
        // result dialog exist.
        TestSupport.waitFor(() -> prefs().getBoolean("Paid", false) && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(SERVER.users.get(LOGIN_ID).paid);
        assertEquals(activity.getString(R.string.ac_main_unlocked), message());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adlantisView).getVisibility());
        assertFalse(pay.isEnabled());
        // After the unlock, ads are hidden and the pay button is disabled and relabelled.
        assertEquals(activity.getString(R.string.ac_main_paidMessage), pay.getText().toString());

        // Cancelling the same item must relock, clearing Paid both locally and on SERVER.
        ResponseHandler.purchaseResponse(PurchaseState.CANCELED, "mmikke_unlock_key");
        TestSupport.waitFor(() -> !prefs().getBoolean("Paid", true));
        assertFalse(SERVER.users.get(LOGIN_ID).paid);
    }

    @Test
    public void serverErrorMarksTheFailureAndSchedulesARetry() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.buttonGoGoogleplay).performClick();
        ShadowAlertDialog.reset();
        // While this is set, every server call fails, so the unlock and the relock both end in
        // their failed flags.
        SERVER.failing = true;
        try {
            ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, "mmikke_unlock_key");
            TestSupport.waitFor(() -> prefs().getBoolean("PaidFailed", false) && ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(app().getString(R.string.ac_regist_serverErrorMessage), message());
            ResponseHandler.purchaseResponse(PurchaseState.CANCELED, "mmikke_unlock_key");
            TestSupport.waitFor(() -> prefs().getBoolean("RelockFailed", false));
        } finally {
            // Cleared even when an assertion fails, because SERVER is shared with later tests.
            SERVER.failing = false;
        }
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The retry alarm's PendingIntent must start WaitingService.
        Intent retry = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WaitingService.class.getName(), retry.getComponent().getClassName());
    }

    private static Intent nextActivity() {
        // Takes the next item from the application's started-activity queue, so consecutive calls
        // return different activities.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
