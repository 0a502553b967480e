/*
 * MeetingCore bridges Java to the native meeting library loaded below. The single shared instance
 * exposes native calls for login, rooms, audio and video, whiteboards and files, and native code
 * sends its results back as Messages to the Handler passed to setHandler. MainHandler handles
 * those messages on its Looper thread. It moves the static appStep state machine forward, updates
 * RoomUserInfo fields from packed message arguments, and passes events to the three listeners set
 * through SetBaseEvent, SetMainBaseEvent and SetSeetingBaseEvent. SetBaseEvent must run before any
 * message can arrive, because it creates and registers the handler. The main listener must be set
 * before room messages arrive, since most cases call it directly.
 */
package com.garralio.fastmeeting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.garralio.fastmeeting.domain.AppStep;
import com.garralio.fastmeeting.domain.message;
import com.garralio.fastmeeting.engine.MainBaseEvent;
import com.garralio.fastmeeting.engine.MeetingBaseEvent;
import com.garralio.fastmeeting.engine.SeetingBaseEvent;
import com.garralio.fastmeeting.ui.MainActivity;
import com.garralio.fastmeeting.util.ProtocolError;

/**
 * The static fields below are shared by the instance methods and by the inner handler, so a change
 * made in one place is seen by the other.
 */
public class MeetingCore {
	private static final String TAG = "MeetingCore";

	// /////////////////////////////////////////////////////////
	// Variables
	// ////////////////////////////////////////////////////////
	private static MainHandler mHandler = null;
	/**
	 * Media ID of the video from the most recent message 206.
	 */
	int nMediaID;

	/**
	 * Created eagerly at class load, before the static block at the end loads the native library,
	 * so GetInstance never returns null.
	 */
	private static MeetingCore core = new MeetingCore();

	/**
	 * Receives login, connection and room-list events and the first room entry.
	 */
	private MeetingBaseEvent baseEvent;
	/**
	 * Receives in-room events (users, media, whiteboards, files). The handler calls it for most
	 * messages without checking it for null.
	 */
	private MainBaseEvent mainEvent;
	/**
	 * Receives only the AV mix settings reply.
	 */
	private SeetingBaseEvent settingEvent;

	// /////////////////////////////////////////////////////////
	// Init and Release
	// ////////////////////////////////////////////////////////
	protected static boolean bInitizlized = false;
	// 0 = logged out, 1 = login, 2 = room list, 3 = submit room, 4 = in room,
	// 6 = switching to group room, 7 = switching to main room
	public static int appStep = AppStep.APP_STEP_NONE;
	public static int roomState = 1;
	public static boolean remoteAudioFlag = true;
	public static boolean remoteVedioFlag = true;

	/**
	 * Returns the eagerly created instance, so every caller shares one native session and one set
	 * of listeners.
	 */
	public static MeetingCore GetInstance() {
		return core;
	}

	/**
	 * Calls native init only while the flag is false. The flag is set after the call whatever code
	 * init returns, so a second Init does nothing until Release runs.
	 */
	public static void Init(String strAppPath) {
		if (!bInitizlized) {
			core.init(strAppPath);
			bInitizlized = true;
		}
	}

	/**
	 * Calls native release only after Init, then clears the flag so Init can run again.
	 */
	public static void Release() {
		if (bInitizlized) {
			core.release();
			bInitizlized = false;
		}
	}

	/**
	 * On the first call, creates MainHandler with the no-argument constructor, which binds it to
	 * the calling thread's Looper, and registers it with native code. Later calls only replace
	 * baseEvent, so messages stay on the thread of that first call.
	 */
	public void SetBaseEvent(MeetingBaseEvent event) {
		Log.v(TAG, "SetBaseEvent.....");
		baseEvent = event;
		if (mHandler == null) {
			mHandler = new MainHandler();
			Log.v(TAG, "SetBaseEvent..new MainHandler...");
			setHandler(mHandler);
		}
	}

	/**
	 * Must be set before room messages arrive, since the handler calls mainEvent for user, media,
	 * whiteboard and file messages.
	 */
	public void SetMainBaseEvent(MainBaseEvent event) {
		Log.v(TAG, "SetMainBaseEvent.....");
		mainEvent = event;
	}

	public void SetSeetingBaseEvent(SeetingBaseEvent event) {
		Log.v(TAG, "SeetingBaseEvent.....");
		settingEvent = event;
	}

