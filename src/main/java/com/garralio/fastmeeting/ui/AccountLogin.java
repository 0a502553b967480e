/*
 * Login screen that loads the saved account settings, fills in the name and password, and sends a
 * login through the shared MeetingCore, which it registers itself with as the event receiver. The
 * core's callbacks then drive what happens next. A connect error, a lock or a login error dismiss
 * the progress dialog and show a toast. A room list opens SelectRoomActivity or forwards the list
 * to it. Entering a room opens MainActivity and finishes the room screens. A screen-bright wake
 * lock is held from onResume to onPause.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.RoomInfoList;
import com.garralio.fastmeeting.domain.AppStep;
import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.engine.ConfigService;
import com.garralio.fastmeeting.engine.MeetingBaseEvent;
import com.garralio.fastmeeting.util.DialogFactory;
import com.garralio.fastmeeting.util.SystemInitor;

/**
 * 用于处理用户登录事件的面板
 * @see android.app.Activity
 * @see MeetingBaseEvent
 */
public class AccountLogin extends Activity implements  MeetingBaseEvent {
	
	/**
	 * Static handle to the live login screen, set in onCreate so other classes can reach it.
	 */
	public static AccountLogin instance=null;
	private static final String TAG = "AccountLogin";
	public MeetingCore coreSdk;
	public EditText etAccount;
	public EditText etPassword;
	private CheckBox cbPasswdRem;
	public ConfigEntity configEntity;
	public boolean roomListOpened=false;
	PowerManager.WakeLock mWakeLock;
	Button btn_log;
	public Dialog mDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountlogin);
		instance=this;
		
		ScreenInfo.DisplayMode = 4;
		etAccount = (EditText) findViewById(R.id.login_user_edit);
		etPassword = (EditText) findViewById(R.id.login_passwd_edit);
		cbPasswdRem = (CheckBox) findViewById(R.id.login_passwd_remeber);
		configEntity = ConfigService.LoadConfig(this);
		
		// Clearing the room-screen handle means the callbacks below see no old room screen until a
		// new one sets it.
		SelectRoomActivity.instance=null;
		
		etAccount.setText(configEntity.name);
		// configEntity.name must be non-null here, or length() throws.
		etAccount.setSelection(configEntity.name.length());
		if (configEntity.IsSaveNameAndPw) {
			etPassword.setText(configEntity.password);
			etPassword.setSelection(configEntity.password.length());
			cbPasswdRem.setChecked(true);

		} 
		InitialSDK();
		btn_log=(Button)findViewById(R.id.btn_log);
	}

	/**
	 * 初始化SDK
	 */
	private void InitialSDK() {

		if (coreSdk == null) {
			coreSdk = MeetingCore.GetInstance();

			// Registering this activity routes the core's login, room-list and room-entry
			// callbacks here; coreSdk is fetched only once per activity instance.
			coreSdk.SetBaseEvent(this);
		}
	}
	
	/**
	 * 登录对话框返回事件
	 */
	public void login_back(View v) {
		
		finish();
	}

	/**
	 * appStep is set to LOGIN after login() returns, whether or not a request was sent, so the
	 * next login() call logs out first.
	 */
	public void LoginClick(View v){
		login();
		MeetingCore.appStep=AppStep.APP_STEP_LOGIN;

	}
	/**
	 * 系统登录
	 */
	public void login() {
		//记住用户名和密码
		if (cbPasswdRem.isChecked()) {
			configEntity.IsSaveNameAndPw = true;
			configEntity.password = etPassword.getText().toString();
		} else {
			// When unchecked, the flag and the stored password are both cleared.
			configEntity.IsSaveNameAndPw = false;
			configEntity.password = "";
		}
		// The configuration is saved before the fields are checked, so an empty name is stored as
		// well.
		configEntity.name = etAccount.getEditableText().toString();
		configEntity.showOfflineUser=false;
		Log.v("AccountLogin", "name="+configEntity.name);
		//保存配置信息
		ConfigService.SaveConfig(this, configEntity);

		//检查用户名和用户密码的输入合法性
		if (etAccount.getText().length() == 0) {
			etAccount.requestFocus();
			Toast.makeText(this, R.string.login_acct_noinput, Toast.LENGTH_SHORT).show();
		} else if (etPassword.getText().length() == 0) {
			etPassword.requestFocus();
			Toast.makeText(this, R.string.login_pwd_noinput, Toast.LENGTH_SHORT).show();
		} else {
			//首先判断系统是否已经登录，若已登录则先注销
			if (MeetingCore.appStep!=AppStep.APP_STEP_NONE) {
				coreSdk.logout();
			}
			
			showRequestDialog();
			
			String ipAddr=null;
			if (configEntity.serverIpFalg) //启动自定义的IP登录系统,加前缀TCP:
			{
				// With the custom-server flag set, the stored address gets the TCP: prefix;
				// otherwise SystemInitor's address is used as is.
				ipAddr = "TCP:"+configEntity.serverIp;
			} 
			else 
			{
				ipAddr = SystemInitor.getInstance().getServerAddr();
            }
			Log.v(TAG, "ipAddr="+ipAddr);
			// This activity learns the outcome through the MeetingBaseEvent callbacks it
			// implements.
			coreSdk.login(ipAddr, etAccount.getText().toString(),
					etPassword.getText().toString());
		}
	}

	@Override
	public void OnConnectMessage() {
		// Each failure callback dismisses and forgets the progress dialog before telling the user,
		// so a later showRequestDialog starts fresh.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		Toast.makeText(this, R.string.login_conn_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnLoginMessage(final int errorNumber) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// A login error also closes any open room screen and every activity recorded in
		// SelectRoomActivity.mActivities.
		if(SelectRoomActivity.instance!=null) {
			SelectRoomActivity.instance.login_back(null);
		}
		if(SelectRoomActivity.mActivities.size()>0){
			for ( int i = 0 ; i < SelectRoomActivity.mActivities.size() ; i++){
				SelectRoomActivity.mActivities.get(i).finish();
			}
		}
		// errorNumber goes to the makeText overload that takes a string resource id, so the core
		// must report a valid resource id.
		Toast.makeText(this, errorNumber, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void OnMettingGetRoomListMessage(RoomInfoList roomlist) {
		
		if (SelectRoomActivity.instance!=null){
			SelectRoomActivity.instance.finish();
		}
		
		// A null list still opens the room screen, with no list handed to it, and closes the login
		// screen.
		if (roomlist==null) {
			//系统中不存在任何可用的会议房间
			Intent intent = new Intent();
			intent.setClass(AccountLogin.this, SelectRoomActivity.class);
			startActivity(intent);
			finish();
			
		}else{
			// roomListOpened is set once the room screen has been opened from here; later lists go to it
			// after a delay instead of opening it again.
			if ( !roomListOpened){
				Intent intent = new Intent();
				intent.setClass(AccountLogin.this, SelectRoomActivity.class);
				startActivity(intent);
				// startActivity returns before the new activity exists, so the list is passed
				// through the static setter rather than to an instance.
				SelectRoomActivity.setLsRoom(roomlist);
				finish();
				roomListOpened= true;
				
			}else{
				new Thread(new RoomListDelivery(roomlist)).start();
			}
			
		}
		
	}
	
	/**
	 * Carries one room list to the room screen from a background thread after a pause.
	 */
	private final class RoomListDelivery implements Runnable {
		private RoomInfoList lsRoom;
		public RoomListDelivery(RoomInfoList roomlist) {
			lsRoom=roomlist;
		}

		@Override
		public void run() {
			
			//等候3s后，再把房间列表交给选择房间窗口
			try {
				// An interrupt cuts the wait short, but the list is still delivered.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
			// Runs off the UI thread and needs SelectRoomActivity.instance to be set by then; a
			// null instance throws here.
			SelectRoomActivity.instance.OnMettingGetRoomListMessage(lsRoom);
		}

	}

	@Override
	public void onEnterRoom() {
		
		//进入用户列表窗口
		Intent intent = new Intent();
		intent.setClass(AccountLogin.this, MainActivity.class);
		startActivity(intent);
		
		// Every recorded room screen is finished once the main screen is started, then this screen
		// itself.
		for ( int i = 0 ; i < SelectRoomActivity.mActivities.size() ; i++ ) {
			SelectRoomActivity.mActivities.get(i).finish();
		}
		finish();
	}
	
	public void showRequestDialog() {
		
		// Any earlier dialog is dismissed first so only one request dialog is shown at a time.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this,
				R.string.loading_login, R.layout.loading);
		mDialog.show();
	}

	@Override
	public void onConnectLock() { //连接锁死
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		Toast.makeText(this, R.string.connect_lock_room, Toast.LENGTH_SHORT).show();	
	}

	@Override
	protected void onResume() {

		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
		// A new lock is made on each resume; SCREEN_BRIGHT keeps the screen bright while resumed
		// and ON_AFTER_RELEASE lets it stay on a little after release.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,"AccountLogin");
		mWakeLock.acquire();	
		Log.v("AccountLogin","enter3 onResume..");
	}
	
	@Override 
	protected void onPause() {
		
		super.onPause();
		// Releases the lock made by onResume; the null check covers the case where no lock was
		// created.
		if(mWakeLock != null) {   
			mWakeLock.release();
		}
	}
}
