/*
 * Loads and saves a ConfigEntity as key-value pairs in one private SharedPreferences file, using
 * one key per field, named after the field. Each LoadConfig call builds a fresh entity, so changes
 * to it stay in memory until SaveConfig writes back every field and commits. UpdateMeetingInfo
 * uses this pair to read the settings, change some and write them all back.
 */
package com.garralio.fastmeeting.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.garralio.fastmeeting.domain.ConfigEntity;

public class ConfigService {
	public static ConfigEntity LoadConfig(Context context) {
		ConfigEntity configEntity = new ConfigEntity();
		// Both methods must use the same file name and keys. If one side is renamed, saved values
		// can no longer be read and fall back to the defaults given here.
		SharedPreferences Share = context.getSharedPreferences(
				"perference", Context.MODE_PRIVATE);
		configEntity.name =  Share.getString("name", "");
		configEntity.password =  Share.getString("password", "");
		// The flag is stored as the string "1" or "0", not as a boolean. Any other stored string,
		// or no value at all, reads as false.
		configEntity.IsSaveNameAndPw = Share.getString("IsSaveNameAndPw", "").equals("1");
		
		configEntity.serverIp = Share.getString("serverIp", "");
		configEntity.serverIpHistory = Share.getString("serverIpHistory", "");
		configEntity.serverIpFalg = Share.getBoolean("serverIpFalg", false);
		configEntity.serverLoginMode = Share.getBoolean("serverLoginMode", false);
		
		 configEntity.meetingid = Share.getString("meetingid", "");
		 configEntity.nickname = Share.getString("nickname", "");
		
		 configEntity.showOfflineUser = Share.getBoolean("showOfflineUser", false);
		 configEntity.audioNCodec = Share.getString("audioNCodec", "");
		 configEntity.vedioSize = Share.getString("vedioSize", "");
		 // A missing video model reads as 2, not the entity's own default of 0.
		 configEntity.vedioModel = Share.getInt("vedioModel", 2);
		 configEntity.vedioFrameRate = Share.getInt("vedioFrameRate", 0);
		 configEntity.vedioBitrate = Share.getInt("vedioBitrate", 0);
		 configEntity.isStartByParam = Share.getBoolean("isStartByParam", false);
		
		return configEntity;
	}
	public static void SaveConfig(Context context, ConfigEntity configEntity) {
		SharedPreferences Share = context.getSharedPreferences(
				"perference", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = Share.edit();
		
		edit.putString("name", configEntity.name);
		edit.putString("password", configEntity.password);
		// This is written as a string to match the getString read in LoadConfig. Storing a boolean
		// under this key would make that read throw ClassCastException.
		edit.putString("IsSaveNameAndPw", configEntity.IsSaveNameAndPw ? "1" : "0");
		
		edit.putString("serverIp", configEntity.serverIp);
		edit.putString("serverIpHistory", configEntity.serverIpHistory);
		edit.putBoolean("serverIpFalg", configEntity.serverIpFalg);
		edit.putBoolean("serverLoginMode", configEntity.serverLoginMode);
		
		edit.putString("meetingid", configEntity.meetingid);
		edit.putString("nickname", configEntity.nickname);
		
		edit.putBoolean("showOfflineUser", configEntity.showOfflineUser);
		edit.putString("audioNCodec", configEntity.audioNCodec);
		edit.putString("vedioSize", configEntity.vedioSize);
		edit.putInt("vedioModel", configEntity.vedioModel);
		edit.putInt("vedioFrameRate", configEntity.vedioFrameRate);
		edit.putInt("vedioBitrate", configEntity.vedioBitrate);
		edit.putBoolean("isStartByParam", configEntity.isStartByParam);
		
		// commit writes at once, and all the puts above are applied together as one batch.
		edit.commit();
	}
}
