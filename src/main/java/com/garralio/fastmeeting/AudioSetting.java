/*
 * Carries one audio codec number; MainActivity.OnSetAudioPrama passes it on to UpdateMeetingInfo.
 */
package com.garralio.fastmeeting;

public class AudioSetting {
	public int nCodec;
}
