/*
 * Feeds one whiteboard's pages to a list-type view from MeetingCore's page count. The whiteboard
 * ID is kept as a string and parsed to long on every call.
 */
package com.garralio.fastmeeting.wb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.domain.ScreenInfo;

/**
 * The pages of one whiteboard, each drawn by a CWBPage.
 */
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private String wbID;
	private boolean isHSV;

	public GalleryAdapter(Context context, String wbID, boolean isHSV) {
		this.context = context;
		this.wbID = wbID;
		this.isHSV = isHSV;
	}

	public int getCount() {
		// Reports at least one page, so a whiteboard with zero pages still gets one item. A wbID
		// that is not a number makes Long.valueOf throw here.
		return Math.max(1, MeetingCore.GetInstance().wbGetTotalPage(Long.valueOf(wbID)));
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new page sized to ScreenInfo.WIDTH by HEIGHT on every call. Neither position
		// nor convertView is used.
		return new CWBPage(context, ScreenInfo.WIDTH, ScreenInfo.HEIGHT, isHSV, Long.valueOf(wbID));
	}
}
