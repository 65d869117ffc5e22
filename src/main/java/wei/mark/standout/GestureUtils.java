/*
 * Classifies a recorded touch path as a sideways sweep by comparing points paired from both ends
 * toward the middle, returning 0 when it passes and a distinct non-zero code for the first check
 * that fails. isInRange supplies the first check, on the overall span of the path.
 */
package wei.mark.standout;

import android.graphics.Point;

import java.util.List;

public class GestureUtils {

	private static final int MIN_DISTANCE = 120;
	private static final int MAX_DISTANCE_THRESHOLD = 80;

	public static int isBottomGesture(List<Point> points) {
		if (!isInRange(points)) {
			return 1; // start and end points too close
		}
		int length = points.size();
		int mid = length / 2;
		int lastDistance = Integer.MIN_VALUE;
		Point LLPoint = null, LRPoint = null;
		// Start and end must lie within 80 pixels vertically.
		if (Math.abs(points.get(0).y - points.get(length - 1).y) > MAX_DISTANCE_THRESHOLD) {
			return 2; // not in the same range
		}
		// With 10 points mid is 5, so pairs (0,9), (1,8) and so on to (4,5) are compared, moving
		// inward from both ends.
		for (int i = 0; i < mid; i++) {
			Point LPoint = points.get(i);
			Point RPoint = points.get(length - i - 1);
			int distance = Utils.distance(LPoint.x, LPoint.y, RPoint.x, RPoint.y);
			// The first pair is only recorded; LLPoint and LRPoint stay fixed to it, so every
			// later pair is compared with the outermost one.
			if (lastDistance == Integer.MIN_VALUE) {
				lastDistance = distance;
				LLPoint = LPoint;
				LRPoint = RPoint;
				continue;
			}
			// Inner pairs must never be farther apart than the previous pair.
			if (distance > lastDistance) {
				return 3; // have deviation
			}
			// The left point lying left of the first left point must coincide with the right point
			// lying right of the first right point.
			boolean LFlagX = LLPoint.x - LPoint.x > 0;
			boolean RFlagX = LRPoint.x - RPoint.x < 0;
			if (LFlagX != RFlagX) {
				return 4; // turn back
			}
			boolean LFlagY = LLPoint.y - LPoint.y < 0;
			boolean RFlagY = LRPoint.y - RPoint.y < 0;
			// Fails when both points of a pair lie lower on screen than their outermost
			// counterparts.
			if (LFlagY && RFlagY) {
				return 5; // turn back
			}
		}
		return 0;
	}

	private static boolean isInRange(List<Point> points) {
		Point startPoint = points.get(0);
		Point endPoint = points.get(points.size() - 1);
		int distance = Utils.distance(startPoint.x, startPoint.y, endPoint.x,
				endPoint.y);
		// Start and end closer than 120 pixels fail the check.
		if (distance < MIN_DISTANCE) {
			return false;
		} else {
			return true;
		}
	}
}
