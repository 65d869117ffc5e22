/*
 * Runs floating overlay windows from a service. Each subclass keeps its windows in the static map
 * under its own class, keyed by int id, and the static show, close and closeAll send intents that
 * onStartCommand turns into the instance methods. show builds a Window on first use, asking the
 * subclass first for parameters and then for its view; hide takes the window off screen and posts
 * a notification; close removes it after its animation and stops the service once none are left.
 * Touches go through onTouchHandleMove, which sorts them into clicks, double clicks, long clicks
 * and drags and restarts the idle timer. Window.Editor changes size and position, and commit
 * applies them.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Service that draws floating windows over other apps. Each subclass is one service whose windows
 * are keyed by an int id; the static show, close and closeAll reach it through intents.
 */
public abstract class StandOutWindow extends Service {

	public static final String ACTION_SHOW = "SHOW";
	public static final String ACTION_CLOSE = "CLOSE";
	public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
	/**
	 * The window id travels under this key; an intent without it reads as id 0.
	 */
	private static final String EXTRA_ID = "id";
	/**
	 * Used only from Android O on, where hide creates the channel before posting.
	 */
	private static final String CHANNEL_ID = "standout_hidden";

	/**
	 * Every window that exists, shown or hidden, by service class and id.
	 */
	private static final HashMap<Class<?>, SparseArray<Window>> sWindows = new HashMap<Class<?>, SparseArray<Window>>();

	/**
	 * These are single bits of Window.flags, tested with Utils.isSet; getFlags supplies them once,
	 * when a window is built.
	 */
	public static class StandOutFlags {
		public static final int FLAG_BODY_MOVE_ENABLE = 1;
		public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 1;
		public static final int FLAG_DOUBLE_CLICK_ENABLE = 1 << 2;
		public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 3;
		public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 4;
		public static final int FLAG_AUTO_ADJUST_POSITION = 1 << 5;
	}

