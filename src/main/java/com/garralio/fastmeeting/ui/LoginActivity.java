/*
 * Prepares the meeting core and shared settings when the app opens, then routes to account login,
 * room login or network settings. onCreate records the screen size in ScreenInfo and initialises
 * MeetingCore with the app's files directory. It then loads the saved config and the conf XML
 * resource and passes the version and product id to the core, with client type 3 or 2 depending on
 * the login mode. Both login buttons open their screens only while a network connection is active;
 * the settings button opens regardless.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.engine.ConfigService;
import com.garralio.fastmeeting.util.SystemInitor;

/**
 * 此界面主要功能:
 * 1.获得屏幕分辨率
 * 2.获得文件目录路径，初始化此路径到JNI
 * 3.读取配置文件并初始化配置文件的信息到bean里
 * 4.调用init()，设置核心库客户端信息,用于用户登陆
 */

public class LoginActivity extends Activity{
	
	private static final String TAG="LoginActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		this.findViewById(R.id.logoImage).setBackgroundResource(R.drawable.logo);

		//窗口分辩率
		setDisPlayMetrics();
		
		//获得文件目录路径
		String filePath=this.getFilesDir().getAbsolutePath();
		//初始化路径到jni
		MeetingCore coreSdk=MeetingCore.GetInstance();
		//核心库初始化
		MeetingCore.Init(filePath);
				
		//窗口分辩率
		setDisPlayMetrics();
		//读取配置文件	
		ConfigEntity configEntity=ConfigService.LoadConfig(LoginActivity.this);
		Log.v(TAG, "客户端登陆模式="+configEntity.serverLoginMode);

		//获取配置文件
		XmlResourceParser xrp = this.getResources().getXml(R.xml.conf);
		SystemInitor sysIni = SystemInitor.getInstance();
		// The conf XML must be parsed before the version and product id are read back from
		// SystemInitor.
		sysIni.initor(xrp);
		
		String insideVerson = sysIni.getInsideVersion();
		String productId = sysIni.getProductId();
		Log.v(TAG,"Verson = "+insideVerson + "; " +"productId = "+productId );
		
		//更新客户端信息,到核心库
		if(configEntity.serverLoginMode)
			coreSdk.setClientInfo(insideVerson, productId,3);
		else 
			coreSdk.setClientInfo(insideVerson, productId,2);
		// Starts in four-pane display mode, which MainTopRightMoreDialog reads to hide the
		// matching layout button.
		ScreenInfo.DisplayMode=4;
	}
	
	/*
	 * login_account 登陆按钮 
	 */
	public void login_account(View v)
	{
		if(isNetworkAvailable(this))
		{
			Intent intent = new Intent();
	        intent.setClass(LoginActivity.this, AccountLogin.class);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this,R.string.network_is_connet , 3000).show();
		}
		
	}
	/**
	 * Returns true only when an active network exists and reports itself connected; a missing
	 * connectivity service or no active network both count as offline.
	 */
	private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                return true;
            }
        }
        return false;
    }
	
	public void login_room(View view) {
		if(isNetworkAvailable(this))
		{
			Intent intent = new Intent();
	        intent.setClass(LoginActivity.this, MettingLogin.class);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this,R.string.network_is_connet ,3000).show();
		}
	}
	
	public void login_setting(View view) {

		Intent intent = new Intent();
        intent.setClass(LoginActivity.this, NetSetActivity.class);
		startActivity(intent);

	}
	
    /**
     * Stores the default display's full pixel size in ScreenInfo, which the dialogs use to stretch
     * their root layouts over the whole screen.
     */
    private void setDisPlayMetrics(){
    	//获取当前窗口的大小
		DisplayMetrics dMetrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		ScreenInfo.WIDTH=dMetrics.widthPixels;
		ScreenInfo.HEIGHT=dMetrics.heightPixels;
		
		Log.v(TAG,"DisPlayMetrics-->width="+ScreenInfo.WIDTH
				+" height="+ScreenInfo.HEIGHT
				+" density="+dMetrics.density
				+" dpi="+dMetrics.densityDpi);
    }

}
