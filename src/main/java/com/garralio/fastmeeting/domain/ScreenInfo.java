/*
 * Static screen and video dimensions shared across the app. DisplayMode starts at 4, and
 * UpdateMeetingInfo passes MAXMODE to setVideoSetting.
 */
package com.garralio.fastmeeting.domain;

public class ScreenInfo {

	public static final int  MAXMODE=9;
	public static int    HEIGHT;
	public static int    WIDTH;
	public static int    localVheight;
	public static int    localVwidth;
	public static int     vHeight;
	public static int     vWidth;
	public static int  DisplayMode=4;
}
