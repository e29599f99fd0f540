/*
 * Animated dog character: a background thread ticks Config.FPS times a second, applies any
 * DogStatus waiting in the shared queue, advances the action count and changes state when the
 * count reaches its limit. draw() picks the bitmap frame from the current state and count,
 * mirroring it by facing. Taps, drags and time-of-day ticks switch the state directly. Fixed hours
 * force sleep or meal states, which never time out. setScreenSize() must run before startAct(),
 * draw() or any touch method, because those read mCharaRect. The tick thread and the caller's
 * thread share the state fields with no locking.
 */
package jp.co.vellato.android.mmke;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.util.Calendar;

import jp.co.vellato.android.extension.FPSManager;
import jp.co.vellato.android.extension.Util;
import jp.co.vellato.android.mmke.activity.SubActivity;

public class Dog {
    private static final String ACTION_COUNT_LIMIT = "action_count_limit";
    private static final String ACTION_COUNT = "action_count";
    private static final String WALKING_MODE = "walking_mode";
    private static final String CHARA_STATE = "chara_state";

    /**
     * Each state value is also the row index into DOG_RID and STATE_STR, so a new state needs a
     * row in both at the same position.
     */
    private static final int DOG_STATE_0_DEFAULT = 0;

    private static final int DOG_STATE_1_WALK = 1;
    private static final int DOG_STATE_2_YAWN = 2;
    private static final int DOG_STATE_3_EAR = 3;
    private static final int DOG_STATE_4_DRAG = 4;
    private static final int DOG_STATE_5_EAT = 5;
    private static final int DOG_STATE_6_EXCLAMATION = 6;
    private static final int DOG_STATE_7_QUESTION = 7;
    private static final int DOG_STATE_8_SLEEP = 8;
    private static final int DOG_STATE_9_TAP_WALK = 9;

    /**
     * Names for log output, indexed by state.
     */
    private static final String STATE_STR[] = { "DEFAULT", "WALK", "YAWN",
            "EAR", "DRAG", "EAT", "EXCLAMATION", "QUESTION", "SLEEP",
            "TAP_WALK" };

    private Context mContext;
    private Bitmap mDogBitmap;
    private float mScreenWidth;
    private float mScreenHeight;
    /**
     * Screen box where the bitmap is drawn. It is null until setScreenSize(), and walking, tap
     * walking and dragging move it.
     */
    private RectF mCharaRect;

    /**
     * When false, draw() mirrors the bitmap horizontally. When true, the bitmap is drawn as
     * decoded.
     */
    private boolean isLeft = false;
    /**
     * Walk heading in degrees, with 0 pointing along +x. Screen y grows downward, so 90 moves the
     * dog down.
     */
    private float mAngle;

    private int mCharaState = DOG_STATE_0_DEFAULT;
    /**
     * Starts in the default band, so init() only changes the state if the thread starts in a sleep
     * or meal band.
     */
    private int mTimeStatus = TIME_DEFAULT;

    /**
     * Time-of-day bands set by onTimeTick(). They decide whether SLEEP and EAT ignore the limit,
     * and what onUp() returns to.
     */
    private static final int TIME_DEFAULT = 0;
    private static final int TIME_SLEEP = 1;
    private static final int TIME_EAT = 2;

    private FPSManager mFpsManager;
    /**
     * The running tick thread. startAct() and stopAct() control the loop only through this field,
     * which the loop compares with itself.
     */
    private Thread mActionThread = null;

    /**
     * Ticks spent in the current state. draw() also uses it to pick the frame.
     */
    private int mActionCount = 0;
    /**
     * Ticks the current state lasts before changeState(); 3 * 7 gives 21 ticks, three seconds at 7
     * FPS.
     */
    private int mActionCountLimit = 3 * Config.FPS;

    private DogStatus mStatus;
    private DogStatusQueue mStatusQueue;

    // WALKING_MODEの初期値設定
    private boolean mWalkingMode = false;

    /**
     * Size of the first default frame. Every rectangle calculation assumes all frames share this
     * size.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;

    /**
     * Pixels moved per tick during a random walk.
     */
    private float mSpeed = 5.0f;
    /**
     * Pixels moved per tick when walking to a tap.
     */
    private float mTapSpeed = 8.0f;

