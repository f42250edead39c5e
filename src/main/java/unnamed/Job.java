package unnamed;

/**
 * One unit of work: BackgroundExecutor runs it on its pool or posts it to the main thread, and
 * a body overrides run().
 */
public abstract class Job implements Runnable {
}
