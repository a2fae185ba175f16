/*
 * Waits for the tour message to finish fading out, then starts the calculator with the
 * shared-element options and the primaryDark colour. It then sets the flag that makes
 * TourActivity.onResume show the hidden views again.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

class TransitionEndListener extends AnimatorListenerAdapter {

    final TransitionClickListener outer;
    private final ActivityOptionsCompat activityOptions;

    TransitionEndListener(TransitionClickListener clickListener, ActivityOptionsCompat options) {
        outer = clickListener;
        activityOptions = options;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        outer.activity.startActivityWithColorAndOptions(outer.intent,
                ContextCompat.getColor(outer.activity, R.color.primaryDark), activityOptions.toBundle());
        // Set after the launch so that returning to the tour restores the children that
        // TransitionClickListener hid.
        TourActivity.setAnimationsDone(outer.activity, true);
    }
}
