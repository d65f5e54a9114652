/*
 * Shows the music catalogue in a grid whose column count follows the screen width. onCreateView
 * reads the "Music" entry of MainActivity.mCatalogue_details, parses it as a JSON array into media
 * records, and binds them through a RailwayMediaAdapter. Any exception in that path is caught and
 * ignored, so the returned grid may have no adapter. A configuration change only recomputes the
 * columns.
 */
package com.ralvatix.ice.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvatix.ice.R;
import com.ralvatix.ice.details.RailwayMedia;
import com.ralvatix.ice.details.RailwayMediaAdapter;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.ItemDecorationAlbumColumns;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsFragment extends Fragment {
	Context mContext;
	ArrayList<RailwayMedia> mRailwayMedialist = new ArrayList<RailwayMedia>();
	RailwayMediaAdapter mAdapter;
	RecyclerView mSongsGridView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment can outlive its view, so the list is emptied to keep a rebuilt view from
		// adding every song a second time.
		mRailwayMedialist.clear();
		View view = inflater.inflate(R.layout.fragment_songs, container, false);
		mSongsGridView = (RecyclerView)view.findViewById(R.id.grid_view_songs);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		// Column count is the width divided by 250dp. For example, 1080 px at density 3 gives 1.
		// Below 250dp it is still 1.
		int width = Math.max(1, (int)(metrics.widthPixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics())));

		try{

			// A missing "Music" entry makes this String construction throw. The catch below
			// swallows the error, and no adapter is attached.
			getRailwayMediaDetails(new String(MainActivity.mCatalogue_details.get("Music")),1);

			// Passes 3 as the adapter's last argument, where the movies screen passes 0.
			mAdapter = new RailwayMediaAdapter(getActivity(), R.id.grid_view_songs,mRailwayMedialist, 3);
			mAdapter.notifyDataSetChanged();
			mSongsGridView.setLayoutManager(new GridLayoutManager(view.getContext(), width));

			if (getActivity().getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
				mSongsGridView.setLayoutManager(new GridLayoutManager(mContext,width));
			} else {
				mSongsGridView.setLayoutManager(new GridLayoutManager(mContext,width));
			}
			// The RecyclerView is new on each onCreateView, so this decoration is added only once
			// per grid.
			mSongsGridView.addItemDecoration(new ItemDecorationAlbumColumns(getContext()));

			// Configure recyclerview
			mSongsGridView.setItemAnimator(new DefaultItemAnimator());
			// Declares that the grid's size does not depend on the adapter's contents, so item
			// changes need no full re-layout.
			mSongsGridView.setHasFixedSize(true);
			mSongsGridView.setAdapter(mAdapter);
		} catch (Exception e) {
		}
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the column count with the same 250dp rule as onCreateView. mSongsGridView
		// must have been set there, or this throws.
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = Math.max(1, (int)(metrics.widthPixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics())));
		mSongsGridView.setLayoutManager(new GridLayoutManager(getActivity(), width));
	}

	/**
	 * Adds one RailwayMedia for each array object. displayON is not read. A parse error or a
	 * missing required key prints the error and ends the loop, keeping the records added so far.
	 */
	private void getRailwayMediaDetails(String jsonString, int displayON){
		try {
			JSONArray jarry = new JSONArray(jsonString);

			RailwayMedia mMedia;
			if(jarry.length()>0) {
				for (int i = 0; i < jarry.length(); i++) {
					JSONObject obj = jarry.getJSONObject(i);
					String ARawMediaName = "";
					String AMediaformat = "";
					String ARawThumbnailImageName = "";
					String ARawSize = "";
					String ARawDuration = "";
					String AContentTitle = "";

					// The music name is optional. The format is the text after its last dot for
					// names longer than four characters, so "tune.mp3" gives "mp3" and "a.mp"
					// gives "".
					if (obj.has("name_of_music")) {
						ARawMediaName = obj.getString("name_of_music").toString();
						if(ARawMediaName.length()>4) {
							AMediaformat = ARawMediaName.substring(ARawMediaName.lastIndexOf(".") + 1);
						}
					}

					if(obj.has("content_title")){
						AContentTitle = obj.getString("content_title");

					}

					// Size, length and thumbnail_image_name are all required here, unlike in the
					// movies screen, where the thumbnail is optional. A missing key throws and
					// ends parsing.
					ARawSize = obj.getString("size_of_music");
					ARawDuration = obj.getString("length_of_music");
					ARawThumbnailImageName = obj.getString("thumbnail_image_name");

					mMedia = new RailwayMedia(ARawThumbnailImageName, AMediaformat, ARawMediaName, ARawSize, ARawDuration,AContentTitle);
					mRailwayMedialist.add(mMedia);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
