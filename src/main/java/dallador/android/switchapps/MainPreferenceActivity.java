package dallador.android.switchapps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import dallador.android.switchapps.tools.SwitchApps;

import wei.mark.standout.StandOutWindow;

/**
 * Settings screen that applies each preference change right away to the floating windows and the
 * button service.
 */
public class MainPreferenceActivity extends SherlockPreferenceActivity{
	private SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener spChanged;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Applies the stored visibility every time the screen opens. The default of true shows the
		// button on first run.
		setStatus(prefs.getBoolean("task_switcher_status", true));

		// These keys must match those in R.xml.preferences. Pro users lose the shop entry and get
		// pro settings enabled.
		if(SwitchApps.isProVersion(getApplicationContext())){
			// Remove the shop Preference screen
			PreferenceCategory advanceCategory = (PreferenceCategory)findPreference("advance_category");
			Preference shopPreference = (Preference)findPreference("shop");
			advanceCategory.removePreference(shopPreference);

			// Enable the pro settings Preference screen
			Preference proSettingsPreference = (Preference)findPreference("pro_settings");
			proSettingsPreference.setEnabled(true);			
		}
		
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// Remove the recent apps style Preference if system version is less than ICS (4.0)
			Preference recentAppsStylePreference = findPreference(getString(R.string.key_recentapps_style));
			PreferenceCategory commonCategory = (PreferenceCategory)findPreference("common_category");
			commonCategory.removePreference(recentAppsStylePreference);
		}

		// Each default below applies only when the key has no stored value.
		spChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
				if ("task_switcher_status".equals(key)) {
					boolean status = sharedPreferences.getBoolean(key, true);
					setStatus(status);
				}
				else if("auto_adjust_position".equals(key)){
					boolean status = sharedPreferences.getBoolean(key, false);
					setAutoAdjustPosition(status);
				}
				else if("maximum_fav_page".equals(key)){
					// Only marks the FavoriteApps caches as stale. Nothing is reloaded here.
					FavoriteApps.reloadCaches = true;
				}
				else if(getString(R.string.key_change_icon_size).equals(key)){
					int percentSize = sharedPreferences.getInt(key, 100);
					setIconSize(percentSize);
				}
				else if(getString(R.string.key_alpha_level).equals(key)){
					int alphaLevel = sharedPreferences.getInt(key, SwitcherButton.defaultAlphaLevel);
					setIconAlphaLevel(alphaLevel);
				}
				else if(getString(R.string.key_enable_softbutton).equals(key)){
					boolean enabled = sharedPreferences.getBoolean(key, true);
					setSoftButtonsEnabled(enabled);
				}
				else if(getString(R.string.key_lock_position).equals(key)){
					boolean enable = sharedPreferences.getBoolean(key, true);
					setLockPosition(enable);
				}
				else if(getString(R.string.key_vibrate).equals(key)){
					boolean enable = sharedPreferences.getBoolean(key, true);
					setHapticFeedback(enable);
				}
			}
		};
		// The listener is kept in a field because SharedPreferences holds listeners weakly. A
		// local listener could be garbage collected and stop firing.
		prefs.registerOnSharedPreferenceChangeListener(spChanged);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (prefs != null) {
			// Unregistering stops a destroyed screen from pushing further changes to the windows.
			prefs.unregisterOnSharedPreferenceChangeListener(spChanged);
		}
	}
	
	/**
	 * Show or hide the task switcher button.
	 * @param status show or hide the button?
	 */
	protected void setStatus(boolean status){
		if (status) {
			showTaskSwitcherButton();
		}
		else {
			hideTaskSwitcherButton();
		}
	}

	/**
	 * Set whether the task switcher button will automatically adjust its display orientation or not.
	 * @param status auto-adjust?
	 */
	protected void setAutoAdjustPosition(boolean status){
		// Send Intent with action "ADJUST_POSITION" to the task switcher button service.
		Intent intent = new Intent(this, SwitcherButton.class);
		intent.setAction("ADJUST_POSITION");
		intent.putExtra("auto_adjust_position", status);
		startService(intent);
	}
	
	/**
	 * Change the icon size of the task switcher button.
	 * @param percentSize The percentage of the original icon size to be display.
	 */
	protected void setIconSize(int percentSize){
		// Send Intent with action "CHANGE_SIZE" to the task switcher button service.
		Intent intent = new Intent(this, SwitcherButton.class);
		intent.setAction("CHANGE_SIZE");
		// The extra is keyed by the preference key string. The service has to read it with the
		// same string resource.
		intent.putExtra(getString(R.string.key_change_icon_size), percentSize);
		startService(intent);
	}
	
	/**
	 * Change the alpha level of the task switcher button.
	 * @param alphaLevel The alpha level for the icon.
	 */
	protected void setIconAlphaLevel(int alphaLevel){
		// Send Intent with action "CHANGE_ALPHA_LEVEL" to the task switcher button service.
		Intent intent = new Intent(this, SwitcherButton.class);
		intent.setAction("CHANGE_ALPHA_LEVEL");
		intent.putExtra(getString(R.string.key_alpha_level), alphaLevel);
		startService(intent);
	}
	
	/**
	 * Set the softbutton enable status.
	 * @param enabled Show or hide the soft button.
	 */
	protected void setSoftButtonsEnabled(boolean enabled){
		// These settings write straight into the running button. When no button exists, nothing is
		// applied now and the value stays in preferences.
		if(SwitcherButton.instance!=null){
			SwitcherButton.instance.softButtonsEnable = enabled;
		}
	}
	
	/**
	 * Set the position lock status.
	 * @param enable lock the position of the task switcher button?
	 */
	protected void setLockPosition(boolean enable){
		if(SwitcherButton.instance!=null){
			SwitcherButton.instance.setLockPosition(enable);
		}
	}
	
	/**
	 * Set whether to provide haptic feedback (vibrate) upon touching the task switcher button.
	 * @param enable vibrate?
	 */
	protected void setHapticFeedback(boolean enable){
		if(SwitcherButton.instance!=null){
			SwitcherButton.instance.mHapticFeedback = enable;
		}
	}
	
	/**
	 * Show the task switcher button
	 */
	private void showTaskSwitcherButton() {
		// Window id 1 is the single switcher button. Showing is skipped when that window is
		// already up.
		if (!StandOutWindow.isShowed(SwitcherButton.SERVICE_ID, SwitcherButton.class)) {
			StandOutWindow.show(getApplicationContext(), SwitcherButton.class, SwitcherButton.SERVICE_ID);
		}
	}

	/**
	 * Hide the task switcher button
	 */
	private void hideTaskSwitcherButton() {
		// Hiding also closes the favourites window (id 3) and the soft buttons. SoftButtons.reset
		// clears its static instance so a later show builds a new one.
		if (StandOutWindow.isShowed(SwitcherButton.SERVICE_ID, SwitcherButton.class)) {			
			StandOutWindow.close(getApplicationContext(), SwitcherButton.class, SwitcherButton.SERVICE_ID);
		}
		if(FavoriteApps.instance!=null){
			FavoriteApps.instance.reset();
		}
		if(StandOutWindow.isShowed(FavoriteApps.SERVICE_ID, FavoriteApps.class)){
			StandOutWindow.close(getApplicationContext(), FavoriteApps.class, FavoriteApps.SERVICE_ID);
		}
		if(SoftButtons.instance!=null){
			SoftButtons.instance.reset();
		}
		if(StandOutWindow.isShowed(SoftButtons.SERVICE_ID, SoftButtons.class)){
			StandOutWindow.close(getApplicationContext(), SoftButtons.class, SoftButtons.SERVICE_ID);
		}
	}
}
