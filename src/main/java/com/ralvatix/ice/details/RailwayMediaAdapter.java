/*
 * Binds a list of RailwayMedia entries to grid cells in a RecyclerView, each showing a thumbnail
 * from the content directory's image folder, a title, a size and a duration. Tapping a cell picks
 * a playback path from what is on disk: a complete file opens the player directly, a folder
 * holding the first numbered segment opens the player in segment mode, and otherwise the adapter
 * checks free internal storage and hands a server request to the download activity. All paths
 * start from ParamDefaults.CONTENTDIRECOTY, and the server address and dialog handler come from
 * static fields of MainActivity, so those must be set before a cell is tapped.
 */
package com.ralvatix.ice.details;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.ImageLoader;
import com.ralvatix.ice.utilities.ParamDefaults;
import com.ralvatix.ice.utilities.SquareImageView;
import com.ralvatix.ice.utilities.StorageInfo;
import com.ralvatix.ice.videoplayer.AudioPlayerActivity;
import com.ralvatix.ice.videoplayer.PlayAdsWhileDownloadingActivity;
import com.ralvatix.ice.videoplayer.VideoPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class RailwayMediaAdapter extends RecyclerView.Adapter<RailwayMediaAdapter.RailwayViewHolder> {

    private LayoutInflater mInflater;
    private View lastSelectionView;
    Context mContext;
    ArrayList<RailwayMedia> mMediaList;
    public ImageLoader imageLoader;
    /**
     * Shared by every bind so all thumbnails get the same placeholder, fallback and caching
     * behaviour.
     */
    private DisplayImageOptions options;
    /**
     * Index into ParamDefaults.catelogList; it picks the request format on download and the audio
     * or video player on launch.
     */
    private int mCatelogType;

    public RailwayMediaAdapter(Context mContext, int mCatelogid, ArrayList<RailwayMedia> mediaList, int mCatelogType) {
        this.mMediaList = mediaList;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = new ImageLoader(mContext);
        this.mCatelogType = mCatelogType;
        // RGB_565 uses two bytes per pixel instead of four, halving thumbnail memory at the cost
        // of alpha; caching in memory and on disk avoids decoding the same file again when cells
        // are recycled.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_stub)
                .showImageForEmptyUri(R.mipmap.ic_empty)
                .showImageOnFail(R.drawable.default_album_art)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public RailwayViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gridcontent, parent, false);

        return new RailwayViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RailwayViewHolder holder, final int position) {

        final String imagePath = mMediaList.get(position).getImageName();
        final String videoPath = mMediaList.get(position).getmFileName();
        final String header = mMediaList.get(position).getContent_title();

        // Thumbnails are read from the local image subfolder by file URI; the listener keeps the
        // cell's progress bar visible only while loading, so a failed or finished load always
        // hides it again.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + ParamDefaults.CONTENTDIRECOTY + "image/" + imagePath, holder.thumbnail, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Converts bytes to a percentage, for example 512 of 2048 gives round(25.0) = 25.
                holder.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });
        // The file name is the fallback label, cut to 20 characters plus an ellipsis, so a
        // 26-character name like "a_very_long_movie_na…" keeps its first 20; a non-empty content
        // title then replaces it entirely.
        String temp = videoPath;
        int len = 20;
        if (temp.length() > len)
            temp = temp.substring(0, len) + "...";
        holder.filePath_TV.setText(temp);
        if (header != null && header.length() > 0)
        {
            holder.filePath_TV.setText(header);
        }
        // Size and duration are shown exactly as stored, such as "700 MB" or "1:05:00"; the click
        // handler later parses the same strings.
        holder.fileSize_TV.setText(mMediaList.get(position).getFileSize());
        holder.fileDuration_TV.setText(mMediaList.get(position).getDuration());
        // StateListAnimator only exists from Lollipop on, so older devices get no press animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = AnimatorInflater.loadStateListAnimator(mContext, R.animator.list_item_click);
            holder.holderView.setStateListAnimator(stateListAnimator);
        }
        // The listener captures the bind-time position; rebinding the holder replaces the
        // listener, so a recycled cell always acts on its current item.
        holder.holderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String fileNameAfterSplit = mMediaList.get(position).getmFileName();
                // The file name must contain a dot, since substring(0, -1) throws when lastIndexOf
                // finds none; the part before the last dot names the segment folder, e.g.
                // "movie.mp4" gives "movie".
                int indexOfextenstion = fileNameAfterSplit.lastIndexOf(".");
                String folderName = fileNameAfterSplit.substring(0, indexOfextenstion);
                String duration = mMediaList.get(position).getDuration();
                File folderCreated = new File(ParamDefaults.CONTENTDIRECOTY + "/" + folderName);
                File full_file = new File(ParamDefaults.CONTENTDIRECOTY + mMediaList.get(position).getmFileName());
                getTheNoOfSplits(duration);
                // This call also creates the segment folder if it is missing, so every tap that
                // reaches here leaves a folder on disk even when nothing is downloaded.
                int nextPrefixToDownload = getNextPrefixToDownload(folderCreated);
                // The first segment is stored as "0_" plus the full file name inside the folder;
                // its presence is what marks a partly downloaded item as playable.
                File testFile = new File(ParamDefaults.CONTENTDIRECOTY + folderName + "/0_" + mMediaList.get(position).getmFileName());
                //Playing Full file.
                if (full_file.exists())
                    launchVideoApp(ParamDefaults.CONTENTDIRECOTY + mMediaList.get(position).getmFileName(), imagePath, mMediaList.get(position).getDuration(), mCatelogType, 0, ParamDefaults.CONTENTDIRECOTY + mMediaList.get(position).getmFileName(), fileNameAfterSplit, mMediaList.get(position).getmFileName());
                else if (testFile.exists())
                    launchVideoApp(ParamDefaults.CONTENTDIRECOTY + folderName + "/0_" + mMediaList.get(position).getmFileName(), imagePath, mMediaList.get(position).getDuration(), mCatelogType, nextPrefixToDownload, ParamDefaults.CONTENTDIRECOTY + folderName, fileNameAfterSplit, folderName);
                else {
                    try {
                        StorageInfo storage = new StorageInfo();
                        long longFileSize = 0;
                        // Only "MB" and "GB" suffixes are parsed; any other unit leaves the size
                        // at 0, which always passes the free-space check below.
                        if(mMediaList.get(position).getFileSize().contains("MB"))
                            longFileSize = ParamDefaults.ConvertFileSize_MBToBytes(Double.parseDouble(mMediaList.get(position).getFileSize().replace("MB", "").trim()));
                        else if(mMediaList.get(position).getFileSize().contains("GB"))
                            longFileSize = ParamDefaults.ConvertFileSize_GBToBytes(Double.parseDouble(mMediaList.get(position).getFileSize().replace("GB","").trim()));
                        // Compares the expected size with free internal storage; when it does not
                        // fit, the dialog is posted through MainActivity's handler and the return
                        // stops before any download starts.
                        if(longFileSize > storage.getAvailableInternalMemorySize())
                        {
                            MainActivity.mTaskHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(mContext)
                                            .setTitle("Warning!!")
                                            .setMessage(" Not enough space to download this file.")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            });
                            return;
                        }
                        // With an empty server address nothing happens on tap, since there is
                        // nowhere to request the file from.
                        if (!MainActivity.mServerIpaddress.equalsIgnoreCase("")) {

                            Intent callDownloadActivity = new Intent(mContext, PlayAdsWhileDownloadingActivity.class);
                            callDownloadActivity.putExtra("showVideoView", true);
                            callDownloadActivity.putExtra("catalogueType", mCatelogType);
                            callDownloadActivity.putExtra("ipaddress", MainActivity.mServerIpaddress);
                            String message = null;
                            if(ParamDefaults.catelogList[mCatelogType].equals("Movies"))
                            {
                                message = "getfile@"+ ParamDefaults.catelogList[mCatelogType]+"@" + folderName+"/"+nextPrefixToDownload+"_"+fileNameAfterSplit
                                        +"@"+mMediaList.get(position).getImageName()+"@"+duration+"@2";
                            }else
                            {
                                message = "getfile@"+ ParamDefaults.catelogList[mCatelogType]+"@" + fileNameAfterSplit
                                        +"@"+mMediaList.get(position).getImageName()+"@"+duration+"@2";
                            }
                            callDownloadActivity.putExtra("message", message);
                            callDownloadActivity.putExtra("download_filename", fileNameAfterSplit);
                            callDownloadActivity.putExtra("image_filename", mMediaList.get(position).getImageName());
                            // The prefix and folder extras let the download screen store the
                            // segment with the same naming that the existence checks above look
                            // for.
                            callDownloadActivity.putExtra("prefixToDownload", nextPrefixToDownload);
                            callDownloadActivity.putExtra("folderPathContainsVideoFiles", ParamDefaults.CONTENTDIRECOTY + folderName);
                            callDownloadActivity.putExtra("folderName", folderName);
                            callDownloadActivity.putExtra("videoFileName", fileNameAfterSplit);
                            callDownloadActivity.putExtra("ipaddress", MainActivity.mServerIpaddress);

                            mContext.startActivity(callDownloadActivity);
                        }
                    } catch (Exception e) {
                        // Any failure while parsing the size, checking storage or starting the
                        // activity is only logged, so the tap silently does nothing.
                        Log.e("RailwayMediAdapter", "Error while downloading file!!");
                        e.printStackTrace();
                    }



                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing.
        if (mMediaList != null) return mMediaList.size();
        return 0;
    }

    /**
     * Turns a duration into a count of whole minutes, rounding up when seconds remain: "12:30"
     * gives 12 + 1 = 13, "1:05:00" gives 60 + 5 = 65, and a string without a colon or with
     * non-numeric parts gives 0 or the count reached before the parse failed.
     */
    private int getTheNoOfSplits(String duration) {
        if (duration == null || !duration.contains(":"))
            return 0;
        String[] split = duration.split(":");
        int totalNumOfSplits = 0;
        try {
            //format -> mm:ss
            if (split.length == 2) {
                totalNumOfSplits = Integer.parseInt(split[0]);
                int seconds = Integer.parseInt(split[1]);
                if (seconds > 0)
                    totalNumOfSplits++;
            }
            //format -> hh:mm:ss
            else if (split.length == 3) {
                int hours = Integer.parseInt(split[0]);
                int minutes = Integer.parseInt(split[1]);
                int seconds = Integer.parseInt(split[2]);
                totalNumOfSplits = hours * 60 + minutes;
                if (seconds > 0)
                    totalNumOfSplits++;

            }
        } catch (Exception ex) {
        }
        return totalNumOfSplits;
    }

    // Creates the folder if missing and returns the number of entries already in it.
    private int getNextPrefixToDownload(File folderPath) {
        if(!folderPath.exists())
            folderPath.mkdir();
        int nextPrefix = 0;
        if (folderPath.exists()) {
            // listListFiles can return null for an unreadable folder, which leaves the result at
            // 0.
            File[] files = folderPath.listFiles();
            if(files != null && files.length > 0) {
                int[] preFixArray = new int[files.length];
                int i=0;
                for(File file : files)
                {
                    if(file.isFile()) {
                        String[] tokenPrefix = file.toString().split("_");
                        try {
                            preFixArray[i] = Integer.parseInt(tokenPrefix[0]);
                        }catch(Exception ex){

                        }
                    }
                    i++;
                }
                // The result is the number of entries listed, directories included, not the
                // largest parsed prefix; with files 0_ and 1_ present it returns 2, the next free
                // index.
                nextPrefix = preFixArray.length;
            }
        }
        return nextPrefix;
    }

    /**
     * Looks up the cell's views once per inflated layout so binds only set values; the font is
     * loaded from assets each time a holder is created.
     */
    class RailwayViewHolder extends RecyclerView.ViewHolder {
        SquareImageView thumbnail;
        TextView filePath_TV;
        TextView fileSize_TV;
        TextView fileDuration_TV;

        private ProgressBar progressBar;
        /**
         * Kept on the holder through its getter and setter; onBindViewHolder passes the image name
         * to the loader directly instead.
         */
        String imagePath;
        private View holderView;

        RailwayViewHolder(View root) {
            super(root);

            thumbnail = (SquareImageView) root.findViewById(R.id.Thumbnail);
            filePath_TV = (TextView) root.findViewById(R.id.filePath);
            fileSize_TV = (TextView) root.findViewById(R.id.filesize);
            fileDuration_TV = (TextView) root.findViewById(R.id.fileduration);
            progressBar = (ProgressBar) root.findViewById(R.id.progress);
            holderView = root.findViewById(R.id.holderView);

            Typeface fontTypeface;
            fontTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/open_sans_light.ttf");
            filePath_TV.setTypeface(fontTypeface);
            fileSize_TV.setTypeface(fontTypeface);
            fileDuration_TV.setTypeface(fontTypeface);
        }


        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }

    /**
     * Catalogue type 3 opens the audio player and every other type the video player; both receive
     * the same extras, including the server address, so the player can keep fetching segments from
     * the given prefix.
     */
    protected void launchVideoApp(String filepath, String imagepath, String duration, int catalogueType, int prefixToDownload, String folderPathContainsVideoFiles, String folderFullName, String folderName) {
        Intent launchVideoViewer = null;
        if(catalogueType == 3)
            launchVideoViewer = new Intent(mContext, AudioPlayerActivity.class);
        else {
            launchVideoViewer = new Intent(mContext, VideoPlayerActivity.class);
        }
        launchVideoViewer.putExtra("filepath", filepath);
        launchVideoViewer.putExtra("imagepath", imagepath);
        launchVideoViewer.putExtra("duration", duration);
        launchVideoViewer.putExtra("catalogueType", catalogueType);
        launchVideoViewer.putExtra("prefixToDownload", prefixToDownload);
        launchVideoViewer.putExtra("folderPathContainsVideoFiles", folderPathContainsVideoFiles);
        launchVideoViewer.putExtra("folderName", folderName);
        // The parameter named folderFullName is stored under "videoFileName", and folderName under
        // "folderName"; for a complete file the caller passes the file path as the folder path and
        // the file name as the folder name.
        launchVideoViewer.putExtra("videoFileName", folderFullName);
        launchVideoViewer.putExtra("ipaddress", MainActivity.mServerIpaddress);
        mContext.startActivity(launchVideoViewer);
    }

    /**
     * Decodes a Base64 string into a bitmap; malformed Base64 makes decode throw and returns null
     * here, while valid Base64 that is not an image makes BitmapFactory itself return null.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
