/*
 * Animates a floating window from one position to another in fixed 16 ms steps on a background
 * thread, publishing each intermediate position so the window is moved on the UI thread. Callers
 * set the start, target and duration with the chained setters and the target window, then call
 * setup before executing the task. setup turns the duration into a step count and per-step deltas,
 * which the background loop consumes until the count is reached and the window is snapped to the
 * exact target.
 */
package wei.mark.standout;

import android.os.AsyncTask;
import android.os.Handler;

public class AdjustPositionThread extends AsyncTask<Void, Integer, Void> {

	// positions
	private float curX, curY;
	private float toX, toY;
	private float stepX; // basic: step in X
	private float stepY; // basic: step in Y
	// times
	private int ANIMATION_TIME_DELAYED = 16;
	private int MIN_DURATION = ANIMATION_TIME_DELAYED;
	private int duration = MIN_DURATION; // ms
	/**
	 * Wall-clock time of the previous loop pass; setup seeds it, so a task executed without setup
	 * measures from zero.
	 */
	private long lastTick;
	/**
	 * Elapsed time not yet turned into steps; each step consumes 16 ms of it.
	 */
	private long diffTick;
	// counts
	private int stepCount;
	// derive
	private int maxStepCount;

	private StandOutWindow.Window window;

	private Handler adjustPositionHandler;

	public AdjustPositionThread(Handler appAdjustPositionHandler) {
		adjustPositionHandler = appAdjustPositionHandler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (true) {
			long curTick = System.currentTimeMillis();
			diffTick += curTick - lastTick;
			// Capping the backlog at 1000 ms allows at most 62 catch-up steps in one pass after a
			// long stall.
			if (diffTick > 1000) { // ignore large diffTime
				diffTick = 1000;
			}

			// advance one step per elapsed animation frame
			while (diffTick >= ANIMATION_TIME_DELAYED) {
				diffTick -= ANIMATION_TIME_DELAYED;
				doLogic();
			}

			doRender();

			lastTick = curTick;

			// Steps can overshoot or round short of the target, so the final position is forced to
			// the exact target and published once more.
			if (stepCount >= maxStepCount) {
				// limit
				curX = toX;
				curY = toY;
				doRender();
				break;
			}

			try {
				// After the inner loop diffTick is below 16, so the sleep lasts between 1 and 16
				// ms and keeps passes aligned to the frame length.
				Thread.sleep(ANIMATION_TIME_DELAYED - diffTick);
			} catch (InterruptedException e) {
			}
		}

		return null;
	}

	private void doLogic() {
		curX += stepX;
		curY += stepY;
		stepCount++;
	}

	private void doRender() {
		publishProgress((int) curX, (int) curY);// update display
	}

	@Override
	protected void onProgressUpdate(final Integer... xyd) {
		int x = xyd[0];
		int y = xyd[1];
		window.edit().setPosition(x, y).commit();
	}

	public void setup() {
		stepCount = 0;
		// duration is at least 16 because of setDuration, so maxStepCount is at least 1 and the
		// divisions below cannot be by zero; for example 200 ms gives 12 steps, each a twelfth of
		// the remaining distance.
		maxStepCount = duration / ANIMATION_TIME_DELAYED;
		stepX = (toX - curX) / maxStepCount;
		stepY = (toY - curY) / maxStepCount;
		lastTick = System.currentTimeMillis();
	}

	public AdjustPositionThread setDuration(int duration) {
		// Durations shorter than one frame are raised to 16 ms so at least one step is taken.
		this.duration = Math.max(MIN_DURATION, duration);
		return this;
	}

	public AdjustPositionThread setCurrentXY(float x, float y) {
		curX = x;
		curY = y;
		return this;
	}

	public AdjustPositionThread setToXY(float x, float y) {
		toX = x;
		toY = y;
		return this;
	}

	public void setWindow(StandOutWindow.Window window) {
		this.window = window;
	}

	class AdjustPositionData {
		StandOutWindow.Window window;
		int x;
		int y;
	}

}
