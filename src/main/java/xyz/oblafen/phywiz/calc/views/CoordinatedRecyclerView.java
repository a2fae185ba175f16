/*
 * A RecyclerView that a parent CoordinatorLayout pairs with MoveUpwardBehavior by default; the
 * two-argument constructor is the one that XML inflation calls.
 */
package xyz.oblafen.phywiz.calc.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import xyz.oblafen.phywiz.calc.behaviors.MoveUpwardBehavior;

@CoordinatorLayout.DefaultBehavior(MoveUpwardBehavior.class)
public class CoordinatedRecyclerView extends RecyclerView {
    public CoordinatedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
