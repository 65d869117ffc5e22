/*
 * Holds one task's intent, process name, title, icon and persistent task id, set once in the
 * constructor and exposed only through getters.
 */
package dallador.android.switchapps;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class TaskInfo {
	private Intent intent;
	private String processName;
	private String title;
	private Drawable icon;
	private int persistentTaskId;
	
	public TaskInfo(Intent intent, String processName, String title, Drawable icon, int persistentTaskId){
		this.intent = intent;
		this.processName = processName;
		this.title = title;
		this.icon = icon;
		this.persistentTaskId = persistentTaskId;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getProcessName() {
		return processName;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getPersistentTaskId() {
		return persistentTaskId;
	}
}
