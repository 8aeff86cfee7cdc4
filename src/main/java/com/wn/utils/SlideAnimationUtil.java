/*
 * Plays the shared slide animations on a view, in from or out to the right edge.
 */
package com.wn.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.wn.cutvideo.R;

public class SlideAnimationUtil {

    public static void slideInFromRight(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.common_in_from_right));
    }

    /**
     * Neither method changes the view's visibility; the caller sets that.
     */
    public static void slideOutToRight(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.common_out_to_right));
    }
}
