/*
 * Lets the user choose between the default server and a custom address, and between the two login
 * modes, storing both choices in ConfigEntity. onCreate loads the config, and InitialNormalValue
 * sets the radio buttons and address field from it. onClick keeps each pair of radio buttons
 * exclusive by hand and offers earlier addresses in a history dialog. login_back writes the
 * choices back, adding a default port and updating the '#'-separated address history, then saves
 * and closes.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.engine.ConfigService;

public class NetSetActivity extends Activity {
	private static final String TAG = "NetSetActivity";
	private RadioButton radio1, radio2, radio3, radio4;
	private EditText editText;
	private boolean ipEnable = false;
	/**
	 * Saved addresses from serverIpHistory, split on '#'. This stays null when no custom address
	 * was saved, and then the history button only shows a no-address message.
	 */
	private String[] items = null;
	/**
	 * Built on the first history tap and reused after that.
	 */
	private AlertDialog.Builder builder = null;
	private InputMethodManager imm;
	boolean isBoolean = false;
	private ConfigEntity configEntity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_setting);
		
		configEntity = ConfigService.LoadConfig(this);
		radio1 = (RadioButton) findViewById(R.id.network_set_rbutton1);
		radio2 = (RadioButton) findViewById(R.id.network_set_rbutton2);
		radio3 = (RadioButton) findViewById(R.id.network_set_rbutton3);
		radio4 = (RadioButton) findViewById(R.id.network_set_rbutton4);

		editText = (EditText) findViewById(R.id.network_set_ip);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		InitialNormalValue();
		
		}
		
	private void InitialNormalValue(){
		try{
			Log.v(TAG, configEntity.serverIpHistory);
			if(!"".equals(configEntity.serverIp)){
				items = configEntity.serverIpHistory.split("#");
				editText.setText(configEntity.serverIp);
			}
			if(configEntity.serverIpFalg){
				radio2.setChecked(true);
			}else{
				radio1.setChecked(true);
			}
			if(configEntity.serverLoginMode){
				radio4.setChecked(true);
			}else{
				radio3.setChecked(true);
			}
			
		}catch (Exception e) {
			Log.e(TAG, "给控件赋默认值异常", e);
		}
	}

	public void onClick(View view) {
		
		// Each row shares a handler with its radio button. Buttons 1 and 2 (default or custom
		// address) form one pair and buttons 3 and 4 (serverLoginMode off or on) another; each tap
		// checks one button of a pair and clears the other.
		switch (view.getId()) {
		case R.id.network_set_rl1:
		case R.id.network_set_rbutton1:
			radio1.setChecked(true);
			radio2.setChecked(false);
			ipEnable = false;
			editText.setEnabled(ipEnable);
			break;
			
		case R.id.network_set_rl2:
			radio1.setChecked(false);
			radio2.setChecked(true);
			editText.setEnabled(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setSelection(editText.getText().length());
			// The keyboard opens only when the custom address was already chosen by an earlier tap
			// on this screen, since ipEnable starts false and is set only after this check.
			if(ipEnable){
				imm.showSoftInput(editText, 0);
			}
			ipEnable = true;
		break;
		case R.id.network_set_rbutton2:
			radio1.setChecked(false);
			radio2.setChecked(true);
			ipEnable = true;
			editText.setEnabled(ipEnable);
			break;
		case R.id.network_set_add:
			Log.v(TAG, "select serverip history...");
			if(items != null){
				if (builder == null){
					builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.login_select_address);
					builder.setIcon(android.R.drawable.ic_menu_more);
					builder.setItems(items, new AlertDialog.OnClickListener(){
	
						public void onClick(DialogInterface dialog, int which) {
							editText.setText(items[which]);
						}
	
					});
					builder.setNegativeButton(R.string.cancel, null);
				}
					
				builder.show();
			}else{
				Toast.makeText(getApplicationContext(), R.string.login_select_noaddress, Toast.LENGTH_SHORT).show();
			}
			break;
		
		case R.id.network_set_rl3:
		case R.id.network_set_rbutton3:
			radio4.setChecked(false);
			radio3.setChecked(true);
			break;
		case R.id.network_set_rl4:
		case R.id.network_set_rbutton4:
			radio3.setChecked(false);
			radio4.setChecked(true);
			break;
		}

	}
	public void login_back(View view) {
		try{
			String ipText = editText.getText().toString();
			if(radio2.isChecked() && !"".equals(ipText)){
				Log.v(TAG, "选择服务器ip="+ipText);
				configEntity.serverIpFalg = true;
				
				// An address without a colon gets port 1089, so host becomes host:1089; one that
				// already has a colon is kept as typed.
				if(ipText.indexOf(":") != -1)
					configEntity.serverIp = ipText;
				else
					configEntity.serverIp = ipText+":1089";
								
				//保存地址记录
				boolean isNew = true;
				StringBuffer buffer = new StringBuffer();
				// The history is rebuilt from items; with 10 or more entries the first one is
				// dropped, so ten entries plus a new address still come to ten.
				if(!"".equals(configEntity.serverIpHistory) && items != null && items.length >= 1){
					int i=0;					
					if(items.length >= 10) i=1;
					
					for(; i<items.length; i++){
						buffer.append(items[i]).append("#");
						if(ipText.equals(items[i])){
							//已经有地址
							isNew = false;
						}
					}				
				}
				// The text is added as typed, without the added port, and only when no entry
				// already equals it exactly.
				if(isNew)
					buffer.append(editText.getText().toString()).append("#");
				
				configEntity.serverIpHistory = buffer.toString();
			}else if(configEntity.serverIpFalg){
				// Reached when the custom address is not chosen or its field is empty, so the
				// default server is used again.
				configEntity.serverIpFalg = false;
			}
			// serverLoginMode follows button 4; MainTopRightSetting reads this flag to cap its
			// video settings.
			if(radio4.isChecked())
				configEntity.serverLoginMode = true;
			else if(configEntity.serverLoginMode)
				configEntity.serverLoginMode = false;
			
			ConfigService.SaveConfig(this, configEntity);
			finish();
		}catch (Exception e) {
			
		}
		
	}
}
