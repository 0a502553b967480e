/*
 * Callbacks for a settings screen: receiving audio-video mix settings, and closing.
 */
package com.garralio.fastmeeting.engine;

import com.garralio.fastmeeting.AVMixSetting;

public interface SeetingBaseEvent {
	void onGetAVMixSetting(AVMixSetting mixset);
	void onClose();
}
