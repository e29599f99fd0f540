/*
 * Robolectric tests for commands that arrive as push messages, and for the jobs they start: the
 * GPS and battery services, the ring screen, and the Pass change. push() broadcasts a receive
 * intent, idles so the receiver starts GCMIntentService, runs that service, and returns what it
 * started next. The services reply from their own threads, so awaitReply polls SERVER.replies for
 * "LOGIN_ID: text". The ring tests advance the main looper's clock to test the period and check
 * that the volume is restored.
 */
package jp.co.vellato.android.mmke;

import static jp.co.vellato.android.mmke.TestSupport.SERVER;
import static jp.co.vellato.android.mmke.TestSupport.app;
import static jp.co.vellato.android.mmke.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import jp.co.vellato.android.mmke.activity.RingSearchActivity;
import jp.co.vellato.android.mmke.service.BatteryService;
import jp.co.vellato.android.mmke.service.GPSService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String LOGIN_ID = "09033330000";

    @Before
    public void setUp() {
        // Registered must be set, or pushes are ignored, as the last check of
        // pushIsIgnoredUnregisteredOrIncomplete shows.
        prefs().edit().putBoolean("Registered", true).putString("LoginID", LOGIN_ID).commit();
        TestSupport.addSounds();
    }

    @Test
    public void pushCommandsStartTheirJobs() {
        assertEquals(GPSService.class.getName(), push("LOC").getComponent().getClassName());
        assertEquals(BatteryService.class.getName(), push("BAT").getComponent().getClassName());
        // RNG starts an activity rather than a service, so the result is read from the activity
        // queue.
        push("RNG,2,30");
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals(RingSearchActivity.class.getName(), ring.getComponent().getClassName());
        // Started from a service Context, the ring activity needs a new task.
        assertTrue((ring.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("2", ring.getStringExtra("SOUND"));
        assertEquals("30", ring.getStringExtra("PERIOD"));
        // PAC must store its argument as Pass exactly as sent: "abc", not a hash.
        push("PAC,abc");
        assertEquals("abc", prefs().getString("Pass", ""));
    }

    @Test
    public void pushIsIgnoredUnregisteredOrIncomplete() {
        // RNG without a tone and period, and a push with no message, start nothing.
        assertNull(push("RNG"));
        assertNull(push(null));
        assertNull(shadowOf(app()).getNextStartedActivity());
        prefs().edit().putBoolean("Registered", false).commit();
        assertNull(push("LOC"));
    }

    @Test
    public void locateRepliesTheFixOrTheFailure() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled, so GPSService chooses it and waits for a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSupport.runService(GPSService.class, new Intent());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        // The fix goes to the registered listener; String.valueOf keeps 35.68 as "35.68" in the
        // reply.
        shadowOf(lm).simulateLocation(fix);
        awaitReply(app().getString(R.string.se_GPS_message, "35.68", "139.76"));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the service takes the branch that fails at once.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TestSupport.runService(GPSService.class, new Intent());
        awaitReply(app().getString(R.string.se_GPS_failed));
    }

    @Test
    public void batteryRepliesTheLevelInPercent() {
        // Level 50 of scale 200 is 50 * 100 / 200 = 25, so the reply reads "Battery: 25%".
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
        TestSupport.runService(BatteryService.class, new Intent());
        awaitReply("Battery: 25%");
    }

    @Test
    public void ringLoopsAtFullVolumeUntilThePeriodEnds() {
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // A volume below the maximum shows both the raise to the maximum and the later restore to
        // 3.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        RingSearchActivity activity = ring("2", "30");
        // The player is read through reflection by its field name.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(player.isLooping() && player.isPlaying());
        // Tone "2" selects R.raw.sound2.
        assertEquals(TestSupport.sound(R.raw.sound2), shadowOf(player).getDataSource());
        // Starting the ring also sends the reply DONE.
        awaitReply("DONE");
        // The settings change that follows the activity's own raise must not change the volume it
        // restores at the end.
        volumeSettingChanged();

        // Period "30" means thirty seconds: the ring is still running at 29 and finishing at 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(ReflectionHelpers.getField(activity, "mediaPlayer"));
        // At the end, the player is released into the END state and the field is cleared.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void ringStopsByButtonAndFallsBackOnBadExtras() {
        // Tone "9" and period "abc" fall back to sound1 and a ten-second period.
        RingSearchActivity activity = ring("9", "abc");
        assertEquals(TestSupport.sound(R.raw.sound1), shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());

        // Period null; the user then sets volume 5 during the ring, so Stop must finish while
        // leaving 5 in place instead of the earlier level.
        activity = ring("1", null);
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        volumeSettingChanged();
        activity.findViewById(R.id.stopButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(ReflectionHelpers.getField(activity, "mediaPlayer"));
    }

    /** Delivers a push message as the system would; returns the service it started, if any. */
    private static Intent push(String message) {
        // The category is the app's package name, which directs the broadcast to this app's push
        // receiver.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName());
        if (message != null) {
            intent.putExtra("message", message);
        }
        app().sendBroadcast(intent);
        // Idling lets the receiver run and start GCMIntentService.
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the service the receiver started; whatever that service starts in turn, or null, is
        // returned next.
        TestSupport.runService(GCMIntentService.class, shadowOf(app()).getNextStartedService());
        return shadowOf(app()).getNextStartedService();
    }

    private static RingSearchActivity ring(String sound, String period) {
        Intent intent = new Intent(app(), RingSearchActivity.class).putExtra("SOUND", sound).putExtra("PERIOD", period);
        return Robolectric.buildActivity(RingSearchActivity.class, intent).setup().get();
    }

    /** The system writing the music volume to its settings, as it does a little after each change. */
    private static void volumeSettingChanged() {
        app().getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitReply(String reply) {
        // Polls, because the replies are posted from background threads.
        TestSupport.waitFor(() -> SERVER.replies.contains(LOGIN_ID + ": " + reply));
    }
}
