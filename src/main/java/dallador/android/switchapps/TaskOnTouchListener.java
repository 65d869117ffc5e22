/*
 * Lets the user swipe one task row sideways to kill its process. Every touch event on the row's
 * scroll area passes through onTouch, which feeds a VelocityTracker and keeps the gesture state in
 * fields: the start X, the last X and whether the row is being dragged. During a drag the inner
 * layout scrolls with the finger and the icon and name fade out. On release, a fast fling or a
 * long enough drag removes the row from both of the switcher's row lists and slides the rows below
 * it up, then kills the process; any other release or a cancel restores the row.
 */
package dallador.android.switchapps;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wei.mark.standout.Utils;

public class TaskOnTouchListener implements View.OnTouchListener {

	private TaskView taskView;
	private TaskSwitcher taskSwitcher;
	private boolean downPressed;
	private boolean moving;
	private int firstX;
	private int lastX;
	/**
	 * Swipe distance, in raw screen pixels, at which a release kills the process: 40% of the
	 * switcher width, computed once here, so a width of 500 gives 200.
	 */
	private int reqWidthtoKill;
	private VelocityTracker mVelocityTracker;
	/**
	 * Upper bound passed to computeCurrentVelocity, so a flick can never report more than the
	 * system's maximum fling speed.
	 */
	private int mMaximumFlingVelocity;
	/**
	 * Horizontal travel in pixels that a gesture must pass before the row starts following the
	 * finger, so a tap or a small wobble leaves the row still.
	 */
	private static short THRESHOLD = 10;
	private LinearLayout task_layout;
	private ImageView iconView;
	private TextView nameView;
	private String processName;
	
	public TaskOnTouchListener(TaskView taskView, TaskSwitcher taskSwitcher) {
		this.taskView = taskView;
		this.taskSwitcher = taskSwitcher;
		processName = taskView.getTaskInfo().getProcessName();
		task_layout = (LinearLayout) taskView.findViewById(R.id.task_layout);
		iconView = (ImageView) taskView.findViewById(R.id.icon);
		nameView = (TextView) taskView.findViewById(R.id.name);
		reqWidthtoKill = taskSwitcher.getLayoutWidth() * 40 / 100;
		final ViewConfiguration configuration = ViewConfiguration.get(taskSwitcher);
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Obtained lazily on the first event of a gesture; recycled on ACTION_UP once the velocity
		// is read, before a kill removes the row (which sends this listener ACTION_CANCEL), or on
		// ACTION_CANCEL.
		if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        
        // Computed from lastX and firstX as the previous event left them, before this event
        // updates them, so the threshold test on a MOVE uses the position of the MOVE before it.
        final int deltaX = lastX - firstX;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPressed = true;
			moving = false;
			// Raw screen X is used for every position, and the start and last positions are reset
			// together so a new gesture begins with zero travel.
			firstX = lastX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Handles a MOVE that arrives without a DOWN first: the current point becomes the
			// start of the gesture.
			if (!downPressed) {
				downPressed = true;
				firstX = lastX = (int) event.getRawX();
			}
			lastX = (int) event.getRawX();
			// Once the threshold is passed, moving stays true until UP or CANCEL, so the row keeps
			// following the finger even when it returns to within 10 pixels of the start.
			if (moving || Math.abs(deltaX) > THRESHOLD) {
				moving = true;

				int aX = (int) event.getRawX();
				int currentX = firstX - aX;
				// scrollTo takes the opposite sign of the drag: dragging 100 px right gives
				// currentX = -100, which shifts the content 100 px to the right.
				task_layout.scrollTo(currentX, 0);

				// fade icon and name as the row is dragged towards the kill distance
				int dX;
				if (Math.abs(currentX) > reqWidthtoKill) {
					dX = reqWidthtoKill;
				} else {
					dX = Math.abs(currentX);
				}
				// Distance is clamped at the kill width, so alpha only falls to zero. With a kill
				// width of 200 and a drag of 100: percentage = 50, value = 255 - 127 = 128; at 200
				// or beyond, value = 0.
				int percentage = Math.abs(dX) * 100 / reqWidthtoKill;
				int value = 255 - percentage * 255 / 100;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					iconView.setAlpha(value);
				} else {
					iconView.setImageAlpha(value);
				}
				nameView.setTextColor(Color.argb(value, 0, 0, 0));
			}
			break;
		case MotionEvent.ACTION_UP:
			int currX = (int) event.getRawX();
			downPressed = false;
			moving = false;
            
