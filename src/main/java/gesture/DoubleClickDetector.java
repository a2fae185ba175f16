/*
 * Counts consecutive clicks from pointer events. Each new click is compared with the previous one.
 * The count grows while clicks stay close in time and place, and otherwise restarts at one.
 */
package gesture;

import androidx.compose.ui.platform.ViewConfiguration;

import geometry.Offsets;
import pointer.PointerChange;
import pointer.PointerEvent;

final class DoubleClickDetector {
    private int clickCount;
    private PointerChange lastClick;
    private final ViewConfiguration viewConfiguration;

    public DoubleClickDetector(ViewConfiguration viewConfiguration) {
        this.viewConfiguration = viewConfiguration;
    }

    public final int getClickCount() {
        return this.clickCount;
    }

    public final boolean isNearby(PointerChange prevClick, PointerChange newClick) {
        return Offsets.distance(Offsets.subtract(newClick.getPosition(), prevClick.getPosition())) < 100.0d;
    }

    public final boolean isWithinTimeout(PointerChange prevClick, PointerChange newClick) {
        return newClick.getUptimeMillis() - prevClick.getUptimeMillis() < this.viewConfiguration.getDoubleTapTimeoutMillis();
    }

    /**
     * Each event's first change is taken as the new click, so an event must hold at least one
     * change. Example with a 300 ms timeout: clicks at 0 and 200 ms, 30 apart, give a count of 2.
     * A third click at 600 ms is 400 ms after the previous one, so the count resets to 1.
     */
    public final void onPointerEvent(PointerEvent event) {
        PointerChange prevClick = this.lastClick;
        PointerChange newClick = (PointerChange) event.getChanges().get(0);
        if (prevClick != null && isWithinTimeout(prevClick, newClick) && isNearby(prevClick, newClick)) {
            this.clickCount++;
        } else {
            this.clickCount = 1;
        }
        this.lastClick = newClick;
    }
}
