/*
 * Tests ActionCommandManager on the app run by Robolectric: the default command of each gesture
 * event, bindings stored in the "pro_settings" preferences under event keys, how a stored binding
 * drives the running floating button, and which bindings are refused. reset from Host runs before
 * each test, so no binding carries over.
 */
package dallador.android.switchapps;

import static dallador.android.switchapps.Host.*;
import static dallador.android.switchapps.command.ActionCommandManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dallador.android.switchapps.command.ActionCommandManager;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;

@RunWith(RobolectricTestRunner.class)
public class ActionCommandManagerTest {

	private ActionCommandManager acm;

	@Before
	public void setUp() throws Exception {
		reset();
		acm = ActionCommandManager.getInstance(app());
	}

	@Test
	public void eachGestureHasItsDefaultCommandUntilOneIsStored() {
		// Events 0 to 6 index this array; events 2 and 6 both default to home.
		int[] defaults = { ID_RECENT_APPS, ID_FAVORITE_APPS, ID_HOME, ID_NEXT_APP, ID_PREVIOUS_APP, ID_SETTINGS, ID_HOME };
		for (int event = 0; event < defaults.length; event++) {
			assertEquals(defaults[event], acm.loadCommandId(event));
		}
		// loadCommandId sees a value written straight into the preferences after getInstance.
		app().getSharedPreferences("pro_settings", 0).edit().putInt("swipe_up", ID_SCREEN_OFF).commit();
		assertEquals(ID_SCREEN_OFF, acm.loadCommandId(EVENT_SWIPE_UP));
	}

	@Test
	public void aStoredBindingDrivesTheRunningButton() throws Exception {
		app().getSharedPreferences("pro_settings", 0).edit().putInt("single_click", ID_SCREEN_OFF)
				.putInt("double_click", ID_DISABLE).commit();
		StandOutWindow.Window window = startButton().getWindow(1);
		// Down and up at the same point is a tap, not a drag.
		touch(window, android.view.MotionEvent.ACTION_DOWN, 5, 5);
		touch(window, android.view.MotionEvent.ACTION_UP, 5, 5);
		Intent lock = shadowOf(app()).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
	}

	@Test
	public void bindingDoubleClickFollowsTheWindowFlag() throws Exception {
		StandOutWindow.Window window = startButton().getWindow(1);
		int flag = StandOutWindow.StandOutFlags.FLAG_DOUBLE_CLICK_ENABLE;
		assertTrue(Utils.isSet(window.flags, flag));
		assertTrue(acm.setActionCommand(EVENT_DOUBLE_CLICK, ID_DISABLE));
		// Binding disable clears the flag on the live window, and binding a command sets it again.
		assertFalse(Utils.isSet(window.flags, flag));
		assertTrue(acm.setActionCommand(EVENT_DOUBLE_CLICK, ID_HOME));
		assertTrue(Utils.isSet(window.flags, flag));
	}

	@Test
	public void aBindingThatCannotBeBuiltFails() {
		// An app shortcut needs a package, ID_TOTAL lies past the last command, and event 7 lies
		// past the last event.
		assertFalse(acm.setActionCommand(EVENT_SWIPE_LEFT, ID_APP_SHORTCUT)); // no package stored
		assertFalse(acm.setActionCommand(EVENT_SWIPE_LEFT, ID_TOTAL));
		assertFalse(acm.setActionCommand(7, ID_HOME));
		assertTrue(acm.setActionCommand(EVENT_SWIPE_LEFT, ID_APP_SHORTCUT, "com.example.a"));
	}

	@Test
	public void commandsBelongToTheirCategories() {
		assertTrue(acm.isCategory(ID_RECENT_APPS, CATEGORY_DEFAULT));
		assertFalse(acm.isCategory(ID_RECENT_APPS, CATEGORY_MULTITOUCH));
		assertTrue(acm.isCategory(ID_NEXT_APP, CATEGORY_MULTITOUCH));
		assertFalse(acm.isCategory(ID_NEXT_APP, CATEGORY_DEFAULT));
		assertTrue(acm.isCategory(ID_DISABLE, CATEGORY_SOFTBUTTONS));
		assertFalse(acm.isCategory(ID_TOTAL, CATEGORY_ALL));
	}
}
