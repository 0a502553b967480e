/*
 * Builds a paged whiteboard on ScrollLayout. setAdapter reads the whiteboard id from the view's
 * tag and wraps each adapter page in a RelativeLayout sized to the screen, or to a square half the
 * screen height when isHSV is set. It also links each page's callbacks to scrolling and page
 * changes. A swipe past a page edge changes the current page through MeetingCore and updates
 * MainActivity's page label and number. setAdapter needs a tag that parses as a long.
 */
package com.garralio.fastmeeting.wb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.ui.MainActivity;

public class CWBView extends ScrollLayout {

	private long lWBID;


	private int curpage;

	/**
	 * 是否能够移动
	 */
	private boolean moveable;

	private int totalPage;

	private String wbID;

	public CWBView(Context context) {
		this(context, null);
	}

	public CWBView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(GalleryAdapter adapter, boolean isHSV, int curpage,
			int totalPage) {

		// Pages in the isHSV layout start out unable to scroll or change page.
		if (isHSV) {

			moveable = false;
		}else {
			moveable = true;
		}

		wbID = this.getTag().toString();

		lWBID = Long.valueOf(wbID);

		setWbID(wbID);

		this.curpage = curpage;
		this.totalPage = totalPage;

		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each adapter view is cast to CWBPage, so the adapter has to return whiteboard pages.
			View v = adapter.getView(i, null, null);
			if (isHSV) {
				addView(getItem(i, (CWBPage) v, isHSV));
			}else {
				addView(getItem(i, (CWBPage) v, isHSV));
			}


		}// ----End-of-for----
	}

	private RelativeLayout getItem(int i, final CWBPage view, boolean isHSV) {
		RelativeLayout rl = new RelativeLayout(getContext());
		int itemWidth, itemHeight;
		if (isHSV) {
			itemWidth = ScreenInfo.HEIGHT/2;
			itemHeight = ScreenInfo.HEIGHT/2;
		}else {
			itemWidth = ScreenInfo.WIDTH;
			itemHeight = ScreenInfo.HEIGHT;
			// In the full-screen layout the wrapper passes each touch to the page's onTouchEvent
			// and consumes it.
			rl.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					view.onTouchEvent(event);
					return true;
				}
			});
		}

		rl.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
		view.setCallback(new CWBPage.ICallback() {

			@Override
			public void onUp() {
				if (moveable) {
					view.setIsonDraw(false);
					// On lift the layout snaps back to the screen it is currently on.
					CWBView.this.snapToScreen(getCurScreen());
				}
			}

			@Override
			public void onMove(float offsetX) {
				if (moveable) {
					view.setIsonDraw(false);
					scrollBy((int) offsetX, 0);
				}
			}

			@Override
			public void onRightOut() {
				// Page numbers run from 1 to totalPage: on page 3 of 3 a left swipe does nothing.
				// Pages change only when MainActivity.instance.isUserDataFromLocal is true.
				if (moveable && curpage < totalPage && MainActivity.instance.isUserDataFromLocal) {
					view.setIsonDraw(false);
					MeetingCore.GetInstance().wbSetCurrPage(lWBID, curpage + 1);
					MainActivity.instance.setIndexText(curpage + 1, totalPage);
					MainActivity.instance.currPage = curpage + 1;
					curpage = curpage + 1;
				}
			}

			@Override
			public void onLeftOut() {
				// Moves back one page, stopping at page 1, under the same local-data condition.
				if (moveable && curpage > 1 && MainActivity.instance.isUserDataFromLocal) {
					view.setIsonDraw(false);
					MeetingCore.GetInstance().wbSetCurrPage(lWBID, curpage - 1);
					MainActivity.instance.setIndexText(curpage - 1, totalPage);
					MainActivity.instance.currPage = curpage -1;
					curpage = curpage - 1;
				}
			}
		});

		rl.addView(view, new RelativeLayout.LayoutParams(itemWidth, itemHeight));
		// Zoom is reset for the whiteboard each time a page wrapper is built.
		MeetingCore.GetInstance().wbResetZoom(lWBID);

		return rl;
	}

	public void setWbID(String wbID) {
		this.wbID = wbID;
	}

	/**
	 * 设置能否移动扫动
	 * @param moveable
	 * @param cwbView
	 */
	public void setMoveAble(boolean moveable, CWBView cwbView){
		this.moveable = moveable;
		// Only the first child's page is switched: allowing movement turns drawing off, and
		// forbidding it turns drawing on. The given view must already hold at least one wrapper
		// built by getItem.
		RelativeLayout rl = (RelativeLayout) cwbView.getChildAt(0);
		CWBPage cwbPage = (CWBPage) rl.getChildAt(0);
		if (moveable) {
			cwbPage.setIsonDraw(false);
		}else {
			cwbPage.setIsonDraw(true);
		}
	}
}
