/*
 * A chat window line with date, name and text strings. msgType starts as true, so an entry counts
 * as received until setMsgType(false) marks it as sent.
 */
package com.garralio.fastmeeting.domain;

/**
 * One line of the chat window. msgType true means received, false sent.
 */
public class ChatMsgEntity {
	private String date;
	private String name;
	private String text;
	private boolean msgType = true;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
