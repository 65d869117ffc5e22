/*
 * Stand-in. The code and layouts name com.makeramen.rounded.RoundedImageView, which no registry
 * serves; the served roundedimageview 1.3.0 holds the same view as com.makeramen.RoundedImageView,
 * so this hands on to it. Its callers give the corner radius in pixels, where the served
 * setCornerRadius(int) takes a dimension resource.
 */
package com.makeramen.rounded;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedImageView extends com.makeramen.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCornerRadius(int radius) {
		super.setCornerRadius((float) radius);
	}
}
