/*
 * Runs the account login automatically with credentials handed over in a Bundle, then shows the
 * outcome and closes itself. onCreate reads the user name, password, server address and port from
 * the first entry of StartTheMiddleTierActivity.list, then clicks the inherited login button 50 ms
 * later. login picks the server string and calls the core login. A connection failure or a login
 * message each shows a toast and finishes the activity two seconds later.
 */
package com.garralio.fastmeeting.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.util.SystemInitor;

public class ExternalDEvicebootActivity extends AccountLogin{
	
	public int TOAST_SHOW_TIME = 2000;

	public String mSvrAddress;					//服务器IP地址                     
	public String mSvrPort;						//服务器端口号	
	public String mUserName;						//用户名
	public String mUserPwd;
	String ipAddr;								//服务器地址
	
	public static ExternalDEvicebootActivity instance;
	
	public Bundle mBundle;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.externa_layout);
		instance = this;
		mBundle=(Bundle)StartTheMiddleTierActivity.list.get(0);
		mUserName=  mBundle.getString("userName"); 
        mUserPwd =  mBundle.getString("userPwd");
        mSvrAddress = mBundle.getString("svrAddress");
        mSvrPort =  mBundle.getString("svrPort");

		// The click is posted, so it runs only after onCreate has returned and the layout is in
		// place.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() { 
		   @Override 
		   public void run() { 
		     btn_log.performClick();
		   } 
		};
		handler.postDelayed(runnable, 50);
	}
	public void login() {
		if((mSvrAddress!=null && !mSvrAddress.equals("")) &&
				(mSvrPort!=null && !mSvrPort.equals("") )){
			// Address a and port p give TCP:a:p; if either is null or empty, the address comes
			// from the fallback below.
			ipAddr = "TCP:" + mSvrAddress + ":"+ mSvrPort;
		}else{
			// With serverIpFalg set, the custom server is used with the port NetSetActivity stored;
			// otherwise the whole address comes from SystemInitor.
			if(configEntity.serverIpFalg)
				ipAddr = "TCP:"+ configEntity.serverIp;
			else
				ipAddr = SystemInitor.getInstance().getServerAddr();
		}
		
		showRequestDialog();	//显示等待对话框
		coreSdk.login(ipAddr, mUserName, mUserPwd);
		
	}
	
	public void OnConnectMessage() {
		
		Toast.makeText(ExternalDEvicebootActivity.this,R.string.login_conn_error,TOAST_SHOW_TIME).show();
		finishDelayed();
	}

	public void finishDelayed() {

		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				ExternalDEvicebootActivity.this.finish();
			}
		};
		handler.postDelayed(r, 2000);
	}
	
	public void OnLoginMessage(int msg) {
		// The account login's handling first: it closes the room screens of the ended session.
		super.OnLoginMessage(msg);
		// msg is passed as a string resource id, the int form of Toast.makeText.
		Toast.makeText(ExternalDEvicebootActivity.this, msg, TOAST_SHOW_TIME).show();
		finishDelayed();
	}
	

}
