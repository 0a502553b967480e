/*
 * Robolectric tests drive the meeting screen through the inherited simulated server and check what
 * the screen shows and what it sends back. Helpers open the users popup, force its list to lay out
 * rows for the current data, and read which drawable resource each row icon was built from. Touch
 * helpers build down, move and up events at points inside a view, for double taps and a long-press
 * drag between tiles. Screen assertions follow idle() or waitFor(...) after each server event; the
 * closing sort test needs no room and calls the comparator directly.
 */
package com.garralio.fastmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;

import com.garralio.fastmeeting.adapter.LocalVideoView;
import com.garralio.fastmeeting.domain.AppStep;
import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.engine.ConfigService;
import com.garralio.fastmeeting.engine.UpdateMeetingInfo;
import com.garralio.fastmeeting.ui.MainActivity;
import com.garralio.fastmeeting.ui.MainTopRightMoreDialog;
import com.garralio.fastmeeting.ui.MainTopRightSetting;
import com.garralio.fastmeeting.ui.NetSetActivity;
import com.garralio.fastmeeting.ui.StartTheMiddleTierActivity;
import com.garralio.fastmeeting.util.RoomUserComparator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The meeting screen's users, video tiles, cameras and leaving. */
public class MeetingScreenTest extends AppTestBase {

	/**
	 * The application shadow keeps only the most recent popup window, so callers must read it
	 * right after their popup opens, before another one replaces it.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the users popup and returns its user list. */
	private static ListView openUsers(MainActivity main) {
		// Tapping the top bar button opens the popup; idle() lets the show run before the list is
		// looked up inside the popup's content view.
		click(main, R.id.top_im_pop);
		idle();
		return (ListView) latestPopup().getContentView().findViewById(R.id.userl_listview);
	}

