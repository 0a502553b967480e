/*
 * Covers phone calls, screen-off and the test screen. A boot broadcast starts PhoneService, which
 * the test then creates from the recorded intent, and call states set on the telephony shadow
 * change the local user's audio and whether remote audio plays. A screen-off broadcast is expected
 * to log out, shut the core down, finish the open screens and kill the process. The test screen's
 * first child opens a 200 by 200 local video popup.
 */
package com.garralio.fastmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garralio.fastmeeting.domain.AppStep;
import com.garralio.fastmeeting.receiver.PhoneService;
import com.garralio.fastmeeting.ui.ChatActivity;
import com.garralio.fastmeeting.ui.MainActivity;
import com.garralio.fastmeeting.ui.MainTopRightMoreDialog;
import com.garralio.fastmeeting.util.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Phone calls, screen off and the test screen. */
public class PhoneAndPowerTest extends AppTestBase {

	@Test
	public void phoneCallsSilenceTheMeeting() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Robolectric only records a started service, so it is created by hand with the recorded
		// intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PhoneService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(PhoneService.class, started).create();

		MainActivity main = enterRoom();
		int me = server.localId();
		// The local user starts with audio state 2.
		server.audio(me, 2);
		idle();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing already stops remote audio but keeps the local state at 2; off-hook sets it to
		// 0, and idle sets 1 (not the earlier 2) and reopens remote audio.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertFalse(server.remoteAudioOpen());
		assertEquals(2, server.getUserInfo(me).audioChannel.bState);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		assertEquals(0, server.getUserInfo(me).audioChannel.bState);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(1, server.getUserInfo(me).audioChannel.bState);
		assertTrue(server.remoteAudioOpen());

		// a user who turned the meeting's audio off in the more menu keeps it off
		click(main, R.id.top_im_more);
		// After audio is switched off in the more menu, a call ending must not turn remote audio
		// back on.
		click(next(main), R.id.imageView_audio);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertFalse(server.remoteAudioOpen());
	}

	@Test
	public void screenOffEndsTheMeetingAndTheProcess() throws Exception {
		MainActivity main = enterRoom();
		click(main, R.id.top_im_message);
		ChatActivity chat = next(main);
		click(main, R.id.top_im_more);
		MainTopRightMoreDialog more = next(main);
		// Cleared so wasKilled below reflects only the screen-off broadcast.
		ShadowProcess.clearKilledProcesses();

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(0, server.localId());
		assertFalse(server.initialized());
		assertEquals(AppStep.APP_STEP_NONE, MeetingCore.appStep);
		assertTrue(main.isFinishing());
		assertTrue(more.isFinishing());
		// The chat screen opened before stays the recorded ChatActivity.instance.
		assertTrue(chat == ChatActivity.instance);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void testScreenShowsTheLocalVideoPopup() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		((ViewGroup) test.findViewById(R.id.test_main)).getChildAt(0).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup is expected at 200 by 200 pixels with the local video surface inside.
		assertEquals(200, popup.getWidth());
		assertEquals(200, popup.getHeight());
		assertNotNull(popup.getContentView().findViewById(R.id.localvideo_sv));
	}
}
