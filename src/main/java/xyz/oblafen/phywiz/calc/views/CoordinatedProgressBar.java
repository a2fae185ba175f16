/*
 * A progress bar that a parent CoordinatorLayout pairs with MoveUpwardBehavior, and that can flash
 * itself in and then out.
 */
package xyz.oblafen.phywiz.calc.views;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.behaviors.MoveUpwardBehavior;

@CoordinatorLayout.DefaultBehavior(MoveUpwardBehavior.class)
public class CoordinatedProgressBar extends ProgressBar {
    public CoordinatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays the fade to full alpha, then the fade back to zero with the 600 argument;
     * playSequentially starts the second only once the first ends. The set is returned so callers
     * can cancel it or add listeners.
     */
    public AnimatorSet playFadeSequence() {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(BaseActivity.fadeAlpha(this, 0f, 1f), BaseActivity.fadeAlphaDelayed(this, 1f, 0f, 600L));
        set.start();
        setVisibility(VISIBLE);

        return set;
    }
}
