/*
 * Runs the meeting screen and reacts to the core's room callbacks. User events update userList and
 * refresh the user and group popup adapters. Video events fill or free up to nine tiles held in
 * four parallel arrays indexed by tile. Whiteboard events update listMap and the board open in
 * mainWBLayout, and file events update docList. A room switch clears the user list and the local
 * user, and the next online-user callback sets the local user again and closes the loading dialog.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralio.fastmeeting.AudioSetting;
import com.garralio.fastmeeting.ChatMessage;
import com.garralio.fastmeeting.FileListItem;
import com.garralio.fastmeeting.GroupRoomInfo;
import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.RoomUserInfo;
import com.garralio.fastmeeting.RoomWndState;
import com.garralio.fastmeeting.VideoSetting;
import com.garralio.fastmeeting.adapter.GroupListAdapter;
import com.garralio.fastmeeting.adapter.LocalVideoView;
import com.garralio.fastmeeting.adapter.UserListAdapter;
import com.garralio.fastmeeting.domain.FsChatMessage;
import com.garralio.fastmeeting.domain.MeetingDocResource;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.engine.ConfigService;
import com.garralio.fastmeeting.engine.MainBaseEvent;
import com.garralio.fastmeeting.engine.UpdateMeetingInfo;
import com.garralio.fastmeeting.receiver.PowerBroadcastReceiver;
import com.garralio.fastmeeting.util.DialogFactory;
import com.garralio.fastmeeting.util.DoubleTouch;
import com.garralio.fastmeeting.util.RoomUserComparator;
import com.garralio.fastmeeting.util.ToolIndex;
import com.garralio.fastmeeting.util.TouchListener;
import com.garralio.fastmeeting.wb.CWBPage;
import com.garralio.fastmeeting.wb.CWBView;
import com.garralio.fastmeeting.wb.GalleryAdapter;
import com.garralio.fastmeeting.wb.HSVAdapter;
import com.garralio.fastmeeting.wb.HSVLayout;
import com.garralio.fastmeeting.wb.ScreenShareView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The meeting screen: video tiles, the users popup, whiteboards, screen share and the top bar.
 * It receives the core's room events as the MainBaseEvent listener.
 */
public class MainActivity extends Activity implements MainBaseEvent {
	private static final String TAG = "MainActivity";

	/**
	 * Set to the newest MainActivity in onCreate.
	 */
	public static MainActivity instance = null;
	/**
	 * The first user the core reports after entering a room.
	 */
	public static RoomUserInfo localUserInfo = null;
	/**
	 * Static, so received chat outlives this activity; OnReceiveChatMsg appends here whether or
	 * not a chat screen is open.
	 */
	public static ArrayList<FsChatMessage> chatMsgList = new ArrayList<FsChatMessage>();
	/**
	 * Sorted with RoomUserComparator, so index 0 is the local user.
	 */
	public ArrayList<RoomUserInfo> userList = new ArrayList<RoomUserInfo>();
	/**
	 * Shared by reference with GroupListAdapter, so changes only need notifyDataSetChanged.
	 */
	private ArrayList<GroupRoomInfo> groupList = new ArrayList<GroupRoomInfo>();
	/**
	 * Filled by addItem and edited by the file callbacks; showDocs lists the titles.
	 */
	private ArrayList<MeetingDocResource> docList = new ArrayList<MeetingDocResource>();
	/**
	 * One map per whiteboard: "wbID" and "wbName" as strings, plus optional Integer "totalPage"
	 * and "currPage" set by setBoardValue. HSVAdapter builds the thumbnails from this list.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

	public boolean fullScreenFlag = false;
	public boolean topShowFlag = true;
	public boolean isCloseFromLocal = false;
	/**
	 * True while the local user's bDataState is 2; putUser and OnDataStateUpdateImg keep it
	 * current.
	 */
	public boolean isUserDataFromLocal = false;
	/**
	 * Page of the board being shown, read from listMap in showBoard; 1 when the board has no
	 * stored page.
	 */
	public int currPage = 1;

	// one entry per tile: its frame, its video view, the user shown (0 = none) and his media id
	private FrameLayout[] flayouts = new FrameLayout[9];
	private SurfaceView[] surfaceViews = new SurfaceView[9];
	/**
	 * 0 marks a free tile, and openVideo takes the first 0 below DisplayMode.
	 */
	private int[] shows = new int[9];
	private int[] mediaIDs = new int[9];

