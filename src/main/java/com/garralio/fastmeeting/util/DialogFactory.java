/*
 * Builds the styled loading dialog and reports the default display's width, logging display and
 * ScreenInfo sizes as it goes. It also keeps a keyboard-state listener in a static field.
 */
package com.garralio.fastmeeting.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.domain.ScreenInfo;

public class DialogFactory {
	
	public interface IOnKeyboardStateChangedListener {
	    public void onKeyboardStateChanged(int state);
	}
	
	@SuppressWarnings("unused")
	private static IOnKeyboardStateChangedListener onKeyboardStateChangedListener;
	
	private static final String TAG = "DialogFactory";
	
	public DialogFactory() {

	}
	
	/**
	 * The listener goes into a static field, so the last value set on any instance replaces it for
	 * all instances.
	 */
	public void setOnKeyboardStateChangedListener(
	        IOnKeyboardStateChangedListener mOnKeyboardStateChangedListener) {

		DialogFactory.onKeyboardStateChangedListener = mOnKeyboardStateChangedListener;
	}
	
	
	/**
	 * The layout given by res must contain a TextView with id loading_tips, whose text is set from
	 * the string resource tip.
	 */
	public static Dialog creatRequestDialog(Context context, int tip, int res) {
		Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(res);
		TextView titleTxtv = (TextView) dialog.findViewById(R.id.loading_tips);
		titleTxtv.setText(tip);
		return dialog;
	}
	
	/**
	 * Returns the default display's width in pixels; the ScreenInfo sizes are only logged for
	 * comparison.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Log.v(TAG, "display.width=" + display.getWidth());
		Log.v(TAG, "display.height=" + display.getHeight());
		Log.v(TAG, "ScreenInfo.WIDTH=" + ScreenInfo.WIDTH);
		Log.v(TAG, "ScreenInfo.HEIGHT=" + ScreenInfo.HEIGHT);
		return display.getWidth();
	}
	
}
