/*
 * Walks the login paths: account and password, meeting ID with a nickname, and a start by another
 * app with extras, along with the network setting that picks the server. Each path is checked for
 * what it opens, what the loading dialog and toasts say, and what MeetingServer records as the
 * local user and place. customServer saves a server address, and later logins read it, so a test
 * that sets one changes where all its following logins go.
 */
package com.garralio.fastmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.fastmeeting.engine.ConfigService;
import com.garralio.fastmeeting.ui.AccountLogin;
import com.garralio.fastmeeting.ui.ExternalDEvicebootActivity;
import com.garralio.fastmeeting.ui.LoginActivity;
import com.garralio.fastmeeting.ui.MainActivity;
import com.garralio.fastmeeting.ui.MettingLogin;
import com.garralio.fastmeeting.ui.NetSetActivity;
import com.garralio.fastmeeting.ui.SelectRoomActivity;
import com.garralio.fastmeeting.ui.StartTheMiddleTierActivity;
import com.garralio.fastmeeting.util.ProtocolError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginTest extends AppTestBase {
	private static void assertToast(int id) {
		// Compares against the latest toast only, so each check must follow the action that raised
		// it.
		assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void waitMs(long ms) {
		// Advances the main looper's clock by ms and runs delayed tasks that come due, unlike
		// idle, which runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** NetSetActivity: custom server address, saved on back. */
	private void customServer(String address) throws Exception {
		StartTheMiddleTierActivity start = startApp();
		click(start, R.id.btnSetting);
		NetSetActivity net = next(start);
		click(net, R.id.network_set_rl2);
		type(net, R.id.network_set_ip, address);
		clickText(net, R.string.back);
	}

	private MettingLogin openMeetingLogin() throws Exception {
		StartTheMiddleTierActivity start = startApp();
		click(start, R.id.btnMeeting);
		return next(start);
	}

	/** The launcher started by another app with these extras (name, value, ...); returns what it opens. */
	private static <T extends Activity> T startWith(String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartTheMiddleTierActivity.class);
		// Extras are read in name and value pairs.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// Returns whatever the launcher starts next, which depends on the extras given.
		return next(Robolectric.buildActivity(StartTheMiddleTierActivity.class, intent).setup().get());
	}

	@Test
	public void accountLoginShowsLoadingThenRoomListAndRemembersPassword() throws Exception {
		AccountLogin login = openAccountLogin();
		type(login, R.id.login_user_edit, "chair");
		type(login, R.id.login_passwd_edit, "chair123");
		click(login, R.id.login_passwd_remeber);
		click(login, R.id.btn_log);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is already showing before idle, while the login is still pending.
		assertTrue(loading.isShowing());
		assertEquals(login.getString(R.string.loading_login), text(loading.getWindow().getDecorView(), R.id.loading_tips));
		idle();
		SelectRoomActivity rooms = next(login);
		assertFalse(loading.isShowing());
		assertEquals(3, ((ListView) rooms.findViewById(R.id.room_list)).getAdapter().getCount());
		// A logged-in session has a non-zero local ID.
		assertNotEquals(0, server.localId());

		AccountLogin again = openAccountLogin();
		assertEquals("chair", text(again.getWindow().getDecorView(), R.id.login_user_edit));
		assertEquals("chair123", text(again.getWindow().getDecorView(), R.id.login_passwd_edit));
		assertTrue(((CheckBox) again.findViewById(R.id.login_passwd_remeber)).isChecked());

		// unchecked, the saved password is forgotten
		click(again, R.id.login_passwd_remeber);
		click(again, R.id.btn_log);
		// The config is saved on the login click itself, with the password cleared.
		assertEquals("", ConfigService.LoadConfig(again).password);
	}

	@Test
	public void accountLoginRefusals() throws Exception {
		AccountLogin login = openAccountLogin();
		// The checks run in order: an empty user name first, then an empty password, and both come
		// before any dialog or server call.
		click(login, R.id.btn_log);
		idle();
		assertToast(R.string.login_acct_noinput);
		type(login, R.id.login_user_edit, "chair");
		click(login, R.id.btn_log);
		idle();
		assertToast(R.string.login_pwd_noinput);
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.login_passwd_edit, "wrong");
		click(login, R.id.btn_log);
		idle();
		// A wrong password and an unknown user each get their own result text, and neither logs
		// in.
		assertToast(R.string.RESULT_VERIFYFAILED);
		type(login, R.id.login_user_edit, "nobody");
		click(login, R.id.btn_log);
		idle();
		assertToast(R.string.RESULT_USERNOTFOUND);
		assertEquals(0, server.localId());
		assertNull(shadowOf(login).getNextStartedActivity());

		// the custom server from the network settings is used: not this machine
		customServer("10.1.2.3");
		login = openAccountLogin();
		type(login, R.id.login_user_edit, "chair");
		type(login, R.id.login_passwd_edit, "chair123");
		click(login, R.id.btn_log);
		idle();
		// With no server at that address, the login ends in login_conn_error and the dialog is
		// hidden.
		assertToast(R.string.login_conn_error);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void roomListShowsRoomsMostUsersFirstAndEntersOne() throws Exception {
		// a room screen opened without a list shows the list that comes later
		SelectRoomActivity empty = Robolectric.buildActivity(SelectRoomActivity.class).setup().get();
		RoomInfoList later = new RoomInfoList();
		later.lsRoomInfo.add(new RoomInfo());
		// Delivers a one-room list straight to the screen's handler, and after idle its adapter
		// shows that room.
		empty.OnMettingGetRoomListMessage(later);
		idle();
		assertEquals(1, ((ListView) empty.findViewById(R.id.room_list)).getAdapter().getCount());

		SelectRoomActivity rooms = loginAccount("chair", "chair123");
		ListView list = rooms.findViewById(R.id.room_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row reads as the name and then users/limit, for example 3/10.
			rows.add(text(row, R.id.roomItem_name) + " " + text(row, R.id.roomItem_user));
		}
		// rooms with as many users keep the server's order
		assertEquals(Arrays.asList("Project weekly 3/10", "Board room 3/3", "Training 2/6"), rows);

		tapRoom(rooms, "Project weekly");
		// The enter-room dialog shows right after the tap, before the meeting screen starts.
		assertEquals(rooms.getString(R.string.loading_enterroom),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.loading_tips));
		// runUntilStarted starts the meeting screen as soon as it is asked for, before the core's
		// user reports that follow it are run.
		MainActivity main = runUntilStarted(rooms);
		idle();
		assertSame(main, MainActivity.instance);
		assertEquals(1001, server.placeId());
		// The room list closes once the meeting screen opens.
		assertTrue(rooms.isFinishing());
	}

	@Test
	public void fullRoomAndBackKeyLogOut() throws Exception {
		SelectRoomActivity rooms = loginAccount("chair", "chair123");
		tapRoom(rooms, "Board room");
		idle();
		// Board room is at 3/3, so entering is refused with the room-overflow text.
		assertToast(R.string.RESULT_ROOMOVERFLOW);
		assertTrue(rooms.isFinishing());
		// The refusal also logs out: the local ID is back to 0 and the list closes.
		assertEquals(0, server.localId());
		assertNull(shadowOf(rooms).getNextStartedActivity());

		rooms = loginAccount("chair", "chair123");
		assertNotEquals(0, server.localId());
		// The back key on the room list ends the session as well.
		rooms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(rooms.isFinishing());
		assertEquals(0, server.localId());
	}

	@Test
	public void meetingIdLoginEntersTheRoomUnderTheNicknameThroughTheCustomServer() throws Exception {
		customServer("127.0.0.1");
		MettingLogin login = openMeetingLogin();
		type(login, R.id.login_roomid, "1003");
		type(login, R.id.login_metting_display, "Guest");
		clickText(login, R.string.login);
		// This path has no room list: the login screen opens the meeting screen directly.
		MainActivity main = runUntilStarted(login);
		idle();
		assertSame(main, MainActivity.instance);
		assertEquals(1003, server.placeId());
		// The typed nickname becomes the local user's nickname on the server.
		assertEquals("Guest", server.getUserInfo(server.localId()).strNickName);
	}

	@Test
	public void meetingIdLoginRefusals() throws Exception {
		MettingLogin login = openMeetingLogin();
		clickText(login, R.string.login);
		// The room ID is checked before the nickname, and both answer at once, so no idle is
		// needed.
		assertToast(R.string.login_roomid_noinput);
		type(login, R.id.login_roomid, "9999");
		clickText(login, R.string.login);
		assertToast(R.string.login_nickname_noinput);
		type(login, R.id.login_metting_display, "Guest");
		clickText(login, R.string.login);
		idle();
		assertToast(R.string.RESULT_ROOMNOTFOUND);
		type(login, R.id.login_roomid, "99999999999"); // no int: no room either
		clickText(login, R.string.login);
		// No idle is needed here: a number that does not fit in an int is refused at once.
		assertToast(R.string.RESULT_ROOMNOTFOUND);
		assertNull(shadowOf(login).getNextStartedActivity());
		// No refusal entered a room, so placeId is still 0.
		assertEquals(0, server.placeId());
	}

	@Test
	public void externalStartLogsInByItselfThroughTheCustomServer() throws Exception {
		customServer("127.0.0.1");
		ExternalDEvicebootActivity external = startWith("userName", "chair", "userPwd", "chair123");
		// 100 ms of looper time lets the login finish and the room list be started.
		waitMs(100);
		SelectRoomActivity rooms = next(external);
		assertEquals(3, ((ListView) rooms.findViewById(R.id.room_list)).getAdapter().getCount());
		assertNotEquals(0, server.localId());
		tapRoom(rooms, "Board room"); // full: the session ends, and its room list closes
		idle();
		assertTrue(rooms.isFinishing());
	}

	@Test
	public void externalStartFailuresCloseAfterTwoSecondsAndIncompleteExtrasOpenLogin() throws Exception {
		ExternalDEvicebootActivity external = startWith("userName", "chair", "userPwd", "wrong");
		waitMs(100);
		// The failure toast shows within 100 ms, and the screen finishes only after 2 s more.
		assertToast(R.string.RESULT_VERIFYFAILED);
		assertFalse(external.isFinishing());
		waitMs(2000);
		assertTrue(external.isFinishing());

		external = startWith("userName", "chair", "userPwd", "chair123", "svrAddress", "10.1.2.3", "svrPort", "1089");
		waitMs(100);
		assertToast(R.string.login_conn_error);
		assertFalse(external.isFinishing());
		waitMs(2000);
		assertTrue(external.isFinishing());

		// Without a password, or with an address but no port, the launcher opens LoginActivity
		// instead.
		assertEquals(LoginActivity.class, startWith("userName", "chair").getClass());
		assertEquals(LoginActivity.class, startWith("userName", "chair", "userPwd", "x", "svrAddress", "127.0.0.1").getClass());
	}

	@Test
	public void everyProtocolCodeShowsItsResultText() throws Exception {
		// Every WPROTOCOL_RESULT_X field must map through switchResult to R.string.RESULT_X, the
		// name with WPROTOCOL_ dropped.
		for (Field f : ProtocolError.class.getDeclaredFields()) {
			if (!f.getName().startsWith("WPROTOCOL_RESULT_")) continue;
			f.setAccessible(true);
			// getField throws if no string of that name exists, which fails the test for a code
			// with no text.
			int id = R.string.class.getField(f.getName().substring("WPROTOCOL_".length())).getInt(null);
			assertEquals(f.getName(), id, ProtocolError.switchResult(f.getInt(null)));
			assertFalse(RuntimeEnvironment.getApplication().getString(id).isEmpty());
		}
		// A code with no constant falls back to RESULT_UNKNOWN.
		assertEquals(R.string.RESULT_UNKNOWN, ProtocolError.switchResult(0x7777));
	}
}
