/*
 * Binds a list of game group entries to rows built from the given layout. Each row's child views
 * are cached in a holder stored in the row's tag, so recycled rows are not searched again. Each
 * row shows the client's name, with "My Room  - " in front when the entry's client IP matches this
 * device's address ignoring case.
 */
package com.ralvatix.ice.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.details.GameAvaiableGroupPojo;
import com.ralvatix.ice.utilities.NetworkUtils;

import java.util.ArrayList;

public class GameAvaiableGroupDialogListAdapter extends ArrayAdapter<GameAvaiableGroupPojo> {

	Context context;
	int layoutResourceId;
	ArrayList<GameAvaiableGroupPojo> data=null;

	public GameAvaiableGroupDialogListAdapter(Context context, int layoutResourceId, ArrayList<GameAvaiableGroupPojo> data) {
		super(context, layoutResourceId,data);
		
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data=data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		GameAvaiableGroupPojoHolder holder = null;

		if (row == null) {
			// The context must be an Activity, because this cast fails for any other kind of
			// Context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new GameAvaiableGroupPojoHolder();

			holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
			holder.imageViewDgagJoinRoom=(ImageView)row.findViewById(R.id.imageViewDgagJoinRoom);
			row.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was first inflated, so
			// findViewById runs only once per inflated row.
			holder = (GameAvaiableGroupPojoHolder) row.getTag();
		}

		GameAvaiableGroupPojo item = data.get(position);

		// A null client IP on the item would throw here. Matching ignores case, so only the entry
		// from this device is labelled as the user's own room.
		if(item.getClient_IP().equalsIgnoreCase(NetworkUtils.getIPAddress())){
			holder.txtTitle.setText("My Room  - "+item.getClient_name());
		}
		else
			holder.txtTitle.setText(item.getClient_name());

		return row;
	}

	/**
	 * Caches the row's title and image views. Only txtTitle is written in getView.
	 */
	static class GameAvaiableGroupPojoHolder {
		TextView txtTitle;
		ImageView imageViewDgagJoinRoom;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
