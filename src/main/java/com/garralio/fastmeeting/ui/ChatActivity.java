/*
 * Chat screen for the meeting. It rebuilds the conversation from the shared
 * MainActivity.chatMsgList, shows incoming messages passed to chatMsgNotification, and sends typed
 * text through MeetingCore. The target user comes from the launching intent and can be changed by
 * picking a user in ChatSelectUserDialog, whose result comes back with code 201. Sent messages are
 * also appended to chatMsgList, so the history is rebuilt when the screen opens again. A static
 * instance lets other code reach this screen, and a screen-bright wake lock is held while it is
 * resumed.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.fastmeeting.ChatMessage;
import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.RoomUserInfo;
import com.garralio.fastmeeting.adapter.ChatMsgViewAdapter;
import com.garralio.fastmeeting.domain.ChatMsgEntity;
import com.garralio.fastmeeting.domain.FsChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本类用于提供用户聊天时使用的窗体
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate so other code can reach this screen, as PowerBroadcastReceiver does to call
	 * kill().
	 */
	public static ChatActivity instance=null;

	private ListView mListView;
	private Button mBtnSend;
	private ImageView mBtnAddUser;
	private Button mBtnBack;
	private EditText mEditTextContent;

	private TextView mTvMsgObj;

	/**
	 * Display rows backing the adapter; rows are appended here and then notifyDataSetChanged is
	 * called.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ChatMsgViewAdapter mAdapter;
	
	private int msgObjUserID;
	private int localUserID;
	
	private static final String TAG="ChatActivity";
	/**
	 * Shared formatter for the time on sent messages; SimpleDateFormat is not thread-safe, so it
	 * must only be used from the UI thread.
	 */
	private static final SimpleDateFormat myFmt=new SimpleDateFormat("HH:mm:ss"); 
	/**
	 * Nickname of the current private target, used to label sent messages; stays null when the
	 * intent's target is everyone.
	 */
	private String resultName;
	
	PowerManager.WakeLock mWakeLock;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_character);
		instance=this;
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		
		Intent intent = this.getIntent();
		// A missing extra defaults to 0. msgObjUserID holds the target of outgoing messages; 0 or
		// the local id means everyone.
		msgObjUserID = intent.getIntExtra("msgObjUserID", 0);
		localUserID = intent.getIntExtra("LocalUserID", 0);
	    
		//设置聊天对象
		if(msgObjUserID==0 ||msgObjUserID==localUserID){
			mTvMsgObj.setText(R.string.chat_send_all);
		}
		else {
			// getUserInfo must return a user for this id, or reading strNickName throws.
			RoomUserInfo msgObjUser=MeetingCore.GetInstance().getUserInfo(msgObjUserID);
			resultName=msgObjUser.strNickName;
			mTvMsgObj.setText( getString(R.string.chat_send_yu)+" "+msgObjUser.strNickName+" "+getString(R.string.chat_send_liaotian));
		}
        // initData compares against localUserID, so it must run after the extras are read.
        initData();
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		mListView = (ListView) findViewById(R.id.chat_listview);
		mTvMsgObj =(TextView) findViewById(R.id.chat_obj_tv);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mBtnAddUser = (ImageView) findViewById(R.id.btn_chat_add);
		mBtnAddUser.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.chat_sendmessage);
	}

	/**
	 * 初始化所有的数据，这些数据均从MainActivity里面取得
	 */
	public void initData() {
		// Each stored message becomes a row. Own messages (nSrcUserID equal to localUserID) are
		// labelled by their target and marked false; other messages are labelled by their sender
		// and marked true.
		ArrayList<FsChatMessage>chatMsgList=MainActivity.chatMsgList;
		if(chatMsgList.size()>0){
				for (FsChatMessage message:chatMsgList) {
					try{
						ChatMsgEntity chatMsg=new ChatMsgEntity();
						chatMsg.setDate(message.sendTime);
						
						if (message.nSrcUserID==localUserID) //为自己数据
						{
							if(message.nDstUserID==0){
								
								chatMsg.setName(getString(R.string.chat_rescve_all));
							}
							else {
								// A lookup that returns null throws on strNickName; the catch
								// below then drops only that message.
								RoomUserInfo msgDstUser=MeetingCore.GetInstance().getUserInfo(message.nDstUserID);
								
								chatMsg.setName(getString(R.string.chat_rescve_yu)+" "+msgDstUser.strNickName+" "+getString(R.string.chat_rescve_shuo));
							}
							
							chatMsg.setMsgType(false);
							
						}else{
							if (message.nDstUserID==0) {
								
								RoomUserInfo msgSrcUser=MeetingCore.GetInstance().getUserInfo(message.nSrcUserID);
								chatMsg.setName(msgSrcUser.strNickName+getString(R.string.chat_sendto_all));
							}
							else if (message.nDstUserID == localUserID ) {
								
								RoomUserInfo msgSrcUser=MeetingCore.GetInstance().getUserInfo(message.nSrcUserID);
								chatMsg.setName(msgSrcUser.strNickName+getString(R.string.chat_sendto_you));
							}
							// A message from another user to a third user also reaches here, with
							// no name set.
							chatMsg.setMsgType(true);
						}
						
						chatMsg.setText(message.strMessage);
						
						mDataArrays.add(chatMsg);
						
						
					}catch (Exception e) {
						// Failures are logged and the loop goes on with the next message.
						Log.e(TAG,"初始增加聊天记录异常", e);
						continue;
					}
				}
				
		}
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mListView.getCount()-1);//显示最后一条数据
	}
	
	/**
	 * 将聊天记录加入到列表窗口中
	 * @param message
	 */
	public void chatMsgNotification(FsChatMessage message) {
		// Own messages skip the naming branch and get only time and text. As in initData, a message
		// from a user the core no longer knows is skipped.
		Log.v(TAG, "exec->chatMsgNotification");
		
		ChatMsgEntity chatMsg=new ChatMsgEntity();
		chatMsg.setDate(message.sendTime);
		
		if (message.nSrcUserID!=localUserID) //非自己发出该消息
		{
			if (message.nDstUserID==0) {
				
				RoomUserInfo msgSrcUser=MeetingCore.GetInstance().getUserInfo(message.nSrcUserID);
				if (msgSrcUser == null) return;
				chatMsg.setName(msgSrcUser.strNickName+getString(R.string.chat_sendto_all));
			}
			else if (message.nDstUserID == localUserID ) {
				
				RoomUserInfo msgSrcUser=MeetingCore.GetInstance().getUserInfo(message.nSrcUserID);
				if (msgSrcUser == null) return;
				chatMsg.setName(msgSrcUser.strNickName+getString(R.string.chat_sendto_you));
			}
			chatMsg.setMsgType(true);
		}
		
		chatMsg.setText(message.strMessage);
		
		mDataArrays.add(chatMsg);
		
		// Callers must be on the UI thread, since this updates the adapter and the list view.
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount()-1);//显示最后一条数据
		
	}
	
	/**
	 * 处理返回、添加聊天用户和发送按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ChatActivity.this.finish();
			break;
		case R.id.btn_chat_add:
			
			Intent intent=new Intent(this,ChatSelectUserDialog.class);
			// Request code 200 is not checked later; onActivityResult switches on the result code
			// instead.
			startActivityForResult(intent, 200);
			break;
		case R.id.btn_send:
			send();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.v(TAG, requestCode+","+resultCode);
		// Only result code 201 from the user picker is handled; any other result, such as a
		// cancel, leaves the target unchanged.
		switch (resultCode) {
		case 201:
			// Picking the local user shows the send-to-all label, and send() then treats that id
			// as everyone and resets it to 0.
			int nUserID=data.getIntExtra("resultID", 0);
			resultName=data.getStringExtra("resultName");
			
			if(localUserID==nUserID){
				mTvMsgObj.setText(R.string.chat_send_all);
			}
			else {
				mTvMsgObj.setText(getString(R.string.chat_send_yu)+" "+resultName+" "+getString(R.string.chat_send_liaotian));	
			}
			msgObjUserID=nUserID;
			Log.v(TAG, "exec->onActivityResult nUserID="+nUserID+",name="+resultName);
			break;
		}
	}

	/**
	 * 发送聊天消息接口
	 */
	private void send() {
		String contString = mEditTextContent.getText().toString();
		// Empty input sends nothing and leaves the screen unchanged.
		if (contString.length() > 0) {
			
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			chatMsgEntity.setDate(myFmt.format(new Date()));
			chatMsgEntity.setMsgType(false);
			//设置接收消息的人
			if (localUserID!=msgObjUserID && msgObjUserID!=0){
				chatMsgEntity.setName(getString(R.string.chat_rescve_yu)+" "+resultName+" "+getString(R.string.chat_rescve_shuo));
				MeetingCore.GetInstance().sendChatMessage(msgObjUserID, 0, contString);
			} else {
				chatMsgEntity.setName(getString(R.string.chat_rescve_all));
				MeetingCore.GetInstance().sendChatMessage(0, 0, contString);
				msgObjUserID=0;
			}
			//存储聊天信息
			ChatMessage chatMessage=new ChatMessage();
			chatMessage.nSrcUserID=localUserID;
			chatMessage.nDstUserID=msgObjUserID ;
			chatMessage.strMessage=contString;
			MainActivity.chatMsgList.add(new FsChatMessage(chatMessage));
			
			chatMsgEntity.setText(contString);
			mDataArrays.add(chatMsgEntity);
			
			mAdapter.notifyDataSetChanged();
			
			// Clears the input only after the message has been sent and shown.
			mEditTextContent.setText("");
	
			mListView.setSelection(mListView.getCount()-1);//显示最后一条数据
		}
	}
	
	/**
	 * Ends the whole process, not just this activity, taking every screen and all static state
	 * with it.
	 */
	public void kill(){
		Log.v("MainActivity","ChatActivity->kill");
	    android.os.Process.killProcess(android.os.Process.myPid()); 
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
		// A new wake lock is created on every resume and released in onPause, so the screen stays
		// bright only while this screen is resumed.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ChatActivity");
		mWakeLock.acquire();	
		Log.v("ChatActivity","enter3 onResume..");
	}
	
	@Override 
	protected void onPause() {
		
		super.onPause();
		if(mWakeLock != null) {   
			mWakeLock.release();
		}
		Log.v("ChatActivity","enter4 onPause..");
	}
}
