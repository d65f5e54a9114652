package com.ralvatix.ice.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.contentprovider.MasterDB;
import com.ralvatix.ice.main.MainActivity;

import java.util.ArrayList;

/**
 * <p>
 * ChatItemAdapter
 * </p>
 * <p>
 * This class is base adapter to make list of chat messages to be displayed on
 * chat view.
 * </p>
 * 
 */
public class ChatItemAdapter extends BaseAdapter {
	Context mContext;
	MasterDB mMasterDB;
	ArrayList<ChatMessagesPojo> allChatDetails;

	/**
	 * 'Constructor'
	 * <p>
	 * Initialize list of active chat messages to adapter
	 * </p>
	 */
	public ChatItemAdapter(Context context) {
		super();
		mContext = context;
		mMasterDB = MasterDB.getInstance(mContext);
		// The list is loaded once here. getCount and getView read this cached copy until
		// notifyDataSetChanged reloads it.
		allChatDetails = mMasterDB.getActiveChatMessages();

	}

	@Override
	public int getCount() {
		return allChatDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return allChatDetails.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * This method return the view of list item.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessagesPojo chatItem = allChatDetails.get(position);

		// A fresh view is inflated on every call and convertView is ignored. Because of this, the
		// alignment rules added below never pile up on a reused view.
		View itemView = LayoutInflater.from(mContext).inflate(
				R.layout.chat_item_view, null);

		TextView txtMsg = (TextView) itemView.findViewById(R.id.chatItemMsg);

		// An isMyMessage of 1 gives a right-aligned own message. A value of 5 gives a centered red
		// disconnect notice. Any other value is shown left-aligned as the partner's.
		if (chatItem.getIsMyMessage() == 1) {
			txtMsg.setText(chatItem.getMessageText());
			txtMsg.setBackgroundResource(R.drawable.bg_chat_my_msg);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtMsg
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(45, 0, 5, 0);
			txtMsg.setLayoutParams(layoutParams);
		} else if(chatItem.getIsMyMessage()==5){
			txtMsg.setText(chatItem.getMessageText());
			txtMsg.setTextColor(mContext.getResources().getColor(R.color.red));
			txtMsg.setBackgroundResource(R.drawable.bg_chat_disconnect_msg);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtMsg
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.setMargins(45, 0, 45, 0);
			txtMsg.setLayoutParams(layoutParams);
		}
		else {
			txtMsg.setText(chatItem.getMessageText());
			txtMsg.setBackgroundResource(R.drawable.bg_chat_co_pass_msg);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtMsg
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.setMargins(5, 0, 45, 0);
			txtMsg.setLayoutParams(layoutParams);
		}

		return itemView;
	}

	/**
	 * notify to adapter that data change by adding new messages.
	 * <p>
	 * Add new messages to all chat details messages using data base
	 * </p>
	 */
	public void notifyDataSetChanged() {
		// This reads through MainActivity.mMasterDB, not the mMasterDB field. It replaces the
		// whole list, so an alert added by chatDisConnectedAlert disappears on the next reload.
		allChatDetails = MainActivity.mMasterDB.getActiveChatMessages();
		super.notifyDataSetChanged();
	}
	
	public void chatDisConnectedAlert() {
		ChatMessagesPojo chatItem= new ChatMessagesPojo();
		chatItem.setMessageText("Chat DisConnected by Partner");
		// The value 5 selects the centered red style in getView. This item lives only in memory
		// and is never stored in the database.
		chatItem.setIsMyMessage(5);
		allChatDetails.add(chatItem);
		// This calls super directly to skip the reload, which would drop the item just added.
		super.notifyDataSetChanged();
	}

}
