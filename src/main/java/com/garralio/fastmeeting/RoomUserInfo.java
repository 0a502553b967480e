package com.garralio.fastmeeting;

import java.util.ArrayList;

/**
 * One person in the room, as the core reports it.
 */
public class RoomUserInfo {
	public int nUserID;
	// 0 online, 1 offline
	public int bUserState;
	public int nSeatList;
	public int bUserLevel;
	// 1 listener, 2 attendee, 3 chair
	public int bUserRight;
	// 0 none, 1 waiting, 2 presenter
	public int bDataState;
	public int bVNCState;
	public int bAudioShareID;
	public int bVideoShareID;
	public int bWBMarkState;
	// 2 = in a group room
	public int bGroupState;
	public int bEnableChat;
	public String strUserName = "";
	public String strNickName = "";
	public AudioChannel audioChannel = new AudioChannel();
	public ArrayList<VideoChannel> videoChannelList = new ArrayList<VideoChannel>();

	public static class AudioChannel {
		public int bID;
		public int bState;
		public int bHasAudio;
	}

	public static class VideoChannel {
		public int bID;
		public int bState;
		public String strName = "";
	}
}
