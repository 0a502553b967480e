/*
 * Turns saved settings into audio and video settings for the meeting core and the local camera
 * view, and saves settings sent by the far end back into preferences. seetingAudio reads a
 * ConfigEntity. OnSetAudioPrama and OnSetVedioPrama each load the config, change it and save it.
 * Both video paths pass through setVideoPreviewSize, so the width and height end up as a size the
 * camera lists. LocalVideoView.instance must be set before any video path runs, since it is
 * dereferenced without a check.
 */
package com.garralio.fastmeeting.engine;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.garralio.fastmeeting.AudioSetting;
import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.VideoSetting;
import com.garralio.fastmeeting.adapter.LocalVideoView;
import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.domain.ScreenInfo;

import java.util.List;

public class UpdateMeetingInfo {

	private static final String TAG = "UpdateMeetingInfo";

	public static void seetingAudio(ConfigEntity cofigEntity) {
		AudioSetting audioSetting = new AudioSetting();
		VideoSetting vSeeting = new VideoSetting();
		// The defaults also apply while no video size is saved, as after an audio setting alone.
		if ("".equals(cofigEntity.audioNCodec) || "".equals(cofigEntity.vedioSize)) {
			// Server login mode uses lower defaults: audio codec 5, 5 fps and 64000 bps, against
			// codec 6, 10 fps and 128000 bps otherwise.
			if (cofigEntity.serverLoginMode) {
				audioSetting.nCodec = 5;
				vSeeting.nFrameRate = 5;
				vSeeting.nBitrate = 64000;
			} else {
				audioSetting.nCodec = 6;
				vSeeting.nFrameRate = 10;
				vSeeting.nBitrate = 128000;
			}
			vSeeting.nCodec = 6;
			vSeeting.nWidth = 320;
			vSeeting.nHeight = 240;

		} else {
			
			// Takes the number before the first "K", so "24K Codec" gives 24. A string with no "K"
			// throws at substring, because indexOf returns -1.
			int audioNcodec = Integer.valueOf(cofigEntity.audioNCodec.substring(0, cofigEntity.audioNCodec.indexOf("K")));
			Log.v(TAG, "setAudioSetting audioNcodec=" + audioNcodec);
			
			
			// In server login mode the saved values are capped: 640*480 becomes 352*288, the frame
			// rate is at most 15 and the bitrate at most 256 kbps. These caps change the passed
			// entity, but nothing here saves them.
			if (cofigEntity.serverLoginMode) {
				if ("640*480".equals(cofigEntity.vedioSize)) {
					cofigEntity.vedioSize = "352*288";
				}
				if (cofigEntity.vedioFrameRate > 15) {
					cofigEntity.vedioFrameRate = 15;
				}
				if (cofigEntity.vedioBitrate > 256) {
					cofigEntity.vedioBitrate = 256;
				}
			}
		
			
			// Maps kbps to a codec id: 8 to 4, 12 to 5, 24 to 6, 32 to 7, and anything else to 6.
			// OnSetAudioPrama applies the reverse table when saving.
			switch (audioNcodec) {
			case 8:
				audioSetting.nCodec = 4;
				break;
			case 12:
				audioSetting.nCodec = 5;
				break;
			case 24:
				audioSetting.nCodec = 6;
				break;
			case 32:
				audioSetting.nCodec = 7;
				break;
			default:
				audioSetting.nCodec = 6;
				break;

			}
			
			
			vSeeting.nFrameRate = cofigEntity.vedioFrameRate;
			// The saved bitrate is in kbps, so 256 becomes 256000.
			vSeeting.nBitrate = cofigEntity.vedioBitrate * 1000;
			// vedioSize 格式为 "宽*高"
			int starIndex = cofigEntity.vedioSize.indexOf("*");
			// For "352*288" the star is at index 3, giving width 352 and height 288. A size with
			// no star throws, because indexOf returns -1.
			vSeeting.nWidth = Integer.valueOf(cofigEntity.vedioSize.substring(0, starIndex));
			vSeeting.nHeight = Integer.valueOf(cofigEntity.vedioSize.substring(starIndex + 1));
			vSeeting.nCodec = 6;

		}

		Log.v(TAG, "update AudioSetting.nCodec=" + audioSetting.nCodec);
		MeetingCore.GetInstance().setAudioSetting(audioSetting);

		Log.v(TAG, "update AudioSetting width=" + vSeeting.nWidth + ",height=" + vSeeting.nHeight + ",nBitrate" + vSeeting.nBitrate + ",nFrameRate="
				+ vSeeting.nFrameRate);

		// The interval is twice the frame rate, so 10 fps gives 20.
		vSeeting.nKeyFrameInterval = vSeeting.nFrameRate * 2;

		// The camera view is given the setting before setVideoPreviewSize adjusts its width and
		// height. The core below receives the adjusted setting.
		LocalVideoView.instance.reSetVedioPrama(vSeeting);

		setVideoPreviewSize(vSeeting);

		MeetingCore.GetInstance().setVideoSetting(vSeeting, ScreenInfo.MAXMODE);
		// Outside server login mode the saved display mode is applied. In server login mode the
		// core's current display mode is left as it is.
		if (!cofigEntity.serverLoginMode)
			MeetingCore.GetInstance().setVideoDisplayMode(cofigEntity.vedioModel);

	}

