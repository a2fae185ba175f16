/*
 * Adapts an Android View to the ViewInteropTarget type by holding it.
 */
package viewinterop;

import android.view.View;

public final class ViewInteropWrapper implements ViewInteropTarget {
    private final View view;

    public ViewInteropWrapper(View view) {
        this.view = view;
    }
}
