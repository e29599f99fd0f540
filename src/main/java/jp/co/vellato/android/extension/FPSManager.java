/*
 * Paces a loop using a clock the caller supplies: startFrame records a time, and checkArrival
 * compares the time since then with a fixed frame length.
 */
package jp.co.vellato.android.extension;

/**
 * Paces a loop: a frame started with startFrame has arrived once 1000 / fps ms have passed.
 */
public class FPSManager {
    private final long mFrameTime;
    private long mFrameStart;

    public FPSManager(int fps) {
        // Integer division: 30 fps gives 33 ms and 60 gives 16; fps 0 throws ArithmeticException.
        mFrameTime = 1000 / fps;
    }

    public void startFrame(long now) {
        mFrameStart = now;
    }

    public boolean checkArrival(long now) {
        return now - mFrameStart >= mFrameTime;
    }
}
