/*
 * Stand-in for the meeting server and the native core meetingcore_jni, which can't be had here: an
 * in-memory model fed from meeting-server.txt beside this file. ShadowMeetingCore hands it every
 * native the app calls; the other public methods act as the other people and the server in runs
 * and tests. Each answer is queued and message 1 is posted to the handler given to setHandler, so
 * pollMsg delivers it the way MeetingCore.MainHandler reads it. Video, audio and camera frames are
 * not rebuilt: a remote frame is a plain bitmap of one colour per user.
 */
package com.garralio.fastmeeting.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.garralio.fastmeeting.AVMixSetting;
import com.garralio.fastmeeting.AudioSetting;
import com.garralio.fastmeeting.ChatMessage;
import com.garralio.fastmeeting.FileListItem;
import com.garralio.fastmeeting.GroupRoomInfo;
import com.garralio.fastmeeting.RoomInfo;
import com.garralio.fastmeeting.RoomInfoList;
import com.garralio.fastmeeting.RoomUserInfo;
import com.garralio.fastmeeting.VideoSetting;
import com.garralio.fastmeeting.domain.message;
import com.garralio.fastmeeting.util.ToolIndex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MeetingServer {
	// refusal codes, numbered as util/ProtocolError numbers them
	static final int INVALIDSESSION = 0x1004, USERNOTFOUND = 0x1005, VERIFYFAILED = 0x1006,
			ROOMNOTFOUND = 0x2102, ROOMOVERFLOW = 0x2103;
	private static final int[] COLOURS = { 0xFFD32F2F, 0xFF1976D2, 0xFF388E3C, 0xFFF9A825, 0xFF7B1FA2, 0xFF00838F };
	private static volatile MeetingServer server = new MeetingServer();

	private final Queue<Message> queue = new ConcurrentLinkedQueue<>();
	private volatile Handler handler;

	// the server: accounts (password, right, nickname), rooms with their people, the others' chat
	private final Map<String, String[]> accounts = new HashMap<>();
	private final Map<Integer, Room> rooms = new LinkedHashMap<>();
	private final Map<Integer, List<ChatMessage>> inboxes = new HashMap<>();
	private ChatMessage lastChat;
	private int nextId = 100;

	// the session: the local user, the room asked for, the one to enter next, the main room he is
	// in and where he is (that room or one of its group rooms)
	private RoomUserInfo me;
	private String loginNode;
	private int loginRoomId;
	private Room target, room, place;

	// the core: what the app set or opened
	private String appPath, clientVersion, productId;
	private int clientType, videoDevice, displayMode, frames, shareViewId;
	private long bytes;
	private boolean initialized, remoteAudio = true;
	private AVMixSetting mix = new AVMixSetting();
	private AudioSetting audioSetting;
	private VideoSetting videoSetting;
	private SurfaceView localView, shareView;
	private final Map<Long, SurfaceView> videoViews = new HashMap<>();
	private final Set<Long> openVideos = new HashSet<>(), pausedVideos = new HashSet<>();
	private final Rect viewRect = new Rect(0, 0, 640, 480);

	private static final class Room {
		final int id, max;
		final String node, name;
		Room parent; // the main room of a group room
		int enableJoin;
		final List<RoomUserInfo> people = new ArrayList<>();
		final Map<Long, Board> boards = new LinkedHashMap<>();
		final Map<String, FileListItem> files = new LinkedHashMap<>();
		final Set<String> folders = new HashSet<>();
		final Map<Integer, Room> groups = new LinkedHashMap<>();

		Room(int id, String node, int max, String name) {
			this.id = id;
			this.node = node;
			this.max = max;
			this.name = name;
		}

		int online() {
			int n = 0;
			for (RoomUserInfo u : people) n += u.bUserState == 0 ? 1 : 0;
			return n;
		}
	}

	private static final class Board {
		final int id, docType;
		final String name;
		final List<List<Stroke>> pages = new ArrayList<>();
		int page = 1, tool = 7, color = Color.BLACK, width = 2;
		Stroke stroke; // the stroke being drawn
		Point last; // the pen's last point while it is down

		Board(int id, int docType, String name, int total) {
			this.id = id;
			this.docType = docType;
			this.name = name;
			for (int i = 0; i < Math.max(1, total); i++) pages.add(new ArrayList<>());
		}
	}

	private static final class Stroke {
		final int color, width;
		final List<Point> points = new ArrayList<>();

		Stroke(int color, int width) {
			this.color = color;
			this.width = width;
		}

		boolean hits(float x, float y, float radius) {
			for (int i = 0; i < points.size(); i++) {
				Point a = points.get(i), b = points.get(Math.min(i + 1, points.size() - 1));
				float dx = b.x - a.x, dy = b.y - a.y, len = dx * dx + dy * dy;
				float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len));
				if (Math.hypot(x - a.x - t * dx, y - a.y - t * dy) <= radius + width / 2f) return true;
			}
			return false;
		}
	}

	private MeetingServer() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				MeetingServer.class.getResourceAsStream("meeting-server.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				if (f[0].equals("account")) accounts.put(f[1], new String[] { f[2], f[3], f[4] });
				else if (f[0].equals("room"))
					rooms.put(Integer.valueOf(f[1]), new Room(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), f[4]));
				else if (f[0].equals("user")) {
					RoomUserInfo u = user(Integer.parseInt(f[2]), f[3], f[3], Integer.parseInt(f[4]), f[5], f[7]);
					u.bUserState = f[6].equals("offline") ? 1 : 0;
					rooms.get(Integer.valueOf(f[1])).people.add(u);
				} else throw new IllegalStateException("meeting-server.txt: " + line);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mix.nAudioEncoderID = 6;
		mix.nVideoWidth = 320;
		mix.nVideoHeight = 240;
		mix.nVideoFrameRate = 10;
		mix.nVideoBitrate = 128000;
		mix.nVideoKeyFrameInterval = 20;
	}

	public static MeetingServer get() {
		return server;
	}

	/** Reloads the data file and forgets the session, the queue, the handler and every call. */
	public static void reset() {
		server = new MeetingServer();
	}

	// ---------------------------------------------------------------- messages

	private int post(int what, int arg1, int arg2, Object obj) {
		Message m = Message.obtain();
		m.what = what;
		m.arg1 = arg1;
		m.arg2 = arg2;
		m.obj = obj;
		queue.add(m);
		Handler h = handler;
		if (h != null) h.sendEmptyMessage(message.FSMC_MSG_POLLMSG);
		return 0;
	}

	/** A message about user u, sent only where the local user sees him. */
	private void report(RoomUserInfo u, int what, int arg2) {
		if (place != null && place.people.contains(u)) post(what, u.nUserID, arg2, null);
	}

	public void setHandler(Handler h) {
		handler = h;
		for (int i = 0; h != null && i < queue.size(); i++) h.sendEmptyMessage(message.FSMC_MSG_POLLMSG);
	}

	/**
	 * Runs on the handler's thread (MainHandler calls it on message 1). Each queued message has its
	 * own message 1, so one is delivered a call: what the handler does in between (an activity
	 * start, say) comes before the messages queued after it.
	 */
	public void pollMsg() {
		Handler h = handler;
		Message m = h == null ? null : queue.poll();
		if (m != null) h.handleMessage(m);
	}

	// ---------------------------------------------------------------- session and rooms

	public synchronized int init(String path) {
		appPath = path;
		initialized = true;
		return 0;
	}

	public synchronized void release() {
		initialized = false;
	}

	public synchronized void setClientInfo(String version, String productId, int clientType) {
		this.clientVersion = version;
		this.productId = productId;
		this.clientType = clientType;
	}

	/**
	 * Whether address, after an optional "TCP:", is a host of this machine with at most one
	 * ":port": a second port ("host:1089:1089") is an address no server answers.
	 */
	static boolean local(String address) {
		if (address == null) return false;
		String host = address.regionMatches(true, 0, "TCP:", 0, 4) ? address.substring(4) : address;
		if (host.equals("::1") || host.startsWith("::1:") || host.startsWith("[::1]")) return true;
		if (!host.matches("[^:]*(:\\d+)?")) return false;
		host = host.indexOf(':') < 0 ? host : host.substring(0, host.indexOf(':'));
		return host.equalsIgnoreCase("localhost") || host.matches("127(\\.\\d{1,3}){3}");
	}

	public synchronized int login(String address, String user, String password) {
		if (!local(address)) return post(message.FSMC_MSG_SESSIONCREATEFAILED, 0, 0, null);
		String[] account = accounts.get(user);
		if (account == null) return post(message.FSMC_MSG_ACTIONRESULT, USERNOTFOUND, 0, null);
		if (!account[0].equals(password)) return post(message.FSMC_MSG_ACTIONRESULT, VERIFYFAILED, 0, null);
		endSession();
		me = user(nextId++, user, account[2], Integer.parseInt(account[1]), "0", "Camera");
		return post(message.FSMC_MSG_ACTIONRESULT, 0, 0, null);
	}

	public synchronized void logout() {
		endSession();
	}

	public synchronized int getRoomList() {
		RoomInfoList list = new RoomInfoList();
		for (Room r : rooms.values()) {
			RoomInfo info = new RoomInfo();
			info.setStrRoomName(r.name);
			info.setStrRoomNodeID(r.node);
			info.setnRoomID(r.id);
			info.setnCurUserCount(r.online());
			info.setnMaxUserCount(r.max);
			list.lsRoomInfo.add(info);
		}
		return post(message.FSMC_MSG_ROOMLIST, 0, 0, list);
	}

	public synchronized int setLoginRoom(String node, int roomId) {
		loginNode = node;
		loginRoomId = roomId;
		return 0;
	}

	public synchronized int startupRoom() {
		if (me == null) return post(message.FSMC_MSG_ACTIONRESULT, INVALIDSESSION, 0, null);
		Room r = rooms.get(loginRoomId);
		return admit(r != null && r.node.equals(loginNode) ? r : null);
	}

	/** MettingLogin passes the constant "1111" as code; the room is found by its id alone. */
	public synchronized int directStartupRoom(String address, String nickname, String code, int roomId,
			String roomPassword, int clientType) {
		if (!local(address)) return post(message.FSMC_MSG_SESSIONCREATEFAILED, 0, 0, null);
		Room r = rooms.get(roomId);
		if (r != null && r.online() < r.max) {
			endSession();
			me = user(nextId++, nickname, nickname, 2, "0", "Camera");
		}
		return admit(r);
	}

	private int admit(Room r) {
		if (r == null) return post(message.FSMC_MSG_ACTIONRESULT, ROOMNOTFOUND, 0, null);
		if (r.online() >= r.max) return post(message.FSMC_MSG_ACTIONRESULT, ROOMOVERFLOW, 0, null);
		target = r;
		return post(message.FSMC_MSG_ACTIONRESULT, 0, 0, null);
	}

	/** The local user enters the room (or group room) last admitted: himself first, then the others there. */
	public synchronized int enterRoom() {
		if (me == null || target == null) return -1;
		if (place != null && place.parent != null) place.people.remove(me);
		if (target.parent == null) room = target;
		if (!target.people.contains(me)) target.people.add(me);
		place = target;
		target = null;
		me.bGroupState = place.parent == null ? 0 : 2;
		post(message.FSMC_MSG_USERENTER, me.nUserID, 0, null);
		for (RoomUserInfo u : place.people) if (u != me && u.bUserState == 0) post(message.FSMC_MSG_USERENTER, u.nUserID, 0, null);
		for (Board b : place.boards.values()) announce(b);
		for (FileListItem f : place.files.values())
			post(place.folders.contains(f.strGuidFile) ? message.FSMC_MSG_ADDDIR : message.FSMC_MSG_ADDFILE, 0, 0, copy(f));
		return 0;
	}

	private void leaveRoom() {
		if (me != null) remove(me);
		target = room = place = null;
	}

	private void endSession() {
		leaveRoom();
		me = null;
	}

	private void remove(RoomUserInfo u) {
		for (Room r : rooms.values()) {
			r.people.remove(u);
			for (Room g : r.groups.values()) g.people.remove(u);
		}
	}

	public synchronized int reqEnterGroupRoom(int groupId) {
		return room != null && room.groups.containsKey(groupId) ? post(message.FSMC_MSG_ENTERGROUPROOM, groupId, 0, null) : -1;
	}

	public synchronized int switchGroupRoom(int groupId) {
		Room g = room == null ? null : room.groups.get(groupId);
		if (g == null) return post(message.FSMC_MSG_ACTIONRESULT, ROOMNOTFOUND, 0, null);
		target = g;
		return post(message.FSMC_MSG_ACTIONRESULT, 0, 0, null);
	}

	public synchronized int switchMainRoom() {
		if (room == null) return -1;
		target = room;
		return post(message.FSMC_MSG_ACTIONRESULT, 0, 0, null);
	}

	// ---------------------------------------------------------------- users

	private RoomUserInfo find(int id) {
		if (me != null && me.nUserID == id) return me;
		for (Room r : rooms.values()) for (RoomUserInfo u : r.people) if (u.nUserID == id) return u;
		return null;
	}

	private RoomUserInfo must(int id) {
		RoomUserInfo u = find(id);
		if (u == null) throw new IllegalArgumentException("no user " + id);
		return u;
	}

	private static RoomUserInfo.VideoChannel channel(RoomUserInfo u, int media) {
		for (RoomUserInfo.VideoChannel v : u.videoChannelList) if (v.bID == media) return v;
		return null;
	}

	/** Audio channel bID 0 and video channel bID = list index, as UserListAdapter sends them back. */
	private static RoomUserInfo user(int id, String name, String nick, int right, String audio, String cameras) {
		RoomUserInfo u = new RoomUserInfo();
		u.nUserID = id;
		u.strUserName = name;
		u.strNickName = nick;
		u.bUserRight = right;
		u.audioChannel.bHasAudio = audio.equals("none") ? 0 : 1;
		u.audioChannel.bState = audio.equals("none") ? 0 : Integer.parseInt(audio);
		for (String c : cameras.split(",")) {
			if (c.trim().isEmpty()) continue;
			RoomUserInfo.VideoChannel v = new RoomUserInfo.VideoChannel();
			v.bID = u.videoChannelList.size();
			v.strName = c.trim();
			u.videoChannelList.add(v);
		}
		return u;
	}

	private static RoomUserInfo copy(RoomUserInfo u) {
		RoomUserInfo c = new RoomUserInfo();
		c.nUserID = u.nUserID;
		c.bUserState = u.bUserState;
		c.nSeatList = u.nSeatList;
		c.bUserLevel = u.bUserLevel;
		c.bUserRight = u.bUserRight;
		c.bDataState = u.bDataState;
		c.bVNCState = u.bVNCState;
		c.bAudioShareID = u.bAudioShareID;
		c.bVideoShareID = u.bVideoShareID;
		c.bWBMarkState = u.bWBMarkState;
		c.bGroupState = u.bGroupState;
		c.bEnableChat = u.bEnableChat;
		c.strUserName = u.strUserName;
		c.strNickName = u.strNickName;
		c.audioChannel.bID = u.audioChannel.bID;
		c.audioChannel.bState = u.audioChannel.bState;
		c.audioChannel.bHasAudio = u.audioChannel.bHasAudio;
		for (RoomUserInfo.VideoChannel v : u.videoChannelList) {
			RoomUserInfo.VideoChannel w = new RoomUserInfo.VideoChannel();
			w.bID = v.bID;
			w.bState = v.bState;
			w.strName = v.strName;
			c.videoChannelList.add(w);
		}
		return c;
	}

	public synchronized RoomUserInfo getUserInfo(int id) {
		RoomUserInfo u = find(id);
		return u == null ? null : copy(u);
	}

	public synchronized void setUserAudioState(int userId, int media, int state) {
		RoomUserInfo u = find(userId);
		if (u == null || u.audioChannel.bID != media) return;
		u.audioChannel.bState = state;
		report(u, message.FSMC_MSG_USERAUDIOSTATE, (state << 8) | media);
	}

	public synchronized void setUserVideoState(int userId, int media, int state) {
		RoomUserInfo u = find(userId);
		RoomUserInfo.VideoChannel v = u == null ? null : channel(u, media);
		if (v == null) return;
		v.bState = state;
		report(u, message.FSMC_MSG_USERVIDEOSTATE, (state << 8) | media);
	}

	public synchronized void setUserDataState(int userId, int state) {
		RoomUserInfo u = find(userId);
		if (u == null) return;
		u.bDataState = state;
		report(u, message.FSMC_MSG_USERDATASTATE, state);
	}

	/** Offline people are listed only when asked for. */
	public synchronized void reqOfflineUserList() {
		if (place != null) for (RoomUserInfo u : place.people) if (u.bUserState == 1) post(message.FSMC_MSG_USERENTER, u.nUserID, 0, null);
	}

	private static ChatMessage chat(int from, int to, String text) {
		ChatMessage m = new ChatMessage();
		m.nSrcUserID = from;
		m.nDstUserID = to;
		m.strMessage = text;
		return m;
	}

	private List<ChatMessage> box(int userId) {
		return inboxes.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** ChatActivity passes the target first (0 = everyone); it goes to the others, never back. */
	public synchronized void sendChatMessage(int to, int unused, String text) {
		if (me == null || place == null) return;
		ChatMessage m = chat(me.nUserID, to, text);
		for (RoomUserInfo u : place.people)
			if (u != me && u.bUserState == 0 && (to == 0 || to == u.nUserID)) box(u.nUserID).add(m);
		lastChat = m;
	}

	// ---------------------------------------------------------------- settings and media

	private static AVMixSetting copy(AVMixSetting s) {
		AVMixSetting c = new AVMixSetting();
		c.nAudioEncoderID = s.nAudioEncoderID;
		c.nVideoWidth = s.nVideoWidth;
		c.nVideoHeight = s.nVideoHeight;
		c.nVideoFrameRate = s.nVideoFrameRate;
		c.nVideoBitrate = s.nVideoBitrate;
		c.nVideoKeyFrameInterval = s.nVideoKeyFrameInterval;
		return c;
	}

	public synchronized void getAVMixSetting() {
		post(message.FSMC_MSG_AVMIXPARAMREP, 0, 0, copy(mix));
	}

	public synchronized void setAVMixSetting(AVMixSetting s) {
		mix = copy(s);
	}

	public synchronized int setAudioSetting(AudioSetting s) {
		audioSetting = s;
		return 0;
	}

	public synchronized int setVideoSetting(VideoSetting s, int device) {
		videoSetting = s;
		videoDevice = device;
		return 0;
	}

	public synchronized void setVideoDisplayMode(int mode) {
		displayMode = mode;
	}

	public synchronized int openRemoteAudio() {
		remoteAudio = true;
		return 0;
	}

	public synchronized void closeRemoteAudio() {
		remoteAudio = false;
	}

	public synchronized int openLocalVideo(SurfaceView view) {
		localView = view;
		return 0;
	}

	public synchronized void closeLocalVideo() {
		localView = null;
	}

	public synchronized void writeLocalVideoData(byte[] data, int length) {
		frames++;
		bytes += length;
	}

	private static long key(int user, int media) {
		return (long) user << 32 | (media & 0xFFFFFFFFL);
	}

	public synchronized int setRemoteVideoView(int user, int media, SurfaceView view) {
		videoViews.put(key(user, media), view);
		return 0;
	}

	public synchronized int openRemoteVideo(int user, int media, SurfaceView view) {
		videoViews.put(key(user, media), view);
		openVideos.add(key(user, media));
		pausedVideos.remove(key(user, media));
		return 0;
	}

	public synchronized void closeRemoteVideo(int user, int media) {
		videoViews.remove(key(user, media));
		openVideos.remove(key(user, media));
		pausedVideos.remove(key(user, media));
	}

	public synchronized void pauseRemoteVideo(int user, int media, int state) {
		if (state != 0) pausedVideos.add(key(user, media));
		else pausedVideos.remove(key(user, media));
	}

	/** A frame is a plain 160x120 bitmap of the user's colour, or null while that video is not open. */
	public synchronized Bitmap getRemoteVideoBitmap(int user, int media) {
		if (!openVideos.contains(key(user, media))) return null;
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(COLOURS[Math.abs(user) % COLOURS.length]);
		return b;
	}

	public synchronized int startView(int viewId, SurfaceView view) {
		shareViewId = viewId;
		shareView = view;
		return 0;
	}

	public synchronized void stopView() {
		shareViewId = 0;
		shareView = null;
	}

	public synchronized int setView(SurfaceView view) {
		shareView = view;
		return 0;
	}

	public synchronized Rect getViewRect() {
		return new Rect(viewRect);
	}

	public synchronized void setViewRect(Rect rect) {
		if (rect != null) viewRect.set(rect);
	}

	// ---------------------------------------------------------------- whiteboards

	private Board board(long id) {
		return place == null ? null : place.boards.get(id);
	}

	private void announce(Board b) {
		post(message.FSMC_MSG_WB_ADD, b.id, b.docType, b.name);
		post(message.FSMC_MSG_WB_TOTALPAGE, b.id, b.pages.size(), null);
		post(message.FSMC_MSG_WB_CURRPAGE, b.id, b.page, null);
	}

	public synchronized int wbGetTotalPage(long id) {
		Board b = board(id);
		return b == null ? 0 : b.pages.size();
	}

	public synchronized int wbGetCurrPage(long id) {
		Board b = board(id);
		return b == null ? 0 : b.page;
	}

	public synchronized void wbSetCurrPage(long id, int page) {
		Board b = board(id);
		if (b == null || page < 1 || page > b.pages.size()) return;
		b.page = page;
		post(message.FSMC_MSG_WB_CURRPAGE, b.id, page, null);
	}

	public synchronized void wbSelectWB(long id) {
		if (board(id) != null) post(message.FSMC_MSG_WB_SELECT, (int) id, 0, null);
	}

	public synchronized void wbCloseWB(long id) {
		if (place != null && place.boards.remove(id) != null) post(message.FSMC_MSG_WB_CLOSE, (int) id, 0, null);
	}

	public synchronized void wbSelectTool(long id, int tool) {
		Board b = board(id);
		if (b != null) b.tool = tool;
	}

	public synchronized void wbSetColor(long id, int color) {
		Board b = board(id);
		if (b != null) b.color = color;
	}

	public synchronized void wbSetLineWidth(long id, int width) {
		Board b = board(id);
		if (b != null) b.width = width;
	}

	public synchronized void wbTouchDown(long id, int x, int y) {
		Board b = board(id);
		if (b == null) return;
		b.last = null;
		b.stroke = null;
		if (b.tool != ToolIndex.WB_TOOL_DELETE) {
			b.stroke = new Stroke(b.color, b.width);
			b.pages.get(b.page - 1).add(b.stroke);
		}
		step(b, x, y);
	}

	public synchronized void wbTouchMove(long id, int x, int y) {
		Board b = board(id);
		if (b != null && b.last != null) step(b, x, y);
	}

	public synchronized void wbTouchUp(long id, int x, int y) {
		Board b = board(id);
		if (b == null || b.last == null) return;
		step(b, x, y);
		b.last = null;
		b.stroke = null;
		post(message.FSMC_MSG_WB_UPDATE, b.id, 0, null);
	}

	/** The pen goes on to (x, y): the stroke grows, or the eraser removes the strokes it passes over. */
	private void step(Board b, int x, int y) {
		if (b.stroke != null) b.stroke.points.add(new Point(x, y));
		else {
			Point from = b.last == null ? new Point(x, y) : b.last;
			int n = Math.max(1, (int) Math.ceil(Math.hypot(x - from.x, y - from.y)));
			for (int i = 0; i <= n; i++) {
				float px = from.x + (x - from.x) * i / (float) n, py = from.y + (y - from.y) * i / (float) n;
				b.pages.get(b.page - 1).removeIf(s -> s.hits(px, py, b.width / 2f));
			}
		}
		b.last = new Point(x, y);
	}

	/** Draws the strokes of the board's current page into rect. */
	public synchronized void wbDrawImage(long id, Canvas canvas, Rect rect) {
		Board b = board(id);
		if (b == null || canvas == null) return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		canvas.save();
		if (rect != null) {
			canvas.clipRect(rect);
			canvas.translate(rect.left, rect.top);
		}
		for (Stroke s : b.pages.get(b.page - 1)) {
			paint.setColor(s.color);
			paint.setStrokeWidth(s.width);
			if (s.points.size() == 1) {
				canvas.drawPoint(s.points.get(0).x, s.points.get(0).y, paint);
				continue;
			}
			Path path = new Path();
			path.moveTo(s.points.get(0).x, s.points.get(0).y);
			for (Point p : s.points.subList(1, s.points.size())) path.lineTo(p.x, p.y);
			canvas.drawPath(path, paint);
		}
		canvas.restore();
	}

	// ---------------------------------------------------------------- the other people and the server

	private Room here() {
		if (place == null) throw new IllegalStateException("the local user is in no room");
		return place;
	}

	/** Someone joins the local user's room (200); an offline person of the room comes online (201). */
	public synchronized void join(int id, String nickname, int right, String... cameras) {
		here();
		RoomUserInfo u = find(id);
		if (u != null && u.bUserState == 1) {
			u.bUserState = 0;
			report(u, message.FSMC_MSG_USERONLINE, 0);
			return;
		}
		if (u != null) throw new IllegalArgumentException("user " + id + " is online already");
		u = user(id, nickname, nickname, right, "0", String.join(",", cameras));
		room.people.add(u);
		report(u, message.FSMC_MSG_USERENTER, 0);
	}

	/** He leaves (202, arg2 = the media id of his open camera, else 0). */
	public synchronized void leave(int id) {
		RoomUserInfo u = must(id);
		int media = 0;
		for (RoomUserInfo.VideoChannel v : u.videoChannelList) if (v.bState == 2) { media = v.bID; break; }
		report(u, message.FSMC_MSG_USERLEAVE, media);
		remove(u);
	}

	/** He turns his camera media on (state 2) or off (0): 206. */
	public synchronized void camera(int id, int media, boolean on) {
		RoomUserInfo.VideoChannel v = channel(must(id), media);
		if (v == null) throw new IllegalArgumentException("user " + id + " has no camera " + media);
		setUserVideoState(id, media, on ? 2 : 0);
	}

	/** His audio state becomes state (0 off, 1 waiting, 2 speaking): 204. */
	public synchronized void audio(int id, int state) {
		setUserAudioState(id, must(id).audioChannel.bID, state);
	}

	/** He takes the presenter role (205 with 2; whoever had it gets 205 with 0) or drops it (205 with 0). */
	public synchronized void presenter(int id, boolean take) {
		RoomUserInfo u = must(id);
		here();
		if (take) for (RoomUserInfo o : room.people) if (o != u && o.bDataState == 2) setUserDataState(o.nUserID, 0);
		setUserDataState(id, take ? 2 : 0);
	}

	/** His right becomes right (1 listener, 2 attendee, 3 chair): 212. */
	public synchronized void setRight(int id, int right) {
		RoomUserInfo u = must(id);
		u.bUserRight = right;
		report(u, message.FSMC_MSG_USERRIGHT, right);
	}

	/** He says text to everyone (to 0) or to the local user (260), or to another person (his inbox). */
	public synchronized void say(int from, int to, String text) {
		must(from);
		ChatMessage m = chat(from, to, text);
		if (to == 0 || me != null && to == me.nUserID) post(message.FSMC_MSG_CHATMSG, 0, 0, m);
		else box(to).add(m);
	}

	/** He starts (207 with 1) or stops (207 with 0) sharing his screen. */
	public synchronized void shareScreen(int id, boolean on) {
		RoomUserInfo u = must(id);
		u.bVNCState = on ? 1 : 0;
		report(u, message.FSMC_MSG_USERVNCSTATE, u.bVNCState);
	}

	/** A remote-control state between two users: 218. */
	public synchronized void remoteControl(int src, int dst, String state) {
		post(message.FSMC_MSG_USERVNCCONTROL, src, dst, state);
	}

	/** A whiteboard of pages pages opens where the local user is: 2010, 2013, 2014 (page 1). */
	public synchronized void addWhiteboard(int id, int docType, String name, int pages) {
		Board b = new Board(id, docType, name, pages);
		here().boards.put((long) id, b);
		announce(b);
	}

	private FileListItem item(String guid, String parent, String name, String displayName) {
		FileListItem f = new FileListItem();
		f.strGuidFile = guid;
		f.strGuidParent = parent;
		f.strFileName = name;
		f.strFileDispalyName = displayName;
		here().files.put(guid, f);
		return f;
	}

	private static FileListItem copy(FileListItem f) {
		FileListItem c = new FileListItem();
		c.strGuidFile = f.strGuidFile;
		c.strGuidParent = f.strGuidParent;
		c.strFileName = f.strFileName;
		c.strFileDispalyName = f.strFileDispalyName;
		return c;
	}

	private FileListItem file(String guid) {
		FileListItem f = here().files.get(guid);
		if (f == null) throw new IllegalArgumentException("no file " + guid);
		return f;
	}

	public synchronized void addFile(String guid, String parent, String name, String displayName) {
		post(message.FSMC_MSG_ADDFILE, 0, 0, copy(item(guid, parent, name, displayName)));
	}

	public synchronized void addFolder(String guid, String parent, String name) {
		here().folders.add(guid);
		post(message.FSMC_MSG_ADDDIR, 0, 0, copy(item(guid, parent, name, name)));
	}

	public synchronized void deleteFile(String guid) {
		here().files.remove(file(guid).strGuidFile);
		post(message.FSMC_MSG_DELFILE, 0, 0, guid);
	}

	public synchronized void deleteFolder(String guid) {
		here().files.remove(file(guid).strGuidFile);
		here().folders.remove(guid);
		post(message.FSMC_MSG_DELDIR, 0, 0, guid);
	}

	public synchronized void rename(String guid, String displayName) {
		FileListItem f = file(guid);
		f.strFileDispalyName = displayName;
		post(message.FSMC_MSG_RENAME, 0, 0, copy(f));
	}

	public synchronized void move(String guid, String parent) {
		FileListItem f = file(guid);
		f.strGuidParent = parent;
		post(message.FSMC_MSG_MOVEFILE, 0, 0, copy(f));
	}

	/** A group room of the local user's room opens (250) with these members in it (214 with 2 each). */
	public synchronized void openGroupRoom(int id, String theme, boolean enableJoin, int... members) {
		here();
		Room g = new Room(id, room.node, 0, theme);
		g.parent = room;
		g.enableJoin = enableJoin ? 1 : 0;
		room.groups.put(id, g);
		for (int m : members) {
			RoomUserInfo u = must(m);
			g.people.add(u);
			u.bGroupState = 2;
			report(u, message.FSMC_MSG_USERGROUPSTATE, 2);
		}
		GroupRoomInfo info = new GroupRoomInfo();
		info.nRoomID = id;
		info.strTheme = theme;
		info.bEnableJoin = g.enableJoin;
		post(message.FSMC_MSG_CREATEGROUPROOM, 0, 0, info);
	}

	/** It closes (251); its members are back in the main room (214 with 0), the local user too (253). */
	public synchronized void closeGroupRoom(int id) {
		here();
		Room g = room.groups.remove(id);
		if (g == null) throw new IllegalArgumentException("no group room " + id);
		for (RoomUserInfo u : g.people) {
			if (u == me) continue;
			u.bGroupState = 0;
			report(u, message.FSMC_MSG_USERGROUPSTATE, 0);
		}
		post(message.FSMC_MSG_CLOSEGROUPROOM, id, 0, null);
		if (place == g) post(message.FSMC_MSG_ENTERMAINROOM, 0, 0, null);
	}

	/** The local user is called into a group room (252). */
	public synchronized void callToGroupRoom(int id) {
		here();
		if (!room.groups.containsKey(id)) throw new IllegalArgumentException("no group room " + id);
		post(message.FSMC_MSG_ENTERGROUPROOM, id, 0, null);
	}

	/** The local user is called back to the main room (253). */
	public synchronized void callToMainRoom() {
		post(message.FSMC_MSG_ENTERMAINROOM, 0, 0, null);
	}

	/** The local user is kicked out by user byUser (213) and is no longer in the room. */
	public synchronized void kick(int byUser) {
		post(message.FSMC_MSG_USERKICKED, byUser, 0, null);
		leaveRoom();
	}

	/** The room closes (238): everyone online leaves it. */
	public synchronized void closeRoom() {
		here();
		Room r = room;
		post(message.FSMC_MSG_ROOMCLOSED, 0, 0, null);
		leaveRoom();
		r.people.removeIf(u -> u.bUserState == 0);
		r.groups.clear();
	}

	/** The session drops (102). */
	public synchronized void dropSession() {
		post(message.FSMC_MSG_SESSIONCLOSED, 0, 0, null);
		endSession();
	}

	/** The server sends new audio settings (215). */
	public synchronized void sendAudioSetting(AudioSetting s) {
		post(message.FSMC_MSG_SETAUDIOPARAM, 0, 0, s);
	}

	/** The server sends new video settings (216). */
	public synchronized void sendVideoSetting(VideoSetting s) {
		post(message.FSMC_MSG_SETVIDEOPARAM, 0, 0, s);
	}

	// ---------------------------------------------------------------- what tests read

	public synchronized String appPath() { return appPath; }
	public synchronized boolean initialized() { return initialized; }
	public synchronized String clientVersion() { return clientVersion; }
	public synchronized String productId() { return productId; }
	public synchronized int clientType() { return clientType; }
	/** The local user's id, 0 without a session. */
	public synchronized int localId() { return me == null ? 0 : me.nUserID; }
	/** The id of the room or group room the local user is in, 0 when none. */
	public synchronized int placeId() { return place == null ? 0 : place.id; }
	public synchronized List<ChatMessage> inbox(int userId) { return Collections.unmodifiableList(new ArrayList<>(box(userId))); }
	public synchronized ChatMessage lastChat() { return lastChat; }
	public synchronized AVMixSetting mixSetting() { return copy(mix); }
	public synchronized AudioSetting audioSetting() { return audioSetting; }
	public synchronized VideoSetting videoSetting() { return videoSetting; }
	public synchronized int videoDevice() { return videoDevice; }
	public synchronized int displayMode() { return displayMode; }
	public synchronized boolean remoteAudioOpen() { return remoteAudio; }
	public synchronized SurfaceView localVideoView() { return localView; }
	public synchronized boolean remoteVideoOpen(int user, int media) { return openVideos.contains(key(user, media)); }
	public synchronized SurfaceView remoteVideoView(int user, int media) { return videoViews.get(key(user, media)); }
	public synchronized boolean remoteVideoPaused(int user, int media) { return pausedVideos.contains(key(user, media)); }
	public synchronized int framesWritten() { return frames; }
	public synchronized long bytesWritten() { return bytes; }
	public synchronized SurfaceView shareView() { return shareView; }
	public synchronized int shareViewId() { return shareViewId; }
	/** Strokes on page (1-based) of whiteboard id where the local user is. */
	public synchronized int strokeCount(long id, int page) { Board b = board(id); return b == null ? 0 : b.pages.get(page - 1).size(); }
}
