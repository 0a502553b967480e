/*
 * Drives the chat screen from inside a meeting: sending to everyone, picking one recipient from
 * the user popup or the picker dialog, and receiving what MeetingServer sends. Each test enters
 * the room through AppTestBase. Rows are read through the list adapter's getView, so the checked
 * text is what a row would show. History lives in MainActivity.chatMsgList, so a reopened chat
 * screen still lists earlier messages.
 */
package com.garralio.fastmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralio.fastmeeting.domain.ChatMsgEntity;
import com.garralio.fastmeeting.ui.ChatActivity;
import com.garralio.fastmeeting.ui.ChatSelectUserDialog;
import com.garralio.fastmeeting.ui.MainActivity;

import org.junit.Test;

public class ChatTest extends AppTestBase {
	/** The texts of row i of the list: time, who, what. */
	private static String[] row(ListView list, int i) {
		// Builds a fresh row view for index i instead of reading a visible child, so rows can be
		// checked without the list being laid out.
		View v = list.getAdapter().getView(i, null, list);
		return new String[] { text(v, R.id.tv_sendtime), text(v, R.id.tv_chatobj), text(v, R.id.tv_chatcontent) };
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean received(ListView list, int i) {
		// The tests read getMsgType as true for a message received from another user and false for
		// one sent from this device.
		return ((ChatMsgEntity) list.getAdapter().getItem(i)).getMsgType();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.chat_listview);
	}

	private ChatActivity openChat(MainActivity main) throws Exception {
		click(main, R.id.top_im_message);
		return next(main);
	}

