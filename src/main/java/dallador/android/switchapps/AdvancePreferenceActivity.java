/*
 * Settings screen for the pro edition that lets the user pick which command runs for each of seven
 * gestures. Tapping a gesture preference opens a single-choice dialog of the commands in that
 * gesture's category. The choice goes to ActionCommandManager and, if accepted, is saved in the
 * pro_settings file and shown as the preference summary. Picking the application shortcut instead
 * opens FavoriteAppsActivity, and the choice completes in onActivityResult. Changes to three
 * default-preference switches are pushed straight to the running SwitcherButton instance.
 */
package dallador.android.switchapps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import dallador.android.switchapps.command.ActionCommandManager;
import dallador.android.switchapps.tools.SwitchApps;

@SuppressWarnings("deprecation")
public class AdvancePreferenceActivity extends SherlockPreferenceActivity
		implements Preference.OnPreferenceClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private ActionCommandManager acm;
	private Preference singleClick, doubleClick, longClick;
	private Preference swipeLeft, swipeRight, swipeDown, swipeUp;
	private SharedPreferences prefs;
	private SharedPreferences mShared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);

		// Without the pro edition the settings are reset to the free ones, and the screen closes
		// before any field is set up.
		if (!SwitchApps.isProVersion(getApplicationContext())) {
			SwitchApps.resetToFreeVersion(getApplicationContext());
			finish();
		} else {
			acm = ActionCommandManager.getInstance(getApplicationContext());
			prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			// pro_settings holds the chosen command per event and the shortcut package names,
			// apart from the default preferences that hold the switches.
			mShared = getSharedPreferences("pro_settings", MODE_PRIVATE);

			addPreferencesFromResource(R.xml.advance_preferences);

			// Below Honeycomb the fullscreen-hide option is removed from its category.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				Preference fullscreenHidePreference = findPreference(getString(R.string.key_fullscreen_hide));
				PreferenceCategory miscCategory = (PreferenceCategory) findPreference("misc_category");
				miscCategory.removePreference(fullscreenHidePreference);
			}

			// event ids: 0 single click, 1 double click, 2 long click,
			// 3 swipe left, 4 swipe right, 5 swipe down, 6 swipe up
			singleClick = findPreference(acm
					.getCommandKey(0));
			doubleClick = findPreference(acm
					.getCommandKey(1));
			longClick = findPreference(acm
					.getCommandKey(2));
			swipeLeft = findPreference(acm
					.getCommandKey(3));
			swipeRight = findPreference(acm
					.getCommandKey(4));
			swipeDown = findPreference(acm
					.getCommandKey(5));
			swipeUp = findPreference(acm
					.getCommandKey(6));

			singleClick.setOnPreferenceClickListener(this);
			doubleClick.setOnPreferenceClickListener(this);
			longClick.setOnPreferenceClickListener(this);
			swipeLeft.setOnPreferenceClickListener(this);
			swipeRight.setOnPreferenceClickListener(this);
			swipeDown.setOnPreferenceClickListener(this);
			swipeUp.setOnPreferenceClickListener(this);
			prefs.registerOnSharedPreferenceChangeListener(this);

			// Shows each gesture's stored command; for an application shortcut whose app is no
			// longer installed, this also resets the gesture to its default.
			setSummary(0,
					acm.loadCommandId(0));
			setSummary(1,
					acm.loadCommandId(1));
			setSummary(2,
					acm.loadCommandId(2));
			setSummary(3,
					acm.loadCommandId(3));
			setSummary(4,
					acm.loadCommandId(4));
			setSummary(5,
					acm.loadCommandId(5));
			setSummary(6,
					acm.loadCommandId(6));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// prefs is null when onCreate ended early for a non-pro install.
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	public boolean onPreferenceClick(Preference preference) {
		if (preference != null) {
			preference.getKey();
			// eventId is -1 for an unknown preference; the dialog still opens, but a selection
			// then saves nothing.
			final int eventId = getEventId(preference);
			final int useCategory = getCategory(eventId);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Action: " + preference.getTitle());
			final Integer[] cmdIds = getCommandIDs(useCategory);
			int defaultCmdId = acm.getDefaultCommandId(eventId);
			CharSequence[] items = new CharSequence[cmdIds.length];
			for (int i = 0; i < cmdIds.length; i++) {
				items[i] = getCommandName(cmdIds[i]);
				// Compares an Integer with an int, so the value is unboxed and matched
				// numerically; the event's default command is marked in its label.
				if(cmdIds[i] == defaultCmdId){
					items[i] = items[i] + " (Default)";
				}
			}
			int currentCmdId = acm.loadCommandId(eventId);
			int checkedItem = 0;
			// If the stored command is not in this category, the first entry is checked.
			for (int i = 0; i < cmdIds.length; i++) {
				if (currentCmdId == cmdIds[i]) {
					checkedItem = i;
				}
			}

			builder.setSingleChoiceItems(items, checkedItem,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							if (item < cmdIds.length) {
								int cmdId = cmdIds[item];
								if (eventId != -1) {
									switch (cmdId) {
									// Command 9 needs an app, so the choice is saved only when
									// FavoriteAppsActivity returns one to onActivityResult under
									// request code 1.
									case 9:
										// application shortcut: let the user pick an app first
										Intent intent = new Intent(getApplicationContext(), FavoriteAppsActivity.class);
										intent.putExtra("app_shortcut", true);
										intent.putExtra("event_id", eventId);
										startActivityForResult(intent,1);
										break;
									default:
										// The choice is saved and shown only if the manager
										// accepts the pairing; otherwise the old choice stays.
										if(acm.setActionCommand(eventId, cmdId)){
											SharedPreferences.Editor editor = mShared.edit();
											editor.putInt(acm.getCommandKey(eventId), cmdId);
											editor.commit();
											setSummary(eventId, cmdId);
										}
										break;
									}
								}
							}
							// Closes the dialog after every tap, including the shortcut case that
							// moves on to another activity.
							dialog.cancel();
						}
					});

			builder.show();

			return false;
		} else
			return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Completes an application-shortcut choice: the event's command key stores 9 and
		// package_name_<event> stores the app, which setSummary later reads to label it.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) {
				String packageName = data.getStringExtra("package_name");
				int eventId = data.getIntExtra("event_id", -1);
				if (packageName != null && eventId != -1) {
					if(acm.setActionCommand(eventId, 9,packageName)){
						SharedPreferences.Editor editor = mShared.edit();
						editor.putInt(acm.getCommandKey(eventId), 9);
						editor.putString("package_name_" + eventId, packageName);
						editor.commit();
						setSummary(eventId, 9);
					}
				}
			}
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Only these three keys matter; each applies at once to SwitcherButton.instance when one
		// exists, and is otherwise not applied by this method.
		if ("multitouch_support".equals(key)) {
			boolean value = sharedPreferences.getBoolean(key, false);
			setMultitouchSupport(value);
		} else if (key.equals(getResources().getString(
				R.string.key_fullscreen_hide))) {
			boolean value = sharedPreferences.getBoolean(key, false);
			setHideFullscreen(value);
		} else if (key.equals(getResources().getString(
				R.string.key_adjust_on_idle))) {
			boolean value = sharedPreferences.getBoolean(key, false);
			setAdjustOnIdle(value);
		}
	}

	private void setAdjustOnIdle(boolean value) {
		if(SwitcherButton.instance != null)
			SwitcherButton.instance.setAdjustOnIdle(value);
	}

	private void setHideFullscreen(boolean value) {
		if(SwitcherButton.instance != null)
			SwitcherButton.instance.mHideFullscreen = value;
	}

	private void setMultitouchSupport(boolean value) {
		if(SwitcherButton.instance != null)
			SwitcherButton.instance.multitouchSupport = value;
	}

	@SuppressWarnings("deprecation")
	private void setSummary(int eventId, int cmdId) {
		Preference pref = getPreference(eventId);
		if (pref != null) {
			// Command 9 is labeled by the app's name from pro_settings rather than by the command
			// name.
			if (cmdId != 9) {
				pref.setSummary("Using: " + getCommandName(cmdId));
			} else {
				String packageName = mShared.getString("package_name_" + eventId, "");
				// the chosen app is gone: fall back to the default command
				if (getApplicationName(packageName).equals("")) {
					SharedPreferences.Editor editor = mShared.edit();
					editor.remove(acm.getCommandKey(eventId));
					editor.commit();
					int defaultCommandId = acm.getDefaultCommandId(eventId);
					acm.setActionCommand(eventId, defaultCommandId);
					setSummary(eventId, defaultCommandId);
				} else {
					pref.setSummary("Using: " + getApplicationName(packageName));
				}
			}
		}
	}

	/**
	 * Maps event ids 0 to 6 to their preferences; any other id gives null, which setSummary skips.
	 */
	private Preference getPreference(int eventId) {
		Preference returnPref;
		switch (eventId) {
		case 0:
			returnPref = singleClick;
			break;
		case 1:
			returnPref = doubleClick;
			break;
		case 2:
			returnPref = longClick;
			break;
		case 3:
			returnPref = swipeLeft;
			break;
		case 4:
			returnPref = swipeRight;
			break;
		case 5:
			returnPref = swipeDown;
			break;
		case 6:
			returnPref = swipeUp;
			break;
		default:
			returnPref = null;
			break;
		}
		return returnPref;
	}
	
	/**
	 * Returns an empty string when the package cannot be found, which setSummary treats as an
	 * uninstalled app.
	 */
	private String getApplicationName(String packageName) {
		PackageManager pm = getApplicationContext().getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "");
		return applicationName;
	}

	/**
	 * Click events 0 to 2 use the default category and swipes 3 to 6 use the multitouch one; any
	 * other id falls back to the default.
	 */
	private int getCategory(int eventId) {
		int useCategory = ActionCommandManager.CATEGORY_DEFAULT;
		switch (eventId) {
		case 0:
		case 1:
		case 2:
			useCategory = ActionCommandManager.CATEGORY_DEFAULT;
			break;
		case 3:
		case 4:
		case 6:
		case 5:
			useCategory = ActionCommandManager.CATEGORY_MULTITOUCH;
		}
		return useCategory;
	}

	/**
	 * Returns -1 when the preference is none of the seven gesture preferences.
	 */
	private int getEventId(Preference preference) {
		int eventId = -1;
		if (preference == singleClick) {
			eventId = 0;
		} else if (preference == doubleClick) {
			eventId = 1;
		} else if (preference == longClick) {
			eventId = 2;
		} else if (preference == swipeLeft) {
			eventId = 3;
		} else if (preference == swipeRight) {
			eventId = 4;
		} else if (preference == swipeUp) {
			eventId = 6;
		} else if (preference == swipeDown) {
			eventId = 5;
		}
		return eventId;
	}

	/**
	 * Tests command ids 0 to 9 against the category and keeps them in ascending order, which is
	 * also the dialog's order.
	 */
	private Integer[] getCommandIDs(int category) {
		ArrayList<Integer> cmdIDs = new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			if (acm.isCategory(i, category)) {
				cmdIDs.add(i);
			}
		}
		return cmdIDs.toArray(new Integer[0]);
	}

	/**
	 * Unknown ids get an empty name.
	 */
	private String getCommandName(int cmdId) {
		String cmdName = "";
		switch (cmdId) {
		case 0:
			cmdName = "Disable";
			break;
		case 3:
			cmdName = "Home";
			break;
		case 8:
			cmdName = "Hide SwitchApps";
			break;
		case 5:
			cmdName = "Previous Application";
			break;
		case 4:
			cmdName = "Screen Off";
			break;
		case 7:
			cmdName = "SwitchApps Settings";
			break;
		case 9:
			cmdName = "Application Shortcut";
			break;
		case 6:
			cmdName = "Next Application";
			break;
		case 1:
			cmdName = "Recent Applications";
			break;
		case 2:
			cmdName = "Favorite Applications";
			break;
		}
		return cmdName;
	}
}
