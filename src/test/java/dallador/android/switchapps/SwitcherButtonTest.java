/*
 * Drives the floating button service through touches, time and broadcasts. It checks where the
 * window sits, how it dims, what it stores, and which panels or activities its gestures open. Each
 * test starts from the Host reset, seeds default or pro_settings preferences, then starts the
 * button and works on window 1. Time moves only through idle, idleFor and waitMs, so the order of
 * taps and waits decides whether a click, a double click or a long click is seen. setProSetting
 * makes the user pro and checks a box on the pro screen, so the setting reaches a button that is
 * already running.
 */
package dallador.android.switchapps;

import static dallador.android.switchapps.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class SwitcherButtonTest {

	/**
	 * Default shared preferences, fetched again after each reset.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(app());
	}

	private StandOutWindow.Window startWindow() throws Exception {
		// The button's own window has id 1.
		return startButton().getWindow(1);
	}

	@Test
	public void dragMovesTheButtonAndItsRatiosSurviveCloseAndRotation() throws Exception {
		StandOutWindow.Window window = startWindow();
		StandOutWindow.Window.Editor edit = window.edit();
		// The largest x and y that keep the whole button on screen. The stored ratios are measured
		// against these.
		int maxX = edit.displayWidth - window.getLayoutParams().width;
		int maxY = edit.displayHeight - window.getLayoutParams().height;

		// Moving the finger by half of maxX and a quarter of maxY from (10, 10) puts the button at
		// (maxX/2, maxY/4).
		drag(window, 10, 10, 10 + maxX / 2, 10 + maxY / 4);
		assertEquals(maxX / 2, window.getLayoutParams().x);
		assertEquals(maxY / 4, window.getLayoutParams().y);

		idleFor(3600); // idle saves the ratios
		// maxX/2 over maxX gives 0.5, and maxY/4 over maxY gives 0.25.
		assertEquals(0.5f, prefs.getFloat("pref_position_ratio_x", 0), 0.01f);
		assertEquals(0.25f, prefs.getFloat("pref_position_ratio_y", 0), 0.01f);

		StandOutWindow.close(app(), SwitcherButton.class, 1);
		deliver();
		// Lets the close finish before isShowed is read.
		idleFor(1000);
		assertFalse(StandOutWindow.isShowed(1, SwitcherButton.class));
		window = startWindow();
		// The restart reads the ratio back, so x is maxX/2 to within one pixel of rounding.
		assertEquals(maxX / 2, window.getLayoutParams().x, 1);

		// Landscape changes the display width. x is then worked out again from the same 0.5 ratio
		// against the new range.
		RuntimeEnvironment.setQualifiers("+land");
		app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		idle();
		edit = window.edit();
		assertEquals((edit.displayWidth - window.getLayoutParams().width) / 2, window.getLayoutParams().x, 1);
	}

	@Test
	public void lockPositionStopsDragging() throws Exception {
		prefs.edit().putBoolean(app().getString(R.string.key_lock_position), true).commit();
		StandOutWindow.Window window = startWindow();
		drag(window, 10, 10, 110, 110);
		assertEquals(0, window.getLayoutParams().x);
	}

	@Test
	public void idleDimsToTheAlphaLevel() throws Exception {
		// A stored level of 50 should leave the idle button at alpha 0.5 after 3.6 s.
		prefs.edit().putInt(app().getString(R.string.key_alpha_level), 50).commit();
		StandOutWindow.Window window = startWindow();
		idleFor(3600);
		assertEquals(0.5f, alphaOf(window.getChildAt(0)), 0.01f);
	}

	/**
	 * The alpha the view's animation leaves it at; 1 when it has none left.
	 */
	private static float alphaOf(View view) {
		Animation animation = view.getAnimation();
		if (animation == null) {
			return 1;
		}
		Transformation t = new Transformation();
		// Starting the animation at 0 and sampling it at 5000 ms reads its end value, whatever
		// start time it had.
		animation.setStartTime(0);
		animation.getTransformation(5000, t);
		return t.getAlpha();
	}

	@Test
	public void autoAdjustEndsADragOnTheNearestSideEdge() throws Exception {
		prefs.edit().putBoolean("auto_adjust_position", true).commit();
		StandOutWindow.Window window = startWindow();
		int rightEdge = window.edit().displayWidth - window.getLayoutParams().width;
		// The drop is three quarters of the way across, nearer the right edge. y moves by 60 - 10
		// = 50.
		drag(window, 10, 10, 10 + rightEdge * 3 / 4, 60);
		// The 600 ms wait lets the snap finish before x is read.
		waitMs(600);
		assertEquals(rightEdge, window.getLayoutParams().x);
		assertEquals(50, window.getLayoutParams().y);
		idleFor(3600);
		// At the right edge x equals the largest x, so the stored ratio is 1.0.
		assertEquals(1.0f, prefs.getFloat("pref_position_ratio_x", 0), 0.001f);
	}

	@Test
	public void adjustPositionActionSnapsAtOnce() throws Exception {
		StandOutWindow.Window window = startWindow();
		drag(window, 10, 10, 200, 10);
		// The action carries its own auto_adjust_position extra, and the preference is not set in
		// this test.
		Intent adjust = new Intent(app(), SwitcherButton.class).setAction(SwitcherButton.ACTION_ADJUST_POSITON)
				.putExtra("auto_adjust_position", true);
		app().startService(adjust);
		deliver();
		waitMs(600);
		int rightEdge = window.edit().displayWidth - window.getLayoutParams().width;
		assertEquals(rightEdge, window.getLayoutParams().x);

		touch(window, MotionEvent.ACTION_DOWN, 5, 5); // the snap is kept as the button's position
		assertEquals(rightEdge, window.getLayoutParams().x);
		touch(window, MotionEvent.ACTION_UP, 5, 5);
		idleFor(3600);
		assertEquals(1.0f, prefs.getFloat("pref_position_ratio_x", 0), 0.001f);
		StandOutWindow.close(app(), SwitcherButton.class, 1);
		deliver();
		idleFor(1000);
		assertEquals(rightEdge, startWindow().getLayoutParams().x);
	}

	@Test
	public void dropOutsideTheMovableRangeKeepsTheStoredRatios() throws Exception {
		StandOutWindow.Window window = startWindow();
		int maxX = window.edit().displayWidth - window.getLayoutParams().width;
		// The first drop at maxX/2 is inside the range. The second moves a further maxX, past the
		// right edge, and the ratio after idle must still be 0.5.
		drag(window, 10, 10, 10 + maxX / 2, 10);
		drag(window, 10, 10, 10 + maxX, 10); // from maxX / 2 to beyond the right edge
		idleFor(3600);
		assertEquals(0.5f, prefs.getFloat("pref_position_ratio_x", 0), 0.01f);
	}

	private void setProSetting(String key) {
		// becomePro comes first, or the pro screen resets and finishes before the box can be
		// checked.
		becomePro();
		AdvancePreferenceActivity activity = Robolectric.buildActivity(AdvancePreferenceActivity.class).setup().get();
		((CheckBoxPreference) activity.findPreference(key)).setChecked(true);
	}

	@Test
	public void adjustOnIdleDocksHalfOffTheEdgeAndReturnsOnTouch() throws Exception {
		// Seeded before the start, so the button opens at half the vertical range.
		prefs.edit().putFloat("pref_position_ratio_y", 0.5f).commit();
		StandOutWindow.Window window = startWindow();
		setProSetting(app().getString(R.string.key_adjust_on_idle));
		idleFor(3600);
		// After the button dims, a further 600 ms lets the dock finish. An x of -width/2 leaves
		// half the button past the left edge.
		waitMs(600);
		int width = window.getLayoutParams().width;
		assertEquals(-width / 2, window.getLayoutParams().x);
		touch(window, MotionEvent.ACTION_DOWN, 5, 5);
		// A touch down alone brings the button back to x 0.
		assertEquals(0, window.getLayoutParams().x);
		touch(window, MotionEvent.ACTION_UP, 5, 5);
	}

	@Test
	public void fullscreenHideShrinksTheButtonUntilFullscreenEnds() throws Exception {
		StandOutWindow.Window window = startWindow();
		int size = window.getLayoutParams().width;
		setProSetting(app().getString(R.string.key_fullscreen_hide));
		// Sent straight to the window, as the system does when fullscreen begins.
		window.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
		idleFor(500);
		// A width of 0 hides the button. Clearing the flag restores the width with no wait.
		assertEquals(0, window.getLayoutParams().width);
		window.dispatchSystemUiVisibilityChanged(0);
		assertEquals(size, window.getLayoutParams().width);
	}

	@Test
	public void autoLightLightsTheDimmedButtonOnScreenOn() throws Exception {
		StandOutWindow.Window window = startWindow();
		setProSetting("auto_light");
		idleFor(3600);
		// With no alpha level stored, the idle button dims to 0.35.
		assertEquals(0.35f, alphaOf(window.getChildAt(0)), 0.01f);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		// The screen-on broadcast must leave the button at full alpha.
		assertEquals(1.0f, alphaOf(window.getChildAt(0)), 0.01f);
	}

	private void click(View view) {
		// Down and up at the same point, with no time between them.
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		touch(view, MotionEvent.ACTION_UP, 5, 5);
	}

	@Test
	public void clickOpensTheRecentAppsList() throws Exception {
		prefs.edit().putBoolean(app().getString(R.string.key_recentapps_style), true)
				.putBoolean(app().getString(R.string.key_vibrate), true).commit();
		StandOutWindow.Window window = startWindow();
		// The 600 ms wait lets the single click go through, since a double click is otherwise
		// still possible.
		click(window);
		waitMs(600);
		deliver();
		assertTrue(StandOutWindow.isShowed(TaskSwitcher.SERVICE_ID, TaskSwitcher.class));
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		// With vibrate on, the click gives a 25 ms buzz.
		assertEquals(25, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void clickWithoutDoubleClickCommandActsAtOnce() throws Exception {
		prefs.edit().putBoolean(app().getString(R.string.key_recentapps_style), true).commit();
		// Command 0 for double_click removes the double click, so a single click needs no wait.
		app().getSharedPreferences("pro_settings", 0).edit().putInt("double_click", 0).commit();
		StandOutWindow.Window window = startWindow();
		click(window);
		deliver();
		assertTrue(StandOutWindow.isShowed(TaskSwitcher.SERVICE_ID, TaskSwitcher.class));
	}

	@Test
	public void systemRecentsPanelFailsQuietlyWhereTheHostHasNone() throws Exception {
		// The recent-apps style is left unset here. The click must not throw, and no list opens.
		app().getSharedPreferences("pro_settings", 0).edit().putInt("double_click", 0).commit();
		click(startWindow());
		deliver();
		assertFalse(StandOutWindow.isShowed(TaskSwitcher.SERVICE_ID, TaskSwitcher.class));
	}

	@Test
	public void doubleClickOpensTheFavouritePanel() throws Exception {
		StandOutWindow.Window window = startWindow();
		// Two clicks with no time between them make a double click.
		click(window);
		click(window);
		deliver();
		assertTrue(StandOutWindow.isShowed(3, FavoriteApps.class));
		assertTrue(StandOutWindow.isShowed(SoftButtons.SERVICE_ID, SoftButtons.class));
		waitMs(600); // the first click was taken into the double click
		deliver();
		assertFalse(StandOutWindow.isShowed(TaskSwitcher.SERVICE_ID, TaskSwitcher.class));
	}

	@Test
	public void longClickGoesHomeThroughDummySwitchActivity() throws Exception {
		installApp("com.example.home", "com.example.home.Home", true);
		StandOutWindow.Window window = startWindow();
		// Holding for 600 ms before lifting makes a long click.
		touch(window, MotionEvent.ACTION_DOWN, 5, 5);
		waitMs(600);
		touch(window, MotionEvent.ACTION_UP, 5, 5);
		Intent dummy = shadowOf(app()).getNextStartedActivity();
		assertEquals(DummySwitchActivity.class.getName(), dummy.getComponent().getClassName());
		// The HOME mode is what makes DummySwitchActivity start the home screen, as the next lines
		// show.
		assertEquals(DummySwitchActivity.HOME, dummy.getShortExtra("swipe_mode", (short) -1));

		Robolectric.buildActivity(DummySwitchActivity.class, dummy).setup();
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		waitMs(600);
		assertNull(shadowOf(app()).getNextStartedActivity()); // no click after the long click
	}

	@Test
	public void longClickDoesNothingWithSoftButtonsOff() throws Exception {
		// With soft buttons off, the long click starts nothing.
		prefs.edit().putBoolean(app().getString(R.string.key_enable_softbutton), false).commit();
		installApp("com.example.home", "com.example.home.Home", true);
		StandOutWindow.Window window = startWindow();
		touch(window, MotionEvent.ACTION_DOWN, 5, 5);
		waitMs(600);
		touch(window, MotionEvent.ACTION_UP, 5, 5);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * One finger goes down at (50, 50) and a second at (60, 60). The second finger moves to (toX,
	 * toY), then both lift, the second first.
	 */
	private void swipe(View window, float toX, float toY) {
		touch(window, MotionEvent.ACTION_DOWN, 50, 50);
		touch2(window, MotionEvent.ACTION_POINTER_DOWN, 50, 50, 60, 60);
		touch2(window, MotionEvent.ACTION_MOVE, 50, 50, toX, toY);
		touch2(window, MotionEvent.ACTION_POINTER_UP, 50, 50, toX, toY);
		touch(window, MotionEvent.ACTION_UP, 50, 50);
	}

	@Test
	public void twoFingerSwipesSwitchAppsOpenSettingsAndGoHome() throws Exception {
		// Soft buttons are off, so two-finger swipes work here without multitouch support being
		// set.
		prefs.edit().putBoolean(app().getString(R.string.key_enable_softbutton), false).commit();
		runningApps("com.example.a", "com.example.b", "com.example.c");
		installApp("com.example.home", "com.example.home.Home", true);
		StandOutWindow.Window window = startWindow();

		swipe(window, 20, 60); // left: next app
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.example.b", next.getStringExtra("package_name"));
		assertEquals(DummySwitchActivity.SWIPE_LEFT, next.getShortExtra("swipe_mode", (short) -1));
		assertEquals(11, next.getIntExtra("task_id", -1));

		swipe(window, 100, 60); // right: previous app
		Intent previous = shadowOf(app()).getNextStartedActivity();
		// The right swipe goes back to a.
		assertEquals("com.example.a", previous.getStringExtra("package_name"));
		assertEquals(DummySwitchActivity.SWIPE_RIGHT, previous.getShortExtra("swipe_mode", (short) -1));

		swipe(window, 60, 100); // down: settings
		Intent settings = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainPreferenceActivity.class.getName(), settings.getStringExtra("class_name"));
		// Settings go through DummySwitchActivity with class_name, and that activity then starts
		// the named class.
		Robolectric.buildActivity(DummySwitchActivity.class, settings).setup();
		assertEquals(MainPreferenceActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		swipe(window, 60, 20); // up: home
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertEquals(DummySwitchActivity.HOME, home.getShortExtra("swipe_mode", (short) -1));
	}

	@Test
	public void twoFingerSwipesNeedMultitouchWhileSoftButtonsAreOn() throws Exception {
		// Neither soft buttons nor multitouch is set here, and the swipe must start nothing.
		runningApps("com.example.a", "com.example.b");
		StandOutWindow.Window window = startWindow();
		swipe(window, 20, 60);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void twoFingerHoldHidesTheButtonToANotificationThatBringsItBack() throws Exception {
		StandOutWindow.Window window = startWindow();
		touch(window, MotionEvent.ACTION_DOWN, 50, 50);
		touch2(window, MotionEvent.ACTION_POINTER_DOWN, 50, 50, 60, 60);
		// After two fingers are held for 1.5 s the window is detached, while the service still
		// counts it as shown.
		waitMs(1500);
		assertFalse(window.isAttachedToWindow());
		assertTrue(StandOutWindow.isShowed(1, SwitcherButton.class));

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// Sending the notification's intent, as a tap would, reattaches the window and clears the
		// notification.
		notification.contentIntent.send();
		deliver();
		assertTrue(window.isAttachedToWindow());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void nextAndPreviousRotateTheRecentList() throws Exception {
		runningApps("com.example.a", "com.example.b", "com.example.c");
		SwitcherButton button = startButton();
		// Each next step rotates the list once, so from a, b, c it gives b, then c, then a.
		String[] expected = { "com.example.b", "com.example.c", "com.example.a" };
		for (String name : expected) {
			button.openNextApp(DummySwitchActivity.SWIPE_LEFT);
			assertEquals(name, shadowOf(app()).getNextStartedActivity().getStringExtra("package_name"));
		}
		button.openPreviousApp(DummySwitchActivity.SWIPE_RIGHT); // [a, b, c] -> [c, a, b]
		assertEquals("com.example.c", shadowOf(app()).getNextStartedActivity().getStringExtra("package_name"));
	}
}
