package app.reflect;

import java.io.Serializable;

/**
 * Mutable box for one long. Every holder of the reference sees writes.
 */
public final class LongRef implements Serializable {
    public long element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}
