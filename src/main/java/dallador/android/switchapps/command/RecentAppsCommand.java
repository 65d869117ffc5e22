/*
 * Opens recent apps. Before Ice Cream Sandwich, or when the recent-apps style preference is on, it
 * shows the app's own TaskSwitcher floating window. Otherwise it reaches the status bar service by
 * reflection and calls toggleRecentApps. The reflected stub object and method are cached in fields
 * after the first successful lookup, and failures are printed and ignored.
 */
package dallador.android.switchapps.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;

import dallador.android.switchapps.R;
import dallador.android.switchapps.TaskSwitcher;

import wei.mark.standout.StandOutWindow;

public class RecentAppsCommand implements ActionCommandManager.ActionCommand {

	private Context mContext;

	public RecentAppsCommand(Context context) {
		mContext = context;
	}

	@Override
	public void doAction() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			showRecentTasks_ORI();
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			boolean recentAppsStyle = prefs.getBoolean(
					mContext.getString(R.string.key_recentapps_style), false);
			// The preference defaults to false, so on Ice Cream Sandwich and later the system
			// panel is used unless the style is turned on.
			if (recentAppsStyle)
				showRecentTasks_ORI();
			else
				showRecentTasks_ICS();
		}

	}

	private void showRecentTasks_ORI() {

		// When the switcher is not already enabled, closes every TaskSwitcher window before
		// showing the one with its service id.
		if (!TaskSwitcher.isEnabled()) {

			StandOutWindow.closeAll(mContext, TaskSwitcher.class);
			StandOutWindow.show(mContext, TaskSwitcher.class, TaskSwitcher.SERVICE_ID);
		}
	}

	private String serviceManagerName = "android.os.ServiceManager";
	private Class<?> serviceManagerClass;
	private String serviceManagerNativeName = "android.os.ServiceManagerNative";
	private Class<?> serviceManagerNativeClass;
	private String IStatusBarName = "com.android.internal.statusbar.IStatusBarService";
	private Class<?> IStatusBarClass;
	private Class<?> IStatusBarStubClass;
	private Object IStatusBarStubObject;
	private Method toggleRecentAppsMethod;
	private Object serviceManagerObject;

	// Toggles the system recent apps panel through the hidden status bar service.
	private void showRecentTasks_ICS() {

		try {
			// The lookup repeats until both the stub object and the method are set; after that
			// each call only invokes the cached method. The manager builds a new command for each
			// binding, so the cache lasts as long as that binding.
			if (IStatusBarStubObject == null || toggleRecentAppsMethod == null) {
				serviceManagerClass = Class.forName(serviceManagerName);
				serviceManagerNativeClass = Class
						.forName(serviceManagerNativeName);
				Method getService = // getting service method
				serviceManagerClass.getMethod("getService", String.class);
				// getService is static, so the receiver passed to invoke is ignored; the name
				// statusbar selects the service binder.
				IBinder retbinder = (IBinder) getService.invoke(
						serviceManagerClass, "statusbar");
				IStatusBarClass = Class.forName(IStatusBarName);
				// Takes the first public member class that getClasses lists as the stub; its
				// static asInterface wraps the binder in a callable service object and is invoked
				// with a null receiver.
				IStatusBarStubClass = IStatusBarClass.getClasses()[0]; // inner class of IStatusBarService
				Method serviceMethod = // stub.asInterface method
				IStatusBarStubClass.getMethod("asInterface", IBinder.class);
				IStatusBarStubObject = serviceMethod.invoke(null, retbinder);
				toggleRecentAppsMethod = IStatusBarStubClass
						.getMethod("toggleRecentApps");
			}
			toggleRecentAppsMethod.invoke(IStatusBarStubObject);
		} catch (Exception ex) {
			// Any reflection or invocation failure is printed and swallowed, so the panel does not
			// appear; if the failure comes before both cache fields are set, the next call repeats
			// the lookup.
			ex.printStackTrace();
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

}
