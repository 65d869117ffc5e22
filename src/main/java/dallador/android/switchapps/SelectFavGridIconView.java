/*
 * A grid cell for picking a favourite app: it inflates an image and a label into itself and offers
 * setters for both.
 */
package dallador.android.switchapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SelectFavGridIconView  extends RelativeLayout {
	
	protected ImageView iconView; 
	private TextView nameView;
	private View view;
	
	public SelectFavGridIconView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's contents here and returns this view,
		// so getView returns the cell itself.
		view = inflater.inflate(R.layout.select_fav_grid_icon, this);
		iconView = (ImageView) view.findViewById(R.id.grid_icon_image);
		nameView = (TextView) view.findViewById(R.id.name);
	}
	
	public void setIcon(Drawable icon){
		iconView.setImageDrawable(icon);
	}
	
	public void setName(String name){
		nameView.setText(name);
	}
	
	public View getView(){
		return view;
	}
}
