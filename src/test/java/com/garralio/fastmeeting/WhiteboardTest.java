/*
 * Drives MainActivity's whiteboard after the test base's enterRoom. A three-page board announced
 * by the server is opened from its thumbnail, and touches sent to the decor view draw, erase and
 * swipe; each result is checked in the server's state and in the views. Other tests cover deleting
 * a board through its dialog and the file list across a group-room visit. Legacy graphics makes a
 * canvas record its calls, which the drawing checks read.
 */
package com.garralio.fastmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.fastmeeting.domain.MeetingDocResource;
import com.garralio.fastmeeting.ui.MainActivity;
import com.garralio.fastmeeting.wb.CWBView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

// the page's drawing is read from the canvas's history: native graphics has no Linux Arm build
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WhiteboardTest extends AppTestBase {
	/**
	 * Set by openBoard or by the test itself; every helper below reads it, so a room must be
	 * entered first.
	 */
	private MainActivity main;

	/** Enters the room with a board of three pages and opens it from its thumbnail. */
	private ViewGroup openBoard() throws Exception {
		main = enterRoom();
		server.addWhiteboard(501, 0, "Plan", 3);
		// addWhiteboard only queues the board's messages; idling lets the activity handle them
		// before the thumbnail is looked up.
		idle();
		click(main, R.id.top_im_wb);
		thumbs().getChildAt(0).findViewById(R.id.gallery).performClick();
		idle();
		return (ViewGroup) main.findViewById(R.id.mainWBLayout);
	}

	private ViewGroup thumbs() {
		return (ViewGroup) main.findViewById(R.id.container);
	}

	private View page() {
		// Depends on the layout's nesting: the page is the first child, two levels down, of the
		// board view that is mainWBLayout's first child.
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.mainWBLayout)).getChildAt(0)).getChildAt(0)).getChildAt(0);
	}

	private String pageIndex() {
		return ((TextView) main.findViewById(R.id.page_index)).getText().toString();
	}

	/** A finger down at (x0, y0) on the page, moved to and lifted at (x1, y1), in page coordinates. */
	private void stroke(int x0, int y0, int x1, int y1) {
		// Page coordinates are shifted by the page's place in the window, so with the page at (0,
		// 100), stroke(100, 200, ...) touches down at (100, 300).
		int[] at = new int[2];
		page().getLocationInWindow(at);
		View decor = main.getWindow().getDecorView();
		touch(decor, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0);
		if (x0 != x1 || y0 != y1) {
			touch(decor, MotionEvent.ACTION_MOVE, at[0] + x1, at[1] + y1);
		}
		touch(decor, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1);
		idle();
	}

	private static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private View popup() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void boardFromServerOpensFullSizeFromItsThumbnail() throws Exception {
		ViewGroup wb = openBoard();
		assertEquals("501", main.getListMap().get(0).get("wbID"));
		assertEquals(1, thumbs().getChildCount());
		assertEquals(View.VISIBLE, wb.getVisibility());
		assertEquals("501", ((CWBView) wb.getChildAt(0)).getTag());
		assertEquals("1/3", pageIndex());
	}

	@Test
	public void toolboxPenColourAndEraserDrawOnThePage() throws Exception {
		openBoard();
		// A tap shows the toolbox; edit picks the pen, and the popup's red swatch picks its
		// colour.
		stroke(180, 300, 180, 300);
		assertEquals(View.VISIBLE, main.findViewById(R.id.toolbox).getVisibility());
		click(main, R.id.edit);
		click(main, R.id.color);
		popup().findViewById(R.id.color_red).performClick();
		stroke(100, 200, 150, 260);
		// Down at (100, 200), then move and up at (150, 260), give the server one stroke on page
		// 1.
		assertEquals(1, server.strokeCount(501, 1));
		// The page draws into a bitmap-backed canvas, whose recorded history must hold one path in
		// solid red.
		Canvas shown = new Canvas(Bitmap.createBitmap(page().getWidth(), page().getHeight(), Bitmap.Config.ARGB_8888));
		page().draw(shown);
		assertEquals(1, shadowOf(shown).getPathPaintHistoryCount());
		assertEquals(main.getResources().getColor(R.color.solid_red), shadowOf(shown).getDrawnPathPaint(0).getColor());

		// The eraser line from (100, 260) to (150, 200) crosses the stroke near (125, 230), which
		// removes it.
		click(main, R.id.eraser);
		stroke(100, 260, 150, 200);
		assertEquals(0, server.strokeCount(501, 1));

		// an L: its leg straight down from the start is drawn too, and the eraser finds it there
		click(main, R.id.edit);
		int[] at = new int[2];
		page().getLocationInWindow(at);
		View decor = main.getWindow().getDecorView();
		touch(decor, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 200);
		touch(decor, MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 300);
		// Up lands away from the move's point, so the horizontal leg comes from the up alone.
		touch(decor, MotionEvent.ACTION_UP, at[0] + 200, at[1] + 300);
		idle();
		assertEquals(1, server.strokeCount(501, 1));
		click(main, R.id.eraser);
		// This line crosses the vertical leg at (100, 280), 20 above the horizontal leg.
		stroke(80, 280, 120, 280);
		assertEquals(0, server.strokeCount(501, 1));
	}

	@Test
	public void onlyThePresenterTurnsPagesBySwiping() throws Exception {
		ViewGroup wb = openBoard();
		stroke(180, 300, 180, 300); // a tap shows the toolbox
		click(main, R.id.edit);
		click(main, R.id.edit); // a second tap on the pen in use: swipes turn pages again
		// A 200-pixel swipe to the left: without the presenter role, the page stays at 1 on both
		// sides and nothing is drawn.
		stroke(300, 300, 100, 300);
		assertEquals("1/3", pageIndex());
		assertEquals(1, server.wbGetCurrPage(501));
		assertEquals(0, server.strokeCount(501, 1));

		// The local user takes the presenter role, and the same swipe then turns to page 2.
		server.presenter(server.localId(), true);
		idle();
		stroke(300, 300, 100, 300);
		assertEquals("2/3", pageIndex());
		assertEquals(2, main.currPage);
		assertEquals(2, server.wbGetCurrPage(501));
		// the rebuilt board stays below the toolbox that shows the page number
		ViewGroup root = (ViewGroup) wb.getParent();
		assertTrue(root.indexOfChild(main.findViewById(R.id.toolbox)) > root.indexOfChild(wb));
	}

	@Test
	public void deletingABoardAsksFirstThenClosesIt() throws Exception {
		openBoard();
		click(main, R.id.top_im_wb);
		thumbs().getChildAt(0).findViewById(R.id.delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.wb_delete), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The removal is awaited for at most 160 rounds of 50 ms (8 s), idling each round and
		// stopping once no thumbnail is left.
		for (int i = 0; i < 160 && thumbs().getChildCount() > 0; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(0, thumbs().getChildCount());
		assertTrue(main.getListMap().isEmpty());
		assertEquals(0, server.wbGetTotalPage(501));
		assertEquals(View.GONE, main.findViewById(R.id.mainWBLayout).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void meetingFilesAreKeptAndListed() throws Exception {
		main = enterRoom(); // no board: the top bar's whiteboard button shows the toolbox
		// Of these entries, f2 and d2 are deleted, and f1 is renamed and moved into d1, leaving
		// the two entries checked below.
		server.addFolder("d1", "", "Docs");
		server.addFile("f1", "", "agenda.doc", "Agenda");
		server.addFile("f2", "d1", "old.doc", "Old notes");
		server.addFolder("d2", "", "Drafts");
		server.deleteFile("f2");
		server.deleteFolder("d2");
		server.rename("f1", "Agenda v2");
		server.move("f1", "d1");
		idle();
		click(main, R.id.top_im_wb);
		assertEquals(View.VISIBLE, main.findViewById(R.id.toolbox).getVisibility());
		click(main, R.id.meetingdoc);
		ListView list = (ListView) popup().findViewById(R.id.file_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Docs", list.getAdapter().getItem(0));
		assertEquals("Agenda v2", list.getAdapter().getItem(1));
		assertEquals(Color.WHITE, ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());
		// docList is private, so reflection reads it; parentId d1 on its second entry shows that
		// the move reached the app.
		Field docs = MainActivity.class.getDeclaredField("docList");
		docs.setAccessible(true);
		List<MeetingDocResource> held = (List<MeetingDocResource>) docs.get(main);
		assertEquals("d1", held.get(1).parentId);

		// a group room holds its own files; back in the main room each file is listed once
		server.openGroupRoom(900, "Design review group", true);
		// held is the list read earlier, so these checks pass only if the activity empties and
		// refills that same list rather than replacing it.
		server.callToGroupRoom(900);
		idle();
		assertEquals(900, server.placeId());
		assertTrue(held.isEmpty());
		server.callToMainRoom();
		idle();
		assertEquals(2, held.size());
	}
}
