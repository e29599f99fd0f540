package jp.co.vellato.android.mmke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;

import jp.co.vellato.android.extension.Util;

/**
 * Live wallpaper service; each engine passes its callbacks on to an MMKEWallpaperImpl.
 */
public class MMKEWallpaperService extends WallpaperService {

    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Util.log(this.getClass().getSimpleName() + " onSharedPreferenceChanged()");
        }

    };

    @Override
    public Engine onCreateEngine() {
        return new SODACharacterWallpaperEngine();
    }

    /**
     * Engine that forwards lifecycle, touch, command and time-tick events to MMKEWallpaperImpl,
     * logging most calls.
     */
    private class SODACharacterWallpaperEngine extends Engine {
        private MMKEWallpaperImpl mWallpaperImpl;
        private MyReceiver mReceiver = null;

        private GestureDetector mGestureDetector;
        private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Util.log(this.getClass().getSimpleName() + " onDoubleTap()");
                // The result of the impl is not used; the default answer is returned.
                mWallpaperImpl.onDoubleTap(e);
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                Util.log(this.getClass().getSimpleName() + " onDoubleTapEvent()");
                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                Util.log(this.getClass().getSimpleName() + " onDown()");
                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Util.log(this.getClass().getSimpleName() + " onFling()");
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Util.log(this.getClass().getSimpleName() + " onLongPress()");
                super.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Util.log(this.getClass().getSimpleName() + " onScroll()");
                mWallpaperImpl.onScroll(e1, e2, distanceX, distanceY);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                super.onShowPress(e);
                Util.log(this.getClass().getSimpleName() + " onShowPress()");
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                super.onSingleTapConfirmed(e);
                Util.log(this.getClass().getSimpleName() + " onSingleTapConfirmed()");
                // A confirmed single tap, which is not part of a double tap, returns the impl's
                // onSingleTapUp result.
                return mWallpaperImpl.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Util.log(this.getClass().getSimpleName() + " onSingleTapUp()");
                return super.onSingleTapUp(e);
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            Util.log(getClass().getSimpleName() + " onCreate()");
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);

            // Registered before mWallpaperImpl is created; both run on the main thread, as
            // onReceive does, so no tick arrives in between.
            registerReceivers();

            mWallpaperImpl = new MMKEWallpaperImpl(MMKEWallpaperService.this, this);
            mGestureDetector = new GestureDetector(MMKEWallpaperService.this, mGestureListener);

        }

        @Override
        public void onTouchEvent(MotionEvent motionEvent) {
            // The gesture listener has no callback for a finger lift, so ACTION_UP goes to onUp
            // directly before the detector sees the event.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mWallpaperImpl.onUp();
            }
            mGestureDetector.onTouchEvent(motionEvent);
            super.onTouchEvent(motionEvent);
        }

        @Override
        public void onDestroy() {
            // 親へ伝播
            Util.log(getClass().getSimpleName() + " onDestroy()");
            // The receiver is removed before the impl is destroyed, so no time tick reaches it
            // afterwards.
            unregisterReceivers();
            mWallpaperImpl.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
                    yPixelOffset);
            // Forwarded after the base class has handled the offsets.
            mWallpaperImpl
                    .onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
                            yPixelOffset);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Util.log(getClass().getSimpleName() + " onSurfaceChanged()");
            super.onSurfaceChanged(holder, format, width, height);
            mWallpaperImpl.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Util.log(getClass().getSimpleName() + " onSurfaceDestroyed()");
            super.onSurfaceDestroyed(holder);
            mWallpaperImpl.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mWallpaperImpl.onVisibilityChanged(visible);
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
                boolean resultRequested) {
            Util.log(getClass().getSimpleName() + " onCommand()");
            mWallpaperImpl.onCommand(action, x, y, z, extras, resultRequested);
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            // Logged only; the base result is returned unchanged.
            Util.log(getClass().getSimpleName() + " getSurfaceHolder()");
            return super.getSurfaceHolder();
        }

        @Override
        public boolean isVisible() {
            Util.log(getClass().getSimpleName() + " isVisible()");
            return super.isVisible();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Util.log(getClass().getSimpleName() + " onSurfaceCreated()");
            super.onSurfaceCreated(holder);
        }

        @Override
        public void setTouchEventsEnabled(boolean enabled) {
            Util.log(getClass().getSimpleName() + " setTouchEventsEnabled()");
            super.setTouchEventsEnabled(enabled);
        }

        private class MyReceiver extends BroadcastReceiver {

            public void onReceive(Context context, Intent intent) {
                // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered at
                // runtime, which is why registerReceivers does it in code.
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    Calendar Cal = Calendar.getInstance();
                    // HOUR_OF_DAY is 0 to 23, so the impl gets a 24-hour time.
                    int Hour = Cal.get(Calendar.HOUR_OF_DAY);
                    int Minute = Cal.get(Calendar.MINUTE);
                    mWallpaperImpl.onTimeTick(Hour, Minute);
                }
            }
        };

        private void registerReceivers() {
            mReceiver = new MyReceiver();
            IntentFilter fil = new IntentFilter();
            fil.addAction(Intent.ACTION_TIME_TICK);
            MMKEWallpaperService.this.registerReceiver(mReceiver, fil);
        }

        private void unregisterReceivers() {
            // Skips unregistering if onCreate never created the receiver.
            if (mReceiver != null) {
                MMKEWallpaperService.this.unregisterReceiver(mReceiver);
            }
        }
    }

}
