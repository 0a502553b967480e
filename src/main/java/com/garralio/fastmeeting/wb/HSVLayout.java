/*
 * Lays out every adapter item side by side in one horizontal row, each cell a square half of
 * ScreenInfo.HEIGHT wide, with the adapter switched to thumbnail mode and page 0 before each view
 * is built.
 */
package com.garralio.fastmeeting.wb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garralio.fastmeeting.domain.ScreenInfo;

public class HSVLayout extends LinearLayout {
    public HSVLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(HSVAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.setHSV(true);
            adapter.setCurpage(0);
            View view = adapter.getView(i, null, null);
            view.setFocusable(true);
            view.setPadding(1, 0, 1, 0);
            setOrientation(HORIZONTAL);
            addView(view, new LayoutParams(ScreenInfo.HEIGHT / 2, ScreenInfo.HEIGHT / 2));
        }
    }
}
