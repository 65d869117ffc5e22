/*
 * Does the system's part for the tests. Each started service intent is run on demand, with one
 * ServiceController per service class name kept in a static map until that service stops itself.
 * Callers can fetch the running instance by class. reset() must run before each test, because the
 * app keeps instances, enabled flags and StandOutWindow's window map in static fields that persist
 * across tests in one JVM. The other helpers idle the main looper, send one- and two-finger
 * touches, install launcher, home and running apps, and pick an app from the picker.
 */
package dallador.android.switchapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import dallador.android.switchapps.command.ActionCommandManager;
import dallador.android.switchapps.utils.Util;

import wei.mark.standout.StandOutWindow;

/**
 * Test helper: plays the system's part. It runs the services the app starts (one instance per
 * class, destroyed when it stops itself), delivers touches and clears the app's static state,
 * which outlives a test in the host.
 */
public class Host {
	/**
	 * Keyed by class name, so a second start of the same class reaches the existing instance, as
	 * with one system service.
	 */
	private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	/**
	 * Grows across all deliveries like system start ids; reset() leaves it alone, so it keeps
	 * counting between tests.
	 */
	private static int startId;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void reset() throws Exception {
		// Drops the controllers without destroying their services.
		services.clear();
		SwitcherButton.instance = null;
		FavoriteApps.instance = null;
		FavoriteApps.reloadCaches = false;
		FavoriteApps.targetPosition = -1;
		SoftButtons.instance = null;
		// Set by reflection because these fields are not reachable from here.
		setStatic(FavoriteApps.class, "enabled", false);
		setStatic(TaskSwitcher.class, "enabled", false);
		setStatic(ActionCommandManager.class, "instance", null);
		// The image loader is destroyed only when initialised, and Util's reference to it is
		// cleared too.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		setStatic(Util.class, "mImageLoader", null);
		// Clears StandOutWindow's private static window map so no window from an earlier test
		// counts as shown.
		Field windows = StandOutWindow.class.getDeclaredField("sWindows");
		windows.setAccessible(true);
		((Map<?, ?>) windows.get(null)).clear();
	}

	/**
	 * The field must be static: with a null receiver, Field.set on an instance field throws
	 * NullPointerException.
	 */
	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Delivers every service intent started so far, as the system would.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void deliver() throws Exception {
		Intent intent;
		// getNextStartedService consumes the queue, so this loop also runs services started while
		// delivering, until none are left.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController controller = services.get(name);
			if (controller == null) {
				// The first start of a class creates the service with that intent.
				controller = Robolectric.buildService((Class) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, ++startId);
			// A service that called stopSelf is destroyed and forgotten, so its next start creates
			// a new instance.
			if (shadowOf((Service) controller.get()).isStoppedBySelf()) {
				services.remove(name);
				controller.destroy();
			}
		}
		// Runs the work the services posted to the main looper.
		idle();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<?> controller = services.get(cls.getName());
		// Null when the service never started or has stopped itself.
		return controller == null ? null : (T) controller.get();
	}

	/**
	 * Shows the floating button as the settings screen does, and returns the running service.
	 */
	public static SwitcherButton startButton() throws Exception {
		// Window id 1, the id LaunchTest checks for the button.
		StandOutWindow.show(app(), SwitcherButton.class, 1);
		deliver();
		return service(SwitcherButton.class);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long ms) {
		// Advances the simulated clock and runs main-looper tasks that fall due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Lets the touch timers, which run on worker threads, finish and post their results.
	 */
	public static void waitMs(long ms) throws InterruptedException {
		// A real sleep, since simulated time does not move other threads along; the idle then runs
		// what they posted.
		Thread.sleep(ms);
		idle();
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no modifier keys.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		// One halfway move: from (0, 0) to (100, 40) passes through (50, 20).
		touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	/**
	 * A touch with two fingers: action with the second finger's index, the fingers at the given
	 * points.
	 */
	public static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[][] points = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		if (action != MotionEvent.ACTION_MOVE) {
			// Non-move actions carry pointer index 1, e.g. ACTION_POINTER_DOWN (5) becomes 5 | 1
			// << 8 = 261.
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		// Two pointers with precision 1 on both axes and no device, edge or flag bits.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Opens the app picker with the intent and picks the package's app once the list is sorted.
	 */
	public static Activity pickApp(Intent intent, String packageName) throws InterruptedException {
		Activity picker = Robolectric.buildActivity(FavoriteAppsActivity.class, intent).setup().get();
		// Real time, so sorting off the main thread can finish before the grid is read.
		waitMs(300);
		GridView apps = (GridView) picker.findViewById(R.id.favGrid);
		int position = 0;
		// The loop has no bound, so the package must be in the list.
		while (!packageName.equals(((ResolveInfo) apps.getItemAtPosition(position)).activityInfo.packageName)) {
			position++;
		}
		shadowOf(apps).performItemClick(position);
		return picker;
	}

	/**
	 * Makes the pro key present with this app's signature. Only tests may do this.
	 */
	public static void becomePro() {
		// The same signature array goes to the key package and to this app's own package info, so
		// their signatures match.
		Signature[] signatures = { new Signature("abcd") };
		PackageInfo key = new PackageInfo();
		key.packageName = "dallador.android.switchappskey";
		key.signatures = signatures;
		shadowOf(app().getPackageManager()).installPackage(key);
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = signatures;
	}

	/**
	 * Installs a launcher app; a home app, when home is true.
	 */
	public static ComponentName installApp(String packageName, String className, boolean home) {
		ComponentName component = new ComponentName(packageName, className);
		// The process name is set to the package name.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(component).processName = packageName;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(home ? Intent.CATEGORY_HOME : Intent.CATEGORY_LAUNCHER);
		// CATEGORY_DEFAULT lets implicit startActivity and queries resolve the activity.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
		} catch (Exception e) {
			// Wraps the checked exception so callers need not declare it.
			throw new RuntimeException(e);
		}
		return component;
	}

	/**
	 * Installs and runs the apps, each in its own recent task (ids from 10), in this order.
	 */
	public static void runningApps(String... names) {
		List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		int id = 10;
		for (String name : names) {
			ComponentName component = installApp(name, name + ".Main", false);
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			// The task id and persistentId are equal, starting at 10.
			task.id = task.persistentId = id++;
			task.baseIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component);
			tasks.add(task);
			// The pid is read after the increment, so the first app gets task 10 and pid 11.
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, id, null);
			process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			processes.add(process);
		}
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// Recent tasks keep the order the names were given.
		shadowOf(am).setRecentTasks(tasks);
		shadowOf(am).setProcesses(processes);
	}
}
