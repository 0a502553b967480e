/*
 * A group room as the core reports it; MainActivity keeps these in groupList and drops every entry
 * with a matching nRoomID when the room closes.
 */
package com.garralio.fastmeeting;

public class GroupRoomInfo {
	public int nRoomID;
	public int bEnableJoin;
	public String strTheme = "";
}
