/*
 * Drives the promo flow under Robolectric and Compose. A bare host activity asks the launcher to
 * show deals for "GB". The intent that call starts is replayed into the promo activity. The
 * activity's Compose tree is then searched for a button by its label, and the button is clicked.
 * The intent that click starts must be a view intent carrying the expected link string. Both
 * helpers are depth-first searches that stop at the first match.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import xyz.oblafen.phywiz.calc.ads.AmazonAdActivity;
import xyz.oblafen.phywiz.calc.ads.AmazonAdLauncher;
import xyz.oblafen.phywiz.calc.ads.PromoRegistry;

@RunWith(RobolectricTestRunner.class)
public class PromoScreenTest {

    /**
     * Depth-first walk of the view tree that returns the first view implementing RootForTest,
     * which is how a Compose host view exposes its semantics. It returns null when the tree holds
     * none, and the test then fails with a NullPointerException at getSemanticsOwner.
     */
    private static RootForTest composeRoot(View view) {
        if (view instanceof RootForTest) return (RootForTest) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RootForTest root = composeRoot(((ViewGroup) view).getChildAt(i));
                if (root != null) return root;
            }
        }
        return null;
    }

    /** Clicks the merged node whose text is the label; false when there is none. */
    private static boolean click(SemanticsNode node, String label) {
        SemanticsConfiguration config = node.getConfig();
        // Text is read with a null fallback, so nodes without a text property are skipped instead
        // of throwing. The value is turned into a string with toString, and contains finds the
        // label inside it.
        Object text = config.getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        // A node matches only when it has both the text and an OnClick action. A label inside a
        // child that cannot be clicked is passed over, and the search goes on into the children.
        if (text != null && text.toString().contains(label) && config.contains(SemanticsActions.INSTANCE.getOnClick())) {
            config.get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
            return true;
        }
        for (SemanticsNode child : node.getChildren()) {
            if (click(child, label)) return true;
        }
        return false;
    }

    @Test
    public void promoOpensForASupportedCountryAndItsButtonOpensTheLink() {
        assertTrue(PromoRegistry.INSTANCE.isSupportedCountry("GB"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new AmazonAdLauncher(host, "GB", PromoRegistry.PromoContentType.DEALS, null).show();
        // Robolectric records started activities instead of running them. The next recorded intent
        // is the one show produced, and it is built into the promo activity below.
        Intent promo = shadowOf(host).getNextStartedActivity();

        AmazonAdActivity activity = Robolectric.buildActivity(AmazonAdActivity.class, promo).setup().get();
        // Runs the queued main-looper work, including the first Compose frame, before the
        // semantics tree is read.
        ShadowLooper.idleMainLooper();
        RootForTest root = composeRoot(activity.getWindow().getDecorView());
        assertTrue(click(root.getSemanticsOwner().getRootSemanticsNode(), "Try Prime Student"));

        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.amazon.co.uk/joinstudent?tag=ASSOCIATE_ID_GB", link.getDataString());
    }
}
