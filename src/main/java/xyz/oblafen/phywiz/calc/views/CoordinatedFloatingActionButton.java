/*
 * A floating action button that gets MoveUpwardBehavior from a parent CoordinatorLayout through
 * the DefaultBehavior annotation, unless its layout params name another behavior.
 */
package xyz.oblafen.phywiz.calc.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import xyz.oblafen.phywiz.calc.behaviors.MoveUpwardBehavior;

@CoordinatorLayout.DefaultBehavior(MoveUpwardBehavior.class)
public class CoordinatedFloatingActionButton extends FloatingActionButton {
    public CoordinatedFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