	/** The row of the named user as the list shows it now, or null. */
	private static View row(ListView list, String name) {
		// Measuring and laying out the list at its current size makes it rebuild its child rows
		// from the adapter's current data, so the returned row reflects the latest update rather
		// than rows built before it.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Only visible rows exist as children: child i is adapter position firstVisible + i, so a
		// user scrolled out of view gives null just like one who is gone.
		for (int i = 0; i < list.getChildCount(); i++) {
			RoomUserInfo user = (RoomUserInfo) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (name.equals(user.strNickName)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The drawable resource an icon of the row shows, 0 when none. */
	private static int icon(View row, int id) {
		ImageView iv = (ImageView) row.findViewById(id);
		// The shadow records the resource id a drawable was loaded from, which the tests compare
		// with R.drawable ids; an icon with no drawable reads as 0.
		return iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void usersFillThePopupWithIconsAndFollowUpdates() throws Exception {
		final MainActivity main = enterRoom();
		final ListView list = openUsers(main);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((RoomUserInfo) list.getAdapter().getItem(i)).strNickName);
		}
		// The expected list is in adapter order, so this pins the sort order as well as who is
		// present.
		assertEquals(Arrays.asList("Chair Wang", "Zhang Wei", "Li Na", "Chen Jie"), names);
		View zhang = row(list, "Zhang Wei");
		assertEquals(R.drawable.userl_right3, icon(zhang, R.id.useritem_right));
		assertEquals(R.drawable.userl_item_audio, icon(zhang, R.id.useritem_audio));
		assertEquals(R.drawable.userl_item_hasvedio, icon(zhang, R.id.useritem_vedio));
		assertEquals(R.drawable.userl_right1, icon(row(list, "Chen Jie"), R.id.useritem_right));

		// User 50 joins and leaves within one idle(); the count of four at the end (four at start,
		// plus user 14, minus user 11) shows he left no row behind.
		server.join(50, "Zhou Lei", 2); // joins and leaves before the screen hears of him
		server.leave(50);
		idle();
		server.join(14, "Zhao Min", 2); // offline, comes online: 201
		server.audio(12, 1); // 204
		server.setRight(13, 2); // 212
		server.camera(11, 0, true); // 206
		server.presenter(11, true); // 205: his video opens in a tile
		idle();
		// After the batch: user 12's audio icon turns to the waiting one, user 13's right icon
		// goes from right1 to right2, and user 11 gains the presenter icon while his video icon
		// changes from the has-video to the open-video drawable.
		assertEquals(R.drawable.userl_item_audio_wait, icon(row(list, "Li Na"), R.id.useritem_audio));
		assertEquals(R.drawable.userl_right2, icon(row(list, "Chen Jie"), R.id.useritem_right));
		zhang = row(list, "Zhang Wei");
		assertEquals(R.drawable.userl_item_vedio, icon(zhang, R.id.useritem_vedio));
		assertEquals(R.drawable.userl_item_zhuxi, icon(zhang, R.id.useritem_zhuxi));
		assertTrue(row(list, "Zhao Min") != null);
		// getShows() holds the user id shown in each tile, 0 for an empty tile.
		assertEquals(11, main.getShows()[0]);

		// Tile and remote video are dropped at once when user 11 leaves, while his row is expected
		// to linger and vanish later, which is why the row is checked present first and then
		// polled until null.
		server.leave(11); // 202
		idle();
		assertEquals(0, main.getShows()[0]);
		assertFalse(server.remoteVideoOpen(11, 0));
		assertTrue(row(list, "Zhang Wei") != null);
		waitFor(() -> row(list, "Zhang Wei") == null);
		assertNull(row(list, "Zhang Wei"));
		assertEquals(4, main.userList.size());
	}

	@Test
	public void chairTapsAUsersAudioAndVideo() throws Exception {
		final MainActivity main = enterRoom();
		ListView list = openUsers(main);
		// The chair taps an icon whose drawable is audio_has; the server sees state 2 straight
		// after the click, before idle(), while the icon only changes once idle() delivers the
		// update.
		assertEquals(R.drawable.userl_item_audio_has, icon(row(list, "Li Na"), R.id.useritem_audio));
		row(list, "Li Na").findViewById(R.id.useritem_audio).performClick();
		assertEquals(2, server.getUserInfo(12).audioChannel.bState);
		idle();
		assertEquals(R.drawable.userl_item_audio, icon(row(list, "Li Na"), R.id.useritem_audio));
		row(list, "Li Na").findViewById(R.id.useritem_vedio).performClick();
		idle();
		// The video icon acts on the user's first video channel, index 0.
		assertEquals(2, server.getUserInfo(12).videoChannelList.get(0).bState);
		assertEquals(R.drawable.userl_item_vedio, icon(row(list, "Li Na"), R.id.useritem_vedio));

		server.openGroupRoom(5, "Group A", true, 11); // 214 with 2 for Zhang Wei
		idle();
		// User 11 is now in the group room, so the tap on his audio is refused with the algroup
		// toast and his state stays 2.
		row(list, "Zhang Wei").findViewById(R.id.useritem_audio).performClick();
		assertEquals(main.getString(R.string.userl_title_algroup), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.getUserInfo(11).audioChannel.bState);
		// the group room reaches the popup 5 s later, on the core's own thread
		final ListView groups = (ListView) latestPopup().getContentView().findViewById(R.id.gruopl_listview);
		waitFor(() -> groups.getAdapter().getCount() == 1);

		// the icons of a listener's row, or of an offline user's, do nothing when tapped
		server.setRight(12, 1);
		idle();
		row(list, "Li Na").findViewById(R.id.useritem_audio).performClick();
		row(list, "Chen Jie").findViewById(R.id.useritem_audio).performClick();
		assertEquals(2, server.getUserInfo(12).audioChannel.bState);
		assertEquals(0, server.getUserInfo(13).audioChannel.bState);
		// Through more menu and settings the offline-users checkbox is toggled on; even so, a user
		// who leaves is expected to lose his row.
		click(main, R.id.top_im_more);
		MainTopRightMoreDialog more = next(main);
		click(more, R.id.imageView_setting);
		MainTopRightSetting settings = next(more);
		settings.findViewById(R.id.sett_metting_user).performClick();
		settings.setting_back(null);
		idle();
		server.leave(13);
		waitFor(() -> row(list, "Chen Jie") == null);
		// The message icon of user 14's row must not start any activity.
		row(list, "Zhao Min").findViewById(R.id.useritem_mes).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * The event is created at screen coordinates and then offset back by the view's screen origin,
	 * so getX/getY give x,y inside v while the raw coordinates stay at the screen position.
	 */
	private static void touch(View v, int action, long down, long time, float x, float y) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		// A meta state of 0 means no modifier keys.
		MotionEvent e = MotionEvent.obtain(down, time, action, loc[0] + x, loc[1] + y, 0);
		e.offsetLocation(-loc[0], -loc[1]);
		v.dispatchTouchEvent(e);
	}

	/**
	 * All four events carry the same time, so the second tap falls inside any double-tap window
	 * and no long press can fire.
	 */
	private static void doubleTap(View v) {
		long now = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, now, now, 20, 20);
		touch(v, MotionEvent.ACTION_UP, now, now, 20, 20);
		touch(v, MotionEvent.ACTION_DOWN, now, now, 20, 20);
		touch(v, MotionEvent.ACTION_UP, now, now, 20, 20);
	}

	@Test
	public void presenterVideoInTilesFullScreenAndSwap() throws Exception {
		MainActivity main = enterRoom();
		FrameLayout[] tiles = main.getMainFlayouts();
		// The starting layout has four tiles of the default tile size; the array has room for
		// more, and slot 4 stays null.
		for (int i = 0; i < 4; i++) {
			assertEquals(ScreenInfo.vWidth, tiles[i].getLayoutParams().width);
			assertEquals(ScreenInfo.vHeight, tiles[i].getLayoutParams().height);
		}
		assertNull(tiles[4]);
		// A camera switched on by a user who is not presenter fills no tile, and user 12's camera
		// 0 does not either.
		server.camera(11, 1, true); // not presenter: no tile
		server.camera(12, 0, true); // Li Na's camera: the latest 206 names media id 0
		idle();
		assertEquals(0, main.getShows()[0]);
		server.presenter(11, true);
		idle();
		// Only the camera user 11 switched on, media 1, is opened when he becomes presenter; media
		// 0 stays closed.
		assertTrue(server.remoteVideoOpen(11, 1));
		assertFalse(server.remoteVideoOpen(11, 0));
		// Tile 0 holds exactly the view the server returned for user 11's media 1.
		assertSame(tiles[0].getChildAt(0), server.remoteVideoView(11, 1));
		// a users popup opened now highlights the user shown
		View shown = row(openUsers(main), "Zhang Wei");
		// The shown user's row gets the userl_item_bg background.
		assertEquals(R.drawable.userl_item_bg, shadowOf(shown.getBackground()).getCreatedFromResId());

		// A double tap moves the video into mainFullLayout; a double tap there empties it and puts
		// the same server view back into tile 0.
		doubleTap(tiles[0]);
		assertTrue(main.fullScreenFlag);
		View full = main.findViewById(R.id.mainFullLayout);
		assertTrue(((ViewGroup) full).getChildAt(0) instanceof SurfaceView);
		doubleTap(full);
		assertFalse(main.fullScreenFlag);
		assertEquals(0, ((ViewGroup) full).getChildCount());
		assertSame(tiles[0].getChildAt(0), server.remoteVideoView(11, 1));

		// long press on tile 0, drag onto tile 1, release
		long down = SystemClock.uptimeMillis();
		// The down at (10, 10) is held over 600 ms of event time to count as a long press; the
		// last points add the difference between the two tiles' screen origins, so the release
		// lands at (10, 10) inside tile 1, e.g. tile 0 at (0, 100) and tile 1 at (320, 100) give
		// (330, 10) relative to tile 0.
		int[] from = new int[2], to = new int[2];
		tiles[0].getLocationOnScreen(from);
		tiles[1].getLocationOnScreen(to);
		touch(tiles[0], MotionEvent.ACTION_DOWN, down, down, 10, 10);
		touch(tiles[0], MotionEvent.ACTION_MOVE, down, down + 400, 30, 30);
		touch(tiles[0], MotionEvent.ACTION_MOVE, down, down + 500, 10 + to[0] - from[0], 10 + to[1] - from[1]);
		touch(tiles[0], MotionEvent.ACTION_UP, down, down + 600, 10 + to[0] - from[0], 10 + to[1] - from[1]);
		// The drop moves user 11 from tile 0 to tile 1, and tile 1's child is the surface view the
		// activity keeps at index 1.
		assertEquals(0, main.getShows()[0]);
		assertEquals(11, main.getShows()[1]);
		assertTrue(tiles[1].getChildAt(0) instanceof SurfaceView);
		assertSame(main.getSurfaceViews()[1], tiles[1].getChildAt(0));

		// Switching the shown camera off closes its remote video and empties its tile.
		server.camera(11, 1, false);
		idle();
		assertFalse(server.remoteVideoOpen(11, 1));
		assertEquals(0, main.getShows()[1]);
	}

	@Test
	public void aVideoTheNewLayoutCannotShowIsClosed() throws Exception {
		MainActivity main = enterRoom();
		// Camera 1 on first, then presenter, then camera 0 fills tile 0 with media 1 and tile 1
		// with media 0.
		server.camera(11, 1, true);
		server.presenter(11, true);
		server.camera(11, 0, true); // the presenter's second camera: tile 1
		idle();
		assertEquals(11, main.getShows()[1]);
		click(main, R.id.top_im_more);
		MainTopRightMoreDialog more = next(main);
		click(more, R.id.imageView_square1);
		// receiveResult hands the dialog's result to the meeting screen; the one-tile layout keeps
		// the media in tile 0 (media 1) and closes media 0, which it no longer has room for.
		shadowOf(main).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(1, main.getMediaIDs()[0]);
		assertTrue(server.remoteVideoOpen(11, 1));
		assertFalse(server.remoteVideoOpen(11, 0));

		// in six tiles, tile 0 keeps its span and double size after full screen
		click(main, R.id.top_im_more);
		more = next(main);
		click(more, R.id.imageView_square6);
		shadowOf(main).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		// In six tiles, tile 0 spans two table columns at twice the tile width and must get both
		// back after leaving full screen.
		FrameLayout tile = main.getMainFlayouts()[0];
		doubleTap(tile);
		assertTrue(main.fullScreenFlag);
		doubleTap(main.findViewById(R.id.mainFullLayout));
		TableRow.LayoutParams big = (TableRow.LayoutParams) tile.getLayoutParams();
		assertEquals(2, big.span);
		assertEquals(ScreenInfo.vWidth * 2, big.width);

		// a layout chosen in full screen: a double tap still leaves it
		doubleTap(tile);
		click(main, R.id.top_im_more);
		more = next(main);
		click(more, R.id.imageView_square4);
		shadowOf(main).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		doubleTap(main.findViewById(R.id.mainFullLayout));
		assertFalse(main.fullScreenFlag);
	}

	@Test
	public void localCameraFramesGoToTheCore() throws Exception {
		MainActivity main = enterRoom();
		LocalVideoView view = LocalVideoView.instance;
		// LocalVideoView.instance is expected to sit inside the local video layout after entering.
		assertSame(main.findViewById(R.id.localvediolayout), view.getParent());
		// the device creates the surface and reports its size
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, 120, 90);
		// The camera field is private, so it is read by reflection and kept to check it again
		// after the restart.
		Field f = LocalVideoView.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(view);
		assertTrue(shadowOf(camera).isPreviewing());
		// A 320 by 240 frame in the 12-bit-per-pixel YUV 4:2:0 preview format is 76800 × 3 / 2 =
		// 115200 bytes; one callback writes one frame of exactly that size to the core.
		shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		assertEquals(1, server.framesWritten());
		assertEquals(320 * 240 * 3 / 2, server.bytesWritten());

		// a size the camera lacks: the nearest it has goes to the preview, the frames and the core
		Camera.Parameters p = camera.getParameters();
		// The camera now offers 176x144, 352x288 and 800x600; the settings ask for 640*480, and
		// 800x600 differs by (160, 120) against (288, 192) for 352x288.
		shadowOf(p).initSupportedPreviewSizes();
		shadowOf(p).addSupportedPreviewSize(176, 144);
		shadowOf(p).addSupportedPreviewSize(352, 288);
		shadowOf(p).addSupportedPreviewSize(800, 600);
		camera.setParameters(p);
		ConfigEntity c = ConfigService.LoadConfig(main);
		c.audioNCodec = "24K Codec";
		c.vedioSize = "640*480";
		// seetingAudio is given the whole config, and the width check below shows it applies the
		// video size too.
		UpdateMeetingInfo.seetingAudio(c);
		shadowOf(camera).invokePreviewCallback(new byte[800 * 600 * 3 / 2]);
		// Totals add up: (76800 + 480000) × 3 / 2 = 835200 bytes for both frames.
		assertEquals((320 * 240 + 800 * 600) * 3 / 2, server.bytesWritten());
		assertEquals(800, server.videoSetting().nWidth);

		// the surface comes back after the app returns; one camera opens again after a stop
		view.surfaceDestroyed(view.getHolder());
		view.surfaceCreated(view.getHolder());
		// Registering camera 0 gives the shadow one camera, so openCamera after stopCamera has one
		// to open again.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		view.stopCamera();
		view.openCamera();
		assertTrue(f.get(view) != null);
	}

