package jp.co.vellato.android.mmke;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
