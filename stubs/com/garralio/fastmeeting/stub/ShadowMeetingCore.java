/*
 * Stand-in for the native core meetingcore_jni, which can't be had here: a Robolectric shadow of
 * MeetingCore (registered in robolectric.properties) that hands each native the app calls to the
 * in-memory MeetingServer. A native left out here returns 0/null.
 */
package com.garralio.fastmeeting.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceView;

import com.garralio.fastmeeting.AVMixSetting;
import com.garralio.fastmeeting.AudioSetting;
import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.RoomUserInfo;
import com.garralio.fastmeeting.VideoSetting;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MeetingCore.class)
public class ShadowMeetingCore {
	private static MeetingServer s() {
		return MeetingServer.get();
	}

	@Implementation protected int init(String appPath) { return s().init(appPath); }
	@Implementation protected void release() { s().release(); }
	@Implementation protected void setHandler(Handler handler) { s().setHandler(handler); }
	@Implementation protected void pollMsg() { s().pollMsg(); }
	@Implementation protected void setClientInfo(String version, String productId, int clientType) { s().setClientInfo(version, productId, clientType); }

	@Implementation protected int login(String address, String user, String password) { return s().login(address, user, password); }
	@Implementation protected void logout() { s().logout(); }
	@Implementation protected int getRoomList() { return s().getRoomList(); }
	@Implementation protected int setLoginRoom(String node, int roomId) { return s().setLoginRoom(node, roomId); }
	@Implementation protected int startupRoom() { return s().startupRoom(); }
	@Implementation protected int directStartupRoom(String address, String nickname, String code, int roomId, String roomPassword, int clientType) {
		return s().directStartupRoom(address, nickname, code, roomId, roomPassword, clientType);
	}
	@Implementation protected int enterRoom() { return s().enterRoom(); }
	@Implementation protected int reqEnterGroupRoom(int groupId) { return s().reqEnterGroupRoom(groupId); }
	@Implementation protected int switchGroupRoom(int groupId) { return s().switchGroupRoom(groupId); }
	@Implementation protected int switchMainRoom() { return s().switchMainRoom(); }

	@Implementation protected RoomUserInfo getUserInfo(int userId) { return s().getUserInfo(userId); }
	@Implementation protected void setUserAudioState(int userId, int media, int state) { s().setUserAudioState(userId, media, state); }
	@Implementation protected void setUserVideoState(int userId, int media, int state) { s().setUserVideoState(userId, media, state); }
	@Implementation protected void setUserDataState(int userId, int state) { s().setUserDataState(userId, state); }
	@Implementation protected void reqOfflineUserList() { s().reqOfflineUserList(); }
	@Implementation protected void sendChatMessage(int to, int unused, String text) { s().sendChatMessage(to, unused, text); }

	@Implementation protected void getAVMixSetting() { s().getAVMixSetting(); }
	@Implementation protected void setAVMixSetting(AVMixSetting setting) { s().setAVMixSetting(setting); }
	@Implementation protected int setAudioSetting(AudioSetting setting) { return s().setAudioSetting(setting); }
	@Implementation protected int setVideoSetting(VideoSetting setting, int device) { return s().setVideoSetting(setting, device); }
	@Implementation protected void setVideoDisplayMode(int mode) { s().setVideoDisplayMode(mode); }

	@Implementation protected int openRemoteAudio() { return s().openRemoteAudio(); }
	@Implementation protected void closeRemoteAudio() { s().closeRemoteAudio(); }
	@Implementation protected int openLocalVideo(SurfaceView view) { return s().openLocalVideo(view); }
	@Implementation protected void closeLocalVideo() { s().closeLocalVideo(); }
	@Implementation protected void writeLocalVideoData(byte[] data, int length) { s().writeLocalVideoData(data, length); }
	@Implementation protected int setRemoteVideoView(int user, int media, SurfaceView view) { return s().setRemoteVideoView(user, media, view); }
	@Implementation protected int openRemoteVideo(int user, int media, SurfaceView view) { return s().openRemoteVideo(user, media, view); }
	@Implementation protected void closeRemoteVideo(int user, int media) { s().closeRemoteVideo(user, media); }
	@Implementation protected void pauseRemoteVideo(int user, int media, int state) { s().pauseRemoteVideo(user, media, state); }
	@Implementation protected Bitmap getRemoteVideoBitmap(int user, int media) { return s().getRemoteVideoBitmap(user, media); }

	@Implementation protected int startView(int viewId, SurfaceView view) { return s().startView(viewId, view); }
	@Implementation protected void stopView() { s().stopView(); }
	@Implementation protected int setView(SurfaceView view) { return s().setView(view); }
	@Implementation protected Rect getViewRect() { return s().getViewRect(); }
	@Implementation protected void setViewRect(Rect rect) { s().setViewRect(rect); }

	@Implementation protected int wbGetTotalPage(long id) { return s().wbGetTotalPage(id); }
	@Implementation protected int wbGetCurrPage(long id) { return s().wbGetCurrPage(id); }
	@Implementation protected void wbSetCurrPage(long id, int page) { s().wbSetCurrPage(id, page); }
	@Implementation protected void wbSelectWB(long id) { s().wbSelectWB(id); }
	@Implementation protected void wbCloseWB(long id) { s().wbCloseWB(id); }
	@Implementation protected void wbSelectTool(long id, int tool) { s().wbSelectTool(id, tool); }
	@Implementation protected void wbSetColor(long id, int color) { s().wbSetColor(id, color); }
	@Implementation protected void wbSetLineWidth(long id, int width) { s().wbSetLineWidth(id, width); }
	@Implementation protected void wbTouchDown(long id, int x, int y) { s().wbTouchDown(id, x, y); }
	@Implementation protected void wbTouchMove(long id, int x, int y) { s().wbTouchMove(id, x, y); }
	@Implementation protected void wbTouchUp(long id, int x, int y) { s().wbTouchUp(id, x, y); }
	@Implementation protected void wbDrawImage(long id, Canvas canvas, Rect rect) { s().wbDrawImage(id, canvas, rect); }
}
