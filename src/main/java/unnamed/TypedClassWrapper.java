package unnamed;

/**
 * Base class that carries the handled type at runtime.
 */
public abstract class TypedClassWrapper<T>
    extends BaseTypeAdapter<T>
{
	/**
	 * Actual common type of values handled by this wrapper.
	 */
	protected final Class<T> type;
	
	public TypedClassWrapper(Class<T> cls)
	{
		type = cls;
	}

	// the extra argument only tells this overload apart
	@SuppressWarnings("unchecked")
	protected TypedClassWrapper(Class<?> cls, byte dummy)
	{
		// The cast is unchecked, so a class not matching T is accepted here.
		type = (Class<T>) cls;
	}
}
