/*
 * Runs a floating overlay button as a StandOutWindow service and keeps its place as fractions of
 * the free display area, so rotations and resizes keep it in proportion. createAndAttachView reads
 * preferences, inflates the icon, registers a receiver and builds the multitouch manager;
 * getParams then sizes the window through getSize, which records mSize before getStartPoint turns
 * the saved ratios into pixels. onFinalMove updates the in-memory ratios, onIdle and onClose write
 * them back, and forceUpdatePosition recomputes pixel coordinates from them. Taps, long presses
 * and two-finger swipes are passed to ActionCommandManager, and openPreviousApp/openNextApp rotate
 * a cached recent-task list and start the chosen app through DummySwitchActivity.
 */
package dallador.android.switchapps;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.makeramen.rounded.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import dallador.android.lib.touch.MultiTouchManager;
import dallador.android.switchapps.command.ActionCommandManager;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;

public class SwitcherButton extends StandOutWindow implements MultiTouchManager.MultiTouchSupport{

	private static final String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";
	public static final String ACTION_ADJUST_POSITON = "ADJUST_POSITION";
	public static final String ACTION_CHANGE_ICON = "CHANGE_ICON";
	public static final String ACTION_CHANGE_SIZE = "CHANGE_SIZE";
	public static final String ACTION_CHANGE_ALPHA_LEVEL = "CHANGE_ALPHA_LEVEL";

	/**
	 * Base edge length before percentage scaling and pixelToDIP conversion; at 150 percent, 150 *
	 * 56 / 100 gives 84.
	 */
	public static final int defaultSize = 56;
	/**
	 * Percent opacity used while idle when no preference is stored; 35 becomes an alpha of 0.35.
	 */
	public static final int defaultAlphaLevel = 35;

	/**
	 * Assigned in createAndAttachView and not cleared anywhere in this class.
	 */
	public static SwitcherButton instance = null;
	
	protected static final int SERVICE_ID = 1;
	
	/**
	 * The second pointer must travel more than 30 pixels from its down point along one axis before
	 * a swipe fires.
	 */
	private static final int SWIPE_MIN_DISTANCE = 30;
	
	protected boolean softButtonsEnable = true;
	private ActivityManager am;
	
	private PackageManager pm;
	
	private boolean mLockPosition = false;
	public boolean multitouchSupport = false;

	private MultiTouchManager mtm;
	public Window window;
	/**
	 * Last computed pixel size of the square button, -1 until getSize or setSize runs; position
	 * math and the circular corner radius read it.
	 */
	private class Size {
		int width = -1;
		int height = -1;
	}
	private Size mSize = new Size();
	
	/**
	 * Position as a fraction of (display size minus button size) on each axis: 0 is the left or
	 * top edge, 1 the right or bottom edge.
	 */
	private float mRatioX = 0.0f;
	private float mRatioY = 0.0f;
	private boolean mRatioLock = false;
	
	private BroadcastReceiver mBroadcastReceiver;
	protected boolean mHapticFeedback = false;
	public boolean mHideFullscreen = false;
	private boolean mAdjustOnIdle = false;
	/**
	 * True from onIdle until the next light(); setAlphaLevel and getCurrentPosition behave
	 * differently while it is set.
	 */
	private boolean isIdle;
	
	private IconLayoutType mLayoutType;
	private ViewGroup mWrapperView;
	
	@Override
	protected String getAppName() {
		return "SwitchApps";
	}

	@Override
	protected int getAppIcon() {
		return 0;
	}
	
	/**
	 * reloadRecentApps rebuilds its list only when the task count differs from lastRecentSize or
	 * more than 10 seconds passed since lastScanRecentApps.
	 */
	private int lastRecentSize = -1;
	private long lastScanRecentApps = 0;
	/**
	 * Rotated in place by openPreviousApp and openNextApp between rebuilds.
	 */
	private ArrayList<RecentAppData> recentAppDataList = new ArrayList<RecentAppData>();
	