            final VelocityTracker velocityTracker = mVelocityTracker;
            // Units of 1000 give pixels per second.
            velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
            final float velocityX = velocityTracker.getXVelocity();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
           
			// Either test kills, in either direction: a flick faster than 500 px/s even over a
			// short distance, or a slow drag of at least the kill width measured from the start
			// point.
			if ((Math.abs(velocityX)>500) || (Math.abs(currX - firstX) >= reqWidthtoKill)) {
				
				
				// Process Kill
				int index;
				// The lookup and the removal share one lock, so index is the row's position in the
				// list before it was removed.
				synchronized (taskSwitcher.taskViewList) {
                                        index = taskSwitcher.taskViewList.indexOf(taskView);
                                        taskSwitcher.taskViewList.remove(taskView);
				}
                                taskSwitcher.taskList.removeView(taskView);
                                // Size is counted after the removal, so rows index to size - 1 are
                                // the ones that were below the removed row.
                                int size = taskSwitcher.taskViewList.size();
                                if(size > 0) {
                                        final LinearLayout dummyView = new LinearLayout(taskView.getContext());
                                        LinearLayout.LayoutParams params =
                                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.pixelToDIP(taskView.getContext(), 54));
                                        dummyView.setLayoutParams(params);
                                        // A removed bottom row leaves nothing to slide, and no
                                        // placeholder.
                                        if (index < size) taskSwitcher.taskList.addView(dummyView);
                                        for (int i = index; i<size; i++) {
                                                View view = taskSwitcher.taskViewList.get(i);
                                                // Each row below starts its animation one row height
                                                // lower (Y from 100% of its own height to 0) and
                                                // slides up into its new place over 250 ms.
                                                TranslateAnimation move = new TranslateAnimation(
                                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                                        Animation.RELATIVE_TO_SELF, 1.0f,
                                                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                                move.setDuration(250);
                                                // Only the last row's animation removes the
                                                // placeholder, so the list keeps its height until
                                                // the slide has finished.
                                                if (i==size-1) {
                                                        move.setAnimationListener(new Animation.AnimationListener() {
                                                                @Override
                                                                public void onAnimationStart(Animation animation) {}
                                                                @Override
                                                                public void onAnimationRepeat(Animation animation) {}
                                                                @Override
                                                                public void onAnimationEnd(Animation animation) {
                                                                        taskSwitcher.taskList.removeView(dummyView);
                                                                }
                                                        });
                                                }
                                                view.startAnimation(move);
                                        }
                                } else {
                                        // The removed row was the last one, so the switcher closes
                                        // instead of animating.
                                        taskSwitcher.close();
                                }
		                // The process is killed in both branches, after the rows have been
		                // updated.
		                taskSwitcher.killProcess(taskView.getTaskInfo());
			} else {
				// Release below both thresholds: the row snaps back and the icon and name return
				// to full opacity.
				task_layout.scrollTo(0, 0);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					iconView.setAlpha(255);
				} else {
					iconView.setImageAlpha(255);
				}
				nameView.setTextColor(Color.BLACK);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			downPressed = false;
			moving = false;
			// A cancel restores the row just as a short release does, and never kills.
			task_layout.scrollTo(0, 0);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				iconView.setAlpha(255);
			} else {
				iconView.setImageAlpha(255);
			}
			nameView.setTextColor(Color.BLACK);
			mVelocityTracker.recycle();
            mVelocityTracker = null;
			break;
		default:
			break;
		}

		// Returning true consumes every event, so the HorizontalScrollView never handles the drag
		// itself.
		return true;
	}

}
