/*
 * Reacts only to snackbar layouts as dependencies. It recomputes the child's vertical offset each
 * time one moves and clears the offset when one is removed.
 */
package xyz.oblafen.phywiz.calc.behaviors;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

// Shifts the view up so that a showing snackbar does not cover it.
public class MoveUpwardBehavior extends CoordinatorLayout.Behavior {
   @Override
   public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
      return dependency instanceof Snackbar.SnackbarLayout;
   }

   @Override
   public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
      // A snackbar 120 px tall at translationY 0 gives min(0, -120) = -120, lifting the child by
      // the full height; min keeps the child from ever moving down.
      child.setTranslationY(Math.min(0.0F, dependency.getTranslationY() - dependency.getHeight()));
      return true;
   }

   @Override
   public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
      super.onDependentViewRemoved(parent, child, dependency);
      child.setTranslationY(0.0F);
   }
}