	/**
	 * Pairs the intent used to relaunch an app with its recent-task record, whose id is passed to
	 * startIntent as the task id.
	 */
	public class RecentAppData {
		private Intent intent;
		private ActivityManager.RecentTaskInfo info;
		
		public RecentAppData(Intent intent, ActivityManager.RecentTaskInfo info) {
			this.intent = intent;
			this.info = info;
		}
		
		public Intent getIntent() {
			return intent;
		}
	}

	/**
	 * Pointer count seen by the previous onTouchHandleMove; a change from 1 to 2 arms
	 * gestureEnabled.
	 */
	private int mPointerCount;
	private boolean gestureEnabled;

	@Override
	protected void createAndAttachView(int id, FrameLayout frame) {
		instance = this;

		ActionCommandManager.getInstance(getApplicationContext()).loadActionCommand();

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the root, so mWrapperView is the frame itself;
		// updateIconLayout clears it and inflates the chosen icon layout in its place.
		mWrapperView = (ViewGroup) layoutInflater.inflate(R.layout.taskicon, frame, true);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mHapticFeedback = prefs.getBoolean(getResources().getString(R.string.key_vibrate), false);
		mHideFullscreen = prefs.getBoolean(getResources().getString(R.string.key_fullscreen_hide), false);
		mAdjustOnIdle = prefs.getBoolean(getResources().getString(R.string.key_adjust_on_idle), false);
		// Must run after mWrapperView is set above, because updateIconLayout removes and adds
		// views on it.
		updateIconLayout();
		
		softButtonsEnable = prefs.getBoolean(getString(R.string.key_enable_softbutton), true);
		multitouchSupport = prefs.getBoolean("multitouch_support", false);
		
		setIdleDuration(3500);
		
		// Registered here and unregistered in onClose.
		setBroadcastReceiver();
		
		pm = getPackageManager();
		am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		
		mtm = new MultiTouchManager(this);
	}
	
	@Override
	public Point getStartPoint(Window window) {
		Window.Editor edit = window.edit();
	    int maxX = edit.displayWidth - mSize.width;
	    int maxY = edit.displayHeight - mSize.height;
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    float ratioX = prefs.getFloat("pref_position_ratio_x", 0.0f);
	    float ratioY = prefs.getFloat("pref_position_ratio_y", 0.0f);
	    mRatioX = ratioX;
	    mRatioY = ratioY;
	    int startX = (int) (maxX * ratioX);
	    int startY = (int) (maxY * ratioY);
	    
		Point startPoint = new Point(startX, startY);
		
		return startPoint;
	}
	
	@Override
	protected void onClicked(int id, Window window, View layout, MotionEvent event) {
		vibrate();
		ActionCommandManager.onSwitcherButtonClicked();
		
	}
	
	@Override
	protected void onDoubleClicked(int id, Window window, View layout, MotionEvent event) {
		vibrate();
		ActionCommandManager.onSwitcherButtonDoubleClicked();
	}
	
	@Override
	protected void onLongClicked() {
		if (softButtonsEnable) {
			vibrate();
			ActionCommandManager.onSwitcherButtonLongClicked();
		}
	}
	
