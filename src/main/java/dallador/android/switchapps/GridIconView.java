/*
 * One grid cell: an inflated layout holding an icon image and a check-box image. A checked flag is
 * kept in step with the check-box drawable by select and unselect.
 */
package dallador.android.switchapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GridIconView extends LinearLayout {
	
	private View view;
	private ImageView checkBox;
	protected ImageView iconView;
	
	private boolean checked;
	
	public GridIconView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This inflate call passes a root and no attach flag, so it attaches the layout to this
		// view and returns the view itself.
		view = inflater.inflate(R.layout.grid_icon, this);
		
		iconView = (ImageView)view.findViewById(R.id.grid_icon_image);
		checkBox = (ImageView)view.findViewById(R.id.checkbox);
	}

	/**
	 * Reflects only the last call to select or unselect, and is false before either runs.
	 */
	public boolean isChecked() {
		return checked;
	}
	
	public void select() {
		checked = true;
		checkBox.setImageResource(R.drawable.btn_check_on_holo_light);
	}
	
	public void unselect() {
		checked = false;
		checkBox.setImageResource(R.drawable.btn_check_off_holo_light);
	}
	
	public void hideCheckBox() {
		// INVISIBLE keeps the check box's space in the layout, so the icon does not shift.
		checkBox.setVisibility(View.INVISIBLE);
	}
	
	public void showCheckBox() {
		checkBox.setVisibility(View.VISIBLE);
	}
	
	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
	}
	
	public View getView() {
		return view;
	}
}
