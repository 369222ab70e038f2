/*
 * Flashes a view's background by animating its backgroundColor property from the default color to
 * the blink color and back, using ARGB interpolation so each color channel blends separately.
 */
package dev.ralvilin.common.util;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimatorUtils {

    public static void blinkBackground(View view, int defColor, int blinkColor, int repeatCount) {
        try {
            ObjectAnimator animator = ObjectAnimator.ofInt(view, "backgroundColor",
                    new int[] {defColor, blinkColor, defColor});
            animator.setDuration(1000);
            animator.setEvaluator(new ArgbEvaluator());
            // Each pass lasts 1000 ms and its keyframes are symmetric, so REVERSE plays the same
            // flash again; repeatCount 2 gives three passes, about 3 s in all.
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(repeatCount);
            animator.setAutoCancel(false);
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
