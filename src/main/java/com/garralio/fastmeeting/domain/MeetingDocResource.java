/*
 * Holds one document entry's id, parent id, title and icon resource id, set by the constructor and
 * read through getters or the public fields.
 */
package com.garralio.fastmeeting.domain;

public class MeetingDocResource {

	public String parentId;
	public String title;
	public int iconId;
	public String curId;

	/**
	 * The argument order puts curId second, before title, unlike the field order.
	 */
	public MeetingDocResource(String parentId, String curId, String title, int iconId) {

		this.parentId = parentId;
		this.title = title;
		this.iconId = iconId;
		this.curId = curId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getTitle() {

		return title;
	}

	public int getIconId() {
		return iconId;
	}

	public String getCurId() {
		return curId;
	}

}
