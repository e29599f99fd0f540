/*
 * Creates view animations. createAlphaAnimation returns an AlphaAnimation of the given length with
 * fill-after set, so the view keeps the final alpha, for example staying hidden after fading to 0.
 */
package jp.co.vellato.android.extension;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimUtil {
    /**
     * An alpha animation from one alpha to another that keeps its end state.
     */
    public static Animation createAlphaAnimation(long durationMillis, float fromAlpha, float toAlpha) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(durationMillis);
        animation.setFillAfter(true);
        return animation;
    }
}
