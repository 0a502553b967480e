/*
 * Horizontal scroll container that adds nothing to HorizontalScrollView beyond its constructors
 * for code and XML inflation.
 */
package com.garralio.fastmeeting.wb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CMultiWBContainerView extends HorizontalScrollView {

	public CMultiWBContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CMultiWBContainerView(Context context) {
		super(context);		
	}
}
