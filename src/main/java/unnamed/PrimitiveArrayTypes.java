package unnamed;

/**
 * Container class for type definitions of primitive array types.
 */
public final class PrimitiveArrayTypes
{
    protected PrimitiveArrayTypes() {
    }

    /**
     * Basic array type definition for boolean arrays.
     */
    @ArrayTypeAnnotation
    public static final class BooleanArrayType extends ArrayTypeBase<boolean[]>
    {
        public BooleanArrayType() {
            // No element adapter is passed, and ArrayTypeBase ignores this argument in any case.
            super(boolean[].class, null);
        }
    }

    /**
     * Basic array type definition for int arrays.
     */
    @ArrayTypeAnnotation
    public static final class IntArrayType extends ArrayTypeBase<int[]>
    {
        public IntArrayType() {
            super(int[].class, null);
        }
    }

    /**
     * Basic array type definition for long arrays.
     */
    @ArrayTypeAnnotation
    public static final class LongArrayType extends ArrayTypeBase<long[]>
    {
        public LongArrayType() {
            super(long[].class, null);
        }
    }

    /**
     * Basic array type definition for float arrays.
     */
    @ArrayTypeAnnotation
    public static final class FloatArrayType extends ArrayTypeBase<float[]>
    {
        public FloatArrayType() {
            super(float[].class, null);
        }
    }

    /**
     * Basic array type definition for double arrays.
     */
    @ArrayTypeAnnotation
    public static final class DoubleArrayType extends ArrayTypeBase<double[]>
    {
        public DoubleArrayType() {
            super(double[].class, null);
        }
    }

    /**
     * Basic array type definition for short arrays.
     */
    @ArrayTypeAnnotation
    public static final class ShortArrayType extends ArrayTypeBase<short[]>
    {
        public ShortArrayType() {
            super(short[].class, null);
        }
    }
    
    /**
     * Type definition for char arrays.
     */
    @ArrayTypeAnnotation
    public static final class CharArrayType extends TypedClassWrapper<char[]>
    {
        /**
         * char and byte arrays extend TypedClassWrapper directly rather than ArrayTypeBase, so
         * they carry no adapter or serializer fields.
         */
        public CharArrayType() {
            super(char[].class);
        }
    }
    
    /**
     * Type definition for byte arrays.
     */
    @ArrayTypeAnnotation
    public static final class ByteArrayType extends TypedClassWrapper<byte[]>
    {
        public ByteArrayType() {
            super(byte[].class);
        }
    }

    /*
    /**********************************************************
    /* Helper classes
    /**********************************************************
     */

    /**
     * Intermediate convenience base class for type definitions for
     * arrays of Java primitive types.
     * 
     * @param <T> Actual array type handled by typer
     */
    public abstract static class ArrayTypeBase<T>
        extends GenericTypeAdapter<T>
    {
        /**
         * Both fields are always null, because they are final, initialised here, and never
         * assigned by the constructor.
         */
        protected final ElementAdapter adapter = null;

        protected final ElementWriter serializer = null;

        /**
         * valueDeser is not stored; only the class reaches the superclass.
         */
        protected ArrayTypeBase(Class<T> cls, ElementAdapter valueDeser)
        {
            super(cls);
        }
    }
}
