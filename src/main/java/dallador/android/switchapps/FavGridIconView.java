/*
 * Grid cell view that inflates the fav_grid_icon layout into itself and holds on to its image
 * view, so setIcon can swap the drawable without looking the child up again.
 */
package dallador.android.switchapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FavGridIconView extends LinearLayout {

    private View view;
    private ImageView iconView;
    
    public FavGridIconView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this layout itself, so view and getView give
        // back this object rather than an inner child.
        view = inflater.inflate(R.layout.fav_grid_icon, this, true);
        
        iconView = (ImageView) view.findViewById(R.id.grid_icon_image);
    }
    
    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }
    
    public View getView() {
        return view;
    }
}
