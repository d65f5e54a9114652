/*
 * Builds a popup from the quickaction_popup layout. addActionItem appends a titled row with its
 * icon to the top track, and the ListView below takes an adapter and an item listener from the
 * caller. show drops the popup below an anchor view, and clicking an action item or a list row
 * reports it to its listener and dismisses the popup.
 */
package com.ralvatix.ice.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvatix.ice.R;

/**
 * A popup anchored to a view: its action items on top, a list below them.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context mContext;
    private final PopupWindow mWindow;
    private final LinearLayout mTrack;
    private final ListView mList;
    private OnActionItemClickListener mItemClickListener;

    public QuickAction(Context context, int orientation) {
        mContext = context;
        View root = LayoutInflater.from(context).inflate(R.layout.quickaction_popup, null);
        mTrack = (LinearLayout) root.findViewById(R.id.quickaction_tracks);
        mList = (ListView) root.findViewById(R.id.quickaction_list);
        // The last argument makes the popup focusable, so it takes touches and keys while shown.
        mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An opaque white background together with outside touch lets a tap outside the popup
        // dismiss it.
        mWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem action) {
        // The position is the item count before this one is added, so the first item reports 0,
        // the second 1, and so on.
        final int pos = mTrack.getChildCount();
        TextView item = new TextView(mContext);
        item.setText(action.getTitle());
        item.setPadding(16, 16, 16, 16);
        item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                // The popup closes after the listener runs, and also when no listener is set.
                closeQuickActionView();
            }
        });
        mTrack.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setQuickAxnListOnItemClickListner(final AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here the popup closes before the caller's listener runs, the opposite order to
                // the action items.
                closeQuickActionView();
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    public void setQickAxnListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void invalidateListView() {
        // Redraws the visible rows with the adapter's current data.
        mList.invalidateViews();
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }

    public void closeQuickActionView() {
        mWindow.dismiss();
    }
}
