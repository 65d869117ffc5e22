/*
 * Drives the settings screen and the pro settings screen through Robolectric. It checks that each
 * change reaches shared preferences, the running floating button, its panels and the activities it
 * starts. Each test begins from the Host reset in setUp. openSettings builds
 * MainPreferenceActivity and then runs deliver, so the button service is up before later asserts
 * read it. Pro tests call becomePro before building AdvancePreferenceActivity, because without it
 * that screen clears the pro values and finishes. Gesture tests click an entry, take the newest
 * AlertDialog and click a row of its list.
 */
package dallador.android.switchapps;

import static dallador.android.switchapps.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dallador.android.switchapps.command.ActionCommandManager;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;

/**
 * The settings screen and the pro settings screen, used as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Default shared preferences, fetched again after each reset and read back to check what the
	 * screens stored.
	 */
	private SharedPreferences prefs;
	/**
	 * Set only by openSettings, so any test that calls find(settings, ...) must open the settings
	 * first.
	 */
	private MainPreferenceActivity settings;

	@Before
	public void setUp() throws Exception {
		// Runs before the preferences are fetched, so each test begins from the Host's reset
		// state.
		reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(app());
	}

	private void openSettings() throws Exception {
		// setup() takes the activity through create, start and resume. deliver() then runs the
		// work it queued, which later asserts read through service(...).
		settings = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
		deliver();
	}

	/**
	 * Returns null for a key the screen does not hold, which the pro test relies on when it checks
	 * that the shop entry is gone.
	 */
	private Preference find(PreferenceActivity activity, String key) {
		return activity.findPreference(key);
	}

	/**
	 * Opens a seek bar entry's dialog, moves the bar to the value and presses OK.
	 */
	private void slide(String key, int value, int min) {
		Preference preference = find(settings, key);
		// performClick with the preference screen opens the entry's dialog, as a tap would.
		preference.performClick(settings.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) ((SeekBarPreference) preference).getDialog();
		SeekBar bar = (SeekBar) shadowOf(dialog).getView();
		// The bar counts from zero, so it is set to the offset from min. For 150 with min 50 the
		// bar goes to 100.
		bar.setProgress(value - min);
		// Pressing OK is what stores the value. idle() then runs whatever the change posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void turningTheButtonOffClosesEveryWindowAndOnShowsItAgain() throws Exception {
		openSettings();
		FavoriteApps.show(app());
		deliver();
		// Both panels are checked to be up first, so the false asserts that follow show that
		// unchecking closed them.
		assertTrue(StandOutWindow.isShowed(3, FavoriteApps.class));
		assertTrue(StandOutWindow.isShowed(SoftButtons.SERVICE_ID, SoftButtons.class));

		((CheckBoxPreference) find(settings, "task_switcher_status")).setChecked(false);
		// Lets the closes go through before isShowed is read.
		deliver();
		assertFalse(StandOutWindow.isShowed(1, SwitcherButton.class));
		assertFalse(StandOutWindow.isShowed(3, FavoriteApps.class));
		assertFalse(StandOutWindow.isShowed(SoftButtons.SERVICE_ID, SoftButtons.class));

		((CheckBoxPreference) find(settings, "task_switcher_status")).setChecked(true);
		deliver();
		// Checking the box again must bring back window 1 of the button, attached to the window
		// manager.
		assertTrue(service(SwitcherButton.class).getWindow(1).isAttachedToWindow());
	}

	@Test
	public void changesReachTheRunningButtonAtOnce() throws Exception {
		openSettings();
		// The same service instance is kept, so the asserts below see each change land on the live
		// window without a restart.
		SwitcherButton button = service(SwitcherButton.class);
		StandOutWindow.Window window = button.getWindow(1);

		((CheckBoxPreference) find(settings, "auto_adjust_position")).setChecked(true);
		deliver();
		assertTrue(Utils.isSet(window.flags, StandOutWindow.StandOutFlags.FLAG_AUTO_ADJUST_POSITION));

		slide(app().getString(R.string.key_change_icon_size), 150, 50);
		deliver();
		assertEquals(150, prefs.getInt(app().getString(R.string.key_change_icon_size), 0));
		// The width is compared with Utils.pixelToDIP(app(), 84), which shows the stored 150
		// reached the live layout.
		assertEquals(Utils.pixelToDIP(app(), 84), window.getLayoutParams().width);

		((CheckBoxPreference) find(settings, app().getString(R.string.key_lock_position))).setChecked(true);
		// From here on the asserts run without deliver(), so the flags and fields must change
		// while the checkbox is being set.
		assertFalse(Utils.isSet(window.flags, StandOutWindow.StandOutFlags.FLAG_BODY_MOVE_ENABLE));
		((CheckBoxPreference) find(settings, app().getString(R.string.key_vibrate))).setChecked(true);
		assertTrue(button.mHapticFeedback);
		((CheckBoxPreference) find(settings, app().getString(R.string.key_enable_softbutton))).setChecked(false);
		assertFalse(button.softButtonsEnable);
		((ListPreference) find(settings, "maximum_fav_page")).setValue("3");
		// Changing the favourite page count raises the static FavoriteApps.reloadCaches flag.
		assertTrue(FavoriteApps.reloadCaches);
		assertNotNull(find(settings, app().getString(R.string.key_recentapps_style)));
	}

	@Test
	public void alphaLevelAppliesWhileTheButtonIsDimmed() throws Exception {
		openSettings();
		StandOutWindow.Window window = service(SwitcherButton.class).getWindow(1);
		// A 3600 ms idle dims the button first, so the new level is applied to a button that is
		// already dimmed.
		idleFor(3600);
		// 80 with min 10 moves the bar to 70. The stored 80 must show as alpha 0.8.
		slide(app().getString(R.string.key_alpha_level), 80, 10);
		deliver();
		android.view.animation.Transformation t = new android.view.animation.Transformation();
		// Sampling the animation at Long.MAX_VALUE reads its end state, the alpha the button rests
		// at.
		window.getChildAt(0).getAnimation().getTransformation(Long.MAX_VALUE, t);
		assertEquals(0.8f, t.getAlpha(), 0.01f);
	}

	@Test
	public void withoutProTheProEntryIsOffAndTheShopOpensTheStorePage() throws Exception {
		openSettings();
		// Without pro the pro entry is shown but disabled.
		assertFalse(find(settings, "pro_settings").isEnabled());
		find(settings, "shop").performClick(settings.getPreferenceScreen());
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link must end with the key package as its id parameter.
		assertTrue(store.getDataString().endsWith("id=dallador.android.switchappskey"));
	}

	@Test
	public void withProTheShopIsGoneAndTheProEntryOpensTheProScreen() throws Exception {
		becomePro();
		openSettings();
		// With pro the shop entry is taken off the screen, not only disabled, so find returns
		// null.
		assertNull(find(settings, "shop"));
		Preference pro = find(settings, "pro_settings");
		assertTrue(pro.isEnabled());
		pro.performClick(settings.getPreferenceScreen());
		assertEquals(AdvancePreferenceActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void proScreenWithoutProResetsToFreeAndCloses() throws Exception {
		// Pro values are seeded without becomePro, so the pro screen has to undo them.
		app().getSharedPreferences("pro_settings", 0).edit().putInt("single_click", 4).commit();
		prefs.edit().putBoolean("multitouch_support", true).putBoolean("auto_light", true).commit();
		AdvancePreferenceActivity activity = Robolectric.buildActivity(AdvancePreferenceActivity.class).setup().get();
		// The activity finishes during setup, and the gesture binding and both pro checkboxes are
		// removed from their files.
		assertTrue(activity.isFinishing());
		assertFalse(app().getSharedPreferences("pro_settings", 0).contains("single_click"));
		assertFalse(prefs.contains("multitouch_support"));
		assertFalse(prefs.contains("auto_light"));
	}

	/**
	 * becomePro must run before build, or the screen resets and finishes as the previous test
	 * shows.
	 */
	private AdvancePreferenceActivity openProScreen() throws Exception {
		becomePro();
		return Robolectric.buildActivity(AdvancePreferenceActivity.class).setup().get();
	}

	/**
	 * Clicks a gesture entry and returns its command list.
	 */
	private AlertDialog commandsOf(AdvancePreferenceActivity activity, String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		// Takes whichever AlertDialog was shown last, so it must be called straight after the
		// click.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void choosingACommandBindsStoresAndShowsIt() throws Exception {
		// The button is started before the pro screen so the new binding can be tried on a live
		// window.
		StandOutWindow.Window window = startButton().getWindow(1);
		AdvancePreferenceActivity activity = openProScreen();
		AlertDialog dialog = commandsOf(activity, "single_click");
		ListView list = dialog.getListView();
		assertEquals(7, list.getCount()); // the default category
		assertEquals(1, list.getCheckedItemPosition()); // recent apps
		assertEquals("Recent Applications (Default)", list.getItemAtPosition(1).toString());

		shadowOf(list).performItemClick(4); // screen off
		// The choice is stored under the gesture's key in the pro_settings file as the clicked
		// position, 4.
		assertEquals(4, app().getSharedPreferences("pro_settings", 0).getInt("single_click", -1));
		assertEquals("Using: Screen Off", activity.findPreference("single_click").getSummary());
		// A down and up, then a 600 ms wait for the single click to fire. That click now starts
		// LockScreenActivity.
		touch(window, MotionEvent.ACTION_DOWN, 5, 5);
		touch(window, MotionEvent.ACTION_UP, 5, 5);
		waitMs(600);
		assertEquals(LockScreenActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void swipeEntriesListTheMultitouchCommands() throws Exception {
		AlertDialog dialog = commandsOf(openProScreen(), "swipe_down");
		ListView list = dialog.getListView();
		// Swipe entries list eight commands, one more than the seven that the click entry shows.
		assertEquals(8, list.getCount());
		assertEquals("SwitchApps Settings (Default)", list.getItemAtPosition(list.getCheckedItemPosition()).toString());
	}

	@Test
	public void anAppShortcutIsPickedAndBoundToTheGesture() throws Exception {
		installApp("com.example.a", "com.example.a.Main", false);
		AdvancePreferenceActivity activity = openProScreen();
		ListView list = commandsOf(activity, "long_click").getListView();
		shadowOf(list).performItemClick(list.getCount() - 1); // application shortcut
		// The picker is started for a result, with app_shortcut set to true.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(pick.getBooleanExtra("app_shortcut", false));

		Activity picker = pickApp(pick, "com.example.a");
		assertTrue(picker.isFinishing());
		// The picker's result intent is handed back to the pro screen as the system would hand it.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		// For long_click the package goes into package_name_2, and loadCommandId(2) returns the
		// shortcut command.
		assertEquals("com.example.a", app().getSharedPreferences("pro_settings", 0).getString("package_name_2", ""));
		assertEquals(ActionCommandManager.ID_APP_SHORTCUT, ActionCommandManager.getInstance(app()).loadCommandId(2));
		assertEquals("Using: com.example.a", activity.findPreference("long_click").getSummary());
	}

	@Test
	public void aShortcutToAnAppThatIsGoneFallsBackToTheDefault() throws Exception {
		// Binds swipe_left to command 9 with package_name_3 naming a package that no installed app
		// has.
		app().getSharedPreferences("pro_settings", 0).edit().putInt("swipe_left", 9)
				.putString("package_name_3", "com.example.gone").commit();
		AdvancePreferenceActivity activity = openProScreen();
		// Just opening the screen shows the default command and removes the stale key.
		assertEquals("Using: Next Application", activity.findPreference("swipe_left").getSummary());
		assertFalse(app().getSharedPreferences("pro_settings", 0).contains("swipe_left"));
	}

	@Test
	public void multitouchReachesTheRunningButton() throws Exception {
		SwitcherButton button = startButton();
		AdvancePreferenceActivity activity = openProScreen();
		((CheckBoxPreference) activity.findPreference("multitouch_support")).setChecked(true);
		// The running button's field flips as soon as the box is checked, without deliver().
		assertTrue(button.multitouchSupport);
	}
}
