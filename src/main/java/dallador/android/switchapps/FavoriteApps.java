/*
 * Runs a StandOut floating panel pinned to the bottom of the screen. A vertical pager holds two
 * horizontal pagers, one of favourite apps and one of setting toggles, along with a brightness
 * seek bar and a lock-screen button. The static show(context) either starts the window service,
 * which calls getParams (capturing window) and then createAndAttachView, or re-opens the live
 * instance through the private show(). close() never removes the window; it slides it down and
 * shrinks it to 0x0 below the screen, and the static fields instance, enabled, reloadCaches and
 * targetPosition carry state between these calls. A broadcast receiver and a settings observer
 * refresh the setting pages whenever radios, ringer or rotation change.
 */
package dallador.android.switchapps;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sonc.util.verticalviewpager.VerticalViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import dallador.android.switchapps.tools.StopWatch;
import dallador.android.switchapps.view.DefaultFavoriteViewPager;
import dallador.android.switchapps.view.SettingFavoriteViewPager;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;

public class FavoriteApps extends StandOutWindow {

    /**
     * Passed through Utils.pixelToDIP and then capped at the display height in getLayoutHeight.
     */
    public final static int LAYOUT_HEIGHT = 120;
    /**
     * getLayoutWidth clamps this to the display width, so the panel always spans the whole screen
     * width.
     */
    public final static int LAYOUT_WIDTH = Integer.MAX_VALUE;

    public static final int GROUP_DEFAULT_APP = 0;
    public static final int GROUP_SETTING_APP = 1;

    protected static final int SERVICE_ID = 3;

    public final static String FAV_APPS_TYPE = "dallador.android.switchapps.category.FAV_APPS_TYPE";

    public static final int TYPE_FAV_DEFAULT = 0;
    public static final int TYPE_FAV_NONE = 1;
    public static final int TYPE_FAV_EMPTY = 2;
    public static final int TYPE_FAV_WIFI = 3;
    public static final int TYPE_FAV_BLUETOOTH = 4;
    public static final int TYPE_FAV_FLIGHTMODE = 5;
    public static final int TYPE_FAV_MOBILEDATA = 6;
    public static final int TYPE_FAV_SOUND = 7;
    public static final int TYPE_FAV_BRIGHTNESS = 8;
    public static final int TYPE_FAV_AUTO_ROTATE = 9;

    /**
     * Set in createAndAttachView so the static show(context) can reach the live window; it is
     * cleared by reset() and by show(context) when calling the old instance throws.
     */
    protected static FavoriteApps instance = null;
    /**
     * True while the panel is on screen. close() and the private show() test and flip it, so
     * repeated calls do nothing, and the configuration receiver uses it to choose between the open
     * size and the hidden 0x0 size.
     */
    private static boolean enabled = false;
    /**
     * Set by showFavouriteApps and consumed by reloadFavouriteApps, which then drops both cached
     * query arrays before building new pagers.
     */
    protected static boolean reloadCaches = false;
    /**
     * An item index, not a page: reloadFavouriteApps divides it by the 4 columns to choose the
     * start page (index 6 gives page 1). It is reset to -1 after each reload.
     */
    public static int targetPosition = -1;

    private FrameLayout mRootView, favBG;
    private VerticalViewPager verticalViewPager;
    private DefaultFavoriteViewPager defaultViewPager;
    private SettingFavoriteViewPager settingViewPager;
    private LinearLayout brightnessView;
    private SeekBar brightnessSeekBar;
    private CirclePageIndicator defaultIndicator, settingIndicator;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Recreated as an empty list on every reload. refreshSettings calls refresh on whatever pages
     * it holds at that moment.
     */
    private ArrayList<FavoriteAppsPageView> favAppSettingPageReceivers;
    /**
     * Captured in getParams. Every size, position, focus and flag change goes through it, so
     * nothing that reads it can run before getParams.
     */
    private Window window;
    private StopWatch stopWatch = new StopWatch();
    /**
     * Bound to the main looper so the page refresh runs on the UI thread. It watches the
     * auto-rotate setting, which the broadcast receiver does not cover.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override
        public void onChange(boolean selfChange) {
            refreshSettings();
        }

    };

    /**
     * Holds how long the last write to the system brightness setting took, as StopWatch reports
     * it. While the user drags, the system setting is only rewritten while this stays at or below
     * BRIGHTNESS_TIME_DELAY; otherwise only the window brightness follows the drag until release.
     */
    private long mBrightnessTimeDelay;
    private final int BRIGHTNESS_TIME_DELAY = 100;

