/*
 * Lays children out as equal-width columns and scrolls sideways to the current one. mCurScreen
 * outlives layout passes, so a relayout keeps the same child in view.
 */
package com.garralio.fastmeeting.wb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Children side by side, each as wide as this layout; one of them is shown at a time.
 */
public class ScrollLayout extends ViewGroup {
	private int mCurScreen;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is forced to exactly this layout's measured size, whatever its own layout
		// params say.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-applies the scroll after every layout: with a width of 360 and mCurScreen of 2, the
		// view scrolls to x 720.
		scrollTo(mCurScreen * width, 0);
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to 0..childCount-1. With no children, min gives -1 and max turns it into 0.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
		invalidate();
	}

	public int getCurScreen() {
		return mCurScreen;
	}
}
