/*
 * Drives the network settings screen opened from the start screen: the server is picked through
 * rows rl1/rl2 or their radio buttons, the login mode through rl3/rl4, and an address typed into
 * the address field. Leaving with the back text saves the choice, and each reopen checks what was
 * stored, including the port added to a bare address. startApp() then shows the client type the
 * core received: 3 in server login mode, 2 after switching back.
 */
package com.garralio.fastmeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import com.garralio.fastmeeting.ui.NetSetActivity;
import com.garralio.fastmeeting.ui.StartTheMiddleTierActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NetSetActivityTest extends AppTestBase {
	private static NetSetActivity open(StartTheMiddleTierActivity start) throws Exception {
		click(start, R.id.btnSetting);
		return next(start);
	}

	/**
	 * Checks the checked server button, the checked mode button and the address text together.
	 */
	private static void assertShown(NetSetActivity net, int server, int mode, String address) {
		assertTrue(((RadioButton) net.findViewById(server)).isChecked());
		assertTrue(((RadioButton) net.findViewById(mode)).isChecked());
		assertEquals(address, ((EditText) net.findViewById(R.id.network_set_ip)).getText().toString());
	}

	@Test
	public void settingsAreSavedOnBackAndShownOnTheNextVisit() throws Exception {
		StartTheMiddleTierActivity start = startApp();
		NetSetActivity net = open(start);
		assertShown(net, R.id.network_set_rbutton1, R.id.network_set_rbutton3, "");
		// With no address ever saved, the history button only shows the no-address toast.
		click(net, R.id.network_set_add);
		assertEquals(net.getString(R.string.login_select_noaddress), ShadowToast.getTextOfLatestToast());
		click(net, R.id.network_set_rl2);
		type(net, R.id.network_set_ip, "127.0.0.1");
		click(net, R.id.network_set_rl4);
		clickText(net, R.string.back);
		assertTrue(net.isFinishing());

		// custom server with the port added, server login mode: the core gets client type 3
		net = open(start);
		// The saved bare address comes back with port 1089 appended.
		assertShown(net, R.id.network_set_rbutton2, R.id.network_set_rbutton4, "127.0.0.1:1089");
		startApp();
		assertEquals(3, server.clientType());
		type(net, R.id.network_set_ip, "127.0.0.2:2000");
		clickText(net, R.string.back);

		// a typed port is kept; the history offers both addresses as typed
		net = open(start);
		assertShown(net, R.id.network_set_rbutton2, R.id.network_set_rbutton4, "127.0.0.2:2000");
		click(net, R.id.network_set_add);
		ShadowAlertDialog history = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The history keeps each address as typed, so the first has no port even though it was
		// shown with one.
		assertArrayEquals(new CharSequence[] { "127.0.0.1", "127.0.0.2:2000" }, history.getItems());
		history.clickOnItem(0);
		assertEquals("127.0.0.1", ((EditText) net.findViewById(R.id.network_set_ip)).getText().toString());
		// Choosing the default server disables the address field; checking the custom server again
		// enables it.
		click(net, R.id.network_set_rl1);
		assertFalse(net.findViewById(R.id.network_set_ip).isEnabled());
		click(net, R.id.network_set_rbutton2);
		assertTrue(net.findViewById(R.id.network_set_ip).isEnabled());
		click(net, R.id.network_set_rl1);
		click(net, R.id.network_set_rl3);
		clickText(net, R.string.back);

		net = open(start);
		assertTrue(((RadioButton) net.findViewById(R.id.network_set_rbutton1)).isChecked());
		assertTrue(((RadioButton) net.findViewById(R.id.network_set_rbutton3)).isChecked());
		startApp();
		assertEquals(2, server.clientType());
	}
}
