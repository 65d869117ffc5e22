/*
 * Turns each Android MotionEvent into a MultiTouchMotionEvent that holds screen coordinates per
 * pointer id, and hands it with the raw event to the MultiTouchSupport callback. The manager keeps
 * each pointer's down position across events, so getDownX and getDownY read positions recorded by
 * earlier calls to onTouchEvent.
 */
package dallador.android.lib.touch;

import android.graphics.Point;
import android.view.MotionEvent;

public class MultiTouchManager {

	private MultiTouchSupport mts;
	/**
	 * Screen position where each pointer went down, indexed by pointer id 0 to 9; it is reset on
	 * every first-finger down.
	 */
	private Point[] downPoints;

	public MultiTouchManager(MultiTouchSupport mts) {
		this.mts = mts;
		this.downPoints = new Point[10];
	}

	public class MultiTouchMotionEvent {

		private int action;
		private int pointerId;
		private int pointerIndex;
		private Point[] points;
		private int pointerCount;
		private MultiTouchManager mtm;

		private MultiTouchMotionEvent(MultiTouchManager mtm) {
			this.action = -1;
			this.pointerId = -1;
			this.pointerIndex = -1;
			this.mtm = mtm;
		}

		private void setAction(int action) {
			this.action = action;
		}

		public int getAction() {
			return action;
		}

		public int getPointerId() {
			return pointerId;
		}

		private void setPointerId(int pointerId) {
			this.pointerId = pointerId;
		}

		public int getPointerIndex() {
			return pointerIndex;
		}

		private void setPointerIndex(int pointerIndex) {
			this.pointerIndex = pointerIndex;
		}

		/**
		 * Indexed by pointer id, not by pointer index; ids absent from the current event have no
		 * point.
		 */
		public int getX(int pointerId) {
			return points[pointerId].x;
		}

		public int getY(int pointerId) {
			return points[pointerId].y;
		}

		public int getDownX(int pointerId) {
			return mtm.downPoints[pointerId].x;
		}

		public int getDownY(int pointerId) {
			return mtm.downPoints[pointerId].y;
		}

		public int getPointerCount() {
			return pointerCount;
		}

	}
	
	public boolean onTouchEvent(MotionEvent event) {

		MultiTouchMotionEvent mtme = new MultiTouchMotionEvent(this);

		int pointerId = 0, pointerIndex = 0;
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		// Raw values 0 and 1 are ACTION_DOWN and ACTION_UP, which concern pointer index 0.
		if (action == 0) {
			downPoints = new Point[10];
			pointerId = event.getPointerId(0);
			mtme.setPointerId(pointerId);
			pointerIndex = 0;
			mtme.setPointerIndex(pointerIndex);
		} else if (action == 1) {
			pointerId = event.getPointerId(0);
			mtme.setPointerId(pointerId);
			pointerIndex = 0;
			mtme.setPointerIndex(pointerIndex);
		}

		// A secondary finger going down or up is reported as a plain down (0) or up (1) for the
		// pointer at getActionIndex, so callers handle every finger alike.
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == MotionEvent.ACTION_POINTER_UP) {
			pointerIndex = event.getActionIndex();
			pointerId = event.getPointerId(pointerIndex);
			mtme.setPointerId(pointerId);
			if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
				action = 0;
			} else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
				action = 1;
			}
			mtme.setPointerIndex(pointerIndex);
		}

		if (action == 0) {
			// Adds the view-to-screen offset taken from pointer 0: with getRawX 120 and getX(0) 20
			// the offset is 100, so a pointer at getX 50 is stored at x 150.
			int x = (int) (event.getX(pointerIndex) + event.getRawX() - event
					.getX(0));
			int y = (int) (event.getY(pointerIndex) + event.getRawY() - event
					.getY(0));
			Point point = new Point(x, y);
			downPoints[pointerId] = point;
		}
		float diffX = event.getRawX() - event.getX(0);
		float diffY = event.getRawY() - event.getY(0);

		int pointerCount = event.getPointerCount();
		mtme.pointerCount = pointerCount;
		mtme.points = new Point[10];
		for (int i = 0; i < pointerCount; i++) {
			int x = (int) (event.getX(i) + diffX);
			int y = (int) (event.getY(i) + diffY);
			Point point = new Point(x, y);
			mtme.points[event.getPointerId(i)] = point;
		}

		mtme.setAction(action);

		return mts.onMultiTouchEvent(mtme, event);

	}

	public static interface MultiTouchSupport {
		public boolean onMultiTouchEvent(MultiTouchMotionEvent mtme, MotionEvent e);
	}

}