	// ////////////////////////////////////////////////////////
	// Methods
	// ////////////////////////////////////////////////////////
	public void startupRoom(String strRoomNodeID, int nRoomID) {

		// Sets the login room before starting, because native startupRoom takes no arguments and
		// uses the room set here.
		GetInstance().setLoginRoom(strRoomNodeID, nRoomID);
		GetInstance().startupRoom();
		// The start result comes back later as FSMC_MSG_ACTIONRESULT. It takes the
		// APP_STEP_STARTUPROOM branch only because appStep is set here before the handler sees it.
		appStep = AppStep.APP_STEP_STARTUPROOM;

	}

	/**
	 * Called from the video-state case, so nMediaID follows the latest such message for any user.
	 */
	public void setnMediaID(int nMediaID) {
		this.nMediaID = nMediaID;
	}

	/**
	 * Does nothing when already logged out, so repeated failure or close messages do not call
	 * native logout twice. Closes MainActivity only if an instance exists.
	 */
	public void logoutApp() {
		if (appStep != AppStep.APP_STEP_NONE) {
			GetInstance().logout();
			appStep = AppStep.APP_STEP_NONE;
			if (MainActivity.instance != null) {
				MainActivity.instance.finish();
			}
		}
	}

	// ////////////////////////////////////////////////////////
	// Native Methods
	// ////////////////////////////////////////////////////////

	public native int init(String strAppPath);

	public native void release();

	/**
	 * Called from the handler on FSMC_MSG_POLLMSG, so the native queue is drained on the handler's
	 * thread.
	 */
	public native void pollMsg();

	public native int login(String strUserName, String strPassword, String strRoomID);

	public native void logout();

	public native int enterRoom();

	public native int switchMainRoom();

	public native int switchGroupRoom(int nUserID);

	public native RoomSetting getRoomSetting();

	public native int setView(SurfaceView sfView);

	public native int setRemoteVideoView(int nUserID, int mediaID, SurfaceView sfView);

	public native int setAudioSetting(AudioSetting audioSetting);

	public native int setVideoSetting(VideoSetting videoSetting, int nDevID);

	public native int startView(int nViewID, SurfaceView sfView);

	public native void stopView();

	public native RoomUserInfo getUserInfo(int nUserID);

	public native void setAVMixSetting(AVMixSetting mixSetting);

	public native void getAVMixSetting();

	public native int openRemoteVideo(int nUserID, int MediaID, SurfaceView sfView);

	public native void closeLocalVideo();

	public native void closeRemoteVideo(int nUserID, int MediaID);

	public native void setUserAudioState(int nUserID, int MediaID, int nState);

	public native void setUserVideoState(int nUserID, int MediaID, int nState);

	public native void setUserDataState(int nUserID, int nState);

	public native int openLocalVideo(SurfaceView sfView);

	public native void pauseRemoteVideo(int nUserID, int MediaID, int nState);

	public native void sendChatMessage(int nSrcUserID, int nDstUserID, String strMessage);

	public native int openRemoteAudio();

	public native void closeRemoteAudio();

	public native void RoomWndState(RoomWndState RoomState);

	public native void writeLocalVideoData(byte[] videoData, int nLength);

	public native void setClientInfo(String strClientName, String strClientVer, int nClientType);

	/**
	 * SetBaseEvent passes the MainHandler here. Messages the native side sends through it reach
	 * handleMessage below.
	 */
	public native void setHandler(Handler handler);

	public native int directStartupRoom(String strMODAddr, String strPort, String strRoomNodeID, int nRoomID,
			String strUserName, int nClientType);

	public native void ReqUserData();

	public native Rect getViewRect();

	public native void setViewRect(Rect rect);

	public native void setwbHandler(Handler wbHandler);

	/**
	 * Used with the no-argument startupRoom, in that order, by startupRoom(String, int).
	 */
	public native int setLoginRoom(String strRoomNodeID, int nRoomID);

	public native int getRoomList();

	public native int startupRoom();

	public native void setVideoDisplayMode(int nMode);

	public native Bitmap getRemoteVideoBitmap(int nUserID, int mediaID);

