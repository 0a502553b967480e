/*
 * Builds three rooms with user counts 0, 5 and 1, sorts them with RoomComparator and logs the
 * names in sorted order. The test has no assertions, so it passes unless something throws.
 */
package com.garralio.fastmeeting.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.garralio.fastmeeting.RoomInfo;
import com.garralio.fastmeeting.util.RoomComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortTestCase extends AndroidTestCase {
	private static final String TAG = "MyTest";
	public void testSort() throws Throwable {
		List<RoomInfo> ls = new ArrayList<RoomInfo>();
		
		RoomInfo roomInfo1 = new RoomInfo();
		roomInfo1.setnCurUserCount(0);
		roomInfo1.setStrRoomName("111111");
		
		ls.add(roomInfo1);
		
		RoomInfo roomInfo2 = new RoomInfo();
		roomInfo2.setnCurUserCount(5);
		roomInfo2.setStrRoomName("2222222");
		
		ls.add(roomInfo2);
		
		RoomInfo roomInfo3 = new RoomInfo();
		roomInfo3.setnCurUserCount(1);
		roomInfo3.setStrRoomName("3333333333333");
		
		ls.add(roomInfo3);
		
		// To check the order, read the log lines under the MyTest tag.
		Collections.sort(ls,new RoomComparator());
		for (RoomInfo roomInfo : ls) {
			Log.v(TAG, roomInfo.getStrRoomName());
		}
	}
}