    private ImageView lockScreenButton;

    /**
     * Handed to the new pagers on each reload; set to null when reloadCaches is set.
     */
    private FavAppInfo[] defaultAppQueryCaches;
    private FavAppInfo[] settingAppQueryCaches;

    /**
     * 0 is the favourite apps pager and 1 is the setting pager, matching the order the adapter
     * receives them in reloadFavouriteApps.
     */
    public int currentVerticlePage;
    public int currentHorizontalPage;

    public FavoriteApps() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called once per attach from createAndAttachView; onClose unregisters both the receiver and
     * the observer.
     */
    private void setBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // A configuration change such as rotation changes the display size, so the window
                // is resized. When open it gets full width, capped height and y =
                // Integer.MAX_VALUE, the bottom position also used by getParams and show(). When
                // closed it keeps the hidden 0x0 size at displayHeight that close() sets.
                if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {

                    int x = 0, y = 0, width = 0, height = 0;
                    Window.Editor edit = window.edit();

                    if (enabled) {
                        width = getLayoutWidth();
                        height = getLayoutHeight();
                        x = 0;
                        y = Integer.MAX_VALUE;
                    } else {
                        width = 0;
                        height = 0;
                        x = 0;
                        y = edit.displayHeight;
                    }

                    edit.setSize(width, height);
                    edit.setPosition(x, y);
                    edit.commit();

                    // Runs after the commit so the soft buttons position themselves against the
                    // resized panel.
                    if (SoftButtons.instance != null)
                        SoftButtons.instance.reposition();

                } else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)
                        || BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                        || Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)
                        || AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                    // Wifi, bluetooth, airplane and ringer changes alter what the setting toggles
                    // show, so their pages are redrawn.
                    refreshSettings();
                }

            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);// for wifi
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// for bluetooth
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);// for sound
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);// for flight mode
        registerReceiver(mBroadcastReceiver, filter);

        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                contentObserver);
    }

    private void refreshSettings() {

        // refresh setting app.
        for (FavoriteAppsPageView page : getFavAppSettingPageReceivers()) {
            page.refresh();
        }

    }

    @Override
    protected String getAppName() {
        return null;
    }

    @Override
    protected int getAppIcon() {
        return 0;
    }

    /**
     * The call order matters here. The seek bar must be found before its thumb and listener are
     * set. reloadFavouriteApps must run before setPageSwitchListener and checkBrightnessPage,
     * because it creates settingViewPager and wires the indicators to the pagers they use.
     */
    @Override
    protected void createAndAttachView(final int id, final FrameLayout frame) {

        instance = this;
        enabled = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.favourite_apps, frame, true);
        mRootView = (FrameLayout) view;
        favBG = (FrameLayout) view.findViewById(R.id.fav_bg);

        verticalViewPager = (VerticalViewPager) view.findViewById(R.id.verticleViewPager);
        brightnessView = (LinearLayout) view.findViewById(R.id.brightnessView);
        brightnessSeekBar = (SeekBar) brightnessView.findViewById(R.id.brightnessSeekBar);
        defaultIndicator = (CirclePageIndicator) view.findViewById(R.id.default_indicator);
        settingIndicator = (CirclePageIndicator) view.findViewById(R.id.setting_indicator);

        updateSeekBar();
        setBrightnessSeekBarListner();
        reloadFavouriteApps();
        setPageSwitchListener();// reload fav apps before this.
        setBroadcastReceiver();

        checkBrightnessPage();

        lockScreenButton = (ImageView) view.findViewById(R.id.lockscreen_icon);
        lockScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instance is this service, set at the top of createAndAttachView.
                instance.startlockScreenActivity();
            }
        });
        refreshLockScreenButton();
    }

    /**
     * Rescales the thumb to 20 units via Utils.pixelToDIP. The cast requires thumb_new to load as
     * a BitmapDrawable; any other drawable type throws ClassCastException.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateSeekBar() {
        // new drawable
        Drawable d = getResources().getDrawable(R.drawable.thumb_new);
        Bitmap thumbBitmap = ((BitmapDrawable) d).getBitmap();
        Bitmap bitmap = Bitmap.createScaledBitmap(thumbBitmap, Utils.pixelToDIP(getApplicationContext(), 20),
                Utils.pixelToDIP(getApplicationContext(), 20), false);
        Drawable newThumb = new BitmapDrawable(getResources(), bitmap);
        brightnessSeekBar.setThumb(newThumb);
    }

    /**
     * INVISIBLE rather than GONE, so the button keeps its space when the soft buttons take over
     * its role. Does nothing before the view is attached.
     */
    protected void refreshLockScreenButton() {
        if (lockScreenButton != null) {
            if (SwitcherButton.instance != null && SwitcherButton.instance.softButtonsEnable) {
                lockScreenButton.setVisibility(View.INVISIBLE);
            } else {
                lockScreenButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context,
     * not an activity. The panel then closes itself.
     */
    protected void startlockScreenActivity() {
        Intent i = new Intent(getApplicationContext(), LockScreenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        close();
    }

    private void setBrightnessSeekBarListner() {

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Fires for programmatic setProgress too, since fromUser is ignored.
            // showBrightnessSeekBar therefore writes the current system value back once when the
            // bar appears.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mBrightnessTimeDelay <= BRIGHTNESS_TIME_DELAY)
                    setSystemBrightness(progress);

                setLocalBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The final value is always written regardless of the measured delay, and that write
            // re-measures it, so throttling during the next drag starts fresh.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // while touch release, set and confirm the brightness
                int progress = seekBar.getProgress();
                setSystemBrightness(progress);
                setLocalBrightness(progress);
            }

            private void setSystemBrightness(int progress) {
                stopWatch.start();
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                        progress);
                stopWatch.stop();
                mBrightnessTimeDelay = stopWatch.getElapsedTime();
            }

            // Maps progress to a window brightness kept above zero and capped at 1: 0 gives 0.01,
            // 128 gives about 0.512, and 255 gives 1.01, which is clamped to 1.0.
            private void setLocalBrightness(int progress) {
                LayoutParams localLayoutParams = window.getLayoutParams();
                localLayoutParams.screenBrightness = Math.min(progress / 255.0F + 0.01F, 1.0F);
                mWindowManager.updateViewLayout(window, localLayoutParams);
            }
        });
    }

    /**
     * If the setting is missing, the exception is swallowed and the bar keeps its previous
     * progress.
     */
    public void showBrightnessSeekBar() {
        brightnessView.setVisibility(View.VISIBLE);
        // get brightness level.
        try {
            int systemBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            brightnessSeekBar.setProgress(systemBrightness);
        } catch (Settings.SettingNotFoundException e) {
        }
    }

    public void hideBrightnessSeekBar() {
        brightnessView.setVisibility(View.INVISIBLE);
    }

    private void setPageSwitchListener() {
        verticalViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currentPage) {

                // Only a real page change runs the cross-fade; the fill-after keeps the faded-out
                // indicator transparent while its visibility stays VISIBLE. Pages other than 0 and
                // 1 get no animation.
                if (currentPage != currentVerticlePage) {

                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                    fadeInAnimation.setDuration(250);
                    fadeInAnimation.setFillEnabled(true);
                    fadeInAnimation.setFillAfter(true);

                    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
                    fadeOutAnimation.setDuration(250);
                    fadeOutAnimation.setFillEnabled(true);
                    fadeOutAnimation.setFillAfter(true);

                    if (currentPage == 0) {
                        defaultIndicator.setVisibility(View.VISIBLE);
                        defaultIndicator.setAnimation(fadeInAnimation);
                        settingIndicator.setAnimation(fadeOutAnimation);
                    } else if (currentPage == 1) {
                        settingIndicator.setVisibility(View.VISIBLE);
                        settingIndicator.setAnimation(fadeInAnimation);
                        defaultIndicator.setAnimation(fadeOutAnimation);
                    }

                }

                // Recorded before checkBrightnessPage because that check reads it.
                currentVerticlePage = currentPage;

                checkBrightnessPage();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        defaultIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentHorizontalPage is shared by both pagers and holds whichever was swiped
                // last. Only the setting pager rechecks brightness, because the bar lives on
                // vertical page 1, and the check reads that pager's own position.
                currentHorizontalPage = position;
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        settingIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                
                // Updating the field before the check matters less than settingViewPager's own
                // current item, which is what checkBrightnessPage actually reads.
                currentHorizontalPage = position;
                checkBrightnessPage();

            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
        });
    }

    /**
     * The bar shows only when all three conditions hold: vertical page 1, the setting pager on its
     * second page, and manual brightness mode. Every other combination hides it.
     */
    protected void checkBrightnessPage() {
        if (currentVerticlePage == 1 && settingViewPager.getCurrentItem() == 1 && !isAutoBrightness()) {
            showBrightnessSeekBar();
        } else {
            hideBrightnessSeekBar();
        }
    }

    /**
     * A missing mode setting counts as manual, which lets the seek bar appear.
     */
    public boolean isAutoBrightness() {

        try {
            int brightMode = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (brightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                return true;
            else
                return false;
        } catch (Settings.SettingNotFoundException e) {
        }

        return false;
    }

    /**
     * Builds brand-new pagers, indicators bindings and vertical adapter on every call. The
     * preference is stored as a string, so a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void reloadFavouriteApps() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String maxFavPageValue = prefs.getString("maximum_fav_page", "2");// default 2 pages
        int maxFavPage = Integer.parseInt(maxFavPageValue);
        int maxFavColumn = 4;// fixed
        int maxFavSettingAppPage = 2;// fixed

        favAppSettingPageReceivers = new ArrayList<FavoriteAppsPageView>();

        // The flag is cleared here, so a cache reset applies to exactly one reload.
        if (reloadCaches) {
            reloadCaches = false;
            defaultAppQueryCaches = null;
            settingAppQueryCaches = null;
        }

        int startPagePosition = 0;
        if (targetPosition != -1) {
            startPagePosition = targetPosition / maxFavColumn;
        }

        defaultViewPager = new DefaultFavoriteViewPager(this, this, maxFavColumn, maxFavPage);
        settingViewPager = new SettingFavoriteViewPager(this, this, maxFavColumn, maxFavSettingAppPage);

        defaultViewPager.setAppQueryCaches(defaultAppQueryCaches);
        settingViewPager.setAppQueryCaches(settingAppQueryCaches);
        defaultViewPager.loadGroupApps();
        // Set after loadGroupApps so the requested page already exists in the pager.
        defaultViewPager.setCurrentItem(startPagePosition);
        settingViewPager.loadGroupApps();

        defaultIndicator.setViewPager(defaultViewPager);
        settingIndicator.setViewPager(settingViewPager);

        // Only the indicator for the current vertical page is made visible here. The private
        // show() hides the other one.
        if (currentVerticlePage == 0) {
            defaultIndicator.setVisibility(View.VISIBLE);
        } else if (currentVerticlePage == 1) {
            settingIndicator.setVisibility(View.VISIBLE);
        }

        ImageView view = new ImageView(this);
        view.setBackgroundColor(Color.BLACK);

        RelativeLayout test = new RelativeLayout(this);
        test.setBackgroundColor(Color.RED);
        test.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(50, 50));

        // The order of addView fixes the vertical indices: 0 is the default apps pager and 1 is
        // the setting pager, matching checks that compare currentVerticlePage with 0 and 1.
        FavoriteVerticlePagerAdapter adapter = new FavoriteVerticlePagerAdapter();
        adapter.addView(defaultViewPager);
        adapter.addView(settingViewPager);
        verticalViewPager.setAdapter(adapter);

        targetPosition = -1;
    }

    protected int getLayoutWidth() {
        Window.Editor edit = window.edit();
        return LAYOUT_WIDTH > edit.displayWidth ? edit.displayWidth : LAYOUT_WIDTH;
    }

    private int getLayoutHeight() {
        Window.Editor edit = window.edit();
        int height = Utils.pixelToDIP(this, LAYOUT_HEIGHT);
        return height > edit.displayHeight ? edit.displayHeight : height;
    }

    /**
     * Stores the window for all later edits, then starts it full width, capped height, at x 0 and
     * y Integer.MAX_VALUE so it sits at the bottom.
     */
    @Override
    protected StandOutWindow.LayoutParams getParams(int id, Window window) {
        this.window = window;
        return new StandOutWindow.LayoutParams(id, getLayoutWidth(), getLayoutHeight(), 0,
                Integer.MAX_VALUE);
    }

    @Override
    protected int getFlags(int id) {

        // close() clears this flag so the window can move off-screen, and the show animation adds
        // it back.
        return StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    public boolean isRemoveStatusBarHeight() {
        return true;
    }

    /**
     * Only BACK is consumed, and it closes the panel; all other keys pass through.
     */
    @Override
    protected boolean onKeyEvent(int id, Window window, KeyEvent keyEvent) {
        boolean shouldOverrideKey = false;

        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
            shouldOverrideKey = true;
        }

        return shouldOverrideKey;
    }

    /**
     * Losing focus, for example from a touch elsewhere, hides the panel the same way as BACK.
     */
    @Override
    protected boolean onFocusChange(int id, Window window, boolean focus) {

        if (!focus) {
            close();
        }

        return false;
    }

    /**
     * Hides the panel without removing the window, so the private show() can bring it back without
     * re-inflating. Synchronized with show() so that an open and a close cannot interleave on the
     * enabled flag.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public synchronized void close() {
        if (enabled) {
            enabled = false;
            unfocus(window.id);
            window.flags = window.flags & (~StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_down_leave);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // FLAG_LAYOUT_NO_LIMITS is added before moving the window to displayHeight,
                    // which is below the visible area. The private show() clears it again.
                    LayoutParams lp = window.getLayoutParams();
                    lp.flags = lp.flags | LayoutParams.FLAG_LAYOUT_NO_LIMITS;

                    Window.Editor edit = window.edit();
                    edit.setPosition(0, edit.displayHeight);
                    edit.setSize(0, 0);
                    edit.commit();

                    lp = window.getLayoutParams();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // setBackground exists only from Jelly Bean; older releases need the
                        // deprecated setBackgroundDrawable.
                        favBG.setBackground(null);
                    } else {
                        favBG.setBackgroundDrawable(null);
                    }

                    mRootView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            window.getChildAt(0).startAnimation(animation);
            if (SoftButtons.instance != null)
                SoftButtons.instance.close();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Example: targetIndex 9 opens the default pager at page 2 (9 / 4), and the caches are rebuilt
     * on that open.
     */
    public static void showFavouriteApps(Context context, int targetIndex) {
        targetPosition = targetIndex;
        reloadCaches = true;
        show(context);
    }

    public ArrayList<FavoriteAppsPageView> getFavAppSettingPageReceivers() {
        return favAppSettingPageReceivers;
    }

    /**
     * With no live instance, any stale FavoriteApps windows are closed and a new one is started
     * under SERVICE_ID; that path ends in getParams and then createAndAttachView. Otherwise the
     * existing window is reopened.
     */
    public static synchronized void show(Context context) {

        if (instance == null) {

            StandOutWindow.closeAll(context, FavoriteApps.class);
            StandOutWindow.show(context, FavoriteApps.class, SERVICE_ID);

        } else {

            try {
                instance.show();
            } catch (Exception e) {// stale instance, start a new window
                instance = null;
                show(context);
            }
        }

        if (SwitcherButton.instance != null && SwitcherButton.instance.softButtonsEnable)
            SoftButtons.show(context);
    }

    /**
     * Does nothing while the panel is already open. The caches are rebuilt only if
     * showFavouriteApps asked for it.
     */
    private synchronized void show() {

        if (!enabled) {

            enabled = true;

            if (reloadCaches)
                reloadFavouriteApps();

            favBG.setBackgroundResource(R.drawable.bottom_bg);

            focus(window.id);

            Window.Editor edit = window.edit();
            edit.setSize(getLayoutWidth(), getLayoutHeight());
            edit.commit();

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_up_enter);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    mRootView.setVisibility(View.VISIBLE);
                    window.flags = window.flags | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;

                    LayoutParams lp = window.getLayoutParams();
                    lp.flags = lp.flags & (~LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                    Window.Editor edit = window.edit();
                    edit.setPosition(0, Integer.MAX_VALUE).commit();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });

            window.getChildAt(0).startAnimation(animation);

            // Hides the indicator that reloadFavouriteApps or an earlier page change may have left
            // visible for the page not currently shown.
            if (currentVerticlePage == 0) {
                settingIndicator.setVisibility(View.INVISIBLE);
            } else {
                defaultIndicator.setVisibility(View.INVISIBLE);
            }

            refreshLockScreenButton();

        }
    }

    @Override
    protected Animation getShowAnimation(int id) {
        return AnimationUtils.loadAnimation(this, R.anim.animation_up_enter);
    }

    /**
     * Clearing both statics makes the next show(context) start a fresh window instead of calling
     * into this one.
     */
    protected void reset() {
        this.instance = null;
        this.enabled = false;
    }

    @Override
    protected boolean onClose(int id, Window window) {

        // Both exceptions are swallowed, so closing a window whose receiver was never registered
        // still reaches super.onClose.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalStateException e) {
        } catch (IllegalArgumentException e) {
        }

        getContentResolver().unregisterContentObserver(contentObserver);

        return super.onClose(id, window);
    }

}
