package com.garralio.fastmeeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.fastmeeting.adapter.LocalVideoView;
import com.garralio.fastmeeting.domain.AppStep;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.stub.MeetingServer;
import com.garralio.fastmeeting.ui.AccountLogin;
import com.garralio.fastmeeting.ui.ChatActivity;
import com.garralio.fastmeeting.ui.ExternalDEvicebootActivity;
import com.garralio.fastmeeting.ui.MainActivity;
import com.garralio.fastmeeting.ui.MainTopRightMoreDialog;
import com.garralio.fastmeeting.ui.MainTopRightSetting;
import com.garralio.fastmeeting.ui.SelectRoomActivity;
import com.garralio.fastmeeting.ui.SettingMediaSynthetic;
import com.garralio.fastmeeting.ui.StartTheMiddleTierActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Resets the app's static state and the stand-in server before each test, and walks the app's
 * screens as a user would: each screen is started from the intent the previous one sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {
	protected MeetingServer server;

	@Before
	public void resetState() throws Exception {
		MeetingServer.reset();
		server = MeetingServer.get();
		setStatic(MeetingCore.class, "mHandler", null);
		setStatic(MeetingCore.class, "bInitizlized", false);
		MeetingCore.appStep = AppStep.APP_STEP_NONE;
		MeetingCore.remoteAudioFlag = true;
		MeetingCore.remoteVedioFlag = true;
		ScreenInfo.DisplayMode = 4;
		AccountLogin.instance = null;
		SelectRoomActivity.instance = null;
		SelectRoomActivity.mActivities.clear();
		SelectRoomActivity.setLsRoom(null);
		ExternalDEvicebootActivity.instance = null;
		StartTheMiddleTierActivity.instance = null;
		MainActivity.instance = null;
		MainActivity.localUserInfo = null;
		MainActivity.chatMsgList.clear();
		ChatActivity.instance = null;
		MainTopRightMoreDialog.instance = null;
		MainTopRightSetting.instance = null;
		SettingMediaSynthetic.instance = null;
		LocalVideoView.instance = null;
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs what is posted to the main thread, the core's messages among them. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's tasks until done holds, for up to 8 s: for what the core's own threads post. */
	protected static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Starts the launcher activity without extras: the start screen. */
	protected StartTheMiddleTierActivity startApp() {
		return Robolectric.buildActivity(StartTheMiddleTierActivity.class).setup().get();
	}

	/**
	 * Runs the main thread's tasks one by one until one of them starts an activity, then starts
	 * that activity, as Android would, before the tasks after it run. Entering a room needs this:
	 * the core reports the room's users right after the meeting screen is asked for.
	 */
	protected static <T extends Activity> T runUntilStarted(Activity from) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (shadowOf(from).peekNextStartedActivity() == null && !looper.isIdle()) {
			looper.runOneTask();
		}
		return next(from);
	}

	/** Starts the activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Clicks the view that shows the string textId: for the buttons that have no id. */
	protected static void clickText(Activity a, int textId) {
		String text = a.getString(textId);
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (text.contentEquals(((TextView) v).getText())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** Start screen, "account", name and password, login: returns the room list. */
	protected SelectRoomActivity loginAccount(String user, String password) throws Exception {
		AccountLogin login = openAccountLogin();
		type(login, R.id.login_user_edit, user);
		type(login, R.id.login_passwd_edit, password);
		click(login, R.id.btn_log);
		idle();
		return next(login);
	}

	protected AccountLogin openAccountLogin() throws Exception {
		StartTheMiddleTierActivity start = startApp();
		click(start, R.id.btnAccount);
		return next(start);
	}

	/** Logs in as the chair and enters the room "Project weekly". */
	protected MainActivity enterRoom() throws Exception {
		return enterRoom("chair", "chair123", "Project weekly");
	}

	/** Logs in, taps the named room in the list and returns the meeting screen it opens. */
	protected MainActivity enterRoom(String user, String password, String room) throws Exception {
		SelectRoomActivity rooms = loginAccount(user, password);
		tapRoom(rooms, room);
		MainActivity main = runUntilStarted(rooms);
		idle();
		return main;
	}

	protected static void tapRoom(SelectRoomActivity rooms, String name) {
		ListView list = (ListView) rooms.findViewById(R.id.room_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((RoomInfo) list.getAdapter().getItem(i)).getStrRoomName())) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no room " + name);
	}
}
