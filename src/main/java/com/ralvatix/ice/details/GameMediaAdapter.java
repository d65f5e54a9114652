/*
 * Binds the game list to a RecyclerView grid and turns taps into game launches or network requests
 * for Tic Tac Toe rooms. onBindViewHolder picks each row's icons by position and its actions by
 * the row's name, and builds a QuickAction popup. The popup's menu item creates a room, and its
 * list offers rooms to join. Create and join requests go to MainActivity.mServerIpaddress on new
 * SendMessageThread instances, and doJoinGroup raises the static doJoinGroupCalledOrNot flag. The
 * room list comes back through the static gameJoinUpdateTaskHandler, which parses the static
 * messageServerGroup JSON into listOfGroups, clears the flag and feeds the popup list; picking a
 * room then sends a request straight to that room's client IP.
 */
package com.ralvatix.ice.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatix.ice.R;
import com.ralvatix.ice.chess.ChessActivity;
import com.ralvatix.ice.fragments.GameAvaiableGroupDialogListAdapter;
import com.ralvatix.ice.games.Model;
import com.ralvatix.ice.main.GameActivity;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.powerball.PowerBallActivity;
import com.ralvatix.ice.powerball.PowerBallResultActivity1;
import com.ralvatix.ice.quickaction.ActionItem;
import com.ralvatix.ice.quickaction.QuickAction;
import com.ralvatix.ice.socketconnection.SendMessageThread;
import com.ralvatix.ice.utilities.ImageLoader;
import com.ralvatix.ice.utilities.NetworkUtils;
import com.ralvatix.ice.utilities.SessionManager;
import com.ralvatix.ice.utilities.SquareImageView;
import com.ralvatix.ice.utilities.Utilities;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GameMediaAdapter extends RecyclerView.Adapter<GameMediaAdapter.RailwayViewHolder> {


    public ImageLoader imageLoader;
    Context mContext;
    ArrayList<RailwayMedia> mMediaList;
    /**
     * Static, so every adapter instance shares it. It is true from the moment doJoinGroup sends a
     * join request until the handler receives UPDATE_JOIN_LIST. While it is true, the Tic Tac Toe
     * vs-human button only shows a wait toast instead of asking again.
     */
    public static boolean doJoinGroupCalledOrNot = false;
    /**
     * Static JSON text holding the available rooms. The handler treats null or empty text as
     * nothing to show and otherwise parses it with Gson as a list of GameAvaiableGroupPojo.
     */
    public static String messageServerGroup = "";
    /**
     * Rooms from the last parsed reply, which the popup's list clicks index by position. It stays
     * null until the handler parses its first reply.
     */
    private ArrayList<GameAvaiableGroupPojo> listOfGroups = null;
    private GameAvaiableGroupDialogListAdapter adapterGameAvailableGroupDialog;
    /**
     * Static and replaced by each new adapter, so messages sent to it act on the fields of the
     * most recently constructed adapter.
     */
    public static GameJoinUpdateTaskHandler gameJoinUpdateTaskHandler;
    private LayoutInflater mInflater;
    /**
     * One field for the whole adapter, overwritten on every bind, so the handler and every row's
     * listeners act on the popup from the latest bind.
     */
    private QuickAction mQuickAction;
    /**
     * Holds only the last started sender thread; each request creates a new one.
     */
    private SendMessageThread mFileSeverThread;
    private View lastSelectionView;
    private DisplayImageOptions options;

    private int mCatelogType;
    private FragmentManager fm;


    public GameMediaAdapter(
            Context c, int resourceID, ArrayList<RailwayMedia> row,
            int type, FragmentManager fm) {
        mMediaList = row;
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = new ImageLoader(mContext);
        this.mCatelogType = type;
        this.fm = fm;
        gameJoinUpdateTaskHandler = new GameJoinUpdateTaskHandler();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_stub)
                .showImageForEmptyUri(R.mipmap.ic_empty)
                .showImageOnFail(R.drawable.default_album_art)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public GameMediaAdapter.RailwayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent for layout params but not attached (false), because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.gridcontent_songs, parent, false);

        GameMediaAdapter.RailwayViewHolder vh = new GameMediaAdapter.RailwayViewHolder(v);


        return vh;
    }


    /**
     * Icons come from position alone: rows 0, 1 and 2 get the icon_tictac, icon_chess and
     * power_ball drawables. The click handlers below choose by the row's file name, ignoring case,
     * so icon and action match only while the list keeps that order. Rows past 2 get no icon set
     * here.
     */
    @Override
    public void onBindViewHolder(final GameMediaAdapter.RailwayViewHolder holder, final int position) {

        String mImageNameToLoad = mMediaList.get(position).getImageName();
        String mFileNameToShow = mMediaList.get(position).getmFileName();
        if (position == 0) {
            Utilities.setScaledImage(mContext, holder.thumbnail, R.drawable.icon_tictac);
        }
        if (position == 1) {
            Utilities.setScaledImage(mContext, holder.thumbnail, R.drawable.icon_chess);
        }
        // Only the third row relabels its two buttons as Play and Result and swaps their icons;
        // other rows do not set them here.
        if (position == 2) {
            Utilities.setScaledImage(mContext, holder.thumbnail, R.drawable.power_ball);
            holder.textViewGmaTitle1.setText("Play");
            holder.textViewGmaTitle2.setText("Result");
            Utilities.setScaledImage(mContext, holder.imageViewVsComputer, R.drawable.ic_play);
            Utilities.setScaledImage(mContext, holder.imageViewVsHuman, R.drawable.ic_dice);
        }
        // Size, duration and progress are hidden on every row, though the size and duration text
        // is still filled in below.
        holder.fileDuration_TV.setVisibility(View.GONE);
        holder.fileSize_TV.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);

        // Names longer than 20 characters are cut to their first 20 plus an ellipsis, so a
        // 25-character name shows as 23 characters.
        if (mFileNameToShow.length() <= 20) {

        } else {
            mFileNameToShow = mFileNameToShow.substring(0, 20) + "...";
        }


        holder.filePath_TV.setText(mFileNameToShow);
        holder.fileSize_TV.setText(mMediaList.get(position).getFileSize());
        holder.fileDuration_TV.setText(mMediaList.get(position).getDuration());
        // The spaces around the label are part of its text. Id 1 is what the action-item listener
        // checks to create a room.
        final ActionItem mActionItem = new ActionItem(1, "                    Create room                    ", mContext.getResources().getDrawable(R.drawable.icon_add));

        // A fresh popup is built on every bind and stored in the shared field, replacing the one
        // from the previous bind.
        mQuickAction = new QuickAction(mContext, 0);


        mQuickAction.addActionItem(mActionItem);
        // The thumbnail and the vs-computer button act the same way: Tic Tac Toe starts a
        // single-player game, and Chess and PowerBall open their activities. Any other name does
        // nothing.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaList.get(position).getmFileName().equalsIgnoreCase("Tic Tac Toe")) {
                    callForSinglePlayer();
                } else if (mMediaList.get(position).getmFileName().equalsIgnoreCase("Chess")) {
                    Intent i = new Intent(mContext, ChessActivity.class);
                    mContext.startActivity(i);
                } else if (mMediaList.get(position).getmFileName().equalsIgnoreCase("PowerBall")) {
                    Intent i = new Intent(mContext, PowerBallActivity.class);
                    mContext.startActivity(i);
                }

            }
        });


        // For Tic Tac Toe this shows the popup and, unless a join request is still waiting for its
        // reply, asks the server for the room list. For PowerBall it shows the last stored result
        // instead.
        holder.imageViewVsHuman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaList.get(position).getmFileName().equalsIgnoreCase("Tic Tac Toe")) {
                    mQuickAction.show(v);
                    if (!doJoinGroupCalledOrNot) {
                        doJoinGroup();
                    } else {
                        Toast.makeText(mContext, "Please wait.. ", Toast.LENGTH_SHORT).show();
                    }
                } else if (mMediaList.get(position).getmFileName().equalsIgnoreCase("Chess")) {
                    Intent i = new Intent(mContext, ChessActivity.class);
                    mContext.startActivity(i);
                } else if (mMediaList.get(position).getmFileName().equalsIgnoreCase("PowerBall")) {
                    String lastResult = SessionManager.getInstance(mContext).getKEY_POWERBALL_RESULT();

                    // A null stored result shows a warning dialog, and a non-empty one opens the
                    // result screen with viewResult set. An empty string matches neither branch,
                    // so nothing happens.
                    if (lastResult == null) {
                        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleText("Power Ball")
                                .setContentText("No result found !!")
                                .setConfirmText("Ok")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    } else if (lastResult.length() > 0) {
                        Intent i = new Intent(mContext, PowerBallResultActivity1.class);
                        i.putExtra("result", lastResult);
                        i.putExtra("viewResult", true);
                        mContext.startActivity(i);
                    }
                }


            }
        });
        holder.imageViewVsComputer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaList.get(position).getmFileName().equalsIgnoreCase("Tic Tac Toe")) {
                    callForSinglePlayer();
                } else if (mMediaList.get(position).getmFileName().equalsIgnoreCase("Chess")) {
                    Intent i = new Intent(mContext, ChessActivity.class);
                    mContext.startActivity(i);
                } else if (mMediaList.get(position).getmFileName().equalsIgnoreCase("PowerBall")) {
                    Intent i = new Intent(mContext, PowerBallActivity.class);
                    mContext.startActivity(i);
                }

            }
        });
        // Here position is the popup list's row, shadowing the adapter position, and it indexes
        // into listOfGroups.
        mQuickAction.setQuickAxnListOnItemClickListner(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception thrown inside is caught and ignored, so a failed lookup or send
                // produces no message.
                try {

                    mQuickAction.closeQuickActionView();


                    // No room list has been parsed yet, so there is nothing to pick.
                    if ((listOfGroups == null)) {
                        return;
                    }
                    // A room whose client IP equals this device's address belongs to the user, so
                    // no request is sent to it.
                    if (listOfGroups.get(position).getClient_IP().equalsIgnoreCase(NetworkUtils.getIPAddress())) {
                        Toast.makeText(mContext, "Please invite others !", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String clientNmae = PreferenceManager.getDefaultSharedPreferences(mContext).getString("name", "Guest");
                    // Sends gameReqToYou@@ttt@@<own IP>@@<name> to the chosen room's client IP
                    // rather than to the server. The name falls back to Guest only when the
                    // preference is absent, not when it is empty.
                    mFileSeverThread = new SendMessageThread(mContext, listOfGroups.get(position).getClient_IP(), "gameReqToYou" + "@@ttt" + "@@" + NetworkUtils.getIPAddress() + "@@" + clientNmae, -1, false);
                    mFileSeverThread.setPriority(Thread.MAX_PRIORITY);
                    mFileSeverThread.start();
                    Toast.makeText(mContext, "Join request sending to " + listOfGroups.get(position).getClient_name() + " !", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {

                }
            }
        });
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos, int actionId) {

                // Only action id 1, the Create room item, sends a request. The toast appears as
                // soon as the sender thread starts, not when the server answers.
                if (actionId == 1) {

                    doCreateGroup();
                    Toast.makeText(mContext, "Room creation request sending to server !", Toast.LENGTH_SHORT).show();

                }


            }
        });


    }

    /**
     * Launches GameActivity with a Model carrying mode 1 and initial turn 0 under the Model extra.
     * The Tic Tac Toe thumbnail and vs-computer button both call it.
     */
    private void callForSinglePlayer() {
        Model model = new Model();
        model.setMode(1);
        model.setInitTurn(0);
        Intent i = new Intent(mContext, GameActivity.class);
        i.putExtra("Model", model);
        mContext.startActivity(i);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return mMediaList != null ? mMediaList.size() : 0;
    }


    /**
     * Looks up each row's views by id once, at creation, so every bind reuses the references
     * instead of searching the layout again.
     */
    public static class RailwayViewHolder extends RecyclerView.ViewHolder {
        public SquareImageView thumbnail;
        public TextView filePath_TV;
        public TextView textViewGmaTitle1;
        public TextView textViewGmaTitle2;
        public TextView fileSize_TV;
        public TextView fileDuration_TV;
        private ProgressBar progressBar;
        private LinearLayout linearLayoutExpandCollapse;
        private ImageView imageViewVsHuman;
        private ImageView imageViewVsComputer;
        public String imagePath;

        public RailwayViewHolder(View view) {
            super(view);
            thumbnail = (SquareImageView) view
                    .findViewById(R.id.Thumbnail);

            filePath_TV = (TextView) view.findViewById(R.id.filePath);
            textViewGmaTitle1 = (TextView) view.findViewById(R.id.textViewGmaTitle1);
            textViewGmaTitle2 = (TextView) view.findViewById(R.id.textViewGmaTitle2);


            fileSize_TV = (TextView) view.findViewById(R.id.filesize);
            fileDuration_TV = (TextView) view.findViewById(R.id.fileduration);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            linearLayoutExpandCollapse = (LinearLayout) view.findViewById(R.id.linearLayoutExpandCollapse);
            imageViewVsHuman = (ImageView) view.findViewById(R.id.imageViewVsHuman);
            imageViewVsComputer = (ImageView) view.findViewById(R.id.imageViewVsComputer);
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }

    private synchronized void doCreateGroup() {
        String clientNmae = PreferenceManager.getDefaultSharedPreferences(mContext).getString("name", "Guest");
        clientNmae = clientNmae.length() <= 0 ? "Guest" : clientNmae;

        String requestMessage = "gameReqNew" + "@@ttt" + "@@" + NetworkUtils.getIPAddress() + "@@" + clientNmae;


        mFileSeverThread = new SendMessageThread(mContext, MainActivity.mServerIpaddress, requestMessage, -1, false);
        mFileSeverThread.setPriority(Thread.MAX_PRIORITY);
        mFileSeverThread.start();


    }

    /**
     * Builds the same message shape as doCreateGroup, with gameReqJoin. The flag is raised after
     * the thread starts and is cleared only by an UPDATE_JOIN_LIST message; until then, every
     * vs-human tap on Tic Tac Toe only shows the wait toast.
     */
    private synchronized void doJoinGroup() {
        String clientNmae = PreferenceManager.getDefaultSharedPreferences(mContext).getString("name", "Guest");
        clientNmae = clientNmae.length() <= 0 ? "Guest" : clientNmae;
        String requestMessage = "gameReqJoin" + "@@ttt" + "@@" + NetworkUtils.getIPAddress() + "@@" + clientNmae;


        mFileSeverThread = new SendMessageThread(mContext, MainActivity.mServerIpaddress, requestMessage, -1, false);
        mFileSeverThread.setPriority(Thread.MAX_PRIORITY);
        mFileSeverThread.start();
        doJoinGroupCalledOrNot = true;


    }

    /**
     * An inner, non-static class, so it reads and writes the adapter's fields. Because it is built
     * with no Looper argument, it runs on the looper of the thread that constructed the adapter.
     */
    public class GameJoinUpdateTaskHandler extends Handler {
        public static final int UPDATE_JOIN_LIST = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any UPDATE_JOIN_LIST message clears the pending-join flag before the text is
            // checked, so even an empty reply lets the user ask again.
            if (msg.what == UPDATE_JOIN_LIST) {
                doJoinGroupCalledOrNot = false;
                if (messageServerGroup == null) {
                    return;
                }
                if (messageServerGroup.length() == 0) {
                    return;
                }

                Gson gson = new Gson();

                // The anonymous TypeToken subclass keeps the generic List<GameAvaiableGroupPojo>
                // type, which Gson needs to build pojos rather than maps.
                Type listType = new TypeToken<List<GameAvaiableGroupPojo>>() {
                }.getType();
                // The previous list is emptied in place, which also empties it for any popup
                // adapter still holding it, before the new parse replaces the field.
                if (listOfGroups != null) {
                    listOfGroups.clear();
                }


                listOfGroups = gson.fromJson(messageServerGroup, listType);

                // Null or empty results stop here without building a new popup adapter.
                if (listOfGroups == null) {
                    return;

                }
                if (listOfGroups.size() == 0) {
                    return;

                }
                // A new list adapter is set on the popup from the latest bind, and the grid is
                // refreshed as well. Any exception is only logged.
                try {
                    adapterGameAvailableGroupDialog = new GameAvaiableGroupDialogListAdapter(mContext, R.layout.inflater_dialog_game_avaliable_group, listOfGroups);
                    mQuickAction.setQickAxnListAdapter(adapterGameAvailableGroupDialog);
                    adapterGameAvailableGroupDialog.notifyDataSetChanged();
                    mQuickAction.invalidateListView();
                    notifyDataSetChanged();
                } catch (IllegalStateException e) {
                    Log.e("GameMediaAdapter", "IllegalStateException");
                } catch (Exception e) {
                    Log.e("GameMediaAdapter", "Exception");
                }


            }
        }
    }

}
