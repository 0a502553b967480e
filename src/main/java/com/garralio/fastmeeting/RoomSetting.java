package com.garralio.fastmeeting;

/**
 * Returned by MeetingCore.getRoomSetting; nothing reads its content.
 */
public class RoomSetting {
}
