/*
 * Shared pieces for the Robolectric tests: one web server stub for the whole JVM, with
 * Config.WEB_URL pointed at it, access to the application and its MW_PREF preferences, sound
 * registration for the media player shadow, a polling wait that keeps the main looper running, and
 * a way to run a started service as the system would. SERVER is built when the class is first
 * loaded, so any test that touches TestSupport has Config.WEB_URL set before the app reads it.
 */
package jp.co.vellato.android.mmke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.WebServerStub;

/** The web-server stand-in every test talks to, and the host's part in the tests. */
public final class TestSupport {
    public static final WebServerStub SERVER = startServer();

    private static WebServerStub startServer() {
        try {
            WebServerStub server = new WebServerStub(0);
            Config.WEB_URL = "http://127.0.0.1:" + server.port() + "/";
            return server;
        } catch (java.io.IOException e) {
            // A static initializer cannot throw IOException, so it is wrapped; loading TestSupport
            // then fails and every test using it errors.
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the name must match the file the app itself uses.
        return app().getSharedPreferences("MW_PREF", 0);
    }

    /** Lets the host's media player open the app's sounds. */
    public static void addSounds() {
        for (int sound : new int[] {R.raw.sound1, R.raw.sound2, R.raw.sound3}) {
            // MediaInfo takes the duration in ms and the preparation delay, here 3 s and none.
            ShadowMediaPlayer.addMediaInfo(sound(sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    public static DataSource sound(int sound) {
        return DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + sound);
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 20 s in System.nanoTime, which does not jump with the wall clock.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Runs whatever other threads posted to the main thread, so callbacks they wait on can
            // complete.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeps between checks so background threads get time to progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Plays the system for a started service: creates it and hands it the intent. */
    public static <T extends Service> T runService(Class<T> type, Intent intent) {
        // Calls onCreate and then onStartCommand with flags 0 and start id 1, as the system does
        // for a first start.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        if (service instanceof IntentService) {
            // An IntentService handles intents on its own looper, so that looper is run too, or
            // onHandleIntent would not have run when this returns.
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        }
        return service;
    }
}
