/*
 * Button that toggles one of a user's video channels. Each click flips isCamerOpened, posts
 * message 10 with the channel index and the user to the given Handler, and relabels itself as open
 * or close plus the channel name. The starting state comes from the constructor's visible
 * argument.
 */
package com.garralio.fastmeeting.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.RoomUserInfo;

public class CamerSwitchButton extends Button implements View.OnClickListener {

	public int camerID;
	public RoomUserInfo userinfo;
	public int index;
	public boolean isCamerOpened = false;
	public String camerName;
	public int usrID;
	private Context mContext;
	private Handler mHanlder;
	private DataCommandContact data = new DataCommandContact();

	
	public CamerSwitchButton(Context context, RoomUserInfo user,int camerIndex,Handler handler ,boolean visible) {
		super(context);
		userinfo = user;
		index = camerIndex;
		mHanlder = handler;
		isCamerOpened = visible;
		mContext = context;
		initText();
	}

	@Override
	public void onClick(View v) {
		if(isCamerOpened ) {
			
			data.index = index;
  		    isCamerOpened = false;

		}
		else {
			data.index = index;
			isCamerOpened = true;
		}
		//传递系统信息
		mHanlder.sendMessage(mHanlder.obtainMessage(10,index,0,userinfo));
		initText();
	}

	/**
	 * 根据UI界面绘制指定菜单的名称
	 *
	 */
	private void initText() {
		
		if ( isCamerOpened){
			
			String strClose = mContext.getString(R.string.select_video_close);
			// index must be a valid position in userinfo.videoChannelList or get() throws;
			// setIndex and setUserInfo do not relabel the button.
			setText(strClose + " " + userinfo.videoChannelList.get(index).strName); //设置按钮显示值
		}
		else {
			String strOpen = mContext.getString(R.string.select_video_open);
			setText( strOpen + " " + userinfo.videoChannelList.get(index).strName);
		}
	}
	/**
	 * 设置摄像头按钮与用户关联
	 * @param userinfo
	 */
	public void setUserInfo(RoomUserInfo userinfo){
		this.userinfo = userinfo;
	}
	
	/**
	 * 设置摄像头按钮在摄像头列表中的索引值
	 * @param index
	 */
	public void setIndex(int index){
		this.index = index;
	}
}
