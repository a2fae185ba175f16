package motion;

import android.view.animation.PathInterpolator;

/**
 * A fast-out, slow-in easing curve.
 */
public class EasingInterpolator extends PathInterpolator {
    public EasingInterpolator() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
