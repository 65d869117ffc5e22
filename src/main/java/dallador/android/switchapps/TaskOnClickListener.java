/*
 * Click handler for one recent task: it brings that task to the front or relaunches it by intent,
 * then closes the switcher.
 */
package dallador.android.switchapps;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;

public class TaskOnClickListener implements View.OnClickListener {
	private ActivityManager am;
	private TaskSwitcher taskSwitcher;
	private Intent intent;
	private ActivityManager.RecentTaskInfo info;
	
	public TaskOnClickListener(ActivityManager am, TaskSwitcher taskSwitcher, Intent intent, ActivityManager.RecentTaskInfo info){
		this.am = am;
		this.taskSwitcher = taskSwitcher;
		this.intent = intent;
		this.info = info;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		// A negative id means the task is not running, and moveTaskToFront needs API 11, so either
		// case falls back to the saved intent.
		if(info.id>=0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			am.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
		}
		else{
			taskSwitcher.startIntent(intent);
		}
		taskSwitcher.close();
	}
}
