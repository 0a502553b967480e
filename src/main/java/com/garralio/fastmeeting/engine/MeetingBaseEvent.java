/*
 * Callbacks for the stage before the meeting: login result, server connection, room list, a locked
 * connection and entering a room.
 */
package com.garralio.fastmeeting.engine;

import com.garralio.fastmeeting.RoomInfoList;

public interface MeetingBaseEvent {
	void OnLoginMessage(int result);
	void OnConnectMessage();//链接服务器成功
	void OnMettingGetRoomListMessage(RoomInfoList roomList);
	void  onConnectLock();
	void onEnterRoom();
}
