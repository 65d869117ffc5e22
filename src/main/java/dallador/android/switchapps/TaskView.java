/*
 * Builds one row of the switcher by inflating the task view layout into this LinearLayout. Clicks
 * on the icon area or the name area both go to onClicked, which forwards them to a listener that
 * the owner sets afterwards. The TaskInfo constructor fills the icon and title from the task.
 */
package dallador.android.switchapps;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TaskView extends LinearLayout {

	protected TaskInfo taskInfo;
	/**
	 * Null until setCustomOnClickListener is called; until then clicks are ignored.
	 */
	private View.OnClickListener customOnClickListener;
	private TextView nameView;
	private ImageView iconView;
	private View view;

	public TaskView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.taskview, this);
		iconView = (ImageView) view.findViewById(R.id.icon);
		nameView = (TextView) view.findViewById(R.id.name);
		view.findViewById(R.id.icon_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskView.this.onClicked(v);
			}
		});
		view.findViewById(R.id.name_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskView.this.onClicked(v);
			}
		});
	}

	public TaskView(Context context, TaskInfo taskInfo) {
		this(context);
		this.taskInfo = taskInfo;
		// Called after this(context) has inflated the layout, so iconView and nameView already
		// exist.
		setIcon(taskInfo.getIcon());
		setName(taskInfo.getTitle());
	}

	protected void setCustomOnClickListener(OnClickListener l) {
		this.customOnClickListener = l;
	}

	protected void onClicked(View v) {
		if (customOnClickListener != null) {
			customOnClickListener.onClick(v);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
		// Resets opacity as well, since a swipe fades the icon by changing its alpha.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			iconView.setAlpha(255);
		} else {
			iconView.setImageAlpha(255);
		}
	}

	public void setName(String name) {
		nameView.setText(name);
	}

	public TaskInfo getTaskInfo() {
		return taskInfo;
	}

}
