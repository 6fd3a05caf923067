/*
 * Builds new one-shot view animations with fixed timings: fades in and out, a fade in followed by
 * a fade out, and a rotation about the view's center. Each factory returns null if construction
 * throws.
 */
package com.quaronix.wepware.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtil {
    private static final String TAG = "AnimUtil";

    /**
     * The fade-in-out set also uses this as the fade-out's start offset, so changing it keeps the
     * two halves back to back.
     */
    private static final int FADE_DURATION = 1000;
    private static final int ROTATE_DURATION = 150;

    public static AlphaAnimation getFadeInAnimation() {
        AlphaAnimation fadeInAnim = null;
        try {
            fadeInAnim = new AlphaAnimation(0, 1);
            // Decelerating makes the fade-in fast at first and slow near full opacity.
            fadeInAnim.setInterpolator(new DecelerateInterpolator());
            fadeInAnim.setRepeatCount(0);
            fadeInAnim.setDuration(FADE_DURATION);
        } catch (Exception e) {
        }

        return fadeInAnim;
    }

    public static AlphaAnimation getFadeOutAnimation() {
        AlphaAnimation fadeOutAnim = null;
        try {
            fadeOutAnim = new AlphaAnimation(1, 0);
            fadeOutAnim.setInterpolator(new AccelerateInterpolator());
            fadeOutAnim.setRepeatCount(0);
            fadeOutAnim.setDuration(FADE_DURATION);
        } catch (Exception e) {
        }

        return fadeOutAnim;
    }

    public static AnimationSet getFadeInOutAnimation() {
        AnimationSet fadeInOutAnim = null;
        try {
            AlphaAnimation fadeInAnim = getFadeInAnimation();
            AlphaAnimation fadeOutAnim = getFadeOutAnimation();
            fadeOutAnim.setStartOffset(FADE_DURATION);

            // false lets each child keep its own interpolator. The set fades in from 0 to 1000 ms
            // and out from 1000 to 2000 ms.
            fadeInOutAnim = new AnimationSet(false);
            fadeInOutAnim.addAnimation(fadeInAnim);
            fadeInOutAnim.addAnimation(fadeOutAnim);
        } catch (Exception e) {
        }

        return fadeInOutAnim;
    }

    public static RotateAnimation getRotateSelfAnimation(float start, float end) {
        RotateAnimation rotateSelfAnim = null;
        try {
            // Pivots at 0.5 of the view's own size turn it about its center, for example 0 to 180
            // degrees in 150 ms.
            rotateSelfAnim = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateSelfAnim.setRepeatCount(0);
            rotateSelfAnim.setDuration(ROTATE_DURATION);
        } catch (Exception e) {
        }

        return rotateSelfAnim;
    }
}
