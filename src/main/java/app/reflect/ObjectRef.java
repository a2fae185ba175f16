package app.reflect;

import java.io.Serializable;

/**
 * Mutable box for one object. toString shows "null" when it is empty.
 */
public final class ObjectRef implements Serializable {
    public Object element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}
