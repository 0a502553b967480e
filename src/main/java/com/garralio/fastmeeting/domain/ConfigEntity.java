/*
 * Holds the settings that ConfigService reads from and writes to private preferences. Every string
 * starts empty, every flag false and every number zero, and UpdateMeetingInfo turns these values
 * into audio and video settings.
 */
package com.garralio.fastmeeting.domain;

/**
 * 程序配置信息
 */
public class ConfigEntity {
	public String name							= "";
	public String password						= "";
	public boolean IsSaveNameAndPw				= false;
	public boolean isStartByParam				= false;
	public boolean serverIpFalg					= false;
	public String serverIp						= "";
	public String serverIpHistory				= "";
	
	//登陆模式
	public boolean serverLoginMode				= false;
	public String meetingid						= "";
	public String nickname						= "";
	
	
	public boolean showOfflineUser				= false;
	public String audioNCodec					= "";
	public String vedioSize						= "";
	public int vedioModel						= 0;
	public int vedioFrameRate					= 0;//帧率
	/**
	 * Kept in kbps: UpdateMeetingInfo multiplies it by 1000 for the video setting and divides by
	 * 1000 when saving a setting from the far end.
	 */
	public int vedioBitrate 					= 0; //Kps
	
	/**
	 * Reports only the login mode, offline-user and media fields. Name, password and server fields
	 * are left out of the text.
	 */
	public String toString(){
		StringBuilder sb= new StringBuilder();
		sb.append("serverLoginMode,=").append(serverLoginMode)
		.append(",showOfflineUser=").append(showOfflineUser).append(",audioNCodec=")
		.append(audioNCodec).append(",vedioSize").append(vedioSize)
		.append(",vedioFrameRate").append(vedioFrameRate)
		.append(",vedioBitrate").append(vedioBitrate);
		return sb.toString();
	}
	
}
