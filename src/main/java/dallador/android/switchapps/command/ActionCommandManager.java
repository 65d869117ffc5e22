/*
 * Binds gestures on the switcher button to commands. Each event id maps to a command id, read from
 * the pro_settings preferences or taken from a built-in default. getActionCommandById turns that
 * id into a new ActionCommand, and setActionCommand stores it in one of seven per-event fields on
 * the single shared instance. The static on... methods then run the stored command when a gesture
 * is reported. getInstance must run first, since every static setter and dispatcher does nothing
 * while instance is null. A bit-flag table also records which input categories each command id
 * belongs to.
 */
package dallador.android.switchapps.command;

import android.content.Context;
import android.content.SharedPreferences;

import dallador.android.switchapps.SwitcherButton;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;

public class ActionCommandManager {

	/**
	 * Event ids pick the gesture slot and are appended to package_name_ when an app shortcut reads
	 * its package, so EVENT_SWIPE_LEFT reads package_name_3.
	 */
	public final static int EVENT_SINGLE_CLICK = 0;
	public final static int EVENT_DOUBLE_CLICK = 1;
	public final static int EVENT_LONG_CLICK = 2;
	public final static int EVENT_SWIPE_LEFT = 3;
	public final static int EVENT_SWIPE_RIGHT = 4;
	public final static int EVENT_SWIPE_DOWN = 5;
	public final static int EVENT_SWIPE_UP = 6;

	/**
	 * Command ids are the values stored per event in preferences; ID_TOTAL is one past the last id
	 * and sizes the category table.
	 */
	public final static int ID_DISABLE = 0;
	public final static int ID_RECENT_APPS = 1;
	public final static int ID_FAVORITE_APPS = 2;
	public final static int ID_HOME = 3;
	public final static int ID_SCREEN_OFF = 4;
	public final static int ID_PREVIOUS_APP = 5;
	public final static int ID_NEXT_APP = 6;
	public final static int ID_SETTINGS = 7;
	public final static int ID_HIDE = 8;
	public final static int ID_APP_SHORTCUT = 9;
	public final static int ID_TOTAL = ID_APP_SHORTCUT + 1;

	/**
	 * Static fields initialise in text order, so each CATEGORY constant takes the next bit:
	 * DEFAULT 1, MULTITOUCH 2, SOFTBUTTONS 4, and CATEGORY_ALL 7.
	 */
	private static int flag_bit = 0;

	public final static int CATEGORY_DEFAULT = 1 << flag_bit++;
	public final static int CATEGORY_MULTITOUCH = 1 << flag_bit++;
	public final static int CATEGORY_SOFTBUTTONS = 1 << flag_bit++;

	public final static int CATEGORY_ALL = CATEGORY_DEFAULT | CATEGORY_MULTITOUCH | CATEGORY_SOFTBUTTONS;

	/**
	 * Shared by every static setter and dispatcher; it keeps the context passed on the first
	 * getInstance call.
	 */
	private static ActionCommandManager instance = null;

	/**
	 * Category bit mask for each command id, indexed by the id.
	 */
	private int[] cmdCategoryList;

	private Context mContext;

