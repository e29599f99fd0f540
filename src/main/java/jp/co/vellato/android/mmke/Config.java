/*
 * Shared constants; FPS sets Dog's tick rate and its seconds-to-ticks multiplier.
 */
package jp.co.vellato.android.mmke;

public class Config {
    public static String WEB_URL = "https://dogapp.example/";
    public static final int FPS = 7;
}
