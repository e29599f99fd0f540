/*
 * Stand-in for the i-mobile ad view, written for this project's build and tests: a plain View in
 * the ad's place; no ad is fetched or shown.
 */
package jp.co.imobile.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
