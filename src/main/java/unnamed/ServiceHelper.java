/*
 * The three calls a service uses to start its engine, stop it and ask whether it runs.
 */
package unnamed;

/**
 * The tracking engine that CoreService runs: started once, stopped with the service.
 */
public interface ServiceHelper {
	boolean isRunning();

	void start();

	void stop();
}
