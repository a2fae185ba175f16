/*
 * Base for property references. Identity is owner, name, signature and bound receiver, and a
 * reflected property of another kind is compared through this reference's computed form.
 */
package app.reflect;

import meta.ReflectedCallable;
import meta.ReflectedProperty;

public abstract class PropertyReference extends CallableReference implements ReflectedProperty {
    public PropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        // Only the lowest flag bit reaches the superclass, as its boolean: flags 3 gives true,
        // flags 2 gives false.
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PropertyReference) {
            PropertyReference propertyReference = (PropertyReference) obj;
            return getOwner().equals(propertyReference.getOwner()) && getName().equals(propertyReference.getName()) && getSignature().equals(propertyReference.getSignature()) && Checks.areEqual(getBoundReceiver(), propertyReference.getBoundReceiver());
        } else if (!(obj instanceof ReflectedProperty)) {
            return false;
        } else {
            // A reflected property that is not a PropertyReference is asked whether it equals this
            // reference's computed callable, so equality can hold across the two kinds.
            return obj.equals(compute());
        }
    }

    protected ReflectedProperty getBoundProperty() {
        return (ReflectedProperty) super.getReflected();
    }

    @Override
    public int hashCode() {
        // Combines owner, name and signature with multiplier 31; the bound receiver is left out,
        // so references that differ only by receiver share a hash.
        return (((getOwner().hashCode() * 31) + getName().hashCode()) * 31) + getSignature().hashCode();
    }

    @Override
    public String toString() {
        ReflectedCallable callable = compute();
        // When compute() yields some other callable, its text is used; otherwise a fixed fallback
        // naming the property.
        if (callable != this) {
            return callable.toString();
        }
        return "property " + getName() + " (Kotlin reflection is not available)";
    }
}