	private View mainView;
	private TableLayout videoTable;
	private RelativeLayout mainRLayout, mainFullLayout, sharScreenFullLayout, mainWBLayout;
	private View topBar, toolbox, wbScroll;
	private HSVLayout wbThumbs;
	private TextView pageIndex;
	private CWBView shownBoard;
	/**
	 * wbID of the board in mainWBLayout, or null when none is open; compared as a string against
	 * String.valueOf(wbid).
	 */
	private String shownBoardID;
	/**
	 * View id of the active drawing tool button; 0 means swipes turn pages.
	 */
	private int toolInUse;
	private PopupWindow userPopup;
	private UserListAdapter userAdapter;
	private GroupListAdapter groupAdapter;
	private Dialog mDialog;
	private PowerBroadcastReceiver powerReceiver = new PowerBroadcastReceiver();

	/**
	 * On UPDATE_WB_ACTION, hides the thumbnail strip and opens the board named by the wbID extra.
	 */
	private BroadcastReceiver wbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			wbScroll.setVisibility(View.GONE);
			// boardValue runs Integer.parseInt on this id, so a missing or non-numeric extra
			// throws NumberFormatException.
			showBoard(intent.getStringExtra("wbID"));
		}
	};

	/**
	 * Message 10 from a CamerSwitchButton: arg1 is the channel index in the user's list.
	 */
	private Handler videoHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				RoomUserInfo user = (RoomUserInfo) msg.obj;
				// arg1 is an index into videoChannelList; the channel's bID, not the index, is the
				// media id the tiles record.
				int mediaID = user.videoChannelList.get(msg.arg1).bID;
				// Toggles the camera: a tile already showing this user and media id is closed;
				// otherwise the camera opens in the first free tile, if there is one.
				if (findTile(user.nUserID, mediaID) >= 0) {
					closeVideo(user.nUserID, mediaID);
				} else {
					openVideo(user, mediaID);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		// Cleared so that the first user reported in this room becomes the local user.
		localUserInfo = null;
		MeetingCore.GetInstance().SetMainBaseEvent(this);

		mainView = findViewById(R.id.main);
		videoTable = (TableLayout) findViewById(R.id.mainVideoLayout);
		mainRLayout = (RelativeLayout) findViewById(R.id.mainRLayout);
		mainFullLayout = (RelativeLayout) findViewById(R.id.mainFullLayout);
		sharScreenFullLayout = (RelativeLayout) findViewById(R.id.sharScreenFullLayout);
		mainWBLayout = (RelativeLayout) findViewById(R.id.mainWBLayout);
		topBar = findViewById(R.id.topBarlayout);
		toolbox = findViewById(R.id.toolbox);
		wbScroll = findViewById(R.id.wbsv);
		wbThumbs = (HSVLayout) findViewById(R.id.container);
		pageIndex = (TextView) findViewById(R.id.page_index);

		((ViewGroup) findViewById(R.id.localvediolayout)).addView(new LocalVideoView(this));
		UpdateMeetingInfo.seetingAudio(ConfigService.LoadConfig(this));
		// Needs videoTable and mainFullLayout, which were looked up above.
		buildTiles();
		// Creates userAdapter and groupAdapter, which OnNotifyDataChanged dereferences, so this
		// step must come before any user callback that refreshes them.
		initUserPopup();
		initTopBar();
		initToolbox();

		listen(wbReceiver, new IntentFilter("UPDATE_WB_ACTION"));
		listen(powerReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are unregistered here; unregistering a receiver
		// that was never registered throws IllegalArgumentException, so the two methods must stay
		// in step.
		unregisterReceiver(wbReceiver);
		unregisterReceiver(powerReceiver);
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// userPopup is built in onCreate, so it is not null here.
		if (userPopup.isShowing()) {
			userPopup.dismiss();
		}
		super.onDestroy();
	}

	private void listen(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 the receiver must be declared as exported or not exported;
		// RECEIVER_NOT_EXPORTED keeps other apps out, while system broadcasts such as screen-off
		// still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	// ////////////////////////////////////////////////////////
	// Video tiles
	// ////////////////////////////////////////////////////////

	/**
	 * Lays out ScreenInfo.DisplayMode tiles (1, 4, 6 or 9) and opens again the videos shown before.
	 */
	private void buildTiles() {
		// Saves each shown user and media pair, then wipes all nine slots, because every frame is
		// discarded and built again below.
		ArrayList<int[]> shown = new ArrayList<int[]>();
		for (int i = 0; i < 9; i++) {
			if (shows[i] != 0) {
				shown.add(new int[] { shows[i], mediaIDs[i] });
			}
			flayouts[i] = null;
			surfaceViews[i] = null;
			shows[i] = 0;
			mediaIDs[i] = 0;
		}
		int mode = ScreenInfo.DisplayMode;
		// Columns per row are 1 for mode 1, 2 for mode 4 and 3 otherwise, and both width and
		// height are divided by that count. For example, mode 4 on a 1200 by 800 screen gives 600
		// by 400 tiles in two rows.
		int cols = mode == 1 ? 1 : (mode == 4 ? 2 : 3);
		ScreenInfo.vWidth = ScreenInfo.WIDTH / cols;
		ScreenInfo.vHeight = ScreenInfo.HEIGHT / cols;
		// One DoubleTouch instance serves the full layout and every tile frame.
		DoubleTouch doubleTouch = new DoubleTouch(this, getWindowManager(), mainFullLayout, mainRLayout);
		mainFullLayout.setOnTouchListener(doubleTouch);

		videoTable.removeAllViews();
		// Each frame gets exactly two children: index 0 is the placeholder or video, and index 1
		// is the label. setTileView depends on this order.
		for (int i = 0; i < mode; i++) {
			flayouts[i] = new FrameLayout(this);
			flayouts[i].addView(newPlaceholder());
			TextView label = new TextView(this);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.BOTTOM);
			flayouts[i].addView(label);
			flayouts[i].setOnTouchListener(doubleTouch);
		}
		if (mode == 6) {
			// tile 0 takes two columns and two rows, tiles 1 and 2 stand beside it
			TableRow row = new TableRow(this);
			// With mode 6, cols is 3, so tile 0 covers two thirds of both the width and the
			// height.
			TableRow.LayoutParams big = new TableRow.LayoutParams(ScreenInfo.vWidth * 2, ScreenInfo.vHeight * 2);
			big.span = 2;
			row.addView(flayouts[0], big);
			LinearLayout side = new LinearLayout(this);
			side.setOrientation(LinearLayout.VERTICAL);
			// Tiles 1 and 2 are stacked vertically beside tile 0, and together they match its 2 *
			// vHeight.
			side.addView(flayouts[1], tileParams());
			side.addView(flayouts[2], tileParams());
			row.addView(side);
			videoTable.addView(row);
			row = new TableRow(this);
			// The bottom row holds tiles 3 to 5, bringing the grid to three rows of vHeight.
			for (int i = 3; i < 6; i++) {
				row.addView(flayouts[i], tileParams());
			}
			videoTable.addView(row);
		} else {
			// Assumes mode is a multiple of cols, as 1, 4 and 9 are; for mode 9, rows start at
			// tiles 0, 3 and 6.
			for (int i = 0; i < mode; i += cols) {
				TableRow row = new TableRow(this);
				for (int j = i; j < i + cols; j++) {
					row.addView(flayouts[j], tileParams());
				}
				videoTable.addView(row);
			}
		}
		// Reopens the saved videos in their old order. When a user has left, or the new layout has
		// too few tiles, findTile fails and the stream is closed with the core. For example, going
		// from 9 tiles with 6 shown to mode 4 reopens the first 4 and closes the other 2.
		for (int[] s : shown) {
			RoomUserInfo user = OnGetUser(s[0]);
			if (user != null) {
				openVideo(user, s[1]);
			}
			if (findTile(s[0], s[1]) < 0) {
				MeetingCore.GetInstance().closeRemoteVideo(s[0], s[1]);
			}
		}
	}

	private TableRow.LayoutParams tileParams() {
		return new TableRow.LayoutParams(ScreenInfo.vWidth, ScreenInfo.vHeight);
	}

	private ImageView newPlaceholder() {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.meeting_bg);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * Replaces child 0 and keeps the label at index 1; FrameLayout draws later children on top, so
	 * the name stays visible over the video.
	 */
	private void setTileView(int i, View view, String label) {
		flayouts[i].removeViewAt(0);
		flayouts[i].addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		((TextView) flayouts[i].getChildAt(1)).setText(label);
	}

	/**
	 * Matches on both user and media id and skips null frames beyond the current mode; returns -1
	 * when the pair is not shown. A free tile holds user 0 and media 0, so findTile(0, 0) returns
	 * the first free tile.
	 */
	private int findTile(int userID, int mediaID) {
		for (int i = 0; i < 9; i++) {
			if (flayouts[i] != null && shows[i] == userID && mediaIDs[i] == mediaID) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shows the user's video in the first free tile; nothing when it is shown or no tile is free.
	 */
	private void openVideo(RoomUserInfo user, int mediaID) {
		if (findTile(user.nUserID, mediaID) >= 0) {
			return;
		}
		// Only the first DisplayMode slots exist as tiles.
		for (int i = 0; i < ScreenInfo.DisplayMode; i++) {
			if (shows[i] == 0) {
				SurfaceView sv = new SurfaceView(this);
				// The tag carries the user id on the view.
				sv.setTag(Integer.valueOf(user.nUserID));
				// The same SurfaceView is first registered with the core for this user and media
				// id, then used to open the stream.
				MeetingCore.GetInstance().setRemoteVideoView(user.nUserID, mediaID, sv);
				MeetingCore.GetInstance().openRemoteVideo(user.nUserID, mediaID, sv);
				setTileView(i, sv, user.strNickName);
				surfaceViews[i] = sv;
				// Recording the pair marks the tile as taken, so findTile and later calls see it.
				shows[i] = user.nUserID;
				mediaIDs[i] = mediaID;
				return;
			}
		}
	}

	/**
	 * Closes the user's video with that media id, or all his videos for a negative one.
	 */
	private void closeVideo(int userID, int mediaID) {
		// A negative mediaID matches every media id of the user. The loop does not stop at the
		// first match, so all of that user's tiles are closed at the core with their own media id
		// and returned to the placeholder.
		for (int i = 0; i < 9; i++) {
			if (flayouts[i] != null && shows[i] == userID && (mediaID < 0 || mediaIDs[i] == mediaID)) {
				MeetingCore.GetInstance().closeRemoteVideo(userID, mediaIDs[i]);
				setTileView(i, newPlaceholder(), "");
				surfaceViews[i] = null;
				shows[i] = 0;
				mediaIDs[i] = 0;
			}
		}
	}

	/**
	 * These getters return the live arrays, not copies, so anything a caller writes changes the
	 * tile state directly.
	 */
	public FrameLayout[] getMainFlayouts() {
		return flayouts;
	}

	public SurfaceView[] getSurfaceViews() {
		return surfaceViews;
	}

	public int[] getShows() {
		return shows;
	}

	public int[] getMediaIDs() {
		return mediaIDs;
	}

	public void showTopBar() {
		topBar.setVisibility(View.VISIBLE);
		topBar.bringToFront();
		topShowFlag = true;
	}

	// ////////////////////////////////////////////////////////
	// Top bar
	// ////////////////////////////////////////////////////////

	private void initUserPopup() {
		View content = getLayoutInflater().inflate(R.layout.userl_popwindow, null);
		// The adapter wraps userList itself, so later changes only need notifyDataSetChanged.
		userAdapter = new UserListAdapter(this, userList);
		((ListView) content.findViewById(R.id.userl_listview)).setAdapter(userAdapter);
		groupAdapter = new GroupListAdapter(this, groupList);
		((ListView) content.findViewById(R.id.gruopl_listview)).setAdapter(groupAdapter);
		// Width is four fifths of the screen and never below 1 pixel; for example, a WIDTH of 1200
		// gives 960.
		userPopup = new PopupWindow(content, Math.max(ScreenInfo.WIDTH * 4 / 5, 1), ViewGroup.LayoutParams.MATCH_PARENT, true);
		userPopup.setBackgroundDrawable(new ColorDrawable(0xff333333));
		userPopup.setOutsideTouchable(true);
		mainView.setOnTouchListener(new TouchListener(userPopup, mainView));
	}

	private void initTopBar() {
		findViewById(R.id.topbar_exit_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logoutApp();
			}
		});
		findViewById(R.id.top_im_pop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refreshes the list from userList before the popup appears.
				userAdapter.notifyDataSetChanged();
				userPopup.showAtLocation(mainView, Gravity.LEFT, 0, 0);
			}
		});
		findViewById(R.id.top_im_message).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ChatActivity.class);
				// Needs localUserInfo to be set; it is null from a room switch until the next
				// online-user callback.
				intent.putExtra("LocalUserID", localUserInfo.nUserID);
				startActivity(intent);
			}
		});
		findViewById(R.id.top_im_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onActivityResult checks only the result code, not this request code.
				startActivityForResult(new Intent(MainActivity.this, MainTopRightMoreDialog.class), 200);
			}
		});
		findViewById(R.id.top_im_wb).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wbScroll.getVisibility() == View.VISIBLE) {
					wbScroll.setVisibility(View.GONE);
				} else {
					// Thumbnails are rebuilt from listMap each time the strip opens, so boards
					// added while it was hidden appear.
					wbThumbs.removeAllViews();
					wbThumbs.setAdapter(new HSVAdapter(MainActivity.this, listMap));
					wbScroll.setVisibility(View.VISIBLE);
					wbScroll.bringToFront();
					showWBBar();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 201 is acted on; any other result, such as a cancelled dialog, leaves
		// the layout alone.
		if (resultCode != 201) {
			return;
		}
		// A missing extra keeps the current mode. The value 11 opens the camera picker instead of
		// a layout; any other value becomes DisplayMode, and buildTiles keeps the shown videos
		// that still fit.
		int mode = data.getIntExtra("displayMode", ScreenInfo.DisplayMode);
		if (mode == 11) {
			showVideoList();
		} else {
			ScreenInfo.DisplayMode = mode;
			buildTiles();
		}
	}

	/**
	 * One CamerSwitchButton for each camera of the other users.
	 */
	private void showVideoList() {
		View content = getLayoutInflater().inflate(R.layout.video_select, null);
		LinearLayout list = (LinearLayout) content.findViewById(R.id.video_list);
		// Skips the local user by identity; putUser keeps localUserInfo the same object as its
		// entry in userList, so the check holds.
		for (RoomUserInfo user : userList) {
			if (user == localUserInfo) {
				continue;
			}
			for (int i = 0; i < user.videoChannelList.size(); i++) {
				boolean open = findTile(user.nUserID, user.videoChannelList.get(i).bID) >= 0;
				// Passes the channel index, which videoHandler reads back as arg1, and the current
				// open state of that camera.
				CamerSwitchButton button = new CamerSwitchButton(this, user, i, videoHandler, open);
				button.setOnClickListener(button);
				list.addView(button);
			}
		}
		PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0xff333333));
		popup.setOutsideTouchable(true);
		popup.showAtLocation(mainView, Gravity.CENTER, 0, 0);
	}

	public void logoutApp() {
		MeetingCore.GetInstance().logoutApp();
		finish();
	}

	// ////////////////////////////////////////////////////////
	// Users
	// ////////////////////////////////////////////////////////

	public ArrayList<RoomUserInfo> getRoomUsers() {
		return userList;
	}

	private void putUser(RoomUserInfo user) {
		// Replaces an entry with the same nUserID in place. contains then compares by identity,
		// because RoomUserInfo does not override equals, so only users not yet in the list are
		// appended and no id appears twice.
		for (int i = 0; i < userList.size(); i++) {
			if (userList.get(i).nUserID == user.nUserID) {
				userList.set(i, user);
				break;
			}
		}
		if (!userList.contains(user)) {
			userList.add(user);
		}
		// Keeps localUserInfo pointing at the newest object for the local user and refreshes
		// isUserDataFromLocal from it.
		if (localUserInfo != null && localUserInfo.nUserID == user.nUserID) {
			localUserInfo = user;
			isUserDataFromLocal = user.bDataState == 2;
		}
		// between a room switch and the new room's first user there is no local user yet
		Collections.sort(userList, new RoomUserComparator(localUserInfo == null ? 0 : localUserInfo.nUserID));
		OnNotifyDataChanged();
	}

	@Override
	public void OnOnlineUserMessage(RoomUserInfo user) {
		// After onCreate or a room switch, the first reported user also closes the loading dialog
		// opened by switchRoom.
		if (localUserInfo == null) {
			localUserInfo = user;
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
		putUser(user);
	}

	@Override
	public void OnUpdateUser(RoomUserInfo user) {
		putUser(user);
	}

	@Override
	public RoomUserInfo OnGetUser(int userno) {
		// Linear search by id; returns null when no user in the list has that id.
		for (RoomUserInfo user : userList) {
			if (user.nUserID == userno) {
				return user;
			}
		}
		return null;
	}

	@Override
	public void OnRemoveUser(final int userno) {
		// Runs the removal on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				userList.remove(OnGetUser(userno));
				OnNotifyDataChanged();
			}
		});
	}

	public void OnRemoveAllOfflineUser() {
		// Removing through the iterator avoids ConcurrentModificationException while dropping
		// users whose bUserState is 1.
		Iterator<RoomUserInfo> it = userList.iterator();
		while (it.hasNext()) {
			if (it.next().bUserState == 1) {
				it.remove();
			}
		}
		OnNotifyDataChanged();
	}

	@Override
	public void OnNotifyDataChanged() {
		userAdapter.notifyDataSetChanged();
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnUserAudioState(RoomUserInfo user) {
		OnNotifyDataChanged();
	}

	@Override
	public void OnUserLeaveColseVidio(RoomUserInfo user, int nVideoID) {
		// -1 closes every tile of the user, whatever nVideoID is.
		closeVideo(user.nUserID, -1);
	}

	@Override
	public void OnCloseShowVideo(RoomUserInfo user, int nVideoID) {
		closeVideo(user.nUserID, nVideoID);
	}

	@Override
	public void OnDataStateUpdate(RoomUserInfo user, int nVideoID) {
		// openVideo does nothing when this user and media id are already shown or when no tile is
		// free.
		openVideo(user, nVideoID);
	}

	@Override
	public void OnDataStateUpdateImg(RoomUserInfo user) {
		if (localUserInfo != null && user.nUserID == localUserInfo.nUserID) {
			isUserDataFromLocal = user.bDataState == 2;
		}
		OnNotifyDataChanged();
	}

	@Override
	public void OnOpenRemoteVideoResult(int user, int result) {
		Log.v(TAG, "OnOpenRemoteVideoResult user=" + user + ",result=" + result);
	}

	@Override
	public void roomWndChanged(RoomWndState newState) {
		Log.v(TAG, "roomWndChanged mode=" + newState.bMode);
	}

	@Override
	public void OnReceiveChatMsg(ChatMessage msg) {
		FsChatMessage chat = new FsChatMessage(msg);
		// The message is stored first, then forwarded only to a ChatActivity that exists and is
		// not finishing; otherwise it waits in the static list.
		chatMsgList.add(chat);
		if (ChatActivity.instance != null && !ChatActivity.instance.isFinishing()) {
			ChatActivity.instance.chatMsgNotification(chat);
		}
	}

	@Override
	public void OnSetAudioPrama(AudioSetting au) {
		UpdateMeetingInfo.OnSetAudioPrama(au, this);
	}

	@Override
	public void OnSetVedioPrama(VideoSetting vs) {
		UpdateMeetingInfo.OnSetVedioPrama(vs, this);
	}

	@Override
	public void exitApp() {
		// Shows the toast, then logs out with the core and finishes, whereas OnRoomClose only
		// finishes.
		Toast.makeText(this, R.string.exit_rmessgage, Toast.LENGTH_SHORT).show();
		logoutApp();
	}

	@Override
	public void OnRoomClose() {
		Toast.makeText(this, R.string.close_room, Toast.LENGTH_SHORT).show();
		finish();
	}

	// ////////////////////////////////////////////////////////
	// Group rooms
	// ////////////////////////////////////////////////////////

	@Override
	public void OnCreateGroupRoom(final GroupRoomInfo roomInfo) {
		// The add and the refresh run on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				groupList.add(roomInfo);
				OnNotifyDataChanged();
			}
		});
	}

	@Override
	public void OnCloseGroupRoom(int roomid) {
		// Removes every entry with this id, duplicates included, through the iterator.
		Iterator<GroupRoomInfo> it = groupList.iterator();
		while (it.hasNext()) {
			if (it.next().nRoomID == roomid) {
				it.remove();
			}
		}
		OnNotifyDataChanged();
	}

	@Override
	public void OnSwitchGroupRoom(int roomid) {
		// Clears the tiles and users and shows the entering dialog; roomid itself is not read.
		switchRoom(R.string.loading_entergroup);
	}

	/**
	 * Message 253: back to the main room.
	 */
	public void exitGroupApp() {
		// Local state is cleared before the core is asked to switch, so the main room's user
		// callbacks fill an empty list.
		switchRoom(R.string.loading_exitroom);
		MeetingCore.GetInstance().switchMainRoom();
	}

	/**
	 * The users of the room being left are dropped; the core reports the new room's users, the
	 * local user first, and the first of them closes the dialog.
	 */
	private void switchRoom(int tip) {
		for (int i = 0; i < 9; i++) {
			// closeVideo with -1 frees every tile of that user, so later slots for the same user
			// are already 0 by the time the loop reaches them.
			if (shows[i] != 0) {
				closeVideo(shows[i], -1);
			}
		}
		userList.clear();
		localUserInfo = null;
		OnNotifyDataChanged();
		// Dismisses any earlier dialog so only one loading dialog shows; OnOnlineUserMessage
		// dismisses the new one.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = DialogFactory.creatRequestDialog(this, tip, R.layout.loading);
		mDialog.show();
	}

	// ////////////////////////////////////////////////////////
	// Screen share
	// ////////////////////////////////////////////////////////

	@Override
	public void shareScrren(int usrno, int mode) {
		// Any earlier share view is removed first. Mode 0 stops viewing and hides the layout; any
		// other mode starts viewing usrno's screen in a new full-size view.
		sharScreenFullLayout.removeAllViews();
		if (mode != 0) {
			ScreenShareView view = new ScreenShareView(this);
			sharScreenFullLayout.addView(view, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			sharScreenFullLayout.setVisibility(View.VISIBLE);
			sharScreenFullLayout.bringToFront();
			// Raised after the share layout so the top bar stays above it and can still be tapped.
			topBar.bringToFront();
			MeetingCore.GetInstance().startView(usrno, view);
		} else {
			MeetingCore.GetInstance().stopView();
			sharScreenFullLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnStopVNCState() {
		// Goes through the mode 0 path: stop viewing and hide the layout.
		shareScrren(0, 0);
	}

	@Override
	public void shareScrrenControl(int usrno, int dstusrno, String cmd) {
		Log.v(TAG, "shareScrrenControl src=" + usrno + ",dst=" + dstusrno + ",state=" + cmd);
	}

	// ////////////////////////////////////////////////////////
	// Whiteboards
	// ////////////////////////////////////////////////////////

	public List<Map<String, Object>> getListMap() {
		return listMap;
	}

	/**
	 * Board ids are stored as strings, so the int is converted before comparing; returns the first
	 * match or null.
	 */
	private Map<String, Object> findBoard(int wbid) {
		for (Map<String, Object> map : listMap) {
			if (String.valueOf(wbid).equals(map.get("wbID"))) {
				return map;
			}
		}
		return null;
	}

	private int boardValue(String wbID, String key) {
		Map<String, Object> map = findBoard(Integer.parseInt(wbID));
		// A missing board or key yields 1; for example, a new board with no values shows "1/1". A
		// stored value must be an Integer, as setBoardValue puts it.
		return map != null && map.get(key) != null ? (Integer) map.get(key) : 1;
	}

	/**
	 * Opens the board full size in mainWBLayout, or builds it again when it is open.
	 */
	private void showBoard(String wbID) {
		int total = boardValue(wbID, "totalPage");
		currPage = boardValue(wbID, "currPage");
		// Replaces any open board with a new CWBView, so calling this for the open board rebuilds
		// it with the current page values.
		mainWBLayout.removeAllViews();
		shownBoard = new CWBView(this);
		shownBoard.setTag(wbID);
		shownBoard.setAdapter(new GalleryAdapter(this, wbID, false), false, currPage, total);
		mainWBLayout.addView(shownBoard, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainWBLayout.setVisibility(View.VISIBLE);
		mainWBLayout.bringToFront();
		// Raised in order: board, then top bar, then the toolbox if visible, so the bars stay
		// above the board.
		topBar.bringToFront();
		if (toolbox.getVisibility() == View.VISIBLE) {
			toolbox.bringToFront();
		}
		shownBoardID = wbID;
		setIndexText(currPage, total);
	}

	private void hideBoard() {
		mainWBLayout.removeAllViews();
		mainWBLayout.setVisibility(View.GONE);
		toolbox.setVisibility(View.GONE);
		shownBoard = null;
		shownBoardID = null;
	}

	public void setIndexText(int cur, int total) {
		pageIndex.setText(cur + "/" + total);
	}

	public void showWBBar() {
		toolbox.setVisibility(View.VISIBLE);
		toolbox.bringToFront();
	}

	private CWBPage shownPage() {
		// Assumes the board's first child is a ViewGroup whose first child is the CWBPage being
		// drawn on.
		return (CWBPage) ((ViewGroup) shownBoard.getChildAt(0)).getChildAt(0);
	}

	private void initToolbox() {
		View.OnClickListener tool = new View.OnClickListener() {
			public void onClick(View v) {
				// Tool taps do nothing while no board is open.
				if (shownBoard == null) {
					return;
				}
				// a second tap on the tool in use leaves drawing: swipes turn pages again
				if (v.getId() == toolInUse && shownPage().isIsonDraw()) {
					toolInUse = 0;
					shownBoard.setMoveAble(true, shownBoard);
					return;
				}
				// Locks paging and sets the eraser tool for R.id.eraser and the pencil for every
				// other tool button.
				toolInUse = v.getId();
				shownBoard.setMoveAble(false, shownBoard);
				shownPage().setnToolIndex(v.getId() == R.id.eraser ? ToolIndex.WB_TOOL_DELETE : ToolIndex.WB_TOOL_PENCIL);
			}
		};
		findViewById(R.id.edit).setOnClickListener(tool);
		findViewById(R.id.eraser).setOnClickListener(tool);
		findViewById(R.id.color).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showColors(v);
			}
		});
		findViewById(R.id.meetingdoc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDocs(v);
			}
		});
	}

	private void showColors(View anchor) {
		View content = getLayoutInflater().inflate(R.layout.view_color_popup, null);
		final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Pairs of button id and colour resource; each button sets the pen colour of the current
		// page.
		int[][] colors = { { R.id.color_black, R.color.solid_black }, { R.id.color_white, R.color.solid_white },
				{ R.id.color_red, R.color.solid_red }, { R.id.color_orange, R.color.solid_orange },
				{ R.id.color_yellow, R.color.solid_yellow }, { R.id.color_green, R.color.solid_green },
				{ R.id.color_blue, R.color.solid_blue }, { R.id.color_lightblue, R.color.solid_lightblue },
				{ R.id.color_purple, R.color.solid_purple }, { R.id.color_pink, R.color.solid_pink } };
		for (final int[] c : colors) {
			content.findViewById(c[0]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The popup closes whether or not a board is open.
					if (shownBoard != null) {
						shownPage().setPenColor(getResources().getColor(c[1]));
					}
					popup.dismiss();
				}
			});
		}
		popup.showAsDropDown(anchor);
	}

	private void showDocs(View anchor) {
		View content = getLayoutInflater().inflate(R.layout.meetingdoc, null);
		// Titles are copied when the popup opens, so renames appear the next time it is opened.
		ArrayList<String> titles = new ArrayList<String>();
		for (MeetingDocResource doc : docList) {
			titles.add(doc.getTitle());
		}
		((ListView) content.findViewById(R.id.file_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// White text, to stand out on the dark popup background.
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setTextColor(Color.WHITE);
				return row;
			}
		});
		// Half the screen width, never below 1 pixel.
		PopupWindow popup = new PopupWindow(content, Math.max(ScreenInfo.WIDTH / 2, 1),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0xff333333));
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(anchor);
	}

	/**
	 * Invalidates the view and, recursively, every descendant.
	 */
	private void redraw(View view) {
		view.invalidate();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				redraw(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Override
	public void addWBFromSrv(int wbid, String wbName) {
		// A new board has no page values, so boardValue reports 1 for both until setTotalPage and
		// setCurrPage arrive. Ids are not checked for duplicates; findBoard returns the first
		// entry with a given id.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("wbID", String.valueOf(wbid));
		map.put("wbName", wbName);
		listMap.add(map);
	}

	@Override
	public void selectWB(int selectid) {
		// Ignores unknown ids and the board already shown, so the open board is not rebuilt.
		if (findBoard(selectid) != null && !String.valueOf(selectid).equals(shownBoardID)) {
			showBoard(String.valueOf(selectid));
		}
	}

	@Override
	public void setTotalPage(int wbid, int nPageCount) {
		setBoardValue(wbid, "totalPage", nPageCount);
	}

	@Override
	public void setCurrPage(int wbid, int iPage) {
		setBoardValue(wbid, "currPage", iPage);
	}

	private void setBoardValue(int wbid, String key, int value) {
		Map<String, Object> map = findBoard(wbid);
		if (map != null) {
			// Stores a boxed Integer, which is the type boardValue casts to.
			map.put(key, value);
			// Rebuilds the open board so it uses the new value. For example, setCurrPage(5, 3)
			// while board 5 with totalPage 10 is shown makes showBoard read 3 and 10 and show
			// "3/10".
			if (String.valueOf(wbid).equals(shownBoardID)) {
				showBoard(shownBoardID);
			}
		}
	}

	@Override
	public void closeWB(int wbid) {
		Map<String, Object> map = findBoard(wbid);
		if (map != null) {
			listMap.remove(map);
		}
		// Reset on every close, whichever board it was.
		isCloseFromLocal = false;
		if (String.valueOf(wbid).equals(shownBoardID)) {
			hideBoard();
		}
		// The strip is refreshed only while visible, because opening it rebuilds the thumbnails
		// anyway.
		if (wbScroll.getVisibility() == View.VISIBLE) {
			wbThumbs.removeAllViews();
			wbThumbs.setAdapter(new HSVAdapter(this, listMap));
		}
	}

	@Override
	public void updateImagView() {
		// Redraws both the open board and the thumbnails.
		redraw(mainWBLayout);
		redraw(wbThumbs);
	}

	@Override
	public void updateImagViewZoomState() {
		updateImagView();
	}

	@Override
	public void clearLocalWB() {
		// Drops every board and file entry, closes the open board and hides the strip.
		listMap.clear();
		docList.clear();
		hideBoard();
		wbThumbs.removeAllViews();
		wbScroll.setVisibility(View.GONE);
	}

	// ////////////////////////////////////////////////////////
	// Meeting files
	// ////////////////////////////////////////////////////////

	@Override
	public void addItem(FileListItem item) {
		// A null item is ignored.
		if (item != null) {
			// findDoc matches on curId; reName and moveFile look items up by their strGuidFile.
			docList.add(new MeetingDocResource(item.strGuidParent, item.strGuidFile, item.strFileDispalyName, 0));
		}
	}

	private MeetingDocResource findDoc(String guid) {
		for (MeetingDocResource doc : docList) {
			// Returns the first doc whose curId equals guid, or null.
			if (doc.curId.equals(guid)) {
				return doc;
			}
		}
		return null;
	}

	@Override
	public void delFile(String strName) {
		// The name is matched as a curId; when nothing matches, findDoc returns null and remove is
		// called with null.
		docList.remove(findDoc(strName));
	}

	@Override
	public void delDir(String strName) {
		// Handled like delFile: one entry whose curId matches is removed.
		docList.remove(findDoc(strName));
	}

	@Override
	public void reName(FileListItem item) {
		MeetingDocResource doc = findDoc(item.strGuidFile);
		if (doc != null) {
			// Changed in place; showDocs shows the new title the next time it opens.
			doc.title = item.strFileDispalyName;
		}
	}

	@Override
	public void moveFile(FileListItem item) {
		MeetingDocResource doc = findDoc(item.strGuidFile);
		if (doc != null) {
			// Changed in place; only the parent id is updated.
			doc.parentId = item.strGuidParent;
		}
	}

	@Override
	public void uploadFinish() {
	}
}
