/*
 * Handles the tour's next button. When BaseActivity.isEnabled() holds, it builds shared-element
 * options, hides the card's children, and fades out the button and message. The next activity is
 * started by TransitionEndListener only after the message fade ends. Otherwise it starts the
 * intent at once with the primaryDark colour and a plain transition.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

/**
 * A click listener for when we want to begin the calculator activity during tutorial.
 */
class TransitionClickListener implements View.OnClickListener {

    /**
     * Package-private so TransitionEndListener can reach the activity and intent through its outer
     * reference.
     */
    final TourActivity activity;
    final Pair<View, String> sharedElement;
    final Intent intent;

    TransitionClickListener(TourActivity tourActivity, Pair<View, String> sharedEl, Intent intent) {
        activity = tourActivity;
        this.sharedElement = sharedEl;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        if (BaseActivity.isEnabled()) {
            // The options are built before the views are hidden, and they are used only later,
            // when the fade ends.
            final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement);

            // hide the content layout
            for (int i = 0; i < TourActivity.getContentLayout(activity).getChildCount(); i++) {
                TourActivity.getContentLayout(activity).getChildAt(i).setVisibility(View.GONE);
            }
            BaseActivity.fadeAlpha(TourActivity.getNextButton(activity), 1, 0);
            // Only the message fade gets the listener; both fades are started together here.
            Animator anim = BaseActivity.fadeAlpha(TourActivity.getMessageView(activity), 1, 0);
            anim.addListener(new TransitionEndListener(this, options));
        } else {
            activity.startActivityWithColor(intent, ContextCompat.getColor(activity, R.color.primaryDark));
            activity.animateTransition(true);
        }
    }
}
