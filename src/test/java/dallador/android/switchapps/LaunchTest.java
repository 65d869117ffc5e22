/*
 * Checks the launcher entry point. The app's MAIN/LAUNCHER intent resolves to
 * MainPreferenceActivity, whose setup shows its preferences and starts the SwitcherButton service.
 * The test runs that service by hand and checks that button window 1 is shown and attached.
 */
package dallador.android.switchapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		// Clears static state left by other tests in the same JVM.
		Host.reset();
	}

	@Test
	public void launcherOpensSettingsAndShowsButton() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(MainPreferenceActivity.class.getName(), found.get(0).activityInfo.name);

		MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class, launch).setup().get();
		assertNotNull(activity.findPreference("task_switcher_status"));

		// The service intent the settings screen started; Robolectric records it without running
		// it.
		Intent started = shadowOf(app).getNextStartedService();
		// Runs it by hand with start id 1 instead of using Host.deliver.
		ServiceController<SwitcherButton> controller = Robolectric.buildService(SwitcherButton.class, started).create().startCommand(0, 1);
		SwitcherButton button = controller.get();
		assertTrue(StandOutWindow.isShowed(1, SwitcherButton.class));
		assertTrue(button.getWindow(1).isAttachedToWindow());
	}
}
