/*
 * Orders RoomInfo entries by current user count. As a raw Comparator it casts both arguments, so
 * any other type throws ClassCastException.
 */
package com.garralio.fastmeeting.util;

import com.garralio.fastmeeting.RoomInfo;

import java.util.Comparator;

public class RoomComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		RoomInfo room1 = (RoomInfo) lhs;
		RoomInfo room2 = (RoomInfo) rhs;

		// Highest current user count first; equal counts give 0.
		return room2.getnCurUserCount() > room1.getnCurUserCount() ? 1
				: (room2.getnCurUserCount() < room1.getnCurUserCount() ? -1 : 0);
	}
}
