/*
 * Feeds a ListView from a list of ChatMsgEntity, choosing one of two row layouts for each entry
 * from its msgType and filling the time, name and text views. The list is kept by reference, not
 * copied, so whoever owns it must call notifyDataSetChanged after changing it.
 */
package com.garralio.fastmeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.domain.ChatMsgEntity;

import java.util.List;

/**
 * Chat lines: received ones on the left, sent ones on the right.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private static final int TYPE_RECEIVED = 0;
	private static final int TYPE_SENT = 1;

	private List<ChatMsgEntity> data;
	private LayoutInflater inflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Received entries (msgType true) give type 0 and sent ones give 1, so the ListView only
		// recycles a row into a row for the same side.
		return data.get(position).getMsgType() ? TYPE_RECEIVED : TYPE_SENT;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns.
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = data.get(position);
		// A recycled view is reused as it is; because view types keep the two sides apart, it
		// already has the right layout for this entry.
		if (convertView == null) {
			convertView = inflater.inflate(entity.getMsgType() ? R.layout.chatting_item_msg_text_left
					: R.layout.chatting_item_msg_text_right, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(entity.getDate());
		((TextView) convertView.findViewById(R.id.tv_chatobj)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(entity.getText());
		return convertView;
	}
}
