/*
 * A RelativeLayout that gets MoveUpwardBehavior by default when it is a direct child of a
 * CoordinatorLayout, and that is built from XML through its two-argument constructor.
 */
package xyz.oblafen.phywiz.calc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import xyz.oblafen.phywiz.calc.behaviors.MoveUpwardBehavior;

@CoordinatorLayout.DefaultBehavior(MoveUpwardBehavior.class)
public class CoordinatedRelativeLayout extends RelativeLayout {
    public CoordinatedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
