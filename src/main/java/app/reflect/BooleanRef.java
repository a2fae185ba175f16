package app.reflect;

import java.io.Serializable;

/**
 * Mutable box for one boolean. Every holder of the reference sees writes.
 */
public final class BooleanRef implements Serializable {
    public boolean element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}
