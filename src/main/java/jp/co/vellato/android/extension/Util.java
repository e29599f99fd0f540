/*
 * Static helpers: debug logging under one tag, and random integers drawn from a single shared
 * Random.
 */
package jp.co.vellato.android.extension;

import android.util.Log;

import java.util.Random;

public class Util {
    private static final String TAG = "mmke";
    private static final Random RANDOM = new Random();

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Returns a random value from min to max, both included.
     */
    public static int getRandomInt(int min, int max) {
        // The bound covers the whole span: min 1 and max 3 give nextInt(3), which yields 0 to 2,
        // so the results are 1 to 3.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
