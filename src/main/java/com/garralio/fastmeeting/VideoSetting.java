/*
 * Video codec, size, frame rate, bitrate and key-frame interval as public ints;
 * MainActivity.OnSetVedioPrama hands the object to UpdateMeetingInfo.
 */
package com.garralio.fastmeeting;

public class VideoSetting {
	public int nCodec;
	public int nWidth;
	public int nHeight;
	public int nFrameRate;
	public int nBitrate;
	public int nKeyFrameInterval;
}
