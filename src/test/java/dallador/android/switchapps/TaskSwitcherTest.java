/*
 * Checks the list-style recent-apps panel that a click on the button opens. setUp turns on the
 * list style and sets double_click to 0, so one tap opens the list at once. task and install feed
 * the shadow ActivityManager and package manager with recent tasks, processes and launcher
 * activities. Tests open the list with openList, then tap rows, swipe them to kill apps, press the
 * clean icon, back or outside, or rotate. They check which rows remain, which processes were
 * killed and whether TaskSwitcher is still enabled.
 */
package dallador.android.switchapps;

import static dallador.android.switchapps.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

/**
 * The recent-apps list (the list style), opened by a click on the running button.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSwitcherTest {

	/**
	 * Built up by task(). Both lists are handed whole to the shadow on each call, so the call
	 * order sets the order of the recent list.
	 */
	private final List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
	private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	private ActivityManager am;

	@Before
	public void setUp() throws Exception {
		reset();
		// The shadow keeps its killed processes statically, so they are cleared here and wasKilled
		// sees only this test.
		ShadowProcess.clearKilledProcesses();
		am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.key_recentapps_style), true).commit();
		// A double_click of 0 makes one tap act at once, so openList needs no wait.
		app().getSharedPreferences("pro_settings", 0).edit().putInt("double_click", 0).commit();
	}

	/**
	 * A recent task of the package; running gives it a process, taskId -1 means its task is gone.
	 */
	private void task(String pkg, String cls, boolean launcher, boolean running, int taskId) {
		ComponentName component = new ComponentName(pkg, cls);
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.id = taskId;
		// The id counts from the list size before adding: 100, 101 and so on.
		task.persistentId = 100 + tasks.size();
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
		if (launcher) {
			task.baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		tasks.add(task);
		if (running) {
			// The pid counts from the size after adding, so the first task's process is 1001 and
			// the second's 1002.
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1000 + tasks.size(), null);
			process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			processes.add(process);
		}
		// Both lists are set again on every call, so the shadow always holds every task added so
		// far.
		shadowOf(am).setRecentTasks(tasks);
		shadowOf(am).setProcesses(processes);
	}

	private void install(String pkg, String cls) {
		installApp(pkg, cls, false);
	}

	private TaskSwitcher openList() throws Exception {
		StandOutWindow.Window button = startButton().getWindow(1);
		// A single tap opens the list, and deliver() starts the list service that service(...)
		// then returns.
		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		touch(button, MotionEvent.ACTION_UP, 5, 5);
		deliver();
		return service(TaskSwitcher.class);
	}

	/**
	 * The app in front, then a, b and c (processes 1002 to 1004), all running.
	 */
	private void threeApps() {
		for (String name : new String[] { "first", "a", "b", "c" }) {
			install("com.example." + name, "com.example." + name + ".Main");
			// Every task gets the live id 10, unlike the -1 of a task that is gone.
			task("com.example." + name, "com.example." + name + ".Main", true, true, 10);
		}
	}

	private String nameOf(View row) {
		// A row is named by the class of its task intent's component.
		return ((TaskView) row).getTaskInfo().getIntent().getComponent().getClassName();
	}

	@Test
	public void listsRunningAppsAndTappingOneStartsItAndCloses() throws Exception {
		install("com.example.first", "com.example.first.Main");
		install("com.example.a", "com.example.a.Main");
		install("com.example.b", "com.example.b.Main");
		install("com.example.c", "com.example.c.Main");
		install("com.example.c", "com.example.c.Other");
		installApp("com.example.home", "com.example.home.Home", true);
		task("com.example.first", "com.example.first.Main", true, true, 1); // the app in front
		task("com.example.a", "com.example.a.Main", true, true, -1);
		task(app().getPackageName(), MainPreferenceActivity.class.getName(), true, true, 2);
		task("com.example.home", "com.example.home.Home", false, true, 3);
		task("com.example.b", "com.example.b.Main", true, false, 4); // not running
		task("com.example.c", "com.example.c.Other", false, true, 5); // not a launcher task

		// Expected rows: the front app, this app, home, a task with no process and a task that is
		// not running are left out. a stays despite its -1 id, and c shows as its launcher Main
		// rather than Other.
		TaskSwitcher switcher = openList();
		assertTrue(TaskSwitcher.isEnabled());
		LinearLayout list = switcher.taskList;
		assertEquals(2, list.getChildCount());
		assertEquals("com.example.a.Main", nameOf(list.getChildAt(0)));
		assertEquals("com.example.c.Main", nameOf(list.getChildAt(1)));
		// Each row carries the app's icon.
		assertNotNull(((TaskView) list.getChildAt(0)).getTaskInfo().getIcon());

		// Tapping the name of a's row, whose task is gone, starts the app afresh and then closes
		// the list.
		list.getChildAt(0).findViewById(R.id.name_layout).performClick();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.example.a.Main", started.getComponent().getClassName());
		deliver();
		assertFalse(TaskSwitcher.isEnabled());
		assertFalse(StandOutWindow.isShowed(TaskSwitcher.SERVICE_ID, TaskSwitcher.class));
	}

	@Test
	public void tappingAnAppWithALiveTaskBringsItForwardWithoutStartingIt() throws Exception {
		threeApps();
		TaskSwitcher switcher = openList();
		// Here a has a live task id, so the tap starts no activity but still closes the list.
		switcher.taskList.getChildAt(0).findViewById(R.id.icon_layout).performClick();
		assertNull(shadowOf(app()).getNextStartedActivity());
		deliver();
		assertFalse(TaskSwitcher.isEnabled());
	}

	@Test
	public void aSecondClickOpensNoSecondList() throws Exception {
		threeApps();
		openList();
		StandOutWindow.Window button = service(SwitcherButton.class).getWindow(1);
		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		touch(button, MotionEvent.ACTION_UP, 5, 5);
		// While the list is up, a further click must start no further service.
		assertNull(shadowOf(app()).getNextStartedService());
	}

	/**
	 * Drags a row by distance in ten steps over ms, the events reaching the list's window as a touch
	 * arrives.
	 */
	private void swipeRow(View row, int distance, long ms) {
		StandOutWindow.Window window = service(TaskSwitcher.class).getWindow(TaskSwitcher.SERVICE_ID);
		// The row's place inside the list's window: its offset from the window's corner, 10 px in
		// and at half its height.
		int[] rowAt = new int[2], windowAt = new int[2];
		row.getLocationInWindow(rowAt);
		window.getLocationInWindow(windowAt);
		int x = rowAt[0] - windowAt[0] + 10, y = rowAt[1] - windowAt[1] + row.getHeight() / 2;
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			// Step 0 is down and step 10 is up; the nine steps between them are moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each step adds distance/10 and ms/10. For example, 70% of the width over 1000 ms
			// moves 7% every 100 ms, while width/5 over 40 ms moves 2% every 4 ms.
			MotionEvent event = MotionEvent.obtain(start, start + i * ms / 10, action, x + i * distance / 10, y, 0);
			window.dispatchTouchEvent(event);
			event.recycle();
		}
		idleFor(ms); // the host's clock moves on with the finger
	}

	@Test
	public void draggingARowFarOrFlingingItKillsTheAppAndTheLastRowClosesTheList() throws Exception {
		threeApps();
		TaskSwitcher switcher = openList();
		int width = switcher.getLayoutWidth();

		// Slow and under the 40% mark, so nothing is killed.
		swipeRow(switcher.taskList.getChildAt(1), width * 30 / 100, 1000); // short and slow: stays
		assertEquals(3, switcher.taskViewList.size());

		swipeRow(switcher.taskList.getChildAt(1), width * 7 / 10, 1000); // b: well past 40%
		// Killing b goes through killBackgroundProcesses for its package and a process kill on its
		// pid, 1003.
		assertEquals("com.example.b", shadowOf(am).getBackgroundPackage());
		assertTrue(ShadowProcess.wasKilled(1003));
		assertEquals(2, switcher.taskViewList.size());
		assertEquals("com.example.c.Main", nameOf(switcher.taskList.getChildAt(1)));
		assertEquals(2, switcher.taskList.getChildCount()); // the rows below slid up, the placeholder is gone

		// 20% of the width is under 40%, but 40 ms is fast enough to count as a fling.
		swipeRow(switcher.taskList.getChildAt(1), width / 5, 40); // c, the bottom row: a fling
		assertEquals("com.example.c", shadowOf(am).getBackgroundPackage());
		// The 300 ms gives the row's removal time to finish.
		idleFor(300);
		assertEquals(1, switcher.taskList.getChildCount()); // nothing slid, no placeholder is left

		// Removing the last row closes the list.
		swipeRow(switcher.taskList.getChildAt(0), width * 7 / 10, 1000); // a: the last row
		deliver();
		assertFalse(TaskSwitcher.isEnabled());
	}

	@Test
	public void theCleanIconKillsEveryListedAppAndCloses() throws Exception {
		threeApps();
		TaskSwitcher switcher = openList();
		// The clean icon lies outside the task list, so it is looked up from the root view.
		switcher.taskList.getRootView().findViewById(R.id.clean_icon).performClick();
		for (int pid = 1002; pid <= 1004; pid++) {
			assertTrue(ShadowProcess.wasKilled(pid));
		}
		assertTrue(TaskSwitcher.isEnabled()); // while the rows fly out
		// The list closes only after the rows' animation, so the clock is moved on 1 s first.
		idleFor(1000);
		deliver();
		assertFalse(TaskSwitcher.isEnabled());
	}

	@Test
	public void backOrATouchOutsideCloses() throws Exception {
		threeApps();
		StandOutWindow.Window window = openList().getWindow(TaskSwitcher.SERVICE_ID);
		// Back arrives as a key up sent to the window.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		deliver();
		assertFalse(TaskSwitcher.isEnabled());

		// The list is reopened through the button for the outside-touch case.
		window = openList().getWindow(TaskSwitcher.SERVICE_ID);
		assertTrue(TaskSwitcher.isEnabled());
		touch(window, MotionEvent.ACTION_OUTSIDE, 0, 0);
		deliver();
		assertFalse(TaskSwitcher.isEnabled());
	}

	@Test
	public void rotationReCentresTheList() throws Exception {
		threeApps();
		StandOutWindow.Window window = openList().getWindow(TaskSwitcher.SERVICE_ID);
		// Landscape changes the display size, and the list must be centred on both axes again.
		RuntimeEnvironment.setQualifiers("+land");
		app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		idle();
		StandOutWindow.Window.Editor edit = window.edit();
		assertEquals((edit.displayWidth - window.getLayoutParams().width) / 2, window.getLayoutParams().x);
		assertEquals((edit.displayHeight - window.getLayoutParams().height) / 2, window.getLayoutParams().y);
	}
}