	/**
	 * Size percentage from preferences, default 100; the integer math truncates before conversion,
	 * so 75 percent gives 75 * 56 / 100 = 42. Also records the result in mSize for the position
	 * math.
	 */
	private int getSize() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int percentSize = prefs.getInt(getString(R.string.key_change_icon_size), 100);
		int size = Utils.pixelToDIP(getApplicationContext(), percentSize * defaultSize / 100);
		mSize.width = size;
		mSize.height = size;
		return size;
	}
	
	@Override
	protected LayoutParams getParams(int id, Window window) {
		// Kept so light, setSize, setAlphaLevel and onSecondLongClicked can reach the window
		// later.
		this.window = window;
		// getSize must run before getStartPoint, which subtracts mSize from the display size.
		int size = getSize();
		Point startPoint = getStartPoint(window);
		if (startPoint == null) {
			return new LayoutParams(id, size, size, Integer.MIN_VALUE, Integer.MIN_VALUE);
		}
		return new LayoutParams(id, size, size, startPoint.x, startPoint.y);
	}
	
	@Override
	protected int getFlags(int id){
		int flags = StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
				| StandOutFlags.FLAG_DOUBLE_CLICK_ENABLE | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Also stored in mLockPosition, so setLockPosition later toggles the same flag on the live
		// window.
		mLockPosition = prefs.getBoolean(getString(R.string.key_lock_position), false);
		if (mLockPosition) {
			flags = flags & ~StandOutFlags.FLAG_BODY_MOVE_ENABLE;
		} else {
			flags = flags | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
		}

		boolean autoAdjustPoistion = prefs.getBoolean("auto_adjust_position", false);
		if (autoAdjustPoistion) {
			flags = flags | StandOutFlags.FLAG_AUTO_ADJUST_POSITION;
		}
		
		if (ActionCommandManager.getInstance(getApplicationContext()).loadCommandId(SERVICE_ID) == 0) {
			flags = flags & ~StandOutFlags.FLAG_DOUBLE_CLICK_ENABLE;
		}
		
		return flags;
	}
	
	@Override
	protected int getHiddenIcon() {
	    return R.drawable.app_icon;
	}

	// the notification's title when the window is 'hidden'
	@Override
	protected String getHiddenNotificationTitle(int id) {
	    return getAppName();
	}

	// the notification's message when the window is 'hidden'
	@Override
	protected String getHiddenNotificationMessage(int id) {
	    return "Click to enable SwitchApps";
	}

	// the intent to bring back the window when the notification is clicked
	@Override
	protected Intent getHiddenNotificationIntent(int id) {
	    return StandOutWindow.getShowIntent(this, getClass(), id);
	}
	


	private Thread secondLongClickedThread;

	/**
	 * Built with the constructing thread's Looper, so onSecondLongClicked runs there rather than
	 * on SecondLongClickThread.
	 */
	private Handler mSecondLongClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onSecondLongClicked();
		}
	};
	
	/**
	 * A zero-length 1-to-1 alpha animation replaces the fill-after fade from onIdle, restoring
	 * full opacity.
	 */
	private void light() {
		isIdle = false;
		AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
		anim.setInterpolator(new DecelerateInterpolator());
		if (window != null) {
			window.getChildAt(0).startAnimation(anim);
		}
	}
	
	@Override
	protected void onMove(int id, Window window, View view, MotionEvent event) {
		// Only a touch-down brightens the button; with isIdle now false, forceUpdatePosition moves
		// it back from a half-hidden idle spot to its ratio position.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			light();
			forceUpdatePosition(window);
		}
	}

	@Override
	protected void onIdle(Window window) {
		isIdle = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int alphaLevel = prefs.getInt(getString(R.string.key_alpha_level), defaultAlphaLevel);
		// Scales the percentage to 0..1: 35 gives 35 * 255 / 100 = 89.25, divided by 255 is 0.35.
		float alpha = ((float)alphaLevel * 255 / 100) / 255;
		AlphaAnimation anim = new AlphaAnimation(1.0f, alpha);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(1000);
		anim.setFillEnabled(true);
		// Fill-after keeps the faded alpha after the one-second animation until light() replaces
		// it.
		anim.setFillAfter(true);
		window.getChildAt(0).startAnimation(anim);
		saveCurrentPosition(window);
		// Position is saved before adjustOnIdle, so the half-hidden offset is never stored.
		if (mAdjustOnIdle) {
			adjustOnIdle(window);
		}
	}
	/**
	 * Loads the custom icon file when its name is longer than 4 characters and decodes; otherwise
	 * uses the built-in icon at the saved position. Then replaces the wrapper's children with the
	 * layout for the chosen shape and sets the bitmap on its image view.
	 */
	public void updateIconLayout() {
		Bitmap bitmap = null;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Enum valueOf throws IllegalArgumentException if the stored name matches no
		// IconLayoutType constant.
		IconLayoutType layoutType = IconLayoutType.valueOf(prefs.getString("pref_icon_layout_type", IconLayoutType.DEFAULT.name()));
		String iconName = prefs.getString("custom_icon", "");
		int iconPosition = prefs.getInt(getString(R.string.key_icon_position), 0);
		mLayoutType = layoutType;
		
		if (iconName.length() > 4) {
			bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/SwitchApps/icons/" + iconName);
		}
		if (bitmap == null) {
			int id = IconContainer.instance().getIconId(iconPosition);
			Drawable d = getResources().getDrawable(id);
			// The cast requires the built-in icon resource to be a bitmap drawable.
			bitmap = ((BitmapDrawable)d).getBitmap();
		}
		
		mWrapperView.removeAllViews();
		View layout = null;
		ImageView imageView = null;
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (layoutType) {
			case DEFAULT:
				layout = mInflater.inflate(R.layout.icon_layout_default, mWrapperView, true);
				break;
			case ROUNDED_CORNER:
				layout = mInflater.inflate(R.layout.icon_layout_rounded_corner, mWrapperView, true);
				break;
			case ROUNDED_CORNER_WITH_CROPPING:
				layout = mInflater.inflate(R.layout.icon_layout_rounded_corner_cropping, mWrapperView, true);
				imageView = (RoundedImageView) layout.findViewById(R.id.image);
				((RoundedImageView) imageView).setCornerRadius(Utils.pixelToDIP(getApplicationContext(), 8));
				break;
			case CIRCULAR:
				layout = mInflater.inflate(R.layout.icon_layout_circular, mWrapperView, true);
				imageView = (RoundedImageView) layout.findViewById(R.id.image);
				((RoundedImageView) imageView).setCornerRadius(mSize.width / 2);
				break;
			case CIRCULAR2:
				layout = mInflater.inflate(R.layout.icon_layout_circular2, mWrapperView, true);
				imageView = (RoundedImageView) layout.findViewById(R.id.image);
				((RoundedImageView) imageView).setCornerRadius(mSize.width / 2);
				break;
		}
		if (layout != null) {
			if(imageView == null) {
				imageView = (ImageView) layout.findViewById(R.id.image);
			}
			imageView.setImageBitmap(bitmap);
		}

	}
	
	/**
	 * Applies a new size percentage with the same math as getSize, rebuilds circular layouts whose
	 * radius depends on width, and repositions because maxX and maxY change with size.
	 */
	protected void setSize(int percentSize) {
		int size = Utils.pixelToDIP(getApplicationContext(), percentSize * defaultSize / 100);
		Window.Editor edit = window.edit();
		edit.setSize(size, size).commit();
		mSize.width = size;
		mSize.height = size;
		if (mLayoutType == IconLayoutType.CIRCULAR || mLayoutType == IconLayoutType.CIRCULAR2) {
			updateIconLayout();
		}
		forceUpdatePosition(window);
	}
	
	/**
	 * Only repaints while idle; an active button keeps full opacity and onIdle later reads the
	 * level from preferences, not from this argument.
	 */
	protected void setAlphaLevel(int alphaLevel) {
		if (isIdle) {
			float alpha = ((float) alphaLevel * 255 / 100) / 255;
			AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			window.getChildAt(0).startAnimation(anim);
		}
	}

	/**
	 * Edits the live window's flags directly, mirroring what getFlags does at creation.
	 */
	protected void setLockPosition(boolean enable) {
		mLockPosition = enable;
		if (window != null) {
			if (enable) {
				window.flags = window.flags & ~StandOutFlags.FLAG_BODY_MOVE_ENABLE;
			} else {
				window.flags = window.flags | StandOutFlags.FLAG_BODY_MOVE_ENABLE;
			}
		}
	}
	
	/**
	 * Enabling while idle half-hides the button at once; disabling returns it to its full ratio
	 * position.
	 */
	public void setAdjustOnIdle(boolean enable) {
		if (mAdjustOnIdle != enable) {
			mAdjustOnIdle = enable;
			if (enable) {
				if (isIdle) {
					adjustOnIdle(window);
				}
			} else {
				forceUpdatePosition(window);
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = START_NOT_STICKY;
		String action = intent.getAction();
		Window window = getWindow(SERVICE_ID);
		if (ACTION_ADJUST_POSITON.equals(action)) {
			if (window != null) {
				final boolean status = intent.getBooleanExtra("auto_adjust_position", false);
				if (status) {
					window.flags = window.flags | StandOutFlags.FLAG_AUTO_ADJUST_POSITION;
					// Turning auto-adjust on also applies it immediately; turning it off only
					// clears the flag.
					window.edit().adjustPosition(null);
				} else {
					window.flags = window.flags & ~StandOutFlags.FLAG_AUTO_ADJUST_POSITION;
				}
			}
		} else if (ACTION_CHANGE_ICON.equals(action)) {
			if (window != null) {
				updateIconLayout();
			}
		} else if (ACTION_CHANGE_SIZE.equals(action)) {
			if (window != null) {
				int percentSize = intent.getIntExtra(getString(R.string.key_change_icon_size), 100);
				setSize(percentSize);
			}
		} else if (ACTION_CHANGE_ALPHA_LEVEL.equals(action)) {
			if (window != null) {
				int alphaLevel = intent.getIntExtra(getString(R.string.key_alpha_level), defaultAlphaLevel);
				setAlphaLevel(alphaLevel);
			}
		} else {
			result = super.onStartCommand(intent, flags, startId);
		}
		return result;
	}
	
	private void setBroadcastReceiver() {
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent myIntent) {
				// A configuration change such as rotation alters the display size, so pixel
				// coordinates are recomputed from the ratios.
				if (myIntent.getAction().equals(BCAST_CONFIGCHANGED)) {
					Window window = getWindow(SERVICE_ID);
					if (window != null) {
						forceUpdatePosition(window);
					}
				} else if (myIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			        if (prefs.getBoolean("auto_light", false)) {
						light();
						// This window is the field set in getParams, not the local from the branch
						// above; with auto_light the button brightens and goes idle again after
						// 4000 ms.
						if (window != null) {
							startIdle(window, 4000);
						}
			        }
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BCAST_CONFIGCHANGED);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	@Override
	protected boolean onClose(int id, Window window) {
		// Exceptions are swallowed so closing still proceeds and saves the position if
		// unregistering fails.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalStateException e) {
		} catch(IllegalArgumentException e) {
		}
		saveCurrentPosition(window);
		return super.onClose(id, window);
	}

	/**
	 * Writes the in-memory ratios rather than the window's current coordinates; commit writes
	 * synchronously.
	 */
	private void saveCurrentPosition(Window window) {
	    float ratioX = mRatioX;
	    float ratioY = mRatioY;

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    prefs.edit()
	    .putFloat("pref_position_ratio_x", ratioX)
	    .putFloat("pref_position_ratio_y", ratioY)
	    .commit();
	}
	
	@Override
	protected void onButtomGestureAction() {
	}
	
	private boolean isMultitouchSupport() {
		// Equivalent to !softButtonsEnable || multitouchSupport.
		return (!softButtonsEnable || (softButtonsEnable && multitouchSupport));
	}

	@Override
	protected boolean onTouchHandleMove(int id, Window window, View view, MotionEvent event) {
		int pointCount = event.getPointerCount();
		// a second finger joining a single touch enables the swipe gesture
		if (pointCount != mPointerCount) {
			if (mPointerCount == 1 && pointCount == 2) {
				gestureEnabled = true;
			}

			mPointerCount = pointCount;
		}
		mtm.onTouchEvent(event);
		return super.onTouchHandleMove(id, window, view, event);
	}

    @Override
    public boolean onMultiTouchEvent(MultiTouchManager.MultiTouchMotionEvent event, MotionEvent mEvent) {
		if (event.getPointerCount() == 2) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				secondLongClickedThread = new SecondLongClickThread();
				secondLongClickedThread.start();
				break;
			case MotionEvent.ACTION_MOVE:
				if (gestureEnabled) {
					int pid = mEvent.getPointerId(1);
					// Positive xDiff means the pointer moved left: down at 200 and now at 165
					// gives 35, above 30, so swipe left fires.
					int xDiff = event.getDownX(pid) - event.getX(pid);
					int yDiff = event.getDownY(pid) - event.getY(pid);
					
					if (Math.abs(xDiff) >= 10 || Math.abs(yDiff) >= 10) {
						if (secondLongClickedThread != null && secondLongClickedThread.isAlive()) {
							secondLongClickedThread.interrupt();
						}
					}
					
					// Horizontal checks come first, so xDiff 40 with yDiff 50 counts as left.
					// Clearing gestureEnabled limits each touch to one swipe until up.
					if (xDiff > SWIPE_MIN_DISTANCE) {
						// swipe left
						gestureEnabled = false;
						if (isMultitouchSupport()) swipeLeft();
						break;
					} else if (-xDiff > SWIPE_MIN_DISTANCE) {
						// swipe right
						gestureEnabled = false;
						if (isMultitouchSupport()) swipeRight();
						break;
					} else if (yDiff > SWIPE_MIN_DISTANCE) {
						// swipe up
						gestureEnabled = false;
						if (isMultitouchSupport()) swipeUp();
						break;
					} else if (-yDiff > SWIPE_MIN_DISTANCE) {
						// swipe down
						gestureEnabled = false;
						if (isMultitouchSupport()) swipeDown();
						break;
					}
					
				}
				break;
			case MotionEvent.ACTION_UP:
				gestureEnabled = true;
				if (secondLongClickedThread != null && secondLongClickedThread.isAlive()) {
					secondLongClickedThread.interrupt();
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Sleeps one second; an interrupt during the sleep cancels it, otherwise a message triggers
	 * onSecondLongClicked through the handler.
	 */
	private class SecondLongClickThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				synchronized (this) {
					Message msg = new Message();
					msg.obj = null;
					mSecondLongClickHandler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * A completed two-finger hold hides the window; the hidden-notification intent brings it back.
	 */
	protected void onSecondLongClicked() {
		gestureEnabled = false;
		hide(window.id);
	}

	
	/**
	 * Moves the last entry to the front and launches it: [A,B,C] becomes [C,A,B] and C starts.
	 */
	public void openPreviousApp(short swipeMode) {
		reloadRecentApps();

		if (recentAppDataList != null && recentAppDataList.size() > 0) {
			RecentAppData recentAppData = recentAppDataList.remove(recentAppDataList.size() - 1);
			recentAppDataList.add(0, recentAppData);
			startIntent(recentAppData.getIntent(), recentAppData.info.id, swipeMode);
		}
	}
	
	/**
	 * Moves the first entry to the end and launches the new first: [A,B,C] becomes [B,C,A] and B
	 * starts.
	 */
	public void openNextApp(short swipeMode) {
		reloadRecentApps();

		if (recentAppDataList != null && recentAppDataList.size() > 0) {
			RecentAppData recentAppData = recentAppDataList.remove(0);
			recentAppDataList.add(recentAppData);
			startIntent(recentAppDataList.get(0).getIntent(), recentAppDataList.get(0).info.id, swipeMode);
		}
	}

	protected void swipeLeft() {
		ActionCommandManager.onSwipeLeft();
	}

	protected void swipeRight() {
		ActionCommandManager.onSwipeRight();
	}

	protected void swipeDown() {
		ActionCommandManager.onSwipeDown();
	}

	protected void swipeUp() {
		ActionCommandManager.onSwipeUp();
	}

	/**
	 * Rebuilds from up to 16 recent tasks, skipping tasks without a running process named after
	 * the package, the home activity, and intents that resolve to nothing. lastScanRecentApps is
	 * updated on every call, so the 10-second window runs from the last call, not the last
	 * rebuild.
	 */
	private void reloadRecentApps() {
		// At most 16 tasks.
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(16, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);
		
		int numTasks = recentTasks.size();
		long currentTick = System.currentTimeMillis();

		if (lastRecentSize != numTasks || (currentTick - lastScanRecentApps) > 10000) {
			lastRecentSize = numTasks;
			recentAppDataList = new ArrayList<RecentAppData>();
			for (int i = 0; i < numTasks; i++) {
				ActivityManager.RecentTaskInfo info = recentTasks.get(i);

				Intent intent = new Intent(info.baseIntent);
				if (info.origActivity != null) {
					intent.setComponent(info.origActivity);
				}

				// Matches the process name against the package name; an app whose process has
				// another name is skipped.
				if (getPIDbyName(intent.getComponent().getPackageName()) == -1) {
					continue;
				}
				
				if (homeInfo != null && homeInfo.packageName.equals(intent.getComponent().getPackageName()) && homeInfo.name.equals(intent.getComponent().getClassName())) {
					continue;
				}

				final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
				if (resolveInfo != null) {
					final Intent aIntent = getResolveIntent(intent, resolveInfo);
					if (aIntent != null) {
						intent = aIntent;
					}
					// Needed because these intents are started from a service context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RecentAppData recentAppData = new RecentAppData(intent, info);
					recentAppDataList.add(recentAppData);
				}
			}
		}
		lastScanRecentApps = currentTick;
	}
	
	/**
	 * Linear search over running processes; returns -1 when no name matches.
	 */
	private int getPIDbyName(String processName) {
		final List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();

		for(final ActivityManager.RunningAppProcessInfo appInfo : processInfo){
			if (appInfo.processName.equals(processName)) {
				return appInfo.pid;
			}
		}
		return -1;
	}
	
	/**
	 * Starts DummySwitchActivity, passing the target's package, class, swipe mode and task id as
	 * extras, instead of the target itself; only the intent's component is read.
	 */
	public void startIntent(final Intent intent, final int taskId, short swipeMode) {
		try {
			Intent dummyIntent = new Intent(this, DummySwitchActivity.class);
			dummyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

			dummyIntent.putExtra("package_name", intent.getComponent().getPackageName());
			dummyIntent.putExtra("class_name", intent.getComponent().getClassName());
			dummyIntent.putExtra("swipe_mode", swipeMode);
			dummyIntent.putExtra("task_id", taskId);
			
			startActivity(dummyIntent);
		} catch (final ActivityNotFoundException e) {
			Log.w("SwitchApps", "Unable to launch an intent.", e);
			return;
		}
	}

	/**
	 * Returns a launcher intent for the first LAUNCHER activity in the resolved package, or null
	 * when the intent already has that category or the package has none; the caller then keeps its
	 * own intent.
	 */
	protected Intent getResolveIntent(Intent intent, ResolveInfo resolveInfo) {
		Intent aIntent = null;
		ActivityInfo ai = resolveInfo.activityInfo;
		if (!intent.hasCategory("android.intent.category.LAUNCHER")) {
			aIntent = new Intent(Intent.ACTION_MAIN);
			aIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			aIntent.setPackage(ai.packageName);

			final List<ResolveInfo> aResolveInfoes = pm.queryIntentActivities(aIntent, 0);
			if (aResolveInfoes.size() > 0) {
				final ResolveInfo aResolveInfo = aResolveInfoes.get(0);
				final ActivityInfo aActivityInfo = aResolveInfo.activityInfo;
				aIntent.setComponent(new ComponentName(aActivityInfo.packageName, aActivityInfo.name));
			} else {
				aIntent = null;
			}
		}
		return aIntent;
	}
	
	@Override
	public boolean isRemoveStatusBarHeight() {
		return true;
	}
	
	@Override
	public void onFinalMove(Window window, int x, int y) {
		if (mRatioLock) {
			return;
		}
		Window.Editor edit = window.edit();
	    int maxX = edit.displayWidth - mSize.width;
	    int maxY = edit.displayHeight - mSize.height;
	    float ratioX = x * 1.0f / maxX;
	    float ratioY = y * 1.0f / maxY;
	    if (ratioX < 0 || ratioX > 1) {
	    	return;
	    }
	    if (ratioY < 0 || ratioY > 1) {
	    	return;
	    }
	    mRatioX = ratioX;
	    mRatioY = ratioY;
	}
	
	/**
	 * Inverse of onFinalMove; while idle with adjust-on-idle on, the result is pushed half off the
	 * nearest edge.
	 */
	private Point getCurrentPosition(Window.Editor edit) {
	    int maxX = edit.displayWidth - mSize.width;
	    int maxY = edit.displayHeight - mSize.height;
	    int newX = (int) (mRatioX * maxX);
	    int newY = (int) (mRatioY * maxY);
	    if (isIdle && mAdjustOnIdle) {
	    	Point halfPoint = getHalfPosition(edit, newX, newY);
	    	newX = halfPoint.x;
	    	newY = halfPoint.y;
	    }
	    return new Point(newX, newY);
	}
	
	private void forceUpdatePosition(Window window) {
		Window.Editor edit = window.edit();
		Point updatePosition = getCurrentPosition(edit);
		edit.setPosition(updatePosition.x, updatePosition.y, true).commit();
	}
	
	@Override
	protected void onScreenChanged(final Window window, final boolean fullscreen) {
		forceUpdatePosition(window);
		// Fullscreen hiding runs only on Honeycomb or later and only when the preference is on.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && mHideFullscreen) {
			doFullscreenActionHide(window, fullscreen);
		}
	}
	
	private void adjustOnIdle(Window window) {
		Window.Editor edit = window.edit();
		Point startPoint = getCurrentPosition(edit);
		edit.adjustPosition(startPoint, true);
	}

	private void doFullscreenActionHide(final Window window, final boolean fullscreen) {
		if (fullscreen) {
			// Entering fullscreen fades the icon over 250 ms and then shrinks the window to 0x0;
			// leaving restores the size from getSize and plays the show animation.
			Animation aAnim = getCloseAnimation(window.id);
			aAnim.setInterpolator(new DecelerateInterpolator());
			aAnim.setDuration(250);
			aAnim.setAnimationListener(new Animation.AnimationListener(){
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					window.edit().setSize(0, 0, true).commit();
				}
			});
			window.getChildAt(0).startAnimation(aAnim);
		} else {
			Animation aAnim = getShowAnimation(window.id);
			aAnim.setInterpolator(new DecelerateInterpolator());
			aAnim.setDuration(250);
			int size = getSize();
			window.edit().setSize(size, size, true).commit();
			window.getChildAt(0).startAnimation(aAnim);
		}
	}
	
	// moves the button half off the nearest screen edge
	private Point getHalfPosition(Window.Editor edit, int x, int y) {
		int displayWidth = edit.displayWidth;
		int displayHeight = edit.displayHeight;
		int pivotX = x + (mSize.width / 2);
		int pivotY = y + (mSize.height / 2);
		int marginLeft = Math.abs(pivotX);
		int marginRight = Math.abs(pivotX - displayWidth);
		int marginTop = Math.abs(pivotY);
		int marginBottom = Math.abs(pivotY - displayHeight);
		int minValue = Math.min(marginLeft, Math.min(marginRight, Math.min(marginTop, marginBottom)));
		
		if (marginLeft == minValue) {
			x = x - (mSize.width / 2);
		} else if (marginRight == minValue) {
			x = x + (mSize.width / 2);
		}
		if (marginTop == minValue) {
			y = y - (mSize.height / 2);
		} else if (marginBottom == minValue) {
			y = y + (mSize.height / 2);
		}
		return new Point(x, y);
	}

	@Override
	protected boolean onShow(int id, Window window) {
		forceUpdatePosition(window);
		return false;
	}
	
	/**
	 * Vibrates for 25 ms, only when haptic feedback is enabled in preferences.
	 */
	private void vibrate() {
		if (mHapticFeedback) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(25);
		}
	}
}