	@Test
	public void sendsToEveryone() throws Exception {
		MainActivity main = enterRoom();
		ChatActivity chat = openChat(main);
		assertEquals(MainActivity.localUserInfo.nUserID, chat.getIntent().getIntExtra("LocalUserID", 0));
		assertEquals(chat.getString(R.string.chat_send_all), text(chat.getWindow().getDecorView(), R.id.chat_obj_tv));

		// With an empty input box, the send must reach no server and add no row.
		click(chat, R.id.btn_send);
		assertNull(server.lastChat());
		assertEquals(0, list(chat).getCount());

		type(chat, R.id.chat_sendmessage, "Hello all");
		click(chat, R.id.btn_send);
		// Destination ID 0 is the everyone case, yet the message still lands in user 12's inbox.
		assertEquals(0, server.lastChat().nDstUserID);
		assertEquals("Hello all", server.inbox(12).get(0).strMessage);
		String[] line = row(list(chat), 0);
		assertTrue(line[0], line[0].matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(chat.getString(R.string.chat_rescve_all), line[1]);
		assertEquals("Hello all", line[2]);
		assertFalse(received(list(chat), 0));
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.chat_sendmessage));
	}

	@Test
	public void chatsWithOneUser() throws Exception {
		MainActivity main = enterRoom();
		click(main, R.id.top_im_pop);
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		ListView users = (ListView) popup.getContentView().findViewById(R.id.userl_listview);
		int li = -1;
		// Matches popup rows to MainActivity.userList by index, so it relies on both sharing one
		// order.
		for (int i = 0; i < users.getCount(); i++) if (main.userList.get(i).nUserID == 12) li = i;
		users.getAdapter().getView(li, null, users).findViewById(R.id.useritem_mes).performClick();
		ChatActivity chat = next(main);
		TextView head = (TextView) chat.findViewById(R.id.chat_obj_tv);
		assertTrue(head.getText().toString(), head.getText().toString().contains("Li Na"));
		type(chat, R.id.chat_sendmessage, "Hi Li");
		click(chat, R.id.btn_send);
		assertEquals(1, server.inbox(12).size());
		assertTrue(server.inbox(11).isEmpty());

		ChatSelectUserDialog picker = pick(chat, "Zh", "Zhang Wei");
		// 201 is the result code the picker gives back after a user is tapped.
		assertEquals(201, shadowOf(picker).getResultCode());
		assertTrue(head.getText().toString(), head.getText().toString().contains("Zhang Wei"));
		type(chat, R.id.chat_sendmessage, "Hi Zhang");
		click(chat, R.id.btn_send);
		assertEquals("Hi Zhang", server.inbox(11).get(0).strMessage);

		pick(chat, "", chat.getString(R.string.chat_select_obj));
		assertEquals(chat.getString(R.string.chat_send_all), head.getText().toString());

		// of two users with one nickname, the row tapped is the one chosen
		server.join(50, "Guest", 2);
		server.join(51, "Guest", 2);
		idle();
		click(chat, R.id.btn_chat_add);
		ChatSelectUserDialog twins = next(chat);
		ListView list = (ListView) twins.findViewById(R.id.popup_list);
		int second = -1;
		// seen counts the Guest rows, and seen++ == 1 is true only on the second. second keeps
		// that row's position, or -1 if fewer than two are listed.
		for (int i = 0, seen = 0; i < list.getCount(); i++) if ("Guest".equals(list.getItemAtPosition(i)) && seen++ == 1) second = i;
		list.performItemClick(list.getAdapter().getView(second, null, list), second, second);
		// The picker returns the tapped user's ID in resultID, so two users with the same nickname
		// are told apart by their row.
		assertEquals(51, shadowOf(twins).getResultIntent().getIntExtra("resultID", 0));
	}

	/** Opens the picker, types prefix, taps the row name and hands the result back to chat. */
	private ChatSelectUserDialog pick(ChatActivity chat, String prefix, String name) throws Exception {
		click(chat, R.id.btn_chat_add);
		ChatSelectUserDialog picker = next(chat);
		ListView list = (ListView) picker.findViewById(R.id.popup_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(4, adapter.getCount()); // everyone and the three others online
		type(picker, R.id.searchInfoEditText, prefix);
		// The filter can apply after setText returns, so waitFor runs the main thread until one
		// row is left. An empty prefix needs no wait.
		waitFor(() -> prefix.isEmpty() || adapter.getCount() == 1);
		int pos = -1;
		for (int i = 0; i < adapter.getCount(); i++) if (name.equals(adapter.getItem(i))) pos = i;
		if (!prefix.isEmpty()) assertEquals(1, adapter.getCount());
		list.performItemClick(adapter.getView(pos, null, list), pos, pos);
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver the result by itself. The picker's code and intent are
		// handed to the chat screen as onActivityResult would receive them.
		shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		return picker;
	}

	@Test
	public void receivesAndKeepsHistory() throws Exception {
		MainActivity main = enterRoom();
		ChatActivity chat = openChat(main);
		// Arguments are source, destination and text: user 12 writes to everyone (0), and user 11
		// writes only to the local user.
		server.say(12, 0, "Hello everyone");
		server.say(11, server.localId(), "Just you");
		idle();
		assertEquals(2, MainActivity.chatMsgList.size());
		assertEquals("Li Na" + chat.getString(R.string.chat_sendto_all), row(list(chat), 0)[1]);
		assertEquals("Just you", row(list(chat), 1)[2]);
		assertEquals("Zhang Wei" + chat.getString(R.string.chat_sendto_you), row(list(chat), 1)[1]);
		assertTrue(received(list(chat), 1));
		type(chat, R.id.chat_sendmessage, "Thanks");
		click(chat, R.id.btn_send);
		click(chat, R.id.btn_back);
		assertTrue(chat.isFinishing());

		server.say(13, 0, "While away");
		idle();
		ChatActivity again = openChat(main);
		// Two messages received, one sent and one received while away make four rows, in arrival
		// order.
		assertEquals(4, list(again).getCount());
		assertEquals("Li Na" + chat.getString(R.string.chat_sendto_all), row(list(again), 0)[1]);
		assertEquals(chat.getString(R.string.chat_rescve_all), row(list(again), 2)[1]);
		assertFalse(received(list(again), 2));
		assertEquals("While away", row(list(again), 3)[2]);

		server.say(12, 0, "Bye"); // and she leaves before it is shown
		server.leave(12);
		idle();
		// The message is stored before the departure is handled, making five.
		assertEquals(5, MainActivity.chatMsgList.size());
		// The user stays listed for a while after leaving. waitFor gives the core's delayed
		// removal time to land within this test.
		waitFor(() -> main.OnGetUser(12) == null); // removed 3 s later
	}
}
