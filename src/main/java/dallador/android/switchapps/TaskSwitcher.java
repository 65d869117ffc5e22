/*
 * Shows a floating StandOutWindow that lists the user's running recent tasks as TaskView rows.
 * createAndAttachView inflates the layout, fills the rows with reloadRecentApps, wires the clean
 * icon and registers a configuration receiver. Rows are kept in two parallel structures, the
 * taskList layout and the taskViewList list, which TaskOnTouchListener edits directly when a row
 * is swiped away. getLayoutWidth and getLayoutHeight read the window that getParams stores, so
 * they work only after getParams has run. The window closes on Back, on focus loss, after the last
 * row is removed, or once the clean animation ends.
 */
package dallador.android.switchapps;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;

public class TaskSwitcher extends StandOutWindow {

	public final static int SERVICE_ID = 2;
	private Window window;
	private final static int LAYOUT_HEIGHT = 400;
	private final static int LAYOUT_WIDTH = 250;
	/**
	 * Upper bound on the tasks requested from ActivityManager; filtering can leave fewer rows.
	 */
	private static final int MAX_RECENT_TASKS = 16;
	private ImageView cleanIconView;

	/**
	 * Rows in display order, in step with taskList; swipe removals lock on this list.
	 */
	protected ArrayList<TaskView> taskViewList;
	protected LinearLayout taskList;
	private final static String BCAST_CONFIGCHANGED = "android.intent.action.CONFIGURATION_CHANGED";
	private BroadcastReceiver mBroadcastReceiver;
	private static final String TASK_SWITCHER_PKG = "dallador.android.switchapps";
	
