/*
 * Runs as an unbound service that watches the phone's call state and pauses or restores meeting
 * audio around calls. onCreate registers a PhoneListener with the telephony manager. Ringing
 * closes remote audio. Off-hook closes remote audio and mutes the local user. Idle unmutes the
 * local user and reopens remote audio if MeetingCore.remoteAudioFlag is set. The user is read from
 * entry 0 of MainActivity.instance.userList, static state owned by the UI.
 */
package com.garralio.fastmeeting.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.RoomUserInfo;
import com.garralio.fastmeeting.ui.MainActivity;

/**
 * 用于监听电话状态的服务
 */
public class PhoneService extends Service
{
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	/**
	 * 重写onCreate()方法
	 * 该方法主要是为系统的电话服务设置监听器
	 */
	@Override
	public void onCreate()
	{
		// 调用父类的方法
		super.onCreate();

		TelephonyManager tmgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// 为手机系统的电话服务设置监听器
		tmgr.listen(new PhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * 自定义的电话监听器
	 */
	private final class PhoneListener extends PhoneStateListener
	{
		/**
		 * 重写电话状态改变时的回调方法
		 */
		public void onCallStateChanged(int state, String incomingNumber)
		{
			if(state == TelephonyManager.CALL_STATE_IDLE)
			{
				/* 通话状态为空闲，恢复本地用户的音频 */
				try {
					Log.v("MainActivity", "CALL_STATE_IDLE..." );
					
					// If MainActivity has no instance or its list is empty, the exception is
					// caught and the audio change is skipped for this state.
					RoomUserInfo item = MainActivity.instance.userList.get(0);
					MeetingCore.GetInstance().setUserAudioState(item.nUserID, 0, 1);
					if(MeetingCore.remoteAudioFlag)
						MeetingCore.GetInstance().openRemoteAudio();
				} catch (Exception e) {
					e.printStackTrace();
				}	

			}
			else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
			{
				/* 通话状态为摘机，进入通话 */
				try
				{
					RoomUserInfo item = MainActivity.instance.userList.get(0);
					Log.v("MainActivity", "CALL_STATE_OFFHOOK..." );
					//关闭本地用户的音频
					MeetingCore.GetInstance().setUserAudioState(item.nUserID, 0, 0);

					
					MeetingCore.GetInstance().closeRemoteAudio();
					
				}
				catch (Exception err)
				{
					err.printStackTrace();
				}
				
			}
			else if (state == TelephonyManager.CALL_STATE_RINGING)
			{
				/* 通话状态为振铃，关闭远程音频 */
				try {
					
					MeetingCore.GetInstance().closeRemoteAudio();
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
