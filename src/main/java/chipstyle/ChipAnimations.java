package chipstyle;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Every animator here lasts 150 ms, starts at once and is not returned. Calls that overlap on the
 * same view therefore run side by side, and each frame the one that updates last wins.
 */
public abstract class ChipAnimations {

    /**
     * True filters the passed drawable in place and returns it. False wraps and mutates it, which
     * may return another object, so callers must use the return value.
     */
    public static Drawable tintDrawable(Drawable drawable, int color, boolean antiAlias) {
        if (antiAlias) {
            drawable.clearColorFilter();
            // SRC_IN keeps the drawable's own alpha and replaces its color with the given one.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable.invalidateSelf();
            return drawable;
        } else {
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, color);
            return wrappedDrawable;
        }
    }

    public static void animateAlpha(View view, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        animator.start();
    }

    /**
     * from and to are ARGB ints. ArgbEvaluator blends every channel, alpha included.
     */
    public static void animateTint(Context context, Drawable drawable, ImageView view, int from, int to,
                                   boolean antiAlias) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int animatedColor = (int) animation.getAnimatedValue();
                // Re-tints the same drawable on every frame and sets the result, since the false
                // path may return a wrapper.
                view.setImageDrawable(tintDrawable(drawable, animatedColor, antiAlias));
                view.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Animates as float and truncates to int on each frame. For example, 0 to 16 gives 7 at 7.9.
     */
    public static void animateLeftMargin(View view, int from, int to) {
        ValueAnimator leftMarginAnimator = ValueAnimator.ofFloat(from, to);
        leftMarginAnimator.setDuration(150);
        leftMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // Frames do nothing when the params are not MarginLayoutParams, for example an
                // unattached view with null params.
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    params.setMargins((int) animatedValue,
                            params.topMargin,
                            params.rightMargin,
                            params.bottomMargin);
                    // Needed because the params are edited in place, which does not trigger a new
                    // layout.
                    view.requestLayout();
                }
            }
        });
        leftMarginAnimator.start();
    }

    public static void animateTextColor(TextView view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int animatedValue = (int) animation.getAnimatedValue();
                view.setTextColor(animatedValue);
            }
        });
        animator.start();
    }

    /**
     * Sizes are raw pixels, not sp, so getTextSize() is a fitting start value.
     */
    public static void animateTextSize(TextView view, float startSize, float endSize) {
        ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float animatedValue = (float) animation.getAnimatedValue();
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
            }
        });
        animator.start();
    }

    /**
     * Like animateLeftMargin, values are truncated and views without margin params are skipped.
     */
    public static void animateTopMargin(View view, int from, int to) {
        ValueAnimator topMarginAnimator = ValueAnimator.ofFloat(from, to);
        topMarginAnimator.setDuration(150);
        topMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    params.setMargins(params.leftMargin,
                            (int) animatedValue,
                            params.rightMargin,
                            params.bottomMargin);
                    view.requestLayout();
                }
            }
        });
        topMarginAnimator.start();
    }
    
    /**
     * ARGB endpoints. Alpha is blended too, so a fade from transparent passes through partly
     * opaque colors.
     */
    public static void animateBackgroundColor(View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int animatedValue = (int) animation.getAnimatedValue();
                view.setBackgroundColor(animatedValue);
            }
        });
        animator.start();
    }

    /**
     * Unlike the margin animators, there is no type check here. A view with no layout params
     * throws NullPointerException on the first frame.
     */
    public static void animateWidth(View view, float from, float to) {
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(from, to);
        widthAnimator.setDuration(150);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Rounds rather than truncates, so 10.5 becomes 11.
                params.width = Math.round(((Float) animation.getAnimatedValue()));
                // Setting the params back is what triggers the new layout.
                view.setLayoutParams(params);
            }
        });
        widthAnimator.start();
    }
}
