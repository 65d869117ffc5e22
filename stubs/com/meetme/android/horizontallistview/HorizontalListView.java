/*
 * Stand-in for a horizontal list library that no registry serves. The framework's Gallery already
 * shows an adapter's items in a horizontal row and reports item clicks, which is all its caller
 * (CustomIconActivity) uses.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
