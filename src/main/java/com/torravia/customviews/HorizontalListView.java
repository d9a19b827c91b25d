package com.torravia.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Glass screen's frame strip: the framework's horizontal Gallery, with every item at full
 * opacity because the adapter marks the chosen one itself.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Gallery dims unselected items by default. A value of 1 keeps every thumbnail fully
		// opaque.
		setUnselectedAlpha(1f);
	}
}
