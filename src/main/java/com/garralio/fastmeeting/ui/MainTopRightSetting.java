/*
 * Lets the user tune the audio codec, capture size, split-screen display mode, frame rate, bitrate
 * and the offline-user list, then writes the changes back. onCreate loads the saved ConfigEntity
 * and fills the labels and seek bars from it. It uses fixed defaults when no codec or video size
 * is saved, and tighter limits when serverLoginMode is on. The click handlers only change
 * on-screen labels through single-choice dialogs, and the bar listeners keep frameValue and
 * bitValue in step. Nothing is stored until setting_back compares these against the loaded config,
 * saves it if anything differs and applies it through UpdateMeetingInfo.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.engine.ConfigService;
import com.garralio.fastmeeting.engine.UpdateMeetingInfo;

import java.util.Arrays;

public class MainTopRightSetting extends Activity
{
	private static final String TAG	= "MainTopRightSetting";

	/**
	 * Holds the most recently created screen; it is assigned in onCreate and not cleared anywhere
	 * in this class.
	 */
	public static MainTopRightSetting instance	= null;
	
	private TextView tvAudio;
	private TextView tvVideo;
	private TextView tvVideoShow;
	private TextView tvFrame;
	private SeekBar seekbarFrame;
	private TextView tvBit;
	private SeekBar seekbarBit;
	private CheckBox showOfflineUser;

	/**
	 * Audio codec choices; the chosen label itself is what setting_back stores in audioNCodec.
	 */
	private String[] items = { "8K Codec", "12K Codec", "24K Codec","32K Codec" };

	private AlertDialog.Builder builder = null;

	/**
	 * Capture sizes offered by click_video; onCreate swaps in a three-entry list without 640*480
	 * when serverLoginMode is on.
	 */
	private String[] itemsVideo = { "176*144", "320*240", "352*288", "640*480" };

	private AlertDialog.Builder builderVideo = null;

	//展示分屏模式
	private String[] itemsVideoShow = new String[3]; 
	private AlertDialog.Builder builderVideoShow = null;

	private ConfigEntity configEntity;
	
	/**
	 * Pending frame rate and bitrate, kept in step by the bar listeners and compared with the
	 * config in setting_back.
	 */
	private int frameValue;
	private int bitValue;
	private final static String UNIT_BIT = "kbps";
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting);

		itemsVideoShow[0] = getResources().getString(R.string.sys_set_vedio_model_001);
		itemsVideoShow[1] = getResources().getString(R.string.sys_set_vedio_model_002);
		itemsVideoShow[2] = getResources().getString(R.string.sys_set_vedio_model_003);
		
		instance = this;
		tvAudio = (TextView) findViewById(R.id.sett_audio_title);
		tvVideo = (TextView) findViewById(R.id.sett_video_title);
		tvVideoShow = (TextView) findViewById(R.id.sett_video_show_title);
		
		tvFrame = (TextView) findViewById(R.id.sett_frame_title);
		seekbarFrame = (SeekBar) findViewById(R.id.sett_bit_seekbar_frame);

		tvBit = (TextView) findViewById(R.id.sett_bit_title);
		seekbarBit = (SeekBar) findViewById(R.id.sett_bit_seekbar);
		showOfflineUser = (CheckBox)findViewById(R.id.sett_metting_user);
				
		// The labels and bars are filled from this object, and setting_back edits and saves the
		// same object, so its fields keep the loaded values until then.
		configEntity = ConfigService.LoadConfig(this);
		Log.v(TAG, configEntity.showOfflineUser+"");
		showOfflineUser.setChecked(configEntity.showOfflineUser);
		/**
		 * 设置相应初始化默认值，高品质和普通营好质量差别配置
		 */
		// As in UpdateMeetingInfo.seetingAudio, the defaults show while no video size is saved.
		if ("".equals(configEntity.audioNCodec) || "".equals(configEntity.vedioSize))
		{
			// Server login mode gets lower caps: frame bar 0-15 starting at 5, bitrate bar 0-256
			// starting at 64 kbps, and the 12K codec. Otherwise the bars are 0-25 at 10 and 0-512
			// at 128 kbps, with the 24K codec.
			if (configEntity.serverLoginMode)
			{
				itemsVideo = new String[]
				{ "176*144", "320*240", "352*288" };
				tvVideo.setText(itemsVideo[1]);
				tvVideoShow.setText(itemsVideoShow[1]);
				
				tvBit.setText("64"+UNIT_BIT);
				tvFrame.setText("5" + getString(R.string.sys_set_dw));
				tvAudio.setText(items[1]);
				
				seekbarFrame.setMax(15);
				seekbarFrame.setProgress(5);
				frameValue = 5;
				seekbarBit.setMax(256);
				seekbarBit.setProgress(64);
				bitValue = 64;
			} else
			{
				tvVideo.setText(itemsVideo[1]);
				tvVideoShow.setText(itemsVideoShow[1]);
				
				tvBit.setText("128"+UNIT_BIT);
				tvFrame.setText("10" + getString(R.string.sys_set_dw));
				tvAudio.setText(items[2]);
				
				seekbarFrame.setMax(25);
				seekbarFrame.setProgress(10);
				frameValue = 10;
				seekbarBit.setMax(512);
				seekbarBit.setProgress(128);
				bitValue = 128;
			}
		} 
		else
		{
			tvVideo.setText(configEntity.vedioSize);
			// Display mode 1 maps to the first label and 2 to the second; any other stored value,
			// 3 or 0 alike, shows the third.
			tvVideoShow.setText(configEntity.vedioModel==1?itemsVideoShow[0]:(configEntity.vedioModel==2?itemsVideoShow[1]:itemsVideoShow[2]));
			
			tvFrame.setText(configEntity.vedioFrameRate + getString(R.string.sys_set_dw));
			tvBit.setText(configEntity.vedioBitrate + UNIT_BIT);
			tvAudio.setText(configEntity.audioNCodec);

			frameValue = configEntity.vedioFrameRate;
			bitValue = configEntity.vedioBitrate;
			
			// With server login mode on, saved values above the caps are shown at the cap: 640*480
			// shows as 352*288, a rate of 20 as 15 and a bitrate of 400 as 256 kbps. setting_back
			// then stores the capped values, since they differ from the saved ones.
			if (configEntity.serverLoginMode)
			{
				itemsVideo = new String[]
				{ "176*144", "320*240", "352*288" };

				if ("640*480".equals(configEntity.vedioSize))
				{
					tvVideo.setText("352*288");
				}
				if (configEntity.vedioFrameRate> 15)
				{
					tvFrame.setText("15" + getString(R.string.sys_set_dw));
					seekbarFrame.setProgress(15);
					frameValue = 15;
				}
				if (configEntity.vedioBitrate > 256)
				{
					tvBit.setText("256"+UNIT_BIT);
					seekbarBit.setProgress(256);
					bitValue = 256;
				}
				seekbarFrame.setMax(15);
				seekbarBit.setMax(256);
			}
			else
			{ // 高清品质
				seekbarFrame.setMax(25);
				seekbarBit.setMax(512);
			}
			// Set after the maxima: a bar clamps its progress to the max it has (100 before these).
			seekbarFrame.setProgress(configEntity.vedioFrameRate);
			seekbarBit.setProgress(configEntity.vedioBitrate);
		}

		// The listeners are attached only after the initial setProgress calls, so those calls
		// never reach them; that is why frameValue and bitValue are set by hand above.
		seekbarFrame.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{

				// The bar can reach 0, but the rate never goes below 1: progress 0 and progress 1
				// both show and store 1.
				if (progress <= 1)
				{
					tvFrame.setText("1" + getString(R.string.sys_set_dw));
					frameValue = 1;
				}
				else
				{
					tvFrame.setText(progress + getString(R.string.sys_set_dw));
					frameValue = progress;
				}

			}

		});
		seekbarBit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{

				// The bitrate floor is 10 kbps: progress 4 shows and stores 10, while 11 is kept
				// as 11.
				if (progress <= 10)
				{
					bitValue = 10;
					tvBit.setText("10" + UNIT_BIT);
				}
				else
				{
					bitValue = progress;
					tvBit.setText(progress + UNIT_BIT);
				}
			}
		});
		// The media-composition row stays visible only when a local user is known and its
		// bUserRight is 3; otherwise it is removed from the layout.
		RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.sett_rl_metting_media);
		if (MainActivity.localUserInfo == null || MainActivity.localUserInfo.bUserRight != 3)
		{
			rl.setVisibility(View.GONE);
		}
	}

	/**
	 * 音频解码器选择
	 * 
	 * @param view
	 */
	public void click_audio(View view)
	{
		Log.v(TAG, "点击了>音频解码器");
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sys_set_clodc);
		// A search that finds no matching label gives a negative index, which is replaced by 0 so
		// the first codec is preselected.
		int selectIndex = Arrays.binarySearch(items, tvAudio.getText().toString());

		if (selectIndex < 0)
		{
			selectIndex = 0;
		}
		builder.setSingleChoiceItems(items, selectIndex,
				new AlertDialog.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Only the label changes here; the choice becomes the stored codec when
						// setting_back runs.
						tvAudio.setText(items[which]);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * 视频采集大小选择
	 * 
	 * @param view
	 */
	public void click_video(View view)
	{
		Log.v(TAG, "点击了>视频采集大小");
		builderVideo = new AlertDialog.Builder(this);
		builderVideo.setTitle(R.string.sys_set_caiji);
		// In server login mode this dialog offers the three-entry list set up in onCreate.
		int selectIndex = Arrays.binarySearch(itemsVideo, tvVideo.getText().toString());
		builderVideo.setSingleChoiceItems(itemsVideo, selectIndex,
				new AlertDialog.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

						tvVideo.setText(itemsVideo[which]);
						dialog.dismiss();
					}
				});
		builderVideo.setNegativeButton(R.string.cancel, null);
		builderVideo.show();

	}
	
	/**
	 * 视频显示模式选择
	 * 
	 * @param view
	 */
	public void click_video_show(View view)
	{
		Log.v(TAG, "点击了>视频显示模式");
		builderVideoShow = new AlertDialog.Builder(this);
		builderVideoShow.setTitle(R.string.sys_set_vedio_model);
		// The preselected entry is found by comparing the shown label with each mode label; a
		// label that matches none leaves the first mode preselected.
		String shownLabel = tvVideoShow.getText().toString();
		int selectIndex = 0;
		if(itemsVideoShow[0].equals(shownLabel))
			selectIndex = 0;
		if(itemsVideoShow[1].equals(shownLabel))
			selectIndex = 1;
		if(itemsVideoShow[2].equals(shownLabel))
			selectIndex = 2;	
	
		if (selectIndex < 0)
			selectIndex = 0;
		builderVideoShow.setSingleChoiceItems(itemsVideoShow, selectIndex,
				new AlertDialog.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
		
				tvVideoShow.setText(itemsVideoShow[which]);
				dialog.dismiss();
			}
				});
		builderVideoShow.setNegativeButton(R.string.cancel, null);
		builderVideoShow.show();
	
		}
	
	/**
	 * 媒体合成
	 * 
	 * @param view
	 */
	public void click_media(View view)
	{
		Log.v(TAG, "点击了>调节媒体合成参数");
		Intent intent = new Intent();
		intent.setClass(this, SettingMediaSynthetic.class);
		startActivity(intent);
	}

	/**
	 * Maps the shown display-mode label back to mode 1, 2 or 3 (0 when it matches none). Each
	 * value that differs is copied into configEntity and flagged as a change.
	 */
	public void setting_back(View view)
	{
		boolean changed=false;
		int nDispMode=0;
		
		if(itemsVideoShow[0].equals(tvVideoShow.getText().toString()))
			nDispMode = 1; 
		else if(itemsVideoShow[1].equals(tvVideoShow.getText().toString()))
			nDispMode = 2;
		else if(itemsVideoShow[2].equals(tvVideoShow.getText().toString()))
			nDispMode = 3;
		
		// Toggling the offline-user box acts at once: turning it on asks MeetingCore for the
		// offline user list, and turning it off has MainActivity drop every offline user.
		if(configEntity.showOfflineUser != showOfflineUser.isChecked()){
			changed = true;
			configEntity.showOfflineUser = showOfflineUser.isChecked();
			if(showOfflineUser.isChecked())
				MeetingCore.GetInstance().reqOfflineUserList();
			else
				MainActivity.instance.OnRemoveAllOfflineUser();
		}
			
		
		if (configEntity.vedioFrameRate != frameValue)
		{
			changed = true;
			configEntity.vedioFrameRate = frameValue;
		}
		if (configEntity.vedioBitrate != bitValue)
		{
			changed = true;
			configEntity.vedioBitrate = bitValue;
		}
		if (!configEntity.audioNCodec.equals(tvAudio.getText()))
		{
			changed = true;
			configEntity.audioNCodec = tvAudio.getText().toString();
		}
		
		// Sizes are compared ignoring case, so a saved size differing only in letter case does not
		// count as a change.
		if (!configEntity.vedioSize.equalsIgnoreCase(tvVideo.getText().toString()))
		{
			changed = true;
			configEntity.vedioSize = tvVideo.getText().toString();
		}
		if (configEntity.vedioModel != nDispMode)
		{
			changed = true;
			configEntity.vedioModel = nDispMode;
		}
		// Saving and UpdateMeetingInfo.seetingAudio run only when a value changed; the screen
		// closes either way, so leaving without changes writes nothing.
		if (changed)
		{
			Log.v(TAG, "save systemSetting --" + configEntity);
			ConfigService.SaveConfig(this, configEntity);
			UpdateMeetingInfo.seetingAudio(configEntity);
		}
		finish();
		
	}
	
	/**
	 * 
	 * 显示版权信息
	 */
	public void click_copyright(View view)
	{
		startActivity(new Intent(this,WebActivity.class));
				
	}
}
