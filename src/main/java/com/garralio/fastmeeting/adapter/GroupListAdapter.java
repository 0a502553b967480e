/*
 * Backs a list view of group rooms: each row shows the room theme, cut to ten characters plus
 * "...", and rooms whose bEnableJoin is 1 get an enter icon whose click asks MeetingCore to enter
 * that room by nRoomID. getFilter hands out one lazily built filter. On its first run it copies
 * the current list into backupValues and from then on matches against that copy, keeping rooms
 * whose theme starts with the typed text, ignoring case. publishResults swaps the adapter's list
 * for the result, so getCount, getItem, getView and the click handler all read the filtered list
 * afterwards.
 */
package com.garralio.fastmeeting.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralio.fastmeeting.GroupRoomInfo;
import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter implements Filterable {

	private static final String TAG = "GroupListAdapter";
	private Context context;
	/**
	 * Starts as the caller's list reference and is replaced by each filter result.
	 */
	private ArrayList<GroupRoomInfo> groupRoomList;
	
	public GroupListAdapter(Context context, ArrayList<GroupRoomInfo> groupRoomList) {
		super();
		this.context = context;
		this.groupRoomList = groupRoomList;
	}

	@Override
	public int getCount() {
		return groupRoomList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupRoomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so after filtering the same id can name a different room.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: the child views are looked up once per inflated row and kept in its
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.userl_groupitem, null);
			holder = new ViewHolder();
			holder.tvUserCount = (TextView) convertView
					.findViewById(R.id.groupitem_usercount);
			holder.tvTheme = (TextView) convertView.findViewById(R.id.groupitem_theme);
			holder.ivUserEnter=(ImageView) convertView.findViewById(R.id.groupitem_enter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupRoomInfo info = groupRoomList.get(position);
		// Needs a non-null strTheme; a 12-character theme shows its first 10 characters followed
		// by "...".
		if(info.strTheme.length()>10){
			holder.tvTheme.setText(info.strTheme.substring(0, 10)+"...");
		}else{
			holder.tvTheme.setText(info.strTheme);
		}
		// 这里tvUserCount 暂且不用
		holder.tvUserCount.setVisibility(View.GONE);
		Log.v(TAG, "info.bEnableJoin="+info.bEnableJoin);
		// The icon view is reused across rows, so the position is stored on it and read back at
		// click time rather than captured.
		holder.ivUserEnter.setTag(position);
		// Only rooms with bEnableJoin equal to 1 get the enter icon and a click handler; any other
		// value clears both.
		if(info.bEnableJoin==1){
			holder.ivUserEnter.setImageDrawable(context.getResources().getDrawable(R.drawable.grouproom_enter));
			holder.ivUserEnter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the Integer set during binding; it indexes groupRoomList as it
					// is at click time, which a filter may have replaced.
					int pos = Integer.parseInt(v.getTag().toString());
					
					GroupRoomInfo info = groupRoomList.get(pos);
					Log.v(TAG, "开始进入分组会议strTheme="+info.nRoomID);
					MeetingCore.GetInstance().reqEnterGroupRoom(info.nRoomID);
				}
			});
		}else{
			holder.ivUserEnter.setImageDrawable(null);
			holder.ivUserEnter.setOnClickListener(null);
		}
		
		
		return convertView;
	}

	/**
	 * ViewHolder object
	 */
	static class ViewHolder {
		public ImageView ivUserEnter;
		public TextView tvUserCount,tvTheme; 
	}

	/**
	 * 指定查询类
	 */
	private ArrayFilter myFilter;
	
	/**
	 * 备份
	 */
	private ArrayList<GroupRoomInfo> backupValues;
	
	/**
	 * Guards the copies of backupValues taken in performFiltering.
	 */
	private final Object mLock = new Object();

	@Override
	public Filter getFilter() {
		// Built once and reused for every later call.
		if (myFilter == null) {
			myFilter = new ArrayFilter();
		}
		return myFilter;
	}
	
	/**
	 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
	 * thread.
	 */
	private class ArrayFilter extends Filter {

		/*
		 * 执行自定义的过滤逻辑
		 * */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// Only the first run takes the snapshot, so a shorter prefix later can bring back
			// rooms that a longer one removed.
			if (backupValues == null) {
				synchronized (mLock) {
					backupValues = new ArrayList<GroupRoomInfo>(groupRoomList);
				}
			}
			/*
			 * 过滤原始值
			 * */
			if (prefix == null || prefix.length() == 0) {
				// 恢复原数据
				synchronized (mLock) {
					// An empty or null prefix returns a fresh copy of the whole snapshot.
					ArrayList<GroupRoomInfo> list = new ArrayList<GroupRoomInfo>(
							backupValues);
					results.values = list;
					results.count = list.size();
				}
			}else {
				// Both sides are lowercased, so the prefix "Sa" matches the theme "sales".
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<GroupRoomInfo> values = backupValues;
				int count = values.size();

				ArrayList<GroupRoomInfo> newValues = new ArrayList<GroupRoomInfo>(count);

				for (int i = 0; i < count; i++) {
					GroupRoomInfo value = values.get(i);
					if (value.strTheme.toLowerCase().startsWith(prefixString)) {
						// 匹配到了数据，添加这个数据
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		/*
		 * 执行更新
		 * */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With zero matches the list becomes empty and the view is invalidated; otherwise it
			// is told the data changed.
			groupRoomList = (ArrayList<GroupRoomInfo>) results.values;

			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
			
		}

	}

}
