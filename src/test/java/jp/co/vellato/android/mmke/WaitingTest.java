/*
 * Checks WaitingService and WarningActivity against the shared web server stub and the shadowed
 * notification and alarm services. Standby posts the ongoing notification with id 2 unless
 * DisableNotify is set; a pending unlock marked by PaidFailed is sent to the server, and when the
 * server fails, an alarm is left to start WaitingService again. WarningActivity's stop button is
 * enabled only once RegistDate lies far enough in the past, and a click on it ends standby.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.vellato.android.mmke.activity.WarningActivity;
import jp.co.vellato.android.mmke.service.WaitingService;
import server.WebServerStub;

@RunWith(RobolectricTestRunner.class)
public class WaitingTest {

    @Test
    public void standbyPostsTheOngoingNotificationUnlessDisabled() {
        // runService stands in for the system's start of the service.
        TestSupport.runService(WaitingService.class, new Intent());
        Notification notification = ongoing();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The saved intent of the notification's PendingIntent shows that tapping it opens
        // WarningActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WarningActivity.class.getName(), opens.getComponent().getClassName());

        // Notifications are cleared so that the check below only sees what the second run posts.
        manager().cancelAll();
        prefs().edit().putBoolean("DisableNotify", true).commit();
        TestSupport.runService(WaitingService.class, new Intent());
        assertNull(ongoing());
    }

    @Test
    public void failedUnlockIsSentAgainOrRetriedLater() {
        // The stub only knows users added here, keyed by login ID.
        SERVER.users.put("09077770000", new WebServerStub.User());
        prefs().edit().putString("LoginID", "09077770000").putBoolean("PaidFailed", true).commit();
        TestSupport.runService(WaitingService.class, new Intent());
        // Completion is asynchronous, so this polls until PaidFailed reads false; the default true
        // keeps a missing key counting as not done.
        TestSupport.waitFor(() -> !prefs().getBoolean("PaidFailed", true));
        assertTrue(prefs().getBoolean("Paid", false));
        // Both sides must agree: Paid is set locally and the stub has marked the user paid.
        assertTrue(SERVER.users.get("09077770000").paid);

        prefs().edit().putBoolean("PaidFailed", true).commit();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        SERVER.failing = true;
        try {
            TestSupport.runService(WaitingService.class, new Intent());
            // With the stub failing, the only sign of completion is the retry alarm, so the wait
            // is on that.
            TestSupport.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        } finally {
            // Reset in finally because SERVER is shared, and a timeout would otherwise leave it
            // failing for later tests.
            SERVER.failing = false;
        }
        // The alarm's PendingIntent restarts WaitingService, and PaidFailed stays true for that
        // retry.
        Intent retry = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WaitingService.class.getName(), retry.getComponent().getClassName());
        assertTrue(prefs().getBoolean("PaidFailed", false));
    }

    @Test
    public void warningStopButtonWorksOnlyAfterTheTrial() {
        // Registered today, so still in the trial and the button is disabled.
        prefs().edit().putString("RegistDate", LocalDate.now().toString()).commit();
        WarningActivity activity = Robolectric.buildActivity(WarningActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.warning_stopButton).isEnabled());

        // Starts standby first so there is an ongoing notification for the button to cancel.
        TestSupport.runService(WaitingService.class, new Intent());
        // Eight days ago is past the trial, so the rebuilt activity enables the button.
        prefs().edit().putString("RegistDate", LocalDate.now().minusDays(8).toString()).commit();
        activity = Robolectric.buildActivity(WarningActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.warning_stopButton).isEnabled());
        // One click cancels the notification, shows the stop toast, sets DisableNotify and
        // finishes the activity.
        activity.findViewById(R.id.warning_stopButton).performClick();
        assertNull(ongoing());
        assertEquals(activity.getString(R.string.ac_warning_stopToastMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("DisableNotify", false));
        assertTrue(activity.isFinishing());
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification ongoing() {
        // Looks up the notification posted with id 2, the standby one; null when none is showing.
        return shadowOf(manager()).getNotification(2);
    }
}
