/*
 * Drives the favourite-apps panel through Robolectric and checks the database, the started
 * intents, the settings and the icons. Before each test, static state is reset and the favourites
 * database is seeded with one app slot and one hidden slot. The panel lives in window 3 of the
 * FavoriteApps service. Its vertical pager holds the app pages at index 0 and the setting toggles
 * at index 1, and each horizontal page shows four slots. Services the app starts only run when
 * Host.deliver() hands them on, so tests call it after each action that starts one. The main
 * looper is idled before icons or layout are read.
 */
package dallador.android.switchapps;

import static dallador.android.switchapps.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wei.mark.standout.StandOutWindow;

/**
 * The favourite panel, its slot chooser, the soft buttons, the lock screen and uninstall.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * The panel's window, set by openPanel; tests that read views through it must call openPanel
	 * first.
	 */
	private StandOutWindow.Window panel;

	@Before
	public void setUp() throws Exception {
		// Must come first, since enabled flags, service instances and StandOutWindow's window map
		// are static and survive from earlier tests in the same JVM.
		reset();
		// Slot 0 is pointed at this app, and the first test expects its Main class to be started.
		installApp("com.example.a", "com.example.a.Main", false);
		FavAppsDBAdapter db = new FavAppsDBAdapter(app());
		db.open();
		// Slot 0 holds the app and slot 1 is stored hidden with empty names, so the table has
		// exactly two rows, as the adapter test counts; slots 2 onward stay empty.
		db.updateApp(0, 0, 0, "com.example.a", "com.example.a.Main");
		db.updateApp(1, 1, 0, "", ""); // hidden
		db.close();
	}

	/**
	 * commit() writes synchronously, so the next openPanel already sees the new value.
	 */
	private void softButtons(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.key_enable_softbutton), on).commit();
	}

	/**
	 * Starts the floating button service first when its static instance is unset; show() only
	 * starts a service intent, which deliver() then runs before window 3 is looked up.
	 */
	private void openPanel() throws Exception {
		if (SwitcherButton.instance == null) {
			startButton();
		}
		FavoriteApps.show(app());
		deliver();
		panel = service(FavoriteApps.class).getWindow(3);
	}

	/**
	 * Index 0 is the app pager and index 1 the settings pager, as the tests use them.
	 */
	private ViewGroup pager(int verticalPage) {
		return (ViewGroup) ((ViewGroup) panel.findViewById(R.id.verticleViewPager)).getChildAt(verticalPage);
	}

	/**
	 * The slot grid of a horizontal page of the given vertical page.
	 */
	private GridView grid(int verticalPage, int page) {
		// ViewPager child order need not match page order, so each page is recognised by the
		// position of its first slot: page p starts at p * 4, e.g. page 1 at position 4.
		ViewGroup pager = pager(verticalPage);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.fav_grid);
			if (((FavAppInfo) grid.getAdapter().getItem(0)).getPosition() == page * 4) {
				return grid;
			}
		}
		// Reached when the pager has not created that page's view, since ViewPager keeps only
		// pages near the current one.
		throw new AssertionError("page " + page + " is not built");
	}

	/**
	 * The resource of the icon the slot shows now.
	 */
	private int iconOf(GridView grid, int position) {
		// Idles first so icon updates posted to the main looper have landed.
		idle();
		View cell = grid.getChildAt(position);
		ImageView image = (ImageView) cell.findViewById(R.id.grid_icon_image);
		// 0 means the slot shows no drawable, as a hidden slot does; otherwise it is the resource
		// id Robolectric recorded when the drawable was made.
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private void tap(GridView grid, int position) {
		// Passes a null view and uses the position as the item id too.
		grid.performItemClick(null, position, position);
	}

	private void longPress(GridView grid, int position) {
		// Calls the grid's long-click listener directly with a null view; this needs the panel to
		// have set one.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
	}

	@Test
	public void slotsComeFromTheDatabaseAndTappingAnAppOpensItAndHidesThePanel() throws Exception {
		openPanel();
		assertTrue(FavoriteApps.isEnabled());
		GridView page0 = grid(0, 0);
		// Each horizontal page holds four slots.
		assertEquals(4, page0.getCount());
		assertEquals("com.example.a", ((FavAppInfo) page0.getAdapter().getItem(0)).getVal1());
		// A hidden slot shows nothing, unlike an empty slot, which shows empty_icon.
		assertEquals(0, iconOf(page0, 1)); // hidden
		assertEquals(R.drawable.empty_icon, iconOf(page0, 2));
		// Item 1 of page 1 is slot 1 * 4 + 1 = 5.
		assertEquals(5, ((FavAppInfo) grid(0, 1).getAdapter().getItem(1)).getPosition()); // 2 pages of 4

		tap(page0, 1); // a hidden slot ignores taps
		assertTrue(FavoriteApps.isEnabled());
		tap(page0, 0);
		// Tapping the app slot starts the stored class and then hides the panel.
		assertEquals("com.example.a.Main", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(FavoriteApps.isEnabled());
		// Runs delayed main-looper work for a simulated second; after that the hidden panel has
		// zero width and sits at the display's bottom edge.
		idleFor(1000);
		assertEquals(0, panel.getLayoutParams().width);
		assertEquals(panel.edit().displayHeight, panel.getLayoutParams().y);

		// Showing again gives the window back the full display width.
		FavoriteApps.show(app());
		assertTrue(FavoriteApps.isEnabled());
		assertEquals(panel.edit().displayWidth, panel.getLayoutParams().width);
	}

	@Test
	public void backOrATouchOutsideHidesThePanelAndTheSoftButtons() throws Exception {
		openPanel();
		// The soft buttons are a separate window, looked up by their own service id.
		StandOutWindow.Window buttons = service(SoftButtons.class).getWindow(SoftButtons.SERVICE_ID);
		// The key handling acts on ACTION_UP.
		panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(FavoriteApps.isEnabled());
		idleFor(1000);
		// The soft buttons are hidden together with the panel: invisible and zero width.
		assertEquals(View.INVISIBLE, buttons.getVisibility());
		assertEquals(0, buttons.getLayoutParams().width);

		FavoriteApps.show(app());
		assertEquals(View.VISIBLE, buttons.getVisibility());
		// ACTION_OUTSIDE is what the window receives for a touch beyond its bounds.
		touch(panel, MotionEvent.ACTION_OUTSIDE, 0, 0);
		assertFalse(FavoriteApps.isEnabled());
	}

	@Test
	public void anEmptySlotOpensTheChooserAndPickingAnAppFillsItAndReopensThePanelAtItsPage() throws Exception {
		openPanel();
		// Slot 5 is item 1 of page 1 and was never seeded, so it is empty.
		tap(grid(0, 1), 1); // slot 5, empty
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(FavoriteAppsTypeActivity.class.getName(), chooser.getComponent().getClassName());
		// The chooser learns the slot through the "app_position" extra; -1 would mean it is
		// missing.
		assertEquals(5, chooser.getIntExtra("app_position", -1));
		assertFalse(FavoriteApps.isEnabled());

		// Builds the chooser activity from the started intent, as the system would.
		Activity types = Robolectric.buildActivity(FavoriteAppsTypeActivity.class, chooser).setup().get();
		ListView list = ((FavoriteAppsTypeActivity) types).getListView();
		// Three choices, used by index in these tests: 0 picks an app, 1 hides the slot, 2 empties
		// it.
		assertEquals(3, list.getCount());
		assertEquals("Choose an app", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		Intent choose = shadowOf(types).getNextStartedActivity();
		assertEquals(FavoriteAppsActivity.class.getName(), choose.getComponent().getClassName());

		pickApp(choose, "com.example.a");
		// Picking starts a service intent that reopens the panel; deliver() runs it.
		deliver();
		assertTrue(FavoriteApps.isEnabled());
		// The panel reopens at horizontal page 1, the page that holds slot 5.
		assertEquals(1, ((ViewPager) pager(0)).getCurrentItem());
		assertEquals("com.example.a", ((FavAppInfo) grid(0, 1).getAdapter().getItem(1)).getVal1());
	}

	@Test
	public void closingOneDatabaseAdapterLeavesAnotherOpen() {
		// Both adapters open the same database, so closing one must not close what the other still
		// reads.
		FavAppsDBAdapter first = new FavAppsDBAdapter(app()).open();
		FavAppsDBAdapter second = new FavAppsDBAdapter(app()).open();
		first.close();
		Cursor c = second.getAllApps();
		// The two rows seeded in setUp.
		assertEquals(2, c.getCount());
		c.close();
		second.close();
	}

	@Test
	public void longPressOpensTheChooserWhichHidesOrEmptiesTheSlot() throws Exception {
		openPanel();
		// Long-presses slot 0, the seeded app.
		longPress(grid(0, 0), 0);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		FavoriteAppsTypeActivity types = Robolectric.buildActivity(FavoriteAppsTypeActivity.class, chooser).setup().get();
		shadowOf(types.getListView()).performItemClick(1); // hide
		// The hide activity does its work during setup; deliver() then refreshes the panel.
		Robolectric.buildActivity(HideFavAppActivity.class, shadowOf(types).getNextStartedActivity()).setup();
		deliver();
		// Type 1 is the hidden type, the same as the seeded hidden slot.
		assertEquals(1, ((FavAppInfo) grid(0, 0).getAdapter().getItem(0)).getType());

		longPress(grid(0, 0), 0); // a hidden slot still opens the chooser
		types = Robolectric.buildActivity(FavoriteAppsTypeActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		shadowOf(types.getListView()).performItemClick(2); // empty
		Robolectric.buildActivity(RemoveFavAppActivity.class, shadowOf(types).getNextStartedActivity()).setup();
		deliver();
		// An emptied slot shows empty_icon again.
		assertEquals(R.drawable.empty_icon, iconOf(grid(0, 0), 0));
	}

	/**
	 * Swipes the panel up to the setting toggles.
	 */
	private void showSettingsPage() {
		View vertical = panel.findViewById(R.id.verticleViewPager);
		// Moving from y 100 through 60 to 20 makes an upward vertical swipe on the vertical pager.
		touch(vertical, MotionEvent.ACTION_DOWN, 100, 100);
		touch(vertical, MotionEvent.ACTION_MOVE, 100, 60);
		touch(vertical, MotionEvent.ACTION_UP, 100, 20);
		idle();
	}

	@Test
	public void aVerticalSwipeShowsTheSettingTogglesAndTheirIndicator() throws Exception {
		openPanel();
		showSettingsPage();
		// After the swipe, the settings pager is shown and the app pager is removed from layout.
		assertEquals(View.VISIBLE, pager(1).getVisibility());
		assertEquals(View.GONE, pager(0).getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.setting_indicator).getVisibility());
	}

	@Test
	public void togglesChangeTheSettingsAndTheirIcons() throws Exception {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// Wi-Fi is turned off before opening so the first icon is known.
		wifi.setWifiEnabled(false);
		openPanel();
		showSettingsPage();
		GridView settings = grid(1, 0); // wifi, mobile data, bluetooth, sound
		assertEquals(R.drawable.wifi_off_icon, iconOf(settings, 0));
		tap(settings, 0);
		assertTrue(wifi.isWifiEnabled());
		// The icon follows the system broadcast, not the tap, so it still shows off.
		assertEquals(R.drawable.wifi_off_icon, iconOf(settings, 0)); // until the system tells
		app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		idle();
		assertEquals(R.drawable.wifi_on_icon, iconOf(settings, 0));

		tap(settings, 2);
		app().sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED));
		assertEquals(R.drawable.bluetooth_on_icon, iconOf(settings, 2));

		// Starting from normal, each tap cycles the ringer normal → vibrate → silent → normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int[] modes = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL };
		int[] icons = { R.drawable.sound_vibrate_icon, R.drawable.sound_off_icon, R.drawable.sound_on_icon };
		for (int i = 0; i < 3; i++) {
			tap(settings, 3);
			assertEquals(modes[i], audio.getRingerMode());
			// As with Wi-Fi, the sound icon changes only after the ringer broadcast.
			app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
			assertEquals(icons[i], iconOf(settings, 3));
		}

		GridView more = grid(1, 1); // brightness, auto-rotate
		// Auto-rotate starts off, so one tap should turn it on.
		Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		tap(more, 1);
		idle();
		assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
		assertEquals(R.drawable.auto_rotation_on_icon, iconOf(more, 1));

		tap(settings, 1); // mobile data: a hidden API the host lacks
		// Sleeps in real time and then idles, so work that ends off the main thread can post back;
		// the mobile data icon still shows off.
		waitMs(2100);
		assertEquals(R.drawable.mobiledata_off_icon, iconOf(settings, 1));

		// A long press on a toggle opens the matching system settings screen.
		longPress(settings, 0);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
	}

	@Test
	public void manualBrightnessShowsTheSeekBarOnTheSecondSettingsPage() throws Exception {
		// Automatic brightness starts with the seek bar hidden.
		Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		openPanel();
		showSettingsPage();
		((ViewPager) pager(1)).setCurrentItem(1);
		// The bar is looked up after moving to the second settings page, where it belongs.
		View bar = panel.findViewById(R.id.brightnessView);
		assertEquals(View.INVISIBLE, bar.getVisibility());

		// Tapping the brightness toggle switches to manual mode and shows the bar.
		tap(grid(1, 1), 0);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(R.drawable.brightness_off_icon, iconOf(grid(1, 1), 0));
		((android.widget.SeekBar) bar.findViewById(R.id.brightnessSeekBar)).setProgress(200);
		// Seek bar progress is written straight to SCREEN_BRIGHTNESS, so 200 reads back as 200.
		assertEquals(200, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

		tap(grid(1, 1), 0);
		// A second tap leaves manual mode and hides the bar again.
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void theBrightnessBarFollowsTheSettingPagesOwnPosition() throws Exception {
		// In manual mode the bar would be visible if the settings pager were on its second page.
		Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		openPanel();
		((ViewPager) pager(0)).setCurrentItem(1); // the apps' second page
		showSettingsPage(); // the toggles still at their first page
		// Only the settings pager's own page counts, and it is still on its first page.
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.brightnessView).getVisibility());
	}

	@Test
	public void softButtonsActBesideThePanelAndReCentreOnRotation() throws Exception {
		// A home app is installed before the home button is tested.
		installApp("com.example.home", "com.example.home.Home", true);
		openPanel();
		StandOutWindow.Window buttons = service(SoftButtons.class).getWindow(SoftButtons.SERVICE_ID);
		buttons.findViewById(R.id.sb_setting).performClick();
		// The settings button passes MainPreferenceActivity's class name in the "class_name"
		// extra, and every soft button hides the panel.
		assertEquals(MainPreferenceActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getStringExtra("class_name"));
		assertFalse(FavoriteApps.isEnabled());

		FavoriteApps.show(app());
		buttons.findViewById(R.id.sb_home).performClick();
		assertEquals(DummySwitchActivity.HOME, shadowOf(app()).getNextStartedActivity().getShortExtra("swipe_mode", (short) -1));
		assertFalse(FavoriteApps.isEnabled());

		FavoriteApps.show(app());
		buttons.findViewById(R.id.sb_lockscreen).performClick();
		assertEquals(LockScreenActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(FavoriteApps.isEnabled());

		// Runs b then c; next starts c and previous starts b.
		runningApps("com.example.b", "com.example.c");
		FavoriteApps.show(app());
		buttons.findViewById(R.id.sb_next).performClick();
		assertEquals("com.example.c", shadowOf(app()).getNextStartedActivity().getStringExtra("package_name"));
		buttons.findViewById(R.id.sb_previous).performClick();
		assertEquals("com.example.b", shadowOf(app()).getNextStartedActivity().getStringExtra("package_name"));
		touch(panel, MotionEvent.ACTION_OUTSIDE, 0, 0); // the tap on the soft buttons lands outside the panel
		assertFalse(FavoriteApps.isEnabled());

		FavoriteApps.show(app());
		// Switches to landscape and broadcasts the change. The buttons must then be centred: x =
		// (displayWidth − width) / 2, e.g. (1280 − 400) / 2 = 440.
		RuntimeEnvironment.setQualifiers("+land");
		app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		idle();
		StandOutWindow.Window.Editor edit = buttons.edit();
		assertEquals((edit.displayWidth - buttons.getLayoutParams().width) / 2, buttons.getLayoutParams().x);
	}

	@Test
	public void thePanelsLockButtonLocksOnceDeviceAdminIsGranted() throws Exception {
		// With soft buttons off, the panel shows its own lock icon instead.
		softButtons(false);
		openPanel();
		assertFalse(StandOutWindow.isShowed(SoftButtons.SERVICE_ID, SoftButtons.class));
		View lock = panel.findViewById(R.id.lockscreen_icon);
		assertEquals(View.VISIBLE, lock.getVisibility());
		lock.performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());

		// Without device admin, the first launch asks for it through startActivityForResult and
		// does not lock.
		Activity first = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(first).getNextStartedActivityForResult().intent.getAction());
		KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(keyguard.isKeyguardLocked());

		DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app(), SwitchAppsDeviceAdminReceiver.class));
		// Once admin is active, a second launch locks the keyguard.
		Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
		assertTrue(keyguard.isKeyguardLocked());
	}

	@Test
	public void uninstallDropsDeviceAdminAndOpensTheUninstallPrompt() {
		DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app(), SwitchAppsDeviceAdminReceiver.class);
		// Admin is active first, so the test can show that uninstall removes it.
		shadowOf(dpm).setActiveAdmin(admin);
		Activity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
		assertFalse(dpm.isAdminActive(admin));
		Intent prompt = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, prompt.getAction());
		// The delete prompt targets this app's own package.
		assertEquals("package:dallador.android.switchapps", prompt.getDataString());
	}
}
