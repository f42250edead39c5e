/*
 * Declares a callback with one run method taking and returning nothing.
 */
package unnamed;

public interface Task
{
	void run();
}
