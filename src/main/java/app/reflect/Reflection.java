/*
 * A static facade that forwards each call to one ReflectionFactory, chosen once when the class is
 * initialised. It first tries to load and create a fuller factory by class name. If that class is
 * absent, cannot be created or is not a ReflectionFactory, the exception is swallowed and the
 * basic ReflectionFactory is used instead. Callers get the same API either way, and results depend
 * on which factory was picked.
 */
package app.reflect;

import meta.ReflectedClass;
import meta.ReflectedContainer;
import meta.ReflectedFunction;
import meta.ReflectedGetter;
import meta.ReflectedPackage;

public abstract class Reflection {
    private static final ReflectionFactory factory;
    /**
     * A shared zero-length array, created once in the static block.
     */
    private static final ReflectedClass[] emptyArray;

    static {
        ReflectionFactory impl = null;
        try {
            impl = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException unused) {
        }
        // Fall back to the basic factory when the full reflection implementation is absent
        if (impl == null) {
            impl = new ReflectionFactory();
        }
        factory = impl;
        emptyArray = new ReflectedClass[0];
    }

    public static ReflectedPackage createPackage(PackageDescriptor descriptor) {
        return factory.createPackage(descriptor);
    }

    public static ReflectedClass classOf(Class cls) {
        return factory.classOf(cls);
    }

    public static ReflectedContainer classOfNamed(Class cls) {
        // Always passes an empty string as the factory's second argument.
        return factory.classOfNamed(cls, "");
    }

    public static ReflectedFunction functionBase(FunctionDescriptor descriptor) {
        return factory.functionBase(descriptor);
    }

    public static ReflectedGetter propertyGetter(PropertyGetter getter) {
        return factory.propertyGetter(getter);
    }

    public static String renderLambda(LambdaDescriptor descriptor) {
        return factory.renderLambda(descriptor);
    }

    public static String renderType(TypeDescriptor descriptor) {
        return factory.renderType(descriptor);
    }
}
