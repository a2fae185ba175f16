/*
 * Marks property getters of mutable properties; it adds nothing and passes all five constructor
 * arguments straight up.
 */
package app.reflect;

public abstract class MutablePropertyGetter extends PropertyGetter {
    public MutablePropertyGetter(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
