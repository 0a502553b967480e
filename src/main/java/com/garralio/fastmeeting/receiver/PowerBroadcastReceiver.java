/*
 * On any broadcast it receives, logs out of the meeting, releases the core and resets appStep to
 * none, then closes the open screens and kills the whole process.
 */
package com.garralio.fastmeeting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.domain.AppStep;
import com.garralio.fastmeeting.ui.ChatActivity;
import com.garralio.fastmeeting.ui.MainActivity;
import com.garralio.fastmeeting.ui.MainTopRightMoreDialog;

/**
 * 广播接收电源事件程序
 * 直接把自身的应用程序杀死退出
 * @see BroadcastReceiver
 */
public class PowerBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.v("MainActivity", "enter onReceive..ACTION_SCREEN_=" + intent.getAction());
		// Logout runs before Release so the session is ended while the core still exists.
		MeetingCore.GetInstance().logout();
		
		MeetingCore.Release();
		MeetingCore.appStep=AppStep.APP_STEP_NONE;
		//关闭其他activity
		if ( MainActivity.instance != null){
			MainActivity.instance.finish();
		}
		if ( ChatActivity.instance != null){
			ChatActivity.instance.kill();
		}
		if ( MainTopRightMoreDialog.instance != null){
			MainTopRightMoreDialog.instance.finish();
		}
		
		// Killing the process drops every remaining activity and static field.
		android.os.Process.killProcess(android.os.Process.myPid());	
	}
}
