/*
 * Checks the launch screen through the test base's startApp, click and server. The logo and three
 * labelled buttons must show, startup must have initialised the core with the app's files path,
 * default address and client info, and each button must open its screen. Without a connected
 * network the account and meeting buttons only toast, while settings still opens.
 */
package com.garralio.fastmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garralio.fastmeeting.ui.AccountLogin;
import com.garralio.fastmeeting.ui.MettingLogin;
import com.garralio.fastmeeting.ui.NetSetActivity;
import com.garralio.fastmeeting.ui.StartTheMiddleTierActivity;
import com.garralio.fastmeeting.util.SystemInitor;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class StartScreenTest extends AppTestBase {
	/**
	 * Pops the next started intent, so each call after a click sees that click's activity; with
	 * none started it throws.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startScreenInitialisesCoreAndOpensTheThreeScreens() {
		// Clearing the address first makes the check below show that starting the app sets the
		// default one.
		SystemInitor.getInstance().setServerAddr(null);
		StartTheMiddleTierActivity start = startApp();
		ImageView logo = start.findViewById(R.id.logoImage);
		assertTrue(logo.isShown());
		assertEquals(R.drawable.logo, shadowOf(logo.getBackground()).getCreatedFromResId());
		int[] ids = { R.id.btnAccount, R.id.btnMeeting, R.id.btnSetting };
		int[] texts = { R.string.login_btn_account, R.string.login_btn_metting, R.string.login_btn_setting };
		// ids and texts are paired by index.
		for (int i = 0; i < 3; i++) {
			Button b = start.findViewById(ids[i]);
			assertTrue(b.isShown());
			assertEquals(start.getString(texts[i]), b.getText().toString());
		}

		assertTrue(server.initialized());
		assertEquals(start.getFilesDir().getAbsolutePath(), server.appPath());
		assertEquals("TCP:127.0.0.1:1089", SystemInitor.getInstance().getServerAddr());
		assertEquals("1.0.0", server.clientVersion());
		assertEquals("fastmeeting", server.productId());
		assertEquals(2, server.clientType());

		click(start, R.id.btnAccount);
		assertEquals(AccountLogin.class.getName(), started(start));
		click(start, R.id.btnMeeting);
		assertEquals(MettingLogin.class.getName(), started(start));
		click(start, R.id.btnSetting);
		assertEquals(NetSetActivity.class.getName(), started(start));
	}

	@Test
	public void withoutNetworkOnlyTheSettingsOpen() {
		StartTheMiddleTierActivity start = startApp();
		ConnectivityManager cm = start.getSystemService(ConnectivityManager.class);
		// A null active network means no network at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(start, R.id.btnAccount);
		assertEquals(start.getString(R.string.network_is_connet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());

		// Without the reset, the next check could pass on the first toast.
		ShadowToast.reset();
		// A Wi-Fi network that is present but DISCONNECTED counts as no network too.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		click(start, R.id.btnMeeting);
		assertEquals(start.getString(R.string.network_is_connet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());

		// Settings opens whatever the network state, which is still disconnected here.
		click(start, R.id.btnSetting);
		assertEquals(NetSetActivity.class.getName(), started(start));
	}
}
