/*
 * A text chip whose content comes from HTML and whose view is built from a layout resource. It can
 * be enlarged in a chained call and faded to show a disabled state.
 */
package xyz.oblafen.phywiz.calc.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.LayoutRes;

public class SuggestedChip extends TextView {
    public SuggestedChip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing attachToRoot false lets the container supply layout params without adding the chip,
     * so the caller must add it. The layout's root must be a SuggestedChip, or the cast throws.
     */
    public static SuggestedChip inflateFromHtml(String html, ViewGroup container, LayoutInflater inflater) {
        SuggestedChip chip = (SuggestedChip) inflater.inflate(LayoutRes.suggested_chip, container, false);
        chip.setText(Html.fromHtml(html));
        return chip;
    }

    /**
     * Passing false leaves size and padding untouched rather than restoring defaults. The method
     * returns this so it can be chained after inflateFromHtml.
     */
    public SuggestedChip enlarge(boolean yes) {
        if (yes) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // Clears left, top and right padding and sets the bottom to twice the density unit.
            setPadding(0, 0, 0, BaseActivity.getDensityUnit(getContext().getResources()) * 2);
        }
        return this;
    }

    public void setDisabled(boolean disabled) {
        setClickable(!disabled);
        setFocusable(!disabled);

        // Disabling fades from 1 to 0.45 and enabling fades from 0.45 to 1, each over 300 ms after
        // a 200 ms delay. The start value is fixed and is not read from the current alpha.
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(this, "alpha", disabled ? 1f : .45f, disabled ?
                .45f : 1f);
        alphaOut.setDuration(300);
        alphaOut.setStartDelay(200);
        alphaOut.start();
    }
}
