/*
 * Shows a given popup window at the left edge of a parent view once a touch has moved more than
 * 100 px to the right of where it went down. The down point is stored and each move is measured
 * against it.
 */
package com.garralio.fastmeeting.util;

import android.graphics.PointF;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class TouchListener implements View.OnTouchListener {
	public static final String TAG = "TouchListener";
	private PointF startPoint = new PointF();
	private PopupWindow popupWindow;
	private View parent;

	public TouchListener(PopupWindow popupWindow, View parent) {
		super();
		this.popupWindow = popupWindow;
		this.parent = parent;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK drops the pointer-index bits, so the base action codes match.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			startPoint.set(event.getX(), event.getY());
		}
			break;
		case MotionEvent.ACTION_MOVE: {

			float dx = event.getX() - startPoint.x;
			float dy = event.getY() - startPoint.y;
			Log.v(TAG, "ACTION_MOVE-->dx=" + dx + ",dy=" + dy);
			// dx is in the touched view's coordinates, and every move beyond 100 px calls
			// showAtLocation again, not only the first one.
			if (dx > 100) {
				popupWindow.showAtLocation(parent, Gravity.LEFT, 0, 0);
			}
		}
			break;
		}
		// Returning false lets the view's own onTouchEvent handle each event as well.
		return false;
	}

}