	@Test
	public void videoListOpensAndClosesAUsersCamera() throws Exception {
		// the video button shows only in server login mode, chosen in the network settings
		MainTopRightMoreDialog menu = Robolectric.buildActivity(MainTopRightMoreDialog.class).setup().get();
		// A menu built before any settings change hides the video button.
		assertEquals(View.GONE, menu.findViewById(R.id.imageView_vedio).getVisibility());
		StartTheMiddleTierActivity start = startApp();
		click(start, R.id.btnSetting);
		NetSetActivity net = next(start);
		// Row rl4 selects server login mode; the first child of its parent finishes the settings
		// screen, which saves the choice.
		click(net, R.id.network_set_rl4);
		((ViewGroup) net.findViewById(R.id.network_set_rl4).getParent()).getChildAt(0).performClick();
		assertTrue(net.isFinishing());

		MainActivity main = enterRoom();
		click(main, R.id.top_im_more);
		// The request is peeked before next() consumes it, because receiveResult needs the
		// original request intent.
		ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		MainTopRightMoreDialog more = next(main);
		assertEquals(View.VISIBLE, more.findViewById(R.id.imageView_vedio).getVisibility());
		click(more, R.id.imageView_vedio);
		assertTrue(more.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());

		// The video list popup holds one button per remote camera; button 1 is user 11's second
		// camera.
		ViewGroup buttons = (ViewGroup) latestPopup().getContentView().findViewById(R.id.video_list);
		assertEquals(3, buttons.getChildCount()); // Zhang Wei's two cameras, Li Na's one
		Button desk = (Button) buttons.getChildAt(1);
		assertEquals("Open Desk camera", desk.getText().toString());
		// Each tap toggles the camera and flips the label between Open and Close; opening fills
		// tile 0, closing empties it.
		desk.performClick();
		idle();
		assertTrue(server.remoteVideoOpen(11, 1));
		assertEquals(11, main.getShows()[0]);
		assertEquals("Close Desk camera", desk.getText().toString());
		desk.performClick();
		idle();
		assertFalse(server.remoteVideoOpen(11, 1));
		assertEquals(0, main.getShows()[0]);
		assertEquals("Open Desk camera", desk.getText().toString());
	}

