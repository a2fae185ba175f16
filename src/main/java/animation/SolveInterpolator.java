package animation;

import android.view.animation.PathInterpolator;

/**
 * Ease-out curve that settles the pulsing tour chip back to rest (fast out, slow in).
 */
public class SolveInterpolator extends PathInterpolator {
    public SolveInterpolator() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
