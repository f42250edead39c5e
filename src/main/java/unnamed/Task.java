package unnamed;

/**
 * Takes no arguments and returns nothing; any result comes through side effects.
 */
public abstract interface Task
{
	public abstract void run();
}
