/*
 * Feeds a ListView with one row per meeting participant, drawn from a RoomUserInfo list that the
 * caller passes in and the adapter keeps without copying. getView binds each row through a cached
 * ViewHolder. It highlights users whose IDs appear in MainActivity.instance's shows array, then
 * picks icons, description text and click handlers from each user's state, right and data state.
 * The audio, video and chat handlers read the row position stored in the clicked icon's tag and
 * look the user up in the current users list. The prefix filter swaps users for a nickname-matched
 * sublist on the UI thread, so row positions and click lookups then refer to that sublist.
 */
package com.garralio.fastmeeting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.RoomUserInfo;
import com.garralio.fastmeeting.ui.ChatActivity;
import com.garralio.fastmeeting.ui.MainActivity;

import java.util.ArrayList;

/**
 * NewApi is suppressed because getView calls View.setBackground, which exists only from Jelly
 * Bean; that call sits behind an SDK_INT check that falls back to setBackgroundDrawable on older
 * releases.
 */
@SuppressLint("NewApi")
public class UserListAdapter extends BaseAdapter implements Filterable {

	private static final String TAG = "UserListAdapter";

	/**
	 * Refilled from MainActivity.instance.getShows() on every getView call and compared with each
	 * user's nUserID.
	 */
	private int[] shows;

	private Context context;
	/**
	 * Guards the filter's reads of the list, because performFiltering runs on a worker thread.
	 */
	private final Object mLock = new Object();
	/* 用户信息列表 */
	private ArrayList<RoomUserInfo> users = new ArrayList<RoomUserInfo>();

	/**
	 * Source list for filtering. It starts as the same object as users, so until a filter
	 * publishes, both fields name one list. performFiltering rebuilds it from users only when it
	 * is null.
	 */
	private ArrayList<RoomUserInfo> mOriginalValues;
	/**
	 * Created by the first getFilter call and reused for every later filter request.
	 */
	private ArrayFilter myFilter;

	/**
	 * Stores userl as both the displayed list and the filter source without copying. Changes the
	 * caller makes to that list are what getCount and getView read, until a filter result replaces
	 * users.
	 */
	public UserListAdapter(Context _context, ArrayList<RoomUserInfo> userl) {
		context = _context;
		users = userl;
		mOriginalValues = userl;
	}

