/*
 * Holds an audio encoder id and the video width, height, frame rate, bitrate and key-frame
 * interval as public int fields, with no logic.
 */
package com.garralio.fastmeeting;

public class AVMixSetting {
	public int nAudioEncoderID;
	public int nVideoWidth;
	public int nVideoHeight;
	public int nVideoFrameRate;
	public int nVideoBitrate;
	public int nVideoKeyFrameInterval;
}
