/*
 * Covers group rooms and screen sharing inside a meeting. MeetingServer opens and closes group
 * rooms, calls users back to the main room, and starts and stops a remote share. The tests read
 * the user and group lists from the latest popup window, the tip on the loading dialog, and the
 * share view and rectangle that MeetingServer records. Some events come from the core's own
 * threads, so the tests poll by sleeping and idling the main looper.
 */
package com.garralio.fastmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.fastmeeting.ui.ChatActivity;
import com.garralio.fastmeeting.ui.MainActivity;
import com.garralio.fastmeeting.wb.ScreenShareView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class GroupRoomAndShareTest extends AppTestBase {
	private MainActivity main;

	private ListView popupList(int id) {
		// Popup windows are tracked by the application, so the list is read from the one opened
		// most recently.
		return (ListView) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(id);
	}

	private List<String> shownUsers() {
		ListAdapter users = popupList(R.id.userl_listview).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < users.getCount(); i++) {
			names.add(((RoomUserInfo) users.getItem(i)).strNickName);
		}
		return names;
	}

	private String loadingTip() {
		Dialog loading = ShadowDialog.getLatestDialog();
		// This runs after idle, so the loading dialog must already be hidden, while its tip still
		// tells which step it covered.
		assertFalse(loading.isShowing());
		return ((TextView) loading.findViewById(R.id.loading_tips)).getText().toString();
	}

	@Test
	public void groupRoomIsListedEnteredLeftAndClosed() throws Exception {
		main = enterRoom();
		server.addWhiteboard(501, 0, "Plan", 1);
		server.openGroupRoom(900, "Design review group", true, 12);
		server.openGroupRoom(901, "QA", false);
		idle();
		click(main, R.id.top_im_pop);
		ListView groups = popupList(R.id.gruopl_listview);
		// Polls up to 160 times at 50 ms, about 8 s, until both rooms are listed.
		for (int i = 0; i < 160 && groups.getAdapter().getCount() < 2; i++) {
			Thread.sleep(50);
			idle();
		}
		// each group room comes from its own thread: either may be listed first
		int first = ((GroupRoomInfo) groups.getAdapter().getItem(0)).nRoomID == 900 ? 0 : 1;
		View design = groups.getAdapter().getView(first, null, groups);
		View qa = groups.getAdapter().getView(1 - first, null, groups);
		// A long theme is cut to ten characters plus three dots: "Design rev" is ten characters.
		assertEquals("Design rev...", ((TextView) design.findViewById(R.id.groupitem_theme)).getText().toString());
		assertEquals("QA", ((TextView) qa.findViewById(R.id.groupitem_theme)).getText().toString());
		// Room 901 was opened with false, and its row shows no enter icon.
		assertNull(((ImageView) qa.findViewById(R.id.groupitem_enter)).getDrawable());

		design.findViewById(R.id.groupitem_enter).performClick();
		idle();
		assertEquals(main.getString(R.string.loading_entergroup), loadingTip());
		// placeId is the room the local user is in: group room 900 after entering, then main room
		// 1001 after the call back.
		assertEquals(900, server.placeId());
		assertEquals(List.of("Chair Wang", "Li Na"), shownUsers());
		// getListMap is empty inside the group room and has one entry again after the return.
		assertTrue(main.getListMap().isEmpty());

		server.callToMainRoom();
		idle();
		assertEquals(main.getString(R.string.loading_exitroom), loadingTip());
		assertEquals(1001, server.placeId());
		assertEquals(4, shownUsers().size());
		assertEquals(1, main.getListMap().size());

		server.closeGroupRoom(900);
		idle();
		assertEquals(1, groups.getAdapter().getCount());
		assertEquals(901, ((GroupRoomInfo) groups.getAdapter().getItem(0)).nRoomID);
	}

	/** Fingers at the given points of the view (x0, y0[, x1, y1]), sent through the window. */
	private static void touch(View view, int action, float... xy) {
		// getLocationInWindow turns the view-relative points into window coordinates, because the
		// event is dispatched from the root view.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[0] + xy[2 * i];
			coords[i].y = at[1] + xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// One event carries all n pointers. For a second finger, the action must also carry that
		// pointer's index.
		MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void screenShareIsShownMovedScaledControlledAndEnded() throws Exception {
		main = enterRoom();
		server.shareScreen(11, true);
		idle();
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.sharScreenFullLayout);
		assertEquals(View.VISIBLE, layout.getVisibility());
		ScreenShareView view = (ScreenShareView) layout.getChildAt(0);
		assertSame(view, server.shareView());
		assertEquals(11, server.shareViewId());
		View chat = main.findViewById(R.id.top_im_message); // the top bar stays above the share
		touch(chat, MotionEvent.ACTION_DOWN, 10, 10);
		touch(chat, MotionEvent.ACTION_UP, 10, 10);
		idle();
		// The touch reached the chat button above the share and started ChatActivity.
		assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 130, 120);
		// A drag of 30, 20 moves the rectangle by the same offset, and its size stays 640 by 480.
		assertEquals(new Rect(30, 20, 670, 500), server.getViewRect());
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		touch(view, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		// The fingers spread from 100 px to 200 px apart, a factor of 2, about their midpoint
		// (150, 100). For example, x 30 becomes 150 + (30 - 150) * 2 = -90, so 640x480 grows to
		// 1280x960.
		assertEquals(new Rect(-90, -60, 1190, 900), server.getViewRect());

		server.remoteControl(11, server.localId(), "1");
		idle();
		// Remote control is checked only through the log line MainActivity writes for it.
		assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
				.anyMatch(l -> l.msg.startsWith("shareScrrenControl src=11,dst=" + server.localId())));

		server.shareScreen(11, false);
		idle();
		assertEquals(View.GONE, layout.getVisibility());
		assertEquals(0, layout.getChildCount());
		assertNull(server.shareView());
	}

	@Test
	public void presenterLeavingEndsHisShare() throws Exception {
		main = enterRoom();
		server.presenter(11, true);
		server.shareScreen(11, true);
		idle();
		server.leave(11);
		idle();
		// The share ends as soon as its presenter leaves, before the user is removed.
		assertEquals(View.GONE, main.findViewById(R.id.sharScreenFullLayout).getVisibility());
		assertNull(server.shareView());
		// his removal comes 3 s later from the core's own thread: let it land in this test
		for (int i = 0; i < 100 && main.OnGetUser(11) != null; i++) {
			Thread.sleep(50);
			idle();
		}
	}
}
