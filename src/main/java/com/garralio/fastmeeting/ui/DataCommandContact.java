/*
 * Plain holder linking a user id, an index, a camera id and name, and the user's room info.
 */
package com.garralio.fastmeeting.ui;

import com.garralio.fastmeeting.RoomUserInfo;

public class DataCommandContact{

	
	//用户id
	public int usrID;
	
	//索引
	public int index;
	
	//摄像头ID
	public int camerID;
	
	//摄像头名称
	public String camerName;
	
	//用户属性
	public RoomUserInfo userinfo;
}
