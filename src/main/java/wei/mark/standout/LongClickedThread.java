/*
 * Reports a long click by waiting 250 ms in the background and then, on the UI thread, calling the
 * window service's long-click handler and raising a flag that callers poll through isFinished.
 */
package wei.mark.standout;

import android.os.AsyncTask;

public class LongClickedThread extends AsyncTask<Void, Integer, Void> {

	private static final int longDelay = 250; // ms

	private StandOutWindow standOutWindow;
	private boolean finished;

	public LongClickedThread(StandOutWindow standOutWindow) {
		this.standOutWindow = standOutWindow;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(longDelay);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		synchronized (this) {
			standOutWindow.onLongClicked();
			// Only set after the handler has run, so a false reading means the long click has not
			// fired yet.
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}
}
