package jp.co.vellato.android.mmke;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name for GCM messages; it is built from the app package name.
         */
        public static final String C2D_MESSAGE="jp.co.vellato.android.mmke.permission.C2D_MESSAGE";
    }
}
