/*
 * Starts PhoneService when any broadcast reaches this receiver, so the call-state listener runs
 * without the user opening the app first.
 */
package com.garralio.fastmeeting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 广播接收程序启动电话监听器
 * @see android.content.BroadcastReceiver
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("MainActivity","---BootBroadcastReceiver");
        context.startService(new Intent(context,PhoneService.class));
	}
}
