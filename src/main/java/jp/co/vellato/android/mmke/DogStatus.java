/*
 * Immutable snapshot of walking mode, state, action count and limit, made through Builder. Dog's
 * tick thread takes one from the queue and copies all four values over its own. Builder fields
 * left unset stay false or 0. A status built without actionCountLimit therefore sets a limit of 0,
 * which changes state on the next tick unless the dog is held.
 */
package jp.co.vellato.android.mmke;

public class DogStatus {

    private final boolean isWalkingMode;
    private final int mCharaState;
    private final int mActionCount;
    private final int mActionCountLimit;

    private DogStatus(Builder builder) {
        this.isWalkingMode = builder.isWalkingMode;
        this.mCharaState = builder.mCharaState;
        this.mActionCount = builder.mActionCount;
        this.mActionCountLimit = builder.mActionCountLimit;
    }

    public boolean isWalkingMode() {
        return isWalkingMode;
    }

    public int getCharaState() {
        return mCharaState;
    }

    public int getActionCount() {
        return mActionCount;
    }

    public int getActionCountLimit() {
        return mActionCountLimit;
    }

    public static class Builder {
        private boolean isWalkingMode;
        private int mCharaState;
        private int mActionCount;
        private int mActionCountLimit;

        public Builder walkingMode(boolean flg) {
            this.isWalkingMode = flg;
            return this;
        }

        public Builder charaState(int state) {
            this.mCharaState = state;
            return this;
        }

        public Builder actionCount(int count) {
            this.mActionCount = count;
            return this;
        }

        public Builder actionCountLimit(int limit) {
            this.mActionCountLimit = limit;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls on the same builder do not
         * change a status already built.
         */
        public DogStatus build() {
            return new DogStatus(this);
        }
    }
}
