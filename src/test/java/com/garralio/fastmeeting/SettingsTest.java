/*
 * Covers the more menu and the settings screens reached from the meeting screen. Helpers open the
 * menu and settings, pass a finished dialog's result back, pick a labelled item in the latest
 * single-choice dialog, and tap a view by its visible text. Tests compare three places: what the
 * screen shows, what ConfigService saved, and the audio, video and mix settings the simulated
 * server last received. serverLoginMode() changes the saved config and affects the screens and
 * defaults loaded after it.
 */
package com.garralio.fastmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.engine.ConfigService;
import com.garralio.fastmeeting.engine.UpdateMeetingInfo;
import com.garralio.fastmeeting.ui.MainActivity;
import com.garralio.fastmeeting.ui.MainTopRightMoreDialog;
import com.garralio.fastmeeting.ui.MainTopRightSetting;
import com.garralio.fastmeeting.ui.SettingMediaSynthetic;
import com.garralio.fastmeeting.ui.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class SettingsTest extends AppTestBase {
	/**
	 * Loads, flips the flag and saves, so only screens opened afterwards see server login mode.
	 */
	private static void serverLoginMode() {
		ConfigEntity c = ConfigService.LoadConfig(RuntimeEnvironment.getApplication());
		c.serverLoginMode = true;
		ConfigService.SaveConfig(RuntimeEnvironment.getApplication(), c);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private MainTopRightMoreDialog openMenu(MainActivity main) throws Exception {
		click(main, R.id.top_im_more);
		return next(main);
	}

	/** Hands the finished dialog's result back to the meeting screen, as Android would. */
	private static void returnTo(MainActivity main, Activity dialog) {
		// Checking finishing first makes a dialog that did not close fail here instead of passing
		// an empty result.
		assertTrue(dialog.isFinishing());
		shadowOf(main).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	private MainTopRightSetting openSettings(MainActivity main) throws Exception {
		MainTopRightMoreDialog menu = openMenu(main);
		click(menu, R.id.imageView_setting);
		return next(menu);
	}

	/** Picks the item labelled label in the latest single-choice dialog. */
	private static void choose(String label) {
		// Every item is checked and the match clicked; the closing check fails when no item
		// matched, as the dialog then stays open.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < d.getListView().getCount(); i++)
			if (label.equals(d.getListView().getItemAtPosition(i))) shadowOf(d).clickOnItem(i);
		assertTrue(!d.isShowing());
	}

	@Test
	public void moreMenuLayoutsAndAudio() throws Exception {
		MainActivity main = enterRoom();
		MainTopRightMoreDialog menu = openMenu(main);
		// In the default four-tile layout the square4 button is hidden and square9 shown; after
		// choosing nine tiles, nine tiles are attached to a parent and the two buttons swap.
		assertEquals(View.GONE, menu.findViewById(R.id.imageView_square4).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.imageView_square9).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.imageView_vedio).getVisibility());
		click(menu, R.id.imageView_square9);
		returnTo(main, menu);
		assertEquals(9, ScreenInfo.DisplayMode);
		int tiles = 0;
		// A tile counts only if it exists and has a parent.
		for (View v : main.getMainFlayouts()) tiles += v != null && v.getParent() != null ? 1 : 0;
		assertEquals(9, tiles);
		menu = openMenu(main);
		assertEquals(View.GONE, menu.findViewById(R.id.imageView_square9).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.imageView_square4).getVisibility());

		// The audio button's background shows the current state: main_top_right_audio while remote
		// audio plays, audio2 after muting.
		assertEquals(R.drawable.main_top_right_audio, icon(menu.findViewById(R.id.imageView_audio)));
		click(menu, R.id.imageView_audio);
		assertTrue(menu.isFinishing());
		assertTrue(!server.remoteAudioOpen());
		menu = openMenu(main);
		assertEquals(R.drawable.main_top_right_audio2, icon(menu.findViewById(R.id.imageView_audio)));
		click(menu, R.id.imageView_audio);
		assertTrue(server.remoteAudioOpen());

		// the menu's bright-screen lock is let go when it pauses
		ActivityController<MainTopRightMoreDialog> paused = Robolectric.buildActivity(MainTopRightMoreDialog.class).setup();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		paused.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		menu = openMenu(main);
		long t = SystemClock.uptimeMillis();
		// A touch down at window point (20, 600) is expected to finish the menu.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 600, 0));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void moreMenuVideoListInServerLoginMode() throws Exception {
		serverLoginMode();
		MainActivity main = enterRoom();
		MainTopRightMoreDialog menu = openMenu(main);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.imageView_vedio).getVisibility());
		click(menu, R.id.imageView_vedio);
		returnTo(main, menu);
		View list = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.video_list);
		assertEquals(3, ((LinearLayout) list).getChildCount()); // Zhang Wei's two cameras, Li Na's one
	}

	@Test
	public void defaultsByLoginMode() throws Exception {
		// Default mode: 24K codec, 320*240, 10 fps, 128 kbps, with sliders up to 25 fps and 512
		// kbps.
		MainActivity main = enterRoom();
		MainTopRightSetting s = openSettings(main);
		assertEquals("24K Codec", text(s, R.id.sett_audio_title));
		assertEquals("320*240", text(s, R.id.sett_video_title));
		assertEquals(s.getString(R.string.sys_set_vedio_model_002), text(s, R.id.sett_video_show_title));
		assertEquals("10" + s.getString(R.string.sys_set_dw), text(s, R.id.sett_frame_title));
		assertEquals("128kbps", text(s, R.id.sett_bit_title));
		assertEquals(25, ((SeekBar) s.findViewById(R.id.sett_bit_seekbar_frame)).getMax());
		assertEquals(512, ((SeekBar) s.findViewById(R.id.sett_bit_seekbar)).getMax());

		// Server login mode lowers defaults to 12K, 5 fps and 64 kbps and the limits to 15 fps and
		// 256 kbps.
		serverLoginMode();
		s = openSettings(main);
		assertEquals("12K Codec", text(s, R.id.sett_audio_title));
		assertEquals("5" + s.getString(R.string.sys_set_dw), text(s, R.id.sett_frame_title));
		assertEquals("64kbps", text(s, R.id.sett_bit_title));
		assertEquals(15, ((SeekBar) s.findViewById(R.id.sett_bit_seekbar_frame)).getMax());
		assertEquals(256, ((SeekBar) s.findViewById(R.id.sett_bit_seekbar)).getMax());

		// values saved above the limits are capped on the screen and stored so
		ConfigEntity c = ConfigService.LoadConfig(main);
		c.audioNCodec = "24K Codec";
		c.vedioSize = "320*240";
		c.vedioFrameRate = 20;
		c.vedioBitrate = 400;
		ConfigService.SaveConfig(main, c);
		back(openSettings(main));
		assertEquals(15, ConfigService.LoadConfig(main).vedioFrameRate);
		assertEquals(256000, server.videoSetting().nBitrate);
	}

	/** Taps the view showing text (the row or button holding it), as a user would. */
	private static void tap(Activity a, int textRes) {
		// Finds the first view showing the text and climbs to the nearest clickable ancestor, the
		// row or button a user would hit; text not on screen throws on the null view.
		View v = find(a.getWindow().getDecorView(), a.getString(textRes));
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first, parent before children, so the first match in layout order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	@Test
	public void changedSettingsAreSavedAndApplied() throws Exception {
		MainActivity main = enterRoom();
		MainTopRightSetting s = openSettings(main);
		tap(s, R.string.sys_set_clodc);
		choose("32K Codec");
		tap(s, R.string.sys_set_caiji);
		choose("352*288");
		tap(s, R.string.sys_set_vedio_model);
		// Frame rate progress 0 shows 1 fps and bitrate progress 4 shows 10 kbps.
		choose(s.getString(R.string.sys_set_vedio_model_001));
		((SeekBar) s.findViewById(R.id.sett_bit_seekbar_frame)).setProgress(0);
		((SeekBar) s.findViewById(R.id.sett_bit_seekbar)).setProgress(4);
		assertEquals("1" + s.getString(R.string.sys_set_dw), text(s, R.id.sett_frame_title));
		assertEquals("10kbps", text(s, R.id.sett_bit_title));
		// Nothing is sent while the screen is open; back saves and sends all changes at once.
		assertEquals(6, server.audioSetting().nCodec); // nothing saved: defaults, applied on entering
		back(s);

		assertEquals(7, server.audioSetting().nCodec);
		VideoSetting v = server.videoSetting();
		assertEquals(352, v.nWidth);
		assertEquals(288, v.nHeight);
		assertEquals(1, v.nFrameRate);
		assertEquals(10000, v.nBitrate);
		// Key frame intervals the tests expect are twice the frame rate: 1 to 2 here, 8 to 16 and
		// 15 to 30 below.
		assertEquals(2, v.nKeyFrameInterval);
		assertEquals(1, server.displayMode());

		s = openSettings(main);
		assertEquals("32K Codec", text(s, R.id.sett_audio_title));
		assertEquals("352*288", text(s, R.id.sett_video_title));
		assertEquals(s.getString(R.string.sys_set_vedio_model_001), text(s, R.id.sett_video_show_title));
		assertEquals("10kbps", text(s, R.id.sett_bit_title));
		AudioSetting a = server.audioSetting();
		back(s);
		// The same object means no new audio setting was sent when back changed nothing.
		assertSame(a, server.audioSetting()); // nothing changed: nothing saved or sent
	}

	@Test
	public void savedSettingsAreAppliedOnEntering() throws Exception {
		ConfigEntity c = ConfigService.LoadConfig(RuntimeEnvironment.getApplication());
		c.audioNCodec = "32K Codec";
		c.vedioSize = "352*288";
		c.vedioFrameRate = 8;
		c.vedioBitrate = 192;
		ConfigService.SaveConfig(RuntimeEnvironment.getApplication(), c);
		enterRoom();
		assertEquals(7, server.audioSetting().nCodec);
		assertEquals(352, server.videoSetting().nWidth);
		assertEquals(192000, server.videoSetting().nBitrate);
	}

	@Test
	public void offlineUsersAndCopyright() throws Exception {
		MainActivity main = enterRoom();
		MainTopRightSetting s = openSettings(main);
		((CheckBox) s.findViewById(R.id.sett_metting_user)).performClick();
		back(s);
		idle();
		// Turning offline users on adds user 14 with state 1; turning it off removes him and keeps
		// online user 12.
		assertTrue(main.OnGetUser(14) != null && main.OnGetUser(14).bUserState == 1);

		s = openSettings(main);
		assertTrue(((CheckBox) s.findViewById(R.id.sett_metting_user)).isChecked());
		((CheckBox) s.findViewById(R.id.sett_metting_user)).performClick();
		back(s);
		assertNull(main.OnGetUser(14));
		assertTrue(main.OnGetUser(12) != null);

		s = openSettings(main);
		tap(s, R.string.sys_copyright);
		WebActivity web = next(s);
		WebView page = (WebView) web.findViewById(R.id.webview);
		assertEquals(s.getString(R.string.COMPANY_URL), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void mixSettingsForTheChairOnly() throws Exception {
		MainActivity main = enterRoom();
		MainTopRightSetting s = openSettings(main);
		assertEquals(View.VISIBLE, s.findViewById(R.id.sett_rl_metting_media).getVisibility());
		tap(s, R.string.sys_set_media1);
		// Holding the server's monitor keeps any server code synchronized on the same object from
		// running until the early screen has closed, so it has nothing to save.
		synchronized (server) { // the server answers after back: nothing to save
			SettingMediaSynthetic early = next(s);
			tap(early, R.string.back);
			assertTrue(early.isFinishing());
		}
		tap(s, R.string.sys_set_media1);
		SettingMediaSynthetic m = next(s);
		// The mix values arrive from the server later, so the test polls until the audio title is
		// filled.
		waitFor(() -> !text(m, R.id.sett_audio_title).isEmpty());
		assertEquals("24K Codec", text(m, R.id.sett_audio_title)); // the server's encoder 6
		assertEquals("320*240", text(m, R.id.sett_media_vedio_title));
		assertEquals("10" + m.getString(R.string.sys_set_dw), text(m, R.id.sett_media_frame_title));
		assertEquals("128kbps", text(m, R.id.sett_media_bit_title));
		tap(m, R.string.sys_set_clodc);
		choose("12K Codec");
		((SeekBar) m.findViewById(R.id.podplayer_seekBar2)).setProgress(15);
		tap(m, R.string.back);
		AVMixSetting mix = server.mixSetting();
		// For the mix, the 12K label maps to encoder id 9, and the 128 kbps shown is sent as
		// 128000.
		assertEquals(9, mix.nAudioEncoderID);
		assertEquals(15, mix.nVideoFrameRate);
		assertEquals(30, mix.nVideoKeyFrameInterval);
		assertEquals(128000, mix.nVideoBitrate);
		assertEquals(320, mix.nVideoWidth);

		// Once the local user's right changes to 2, the mix row is hidden.
		server.setRight(server.localId(), 2);
		idle();
		s = openSettings(main);
		assertEquals(View.GONE, s.findViewById(R.id.sett_rl_metting_media).getVisibility());
	}

	@Test
	public void serverSettingsAreAppliedSavedAndShown() throws Exception {
		MainActivity main = enterRoom();
		AudioSetting a = new AudioSetting();
		a.nCodec = 9;
		server.sendAudioSetting(a);
		VideoSetting v = new VideoSetting();
		v.nWidth = 1280;
		v.nHeight = 720;
		idle();
		// An audio setting received alone leaves the video size unsaved, so entering again uses
		// the default width 320.
		main = enterRoom(); // an audio setting saved alone: the defaults apply
		assertEquals(320, server.videoSetting().nWidth);
		server.sendVideoSetting(v);
		idle();
		main = enterRoom(); // a four-digit width saved
		assertEquals(1280, server.videoSetting().nWidth);

		server.sendAudioSetting(a);
		v = new VideoSetting();
		v.nWidth = 176;
		v.nHeight = 144;
		v.nFrameRate = 8;
		v.nBitrate = 192000;
		server.sendVideoSetting(v);
		idle();
		assertEquals(9, server.audioSetting().nCodec);
		assertEquals(176, server.videoSetting().nWidth);
		// With a frame rate of 8 the key frame interval becomes 16.
		assertEquals(16, server.videoSetting().nKeyFrameInterval);

		MainTopRightSetting s = openSettings(main);
		assertEquals("12K Codec", text(s, R.id.sett_audio_title));
		assertEquals("176*144", text(s, R.id.sett_video_title));
		assertEquals("8" + s.getString(R.string.sys_set_dw), text(s, R.id.sett_frame_title));
		assertEquals("192kbps", text(s, R.id.sett_bit_title));
		// The bitrate slider is in kbps: 192000 bits per second gives progress 192.
		assertEquals(192, ((SeekBar) s.findViewById(R.id.sett_bit_seekbar)).getProgress());
	}

	/** Saved labels from the codec ids the server sends (8 and 9 among them), and ids from labels. */
	@Test
	public void codecLabelsAndIds() throws Exception {
		MainActivity main = enterRoom();
		// Each row is {id sent, K value of the saved label, id sent back}: 8 and 9 save 8K and 12K
		// and go back as 4 and 5, and id 3 must follow a row that saved 12K.
		int[][] map = { { 4, 8, 4 }, { 5, 12, 5 }, { 6, 24, 6 }, { 7, 32, 7 }, { 8, 8, 4 }, { 9, 12, 5 }, { 3, 12, 5 } };
		for (int[] m : map) {
			AudioSetting a = new AudioSetting();
			a.nCodec = m[0];
			UpdateMeetingInfo.OnSetAudioPrama(a, main); // an unknown id (3) keeps the label saved before
			ConfigEntity c = ConfigService.LoadConfig(main);
			assertEquals(m[1] + "K Codec", c.audioNCodec);
			c.vedioSize = "320*240";
			UpdateMeetingInfo.seetingAudio(c);
			assertEquals(m[2], server.audioSetting().nCodec);
		}
	}

	private static void back(MainTopRightSetting s) {
		// Leaving through the back text is what saves and applies changes; the check confirms the
		// screen closed.
		tap(s, R.string.back);
		assertTrue(s.isFinishing());
	}
}
