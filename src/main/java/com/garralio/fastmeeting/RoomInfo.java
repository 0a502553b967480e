/*
 * Keeps a room's name, node id, numeric id and current and maximum user counts in private fields
 * behind getters and setters. Each setter stores its argument unchanged and each getter returns it
 * as stored: nothing checks for null or negative values, and nothing relates the current count to
 * the maximum.
 */
package com.garralio.fastmeeting;

public class RoomInfo {
	private String strRoomName;
	private String strRoomNodeID;
	private int nRoomID;
	private int nCurUserCount;
	private int nMaxUserCount;

	public String getStrRoomName() {
		return strRoomName;
	}

	public void setStrRoomName(String strRoomName) {
		this.strRoomName = strRoomName;
	}

	public String getStrRoomNodeID() {
		return strRoomNodeID;
	}

	public void setStrRoomNodeID(String strRoomNodeID) {
		this.strRoomNodeID = strRoomNodeID;
	}

	public int getnRoomID() {
		return nRoomID;
	}

	public void setnRoomID(int nRoomID) {
		this.nRoomID = nRoomID;
	}

	public int getnCurUserCount() {
		return nCurUserCount;
	}

	public void setnCurUserCount(int nCurUserCount) {
		this.nCurUserCount = nCurUserCount;
	}

	public int getnMaxUserCount() {
		return nMaxUserCount;
	}

	public void setnMaxUserCount(int nMaxUserCount) {
		this.nMaxUserCount = nMaxUserCount;
	}
}
