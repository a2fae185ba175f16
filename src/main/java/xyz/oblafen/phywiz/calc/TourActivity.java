/*
 * Runs an intro screen that leads into a sample calculation. Two background images loop sideways
 * forever at different speeds, and an animated icon plays. The content card is revealed, then its
 * message and next button fade in. onCreate loads three Variable rows, presets the values of two
 * of them, and builds a CalculatorActivity intent marked "isOnTour". The next button hands that
 * intent to TransitionClickListener. That listener hides the card's children before leaving, and
 * TransitionEndListener sets animationsDone so that onResume shows them again when the user
 * returns.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.transition.Fade;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

import xyz.oblafen.phywiz.calc.physics.Variable;

/**
 * A short tour that leads the user into a sample calculation.
 */
public class TourActivity extends BaseActivity {

    private RelativeLayout contentLayout;
    private TextView messageView;
    private Button nextButton;
    private boolean animationsDone = false;
    private AnimatorSet animSet;

    /**
     * Package-level static accessors let TransitionClickListener and TransitionEndListener read
     * the views and set the flag.
     */
    static Button getNextButton(TourActivity activity) {
        return activity.nextButton;
    }

    static RelativeLayout getContentLayout(TourActivity activity) {
        return activity.contentLayout;
    }

    static TextView getMessageView(TourActivity activity) {
        return activity.messageView;
    }

    static void setAnimationsDone(TourActivity activity, boolean done) {
        activity.animationsDone = done;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        contentLayout = findViewById(R.id.content_layout);
        ImageView mainIcon = findViewById(R.id.main_icon), mainIconBg = findViewById(R.id.main_icon_circle);
        ImageView mainIconBg2 = findViewById(R.id.main_icon_hide);
        messageView = findViewById(R.id.message_view);
        nextButton = findViewById(R.id.next_button);

        // In landscape the hero layout turns horizontal. The content and progress areas get zero
        // width at full height, which lets layout weights share the width between them.
        if (isLandscape()) {
            ((LinearLayout) findViewById(R.id.hero_layout)).setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            contentLayout.getLayoutParams().width = 0;

            ViewGroup.LayoutParams params = findViewById(R.id.progress).getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            params.width = 0;

            ((RelativeLayout.LayoutParams) findViewById(R.id.fake_layout).getLayoutParams()).addRule(RelativeLayout.ABOVE, 0);
            ((RelativeLayout.LayoutParams) findViewById(R.id.fake_layout).getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            ((LinearLayout) findViewById(R.id.progress)).setGravity(Gravity.CENTER);
        }

        if (isEnabled()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.primaryDark));
        }
        messageView.setText(Html.fromHtml(getString(R.string.tutorial_message)));

        int screenWidth = getScreenSize()[0];

        // Slides from minus half the screen width to a full width to the right. The duration is
        // 4.2 ms per pixel, so a 1080 px width gives 4536 ms; the second image uses 6 ms per
        // pixel, giving 6480 ms, so the two drift apart.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mainIconBg, "translationX", -1 * screenWidth / 2, screenWidth);
        animator.setDuration((long)(4.2 * screenWidth));
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        // A null interpolator makes the ValueAnimator use linear timing, so the motion loops at a
        // steady speed.
        animator.setInterpolator(null);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mainIconBg2, "translationX", -1 * screenWidth / 2, screenWidth);
        animator2.setDuration(6 * screenWidth);
        animator2.setRepeatCount(ObjectAnimator.INFINITE);
        animator2.setInterpolator(null);

        animSet = new AnimatorSet();
        animSet.playTogether(animator, animator2);
        animSet.start();

        // If the animated vector cannot be created, a static icon is used instead.
        try {
            AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_anim_equal);
            mainIcon.setImageDrawable(avd);
            avd.start();
        } catch (Exception e) {
            mainIcon.setImageResource(R.drawable.ic_navigate_plus);
        }

        // The card and its children start hidden, and after 300 ms the card is revealed as a
        // circle. Only when the reveal ends are the children shown and the message and button
        // faded in one after the other, each over 500 ms after a 500 ms delay.
        if (isEnabled()) {
            messageView.setAlpha(0);
            nextButton.setAlpha(0);
            final AnimatorSet fadeInSet = new AnimatorSet();
            fadeInSet.playSequentially(ObjectAnimator.ofFloat(messageView, "alpha", 0, 1), ObjectAnimator.ofFloat(findViewById(R.id.next_button), "alpha", 0, 1));
            fadeInSet.setDuration(500);
            fadeInSet.setStartDelay(500);

            // hide the content layout
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                contentLayout.getChildAt(i).setVisibility(View.GONE);
            }
            contentLayout.setVisibility(View.INVISIBLE);
            // The LayoutTransition animates the children as they switch from GONE to VISIBLE.
            contentLayout.setLayoutTransition(new LayoutTransition());
            contentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // show it after a bit
                    circularShow(contentLayout).addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // show the children, then fade in messageView and nextButton
                            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                                contentLayout.getChildAt(i).setVisibility(View.VISIBLE);
                            }
                            fadeInSet.start();
                        }
                    });
                }
            }, 300);
        }

        // At least three rows must come back, or subList(1, 3) throws.
        final List<Variable> equationVars = SugarRecord.findWithQuery(Variable.class, "SELECT * FROM variable WHERE ID in ( 4, 5, 7 )");
        // The second and third returned rows become the inputs. setValue changes those same
        // objects, so equationVars carries the preset values too.
        final List<Variable> tutorialVars = new ArrayList<>(equationVars.subList(1, 3));
        tutorialVars.get(0).setValue(5.0d);
        tutorialVars.get(1).setValue(12.5d);

        if (isEnabled()) {
            // The status and navigation bar backgrounds are excluded so they do not fade with the
            // content.
            Transition fade = new Fade();
            fade.excludeTarget(android.R.id.navigationBarBackground, true);
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(fade);
        }
        // The content card is the shared element under the name "shared_element_1".
        Pair<View, String> mergeLayoutPair = Pair.create(contentLayout, "shared_element_1");

        final Intent in = CalculatorActivity.newIntent(this, equationVars,
                tutorialVars, null, null);
        in.putExtra("isOnTour", true);

        nextButton.setOnClickListener(new TransitionClickListener(this, mergeLayoutPair, in));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set only after leaving through the scene transition, which hid the children and faded
        // out the message and button; this restores them when the user returns.
        if (animationsDone) {
            // show the content layout
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                contentLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }
            fadeAlpha(messageView, 0, 1);
            fadeAlpha(nextButton, 0, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background animators repeat forever.
        animSet.cancel();
    }

}
