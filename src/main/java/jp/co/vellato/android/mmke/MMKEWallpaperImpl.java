package jp.co.vellato.android.mmke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import jp.co.vellato.android.extension.FPSManager;

/**
 * Drawing and input handling for one wallpaper engine; owns the Dog and the draw thread.
 */
public class MMKEWallpaperImpl {

    // フィールド
    private Context mContext;
    private Bitmap mWallpaperBitmap;
    private Dog mChara;
    private boolean mVisible;
    private float mXOffset;
    private WallpaperService.Engine mEngine;
    // fps周り
    private Thread mDrawThread = null;

    private FPSManager mFpsManager;

    public MMKEWallpaperImpl(Context context, WallpaperService.Engine engine) {
        this.mContext = context;
        this.mEngine = engine;

        // The background is read once from the current system wallpaper, and the cast requires it
        // to be a BitmapDrawable.
        BitmapDrawable d = (BitmapDrawable) context.getWallpaper();
        this.mWallpaperBitmap = d.getBitmap();

        this.mChara = new Dog(context);
        this.mFpsManager = new FPSManager(Config.FPS);
    }

    public void onDestroy() {
        // Clearing the field makes the draw loop exit at its next check.
        mDrawThread = null;
        if (mChara != null) {
            this.mChara.stopAct();
            this.mChara = null;
        }
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
            int xPixelOffset, int yPixelOffset) {

        this.mXOffset = xOffset;
        drawFrame();
    }

    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // スクリーンサイズを教える
        if (mChara != null) {
            mChara.setScreenSize(width, height);
        }
        drawFrame();
    }

    public void onSurfaceDestroyed(SurfaceHolder holder) {
        this.mVisible = false;
    }

    public void onVisibilityChanged(boolean visible) {
        this.mVisible = visible;
        if (visible) {
            // Only one draw thread runs; a thread that is still running is reused.
            if (this.mDrawThread == null) {
                mDrawThread = new Thread(new Runnable() {

                    public void run() {
                        // Runs until mDrawThread is cleared by hiding or destroy, or replaced by a
                        // later show; after each frame it sleeps in 10 ms steps until FPSManager
                        // reports the next frame is due.
                        while (mDrawThread == Thread.currentThread()) {
                            mFpsManager.startFrame(System.currentTimeMillis());
                            drawFrame();
                            while (!mFpsManager.checkArrival(System.currentTimeMillis())) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                this.mDrawThread.start();
            }

            drawFrame();
            mChara.startAct();

        } else {
            // When hidden, the draw loop stops and the dog stops acting.
            this.mDrawThread = null;
            mChara.stopAct();
        }
    }

    public void onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        // Only tap commands reach the dog, with their x and y.
        if ("android.wallpaper.tap".equals(action)) {
            this.mChara.onCommand(x, y);
        }
    }

    void drawFrame() {
        final SurfaceHolder holder = this.mEngine.getSurfaceHolder();
        Canvas c = null;

        try {
            c = holder.lockCanvas();
            // lockCanvas can return null while the surface is not ready; that frame is skipped.
            if (c != null) {
                draw(c);
            }
        } finally {
            if (c != null) {
                try {
                    holder.unlockCanvasAndPost(c);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
        }
    }

    void draw(Canvas c) {
        // 一定倍率での描画
        final Matrix m = c.getMatrix();
        final float[] values = new float[9];
        m.getValues(values);
        // Undoes the canvas's own scale so drawing uses plain pixels; e.g. MSCALE_X of 2 gives a
        // scale of 0.5.
        final float scale = values[Matrix.MSCALE_X];
        c.scale(1 / scale, 1 / scale);
        drawBG(c, scale);
        // onDestroy may clear mChara while the draw thread finishes its last frame.
        final Dog chara = this.mChara;
        if (chara != null) {
            chara.draw(c);
        }

    }

    private void drawBG(Canvas c, final float SCALE) {
        final float BMP_WIDTH = this.mWallpaperBitmap.getWidth() / SCALE;
        final float BMP_HEIGHT = this.mWallpaperBitmap.getHeight() / SCALE;

        // Fits the bitmap height to the canvas height. For example, a 1440x960 bitmap at scale 1
        // on an 480x800 canvas gives a ratio of 1.2 and a width of 1200. As xOffset goes from 0 to
        // 1, MOVE then goes from 0 to -720.
        final float RATIO_UNIT1 = BMP_HEIGHT / c.getHeight();
        final float width = BMP_WIDTH / RATIO_UNIT1;
        final float MOVE = -this.mXOffset * (width - c.getWidth());

        final Matrix m = new Matrix();
        m.postScale(1 / RATIO_UNIT1, 1 / RATIO_UNIT1);
        m.postTranslate(MOVE, 0);

        c.save();
        c.drawBitmap(this.mWallpaperBitmap, m, null);
        c.restore();
    }

    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    public boolean onTouchEvent(MotionEvent e) {
        return this.mChara.onTouchEvent(e);
    }

    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (this.mChara != null) {
            this.mChara.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public void onUp() {
        if (this.mChara != null) {
            this.mChara.onUp();
        }
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    protected void onTimeTick(int Hour, int Minute) {
        this.mChara.onTimeTick(Hour, Minute);
    }

}