	@Override
	public int getCount() {
		// Counts the current users list, which after filtering is the matched sublist, not the
		// full one.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID follows the row slot, not the user, across list
		// changes and filtering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RoomUserInfo info = users.get(position);
		ViewHolder viewHolder = null;

		// A fresh row is inflated and its child views are looked up once and cached in a
		// ViewHolder stored as the view's tag. A reused row takes its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.userl_useritem,
					null);
			viewHolder = new ViewHolder();
			viewHolder.ivRight = (ImageView) convertView.findViewById(R.id.useritem_right);// 用户权限图标
			viewHolder.ivItemMes = (ImageView) convertView.findViewById(R.id.useritem_mes);// 用户点对点的文字聊天图标
			viewHolder.ivItemAudio = (ImageView) convertView.findViewById(R.id.useritem_audio);// 用户权限的音频状态
			viewHolder.ivItemVedio = (ImageView) convertView.findViewById(R.id.useritem_vedio);// 用户权限的视频状态
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.useritem_username);// 用户名称
			viewHolder.tvUserDesc = (TextView) convertView.findViewById(R.id.useritem_description);// 用户权限的描述
			viewHolder.ivUserZhuxi = (ImageView) convertView.findViewById(R.id.useritem_zhuxi);
			viewHolder.ivItemGroup = (ImageView) convertView.findViewById(R.id.useritem_group);// 被分组
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		/* 高亮正在显示的用户 */
		shows = MainActivity.instance.getShows();
		// Every row is reset to no background first, so that a highlight left by a row shown
		// earlier does not carry over. Zero entries in shows never match a user.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		// Loops over every entry without breaking, so a user who matches any nonzero entry gets
		// the item background; a second match only sets it again.
		for (int i = 0; i < shows.length; i++) {
			if (shows[i] != 0) {
				if (shows[i] == info.nUserID) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						convertView.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.userl_item_bg));
					} else {
						convertView.setBackground(context.getResources().getDrawable(
								R.drawable.userl_item_bg));
					}

				}
			}
		}

		// For bUserState 1 every icon and click handler is cleared. The other branches set each
		// icon and handler again themselves, because row views are reused.
		if (info.bUserState == 1) {

			viewHolder.tvUserDesc.setText(R.string.userl_offline);// 用户状态描述
			viewHolder.ivRight.setImageDrawable(context.getResources().getDrawable(
					R.drawable.userl_right0));// 权限图标

			viewHolder.ivItemMes.setImageDrawable(null);
			viewHolder.ivItemAudio.setImageDrawable(null);
			viewHolder.ivItemVedio.setImageDrawable(null);
			viewHolder.ivUserZhuxi.setImageDrawable(null);
			viewHolder.ivItemGroup.setImageDrawable(null);
			viewHolder.ivItemMes.setOnClickListener(null);
			viewHolder.ivItemAudio.setOnClickListener(null);
			viewHolder.ivItemVedio.setOnClickListener(null);

		} else {
			// 根据权限设置图片来源
			if (info.bUserRight == 3 || info.bUserRight == 2) {
				// 设置权限//属性图片，不能为空

				if (info.bUserRight == 3) {
					viewHolder.ivRight.setImageDrawable(context.getResources().getDrawable(
							R.drawable.userl_right3));
				} else if (info.bUserRight == 2) {
					viewHolder.ivRight.setImageDrawable(context.getResources().getDrawable(
							R.drawable.userl_right2));
				}

				Log.v("UserListAdapter", "update: " + info.strUserName + ",bState="
						+ info.audioChannel.bState);

				// Audio icon precedence is state 2, then state 1, then bHasAudio 1. For example,
				// bState 0 with bHasAudio 1 shows the has-audio icon, while bState 0 with
				// bHasAudio 0 clears the icon.
				if (info.audioChannel.bState == 2) {
					viewHolder.ivItemAudio.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.userl_item_audio));// 音频正在使用
				} else if (info.audioChannel.bState == 1) {
					viewHolder.ivItemAudio.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.userl_item_audio_wait));// 音频正在申请
				} else if (info.audioChannel.bHasAudio == 1) {
					viewHolder.ivItemAudio.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.userl_item_audio_has));// 音频已经有的
				} else {
					viewHolder.ivItemAudio.setImageDrawable(null);// 控制不显示
				}

				// Set by the first channel in state 2, which also ends the loop, so later channels
				// are not checked.
				boolean bVideoInUse = false;
				if (info.videoChannelList != null) {
					for (int vv = 0; vv < info.videoChannelList.size(); vv++) {
						RoomUserInfo.VideoChannel videoChannel = info.videoChannelList
								.get(vv);
						if (videoChannel != null) {
							if (videoChannel.bState == 2) {

								viewHolder.ivItemVedio.setImageDrawable(context
										.getResources().getDrawable(R.drawable.userl_item_vedio));// 视频正在使用
								bVideoInUse = true;
								break;
							}
						}
					}

					// With no channel in state 2, a non-empty list shows the has-video icon and an
					// empty list shows the mes_no drawable. A null list skips all of this and
					// clears the icon.
					if (bVideoInUse == false) {
						if (info.videoChannelList.size() > 0) {
							viewHolder.ivItemVedio.setImageDrawable(context
									.getResources().getDrawable(
											R.drawable.userl_item_hasvedio));// 视频可以使用
						} else {
							viewHolder.ivItemVedio.setImageDrawable(context
									.getResources().getDrawable(
											R.drawable.userl_item_mes_no));// 视频视频不可以使用
						}
					}
				} else {
					viewHolder.ivItemVedio.setImageDrawable(null);
				}

				// Data state 2 takes precedence over the right-based text and shows the
				// userl_item_zhuxi drawable, for right 2 and right 3 alike.
				if (info.bDataState == 2) {
					// 设置房间属性
					viewHolder.tvUserDesc.setText(R.string.userl_operation);// 用户权限描述
					viewHolder.ivUserZhuxi.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.userl_item_zhuxi));

				} else {
					// Right 3 always gets the role-3 text. For right 2, data state 1 picks the
					// waiting text and any other value the role-2 text. Both cases clear the zhuxi
					// icon.
					if (info.bUserRight == 3) {
						viewHolder.tvUserDesc.setText(R.string.metting_roletype3);// 用户权限描述
						viewHolder.ivUserZhuxi.setImageDrawable(null);
					} else if (info.bUserRight == 2) {
						if (info.bDataState == 1) {
							viewHolder.tvUserDesc.setText(R.string.userl_waiting);// 用户权限描述
						} else {
							viewHolder.tvUserDesc.setText(R.string.metting_roletype2);// 用户权限描述
						}
						viewHolder.ivUserZhuxi.setImageDrawable(null);

					}
				}

				// 当前用户权限
				RoomUserInfo localUserInfo = MainActivity.localUserInfo;
				// Audio and video click handlers are attached only when the local user has right 3
				// or data state 2; otherwise those of a reused row are removed.
				if (localUserInfo != null
						&& (localUserInfo.bUserRight == 3 || localUserInfo.bDataState == 2)) {
					// 当前用户权限是会议室或者是主席,则可以调用客户语音及视频操作
					viewHolder.ivItemAudio.setTag(position);
					// The position stored as the tag lets the shared handler classes find the
					// clicked user. A new listener object is created on every bind.
					viewHolder.ivItemVedio.setTag(position);
					viewHolder.ivItemAudio.setOnClickListener(new AudioItemOnClick());
					viewHolder.ivItemVedio.setOnClickListener(new VedioItemOnClick());
				} else {
					viewHolder.ivItemAudio.setOnClickListener(null);
					viewHolder.ivItemVedio.setOnClickListener(null);
				}

			} else if (info.bUserRight == 1) {
				// 属性图片，不能为空
				viewHolder.ivRight.setImageDrawable(context.getResources().getDrawable(
						R.drawable.userl_right1));

				// Right-1 users get no audio or video icon and no handlers, which also clears
				// whatever a reused row carried.
				viewHolder.ivItemAudio.setImageDrawable(null);
				viewHolder.ivItemVedio.setImageDrawable(null);
				viewHolder.ivItemAudio.setOnClickListener(null);
				viewHolder.ivItemVedio.setOnClickListener(null);

				viewHolder.tvUserDesc.setText(R.string.metting_roletype1);// 用户权限描述
				viewHolder.ivUserZhuxi.setImageDrawable(null);

			}

			// Every online user, whatever the right, gets the chat icon, its position in the tag
			// and a chat handler. The local-user check below may then undo this.
			viewHolder.ivItemMes.setImageDrawable(context.getResources().getDrawable(
					R.drawable.userl_item_mes));// 文字聊天图标
			viewHolder.ivItemMes.setTag(position);
			viewHolder.ivItemMes.setOnClickListener(new ChatMsgItemOnClick());

			// The local user's row never offers chat: its icon is swapped and the listener set just
			// above is removed.
			if (MainActivity.localUserInfo != null && info.nUserID == MainActivity.localUserInfo.nUserID)
			{
				viewHolder.ivItemMes.setImageDrawable(context.getResources().getDrawable(
						R.drawable.userl_item_mes_no));// 控制不显示
				viewHolder.ivItemMes.setOnClickListener(null);
			}

			// Only bGroupState 2 shows the group icon; any other value clears it, so a reused row
			// does not keep a stale one.
			if (info.bGroupState == 2) {
				// 已被分组
				viewHolder.ivItemGroup.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.userl_item_group));
			} else {
				viewHolder.ivItemGroup.setImageDrawable(null);
			}

		}

		// 用户名称
		if (info.strNickName.length() > 7) {
			// Nicknames longer than seven characters are cut to their first seven plus "...". A
			// nine-character name becomes seven characters followed by "...", while a name of
			// exactly seven is shown whole.
			viewHolder.tvUserName.setText(info.strNickName.substring(0, 7) + "...");
		} else {
			viewHolder.tvUserName.setText(info.strNickName);
		}

		return convertView;

	}

	// 语音图标按钮事件
	private final class AudioItemOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			try {

				// The tag holds the Integer position set in getView and is parsed back from its
				// text. Any exception from the lookup or from the core call is caught and only
				// logged.
				int clickItem = Integer.parseInt(v.getTag().toString());
				RoomUserInfo itemUser = users.get(clickItem);
				Log.v("UserListAdapter", itemUser.strUserName + ",音频状态被点击了GroupState="
						+ itemUser.bGroupState);

				// Grouped users (bGroupState 2) get a toast instead of a change. For other users,
				// audio state 0 or 1 leads to a request for state 2, state 2 leads to a request
				// for 0, and any other value does nothing.
				if (itemUser.bGroupState != 2) {
					if (itemUser.audioChannel.bState == 0
							|| itemUser.audioChannel.bState == 1) {
						MeetingCore.GetInstance().setUserAudioState(itemUser.nUserID,
								0, 2);

					} else if (itemUser.audioChannel.bState == 2) {

						MeetingCore.GetInstance().setUserAudioState(itemUser.nUserID,
								0, 0);

					}
				} else {
					Toast.makeText(context, R.string.userl_title_algroup,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(TAG, "AudioItemOnClick exceptin", e);
			}
		}

	}

	// 视频图标按钮事件
	private final class VedioItemOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			try {

				int clickItem = Integer.parseInt(v.getTag().toString());
				RoomUserInfo itemUser = users.get(clickItem);
				if (itemUser != null) {
					Log.v("UserListAdapter", itemUser.strUserName + ",视频状态被点击了"
							+ "GroupState" + itemUser.bGroupState);
					if (itemUser.bGroupState == 2) {
						Toast.makeText(context, R.string.userl_title_algroup,
								Toast.LENGTH_SHORT).show();
					} else {

						// Each channel is toggled on its own, by index. A channel in state 2 is
						// requested to go to 0, and any other channel, a null entry included, is
						// requested to go to 2. For example, states [2, 0] send 0 for channel 0
						// and 2 for channel 1.
						for (int vv = 0; vv < itemUser.videoChannelList.size(); vv++) {
							RoomUserInfo.VideoChannel videoChannel = itemUser.videoChannelList
									.get(vv);
							if (videoChannel != null && videoChannel.bState == 2) {
								// mobile:做出终端要求的响应动作

								MeetingCore.GetInstance().setUserVideoState(
										itemUser.nUserID, vv, 0);

							} else {
								// mobile:做出终端要求的响应动作
								MeetingCore.GetInstance().setUserVideoState(
										itemUser.nUserID, vv, 2);
							}
						}

					}
				}
			} catch (Exception e) {
				Log.e(TAG, "VedioItemOnClick exceptin", e);
			}
		}
	}

	// 文字图标按钮事件
	private final class ChatMsgItemOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			try {

				int clickItem = Integer.parseInt(v.getTag().toString());
				RoomUserInfo itemUser = users.get(clickItem);
				Log.v("UserListAdapter", itemUser.strUserName + ",文字聊天被点击了GroupState="
						+ itemUser.bGroupState);

				// Non-grouped users open ChatActivity, which receives the clicked user's ID and
				// the local user's ID as extras. Grouped users get the same toast as the audio and
				// video handlers.
				if (itemUser.bGroupState != 2) {
					// 发起点对点聊天
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("msgObjUserID", itemUser.nUserID);
					intent.putExtra("LocalUserID", MainActivity.localUserInfo.nUserID);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, R.string.userl_title_algroup,
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Log.e(TAG, "ChatMsgItemOnClick exceptin", e);
			}
		}
	}

	@Override
	public Filter getFilter() {
		// Created lazily on first request, so every caller shares one filter instance.
		if (myFilter == null) {
			myFilter = new ArrayFilter();
		}
		return myFilter;
	}

	/**
	 * <p>
	 * An array filter constrains the content of the array adapter with a prefix.
	 * Each item that does not start with the supplied prefix is removed from
	 * the list.
	 * </p>
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();

			// Every pass filters the list handed to the constructor, which the meeting screen keeps
			// up to date, never the list that an earlier pass published.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<RoomUserInfo>(users);
				}
			}

			// A null or empty prefix publishes the whole list itself, so the full list comes back
			// and later changes show.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<RoomUserInfo> list;
				synchronized (mLock) {
					list = mOriginalValues;
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Both the prefix and each nickname are lowercased, so matching ignores case. The
				// prefix "al" keeps "Alice" and "ALAN" but not "Sal", because only the start of
				// the name is checked.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<RoomUserInfo> values = mOriginalValues;
				int count = values.size();

				// Presized to the source count, the most entries that can match.
				ArrayList<RoomUserInfo> newValues = new ArrayList<RoomUserInfo>(count);

				for (int i = 0; i < count; i++) {
					RoomUserInfo value = values.get(i);
					String valueText = value.strNickName.toLowerCase();

					// Match against the whole value
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// noinspection unchecked
			users = (ArrayList<RoomUserInfo>) results.values;
			// users now points at the published list, so getView and the click handlers index into
			// it. An empty result invalidates the data set; any non-empty result, including the
			// full list, calls notifyDataSetChanged.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById on reused rows. One instance lives
	 * in each row's tag.
	 */
	static class ViewHolder {
		public ImageView ivItemMes;// 文字聊天
		public ImageView ivItemAudio;// 音频交互
		public ImageView ivItemVedio;// 视频交互
		public TextView tvUserName;// 用户名称
		public ImageView ivRight;// 用户权限
		public TextView tvUserDesc;// 用户属性描述
		public ImageView ivItemGroup;// 被分组
		public ImageView ivUserZhuxi;
	}

}
