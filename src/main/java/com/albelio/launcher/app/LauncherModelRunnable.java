package com.albelio.launcher.app;

/** A bind step of the LauncherModel that may wait until the main thread is idle. */
public interface LauncherModelRunnable extends Runnable {
}
