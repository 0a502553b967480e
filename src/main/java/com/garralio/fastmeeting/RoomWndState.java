/*
 * A room window state with a mode and a data-active flag; MainActivity.roomWndChanged only logs
 * bMode.
 */
package com.garralio.fastmeeting;

public class RoomWndState {
	public int bMode;
	public int bDataActive;
}
