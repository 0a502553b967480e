/*
 * Shows the room's connected users in a full-screen, filterable list and returns the one tapped to
 * the activity that started it. initData copies the users whose state is 0 from MainActivity's
 * room list and builds a parallel name array whose first slot holds a prompt string. onCreate
 * gives that array to the adapter, and typing in the search box filters it. A tap maps the row
 * back to an index in users and finishes with result code 201, carrying the user's id and
 * nickname. A touch that no view handles closes the dialog without setting a result.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.RoomUserInfo;
import com.garralio.fastmeeting.adapter.SelectUserAdapter;
import com.garralio.fastmeeting.domain.ScreenInfo;

import java.util.ArrayList;

public class ChatSelectUserDialog extends Activity{

	private static final String TAG = ChatSelectUserDialog.class.getSimpleName();
	/**
	 * Users offered for selection, in room order; index i lines up with usernames[i].
	 */
	private ArrayList<RoomUserInfo> users;
	
	private SelectUserAdapter adapter;
	private ListView listView;
	/**
	 * Names shown by the adapter, the same length as users; entry 0 holds the prompt text rather
	 * than a nickname.
	 */
	private String[] usernames;
	
	public ChatSelectUserDialog() {
		
		users=new ArrayList<RoomUserInfo>();
	}
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_user_popup);
        
        // Must run before the adapter is built, since the adapter takes usernames as filled here.
        initData();
        
        //占满全屏
        final RelativeLayout root = (RelativeLayout) findViewById(R.id.chat_user_popup);
        // Posted so it runs once the root has been attached and has layout params to resize;
        // ScreenInfo holds the size LoginActivity measured.
        root.post(new Runnable(){
			public void run() {
				ViewGroup.LayoutParams rootParams = root.getLayoutParams();					
				rootParams.height = ScreenInfo.HEIGHT; 
				rootParams.width = ScreenInfo.WIDTH;
				root.setLayoutParams(rootParams);
			}
        });

        
        listView=(ListView)findViewById(R.id.popup_list);
        adapter=new SelectUserAdapter(ChatSelectUserDialog.this,R.layout.chat_user_itemview,R.id.chat_item_textView,usernames);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				 try{
					 //点击后把数据返回给聊天框窗口
					 LinearLayout layout=(LinearLayout)view;
					 TextView tv=(TextView)layout.getChildAt(0);
        			
					 // The list may be filtered, so the clicked row is matched by its text, not
					 // its position: the same text in k rows above it picks its k+1-th match, as
					 // filtering keeps the order. Index i then picks from users, so usernames and
					 // users must share indices.
					 int k = 0;
					 for (int j = 0; j < position; j++) {
						if (tv.getText().toString().equalsIgnoreCase((String) parent.getItemAtPosition(j))) k++;
					 }
					 for (int i = 0; i < usernames.length; i++) {
						if(usernames[i].equalsIgnoreCase(tv.getText().toString()) && k-- == 0){
							Log.v(TAG, "onItemClick-->"+usernames[i]);
							
		    				Intent intent = new Intent();
	        				// resultID carries the user's id and resultName the nickname, both
	        				// read from users at the matched index.
	        				intent .putExtra("resultID",users.get(i).nUserID);
	        				intent .putExtra("resultName", users.get(i).strNickName);
	        				//返回参数
	        				ChatSelectUserDialog.this.setResult(201,intent );
	        				ChatSelectUserDialog.this.finish();
		    				return;
						}
					}
    				 
				 }catch(Exception e){
					 Log.e(TAG, "onItemClick exctipn ", e);
				 }
				
			}});
        final TextView searchUserEditText = (TextView) findViewById(R.id.searchInfoEditText);
        searchUserEditText.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
	        	
	        }

	        public void beforeTextChanged(CharSequence s, int start,int count, int after) {
	        }

	        public void onTextChanged(CharSequence s, int start, int before,int count) {
	        	// Filters again on every change, using the whole current text rather than just the
	        	// changed range.
	        	adapter.getFilter().filter(searchUserEditText.getText().toString());
	        }});
    }
    
    /**
     * Keeps only users whose bUserState is 0, then fills usernames from them. Example: room users
     * with states 0, 1, 0 leave two in users, so usernames becomes the prompt followed by the
     * second kept user's nickname.
     */
    private void initData(){
    	 //获取房间用户
		ArrayList<RoomUserInfo> roomUsers=MainActivity.instance.getRoomUsers();
		for (RoomUserInfo info : roomUsers) {
			//过滤掉断开的用户
			if(info.bUserState==0)
				users.add(info);
		}
		usernames=new String[users.size()];
		usernames[0]=getString(R.string.chat_select_obj);
    	for (int i = 1; i < users.size(); i++) {
			usernames[i]=users.get(i).strNickName;
		}
    	Log.v(TAG, "initData-->users.size="+users.size());
    }
    
    /**
     * Asks the input method to show the soft keyboard for the given view, with no extra flags.
     */
    public void beginSearch(View v) { 
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.showSoftInput(v, 0);  
    }  
    
    /**
     * Activity touch events arrive here only when no view consumed them, such as taps outside the
     * list, and each one closes the dialog.
     */
    public boolean onTouchEvent(MotionEvent evt) {
    	this.finish();
        return false;    
    } 
}
