/*
 * A chat message as public fields: sender and receiver ids, colour, size and text;
 * MainActivity.OnReceiveChatMsg wraps it in an FsChatMessage.
 */
package com.garralio.fastmeeting;

public class ChatMessage {
	public int nSrcUserID;
	public int nDstUserID;
	public int nColor;
	public int nSize;
	public String strMessage;
}