	@Test
	public void exitButtonLogsOut() throws Exception {
		MainActivity main = enterRoom();
		click(main, R.id.topbar_exit_btn);
		assertTrue(main.isFinishing());
		// Logging out clears the local id and returns the core to APP_STEP_NONE.
		assertEquals(0, server.localId());
		assertEquals(AppStep.APP_STEP_NONE, MeetingCore.appStep);
	}

	@Test
	public void kickedRoomClosedOrSessionLostEndTheMeeting() throws Exception {
		// toasts[i] holds the toast expected for case i: kicked, room closed, session dropped.
		int[] toasts = { R.string.exit_rmessgage, R.string.close_room, R.string.login_conn_error };
		for (int i = 0; i < 3; i++) {
			// Each case enters the room afresh, since the previous one ended the meeting.
			MainActivity main = enterRoom();
			if (i == 0) {
				server.kick(11);
			} else if (i == 1) {
				server.closeRoom();
			} else {
				server.dropSession();
			}
			idle();
			assertTrue(main.isFinishing());
			assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertEquals(0, server.localId());
		}
	}

	/**
	 * Builds a user with only the fields the comparator reads.
	 */
	private static RoomUserInfo user(int id, String name, int state, int seat, int level, int right) {
		RoomUserInfo u = new RoomUserInfo();
		u.nUserID = id;
		u.strNickName = name;
		u.bUserState = state;
		u.nSeatList = seat;
		u.bUserLevel = level;
		u.bUserRight = right;
		return u;
	}

