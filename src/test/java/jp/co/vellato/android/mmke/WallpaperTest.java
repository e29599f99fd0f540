/*
 * Exercises the live wallpaper's engine with native graphics. setUp gives the WallpaperManager a
 * 960×800 bitmap, red on the left half and blue on the right, then creates the
 * MMKEWallpaperService engine on a 480×800 surface, makes it visible and reaches its
 * MMKEWallpaperImpl and Dog by reflection. The dog acts and draws on its own threads, so tests
 * poll its private fields (mCharaState, mActionCount, mWalkingMode) through waitFor. States are
 * fed in through DogStatusQueue, taps through onCommand, drags through onTouchEvent and hours
 * through onTimeTick; tearDown destroys the engine so each test starts from fresh threads.
 */
package jp.co.vellato.android.mmke;

import static jp.co.vellato.android.mmke.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import jp.co.vellato.android.mmke.activity.MainActivity;
import jp.co.vellato.android.mmke.activity.SubActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * Values of the dog's mCharaState that these tests check.
     */
    private static final int DEFAULT = 0, DRAG = 4, EAT = 5, EXCLAMATION = 6, QUESTION = 7, SLEEP = 8, TAP_WALK = 9;
    private WallpaperService.Engine engine;
    private MMKEWallpaperImpl impl;
    private Dog dog;

    @Before
    public void setUp() throws Exception {
        // Twice the surface width, so a horizontal offset moves the visible 480 px from the red
        // half to the blue half.
        Bitmap wallpaper = Bitmap.createBitmap(960, 800, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(wallpaper).drawRect(480, 0, 960, 800, blue);
        WallpaperManager.getInstance(app()).setBitmap(wallpaper);
        engine = Robolectric.setupService(MMKEWallpaperService.class).onCreateEngine();
        // Same order as the system: create, size the surface to 480×800, then show it, which is
        // what starts the dog.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
        engine.onVisibilityChanged(true);
        impl = ReflectionHelpers.getField(engine, "mWallpaperImpl");
        dog = ReflectionHelpers.getField(impl, "mChara");
        // Waits for the first action tick so the threads are running before any test acts.
        TestSupport.waitFor(() -> this.<Integer>field("mActionCount") > 0);
    }

    @After
    public void tearDown() {
        engine.onDestroy();
    }

    @Test
    public void frameShowsTheShiftedWallpaperAndTheDogInItsStateColour() {
        // QUESTION with a limit of 14 action counts, after which the dog falls back to DEFAULT, as
        // the last wait checks.
        DogStatusQueue.getInstance().putStatus(new DogStatus.Builder().charaState(QUESTION).actionCountLimit(14).build());
        TestSupport.waitFor(() -> state() == QUESTION);
        Bitmap frame = frame();
        // The dog stands at the surface centre and is drawn there in its QUESTION colour, while
        // (10,10) shows the wallpaper's red left half.
        assertEquals(0xFF20C0C0, frame.getPixel(240, 400));
        assertEquals(Color.RED, frame.getPixel(10, 10));
        // xOffset 1 with step 0.5 scrolls to the right end: the 960 px bitmap shifts by 480, so
        // (10,10) now shows blue.
        engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
        assertEquals(Color.BLUE, frame().getPixel(10, 10));
        TestSupport.waitFor(() -> state() == DEFAULT);
    }

    @Test
    public void tapOnTheDogOpensTheMenuAndElsewhereQuestions() {
        RectF rect = dog.getCharaRect();
        // A tap at the dog's centre turns it to EXCLAMATION and opens SubActivity; NEW_TASK is
        // needed to start an activity outside an activity.
        engine.onCommand(WallpaperManager.COMMAND_TAP, (int) rect.centerX(), (int) rect.centerY(), 0, null, false);
        assertEquals(EXCLAMATION, state());
        Intent menu = shadowOf(app()).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A tap away from the dog turns it to QUESTION and opens nothing.
        engine.onCommand(WallpaperManager.COMMAND_TAP, 10, 10, 0, null, false);
        assertEquals(QUESTION, state());
    }

    @Test
    public void inWalkingModeATapElsewhereIsWalkedTo() {
        // A limit of 700 keeps walking mode on for the whole test.
        DogStatusQueue.getInstance().putStatus(new DogStatus.Builder().walkingMode(true).actionCountLimit(700).build());
        TestSupport.waitFor(() -> field("mWalkingMode"));
        engine.onCommand(WallpaperManager.COMMAND_TAP, 40, 40, 0, null, false);
        assertEquals(TAP_WALK, state());
        float before = distanceTo(40, 40);
        // Passes once the dog's centre is at least 20 px nearer to the tapped point than it was.
        TestSupport.waitFor(() -> distanceTo(40, 40) < before - 20);
    }

    @Test
    public void dragMovesTheDogAndReleaseReturnsItToTheHoursState() {
        int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
        // Touch events only reach the engine when its window is not FLAG_NOT_TOUCHABLE.
        assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Sets the hour to 3:00, which gives SLEEP, so there is a known state to come back to
        // after the drag.
        impl.onTimeTick(3, 0);
        RectF rect = dog.getCharaRect();
        long down = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        // Moving the finger to (300,500) puts the dog in DRAG with its centre under the finger,
        // within half a pixel.
        engine.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 300, 500, 0));
        assertEquals(DRAG, state());
        assertEquals(300, dog.getCharaRect().centerX(), 0.5);
        assertEquals(500, dog.getCharaRect().centerY(), 0.5);
        // Release drops DRAG and restores the hour's state, SLEEP for 3:00.
        engine.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 300, 500, 0));
        assertEquals(SLEEP, state());
    }

    @Test
    public void timeTicksSetTheHoursState() {
        impl.onTimeTick(3, 0);
        assertEquals(SLEEP, state());
        impl.onTimeTick(12, 5);
        // EAT is checked only after the action count passes 3, leaving the action thread time to
        // switch.
        TestSupport.waitFor(() -> this.<Integer>field("mActionCount") > 3);
        assertEquals(EAT, state());
        impl.onTimeTick(10, 0);
        assertEquals(DEFAULT, state());
    }

    @Test
    public void stoppingAndStartingAgainLeaveOneLoopEachAndAFrameAfterDestroyDrawsNoDog() throws InterruptedException {
        // Taken before the visibility cycle so that it is the first draw thread that must end.
        Thread draw = ReflectionHelpers.getField(impl, "mDrawThread");
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        // The action thread current after the visibility cycle, which stopAct must end before
        // startAct starts another.
        Thread tick = field("mActionThread");
        dog.stopAct();
        dog.startAct();
        draw.join(3000);
        tick.join(3000);
        // Both earlier threads must have ended within 3 s each, leaving one loop of each.
        assertFalse(draw.isAlive() || tick.isAlive());
        impl.onDestroy();
        // After onDestroy a frame shows only the wallpaper, so the centre where the dog stood is
        // red.
        assertEquals(Color.RED, frame().getPixel(240, 400));
    }

    @Test
    public void menuButtonsReachTheDogAndTheScreens() {
        SubActivity menu = Robolectric.buildActivity(SubActivity.class).setup().get();
        menu.findViewById(R.id.buttonEat).performClick();
        assertTrue(menu.isFinishing());
        // The Eat button sets EAT with a limit of 70 action counts.
        TestSupport.waitFor(() -> state() == EAT && this.<Integer>field("mActionCountLimit") == 70);

        Robolectric.buildActivity(SubActivity.class).setup().get().findViewById(R.id.buttonWalk).performClick();
        TestSupport.waitFor(() -> field("mWalkingMode"));

        Robolectric.buildActivity(SubActivity.class).setup().get().findViewById(R.id.buttonWeb).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The Web button opens Config.WEB_URL, which points at the server stub.
        assertEquals(Config.WEB_URL, web.getDataString());

        Robolectric.buildActivity(SubActivity.class).setup().get().findViewById(R.id.buttonMainActivity).performClick();
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        menu = Robolectric.buildActivity(SubActivity.class).setup().get();
        menu.findViewById(R.id.buttonFinish).performClick();
        assertTrue(menu.isFinishing());
    }

    private Bitmap frame() {
        // Renders one frame offscreen at the surface size through the impl's own draw.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        impl.draw(new Canvas(frame));
        return frame;
    }

    private int state() {
        return field("mCharaState");
    }

    /**
     * The type comes from the caller; a field of another type fails with ClassCastException where
     * the value is used.
     */
    private <T> T field(String name) {
        return ReflectionHelpers.getField(dog, name);
    }

    private float distanceTo(float x, float y) {
        RectF rect = dog.getCharaRect();
        // Straight-line distance in px from the dog's centre to (x, y).
        return (float) Math.hypot(rect.centerX() - x, rect.centerY() - y);
    }
}
