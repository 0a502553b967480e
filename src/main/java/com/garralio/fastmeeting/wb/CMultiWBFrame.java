/*
 * RelativeLayout subclass with no added behavior; its two constructors serve creation from code
 * and from XML.
 */
package com.garralio.fastmeeting.wb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CMultiWBFrame extends RelativeLayout {
	public CMultiWBFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CMultiWBFrame(Context context) {
		super(context);		
	}
}
