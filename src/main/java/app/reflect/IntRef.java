package app.reflect;

import java.io.Serializable;

/**
 * Mutable box for one int. Every holder of the reference sees writes.
 */
public final class IntRef implements Serializable {
    public int element;

    @Override
    public String toString() {
        return String.valueOf(this.element);
    }
}
