/*
 * Slides a view with a TranslateAnimation and then makes the move permanent by shifting its
 * margins.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Animation helpers.
 */
public abstract class AnimUtils {

    /**
     * Slides the view by (fromX..toX, fromY..toY) pixels from where it is laid out. At the end the view
     * stays where it arrived: its margins move by (toX, toY), so the next slide starts from there.
     */
    public static void animate(float fromX, float toX, float fromY, float toY, long durationMs, final View view,
            Interpolator interpolator, final Animation.AnimationListener listener) {
        // Only the end offsets are kept, because the view comes to rest at toX, toY: a slide from
        // 50 to 100 ends with leftMargin larger by 100.
        final float dx = toX;
        final float dy = toY;
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(durationMs);
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) {
                    listener.onAnimationStart(a);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A view whose params have no margins snaps back to its laid-out place at the end,
                // but the listener is still told.
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
                    // The cast drops the fraction, so a slide to 10.7 px moves the margin by 10.
                    mp.leftMargin += (int) dx;
                    mp.topMargin += (int) dy;
                    // The finished animation is cleared before the new margins apply, so the view
                    // is drawn only at its new place.
                    view.clearAnimation();
                    view.setLayoutParams(mp);
                }
                if (listener != null) {
                    listener.onAnimationEnd(a);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (listener != null) {
                    listener.onAnimationRepeat(a);
                }
            }
        });
        // The caller's listener is wrapped, so it gets start, end and repeat after the margins
        // have moved.
        view.startAnimation(animation);
    }
}