    /**
     * Tap target in screen pixels, set by onCommand() in walking mode.
     */
    private int mTapPointX;
    private int mTapPointY;

    /**
     * Decodes the first default frame only to measure it. draw() decodes its own bitmap on every
     * call.
     */
    public Dog(Context context) {
        mContext = context;
        mDogBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                DOG_RID[DOG_STATE_0_DEFAULT][0]);
        mBitmapWidth = mDogBitmap.getWidth();
        mBitmapHeight = mDogBitmap.getHeight();
        mFpsManager = new FPSManager(Config.FPS);
        mStatusQueue = DogStatusQueue.getInstance();
    }

    /**
     * Each call starts a fresh thread. Any earlier thread sees it has been replaced and exits
     * after its current frame.
     */
    public void startAct() {
        Util.log(this.getClass().getSimpleName() + " startAct()");
        mActionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sets the time band on the tick thread before the first tick.
                init();
                // Runs until stopAct() clears mActionThread or startAct() replaces it. The check
                // happens once per frame, so the current frame always finishes first.
                while (mActionThread == Thread.currentThread()) {
                    // The polling loop below waits in 10 ms steps, so frame timing is only as fine
                    // as that step.
                    mFpsManager.startFrame(System.currentTimeMillis());

                    // When takeStatus() returns null, the current state carries on unchanged.
                    mStatus = mStatusQueue.takeStatus();
                    Util.log(this.getClass().getSimpleName() + " DogStatus: "
                            + mStatus);
                    if (mStatus != null) {
                        // A queued status replaces all four values. Its charaState must be 0–9,
                        // because draw() and the logs index the arrays with it.
                        mWalkingMode = mStatus.isWalkingMode();
                        mCharaState = mStatus.getCharaState();
                        mActionCount = mStatus.getActionCount();
                        mActionCountLimit = mStatus.getActionCountLimit();
                    }

                    // Runs after the status is applied, so a restored count advances on this same
                    // tick.
                    incrementCount();
                    while (!mFpsManager.checkArrival(System
                            .currentTimeMillis())) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged and the wait goes on. Stopping works
                            // through mActionThread, not interrupts.
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        mActionThread.start();
    }

    /**
     * Does not wait for the thread. It may still finish one tick after this returns.
     */
    public void stopAct() {
        Util.log(this.getClass().getSimpleName() + " stopAct()");
        mActionThread = null;
    }

    private void init() {
        Calendar cal = Calendar.getInstance();
        // onTimeTick() acts only when the band differs from the stored one.
        onTimeTick(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    /**
     * Centres the dog and discards any earlier position. For example, a 1080x1920 screen and a
     * 200x300 bitmap give left 440, top 810, right 640, bottom 1110.
     */
    public void setScreenSize(float w, float h) {
        Util.log(" setScreenSize() w:" + w + " h:" + h);
        mScreenWidth = w;
        mScreenHeight = h;
        mCharaRect = new RectF((mScreenWidth - mBitmapWidth) / 2,
                (mScreenHeight - mBitmapHeight) / 2,
                (mScreenWidth + mBitmapWidth) / 2,
                (mScreenHeight + mBitmapHeight) / 2);
    }

    public void draw(Canvas c) {
        // Read once: the tick thread may change the state while this frame is drawn.
        int state = mCharaState;
        Util.log(this.getClass().getSimpleName() + " draw() mCharaState:"
                + STATE_STR[state]);
        // The modulo keeps the index in range even though SLEEP, DRAG and meal-time EAT let the
        // count grow without reset. For example, count 30 in EAR's 26 frames picks index 4.
        int frame = mActionCount % DOG_RID[state].length;
        mDogBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                DOG_RID[state][frame]);
        // The question animation is never mirrored, whatever the facing.
        if (state != DOG_STATE_7_QUESTION) {
            if (!isLeft) {
                Matrix matrix = new Matrix();
                matrix.setScale(-1f, 1f);
                // A scale of -1 on x produces a horizontally flipped copy of the frame.
                mDogBitmap = Bitmap.createBitmap(mDogBitmap, 0, 0,
                        mDogBitmap.getWidth(), mDogBitmap.getHeight(), matrix,
                        true);
            }
        }
        c.drawBitmap(mDogBitmap, mCharaRect.left, mCharaRect.top, null);
        // The bitmap is freed right after drawing, so mDogBitmap is unusable between calls. The
        // next draw() decodes again.
        mDogBitmap.recycle();
    }

    /**
     * Frame resources per state. There are 9 DEFAULT, 10 WALK, 13 YAWN, 26 EAR, 15 DRAG, 15 EAT,
     * 12 EXCLAMATION, 15 QUESTION and 18 SLEEP frames. TAP_WALK reuses the 10 walk frames. States
     * whose limit is their row length play their animation exactly once.
     */
    private static final int[][] DOG_RID = {
            { R.drawable.dog_def01_eye2_01, R.drawable.dog_def01_eye2_02,
                    R.drawable.dog_def01_eye2_03, R.drawable.dog_def01_eye2_04,
                    R.drawable.dog_def01_eye2_05, R.drawable.dog_def01_eye2_06,
                    R.drawable.dog_def01_eye2_07, R.drawable.dog_def01_eye2_08,
                    R.drawable.dog_def01_eye2_09, },
            { R.drawable.dog_walk_eye2_01, R.drawable.dog_walk_eye2_02,
                    R.drawable.dog_walk_eye2_03, R.drawable.dog_walk_eye2_04,
                    R.drawable.dog_walk_eye2_05, R.drawable.dog_walk_eye2_06,
                    R.drawable.dog_walk_eye2_07, R.drawable.dog_walk_eye2_08,
                    R.drawable.dog_walk_eye2_09, R.drawable.dog_walk_eye2_10, },
            { R.drawable.dog_yawn_eye2_01, R.drawable.dog_yawn_eye2_02,
                    R.drawable.dog_yawn_eye2_03, R.drawable.dog_yawn_eye2_04,
                    R.drawable.dog_yawn_eye2_05, R.drawable.dog_yawn_eye2_06,
                    R.drawable.dog_yawn_eye2_07, R.drawable.dog_yawn_eye2_08,
                    R.drawable.dog_yawn_eye2_09, R.drawable.dog_yawn_eye2_10,
                    R.drawable.dog_yawn_eye2_11, R.drawable.dog_yawn_eye2_12,
                    R.drawable.dog_yawn_eye2_13, },
            { R.drawable.dog_ear_eye2_01, R.drawable.dog_ear_eye2_02,
                    R.drawable.dog_ear_eye2_03, R.drawable.dog_ear_eye2_04,
                    R.drawable.dog_ear_eye2_05, R.drawable.dog_ear_eye2_06,
                    R.drawable.dog_ear_eye2_07, R.drawable.dog_ear_eye2_08,
                    R.drawable.dog_ear_eye2_09, R.drawable.dog_ear_eye2_10,
                    R.drawable.dog_ear_eye2_11, R.drawable.dog_ear_eye2_12,
                    R.drawable.dog_ear_eye2_13, R.drawable.dog_ear_eye2_14,
                    R.drawable.dog_ear_eye2_15, R.drawable.dog_ear_eye2_16,
                    R.drawable.dog_ear_eye2_17, R.drawable.dog_ear_eye2_18,
                    R.drawable.dog_ear_eye2_19, R.drawable.dog_ear_eye2_20,
                    R.drawable.dog_ear_eye2_21, R.drawable.dog_ear_eye2_22,
                    R.drawable.dog_ear_eye2_23, R.drawable.dog_ear_eye2_24,
                    R.drawable.dog_ear_eye2_25, R.drawable.dog_ear_eye2_26, },
            { R.drawable.dog_drag_eye_01, R.drawable.dog_drag_eye_02,
                    R.drawable.dog_drag_eye_03, R.drawable.dog_drag_eye_04,
                    R.drawable.dog_drag_eye_05, R.drawable.dog_drag_eye_06,
                    R.drawable.dog_drag_eye_07, R.drawable.dog_drag_eye_08,
                    R.drawable.dog_drag_eye_09, R.drawable.dog_drag_eye_10,
                    R.drawable.dog_drag_eye_11, R.drawable.dog_drag_eye_12,
                    R.drawable.dog_drag_eye_13, R.drawable.dog_drag_eye_14,
                    R.drawable.dog_drag_eye_15, },
            { R.drawable.dog_eat_eye2_01, R.drawable.dog_eat_eye2_02,
                    R.drawable.dog_eat_eye2_03, R.drawable.dog_eat_eye2_04,
                    R.drawable.dog_eat_eye2_05, R.drawable.dog_eat_eye2_06,
                    R.drawable.dog_eat_eye2_07, R.drawable.dog_eat_eye2_08,
                    R.drawable.dog_eat_eye2_09, R.drawable.dog_eat_eye2_10,
                    R.drawable.dog_eat_eye2_11, R.drawable.dog_eat_eye2_12,
                    R.drawable.dog_eat_eye2_13, R.drawable.dog_eat_eye2_14,
                    R.drawable.dog_eat_eye2_15, },
            { R.drawable.dog_attention_eye2_01,
                    R.drawable.dog_attention_eye2_02,
                    R.drawable.dog_attention_eye2_03,
                    R.drawable.dog_attention_eye2_04,
                    R.drawable.dog_attention_eye2_05,
                    R.drawable.dog_attention_eye2_06,
                    R.drawable.dog_attention_eye2_07,
                    R.drawable.dog_attention_eye2_08,
                    R.drawable.dog_attention_eye2_09,
                    R.drawable.dog_attention_eye2_10,
                    R.drawable.dog_attention_eye2_11,
                    R.drawable.dog_attention_eye2_12, },
            { R.drawable.dog_question_eye2_01, R.drawable.dog_question_eye2_02,
                    R.drawable.dog_question_eye2_03,
                    R.drawable.dog_question_eye2_04,
                    R.drawable.dog_question_eye2_05,
                    R.drawable.dog_question_eye2_06,
                    R.drawable.dog_question_eye2_07,
                    R.drawable.dog_question_eye2_08,
                    R.drawable.dog_question_eye2_09,
                    R.drawable.dog_question_eye2_10,
                    R.drawable.dog_question_eye2_11,
                    R.drawable.dog_question_eye2_12,
                    R.drawable.dog_question_eye2_13,
                    R.drawable.dog_question_eye2_14,
                    R.drawable.dog_question_eye2_15, },
            { R.drawable.dog_sleep_eye2_01, R.drawable.dog_sleep_eye2_02,
                    R.drawable.dog_sleep_eye2_03, R.drawable.dog_sleep_eye2_04,
                    R.drawable.dog_sleep_eye2_05, R.drawable.dog_sleep_eye2_06,
                    R.drawable.dog_sleep_eye2_07, R.drawable.dog_sleep_eye2_08,
                    R.drawable.dog_sleep_eye2_09, R.drawable.dog_sleep_eye2_10,
                    R.drawable.dog_sleep_eye2_11, R.drawable.dog_sleep_eye2_12,
                    R.drawable.dog_sleep_eye2_13, R.drawable.dog_sleep_eye2_14,
                    R.drawable.dog_sleep_eye2_15, R.drawable.dog_sleep_eye2_16,
                    R.drawable.dog_sleep_eye2_17, R.drawable.dog_sleep_eye2_18, },
            { R.drawable.dog_walk_eye2_01, R.drawable.dog_walk_eye2_02,
                    R.drawable.dog_walk_eye2_03, R.drawable.dog_walk_eye2_04,
                    R.drawable.dog_walk_eye2_05, R.drawable.dog_walk_eye2_06,
                    R.drawable.dog_walk_eye2_07, R.drawable.dog_walk_eye2_08,
                    R.drawable.dog_walk_eye2_09, R.drawable.dog_walk_eye2_10, }, };

    /**
     * Chooses the next state once the count reaches the limit. Every state except DEFAULT, DRAG
     * and SLEEP returns to DEFAULT for getRandomInt(3, 10) * Config.FPS ticks. DRAG, SLEEP and
     * EAT in meal time are left only through onUp(), onTimeTick() or a queued status.
     */
    private void changeState() {
        Util.log(this.getClass().getSimpleName() + " changeState() "
                + STATE_STR[mCharaState]);
        switch (mCharaState) {
        case DOG_STATE_0_DEFAULT:
            // The value picked is used directly as the next state index.
            mCharaState = Util.getRandomInt(1, 3);
            switch (mCharaState) {
            case DOG_STATE_1_WALK:
                mCharaState = DOG_STATE_1_WALK;
                // Random heading first. The edge rules below replace it when the dog is within 50
                // px of a side.
                mAngle = (float) (Math.random() * 360);
                // Near the right edge the heading is 90–270, which moves left. Near the left edge
                // it is -90 to 90, which moves right.
                if (mCharaRect.right > mScreenWidth - 50f) {
                    mAngle = (float) (Math.random() * 180) + 90;
                } else if (mCharaRect.left < 50f) {
                    mAngle = (float) (Math.random() * 180) - 90;
                }
                // The vertical rule runs after the horizontal one and overrides it. At the
                // bottom-right corner the heading becomes 180–360, so it can still point right;
                // the clamp in incrementCount() then ends the walk.
                if (mCharaRect.bottom > mScreenHeight - 50f) {
                    mAngle = (float) (Math.random() * 180) + 180;
                } else if (mCharaRect.top < 50f) {
                    mAngle = (float) (Math.random() * 180);
                }

                // Faces by the heading's x direction. A negative angle from the left-edge rule is
                // below 90, so the dog faces right.
                if (mAngle < 90 || mAngle > 270) {
                    isLeft = false;
                } else {
                    isLeft = true;
                }

                // A walk lasts a random multiple of FPS ticks. For example, 5 * 7 gives 35 ticks.
                mActionCountLimit = Util.getRandomInt(4, 10) * Config.FPS;
                break;
            case DOG_STATE_2_YAWN:
                mCharaState = DOG_STATE_2_YAWN;
                // The limit equals the frame count, so the yawn plays once.
                mActionCountLimit = DOG_RID[mCharaState].length;
                break;
            case DOG_STATE_3_EAR:
                mCharaState = DOG_STATE_3_EAR;
                mActionCountLimit = DOG_RID[DOG_STATE_3_EAR].length;
                break;
            default:
                break;
            }
            break;
        case DOG_STATE_1_WALK:
            mCharaState = DOG_STATE_0_DEFAULT;
            mActionCountLimit = Util.getRandomInt(3, 10) * Config.FPS;
            break;
        case DOG_STATE_2_YAWN:
            mCharaState = DOG_STATE_0_DEFAULT;
            mActionCountLimit = Util.getRandomInt(3, 10) * Config.FPS;
            break;
        case DOG_STATE_3_EAR:
            mCharaState = DOG_STATE_0_DEFAULT;
            mActionCountLimit = Util.getRandomInt(3, 10) * Config.FPS;
            break;
        // DRAG and SLEEP stay put. Drags end in onUp(), and sleep ends when onTimeTick() sees a
        // band change.
        case DOG_STATE_4_DRAG:
            break;
        // Only reached outside meal time, because incrementCount() skips the limit check during
        // TIME_EAT.
        case DOG_STATE_5_EAT:
            mCharaState = DOG_STATE_0_DEFAULT;
            mActionCountLimit = Util.getRandomInt(3, 10) * Config.FPS;
            break;
        case DOG_STATE_6_EXCLAMATION:
            mCharaState = DOG_STATE_0_DEFAULT;
            mActionCountLimit = Util.getRandomInt(3, 10) * Config.FPS;
            break;
        case DOG_STATE_7_QUESTION:
            mCharaState = DOG_STATE_0_DEFAULT;
            mActionCountLimit = Util.getRandomInt(3, 10) * Config.FPS;
            break;
        case DOG_STATE_8_SLEEP:
            break;
        case DOG_STATE_9_TAP_WALK:
            mCharaState = DOG_STATE_0_DEFAULT;
            mActionCountLimit = Util.getRandomInt(3, 10) * Config.FPS;
            break;
        default:
            break;
        }

        Util.log("mCharaState:" + STATE_STR[mCharaState] + " mActionCountLimit:"
                + mActionCountLimit);
    }

    private void incrementCount() {
        mActionCount++;
        // The count still advances here so draw() keeps cycling sleep, drag and meal-time eat
        // frames, but these states never time out or move.
        if (mCharaState == DOG_STATE_8_SLEEP
                || mCharaState == DOG_STATE_4_DRAG
                || (mCharaState == DOG_STATE_5_EAT && mTimeStatus == TIME_EAT)) {
            return;
        }
        // The count is reset before changeState(), so the new state starts at frame 0.
        if (mActionCount >= mActionCountLimit) {
            mActionCount = 0;
            changeState();
        }
        switch (mCharaState) {
        case DOG_STATE_1_WALK:
            // Degrees to radians. For example, 180 gives π: addX becomes -5 and addY about 0, a
            // step left.
            float theta = mAngle / 180f * (float) Math.PI;
            float addX = FloatMath.cos(theta) * mSpeed;
            float addY = FloatMath.sin(theta) * mSpeed;
            mCharaRect.offset(addX, addY);

            // Hitting a side pins the box inside the screen at full bitmap width. Setting the
            // count to the limit makes the next tick end the walk.
            if (mCharaRect.left < 0) {
                mCharaRect.left = 0;
                mCharaRect.right = mBitmapWidth;
                mActionCount = mActionCountLimit;
            } else if (mCharaRect.right > mScreenWidth) {
                mCharaRect.right = mScreenWidth;
                mCharaRect.left = mScreenWidth - mBitmapWidth;
                mActionCount = mActionCountLimit;
            }

            // Same pinning for top and bottom. It can also apply on the same tick as a side clamp.
            if (mCharaRect.top < 0) {
                mCharaRect.top = 0;
                mCharaRect.bottom = mBitmapHeight;
                mActionCount = mActionCountLimit;
            } else if (mCharaRect.bottom > mScreenHeight) {
                mCharaRect.bottom = mScreenHeight;
                mCharaRect.top = mScreenHeight - mBitmapHeight;
                mActionCount = mActionCountLimit;
            }
            break;
        // Recomputed every tick from the current position, so the limit shrinks as the dog closes
        // in.
        case DOG_STATE_9_TAP_WALK:
            // Distance to the tap point
            float moveToX = mTapPointX - mCharaRect.centerX();
            float moveToY = mTapPointY - mCharaRect.centerY();

            // Facing comes only from the horizontal direction to the tap.
            if (moveToX >= 0) {
                isLeft = false;
            } else {
                isLeft = true;
            }

            double moveTo = FloatMath
                    .sqrt(moveToX * moveToX + moveToY * moveToY);
            Util.log(this.getClass().getSimpleName() + " moveTo => "
                    + moveTo);
            // The limit is the whole steps left times FPS. From 100 px, the first tick gives 12 *
            // 7 = 84. Each tick moves 8 px and cuts the limit by 7 while the count rises by 1. The
            // count overtakes the limit on the 13th tick, about 4 px from the target, and the
            // state returns to DEFAULT.
            mActionCountLimit = ((int) (moveTo / mTapSpeed)) * Config.FPS;
            Util.log(this.getClass().getSimpleName() + " mTapSpeed => "
                    + mTapSpeed);
            Util.log(this.getClass().getSimpleName()
                    + " mActionCountLimit => " + mActionCountLimit);

            // Unit vector toward the tap times mTapSpeed gives an 8 px step.
            float addToX = (moveToX / (float) (moveTo) * mTapSpeed);
            float addToY = (moveToY / (float) (moveTo) * mTapSpeed);
            mCharaRect.offset(addToX, addToY);
            break;
        default:
            break;
        }
    }

    /**
     * Handles a tap at x, y. The three listed time bands all behave the same, so a tap also wakes
     * a sleeping or eating dog. It stays awake until onTimeTick() sees a band change or a drag
     * ends in onUp().
     */
    public void onCommand(int x, int y) {
        Util.log(this.getClass().getSimpleName() + " onCommand()");
        Util.log(this.getClass().getSimpleName() + " mWalkingMode => "
                + mWalkingMode);
        switch (mTimeStatus) {
        case TIME_DEFAULT:
        case TIME_SLEEP:
        case TIME_EAT:
            // A tap on the dog plays the exclamation once, turns walking mode off and opens
            // SubActivity.
            if (mCharaRect.contains(x, y)) {
                mCharaState = DOG_STATE_6_EXCLAMATION;
                mActionCount = 0;
                mActionCountLimit = DOG_RID[mCharaState].length;
                mWalkingMode = false;

                Intent intent = new Intent(mContext, SubActivity.class);
                // NEW_TASK is required to start an activity from a Context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                // A tap off the dog plays the question mark once, or starts a walk toward the tap
                // when walking mode is on.
                if (!mWalkingMode) {
                    mCharaState = DOG_STATE_7_QUESTION;
                    mActionCount = 0;
                    mActionCountLimit = DOG_RID[mCharaState].length;
                } else {
                    mCharaState = DOG_STATE_9_TAP_WALK;
                    // The limit is left as it is here. The first TAP_WALK tick sets it from the
                    // distance.
                    mActionCount = 0;

                    Util.log(this.getClass().getSimpleName()
                            + "mCharaRect.centerX() => "
                            + mCharaRect.centerX());
                    Util.log(this.getClass().getSimpleName()
                            + "mCharaRect.centerY() => "
                            + mCharaRect.centerY());

                    Util.log(this.getClass().getSimpleName() + "TapPointX => "
                            + x);
                    Util.log(this.getClass().getSimpleName() + "TapPointY => "
                            + y);
                    mTapPointX = x;
                    mTapPointY = y;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Always returns false, so no touch is consumed here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * e1 is where the gesture started, so a drag only grabs the dog if it began inside its box.
     * Each call recentres the box on the latest point e2.
     */
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        if (mCharaState == DOG_STATE_4_DRAG) {
            mCharaRect.set(e2.getX() - mBitmapWidth / 2f, e2.getY()
                    - mBitmapHeight / 2f, e2.getX() + mBitmapWidth / 2f,
                    e2.getY() + mBitmapHeight / 2f);
        } else if (mCharaRect.contains(e1.getX(), e1.getY())) {
            mCharaState = DOG_STATE_4_DRAG;
            mCharaRect.set(e2.getX() - mBitmapWidth / 2f, e2.getY()
                    - mBitmapHeight / 2f, e2.getX() + mBitmapWidth / 2f,
                    e2.getY() + mBitmapHeight / 2f);
        }
    }

    /**
     * Ends a drag in the state the current time calls for. The SLEEP and EAT limits of 0 are
     * harmless because both skip the limit check in their hours.
     */
    public void onUp() {
        Util.log(this.getClass().getSimpleName() + " onUp()");
        if (mCharaState == DOG_STATE_4_DRAG) {
            switch (mTimeStatus) {
            case TIME_DEFAULT:
                mCharaState = DOG_STATE_0_DEFAULT;
                mActionCount = 0;
                mActionCountLimit = Util.getRandomInt(3, 10) * Config.FPS;
                break;
            case TIME_SLEEP:
                mCharaState = DOG_STATE_8_SLEEP;
                mActionCount = 0;
                mActionCountLimit = 0;
                break;
            case TIME_EAT:
                mCharaState = DOG_STATE_5_EAT;
                mActionCount = 0;
                mActionCountLimit = 0;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Hour 15 and hours 0–5 are sleep. Minutes 0–15 of hours 8, 12 and 19 are meal time. The sleep
     * test runs first. For example, 12:10 is EAT and 12:16 is DEFAULT.
     */
    protected void onTimeTick(int hourOfDay, int minute) {
        int tempTimeStatus = TIME_DEFAULT;
        if (hourOfDay == 15 || (hourOfDay >= 0 && hourOfDay <= 5)) {
            tempTimeStatus = TIME_SLEEP;
        } else if ((hourOfDay == 8 && minute <= 15)
                || (hourOfDay == 12 && minute <= 15)
                || (hourOfDay == 19 && minute <= 15)) {
            tempTimeStatus = TIME_EAT;
        } else {
            tempTimeStatus = TIME_DEFAULT;
        }

        // The state is reset only when the band changes, so repeated ticks inside one band leave
        // the current animation alone.
        if (mTimeStatus != tempTimeStatus) {
            mTimeStatus = tempTimeStatus;
            switch (mTimeStatus) {
            case TIME_DEFAULT:
                mCharaState = DOG_STATE_0_DEFAULT;
                mActionCount = 0;
                mActionCountLimit = Util.getRandomInt(3, 10) * Config.FPS;
                break;
            case TIME_SLEEP:
                mCharaState = DOG_STATE_8_SLEEP;
                mActionCount = 0;
                mActionCountLimit = 0;
                break;
            case TIME_EAT:
                mCharaState = DOG_STATE_5_EAT;
                mActionCount = 0;
                mActionCountLimit = 0;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns true only for a double tap inside the dog's box.
     */
    public boolean onDoubleTap(MotionEvent e) {
        return mCharaRect.contains(e.getX(), e.getY());
    }

    /**
     * Returns the live rectangle, so a caller's change moves the dog.
     */
    public RectF getCharaRect() {
        return mCharaRect;
    }
}
