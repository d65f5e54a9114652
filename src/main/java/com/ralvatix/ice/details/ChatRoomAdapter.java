/*
 * Adapts a list of chat rooms for display, where each room is a string list with the name at index
 * 0 and the IP address at index 1. getView inflates a fresh row on every call and appends "(My
 * Room)" when the room's IP equals NetworkUtils.getIPAddress(). notifyData swaps in a new list and
 * refreshes.
 */
package com.ralvatix.ice.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.utilities.NetworkUtils;

import java.util.ArrayList;

public class ChatRoomAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * getCount and getView dereference this list, so passing null to the constructor or notifyData
	 * fails on the next refresh.
	 */
	ArrayList<ArrayList<String>> availableRoom=null;

	public ChatRoomAdapter(Context mContext,
			ArrayList<ArrayList<String>> availableRoom) {
		super();
		this.mContext = mContext;
		this.availableRoom = availableRoom;
	}
	
	@Override
	public int getCount() {
		return availableRoom.size();
	}

	@Override
	public Object getItem(int pos) {

		return availableRoom.get(pos);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * This method return the nth view of list row.
	 */
	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		ArrayList<String> data = availableRoom.get(pos);

		View listRowView = LayoutInflater.from(mContext).inflate(
				R.layout.chatroom_items, null);

		TextView textViewAppName = (TextView) listRowView
				.findViewById(R.id.chat_room_name);

		TextView textViewIP = (TextView) listRowView
				.findViewById(R.id.chat_room_ip);

		textViewIP.setText(data.get(1));
		// A room list with fewer than two entries throws here.
		if (data.get(1).equals(NetworkUtils.getIPAddress())) {

			textViewAppName.setText(data.get(0) + "(My Room)");
		}
		else{
			textViewAppName.setText(data.get(0));	
		}
		return listRowView;
	}

	public void notifyDataSetChanged(){		
		super.notifyDataSetChanged();
	}
	
	public void notifyData(ArrayList<ArrayList<String>> availableRoom) {
		this.availableRoom=availableRoom;
		notifyDataSetChanged();
	}
}
