/*
 * Collects a room id, room password and nickname, then starts a direct room login through the
 * shared MeetingCore instance. onCreate registers this screen as MeetingCore's base event handler
 * before filling the fields from the saved config, so the SDK's callbacks come back here.
 * login_meeting checks the input, logs out of any earlier step, saves the room id and nickname,
 * shows a loading dialog and calls directStartupRoom. onEnterRoom then opens MainActivity, while
 * the connection, login and locked-room callbacks each close the dialog and show a message. A
 * screen-bright wake lock is held from onResume to onPause.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.RoomInfoList;
import com.garralio.fastmeeting.domain.AppStep;
import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.engine.ConfigService;
import com.garralio.fastmeeting.engine.MeetingBaseEvent;
import com.garralio.fastmeeting.util.DialogFactory;
import com.garralio.fastmeeting.util.SystemInitor;

public class MettingLogin extends Activity implements MeetingBaseEvent
{
	private static final String TAG	= "MettingLogin";
	
	private EditText roomid;
	private EditText password;
	private EditText dispaly;
	private MeetingCore coreSdk;

	private ConfigEntity configEntity;

	/**
	 * The single loading dialog; each callback that ends a login attempt dismisses it and sets it
	 * back to null.
	 */
	private Dialog mDialog	= null;
	PowerManager.WakeLock mWakeLock;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mettinglogin);
		
		InitialSDK();
		roomid = (EditText)findViewById(R.id.login_roomid);
		password = (EditText)findViewById(R.id.login_meeting_passwd);
		dispaly = (EditText)findViewById(R.id.login_metting_display);
		configEntity = ConfigService.LoadConfig(this);
		roomid.setText(configEntity.meetingid);
		roomid.setSelection(configEntity.meetingid.length());
		dispaly.setText(configEntity.nickname);
	} 
	/**
	 * Dismisses any dialog still showing before creating a new one, so a repeated tap does not
	 * stack a second dialog over the first.
	 */
	private  void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		mDialog = DialogFactory.creatRequestDialog(this, R.string.loading_login, R.layout.loading);

		mDialog.show();
	}
	@Override
	public void OnMettingGetRoomListMessage(RoomInfoList lsRoom)
	{
	}
	
	public String getRoomPassword()
	{
		Log.v(TAG,"getRoomPassword()");
		return "1111" ;
	}
	public void login_meeting(View view) {
		// Room id and nickname are required. A room id that is no int names no room.
		if (roomid.getText().length() ==0) {
			roomid.requestFocus();
			Toast.makeText(this, R.string.login_roomid_noinput, Toast.LENGTH_SHORT).show();
			return;
		}
		int nRoomID;
		// Leading zeros are accepted, so 00123 becomes room 123; text such as 12a, or a number
		// beyond int range, fails to parse and is reported as room not found.
		try {
			nRoomID = Integer.parseInt(roomid.getText().toString());
		} catch (NumberFormatException e) {
			roomid.requestFocus();
			Toast.makeText(this, R.string.RESULT_ROOMNOTFOUND, Toast.LENGTH_SHORT).show();
			return;
		}

		if(dispaly.getText().length() == 0){
			dispaly.requestFocus();
			Toast.makeText(this,R.string.login_nickname_noinput,Toast.LENGTH_SHORT).show();
			return;
		}
		// A session left over from an earlier attempt is logged out before the new one starts.
		if(MeetingCore.appStep !=AppStep.APP_STEP_NONE)
			MeetingCore.GetInstance().logout();
		// The offline-user option is switched off at each login and saved together with the new
		// room id and nickname.
		configEntity.showOfflineUser = false;
		
		configEntity.meetingid = roomid.getText().toString();
		configEntity.nickname = dispaly.getText().toString();
		ConfigService.SaveConfig(this, configEntity);
		showRequestDialog();
				
		String ipAddr;
		// A custom server is used as TCP:serverIp; NetSetActivity stores it with its port. Otherwise
		// the address comes from SystemInitor.
		if (configEntity.serverIpFalg)
			ipAddr = "TCP:"+configEntity.serverIp;
		else 
			ipAddr = SystemInitor.getInstance().getServerAddr();
		Log.v(TAG,"ipAddr="+ipAddr);
		// The step is marked as starting the room only after this call; the outcome arrives later
		// through the callbacks below.
		coreSdk.directStartupRoom(ipAddr, dispaly.getText().toString(), "1111", nRoomID, password.getText().toString(), 0);
		MeetingCore.appStep = AppStep.APP_STEP_STARTUPROOM;
	
	}

	public void login_back(View view) {
		finish();
	}
	
	private void InitialSDK() {
		
		// Only the first call fetches the singleton and registers this screen as its event
		// handler.
		if (coreSdk == null) {
			coreSdk = MeetingCore.GetInstance();
			coreSdk.SetBaseEvent(this);
		}
	}

	@Override
	public void onEnterRoom()
	{
		
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// Finishing this screen also dismisses the loading dialog, through onDestroy.
		finish();
	}
	
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void OnConnectMessage()
	{
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		Toast.makeText(MettingLogin.this,R.string.login_conn_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnLoginMessage(int msg) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Toast.makeText reads msg as a string resource id, not as text.
		Toast.makeText(MettingLogin.this,msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onConnectLock() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		Toast.makeText(MettingLogin.this,R.string.connect_lock_room, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 

        // A new lock is made on each resume and released in onPause, so the screen is held bright
        // only while this screen is in front; ON_AFTER_RELEASE keeps it lit a little longer after
        // release.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire(); 
    	Log.v(TAG,"enter3 onResume..");  
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		if(mWakeLock != null)
			mWakeLock.release();
	}
}
