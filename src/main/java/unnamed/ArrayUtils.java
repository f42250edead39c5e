package unnamed;

/**
 * Holds a shared default instance and a set of no-op hooks.
 */
public final class ArrayUtils
{	static ConfigHolder instance = new DefaultConfig();
	
	/**
	 * Each of these hooks has an empty body and does nothing.
	 */
	public static void reset()
	{
	}

	public static void prepare()
	{
	}

	public static void release()
	{
	}

	public static void flush()
	{
	}

	public static void init()
	{
	}
}
