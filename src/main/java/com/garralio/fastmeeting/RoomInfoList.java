/*
 * Wraps a list of RoomInfo that starts empty rather than null, so callers can add to it at once.
 */
package com.garralio.fastmeeting;

import java.util.ArrayList;
import java.util.List;

public class RoomInfoList {
	public List<RoomInfo> lsRoomInfo = new ArrayList<RoomInfo>();
}
