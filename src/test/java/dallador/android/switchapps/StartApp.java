/*
 * Launches the app the way the system would and prints what a person would see, without asserting
 * anything. It resolves the manifest's launcher activity and builds it with the launch intent.
 * Then it walks that activity's preference tree, runs by hand the service the activity started,
 * and prints window 1's state.
 */
package dallador.android.switchapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wei.mark.standout.StandOutWindow;

/**
 * Starts the app in its host, as the README says: launches the manifest's launcher activity the
 * way the system would, runs the service it starts, and prints the settings screen and the
 * floating button window. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first launcher match is used. get(0) throws when the manifest declares none for this
		// package.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Class<?> activityClass = Class.forName(launcher.activityInfo.name);
		// asSubclass throws ClassCastException if the launcher activity is not a
		// MainPreferenceActivity.
		MainPreferenceActivity activity = (MainPreferenceActivity) Robolectric.buildActivity(activityClass.asSubclass(MainPreferenceActivity.class), launch).setup().get();

		System.out.println("Launched " + launcher.activityInfo.name + ": " + activity.getTitle());
		print(activity.getPreferenceScreen(), "  ");

		// The service intent that the launch queued is taken and run by hand: create, then
		// startCommand with flags 0 and start id 1.
		Intent service = shadowOf(app).getNextStartedService();
		SwitcherButton button = Robolectric.buildService(SwitcherButton.class, service).create()
				.startCommand(0, 1).get();
		StandOutWindow.Window window = button.getWindow(1);
		System.out.println("Floating button window 1: shown=" + StandOutWindow.isShowed(1, SwitcherButton.class)
				+ ", attached=" + window.isAttachedToWindow() + ", at " + window.getLayoutParams().x + ","
				+ window.getLayoutParams().y + ", size " + window.getLayoutParams().width + "x"
				+ window.getLayoutParams().height);
	}

	private static void print(Preference preference, String indent) {
		// A leaf prints its title, marked when disabled. A group prints a heading only when it has
		// a title, then recurses into its children two spaces deeper.
		if (!(preference instanceof PreferenceGroup)) {
			System.out.println(indent + preference.getTitle() + (preference.isEnabled() ? "" : " (disabled)"));
		} else {
			if (preference.getTitle() != null) {
				System.out.println(indent + preference.getTitle() + ":");
			}
			PreferenceGroup group = (PreferenceGroup) preference;
			for (int i = 0; i < group.getPreferenceCount(); i++) {
				print(group.getPreference(i), indent + "  ");
			}
		}
	}
}
