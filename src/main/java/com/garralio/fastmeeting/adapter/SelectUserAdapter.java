package com.garralio.fastmeeting.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The user names of the chat picker; Android's ArrayAdapter filters them by prefix.
 */
public class SelectUserAdapter extends ArrayAdapter<String> {
	public SelectUserAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