	/**
	 * Static, so it reflects the last shown instance. It is set when the view attaches and cleared
	 * in onClosed.
	 */
	private static boolean enabled = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	private void setBroadcastReceiver() {
		// BroadcastReceiver
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent myIntent) {
				String action = myIntent.getAction();

				if (action.equals(BCAST_CONFIGCHANGED)) {
					Window.Editor edit = window.edit();
					int sW = edit.displayWidth;
					int sH = edit.displayHeight;
					int w = getLayoutWidth();
					int h = getLayoutHeight();
					int x = (sW - w) / 2;
					int y = (sH - h) / 2;
					edit.setSize(w, h);
					edit.setPosition(x, y).commit();
				}
			}
		};

		//register receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(BCAST_CONFIGCHANGED);
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected String getAppName() {
		return null;
	}

	@Override
	protected int getAppIcon() {
		return 0;
	}

	@Override
	protected void createAndAttachView(int id, FrameLayout frame) {
		// Set before anything else here, so the flag is already true while the rows are being
		// built.
		enabled = true;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.taskswitcher, frame, true);
		taskList = (LinearLayout) view.findViewById(R.id.task_list);
		cleanIconView = (ImageView) view.findViewById(R.id.clean_icon);
		reloadRecentApps();
		cleanIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCleanClicked(v);
			}
		});
		// Registered on every attach; close and onClose each unregister it.
		setBroadcastReceiver();
	}
	
	protected int getLayoutWidth() {
		final Window.Editor edit = window.edit();
		// Clamped to the display width, so the window never exceeds the screen horizontally.
		int width = Utils.pixelToDIP(this, LAYOUT_WIDTH);
		if (width > edit.displayWidth) width = edit.displayWidth;
		return width;
	}

	private int getLayoutHeight() {
		final Window.Editor edit = window.edit();
		// If the nominal height does not fit, the display height minus a 25-unit margin is used
		// instead of the full display height.
		int height = Utils.pixelToDIP(this, LAYOUT_HEIGHT);
		if (height > edit.displayHeight)
			height = edit.displayHeight - Utils.pixelToDIP(this, 25);
		return height;
	}

	@Override
	protected StandOutWindow.LayoutParams getParams(int id, Window window) {
		// Keeps the window so that getLayoutWidth, getLayoutHeight and the configuration receiver
		// can read display sizes from it later.
		this.window = window;
		return new StandOutWindow.LayoutParams(id, getLayoutWidth(), getLayoutHeight(), Integer.MIN_VALUE,
				Integer.MIN_VALUE);
	}

	@Override
	protected int getFlags(int id) {
		return StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
	}

	@Override
	protected boolean onKeyEvent(int id, Window window, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return false;
	}

	@Override
	protected boolean onFocusChange(int id, Window window, boolean focus) {
		// Losing focus, for example a touch outside the window, closes the switcher; returning
		// false does not consume the event.
		if (!focus)
			close();
		return false;
	}

	/**
	 * Load the recent tasks.
	 */
        
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private void reloadRecentApps() {
                PackageManager pm = this.getApplicationContext().getPackageManager();
                ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(MAX_RECENT_TASKS, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);

                taskViewList = new ArrayList<TaskView>();
                int numTasks = recentTasks.size();
                // Starts at 1, so the first task in the list ActivityManager returns is never
                // shown.
                for (int i = 1; i < numTasks; i++) {
                        final ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(i);
                        Intent intent = new Intent(recentInfo.baseIntent);
                        if (recentInfo.origActivity != null) {
                                intent.setComponent(recentInfo.origActivity);
                        }

                        // filter if app not running
                        if(getPIDbyName(intent.getComponent().getPackageName(), true) == -1) {
                                continue;
                        }

                        // filter task switcher
                        if(intent.getComponent().getPackageName().equals(TASK_SWITCHER_PKG)) {
                                continue;
                        }

                        // filter home
                        if (homeInfo != null) {
                                if (homeInfo.packageName.equals(intent.getComponent().getPackageName())
                                                && homeInfo.name.equals(intent.getComponent().getClassName())) {
                                        continue;
                                }
                        }

                        // The flag is true when the task's intent lacks the launcher category;
                        // such tasks are relaunched through the package's launcher activity
                        // instead.
                        boolean launcher = false;
                        if(!intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                                launcher = true;
                        }

                        ResolveInfo info = pm.resolveActivity(intent, 0);
                        if (info != null) {
                                ActivityInfo activityInfo = info.activityInfo;
                                String title = activityInfo.loadLabel(pm).toString();
                                Drawable icon = activityInfo.loadIcon(pm);

                                // Tasks whose activity cannot be resolved, or that have no label
                                // or icon, are left out.
                                if (title != null && title.length() > 0 && icon != null) {

                                        // resolve the package's launcher activity
                                        if(launcher) {
                                                Intent aIntent = new Intent(Intent.ACTION_MAIN);
                                                aIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                                aIntent.setPackage(activityInfo.packageName);  
                                                List<ResolveInfo> aResolveInfoes = pm.queryIntentActivities(aIntent, 0);
                                                // A package with no launcher activity is skipped,
                                                // because there would be no intent to relaunch it
                                                // with.
                                                if(aResolveInfoes.size() < 1) {
                                                        continue;
                                                } else {
                                                        // When several launcher activities match, the first
                                                        // one returned is used.
                                                        ActivityInfo aActivityInfo = aResolveInfoes.get(0).activityInfo;
                                                        aIntent.setComponent(new ComponentName(aActivityInfo.packageName, aActivityInfo.name));
                                                        intent = aIntent;
                                                }
                                        }

                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        int taskId = -1;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                                                // persistentId exists only from API 12; older
                                                // platforms keep -1.
                                                taskId = recentInfo.persistentId;
                                        }
                                        TaskView taskView = new TaskView(this, new TaskInfo(intent, activityInfo.processName, title, icon, taskId));
                                        HorizontalScrollView scroll_layout = (HorizontalScrollView) taskView.findViewById(R.id.scroll_layout);
                                        // The swipe listener goes on the inner scroll view, while
                                        // clicks go through TaskView's icon and name areas.
                                        scroll_layout.setOnTouchListener(new TaskOnTouchListener(taskView, this));
                                        taskView.setCustomOnClickListener(new TaskOnClickListener(am, this, intent, recentInfo));
                                        // The view and the list entry are added in the same order,
                                        // which keeps positions in taskViewList matching the rows
                                        // in taskList.
                                        taskList.addView(taskView);
                                        taskViewList.add(taskView);
                                }
                        }
                }
        }

	/**
	 * Start an intent.
	 * 
	 * @param intent
	 *            the intent to start.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void startIntent(Intent intent) {
		// A missing activity is logged rather than thrown, so a stale recent task cannot crash the
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("Recent", "Unable to launch recent task", e);
		}
	}

	private void killAllProcesses() {
		// Null until the view has been attached, in which case nothing happens.
		if (taskViewList != null) {
			synchronized (taskViewList) {
				int index = 0;
				int size = taskViewList.size();
				if(size > 0) {
					for (TaskView taskView : taskViewList) {
						// Each process is killed at once; only the visual removal is staggered.
						killProcess(taskView.getTaskInfo());
						
						TranslateAnimation translateAnimation = new TranslateAnimation(0, 300, 0, 0);
						translateAnimation.setInterpolator(new DecelerateInterpolator());
						translateAnimation.setDuration(500);
						AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
						fade.setInterpolator(new DecelerateInterpolator());
						fade.setDuration(500);
						AnimationSet animation = new AnimationSet(false);
						// Row n starts n × 100 ms late and runs 500 ms, so with 3 rows the last
						// one ends at 700 ms. Fill-after keeps each row faded and shifted
						// afterwards.
						animation.setStartOffset((index++) * 100);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						animation.addAnimation(fade);
						animation.addAnimation(translateAnimation);
						// index has already been incremented, so this matches only the final row,
						// whose animation end closes the window.
						if (index == size) {
							animation.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationEnd(Animation animation) {
									TaskSwitcher.this.close();
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationStart(Animation animation) {
								}
							});
						}
						taskView.startAnimation(animation);
					}
				}
				else {
				// With no rows there is nothing to animate, so the window closes at once.
				TaskSwitcher.this.close();
				}
			
			}
		}
	}

	protected void killProcess(TaskInfo taskInfo) {
		// Importance is not checked here, so any running process with that name is targeted. A
		// process that is not found is left alone.
		int pid = getPIDbyName(taskInfo.getProcessName(), false);
		if (pid != -1) {
			ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(
					Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(taskInfo.getProcessName());
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				// restartPackage is used only below Froyo; on newer versions
				// killBackgroundProcesses alone is called before the direct kill.
				am.restartPackage(taskInfo.getProcessName());
			}
			android.os.Process.killProcess(pid);
		}
	}

	private int getPIDbyName(String processName, boolean checkImportance) {
		ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iter = processInfo.iterator();
		ActivityManager.RunningAppProcessInfo appInfo;
		while (iter.hasNext()) {
			appInfo = iter.next();
			// Only the first process with a matching name decides the result: with
			// checkImportance, a match at any importance other than perceptible or background
			// returns -1 without searching further.
			if (appInfo.processName.equals(processName)) {
				if (!checkImportance
						|| (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) || (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)) {
					return appInfo.pid;
				} else
					return -1;
			}
		}
		return -1;
	}

	public void close() {
		closeAll(this, TaskSwitcher.class);
		try {
			// The receiver may already be unregistered by onClose, or never registered, so the
			// IllegalArgumentException from a second unregister is ignored.
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
		};
	}
	
	@Override
	protected void onClosed(int id, Window window) {
		enabled = false;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	protected void onCleanClicked(View v) {
		killAllProcesses();
	}

	@Override
	protected boolean onClose(int id, Window window) {
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalStateException e) {
		} catch (IllegalArgumentException e) {
		}
		
		// The receiver is released before the window closes, and both exception types from
		// unregistering are ignored.
		return super.onClose(id, window);
	}

}
