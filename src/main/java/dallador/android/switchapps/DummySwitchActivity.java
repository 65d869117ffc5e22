/*
 * Acts as a short-lived launcher. It reads a package, class, task id and swipe mode from the
 * starting intent, then brings the target app or the home screen forward. It then plays an enter
 * and leave animation chosen by the swipe mode and finishes at once.
 */
package dallador.android.switchapps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class DummySwitchActivity extends Activity {

    /**
     * Values of the "swipe_mode" extra; HOME goes to the home screen instead of to an app.
     */
    public static final short SWIPE_LEFT = 0;
    public static final short SWIPE_RIGHT = 1;
    public static final short SWIPE_UP = 2;
    public static final short SWIPE_DOWN = 3;
    public static final short HOME = 4;
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        String packageName = bundle.getString("package_name");
        String className = bundle.getString("class_name");
        int taskId = bundle.getInt("task_id", -1);

        // Missing names become empty strings, so setClassName always gets non-null values.
        if (packageName == null)
            packageName = "";
        if (className == null)
            className = "";
        
        // With no swipe_mode extra, SWIPE_LEFT is used.
        short swipeMode = bundle.getShort("swipe_mode", SWIPE_LEFT);
        
        
        Intent intent;
        if(swipeMode == HOME){
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(packageName, className);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        }
        try {
            // A known task id on Honeycomb or later is moved to the front with home beneath it,
            // and the intent built above goes unused. Otherwise the intent is started from the
            // application context, which is why it carries FLAG_ACTIVITY_NEW_TASK.
            if (taskId >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                manager.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
            } else
                getApplicationContext().startActivity(intent);
        
            // Left swipes use the right-named animations and right swipes the left-named ones.
            if(swipeMode == HOME){
                overridePendingTransition(R.anim.animation_zoom_enter, R.anim.animation_zoom_leave);
            } else if(swipeMode == SWIPE_LEFT)
                overridePendingTransition(R.anim.animation_right_enter,
                        R.anim.animation_right_leave);
            else if(swipeMode == SWIPE_RIGHT)
                overridePendingTransition(R.anim.animation_left_enter,
                        R.anim.animation_left_leave);
            else if(swipeMode == SWIPE_UP)
                overridePendingTransition(R.anim.animation_up_enter,
                        R.anim.animation_up_leave);
            else if(swipeMode == SWIPE_DOWN)
                overridePendingTransition(R.anim.animation_down_enter,
                        R.anim.animation_down_leave);
        } catch (ActivityNotFoundException e) {
        }
        
        // Also reached when no activity matched, since ActivityNotFoundException is swallowed.
        finish();
    }
    
}
