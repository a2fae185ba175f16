/*
 * Wraps a Java class and a module name, both checked non-null, as a class container. Equality and
 * hashing use only the wrapped class, so two references with different module names still compare
 * equal.
 */
package app.reflect;

public final class ClassReference implements ClassContainer {
    private final Class wrappedClass;
    private final String moduleName;

    public ClassReference(Class jClass, String moduleName) {
        Checks.checkParameterNotNull(jClass, "jClass");
        Checks.checkParameterNotNull(moduleName, "moduleName");
        this.wrappedClass = jClass;
        this.moduleName = moduleName;
    }

    @Override
    public Class getJClass() {
        return this.wrappedClass;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ClassReference) && Checks.areEqual(getJClass(), ((ClassReference) obj).getJClass());
    }

    @Override
    public int hashCode() {
        return getJClass().hashCode();
    }

    @Override
    public String toString() {
        // Appends a fixed note to the class's own text.
        return getJClass().toString() + " (Kotlin reflection is not available)";
    }
}
