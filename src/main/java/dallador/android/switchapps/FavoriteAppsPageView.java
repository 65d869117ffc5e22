/*
 * Shows one page of favourite slots as a grid with maxColumn columns, so all maxColumn slots sit
 * in one row. Slots are filled by position through addFavouriteApp, and reloadApps then attaches
 * an adapter that draws each slot by its type. Installed apps get a label and icon that are
 * resolved once and cached. Quick-setting slots (types 3–9) draw an on or off icon from live
 * system state. A tap launches an app, opens the slot picker or flips a setting. A long press
 * opens the picker or a system settings screen. Toggles that change an icon call refresh so the
 * adapter redraws.
 */
package dallador.android.switchapps;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class FavoriteAppsPageView extends RelativeLayout {
	
	private Context context;
	
	private FavoriteApps favoriteApps;
	private View view;
	private GridView favGrid;
	/**
	 * One entry per grid position, from 0 to maxColumn-1. Entries start null and are read by both
	 * listeners and by getView, so every position must be filled before the adapter draws.
	 */
	private FavAppInfo[] favAppList;
	/**
	 * This value is the column count, the adapter's item count and the length of both slot arrays,
	 * so it fixes the number of slots on the page.
	 */
	private int maxColumn;
	private int pageNum;
	private PackageManager pm;
	private WifiManager mWifiManager;
	/**
	 * getDefaultAdapter returns null on a device without Bluetooth, so the toggle and the icon
	 * code both check for null first.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private AudioManager mAudioManager;
	private ConnectivityManager mConnectivityManager;

	/**
	 * Parallel to favAppList. A slot's entry stays null until it is first drawn, and also stays
	 * null when its activity does not resolve, so the lookup is tried again on each draw.
	 */
	private FavAppCache[] favAppCacheList;
	
	/**
	 * Only the four-argument constructor inflates the layout and allocates the slot arrays. An
	 * instance built with this one has no grid.
	 */
	public FavoriteAppsPageView(Context context) {
		super(context);
	}
	
	public FavoriteAppsPageView(Context context, FavoriteApps favouriteApps, int maxColumn, int pageNum) {
		super(context);
		
		this.context = context;
		this.favoriteApps = favouriteApps;
		this.maxColumn = maxColumn;
		this.pageNum = pageNum;
		
		pm = context.getPackageManager();
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		mConnectivityManager = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
		
		favAppList = new FavAppInfo[maxColumn];
		
		// clearCache sizes the cache from maxColumn, so it must run after maxColumn is assigned
		// above.
		clearCache();
		
		LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout is added as a child and the returned view is this
        // page itself, so findViewById below searches the page.
        view = inflater.inflate(R.layout.fav_app_page, this, true);
        
        favGrid = (GridView)view.findViewById(R.id.fav_grid);
        favGrid.setNumColumns(maxColumn);
        favGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
				
				// The adapter's positions map one-to-one onto favAppList indices, so the clicked
				// position indexes the array directly.
				FavAppInfo favAppInfo = favAppList[position];
				int groupType = favAppInfo.getGroup();
				
				// In the fixed group, type 1 (hidden) does nothing, type 2 (empty) opens the
				// picker for that slot, and any other type is an installed app to launch. In the
				// smart group, types 3–9 each flip a setting. Other groups and other types are
				// ignored.
				switch(groupType) {
				case 0:		// fixed group
					int type = favAppInfo.getType();
					switch(type) {
					case 1:
						break;
					case 2:
						selectFavoriteAppsPage(favAppInfo);
						break;
					default:
						openFavoriteApp(favAppInfo);
						break;
					}
					break;
				case 1:		// smart group
					int smartType = favAppInfo.getType();
					switch(smartType) {
					// Only the brightness and mobile data toggles call refresh themselves. The
					// other icons show their new state on the grid's next redraw.
					case 3:
						toggleWifiAction();
						break;
					case 4:
						toggleBluetoothAction();
						break;
					case 5:
						toggleFlightModeAction();
						break;
					case 6:
						toggleMobileDataAction();
						break;
					case 7:
						toggleSoundAction();
						break;
					case 8:
						toggleBrightnessAction();
						break;
					case 9:
						toggleAutoRotateAction();
						break;
					}
					break;
				}
			}
        	
        });
        favGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view,
					int position, long itemId) {
				
				// Every fixed-group slot, installed apps included, opens the picker on a long
				// press so the slot can be reassigned. Smart slots open the matching settings
				// screen, with brightness and auto-rotate both going to display settings and
				// flight mode (type 5) doing nothing.
				FavAppInfo favAppInfo = favAppList[position];
				int groupType = favAppInfo.getGroup();
				
				switch(groupType) {
				case 0:		// fixed group
					selectFavoriteAppsPage(favAppInfo);
					break;
				case 1:		// smart group
					int smartType = favAppInfo.getType();
					switch(smartType) {
					case 3:
						gotoWifiSetting();
						break;
					case 4:
						gotBluetoothSetting();
						break;
					case 6:
						gotoMobileDataSetting();
						break;
					case 7:
						gotoSoundSetting();
						break;
					case 8:
					case 9:
						gotoBrightnessSetting();
						break;
					default:
						break;
					}
					break;
				}
				// Returning true consumes the long press, so the click listener does not also fire
				// for it.
				return true;
			}
        });
	}
	
	/**
	 * Notifying the current adapter makes the grid call getView again for its cells. Before
	 * reloadApps has set an adapter there is nothing to notify, so the call does nothing.
	 */
	protected void refresh() {
		BaseAdapter adapter = (BaseAdapter)favGrid.getAdapter();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Each settings launcher starts from the page's context, which need not be an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is added. A device without that settings screen makes the call do
	 * nothing.
	 */
	private void gotoWifiSetting() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch(ActivityNotFoundException e) {}
	}

	private void gotBluetoothSetting() {
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch(ActivityNotFoundException e) {}
	}

	private void gotoSoundSetting() {
		Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch(ActivityNotFoundException e) {}
	}
	
	private void gotoBrightnessSetting() {
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch(ActivityNotFoundException e) {}
	}
	
	private void gotoMobileDataSetting() {
		// The mobile data slot's long press opens the data roaming settings action.
		Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch(ActivityNotFoundException e) {}
	}
	
	private void toggleWifiAction() {
		if(mWifiManager.isWifiEnabled())
			mWifiManager.setWifiEnabled(false);
		else
			mWifiManager.setWifiEnabled(true);
	}
	
	/**
	 * Does nothing without an adapter. enable and disable only request the change, so the adapter
	 * may still report the old state when the grid next redraws.
	 */
	private void toggleBluetoothAction() {
		if(mBluetoothAdapter != null) {
			if(mBluetoothAdapter.isEnabled())
				mBluetoothAdapter.disable();
			else
				mBluetoothAdapter.enable();
		}
	}
	
	/**
	 * Cycles the ringer normal → vibrate → silent → normal. Entering vibrate also buzzes for 100
	 * ms as feedback. Any mode other than silent or vibrate is treated as normal.
	 */
	private void toggleSoundAction() {
		int mode = mAudioManager.getRingerMode();
		
		switch(mode) {
		case AudioManager.RINGER_MODE_SILENT:
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		default:
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			break;
		}
	}

	/**
	 * Below API 17, the AIRPLANE_MODE_ON system setting is read and flipped before the broadcast.
	 * From API 17 the setting is not read, so isFlightModeEnabled keeps its initial true and the
	 * broadcast carries state false.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void toggleFlightModeAction() {
		
		boolean isFlightModeEnabled = true;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			
			@SuppressWarnings("deprecation")
			String flightModeSetting = Settings.System.AIRPLANE_MODE_ON;
			
			// A missing setting defaults to 0 and counts as off, so the first toggle writes 1.
			isFlightModeEnabled = (Settings.System.getInt(context.getContentResolver(), flightModeSetting, 0) == 1);
			
			Settings.System.putInt(context.getContentResolver(), flightModeSetting, (isFlightModeEnabled?0:1));
		}
		
		Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
		// The broadcast's state extra is the inverse of the state read above. Example: with the
		// setting at 1 it writes 0 and sends false.
		intent.putExtra("state", !isFlightModeEnabled);
        context.sendBroadcast(intent);
	}
	
	/**
	 * Chooses the new mode from favoriteApps' own flag rather than from SCREEN_BRIGHTNESS_MODE.
	 * Switching to manual shows the seek bar so a level can be picked; switching to automatic
	 * hides it. refresh redraws the brightness icon, which reads the same flag.
	 */
	protected void toggleBrightnessAction() {
		if(favoriteApps.isAutoBrightness()) {
			Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			favoriteApps.showBrightnessSeekBar();
		} else {
			Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			favoriteApps.hideBrightnessSeekBar();
		}
		
		refresh();
	}
	
	protected void toggleAutoRotateAction() {
		boolean isAutoRotated = false;
		
		// A missing ACCELEROMETER_ROTATION value counts as 0 (off), so the first toggle writes 1
		// and turns auto-rotate on.
		if(Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
			isAutoRotated = true;
		
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, (isAutoRotated?0:1));
	}
	
	/**
	 * Holds the latest delayed-refresh thread, so a quick second toggle can cut the pending wait
	 * short.
	 */
	private Thread mobileDataThread;
	// Refreshes the grid once the mobile data state has had time to change
    private Handler mobileDataHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
        	// The no-argument Handler binds to the looper of the thread that built this view. This
        	// refresh therefore runs there, not on the worker thread that sends the message.
        	refresh();
        }
    };
	
	/**
	 * Reads the current state, requests the opposite, then schedules one refresh after a wait that
	 * depends on the direction. Data needs time to change before the icon can show it.
	 */
	private void toggleMobileDataAction() {
		boolean enabled = getMobileDataEnabled();
		
		if(enabled)
			setMobileDataEnabled(context, false);
		else
			setMobileDataEnabled(context, true);
		
		// An interrupted earlier thread wakes early and still posts its refresh, because the catch
		// below swallows the interrupt. The new thread then posts another one.
		if(mobileDataThread != null && mobileDataThread.isAlive())
			mobileDataThread.interrupt();
		
		mobileDataThread = new Thread() {
            @Override
            public void run() {
                try {
                	// enabled holds the state before the toggle. true means data is being turned
                	// off, so the wait is 250 ms; false means it is being turned on, so the wait
                	// is 2000 ms.
                	if(enabled) {
                		//MOBILE to IDLE sleep 250 ms
                		Thread.sleep(250);
                	} else {
                		//IDLE to MOBILE sleep 2 sec
                		Thread.sleep(2000);
                	}
                } catch (InterruptedException e) { }
            	// handleMessage ignores the message contents and only refreshes, so an empty
            	// message is enough.
            	Message message = new Message();
                message.obj = null;
                mobileDataHandler.sendMessage(message);
            }
        };
        mobileDataThread.start();
	}
	
	/**
	 * Above API 8, reads ConnectivityManager's private mService field and calls
	 * getMobileDataEnabled on it through reflection. Any failure is printed and reported as
	 * disabled. On API 8 and below, data counts as enabled only when the telephony data state is
	 * DATA_CONNECTED.
	 */
	private boolean getMobileDataEnabled() {
		boolean result = false;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			try {
				final ConnectivityManager conman = mConnectivityManager;
				// getDeclaredField searches only the class it is called on, so the lookup uses the
				// concrete runtime class rather than a supertype.
				final Class conmanClass = Class.forName(conman.getClass()
						.getName());
				final Field iConnectivityManagerField = conmanClass
						.getDeclaredField("mService");
				// setAccessible is needed before a private field can be read with get.
				iConnectivityManagerField.setAccessible(true);
				final Object iConnectivityManager = iConnectivityManagerField
						.get(conman);
				final Class iConnectivityManagerClass = Class
						.forName(iConnectivityManager.getClass()
								.getName());
				final Method getMobileDataEnabledMethod = iConnectivityManagerClass
						.getDeclaredMethod("getMobileDataEnabled");
				getMobileDataEnabledMethod.setAccessible(true);

				// Make the method call
				result = (Boolean) getMobileDataEnabledMethod
						.invoke(iConnectivityManager);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int state = telephonyManager.getDataState();
			if (state == TelephonyManager.DATA_CONNECTED) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Above API 8, takes the same reflective route as getMobileDataEnabled and calls
	 * setMobileDataEnabled(boolean) on the service object. The context parameter is used only in
	 * the API 8 and below branch. Failures are printed and leave the state unchanged.
	 */
	private void setMobileDataEnabled(Context context, boolean enabled) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			try {
				final ConnectivityManager conman = mConnectivityManager;
				final Class conmanClass = Class.forName(conman.getClass()
						.getName());
				final Field iConnectivityManagerField = conmanClass
						.getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				final Object iConnectivityManager = iConnectivityManagerField
						.get(conman);
				final Class iConnectivityManagerClass = Class
						.forName(iConnectivityManager.getClass()
								.getName());
				final Method setMobileDataEnabledMethod = iConnectivityManagerClass
						.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);

				setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {

				// mobileDataEnabled is the inverse of the requested state. Example: enabled=false
				// gives true, which selects disableDataConnectivity below.
				boolean mobileDataEnabled = !enabled;
				Class telephonyManagerClass = Class
						.forName(telephonyManager.getClass().getName());
				Method getITelephonyMethod = telephonyManagerClass
						.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				// The ITelephony object is obtained by invoking TelephonyManager's non-public
				// getITelephony method.
				Object ITelephonyStub = getITelephonyMethod
						.invoke(telephonyManager);
				Class ITelephonyClass = Class.forName(ITelephonyStub.getClass()
						.getName());
				Method dataConnSwitchmethod;
				if (mobileDataEnabled) {
					dataConnSwitchmethod = ITelephonyClass
							.getDeclaredMethod("disableDataConnectivity");
				} else {
					dataConnSwitchmethod = ITelephonyClass
							.getDeclaredMethod("enableDataConnectivity");
				}
				dataConnSwitchmethod.setAccessible(true);
				dataConnSwitchmethod.invoke(ITelephonyStub);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Passes the slot's position and group to FavoriteAppsTypeActivity, then closes favoriteApps.
	 * The app_position key is the same one HideFavAppActivity reads.
	 */
	private void selectFavoriteAppsPage(FavAppInfo favAppInfo) {
		Intent intent = new Intent(context, FavoriteAppsTypeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("app_position", favAppInfo.getPosition());
		intent.putExtra("app_group", favAppInfo.getGroup());
		
		favoriteApps.startActivity(intent);
		favoriteApps.close();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void openFavoriteApp(FavAppInfo favAppInfo) {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = favAppInfo.getVal1();

		// check if opened
		int resTaskId = -1;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Before API 11 this lookup is skipped and resTaskId stays -1, so a new task is always
			// started. RECENT_IGNORE_UNAVAILABLE leaves out tasks that cannot be resumed.
			List<ActivityManager.RecentTaskInfo> recent = am.getRecentTasks(16, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
			int numTasks = recent.size();
		    for (int i = 0; i < numTasks; ++i) {
		        ActivityManager.RecentTaskInfo recentInfo = recent.get(i);
		        String recentTaskPackageName = recentInfo.baseIntent.getComponent().getPackageName();
		        // The recent list comes most recent first, so the first match is the latest task
		        // for the package. A recent task that is not running has id -1 and falls through
		        // to a fresh launch.
		        if(recentTaskPackageName.equals(packageName)) {
		        	resTaskId = recentInfo.id;
		        	break;
		        }
		    }
		}
		if(resTaskId >= 0)
			am.moveTaskToFront(resTaskId, ActivityManager.MOVE_TASK_WITH_HOME);
		else {
			// open new app task
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(packageName, favAppInfo.getVal2());
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			
			try {
				favoriteApps.startActivity(intent);
			} catch(ActivityNotFoundException e) { }
		}
		favoriteApps.close();
	}

	/**
	 * Holds a slot's resolved label and icon, so redraws do not query the package manager again.
	 */
	private class FavAppCache {
		private Drawable icon;
		private String name;
		
		public Drawable getIcon() {
			return icon;
		}
		
		public void setIcon(Drawable icon) {
			this.icon = icon;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Draws exactly maxColumn cells from favAppList. Smart slots read live system state on every
	 * draw, so notifyDataSetChanged is all that refresh needs to do.
	 */
	private class FavouriteAppsAdapter extends BaseAdapter {
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			FavAppInfo favAppInfo = favAppList[position];

			FavGridIconView grid;
			// Reuses the cell the grid hands back when it has one. Cells come only from this
			// adapter, so the cast matches what was created.
			if(convertView == null) {
				grid = new FavGridIconView(context);
			} else {
				grid = (FavGridIconView)convertView;
			}
			
			int type = favAppInfo.getType();
			switch(type) {
			case 1:		// Hidden slot
				// A null drawable clears any icon a recycled cell still shows.
				grid.setIcon(null);
				break;
			case 2:		// Empty slot
				grid.setIcon(getResources().getDrawable(R.drawable.empty_icon));
				break;
			case 3:		// Wifi smart fav app
				getWifiIcon(grid);
				break;
			case 4:		// Bluetooth smart fav app
				getBluetoothIcon(grid);
				break;
			case 5:		// Flight mode smart fav app
				getFlightModeIcon(grid);
				break;
			case 6:		// Mobile Data smart fav app
				getMobileDataIcon(grid);
				break;
			case 7:		// Sound smart fav app
				getSoundIcon(grid);
				break;
			case 8:		// Brightness smart fav app
				getBrightnessIcon(grid);
				break;
			case 9:		// Auto rotate smart fav app
				getAutoRotateIcon(grid);
				break;
			default:		// installed application
				// The icon comes from the per-slot cache, and only for the fixed group. When there
				// is no cache entry or no drawable, setIcon is not called.
				int groupType = favAppInfo.getGroup();
				
				if(groupType == 0) {
					FavAppCache cache = getFavAppCache(position);
					if(cache != null) {
						Drawable drawable = cache.getIcon();
						if(drawable != null)
							grid.setIcon(drawable);
					}
				}
				break;
			}
			return grid;
		}

		public int getCount() {
			// The count is fixed at the array length, so every index up to maxColumn-1 must hold
			// an entry.
			return maxColumn;
		}

		public Object getItem(int position) {

			return favAppList[position];
		}

		public long getItemId(int position) {

			return position;
		}
		
		private void getWifiIcon(FavGridIconView grid) {
			if(mWifiManager.isWifiEnabled()) {
				grid.setIcon(getResources().getDrawable(R.drawable.wifi_on_icon));
			} else {
				grid.setIcon(getResources().getDrawable(R.drawable.wifi_off_icon));
			}
		}
		
		private void getBluetoothIcon(FavGridIconView grid) {
			if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
				grid.setIcon(getResources().getDrawable(R.drawable.bluetooth_on_icon));
			else
				grid.setIcon(getResources().getDrawable(R.drawable.bluetooth_off_icon));
		}
		
		private void getSoundIcon(FavGridIconView grid) {
			int resId;
			
			switch(mAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				resId = R.drawable.sound_off_icon;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				resId = R.drawable.sound_vibrate_icon;
				break;
			default:
				resId = R.drawable.sound_on_icon;
				break;
			}
			
			grid.setIcon(getResources().getDrawable(resId));
		}
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@SuppressWarnings({ "deprecation" })
		private void getFlightModeIcon(FavGridIconView grid) {
			boolean isFlightModeEnabled = false;
			
			// From API 17 the airplane mode setting is read from Settings.Global; earlier versions
			// read it from Settings.System. A missing value counts as off.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				isFlightModeEnabled = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
			} else {
				isFlightModeEnabled = (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
			}
			
			if(isFlightModeEnabled)
				grid.setIcon(getResources().getDrawable(R.drawable.flightmode_on_icon));
			else
				grid.setIcon(getResources().getDrawable(R.drawable.flightmode_off_icon));
		}
		
		
		@SuppressWarnings("deprecation")
		private void getMobileDataIcon(FavGridIconView grid) {
			// Each draw repeats the reflective lookup. Any failure inside it shows the off icon.
			boolean enabled = getMobileDataEnabled();
			
			if(enabled)
				grid.setIcon(getResources().getDrawable(R.drawable.mobiledata_on_icon));
			else
				grid.setIcon(getResources().getDrawable(R.drawable.mobiledata_off_icon));
		}
		
		@SuppressWarnings("deprecation")
		private void getBrightnessIcon(FavGridIconView grid) {
			// Uses favoriteApps' flag, the same one toggleBrightnessAction uses to pick the next
			// mode, so the icon and the toggle agree.
			if(favoriteApps.isAutoBrightness())
				grid.setIcon(getResources().getDrawable(R.drawable.brightness_on_icon));
			else
				grid.setIcon(getResources().getDrawable(R.drawable.brightness_off_icon));
		}
		
		@SuppressWarnings("deprecation")
		private void getAutoRotateIcon(FavGridIconView grid) {
			boolean isAutoRotated = false;
			
			if(Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
				isAutoRotated = true;
			
			if(isAutoRotated)
				grid.setIcon(getResources().getDrawable(R.drawable.auto_rotation_on_icon));
			else
				grid.setIcon(getResources().getDrawable(R.drawable.auto_rotation_off_icon));
		}

	}
	
	/**
	 * A new adapter makes the grid rebuild every cell, so call this after all slots are filled.
	 * The icon cache is kept; call clearCache first to force labels and icons to be resolved
	 * again.
	 */
	public void reloadApps() {
		FavouriteAppsAdapter adapter = new FavouriteAppsAdapter();
		favGrid.setAdapter(adapter);
	}
	
	/**
	 * position must lie in 0..maxColumn-1. Replacing an entry keeps that slot's cached icon until
	 * clearCache runs.
	 */
	public void addFavouriteApp(FavAppInfo favAppInfo, int position) {
		favAppList[position] = favAppInfo;
	}

	/**
	 * Replaces the array, so every slot's label and icon is resolved again when next drawn.
	 */
	public void clearCache() {
		favAppCacheList = new FavAppCache[maxColumn];
		
		for(int i=0; i<maxColumn; i++)
			favAppCacheList[i] = null;
	}
	
	/**
	 * Resolves the slot's explicit component on first request and stores its label and icon. If
	 * resolveActivity returns null, nothing is stored, null is returned and the lookup repeats on
	 * the next draw.
	 */
	private FavAppCache getFavAppCache(int position) {
		if(favAppCacheList[position] == null) {
			FavAppInfo favAppInfo = favAppList[position];
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(favAppInfo.getVal1(), favAppInfo.getVal2());
			ResolveInfo info = pm.resolveActivity(intent, 0);
			
			if(info != null) {
				ActivityInfo activityInfo = info.activityInfo;
				final String title = activityInfo.loadLabel(pm).toString();
				Drawable icon = activityInfo.loadIcon(pm);
				
				favAppCacheList[position] = new FavAppCache();
				favAppCacheList[position].setIcon(icon);
				favAppCacheList[position].setName(title);
			}
		}
		
		return favAppCacheList[position];
	}
}
