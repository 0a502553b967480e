/*
 * Orders room users for a sorted list: the local user always sorts first, and any other pair is
 * ranked by state, then seat, then level, then right, then nickname, with each key used only when
 * all earlier keys tie.
 */
package com.garralio.fastmeeting.util;

import android.util.Log;

import com.garralio.fastmeeting.RoomUserInfo;

import java.util.Comparator;

/**
 * 比較用戶列表項
 */
public class RoomUserComparator implements Comparator<RoomUserInfo> {
	private int localUserID;

	/**
	 * 
	 * @param nUserID
	 *            當前用戶的id
	 */
	public RoomUserComparator(int nUserID) {
		this.localUserID = nUserID;
	}

	@Override
	public int compare(RoomUserInfo obj1, RoomUserInfo obj2) {
		int r = 0;
		if (obj2.nUserID == this.localUserID) {
			r= 1;
			Log.w("RoomUserComparator", "nUserID2 == localUserID; obj2id :" + obj2.nUserID +";"+ "obj1id :" + obj1.nUserID);
		}
		else if (obj1.nUserID == this.localUserID) {
			r= -1;	
			Log.w("RoomUserComparator", "nUserID1 == localUserID; obj2id :" + obj2.nUserID +";"+ "obj1id :" + obj1.nUserID);
		}
		else {

			int userStatus = obj1.bUserState - obj2.bUserState;
			// A seat of 0 is replaced by 10001, so it sorts after any smaller seat number; for
			// seats 0 and 3 the difference is 10001 - 3 = 9998, so the seat-0 user comes second.
			int mSeating1 = obj1.nSeatList == 0 ? 10001 : obj1.nSeatList;
			int mSeating2 = obj2.nSeatList == 0 ? 10001 : obj2.nSeatList;
			int mSeating = mSeating1 - mSeating2;
			// Level and right subtract obj1 from obj2, so higher values come first; state and seat
			// subtract the other way and sort ascending.
			int mLevel = obj2.bUserLevel - obj1.bUserLevel;
			int mRight = obj2.bUserRight - obj1.bUserRight;
			// Nicknames are compared ignoring case and only decide the order when state, seat,
			// level and right all tie.
			int nName = obj1.strNickName.compareToIgnoreCase(obj2.strNickName);

			if (userStatus == 0) {
				if (mSeating == 0) {
					if (mLevel == 0) {
						if (mRight == 0) {
							Log.w("RoomUserComparator", "e= " + nName);
							r = nName;
						} else {
							Log.w("RoomUserComparator", "d= " + mRight);
							r = mRight;
						}

					} else {
						Log.w("RoomUserComparator", "c= " + mLevel);
						r = mLevel;
					}

				} else {
					Log.w("RoomUserComparator", "b= " + mSeating);
					r = mSeating;
				}

			} else {
				Log.w("RoomUserComparator", "a= " + userStatus);
				r = userStatus;
			}
		}

		return r;
	}

}
