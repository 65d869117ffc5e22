/*
 * Keeps a sliding window of the most recent touch points and extrapolates beyond the newest one
 * along the direction from oldest to newest.
 */
package wei.mark.standout;

import android.graphics.Point;

import java.util.ArrayList;

public class StatPointContainer {

	private int maxSize = 3;
	private ArrayList<StatPoint> statPoints;

	public StatPointContainer(int size) {
		maxSize = size;
	}

	/**
	 * Must be called before add; until then the list is null and added points are dropped.
	 */
	public void clean() {
		statPoints = new ArrayList<StatPoint>();
	}

	public void add(int x, int y) {
		if (statPoints != null) {
			// Once full, the oldest point is discarded so only the last maxSize points remain.
			if (statPoints.size() == maxSize) {
				statPoints.remove(0);
			}
			statPoints.add(new StatPoint(x, y));
		}
	}

	public Point getVirtualPoint() {
		StatPoint startPoint = statPoints.get(0);
		StatPoint endPoint = statPoints.get(statPoints.size() - 1);
		int dX = endPoint.x - startPoint.x;
		int dY = endPoint.y - startPoint.y;
		// Projects 1.5 times the span past the end point, e.g. start (0,0) and end (20,10) give
		// (50,25); integer division truncates odd products.
		return new Point(endPoint.x + dX * 3 / 2, endPoint.y + dY * 3 / 2);
	}

	class StatPoint extends Point {
		private long createdTime;

		public StatPoint(int x, int y) {
			super(x, y);
			createdTime = System.currentTimeMillis();
		}

		public long getCreatedTime() {
			return createdTime;
		}
	}
}
