package com.garralio.fastmeeting.util;

import com.garralio.fastmeeting.RoomInfo;

import java.util.Comparator;

public class RoomComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		RoomInfo point1 = (RoomInfo) lhs;
		RoomInfo point2 = (RoomInfo) rhs;

		// Highest current user count first; equal counts give 0.
		return point2.getnCurUserCount() > point1.getnCurUserCount() ? 1
				: (point2.getnCurUserCount() < point1.getnCurUserCount() ? -1 : 0);
	}
}
