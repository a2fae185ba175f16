/*
 * A property reference whose reflected form comes from Reflection.propertyGetter, and whose
 * invoke() returns get() with no arguments.
 */
package app.reflect;

import meta.ReflectedCallable;
import meta.ReflectedGetter;

public abstract class PropertyGetter extends PropertyReference implements ReflectedGetter {
    public PropertyGetter(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    protected ReflectedCallable computeReflected() {
        return Reflection.propertyGetter(this);
    }

    @Override
    public Object invoke() {
        return get();
    }
}