	@Test
	public void usersSortLocalFirstThenStateSeatLevelRightName() {
		List<RoomUserInfo> users = new ArrayList<RoomUserInfo>(Arrays.asList(
				user(1, "Local", 1, 0, 0, 1), user(2, "Seat2", 0, 2, 0, 1), user(3, "Seat5", 0, 5, 0, 1),
				user(4, "Level3", 0, 0, 3, 1), user(5, "Chair", 0, 0, 1, 3), user(6, "anna", 0, 0, 1, 2),
				user(7, "Bob", 0, 0, 1, 2), user(8, "Offline", 1, 1, 9, 3)));
		// The list is reversed first so a correct result cannot come from input order.
		Collections.reverse(users);
		// User 1 leads although his state, 1, matches the offline user's; among state 0, seats 2
		// and 5 rank before seat 0, then higher level, then higher right, then name ignoring case,
		// since plain compareTo would put "Bob" (B = 66) before "anna" (a = 97).
		Collections.sort(users, new RoomUserComparator(1));
		List<String> names = new ArrayList<String>();
		for (RoomUserInfo u : users) {
			names.add(u.strNickName);
		}
		assertEquals(Arrays.asList("Local", "Seat2", "Seat5", "Level3", "Chair", "anna", "Bob", "Offline"), names);
	}
}
