package unnamed;

/**
 * Ordering uses the class name, but equality uses Class identity. Two same-named classes from
 * different loaders compare as 0 yet are unequal.
 */
public final class ClassKey implements Comparable
{
    /**
     * Class reference for this key.
     */
    private Class<?> clazz;

    /**
     * Full name of the class we are keying.
     */
    private String className;

    /**
     * Pre-calculated hashcode, cached since the value is fully dependant on
     * the class name, which is immutable.
     */
    private int hash;

    @Override
    public int compareTo(Object o)
    {
        ClassKey other = (ClassKey)o;
        return className.compareTo(other.className);
    }

    /**
     * Fields stay null and hash is 0; compareTo on such a key throws NullPointerException.
     */
    public ClassKey() {
        clazz = null;
        className = null;
        hash = 0;
    }

    /**
     * clz must be non-null.
     */
    public ClassKey(Class<?> clz) {
        clazz = clz;
        className = clz.getName();
        hash = className.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null || obj.getClass() != getClass()) return false;
        ClassKey other = (ClassKey) obj;
        // Comparisons are by-reference only
        return (other.clazz == clazz);
    }

    @Override
    public int hashCode() { return hash; }

    @Override
    public String toString() { return className; }
}
