/*
 * Callbacks the meeting layer invokes on its listener: user presence, audio, video and
 * screen-share state, chat, group rooms, room closing, whiteboard boards and pages, and
 * shared-file changes. OnGetUser is the only method that returns a value. It lets the caller look
 * up a user by number.
 */
package com.garralio.fastmeeting.engine;

import com.garralio.fastmeeting.AudioSetting;
import com.garralio.fastmeeting.ChatMessage;
import com.garralio.fastmeeting.FileListItem;
import com.garralio.fastmeeting.GroupRoomInfo;
import com.garralio.fastmeeting.RoomUserInfo;
import com.garralio.fastmeeting.RoomWndState;
import com.garralio.fastmeeting.VideoSetting;

/**
 * 会议底层事件
 */
public interface MainBaseEvent {
	void OnOpenRemoteVideoResult(int user,int result);
	void roomWndChanged(RoomWndState newState);
	void  shareScrren(int usrno,int mode);
	void  shareScrrenControl(int usrno,int dstusrno, String cmd );
	void  OnUserLeaveColseVidio(RoomUserInfo user,  int nVideoID);
	void  OnRemoveUser(int userno);
	void  OnUserAudioState(RoomUserInfo user);
	void  OnUpdateUser(RoomUserInfo user);
	void  OnNotifyDataChanged();
	void  OnCloseShowVideo(RoomUserInfo user, int nVideoID);
	void  OnReceiveChatMsg(ChatMessage msg);
	void  OnDataStateUpdate(RoomUserInfo user, int nVideoID);
	void  OnDataStateUpdateImg(RoomUserInfo user);
	void  OnCreateGroupRoom(GroupRoomInfo roomInfo);
	void  OnCloseGroupRoom(int roomid);

	void OnSwitchGroupRoom(int roomid);
	void OnRoomClose();

	void OnStopVNCState();

	/**
	 * Returns the user for a user number. Whether an unknown number gives null is up to the
	 * implementation.
	 */
	RoomUserInfo OnGetUser(int userno);
	void OnSetAudioPrama(AudioSetting au);
	void OnSetVedioPrama(VideoSetting vs);
	void OnOnlineUserMessage(RoomUserInfo user);
	void exitApp();
	void updateImagView();
	
	
	// wb
	void 	selectWB(int selectid);
	/**
	 * Whiteboard callbacks name a board by wbid, so page counts and current pages are tracked per
	 * board.
	 */
	void 	setTotalPage(int wbid, int nPageCount);
	void 	setCurrPage(int wbid, int iPage);
	void 	addWBFromSrv(int wbid, String wbName);
	void 	closeWB(int wbid);
	void 	updateImagViewZoomState();

	void 	clearLocalWB();
	
	void addItem(FileListItem item); //增加文件目录项
	void delFile(String strName); //删除文件
	void delDir(String strName); //删除目录
	void reName(FileListItem item); //重命名
	void moveFile(FileListItem item); //移动文件
	void uploadFinish();
}