	/**
	 * 保存远端下发的音频配置项
	 * 
	 * @param au
	 */
	public static void OnSetAudioPrama(AudioSetting au, Context context) {
		// Starts from a fresh load so that only audioNCodec changes, and every other saved field
		// is written back as it was.
		ConfigEntity cofigEntity = ConfigService.LoadConfig(context);
		int kbps = 0;
		// Reverse of seetingAudio's table, with 8 and 9 also read as 8 and 12 kbps. An unknown
		// codec leaves kbps at 0, and then nothing is saved.
		switch (au.nCodec) {
		case 4:
		case 8:
			kbps = 8;
			break;
		case 5:
		case 9:
			kbps = 12;
			break;
		case 6:
			kbps = 24;
			break;
		case 7:
			kbps = 32;
			break;
		}

		if (kbps != 0) {
			Log.v(TAG, "update OnSetAudioPrama.nCodec=" + kbps);
			// Stored in a form such as "24K Codec", which seetingAudio parses back by cutting the
			// string at the "K".
			cofigEntity.audioNCodec = kbps + "K Codec";
			ConfigService.SaveConfig(context, cofigEntity);
		}
	}

	/**
	 * 应用并保存远端下发的视频配置项
	 * 
	 * @param vs
	 */
	public static void OnSetVedioPrama(VideoSetting vs, Context context) {
		// Unlike seetingAudio, the size is fitted to a camera size before both the core and the
		// camera view receive it. This fitting changes the caller's vs object.
		setVideoPreviewSize(vs);

		vs.nKeyFrameInterval = vs.nFrameRate * 2;
		MeetingCore.GetInstance().setVideoSetting(vs, ScreenInfo.MAXMODE);
	
		LocalVideoView.instance.reSetVedioPrama(vs);
		ConfigEntity cofigEntity = ConfigService.LoadConfig(context);
		cofigEntity.vedioFrameRate = vs.nFrameRate;
		// Saved in kbps by integer division, so 128500 bps is saved as 128.
		cofigEntity.vedioBitrate = vs.nBitrate / 1000;
		// Saved in the "width*height" form that seetingAudio splits at the star.
		cofigEntity.vedioSize = vs.nWidth + "*" + vs.nHeight;
		Log.v(TAG, "update OnSetVedioPrama configEntity=" + cofigEntity);
		ConfigService.SaveConfig(context, cofigEntity);
		if (!cofigEntity.serverLoginMode)
			MeetingCore.GetInstance().setVideoDisplayMode(cofigEntity.vedioModel);
	}

	/**
	 * Replaces the width and height in vs with a camera preview size. A null list leaves vs
	 * unchanged, and an empty list throws at get(0). An exact match wins. Otherwise the nearest
	 * entry is used, the first one when none is nearer on both axes.
	 */
	private static void setVideoPreviewSize(VideoSetting vs) {
		// 设置预览宽高
		Camera.Size previewSize = null;
		List<Camera.Size> previewSizes = LocalVideoView.instance.getSupportedPreviewSizes();
		if (previewSizes!=null) {
			Log.v(TAG, "-----------previewSizes.size=" + previewSizes.size());
			boolean bSetPreviewSize = false;
			int minDiffWi = Integer.MAX_VALUE;
			int minDiffHi = Integer.MAX_VALUE;

			int resultWi = previewSizes.get(0).width;
			int resultHi = previewSizes.get(0).height;
			for (int i = 0; i < previewSizes.size(); i++) {
				previewSize = previewSizes.get(i);
				Log.v(TAG, "SupportedPreviewSizes.....w=" + previewSize.width + ",h" + previewSize.height);
				// An entry replaces the fallback only when both its distances from the target are
				// below those of the nearest entry so far. For example, with target 352x288 and
				// list 640x480 then 320x240, the distances 32 and 48 are below 288 and 192, so
				// 320x240 is used.
				if (Math.abs(previewSize.width - vs.nWidth) < minDiffWi && Math.abs(previewSize.height - vs.nHeight) < minDiffHi) {
					resultWi = previewSize.width;
					resultHi = previewSize.height;
					minDiffWi = Math.abs(previewSize.width - vs.nWidth);
					minDiffHi = Math.abs(previewSize.height - vs.nHeight);
				}
				// An exact match stops the scan and takes the exact size, so a nearer inexact
				// entry found earlier is not used.
				if (previewSize.width == vs.nWidth && previewSize.height == vs.nHeight) {
					bSetPreviewSize = true;
					vs.nWidth = previewSize.width;
					vs.nHeight = previewSize.height;
					Log.v(TAG, "[find]... setPreviewSize.w=" + vs.nWidth + ",h=" + vs.nHeight);
					break;
				}
			}
			// With no exact match, the nearest entry found by the check above is used, or the
			// first entry when no entry was nearer on both axes.
			if (!bSetPreviewSize) {
				Log.v(TAG, "[no find]... setPreviewSize.w=" + resultWi + ",h=" + resultHi);
				vs.nWidth = resultWi;
				vs.nHeight = resultHi;
			}
		}
	}
}
