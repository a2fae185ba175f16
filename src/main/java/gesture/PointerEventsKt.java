/*
 * Reports every pointer event as not handled, whatever it holds.
 */
package gesture;

import pointer.PointerEvent;

public abstract class PointerEventsKt {
    public static final boolean isHandled(PointerEvent event) {
        return false;
    }
}