	// ////////////////////////划图控件//////////////////////////
	public native int wbCreate(String strWBName);
	/**
	 * Whiteboard calls. All but the create, open, name, access and release calls take a long
	 * whiteboard id.
	 */
	public native void wbOpenNew();
	public native int wbInit(String strWBPath);
	public native void wbDraw(long wbID, SurfaceView surfaceView, Rect rect);
	public native void wbTouchDown(long wbID, int x, int y);
	public native void wbTouchMove(long wbID, int x, int y);
	public native void wbTouchUp(long wbID, int x, int y);
	public native void wbMoveViewPos(long wbID, int bLeft, int bRight, int bTop,
			int bBottom);
	public native void wbSelectTool(long wbID, int nTool);
	public native void wbSetColor(long wbID, int nColor);
	public native void wbSetLineWidth(long wbID, int nWidth);
	public native void wbResetZoom(long wbID);
	public native void wbZoomViewSize(long wbID, int nWidth, int nHeight);
	public native int wbGetCurrPage(long wbID);
	public native int wbGetTotalPage(long wbID);
	public native void wbSetCurrPage(long wbID, int nPage);
	public native int wbOpenFromLocal(String strFileName);
	public native int wbOpenFromSvr(FileListItem fileItem);
	public native void wbSetDefaultWBName(String strWBDir);
	public native void wbSetAccess(int nAccessMode);
	public native void wbRelease();

	// ////////////////////////划图控件//////////////////////////

	public native int reqEnterGroupRoom(int userID);

	public native int downloadFile(String strSvrName, String strGuidFile,
			String strFileType, String strFilePathAndName, int nAction,
			int nSubType, int nSize);

	public native void uploadLocalFile(String strName, String strType);

	public native void reqOfflineUserList();

	public native void requestDataControl();

	public native void wbDrawImage(long wbID, Canvas canvas, Rect rect);

	public native void wbCloseWB(long wbID);

	public native void wbSelectWB(long wbID);

	public native void wbSizeChanged(long wbID, Rect rect);

	// /////////////////////////////////////////////////////////
	// Message Handler
	// ////////////////////////////////////////////////////////
	class MainHandler extends Handler {

		/**
		 * Binds to the Looper of the thread that constructs it. This is the constructor that
		 * SetBaseEvent uses.
		 */
		public MainHandler() {
		}

