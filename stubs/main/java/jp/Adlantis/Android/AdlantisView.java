/*
 * Stand-in for the Adlantis ad view, written for this project's build and tests: a plain View in
 * the ad's place; no ad is fetched or shown.
 */
package jp.Adlantis.Android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdlantisView extends View {
    public AdlantisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
