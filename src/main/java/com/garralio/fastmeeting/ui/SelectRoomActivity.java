/*
 * Shows the meeting rooms held in a static RoomInfoList as a sorted list and asks MeetingCore to
 * open the room the user taps. The list is filled in one of two ways: onCreate copies rooms
 * already stored through setLsRoom, or OnMettingGetRoomListMessage later posts rooms to the
 * handler, which appends them to the same data list the adapter wraps. A tap shows a loading
 * dialog, which stays up until a later tap replaces it or the activity is destroyed. Leaving by
 * the back key or login_back clears the static list, logs out through MeetingCore and clears
 * AccountLogin's roomListOpened flag. A wake lock keeps the screen on between onResume and
 * onPause.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.RoomInfo;
import com.garralio.fastmeeting.RoomInfoList;
import com.garralio.fastmeeting.util.DialogFactory;
import com.garralio.fastmeeting.util.RoomComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectRoomActivity extends Activity {

    private static final String TAG = "SelectRoomActivity";
    /**
     * Set in onCreate so other screens can reach the running instance.
     */
    public static SelectRoomActivity instance = null;
    /**
     * 用于存取本程序中打开的Activity
     */
    public static ArrayList<Activity> mActivities = new ArrayList<Activity>();

    /**
     * Static so setLsRoom can store rooms before this activity exists; every exit path sets it
     * back to null, so a later entry starts empty.
     */
    private static RoomInfoList lsRoom = null;
    /**
     * The adapter holds this same list object, so list positions and indices into data always
     * match.
     */
    private List<RoomInfo> data = new ArrayList<RoomInfo>();
    private Comparator comp = new RoomComparator();
    private ListView listView;
    private RoomListAdapter adapter;
    private RoomInfo clickedRoom;
    public MeetingCore core;
    private Dialog mDialog = null;
    // 电源锁
    PowerManager.WakeLock mWakeLock;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "enter SelectRoomActivity..");
        setContentView(R.layout.room_list);

        SelectRoomActivity.mActivities.add(this); // 把当前activity存入

        instance = this;
        // 关闭AccountLogin的对话框
        if (AccountLogin.instance != null) {
            // Closes the login screen's dialog now that the room list is up; both null checks let
            // this run when that screen or its dialog is absent.
            if (AccountLogin.instance.mDialog != null) {
                AccountLogin.instance.mDialog.dismiss();
            }
        }

        listView = (ListView) findViewById(R.id.room_list);
        // When rooms were stored before start they are copied, sorted with RoomComparator and
        // shown at once; otherwise the list has no adapter until the handler receives rooms.
        if (lsRoom != null) {
            listView.setVisibility(View.VISIBLE);
            data.addAll(lsRoom.lsRoomInfo);

            Collections.sort(data, comp);
            adapter = new RoomListAdapter(data);
            listView.setAdapter(adapter);
        }

        // The tapped position indexes data directly, which is valid because the adapter renders
        // that same sorted list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取所点击对象的RoomInfo
                clickedRoom = data.get(position);
                Log.v(TAG, "ItemClick..roomTemp=" + clickedRoom.getStrRoomName());
                // 显示正在进入会议室的Dialog
                showRequestDialog();

                // 通知服务器访问某个房间
                MeetingCore.GetInstance().startupRoom(clickedRoom.getStrRoomNodeID(), clickedRoom.getnRoomID());
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "enter onDestroy..");
        // 销毁Dialog
        if (mDialog != null) {
            // Dismissing the loading dialog here keeps it from outliving its window.
            mDialog.dismiss();
            mDialog = null;
        }

        super.onDestroy();
    }

    /**
     * 显示正在加载对话框
     */
    private void showRequestDialog() {
        // A dialog left from an earlier tap is dismissed first, so only one loading dialog shows
        // at a time.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        mDialog = DialogFactory.creatRequestDialog(this, R.string.loading_enterroom, R.layout.loading);
        mDialog.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts; auto-repeats from a held key are ignored, so logout runs
        // once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (lsRoom != null) {
                lsRoom = null;
            }
            // 通知返回登陆
            MeetingCore.GetInstance().logoutApp();

            if (AccountLogin.instance != null) {
                AccountLogin.instance.roomListOpened = false;
            }
            finish();
        }
        return false;
    }

    /**
     * Button handler that does the same teardown as the back key and also finishes the external
     * boot activity if it is running.
     */
    public void login_back(View view) {
        if (lsRoom != null) {
            lsRoom = null;
        }
        // 通知返回登陆
        MeetingCore.GetInstance().logoutApp();

        if (AccountLogin.instance != null) {
            AccountLogin.instance.roomListOpened = false;
        }

        if (ExternalDEvicebootActivity.instance != null) {
            ExternalDEvicebootActivity.instance.finish();
        }

        finish();
    }

    /**
     * Must be called before the activity is created for onCreate to show the rooms immediately.
     */
    public static void setLsRoom(RoomInfoList lsRooms) {
        lsRoom = lsRooms;
    }

    public void OnMettingGetRoomListMessage(RoomInfoList lsRooms) {
        // Posts the rooms with what 100 so that the list and adapter change on the handler's
        // thread rather than the caller's.
        handler.sendMessage(handler.obtainMessage(100, lsRooms.lsRoomInfo));
    }

    /**
     * Built during construction on the main thread, so messages run on the UI thread. Each batch
     * is appended and the whole list re-sorted; the adapter is created on the first batch, then
     * notifyDataSetChanged redraws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            data.addAll((List<RoomInfo>) msg.obj);
            Collections.sort(data, comp);
            if (adapter == null) {
                listView.setVisibility(View.VISIBLE);
                adapter = new RoomListAdapter(data);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 房间列表适配器
     */
    private class RoomListAdapter extends BaseAdapter {
        /**
         * Assigned, not copied, in the constructor, so changes to the activity's data show up
         * after notifyDataSetChanged.
         */
        private List<RoomInfo> lsRoomInfo;
        /**
         * Scratch field that getView overwrites for each row.
         */
        private RoomInfo room;
        private LayoutInflater inflater;

        public RoomListAdapter(List<RoomInfo> lsRoomInfo) {
            this.lsRoomInfo = lsRoomInfo;
            inflater = LayoutInflater.from(SelectRoomActivity.this);
        }

        public int getCount() {
            return lsRoomInfo.size();
        }

        public Object getItem(int position) {
            return lsRoomInfo.get(position);
        }

        public long getItemId(int position) {
            // A row's id is simply its position.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            room = lsRoomInfo.get(position);
            // A fresh row view is inflated on each call; convertView is not reused.
            View view = inflater.inflate(R.layout.room_item, null);

            TextView tv = (TextView) view.findViewById(R.id.roomItem_name);
            tv.setText(room.getStrRoomName());
            tv = (TextView) view.findViewById(R.id.roomItem_user);
            // The user count reads current over maximum, e.g. 3 users of 10 gives "3/10".
            tv.setText(new StringBuilder(String.valueOf(room.getnCurUserCount())).append("/") // 人数
                    .append(room.getnMaxUserCount()).toString());

            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 保持屏幕常亮
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A new lock is created and acquired on each resume and released in onPause; SCREEN_BRIGHT
        // keeps the screen lit, and ON_AFTER_RELEASE keeps it lit briefly after release.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "SelectRoomActivity");
        mWakeLock.acquire();
        Log.v(TAG, "enter3 onResume..");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 释放
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        Log.v(TAG, "enter4 onPause..");

    }
}