	private ActionCommandManager(Context context) {
		mContext = context;
		setupCategorys();

	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static ActionCommandManager getInstance(Context context) {
		if (instance == null) {
			instance = new ActionCommandManager(context);
		}
		return instance;
	}

	/**
	 * Rebinds all seven events from storage. The boolean results of setActionCommand are dropped,
	 * so an event whose command cannot be built keeps its earlier command.
	 */
	public void loadActionCommand() {
		/* Load Action Command */

		setActionCommand(EVENT_SINGLE_CLICK, loadCommandId(EVENT_SINGLE_CLICK));
		 setActionCommand(EVENT_DOUBLE_CLICK,
		 loadCommandId(EVENT_DOUBLE_CLICK));
		setActionCommand(EVENT_LONG_CLICK, loadCommandId(EVENT_LONG_CLICK));
		setActionCommand(EVENT_SWIPE_LEFT, loadCommandId(EVENT_SWIPE_LEFT));
		setActionCommand(EVENT_SWIPE_RIGHT, loadCommandId(EVENT_SWIPE_RIGHT));
		setActionCommand(EVENT_SWIPE_DOWN, loadCommandId(EVENT_SWIPE_DOWN));
		setActionCommand(EVENT_SWIPE_UP, loadCommandId(EVENT_SWIPE_UP));

	}

	/* Storage Function */

	public String getCommandKey(int eventId) {
		// Preference key under which an event's command id is stored; event ids outside the seven
		// cases leave the key at its initial value.
		String key = "";
		switch (eventId) {
		case EVENT_SINGLE_CLICK:
			key = "single_click";
			break;
		case EVENT_DOUBLE_CLICK:
			key = "double_click";
			break;
		case EVENT_LONG_CLICK:
			key = "long_click";
			break;
		case EVENT_SWIPE_LEFT:
			key = "swipe_left";
			break;
		case EVENT_SWIPE_RIGHT:
			key = "swipe_right";
			break;
		case EVENT_SWIPE_DOWN:
			key = "swipe_down";
			break;
		case EVENT_SWIPE_UP:
			key = "swipe_up";
			break;
		}
		return key;
	}

	public int loadCommandId(int eventId) {
		SharedPreferences mShared = mContext.getSharedPreferences("pro_settings", 0);

		// getInt returns -1 when the key is absent, which selects the built-in default; a stored
		// id is returned as it is, with no range check.
		int cmdId = mShared.getInt(getCommandKey(eventId), -1);

		if (cmdId == -1) {
			cmdId = getDefaultCommandId(eventId);
		}

		return cmdId;
	}

		/**
		 * Built-in bindings for when nothing is stored, for example single click opens recent apps
		 * and swipe left goes to the next app; any other event id gives -1, which
		 * getActionCommandById maps to no command.
		 */
		public int getDefaultCommandId(int eventId) {
			int cmdId = -1;
			switch (eventId) {
			case EVENT_SINGLE_CLICK:
				cmdId = ID_RECENT_APPS;
				break;
			case EVENT_DOUBLE_CLICK:
				cmdId = ID_FAVORITE_APPS;
				break;
			case EVENT_LONG_CLICK:
				cmdId = ID_HOME;
				break;
			case EVENT_SWIPE_LEFT:
				cmdId = ID_NEXT_APP;
				break;
			case EVENT_SWIPE_RIGHT:
				cmdId = ID_PREVIOUS_APP;
				break;
			case EVENT_SWIPE_DOWN:
				cmdId = ID_SETTINGS;
				break;
			case EVENT_SWIPE_UP:
				cmdId = ID_HOME;
				break;
			}

			return cmdId;
		}

	/* OnSwitcherButton Clicked */

	public static void setOnSwitcherButtonClicked(ActionCommand command) {

		// The static setters write into the shared instance and drop the command while no instance
		// exists.
		if (instance != null) {
			instance.mSwitcherButtonClickedCmd = command;
		}

	}

	public static void setOnSwitcherButtonDoubleClicked(ActionCommand command) {

		if (instance != null) {
			instance.mSwitcherButtonDoubleClickedCmd = command;
		}

	}

	public static void setOnSwitcherButtonLongClicked(ActionCommand command) {

		if (instance != null) {
			instance.mSwitcherButtonLongClickedCmd = command;
		}

	}

	public static void setOnSwipeLeft(ActionCommand command) {
		if (instance != null) {
			instance.mSwipeLeftCmd = command;
		}
	}

	public static void setOnSwipeRight(ActionCommand command) {
		if (instance != null) {
			instance.mSwipeRightCmd = command;
		}
	}

	public static void setOnSwipeDown(ActionCommand command) {
		if (instance != null) {
			instance.mSwipeDownCmd = command;
		}
	}

	public static void setOnSwipeUp(ActionCommand command) {
		if (instance != null) {
			instance.mSwipeUpCmd = command;
		}
	}

	/**
	 * Dispatchers run the stored command for one gesture; a missing instance or an unbound event
	 * makes the call do nothing.
	 */
	public static void onSwitcherButtonClicked() {
		if (instance != null && instance.mSwitcherButtonClickedCmd != null) {
			instance.mSwitcherButtonClickedCmd.doAction();
		}

	}

	public static void onSwitcherButtonDoubleClicked() {

		if (instance != null && instance.mSwitcherButtonDoubleClickedCmd != null) {
			instance.mSwitcherButtonDoubleClickedCmd.doAction();
		}

	}

	public static void onSwitcherButtonLongClicked() {

		if (instance != null && instance.mSwitcherButtonLongClickedCmd != null) {
			instance.mSwitcherButtonLongClickedCmd.doAction();
		}

	}

	public static void onSwipeLeft() {
		if (instance != null && instance.mSwipeLeftCmd != null) {
			instance.mSwipeLeftCmd.doAction();
		}
	}

	public static void onSwipeRight() {
		if (instance != null && instance.mSwipeRightCmd != null) {
			instance.mSwipeRightCmd.doAction();
		}
	}

	public static void onSwipeDown() {

		if (instance != null && instance.mSwipeDownCmd != null) {
			instance.mSwipeDownCmd.doAction();
		}

	}

	public static void onSwipeUp() {
		if (instance != null && instance.mSwipeUpCmd != null) {
			instance.mSwipeUpCmd.doAction();
		}
	}

	/**
	 * Per-event command slots, filled by setActionCommand and read by the dispatchers; each holds
	 * a command object built for that event alone.
	 */
	private ActionCommand mSwitcherButtonClickedCmd;
	private ActionCommand mSwitcherButtonDoubleClickedCmd;
	private ActionCommand mSwitcherButtonLongClickedCmd;

	private ActionCommand mSwipeLeftCmd, mSwipeRightCmd, mSwipeDownCmd, mSwipeUpCmd;

	/**
	 * Every command implements this; doAction runs on each matching gesture.
	 */
	public interface ActionCommand {
		void doAction();
	}

	/**
	 * Fills the table, for example ID_PREVIOUS_APP gets SOFTBUTTONS|MULTITOUCH = 4|2 = 6, while
	 * ID_HOME gets all three bits (7).
	 */
	private void setupCategorys() {
		cmdCategoryList = new int[ID_TOTAL];

		setCategory(ID_DISABLE, CATEGORY_ALL);
		setCategory(ID_RECENT_APPS, CATEGORY_DEFAULT);
		setCategory(ID_FAVORITE_APPS, CATEGORY_DEFAULT);
		setCategory(ID_HOME, CATEGORY_ALL);
		setCategory(ID_SCREEN_OFF, CATEGORY_ALL);
		setCategory(ID_PREVIOUS_APP, CATEGORY_SOFTBUTTONS | CATEGORY_MULTITOUCH);
		setCategory(ID_NEXT_APP, CATEGORY_SOFTBUTTONS | CATEGORY_MULTITOUCH);
		setCategory(ID_SETTINGS, CATEGORY_SOFTBUTTONS | CATEGORY_MULTITOUCH);
		setCategory(ID_HIDE, CATEGORY_DEFAULT | CATEGORY_MULTITOUCH);
		setCategory(ID_APP_SHORTCUT, CATEGORY_ALL);
	}

	private void setCategory(int cmdID, int category) {
		// Ids at or past ID_TOTAL are ignored.
		if (cmdID < cmdCategoryList.length) {
			cmdCategoryList[cmdID] = category;
		}
	}

	public boolean isCategory(int cmdID, int category) {
		// Ids at or past ID_TOTAL report false instead of indexing past the table.
		return cmdID < cmdCategoryList.length ? Utils.isSet(cmdCategoryList[cmdID], category) : false;

	}

	/**
	 * Returns true only when a command was built and the event id is one of the seven events;
	 * otherwise the earlier binding stays.
	 */
	public boolean setActionCommand(int eventId, int cmdId, Object... params) {

		boolean isSuccess = false;

		// The event id is passed along because the app-switching and settings commands take their
		// direction from it, and app shortcuts read their package per event.
		ActionCommand cmd = getActionCommandById(eventId, cmdId, params);

		if (cmd != null) {

			switch (eventId) {
			case EVENT_SINGLE_CLICK:
				setOnSwitcherButtonClicked(cmd);
				break;

			case EVENT_DOUBLE_CLICK:

				setOnSwitcherButtonDoubleClicked(cmd);

				// Binding DisableCommand to double click clears the window's double-click flag,
				// and any other command sets it, so the window's double-click handling follows the
				// binding; this step is skipped while no SwitcherButton exists.
				if (cmdId == ID_DISABLE) {
					if (SwitcherButton.instance != null) {
						SwitcherButton.instance.window.flags &= ~StandOutWindow.StandOutFlags.FLAG_DOUBLE_CLICK_ENABLE;
					}
				} else {
					if (SwitcherButton.instance != null) {
						SwitcherButton.instance.window.flags |= StandOutWindow.StandOutFlags.FLAG_DOUBLE_CLICK_ENABLE;
					}
				}
				break;
			case EVENT_LONG_CLICK:

				setOnSwitcherButtonLongClicked(cmd);
				break;
			case EVENT_SWIPE_LEFT:

				setOnSwipeLeft(cmd);
				break;
			case EVENT_SWIPE_RIGHT:

				setOnSwipeRight(cmd);
				break;
			case EVENT_SWIPE_DOWN:

				setOnSwipeDown(cmd);
				break;
			case EVENT_SWIPE_UP:

				setOnSwipeUp(cmd);
				break;
			default:
				// For an unknown event id the built command is discarded and false is returned.
				return isSuccess;
			}

			isSuccess = true;
		}

		return isSuccess;
	}

	/* for add new Command ActionCommand */
	public ActionCommand getActionCommandById(int eventId, int cmdId, Object... params) {

		// Each call creates a new command; an unknown command id returns null.
		ActionCommand actionCommand = null;
		switch (cmdId) {
		case ID_DISABLE:

			actionCommand = new DisableCommand();

			break;
		case ID_RECENT_APPS:
			actionCommand = new RecentAppsCommand(mContext);
			break;
		case ID_FAVORITE_APPS:
			actionCommand = new FavoriteAppsCommand(mContext);
			break;
		case ID_HOME:
			actionCommand = new HomeCommand(mContext);
			break;
		case ID_SCREEN_OFF:
			actionCommand = new ScreenOffCommand(mContext);
			break;
		case ID_PREVIOUS_APP: {
			// The direction is fixed when the command is built, so one command id bound to two
			// swipes gets two objects with different directions.
			short direction = getSwipeDirection(eventId);
			actionCommand = new PreviousAppCommand(direction);
			break;
		}
		case ID_NEXT_APP: {

			short direction = getSwipeDirection(eventId);
			actionCommand = new NextAppCommand(direction);
			break;
		}
		case ID_SETTINGS: {
			short direction = getSwipeDirection(eventId);
			actionCommand = new SettingsCommand(mContext, direction);
			break;
		}
		case ID_HIDE:

			actionCommand = new HideCommand();

			break;
		case ID_APP_SHORTCUT: {
			String packageName = "";

			// With no params the package comes from the per-event preference, for example event 6
			// reads package_name_6; otherwise the first param is used only if it is a String.
			if (params.length == 0) {
				SharedPreferences mShared = mContext.getSharedPreferences("pro_settings", 0);
				packageName = mShared.getString("package_name_" + eventId, "");
			} else if (params.length > 0 && params[0] instanceof String) {
				packageName = (String) params[0];
			}

			// With no package no command is built, so setActionCommand returns false.
			if (!packageName.equals("")) {
				actionCommand = new AppShortcutCommand(mContext, packageName);
			}

			break;
		}
		}

		return actionCommand;

	}

	// Maps a swipe event to the direction code used when switching apps.
	private short getSwipeDirection(int eventId) {
		// Any event that is not a swipe, such as a click bound to next app, gets 3, the same code
		// as swipe down.
		short direction = 3;
		switch (eventId) {
		case EVENT_SWIPE_LEFT:
			direction = 0;
			break;
		case EVENT_SWIPE_RIGHT:
			direction = 1;
			break;
		case EVENT_SWIPE_DOWN:
			direction = 3;
			break;
		case EVENT_SWIPE_UP:
			direction = 2;
			break;
		}
		return direction;
	}
}