		/**
		 * Binds to the given Looper instead of the current thread's.
		 */
		public MainHandler(Looper looper) {
			super(looper);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG, "handleMessage..msg.what=" + msg.what);
			switch (msg.what) {
			// Native code asks to be polled through this message, so each poll runs on this thread
			// between other messages.
			case message.FSMC_MSG_POLLMSG: // poll the native message queue
				core.pollMsg();
				break;

			case message.FSMC_MSG_ACTIONRESULT: // action result
				// arg1 is the result code, and 0 is success. On success the current appStep picks
				// the next step. Any other code is mapped by ProtocolError.switchResult, reported
				// to baseEvent, and followed by logoutApp, which resets appStep.
				int nResult = msg.arg1;
				Log.v(TAG, "Action result:" + nResult + ",appStep=" + appStep);
				if (nResult == 0) {
					switch (appStep) {
					case AppStep.APP_STEP_LOGIN: { // logged in
						// The rooms arrive later as FSMC_MSG_ROOMLIST.
						MeetingCore.GetInstance().getRoomList();
						appStep = AppStep.APP_STEP_SELECTROOM;
					}

						break;
					case AppStep.APP_STEP_STARTUPROOM: { // room submitted
						// appStep becomes MAIN before onEnterRoom runs, so the listener already
						// sees the in-room step.
						appStep = AppStep.APP_STEP_MAIN;
						baseEvent.onEnterRoom();
						try {
							// Sleeps on the handler thread, so no other native message is handled
							// for 2000 ms before enterRoom. Any exception, including one from
							// enterRoom, is silently dropped.
							Thread.sleep(2000);
							MeetingCore.GetInstance().enterRoom();
						} catch (Exception e) {
						}
						break;
					}
					case AppStep.APP_STEP_SWITCHGROUPROOM: { // switching to group room
						Log.v(TAG, "APP_STEP_SWITCHGROUPROOM");
						// The group and main room switches take the same steps: clear the local
						// whiteboard, enter the new room, and return to MAIN.
						mainEvent.clearLocalWB();
						MeetingCore.GetInstance().enterRoom();
						appStep = AppStep.APP_STEP_MAIN;
						break;
					}
					case AppStep.APP_STEP_SWITCHMAINROOM: { // switching to main room
						Log.v(TAG, "APP_STEP_SWITCHMAINROOM");
						mainEvent.clearLocalWB();
						MeetingCore.GetInstance().enterRoom();
						appStep = AppStep.APP_STEP_MAIN;
						break;
					}
					// Success results in any other step, for example SELECTROOM, change nothing.
					default:
						break;
					}
				} else {
					baseEvent.OnLoginMessage(ProtocolError.switchResult(nResult));
					logoutApp();
				}

				break;
			case message.FSMC_MSG_SESSIONCREATEFAILED: // session create failed
				Log.w(TAG, "Session Create Failed.\n");
				// Logs out first, so appStep is already NONE when baseEvent is told about the lost
				// connection.
				logoutApp();
				baseEvent.OnConnectMessage();
				break;
			case message.FSMC_MSG_SESSIONCLOSED: // session closed
				Log.w(TAG, "Session closed.\n");
				logoutApp();
				baseEvent.OnConnectMessage();
				break;
			case message.FSMC_MSG_NEEDUPGRADE: // client needs upgrade
				// Only logged. The version string is not passed to any listener.
				String strUpgradeVersion = (String) msg.obj;
				Log.w(TAG, "Client need upgrade to version"
						+ strUpgradeVersion);
				break;
			case message.FSMC_MSG_ROOMLIST: // room list
				RoomInfoList lsRoom = (RoomInfoList) msg.obj;
				// Unlike most cases, this one checks the listener for null.
				if (baseEvent != null) {
					baseEvent.OnMettingGetRoomListMessage(lsRoom);
				}
				break;
			// Raw message code with no named constant. Only arg1 equal to 4 reaches onConnectLock,
			// and other values are ignored.
			case 105: // connect lock
				int nEvtResult = msg.arg1;
				if (nEvtResult == 4) {
					baseEvent.onConnectLock();
				}
				break;
			case message.FSMC_MSG_USERENTER: { // user entered
				// Reads a fresh copy from native by the user id in arg1. Cases that use
				// mainEvent.OnGetUser instead change the object that the listener returns.
				RoomUserInfo userinfo = MeetingCore.GetInstance().getUserInfo(msg.arg1);
				if (userinfo != null) {
					Log.v(TAG,"User Enter,UserName:" + userinfo.strUserName);
					mainEvent.OnOnlineUserMessage(userinfo);
				}
			}
				break;
			case message.FSMC_MSG_USERONLINE: { // offline user came online
				RoomUserInfo userinfo = MeetingCore.GetInstance().getUserInfo(msg.arg1);
				if (userinfo != null) {
					Log.v(TAG, "201->离线用户上线,UserName" + userinfo.strUserName);
					mainEvent.OnUpdateUser(userinfo);
				}
			}
				break;
			case message.FSMC_MSG_USERLEAVE: { // user left
				Log.v(TAG, "202->用户退出,UserName:" + msg.arg1);

				// arg2 carries the media id in its low byte. For example, 0x0203 gives media id 3.
				int mediaID = msg.arg2 & 0xFF;
				RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
				if (userinfo != null) {
					// A data state of 2 stops the screen-share view before the user's video is
					// closed.
					if (userinfo.bDataState == 2) {
						mainEvent.OnStopVNCState();
					}
					mainEvent.OnUserLeaveColseVidio(userinfo, mediaID);
				}
				// Removal is delayed 3000 ms on a new thread through RemoveUserThread, so
				// OnRemoveUser runs off the handler thread after the close calls above.
				Thread thread = new Thread(new RemoveUserThread(msg.arg1));// 创建线程
				thread.start();// 开始线程
			}
				break;
			case message.FSMC_MSG_USERAVINFO: { // user media devices updated
				RoomUserInfo userinfo = MeetingCore.GetInstance().getUserInfo(msg.arg1);
				if (userinfo != null) {
					Log.v(TAG, "203->用户音视频设备信息更新,UserName" + userinfo.strUserName);
					mainEvent.OnUpdateUser(userinfo);
				}
			}
				break;
			case message.FSMC_MSG_USERAUDIOSTATE: { // user audio state
				try {
					int audioMediaState = msg.arg2;
					// arg2 holds the media id in its low byte and the state in the next byte. For
					// example, 0x0201 gives media id 1 and state 2.
					int audioMediaID = audioMediaState & 0xFF;
					int audioState = (audioMediaState >> 8) & 0xFF;
					RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
					if (userinfo != null) {
						Log.v(TAG, "204->用户发言状态更新,UserName" + userinfo.strUserName + ",nState="
								+ audioState);
						// Only the user's audio channel with the same id is updated. A missing
						// channel throws, and the catch below logs it.
						if (audioMediaID == userinfo.audioChannel.bID) {
							userinfo.audioChannel.bState = audioState;
							mainEvent.OnUserAudioState(userinfo);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "update bState exception", e);
				}
			}
				break;
			case message.FSMC_MSG_USERDATASTATE: { // user data (presenter) state
				RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
				if (userinfo != null) {
					// The data state is stored before the scan below, which reads it.
					userinfo.bDataState = msg.arg2;
					mainEvent.uploadFinish();
					mainEvent.OnDataStateUpdateImg(userinfo);
					// Checks the data state on every pass of the loop, so no channel matches when
					// the data state is not 2.
					if (userinfo.videoChannelList.size() > 0) {
						for (int i = 0; i < userinfo.videoChannelList.size(); i++) {
							int nstate = userinfo.videoChannelList.get(i).bState;
							// The first video channel in state 2 triggers the presenter view while
							// the data state is 2, with that channel's own media ID.
							if (userinfo.bDataState == 2 && nstate == 2) {
								mainEvent.OnDataStateUpdate(userinfo, userinfo.videoChannelList.get(i).bID);
								break;
							}
						}
					}
					Log.v(TAG, "205->用户主讲状态更新,UserName:"
							+ userinfo.strUserName);
					mainEvent.OnNotifyDataChanged();
				}
			}
				break;
			case message.FSMC_MSG_USERVIDEOSTATE: { // user video state
				int videoMediaState = msg.arg2;
				// Uses the same packing as the audio state. For example, 0x0200 gives media id 0
				// and state 2.
				int vedioMediaID = videoMediaState & 0xFF;
				int vedioState = (videoMediaState >> 8) & 0xFF;
				// This records the media ID from the latest 206 message.
				setnMediaID(vedioMediaID);
				RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
				if (userinfo != null) {
					// Only the first channel whose id matches is updated. A new state of 0 also
					// closes that video in the UI.
					for (int i = 0; i < userinfo.videoChannelList.size(); i++) {
						if (userinfo.videoChannelList.get(i).bID == vedioMediaID) {
							userinfo.videoChannelList.get(i).bState = vedioState;
							if (vedioState == 0) {
								mainEvent.OnCloseShowVideo(userinfo, vedioMediaID);
							}
							break;
						}
					}
					Log.v(TAG, "206->,UserName:" + userinfo.strUserName
							+ " datestate=" + userinfo.bDataState + " nState="
							+ vedioState);
					// 显示主讲
					if (userinfo.bDataState == 2 && vedioState == 2) {
						mainEvent.OnDataStateUpdate(userinfo, vedioMediaID);
					}
				}
				// The listener is notified even when the user is not found.
				mainEvent.OnNotifyDataChanged();
			}
				break;
			case message.FSMC_MSG_USERVNCSTATE: { // user screen share state
				RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
				if (userinfo != null) {
					userinfo.bVNCState = msg.arg2;
				}
				// Runs even when the user is not found, with the raw user id and state.
				mainEvent.shareScrren(msg.arg1, msg.arg2);
				mainEvent.OnNotifyDataChanged();
			}
				break;
			case message.FSMC_MSG_USERMEDIASHARE: { // user share device ids
				int shareIDs = msg.arg2;
				// Audio share id is in the low byte and video share id in the next. For example,
				// 0x0502 gives audio 2 and video 5.
				int audioShareId = shareIDs & 0xFF;
				int videoShareId = (shareIDs >> 8) & 0xFF;
				RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
				if (userinfo != null) {
					userinfo.bAudioShareID = audioShareId;
					userinfo.bVideoShareID = videoShareId;
				}
				Log.v(TAG, "208->,UserName:" + (userinfo != null ? userinfo.strUserName : null));
				mainEvent.OnNotifyDataChanged();
			}
				break;
			case message.FSMC_MSG_UPADATEUSERINFO: { // user video updated
				// Reads the user again from native, as in the user-enter case, instead of changing
				// the listener's object.
				RoomUserInfo userinfo = MeetingCore.GetInstance().getUserInfo(msg.arg1);
				if (userinfo != null) {
					mainEvent.OnUpdateUser(userinfo);
				}
				Log.v(TAG, "210->,UserName:" + (userinfo != null ? userinfo.strUserName : null));
				mainEvent.OnNotifyDataChanged();
				break;
			}
			case message.FSMC_MSG_USERWBMARKSTATE: { // user whiteboard mark state
				RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
				if (userinfo != null) {
					userinfo.bWBMarkState = msg.arg2;
				}
				Log.v(TAG, "211->,UserName:" + (userinfo != null ? userinfo.strUserName : null));
				mainEvent.OnNotifyDataChanged();
			}
				break;
			case message.FSMC_MSG_USERRIGHT: { // user right changed
				RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
				if (userinfo != null) {
					userinfo.bUserRight = msg.arg2;
				}
				Log.v(TAG, "212->,UserName:" + (userinfo != null ? userinfo.strUserName : null));
				mainEvent.OnNotifyDataChanged();
			}
				break;
			case message.FSMC_MSG_USERKICKED: { // kicked out
				Log.w(TAG, "You are kicked,kick userid = " + msg.arg1);
				// Leaves appStep unchanged. The exit is left to the listener.
				mainEvent.exitApp();
				break;
			}
			case message.FSMC_MSG_USERGROUPSTATE: { // user group state
				RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
				if (userinfo != null) {
					userinfo.bGroupState = msg.arg2;
					Log.v(TAG, "214->,UserName:" + userinfo.strUserName);
					// Unlike the nearby cases, the listener is notified only when the user is
					// found.
					mainEvent.OnNotifyDataChanged();
				}

				break;
			}
			case message.FSMC_MSG_SETAUDIOPARAM: { // audio settings
				AudioSetting config = (AudioSetting) msg.obj;
				if (config != null) {
					// Applied to native code only when present, but the listener gets the setting
					// even when it is null.
					MeetingCore.GetInstance().setAudioSetting(config);
				}
				mainEvent.OnSetAudioPrama(config);
				Log.v(TAG, "215->,OnSetAudioPrama:");
			}
				break;
			case message.FSMC_MSG_SETVIDEOPARAM: { // video settings
				VideoSetting config = (VideoSetting) msg.obj;
				if (config != null) {
					// Only passed to the listener. This setting is not applied through
					// setVideoSetting here.
					mainEvent.OnSetVedioPrama(config);
				}
				Log.v(TAG, "216->,OnSetVedioPrama:");
			}
				break;
			case message.FSMC_MSG_USERENABLECHAT: { // 扩展预留消息
				RoomUserInfo userinfo = mainEvent.OnGetUser(msg.arg1);
				if (userinfo != null) {
					userinfo.bEnableChat = msg.arg2;
				}
				mainEvent.OnNotifyDataChanged();
				Log.v(TAG, "217->,UserName:" + (userinfo != null ? userinfo.strUserName : null));
			}
				break;

			case message.FSMC_MSG_USERVNCCONTROL: { // 获得远程控制状态
				int srcuserid, dstuserid;
				String state;
				// arg1 is the source user, arg2 the target user, and obj the state string, passed
				// on unchanged.
				dstuserid = msg.arg2; // 目标ID
				state = (String) msg.obj;
				srcuserid = msg.arg1;
				Log.w(TAG, "FSMC_MSG_USERVNCSTATE,srcuserid:" + srcuserid
						+ "dstuserid" + dstuserid + "state:" + state);
				mainEvent.shareScrrenControl(srcuserid, dstuserid, state);
				mainEvent.OnNotifyDataChanged();
			}
				break;
			case message.FSMC_MSG_ROOMCHARMSG: // room chat
				Log.w(TAG, "Room char msg:" + (String) msg.obj);
				break;
			case message.FSMC_MSG_ROOMCLOSED: // room closed
				Log.w(TAG, "Room closed,reason = " + msg.arg1);
				mainEvent.OnRoomClose();
				// Calls native logout directly instead of logoutApp, so appStep is not reset and
				// MainActivity is not finished here.
				logout();
				break;
			case message.FSMC_MSG_SYSMSG: { // system message
				Log.w(TAG, "Sys msg: " + (String) msg.obj);
				break;
			}
			case message.FSMC_MSG_AVMIXPARAMREP: { // AV mix settings
				AVMixSetting config = (AVMixSetting) msg.obj;
				if (config != null) {
					// settingEvent must be set whenever a non-null setting arrives.
					settingEvent.onGetAVMixSetting(config);
				}
				Log.v(TAG, "240->,GetAVMixSetting:");
			}
				break;
			case message.FSMC_MSG_CREATEGROUPROOM: { // group room created
				final GroupRoomInfo info = (GroupRoomInfo) msg.obj;
				if (info != null) {
					
					// OnCreateGroupRoom runs after 5000 ms on a new thread, not the handler
					// thread. info is final so the Runnable can capture it.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(5000);
								mainEvent.OnCreateGroupRoom(info);
							} catch (Exception e) {
								Log.e(TAG, "新建分组会议室异常" , e);
							}
						}
					}).start();
					
				}
				Log.v(TAG, "250->,OnCreateGroupRoom:");
			}
				break;
			case message.FSMC_MSG_CLOSEGROUPROOM: { // group room closed
				mainEvent.OnCloseGroupRoom(msg.arg1);
				Log.v(TAG, "251->,OnCloseGroupRoom:");
			}
				break;
			case message.FSMC_MSG_ENTERGROUPROOM: { // switch to group room
				Log.v(TAG,"252->通知上层正在开始进入分组会议");
				
				try {
					// appStep is set before switchGroupRoom, so the success result that follows
					// takes the group-room branch above. Exceptions are silently dropped.
					appStep = AppStep.APP_STEP_SWITCHGROUPROOM;
					MeetingCore.GetInstance().switchGroupRoom(msg.arg1);
					mainEvent.OnSwitchGroupRoom(msg.arg1);
				} catch (Exception e) {
				}
			}
				break;

			case message.FSMC_MSG_ENTERMAINROOM: { // switch to main room
				// The success result after this switch takes the main-room branch. This line needs
				// MainActivity.instance to be set.
				appStep = AppStep.APP_STEP_SWITCHMAINROOM;
				MainActivity.instance.exitGroupApp();
				Log.v(TAG,"253->通知上层正在开始进入主会议");
			}
				break;
			case message.FSMC_MSG_ROOMWNDCHANAGED: { // room window state changed
				RoomWndState info = (RoomWndState) msg.obj;
				mainEvent.roomWndChanged(info);
				// info is read after roomWndChanged, so a null obj throws here.
				Log.w(TAG, "FSMC_MSG_ROOMWNDCHANAGED--MODE:" + info.bMode
						+ "DataActive:" + info.bDataActive);
			}
				break;
			case message.FSMC_MSG_CHATMSG: { // chat message
				ChatMessage chatMessage = (ChatMessage) msg.obj;
				mainEvent.OnReceiveChatMsg(chatMessage);
				Log.w(TAG, "260-->Chat msg: " + chatMessage.strMessage
						+ ",src" + chatMessage.nSrcUserID + ",dst"
						+ chatMessage.nDstUserID);
			}
				break;
			case message.FSMC_MSG_OPENREMOTEVIDEORET: // open remote video result
				// Passes arg1 and arg2 on unchanged.
				mainEvent.OnOpenRemoteVideoResult(msg.arg1, msg.arg2);
				break;
			// 下载文件相关--------------------------------------------------------
			case message.FSMC_MSG_ADDFILE: { // file added
				FileListItem fileItem = (FileListItem) msg.obj;
				// Only a present item is added.
				if (fileItem != null) {
					Log.w(TAG, "Add File Success ,"
							+ "FileName = " + fileItem.strFileName
							+ ",FileDisplayName = "
							+ fileItem.strFileDispalyName);
					mainEvent.addItem(fileItem);
				}

			}
				break;
			case message.FSMC_MSG_DELFILE: { // file deleted
				String strGuidFile = (String) msg.obj;
				// obj must be a String, and an empty id is skipped.
				if (!strGuidFile.isEmpty()) {
					Log.w(TAG, "Delete File Success ,"
							+ "GuidFile = " + strGuidFile);
					mainEvent.delFile(strGuidFile);
				}
			}
				break;
			case message.FSMC_MSG_ADDDIR: { // directory added
				FileListItem fileItem = (FileListItem) msg.obj;
				if (fileItem != null) {
					Log.w(TAG, "Add DIR Success ,"
							+ "FileName = " + fileItem.strFileName
							+ ",FileDisplayName = "
							+ fileItem.strFileDispalyName);
				}
				// Unlike the file-added case, addItem runs even when obj is null.
				mainEvent.addItem(fileItem);
			}
				break;
			case message.FSMC_MSG_DELDIR: { // directory deleted
				String strGuidFile = (String) msg.obj;
				if (!strGuidFile.isEmpty()) {
					Log.w(TAG, "Delete Dir Success ,"
							+ "GuidFile = " + strGuidFile);
					mainEvent.delDir(strGuidFile);
				}
			}
				break;
			case message.FSMC_MSG_RENAME: { // rename result

				FileListItem fileItem = (FileListItem) msg.obj;
				int nRet = msg.arg1;
				if (fileItem != null) {
					// arg1 equal to 0 means success. Failures are only logged, and the listener is
					// not told.
					if (nRet == 0) {
						Log.w(TAG, "Rename Success ,"
								+ "GuidFile = " + fileItem.strGuidFile
								+ ",FileDisplayName = "
								+ fileItem.strFileDispalyName);
						mainEvent.reName(fileItem);
					} else {
						Log.w(TAG, "Rename Faild. ");
					}
				}
			}
				break;
			case message.FSMC_MSG_MOVEFILE: // move result
				// Declared without braces, so these names belong to the whole switch body. Later
				// cases cannot declare the same names unless they use braces.
				FileListItem fileItem = (FileListItem) msg.obj;
				int nRet = msg.arg1;
				if (fileItem != null) {
					if (nRet == 0) {
						Log.w(TAG, "MoveFile Success ,"
								+ "GuidFile = " + fileItem.strGuidFile
								+ ",guidParent = "
								+ fileItem.strGuidParent);
						mainEvent.moveFile(fileItem);
					} else {
						Log.w(TAG, "MoveFile Faild ");
					}
				}
				break;
			case message.FSMC_MSG_UPLOAD: // upload state; 4098 = transfer finished
				// Other state codes are only logged with the progress value from arg2.
				if (msg.arg1 == 4098) {
					Log.w(TAG, "文件上传完毕！");
				}
				Log.w(TAG, "Java upload motify statu:"
						+ msg.arg1 + "progress=" + msg.arg2);
				break;
			case message.FSMC_MSG_DOWNLOAD: // download state; 4098 = transfer finished
				// As with uploads, only code 4098 gets the finished log, and every state is logged
				// with its progress.
				if (msg.arg1 == 4098) {
					Log.w(TAG, "文件下载完毕！");
				}
				Log.w(TAG, "Java upload motify statu:"
						+ msg.arg1 + "progress=" + msg.arg2);
				break;
			case message.FSMC_MSG_WB_ADD: { // whiteboard added from server
				int nWBID = msg.arg1;
				// The document type is only logged. The listener gets the id and name.
				int nDocType = msg.arg2;
				String strWBName = (String) msg.obj;
				Log.w(TAG, "AddWB:ID:" + nWBID + "DocType:"
						+ nDocType + "Name:" + strWBName);
				mainEvent.addWBFromSrv(nWBID, strWBName);
			}
				break;

			case message.FSMC_MSG_WB_CLOSE: { // whiteboard closed
				int nWBID = msg.arg1;
				Log.w(TAG, "Close WB:ID:" + nWBID);
				mainEvent.closeWB(nWBID);
			}
				break;

			case message.FSMC_MSG_WB_SELECT: { // whiteboard selected
				int nWBID = msg.arg1;
				Log.w(TAG, "Select WB:ID:" + nWBID);
				mainEvent.selectWB(nWBID);
			}
				break;

			case message.FSMC_MSG_WB_TOTALPAGE: { // whiteboard total pages
				int nWBID = msg.arg1;
				int nWBTotalPage = msg.arg2;
				Log.w(TAG, "Select WB:ID:" + nWBID
						+ " Select WB:TOTALPAGE:" + nWBTotalPage);
				// arg1 is the whiteboard id and arg2 its page count.
				mainEvent.setTotalPage(nWBID, nWBTotalPage);
			}
				break;

			case message.FSMC_MSG_WB_CURRPAGE: { // whiteboard current page
				int nWBID = msg.arg1;
				int nWBCurrPage = msg.arg2;
				Log.w(TAG, "Select WB:ID:" + nWBID
						+ " Select WB:CURRPAGE:" + nWBCurrPage);
				// arg1 is the whiteboard id and arg2 the current page.
				mainEvent.setCurrPage(nWBID, nWBCurrPage);
			}
				break;

			case message.FSMC_MSG_WB_UPDATE: { // whiteboard update
				mainEvent.updateImagView();
				break;
			}
			case message.FSMC_MSG_WB_SWITCHSTATE: { // whiteboard switch state
				int nSwitchState = msg.arg1;
				Log.w(TAG,
						"FSMC_MSG_WB_SWITCHSTATE:" + nSwitchState);
				// No break follows, but the next case is default, which only breaks, so the result
				// is the same.
				mainEvent.updateImagViewZoomState();
			}

			default:
				break;
			}
			// Runs after every message. Handler's own handleMessage does nothing.
			super.handleMessage(msg);
		}
	}

	// //////////////////////////////////////////////////////////////

	private final class RemoveUserThread implements Runnable {
		/**
		 * Id of the user to remove once the delay ends.
		 */
		private int nUserID;

		public RemoveUserThread(int nUserID) {
			this.nUserID = nUserID;
		}

		/**
		 * Waits 3000 ms and then calls OnRemoveUser on this background thread. If the thread is
		 * interrupted, the trace is printed and the user is not removed.
		 */
		public void run() {
			try {
				Thread.sleep(3000);
				mainEvent.OnRemoveUser(nUserID);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private final class UpdateUserThread implements Runnable {
		private RoomUserInfo userinfo;

		public UpdateUserThread(RoomUserInfo userinfo) {
			this.userinfo = userinfo;
		}

		public void run() {
			try {
				Thread.sleep(3000);
				mainEvent.OnUpdateUser(userinfo);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	static {
		// Runs at class initialization, after core has been created, so the native methods can be
		// called once the class has been touched.
		System.loadLibrary("meetingcore_jni");
	}

}
