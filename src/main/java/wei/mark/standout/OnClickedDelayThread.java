/*
 * Delays a click by 250 ms: the touch arguments captured at construction are handed unchanged to
 * doOnClicked on the UI thread once the background sleep ends.
 */
package wei.mark.standout;

import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

public class OnClickedDelayThread extends AsyncTask<Void, Integer, Void> {

	private static final int delay = 250; // ms

	private StandOutWindow standOutWindow;
	private int id;
	private StandOutWindow.Window window;
	private View view;
	private MotionEvent event;

	public OnClickedDelayThread(StandOutWindow standOutWindow, int id,
			StandOutWindow.Window window, View view, MotionEvent event) {
		this.standOutWindow = standOutWindow;
		this.id = id;
		this.window = window;
		this.view = view;
		this.event = event;
	}

	public void run() {
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// An interrupted sleep is ignored, so the click is still delivered, only sooner.
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		standOutWindow.doOnClicked(id, window, view, event);
	}
}
