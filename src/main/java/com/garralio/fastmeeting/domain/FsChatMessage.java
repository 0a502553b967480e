/*
 * Copies the fields of a ChatMessage and stamps the copy with the local time it was built, as
 * hours, minutes and seconds.
 */
package com.garralio.fastmeeting.domain;

import com.garralio.fastmeeting.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FsChatMessage {
	public int nSrcUserID;
	public int nDstUserID;
	public int nColor;
	public int nSize;
	public String strMessage;
	public String sendTime;
	private final static SimpleDateFormat myFmt=new SimpleDateFormat("HH:mm:ss");
	
	public  FsChatMessage (ChatMessage msg){
		this.nSrcUserID = msg.nSrcUserID;
		this.nDstUserID = msg.nDstUserID;
		this.nColor = msg.nColor;
		this.nSize = msg.nSize;
		this.strMessage = msg.strMessage;
		// The time is taken when this copy is made, not from any time carried by the source
		// message.
		sendTime=myFmt.format(new Date());
		
	}
}
