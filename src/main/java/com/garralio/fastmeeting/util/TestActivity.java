package com.garralio.fastmeeting.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.garralio.fastmeeting.R;

public class TestActivity extends Activity {
	View parent;
	PopupWindow vidwoWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		parent=findViewById(R.id.test_main);
		findViewById(R.id.localvideo_sv);
	}

	/**
	 * Each click dismisses the earlier popup, inflates a new 200x200 one and shows it 50 px in
	 * from the bottom-right corner of parent.
	 */
	public void click(View v) {

		if (vidwoWindow != null) {
			vidwoWindow.dismiss();
		}
		View localVideoView = getLayoutInflater().inflate(R.layout.localvideo_popwindow, null);
		localVideoView.findViewById(R.id.localvideo_sv);
		vidwoWindow = new PopupWindow(localVideoView, 200, 200);
		vidwoWindow.showAtLocation(parent, Gravity.RIGHT | Gravity.BOTTOM, 50,
				50);
	}

	@Override
	protected void onDestroy() {
		if (vidwoWindow != null) {
			vidwoWindow.dismiss();
		}
		super.onDestroy();
	}

}