	protected WindowManager mWindowManager;
	private NotificationManager mNotificationManager;
	/**
	 * Delayed work runs on the main looper: the idle timers, the removal after a close animation,
	 * and the position animation it is handed to.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Used after show and after each touch ends; the starting value 0 means no idle timer at all.
	 */
	private int mIdleDuration;

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		// startService also starts the service when it isn't running, so this works from any
		// Context.
		context.startService(getShowIntent(context, cls, id));
	}

	public static void close(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id));
	}

	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id);
	}

	/**
	 * Also true for a hidden window, because hide keeps it in the map; false once it is closed.
	 */
	public static boolean isShowed(int id, Class<? extends StandOutWindow> cls) {
		SparseArray<Window> windows = sWindows.get(cls);
		return windows != null && windows.get(id) != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action changes nothing, but the check below still runs.
		if (intent != null) {
			int id = intent.getIntExtra(EXTRA_ID, 0);
			if (ACTION_SHOW.equals(intent.getAction())) {
				show(id);
			} else if (ACTION_CLOSE.equals(intent.getAction())) {
				close(id);
			} else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
				closeAll();
			}
		}
		// Example: a CLOSE for an unknown id on a freshly started service leaves the map empty, so
		// the service stops at once.
		if (windows().size() == 0) {
			stopSelf();
		}
		// The system won't recreate the service on its own after killing it.
		return START_NOT_STICKY;
	}

	private SparseArray<Window> windows() {
		// Keyed by the running subclass, so two subclasses never share ids. The entry is made on
		// first use, so the result is never null.
		SparseArray<Window> windows = sWindows.get(getClass());
		if (windows == null) {
			windows = new SparseArray<Window>();
			sWindows.put(getClass(), windows);
		}
		return windows;
	}

	public Window getWindow(int id) {
		return windows().get(id);
	}

	/**
	 * Creates the window on first show; shows a hidden one again; only focuses a shown one.
	 */
	public final synchronized void show(int id) {
		Window window = getWindow(id);
		if (window == null) {
			window = new Window(id);
			// getParams runs first: the subclasses keep the window there and use it while building.
			window.setLayoutParams(getParams(id, window));
			// The subclass fills the frame, which is child 0 of the window and the view the show
			// and close animations play on.
			createAndAttachView(id, window.frame);
			// Put in the map only after building, so isShowed stays false while the subclass
			// builds the view.
			windows().put(id, window);
		} else if (window.shown) {
			focus(id);
			return;
		}
		// A hidden window also arrives here and is added again with the parameters it kept.
		window.shown = true;
		mWindowManager.addView(window, window.getLayoutParams());
		// Drops the notification that hide posted for this id.
		mNotificationManager.cancel(notificationId(id));

		Animation animation = getShowAnimation(id);
		if (animation != null) {
			window.getChildAt(0).startAnimation(animation);
		}
		onShow(id, window);
		focus(id);
		startIdle(window, mIdleDuration);
	}

	/**
	 * Removes the view but keeps the window; the notification brings it back.
	 */
	public final synchronized void hide(int id) {
		Window window = getWindow(id);
		// A window without FLAG_WINDOW_HIDE_ENABLE ignores hide and stays on screen.
		if (window == null || !window.shown || !Utils.isSet(window.flags, StandOutFlags.FLAG_WINDOW_HIDE_ENABLE)) {
			return;
		}
		window.shown = false;
		window.focused = false;
		// The idle runnable checks shown anyway; removing it just avoids a pointless callback.
		mHandler.removeCallbacks(window.idle);
		mWindowManager.removeView(window);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getAppName(),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(getHiddenIcon())
				.setContentTitle(getHiddenNotificationTitle(id))
				.setContentText(getHiddenNotificationMessage(id))
				.setAutoCancel(true);
		Intent intent = getHiddenNotificationIntent(id);
		if (intent != null) {
			// The id as request code gives each window its own PendingIntent; FLAG_UPDATE_CURRENT
			// lets a later hide of the same id replace its extras.
			builder.setContentIntent(PendingIntent.getService(this, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		mNotificationManager.notify(notificationId(id), builder.build());
	}

	/**
	 * onClose returning true keeps the window. The view goes once the close animation has played.
	 */
	public final synchronized void close(int id) {
		final Window window = getWindow(id);
		if (window == null || onClose(id, window)) {
			return;
		}
		// Removed from the map first, so a second close for the same id returns at once and
		// isShowed is already false.
		windows().remove(id);
		mHandler.removeCallbacks(window.idle);
		mNotificationManager.cancel(notificationId(id));
		if (window.shown) {
			window.shown = false;
			Animation animation = getCloseAnimation(id);
			// With no animation the delay is 0 and the removal still happens on a later turn of
			// the main loop.
			long duration = 0;
			if (animation != null) {
				window.getChildAt(0).startAnimation(animation);
				duration = animation.computeDurationHint();
			}
			// The view leaves the window manager only after the fade has had time to play.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mWindowManager.removeView(window);
				}
			}, duration);
		}
		// When animated, onClosed runs while the view is still on screen.
		onClosed(id, window);
		if (windows().size() == 0) {
			stopSelf();
		}
	}

	public final synchronized void closeAll() {
		SparseArray<Window> windows = windows();
		// The ids are copied first because close removes entries, and reading keyAt while removing
		// would skip windows.
		int[] ids = new int[windows.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = windows.keyAt(i);
		}
		for (int id : ids) {
			close(id);
		}
	}

	public final synchronized void focus(int id) {
		Window window = getWindow(id);
		if (window != null && window.shown && !window.focused
				&& !Utils.isSet(window.flags, StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
			window.focused = true;
			// Clearing FLAG_NOT_FOCUSABLE lets the window take key events; commit pushes the
			// change only while it is shown.
			window.getLayoutParams().flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			window.edit().commit();
			onFocusChange(id, window, true);
		}
	}

	public final synchronized void unfocus(int id) {
		Window window = getWindow(id);
		if (window != null && window.focused) {
			window.focused = false;
			// Setting the flag back hands key input to whatever is behind the window.
			window.getLayoutParams().flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			window.edit().commit();
			onFocusChange(id, window, false);
		}
	}

	public void setIdleDuration(int ms) {
		mIdleDuration = ms;
	}

	/**
	 * onIdle runs after ms without a touch; 0 or less starts no timer.
	 */
	public void startIdle(Window window, int ms) {
		// Only one idle timer per window is ever pending; each call restarts it.
		mHandler.removeCallbacks(window.idle);
		if (ms > 0) {
			mHandler.postDelayed(window.idle, ms);
		}
	}

	private int notificationId(int id) {
		// The class name's hash separates services and the id separates windows; int addition
		// wraps on overflow, so any hash is usable.
		return getClass().getName().hashCode() + id;
	}

	/**
	 * The screen size, less the status bar when isRemoveStatusBarHeight.
	 */
	private Point getDisplaySize() {
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		// Example: a 1920 px high screen with a 63 px status bar gives 1857. When the platform has
		// no status_bar_height resource, the id is 0 and the full height is kept.
		if (isRemoveStatusBarHeight()) {
			int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resId > 0) {
				height -= getResources().getDimensionPixelSize(resId);
			}
		}
		return new Point(metrics.widthPixels, height);
	}

	/**
	 * Integer.MIN_VALUE centres, Integer.MAX_VALUE puts the window at the far edge.
	 */
	private static int place(int pos, int size, int displaySize) {
		// Example: display 1080 and size 200 give 440 for MIN_VALUE and 880 for MAX_VALUE; any
		// other value is kept as it is, even off screen.
		if (pos == Integer.MIN_VALUE) {
			return (displaySize - size) / 2;
		} else if (pos == Integer.MAX_VALUE) {
			return displaySize - size;
		}
		return pos;
	}

	/**
	 * pos moved, if need be, so that size fits between 0 and displaySize.
	 */
	private static int keepOnScreen(int pos, int size, int displaySize) {
		// Example: display 1080 and size 200 turn 950 into 880 and -30 into 0. A window wider than
		// the display always gets 0.
		return Math.max(0, Math.min(pos, displaySize - size));
	}

	protected abstract String getAppName();

	protected abstract int getAppIcon();

	protected abstract void createAndAttachView(int id, FrameLayout frame);

	/**
	 * LayoutParams is an inner class of the service, so subclasses build it with this service as
	 * outer instance.
	 */
	protected abstract LayoutParams getParams(int id, Window window);

	/**
	 * 0 means no body moving, no hiding, no double click, no edge limits and a focusable window.
	 */
	protected int getFlags(int id) {
		return 0;
	}

	protected int getHiddenIcon() {
		return getAppIcon();
	}

	protected String getHiddenNotificationTitle(int id) {
		return getAppName();
	}

	protected String getHiddenNotificationMessage(int id) {
		return "";
	}

	protected Intent getHiddenNotificationIntent(int id) {
		return null;
	}

	/**
	 * Returning null from either animation method shows or removes the window without animating.
	 */
	protected Animation getShowAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
	}

	protected Animation getCloseAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
	}

	/**
	 * Called once the window is on screen; the result is not used.
	 */
	protected boolean onShow(int id, Window window) {
		return false;
	}

	/**
	 * Returning true cancels the close.
	 */
	protected boolean onClose(int id, Window window) {
		return false;
	}

	protected void onClosed(int id, Window window) {
	}

	/**
	 * Returning true consumes the key.
	 */
	protected boolean onKeyEvent(int id, Window window, KeyEvent event) {
		return false;
	}

	protected boolean onFocusChange(int id, Window window, boolean focus) {
		return false;
	}

	/**
	 * Every touch on the window body comes here. One finger clicks, long clicks or drags (the
	 * body moves only with FLAG_BODY_MOVE_ENABLE); a second finger turns the touch into neither.
	 */
	protected boolean onTouchHandleMove(int id, Window window, View view, MotionEvent event) {
		// Raw screen coordinates are used because the window moves under the finger; coordinates
		// relative to the view would shift with it.
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// No idle timer runs while the finger is down; UP and CANCEL start it again.
			mHandler.removeCallbacks(window.idle);
			window.statPoints.clean();
			window.gesturePoints.clear();
			window.dragged = false;
			window.multiTouch = false;
			// Each touch gets a fresh long-click task on the shared thread pool; it is cancelled
			// as soon as the touch becomes a drag, gets a second finger or ends.
			window.longClick = new LongClickedThread(this);
			window.longClick.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// onMove may put the window back in place, so the drag starts from where it is after.
			onMove(id, window, view, event);
			window.downX = rawX;
			window.downY = rawY;
			// Read after onMove so that the drag starts from where onMove left the window.
			window.startX = window.getLayoutParams().x;
			window.startY = window.getLayoutParams().y;
			window.addPoint(rawX, rawY);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			window.multiTouch = true;
			window.cancelLongClick();
			break;
		case MotionEvent.ACTION_MOVE:
			if (window.multiTouch) {
				break;
			}
			int dx = rawX - window.downX;
			int dy = rawY - window.downY;
			// Example: with a touch slop of 24 px, a move of dx 20 and dy 15 gives distance 25, so
			// the touch becomes a drag and stops counting as a long click.
			if (!window.dragged && Utils.distance(0, 0, dx, dy) > ViewConfiguration.get(this).getScaledTouchSlop()) {
				window.dragged = true;
				window.cancelLongClick();
			}
			if (window.dragged && Utils.isSet(window.flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
				// The position is start plus the total offset rather than a sum of small steps, so
				// nothing drifts; setPosition applies the edge limits when that flag is set.
				window.edit().setPosition(window.startX + dx, window.startY + dy).commit();
			}
			window.addPoint(rawX, rawY);
			onMove(id, window, view, event);
			break;
		case MotionEvent.ACTION_UP:
			// Read before cancelling: when the long-click task reports finished, this up does not
			// also click.
			boolean longClicked = window.longClick != null && window.longClick.isFinished();
			window.cancelLongClick();
			if (window.multiTouch) {
				// two fingers: the caller's gestures, neither a click nor a drag
			} else if (!window.dragged) {
				if (!longClicked) {
					click(id, window, view, event);
				}
			} else {
				endDrag(window);
			}
			// The idle timer starts over after every touch, whatever kind it was.
			startIdle(window, mIdleDuration);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled touch neither clicks nor ends a drag.
			window.cancelLongClick();
			startIdle(window, mIdleDuration);
			break;
		}
		// Always consuming the event keeps the rest of the gesture coming to the window after
		// ACTION_DOWN.
		return true;
	}

	/**
	 * With FLAG_DOUBLE_CLICK_ENABLE the click waits; a second click meanwhile makes it a double
	 * click.
	 */
	private void click(int id, Window window, View view, MotionEvent event) {
		if (!Utils.isSet(window.flags, StandOutFlags.FLAG_DOUBLE_CLICK_ENABLE)) {
			onClicked(id, window, view, event);
		} else if (window.pendingClick != null && !window.pendingClick.isCancelled()
				&& window.pendingClick.getStatus() != AsyncTask.Status.FINISHED) {
			window.pendingClick.cancel(true);
			window.pendingClick = null;
			onDoubleClicked(id, window, view, event);
		} else {
			// The event is copied with obtain because the one passed in is reused once dispatch
			// returns.
			window.pendingClick = new OnClickedDelayThread(this, id, window, view, MotionEvent.obtain(event));
			window.pendingClick.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * With FLAG_AUTO_ADJUST_POSITION the window glides to the side edge nearest to where the
	 * finger was heading.
	 */
	private void endDrag(Window window) {
		if (Utils.isSet(window.flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
			Window.Editor edit = window.edit();
			Point end = new Point(window.getLayoutParams().x, window.getLayoutParams().y);
			if (Utils.isSet(window.flags, StandOutFlags.FLAG_AUTO_ADJUST_POSITION)) {
				// The edge follows the x of statPoints' virtual point rather than the window's
				// centre; y is only kept on screen.
				end = edit.getEdgePoint(window.statPoints.getVirtualPoint().x, end.y);
				edit.adjustPosition(end);
			}
			// onFinalMove gets the target point while the glide toward it may still be running.
			onFinalMove(window, end.x, end.y);
		}
		// This check runs over the whole touch path whether or not the body can move.
		if (GestureUtils.isBottomGesture(window.gesturePoints) == 0) {
			onButtomGestureAction();
		}
	}

	protected void onMove(int id, Window window, View view, MotionEvent event) {
	}

	protected void onClicked(int id, Window window, View view, MotionEvent event) {
	}

	protected void onDoubleClicked(int id, Window window, View view, MotionEvent event) {
	}

	protected void onLongClicked() {
	}

	protected void doOnClicked(int id, Window window, View view, MotionEvent event) {
		onClicked(id, window, view, event);
	}

	protected void onIdle(Window window) {
	}

	public void onFinalMove(Window window, int x, int y) {
	}

	protected void onScreenChanged(Window window, boolean fullscreen) {
	}

	protected void onButtomGestureAction() {
	}

	public boolean isRemoveStatusBarHeight() {
		return false;
	}

	public Point getStartPoint(Window window) {
		return null;
	}

	/**
	 * A floating window. Child 0 is the frame given to createAndAttachView.
	 */
	public class Window extends FrameLayout {
		public int flags;
		public int id;
		final FrameLayout frame;
		/**
		 * False for a window that was hidden: it stays in the map but is off screen.
		 */
		boolean shown;
		boolean focused;
		/**
		 * Kept apart from the view's own parameters so that the Editor and getParams work before
		 * the window is attached.
		 */
		private StandOutWindow.LayoutParams params;

		// the touch under way
		private int downX, downY, startX, startY;
		private boolean dragged, multiTouch;
		private LongClickedThread longClick;
		private OnClickedDelayThread pendingClick;
		private final StatPointContainer statPoints = new StatPointContainer(3);
		private final ArrayList<Point> gesturePoints = new ArrayList<Point>();

		final Runnable idle = new Runnable() {
			@Override
			public void run() {
				// A timer left over from before a hide does nothing.
				if (shown) {
					onIdle(Window.this);
				}
			}
		};

		Window(int id) {
			super(StandOutWindow.this);
			this.id = id;
			// Read once here; later changes to the public field take effect on the next touch or
			// edit.
			flags = getFlags(id);
			frame = new FrameLayout(getContext());
			addView(frame);
			setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Reports whether the system UI switched to full screen, for example when
					// another app hides the status bar.
					onScreenChanged(Window.this, (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
				}
			});
		}

		private void addPoint(int x, int y) {
			statPoints.add(x, y);
			gesturePoints.add(new Point(x, y));
		}

		private void cancelLongClick() {
			if (longClick != null) {
				longClick.cancel(true);
			}
		}

		public Editor edit() {
			return new Editor();
		}

		/**
		 * The window's own parameters, also before it is attached.
		 */
		@Override
		public StandOutWindow.LayoutParams getLayoutParams() {
			return params;
		}

		@Override
		public void setLayoutParams(ViewGroup.LayoutParams params) {
			if (params instanceof StandOutWindow.LayoutParams) {
				// Parameters of any other type reach the view but not this field, so the Editor
				// keeps editing the old ones.
				this.params = (StandOutWindow.LayoutParams) params;
			}
			super.setLayoutParams(params);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// The subclass sees each key first; when it returns false the normal dispatch runs.
			return onKeyEvent(id, this, event) || super.dispatchKeyEvent(event);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// FLAG_WATCH_OUTSIDE_TOUCH makes the system send this for taps elsewhere, which drop
			// focus so other apps get the keys.
			if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
				unfocus(id);
				return true;
			}
			return super.dispatchTouchEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only touches that no child consumed arrive here.
			return onTouchHandleMove(id, this, this, event);
		}

		public class Editor {
			public int displayWidth;
			public int displayHeight;

			Editor() {
				// The display size is taken once per Editor, so call edit again after the screen
				// may have turned.
				Point size = getDisplaySize();
				displayWidth = size.x;
				displayHeight = size.y;
			}

			public Editor setSize(int width, int height) {
				return setSize(width, height, false);
			}

			/**
			 * skipLimits lets the window leave the screen even with FLAG_WINDOW_EDGE_LIMITS_ENABLE.
			 */
			public Editor setSize(int width, int height, boolean skipLimits) {
				// Only params change here; nothing reaches the screen until commit.
				params.width = width;
				params.height = height;
				if (!skipLimits) {
					limit();
				}
				return this;
			}

			public Editor setPosition(int x, int y) {
				return setPosition(x, y, false);
			}

			public Editor setPosition(int x, int y, boolean skipLimits) {
				// place uses the current width and height, so set the size before a centred or
				// far-edge position.
				params.x = place(x, params.width, displayWidth);
				params.y = place(y, params.height, displayHeight);
				if (!skipLimits) {
					limit();
				}
				return this;
			}

			private void limit() {
				if (Utils.isSet(flags, StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
					params.x = keepOnScreen(params.x, params.width, displayWidth);
					params.y = keepOnScreen(params.y, params.height, displayHeight);
				}
			}

			public void commit() {
				// On a hidden window commit only keeps the values, and show applies them later.
				if (shown) {
					mWindowManager.updateViewLayout(Window.this, params);
				}
			}

			public void adjustPosition(Point to) {
				adjustPosition(to, false);
			}

			/**
			 * Animates the window to the point; null means the nearest left or right edge, with y
			 * kept on screen, reported through onFinalMove as a drag's end is.
			 */
			public void adjustPosition(Point to, boolean skipLimits) {
				if (to == null) {
					// Example: width 150 at x 400 has its centre at 475, left of 540 on a 1080
					// screen, so it goes to x 0.
					to = getEdgePoint(params.x + params.width / 2, params.y);
					onFinalMove(Window.this, to.x, to.y);
				} else if (!skipLimits && Utils.isSet(flags, StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
					to = new Point(keepOnScreen(to.x, params.width, displayWidth),
							keepOnScreen(to.y, params.height, displayHeight));
				}
				// Moves from the current point to the target over 250 ms.
				AdjustPositionThread thread = new AdjustPositionThread(mHandler)
						.setCurrentXY(params.x, params.y).setToXY(to.x, to.y).setDuration(250);
				thread.setWindow(Window.this);
				thread.setup();
				thread.execute();
			}

			/**
			 * The left edge when centreX is in the left half of the screen, else the right edge.
			 */
			Point getEdgePoint(int centreX, int y) {
				// Example: displayWidth 1080 and width 150 give 0 for centre 400 and 930 for
				// centre 700.
				int x = centreX < displayWidth / 2 ? 0 : displayWidth - params.width;
				return new Point(x, keepOnScreen(y, params.height, displayHeight));
			}
		}
	}

	/**
	 * An overlay window's parameters, top-left based.
	 */
	public class LayoutParams extends WindowManager.LayoutParams {

		public LayoutParams(int id, int width, int height, int x, int y) {
			// From Android O only TYPE_APPLICATION_OVERLAY may draw over other apps.
			// NOT_TOUCH_MODAL passes touches outside to the windows behind, WATCH_OUTSIDE_TOUCH
			// reports them, and NOT_FOCUSABLE holds until focus clears it.
			super(width, height, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH | FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			// Top-left gravity makes x and y plain offsets from the top-left corner, which place
			// and keepOnScreen assume.
			gravity = Gravity.TOP | Gravity.LEFT;
			// Needs the window manager, so the service's onCreate must have run first.
			Point size = getDisplaySize();
			this.x = place(x, width, size.x);
			this.y = place(y, height, size.y);
		}
	}
}
