/*
 * Pops up a menu over the meeting screen for choosing the video layout, toggling remote audio and
 * opening settings. onCreate sets the icons from MeetingCore's remote audio and video flags.
 * Outside server login mode it also hides the button for the current ScreenInfo.DisplayMode and
 * the video button. Layout and video choices finish with result code 201 and a displayMode extra;
 * settings finishes with 20123 after starting MainTopRightSetting; the audio toggle acts on
 * MeetingCore directly and finishes without a result. A screen wake lock is held between onResume
 * and onPause.
 */
package com.garralio.fastmeeting.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.engine.ConfigService;

@SuppressLint("NewApi") public class MainTopRightMoreDialog extends Activity
{
	private ImageView ivSquare1;
	private ImageView ivSquare4;
	private ImageView ivSquare6;
	private ImageView ivSquare9;
	private ImageView ivVedio;
	private ImageView ivAudio;
    /**
     * Holds the most recently created instance.
     */
    public static MainTopRightMoreDialog instance = null;
    String TAG="MainTopRightMoreDialog";
    
    /**
     * A new lock is acquired in each onResume and released in onPause, so each acquire pairs with
     * one release.
     */
    PowerManager.WakeLock mWakeLock;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_top_right_dialog);
		
        instance =this;

        
        //占满全屏
        final RelativeLayout root = (RelativeLayout) findViewById(R.id.main_top_right_full);
		root.post(new Runnable(){
			public void run() {
				ViewGroup.LayoutParams rootParams = root.getLayoutParams();
				rootParams.height = ScreenInfo.HEIGHT ;
				rootParams.width = ScreenInfo.WIDTH;
				root.setLayoutParams(rootParams); 
			}
	     });
		//获取按钮
		ivSquare1 = (ImageView) findViewById(R.id.imageView_square1);
		ivSquare4 = (ImageView) findViewById(R.id.imageView_square4);
		ivSquare6 = (ImageView) findViewById(R.id.imageView_square6);
		ivSquare9 = (ImageView) findViewById(R.id.imageView_square9);
		ivVedio = (ImageView) findViewById(R.id.imageView_vedio);
		ivAudio = (ImageView) findViewById(R.id.imageView_audio);
		
		ConfigEntity configEntity=ConfigService.LoadConfig(MainTopRightMoreDialog.this);

		if(configEntity.serverLoginMode)
		{
			// The video icon follows the remote video flag, but only in server login mode.
			if(MeetingCore.remoteVedioFlag)
	    	{
	    		ivVedio.setImageDrawable(this.getResources().getDrawable(R.drawable.main_top_right_video));
	    	}
	
	    	else
	    	{
	    		ivVedio.setImageDrawable(this.getResources().getDrawable(R.drawable.main_top_right_video2));
	    	}
		}
		int sdk = Build.VERSION.SDK_INT; 
		if(MeetingCore.remoteAudioFlag)
    	{
			// setBackground exists only from API 16 (Jelly Bean); older systems need
			// setBackgroundDrawable instead.
			if(sdk < Build.VERSION_CODES.JELLY_BEAN)
			{
	    		ivAudio.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.main_top_right_audio));
	    	}
			else
			{
				ivAudio.setBackground(this.getResources().getDrawable(R.drawable.main_top_right_audio));	
			}
    	}

    	else
    	{
    		if(sdk < Build.VERSION_CODES.JELLY_BEAN)
    			ivAudio.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.main_top_right_audio2));
    		else
    			ivAudio.setBackground(this.getResources().getDrawable(R.drawable.main_top_right_audio2));
    	}

		if(configEntity.serverLoginMode)
		{
		}
		else
		{
			ivSquare9.setImageDrawable(this.getResources().getDrawable(R.drawable.main_top_right_square9));
			ivSquare1.setImageDrawable(this.getResources().getDrawable(R.drawable.main_top_right_square1));
			ivSquare4.setImageDrawable(this.getResources().getDrawable(R.drawable.main_top_right_square4));
			ivSquare6.setImageDrawable(this.getResources().getDrawable(R.drawable.main_top_right_square6));
			
			
			// Hides the button for the layout already in use. With DisplayMode 4, as LoginActivity
			// sets it, the four-pane button disappears; values other than 1, 4, 6 and 9 hide no
			// button.
			switch(ScreenInfo.DisplayMode)
			{
				case 1:
					ivSquare1.setImageDrawable(null);	
					ivSquare1.setVisibility(View.GONE);	
					break;
				case 4:
					ivSquare4.setImageDrawable(null);
					ivSquare4.setVisibility(View.GONE);	
					break;
				case 6:
					ivSquare6.setImageDrawable(null);
					ivSquare6.setVisibility(View.GONE);	
					break;
				case 9:			
					ivSquare9.setImageDrawable(null);						
					ivSquare9.setVisibility(View.GONE);	
					break;
				default :
					break;
			}
			
			ivVedio.setImageDrawable(null);
			ivVedio.setVisibility(View.GONE);	
		}

	}
	
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.imageView_square1:
				Intent intent = new Intent();
				// Each layout button returns its pane count as displayMode, and the video button
				// returns 11.
				intent .putExtra("displayMode", 1);
				this.setResult(201, intent); 
				this.finish();
				System.gc();
				break;
			case R.id.imageView_square4:
				Intent intentSquare4 = new Intent();
				intentSquare4 .putExtra("displayMode", 4);
				this.setResult(201, intentSquare4); 
				this.finish();
				break;
			case R.id.imageView_square6:
				Intent intentSquare6 = new Intent();
				intentSquare6 .putExtra("displayMode", 6);
				this.setResult(201, intentSquare6); 
				this.finish();
				break;
			case R.id.imageView_square9:
				Intent intentSquare9 = new Intent();
				intentSquare9 .putExtra("displayMode", 9);
				this.setResult(201, intentSquare9); 
				this.finish();
				break;
			case R.id.imageView_vedio:
				Intent intentVideo = new Intent();
				intentVideo .putExtra("displayMode", 11);
				this.setResult(201, intentVideo); 
				this.finish();
				break;
			case R.id.imageView_audio:
				//用户点击音频按钮，关闭或打开远端音频
				if(MeetingCore.remoteAudioFlag)
				{
					MeetingCore.remoteAudioFlag = false;
					MeetingCore.GetInstance().closeRemoteAudio();	//关闭远端音频
				}
				else
				{
					MeetingCore.remoteAudioFlag = true;
					MeetingCore.GetInstance().openRemoteAudio();		//打开远端音频
				}
				Log.v(TAG,"打开/关闭远端音视频remoteAudio="+MeetingCore.remoteAudioFlag);
				this.finish();
				
				break;
			case R.id.imageView_setting:
				//设置按钮
				
				//启动设置界面
				Intent intentMore = new Intent(this,MainTopRightSetting.class);
				
	    		startActivity(intentMore);
	    		Intent intentSetting = new Intent();
				intentSetting .putExtra("openseeting", 1);
	    		this.setResult(20123, intentSetting); 
	    		finish();   
	    		
				break;
			default :
				break;
		}
			
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt){
	    this.finish();
	    return true;
	}  
	
	protected void onResume() {
		super.onResume();
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				
		// SCREEN_BRIGHT keeps the screen on and bright while the menu is in front;
		// ON_AFTER_RELEASE restarts the user activity timer on release, so the screen stays on a
		// little longer afterward.
		mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire();

		Log.v(TAG, "enter3 onResume..");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}

}
