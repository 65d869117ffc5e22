package dallador.android.switchapps.tools;

/**
 * Measures the time between start and stop, in milliseconds.
 */
public class StopWatch {
	private long startTime;
	private long stopTime;

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
	}

	public long getElapsedTime() {
		return stopTime - startTime;
	}
}
