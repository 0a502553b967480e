/*
 * Entry screen for launches that carry parameters. When extras are present it marks the saved
 * config as started by parameter, then opens ExternalDEvicebootActivity with the bundle kept in
 * the static list, or falls back to LoginActivity.
 */
package com.garralio.fastmeeting.ui;

import android.content.Intent;
import android.os.Bundle;

import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.engine.ConfigService;

import java.util.ArrayList;

public class StartTheMiddleTierActivity extends LoginActivity {
	public  static StartTheMiddleTierActivity instance = null;
	public ConfigEntity configEntity;
	Intent mIntent;
	/**
	 * Static, so the incoming bundle stays reachable after this activity finishes; it is replaced
	 * on each onCreate.
	 */
	public static ArrayList<Object>list;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		configEntity = ConfigService.LoadConfig(this);
		list = new ArrayList<Object>();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			configEntity.isStartByParam = true;
			ConfigService.SaveConfig(this, configEntity);
			// Credentials with both server fields absent, or with both present, forward the
			// bundle; any other mix, such as only one server field, opens the plain login screen.
			if (bundle.get("userName") != null
					&& bundle.get("userPwd") != null
					&& bundle.get("svrAddress") == null
					&& bundle.get("svrPort") == null) {
				list.add(bundle);
				mIntent = new Intent(StartTheMiddleTierActivity.this,
						ExternalDEvicebootActivity.class);
				startActivity(mIntent);
				finish();
			} else if (bundle.get("userName") != null
					&& bundle.get("userPwd") != null
					&& bundle.get("svrAddress") != null
					&& bundle.get("svrPort") != null) {
				list.add(bundle);
				mIntent = new Intent(StartTheMiddleTierActivity.this,
						ExternalDEvicebootActivity.class);
				startActivity(mIntent);
				finish();
			} else {
				mIntent = new Intent(StartTheMiddleTierActivity.this,
						LoginActivity.class);
				startActivity(mIntent);
				finish();
			}
		}
	}
}
