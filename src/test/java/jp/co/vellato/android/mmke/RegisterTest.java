/*
 * Robolectric tests of first-run registration. They cover the redirect from an unregistered main
 * screen, password feedback, registering new and already known ids, paid and postpaid status,
 * which login id is offered, and server errors. setUp gives each test a fresh id as the SIM's line
 * number, a ready SIM and one Google account. register() types a password and presses Register. It
 * then runs GCMIntentService each time that service is started, until a final non-progress
 * AlertDialog shows, so the push round trip completes inside the test. SERVER is set up through
 * users, postpaid, failing, and a list of paths that are down.
 */
package jp.co.vellato.android.mmke;

import static jp.co.vellato.android.mmke.TestSupport.SERVER;
import static jp.co.vellato.android.mmke.TestSupport.app;
import static jp.co.vellato.android.mmke.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.vellato.android.mmke.activity.MainActivity;
import jp.co.vellato.android.mmke.activity.RegisterActivity;
import jp.co.vellato.android.mmke.cls.Encrypter;
import jp.co.vellato.android.mmke.service.WaitingService;
import server.WebServerStub;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static int count;
    private String loginId;

    @Before
    public void setUp() {
        shadowOf(AccountManager.get(app())).addAccount(new Account("dog.owner@gmail.com", "com.google"));
        // The counter plus the last three digits of nanoTime give each test its own id, so users
        // left in SERVER by earlier tests do not collide.
        loginId = "0901234" + (++count) + System.nanoTime() % 1000;
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM with a line number makes that number the offered login id.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number(loginId);
    }

    @Test
    public void launchWithoutRegistrationOpensRegisterActivityAndCloses() {
        // Only create() runs: with no Registered flag, the main screen starts RegisterActivity and
        // finishes itself at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordRulesDriveLabelIconAndButton() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The cases are blank, five characters, and two six-character passwords that differ; each
        // gives its own alert, a cross icon and a disabled button.
        String[][] cases = {{"", ""}, {"abcde", "abcde"}, {"abcdef", "abcdeg"}};
        int[] alerts = {R.string.ac_regist_blankAlert, R.string.ac_regist_shortAlert, R.string.ac_regist_differAlert};
        for (int i = 0; i < cases.length; i++) {
            // Typing other text first makes each case a real change of both fields.
            type(activity, "x", "y");
            type(activity, cases[i][0], cases[i][1]);
            assertPasswordState(activity, alerts[i], R.drawable.cross, false);
        }
        // Seven matching characters pass: a check icon and an enabled button.
        type(activity, "secret1", "secret1");
        assertPasswordState(activity, R.string.ac_regist_passOKMessage, R.drawable.check, true);
    }

    @Test
    public void registerStoresTheUserAndStartsTheApp() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AlertDialog dialog = register(activity, "secret1");

        assertEquals(activity.getString(R.string.ac_regist_completeMessage), message(dialog));
        assertEquals(GCMRegistrar.getRegistrationId(app()), SERVER.users.get(loginId).registrationId);
        // A new id goes through checkid, is_postpaid and registdate, each request carrying this
        // login_id.
        assertTrue(requested("newuser/checkid.php") && requested("newuser/is_postpaid.php") && requested("newuser/registdate.php"));
        assertTrue(prefs().getBoolean("Registered", false));
        assertEquals(loginId, prefs().getString("LoginID", ""));
        // Pass is stored as the SHA-512 hex of the password, which SMSReceiver compares against.
        assertEquals(Encrypter.getHash("secret1", "SHA-512"), prefs().getString("Pass", ""));
        assertEquals(LocalDate.now().toString(), prefs().getString("RegistDate", ""));

        // Confirming the completion dialog starts WaitingService and MainActivity and closes
        // registration.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WaitingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void knownLoginIdWithTheRightPasswordRegistersAgainAndSyncsPaid() {
        // The id already exists on SERVER with the same password and is paid.
        knownUser("secret1").paid = true;
        AlertDialog dialog = register(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "secret1");
        // A known id takes checkpass and is_paid instead of the new-user requests.
        assertTrue(requested("newuser/checkpass.php") && requested("newuser/is_paid.php"));
        assertTrue(prefs().getBoolean("Registered", false));
        assertTrue(prefs().getBoolean("Paid", false));
        // A paid result uses the second completion message.
        assertEquals(app().getString(R.string.ac_regist_completeMessage2), message(dialog));
    }

    @Test
    public void paidStatusFailingOnReRegistrationShowsTheErrorAndStillCompletes() {
        knownUser("secret1");
        // Only is_paid fails; registration still completes with the normal message.
        SERVER.down.add("newuser/is_paid.php");
        try {
            register(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "secret1");
            TestSupport.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(app().getString(R.string.ac_regist_completeMessage)));
        } finally {
            SERVER.down.clear();
        }
        // The error dialog showed before the completion dialog, so it is searched among all
        // dialogs shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && message((AlertDialog) d).equals(app().getString(R.string.ac_regist_serverErrorMessage))));
        assertTrue(prefs().getBoolean("Registered", false));
    }

    @Test
    public void loginIdIsTheGoogleAccountWhenTheSimHasNoNumberAndNeedsNoAccountOtherwise() {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // With no line number, the Google account becomes the id, with the second message prefix.
        shadowOf(telephony).setLine1Number("");
        assertEquals(app().getString(R.string.ac_regist_phoneMessageFirst2) + "dog.owner@gmail.com" + app().getString(R.string.ac_regist_phoneMessageSecond),
                phoneNumber(Robolectric.buildActivity(RegisterActivity.class).setup().get()));

        shadowOf(telephony).setLine1Number(loginId);
        // With a number present, no account is needed.
        shadowOf(AccountManager.get(app())).removeAllAccounts();
        assertEquals(app().getString(R.string.ac_regist_phoneMessageFirst) + loginId + app().getString(R.string.ac_regist_phoneMessageSecond),
                phoneNumber(Robolectric.buildActivity(RegisterActivity.class).setup().get()));
    }

    @Test
    public void wrongPasswordAndServerErrorShowTheirDialogsAndStoreNothing() {
        knownUser("another");
        // A known id with a different password gives the mismatch dialog.
        assertEquals(app().getString(R.string.ac_regist_passwordMismatchMessage),
                message(register(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "secret1")));
        SERVER.failing = true;
        try {
            assertEquals(app().getString(R.string.ac_regist_serverErrorMessage),
                    message(register(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "secret1")));
        } finally {
            SERVER.failing = false;
        }
        // Neither failure marks the app as registered.
        assertFalse(prefs().getBoolean("Registered", false));
    }

    @Test
    public void postpaidUserIsUnlockedOnRegistration() {
        // A postpaid id is unlocked on SERVER and in the preferences at registration.
        SERVER.postpaid.add(loginId);
        AlertDialog dialog = register(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "secret1");
        assertEquals(app().getString(R.string.ac_regist_completeMessage2), message(dialog));
        assertTrue(SERVER.users.get(loginId).paid);
        assertTrue(prefs().getBoolean("Paid", false));
    }

    private WebServerStub.User knownUser(String pass) {
        WebServerStub.User user = new WebServerStub.User();
        user.pass = pass;
        SERVER.users.put(loginId, user);
        return user;
    }

    private boolean requested(String path) {
        // Matches a logged request by its path prefix and by a login_id parameter with this id.
        return SERVER.requests.stream().anyMatch(r -> r.startsWith(path) && r.contains("login_id=" + loginId));
    }

    private static void type(RegisterActivity activity, String first, String second) {
        ((EditText) activity.findViewById(R.id.regist_passFirst)).setText(first);
        ((EditText) activity.findViewById(R.id.regist_passSecond)).setText(second);
    }

    private static void assertPasswordState(RegisterActivity activity, int alert, int icon, boolean enabled) {
        assertEquals(activity.getString(alert), ((TextView) activity.findViewById(R.id.regist_alartLabel)).getText().toString());
        ImageView verify = activity.findViewById(R.id.regist_verifyIcon);
        assertEquals(icon, shadowOf(verify.getDrawable()).getCreatedFromResId());
        assertEquals(enabled, activity.findViewById(R.id.regist_registButton).isEnabled());
    }

    /** Presses Register and plays push for it; returns the dialog the registration ends with. */
    private static AlertDialog register(RegisterActivity activity, String password) {
        // Cleared so the wait cannot end on a dialog from an earlier registration in the same
        // test.
        ShadowAlertDialog.reset();
        type(activity, password, password);
        ((Button) activity.findViewById(R.id.regist_registButton)).performClick();
        TestSupport.waitFor(() -> {
            Intent started = shadowOf(app()).getNextStartedService();
            // The push that registration triggers is delivered by running GCMIntentService
            // whenever it shows up in the queue.
            if (started != null && started.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                TestSupport.runService(GCMIntentService.class, started);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are skipped; only a showing result dialog ends the wait.
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String phoneNumber(RegisterActivity activity) {
        return ((TextView) activity.findViewById(R.id.regist_phoneNumber)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
