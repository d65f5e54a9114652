/*
 * Shows the movie catalogue in a grid whose column count follows the screen width. onCreateView
 * reads the "Movies" entry of MainActivity.mCatalogue_details, parses it as a JSON array into
 * media records, and binds them through a RailwayMediaAdapter. Any exception in that path is
 * caught and ignored. In that case the view is returned with a grid that may have no adapter or
 * layout manager.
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

public class MoviesFragment extends Fragment {
	Context mContext;
	ArrayList<RailwayMedia> mRailwayMedialist = new ArrayList<RailwayMedia>();
	RailwayMediaAdapter mAdapter;
	RecyclerView mMoviesGridView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		
		// The fragment instance can outlive its view, so the list is emptied to keep a rebuilt
		// view from listing each movie twice.
		mRailwayMedialist.clear();
		View view = inflater.inflate(R.layout.fragment_movies, container, false);
		mMoviesGridView = (RecyclerView)view.findViewById(R.id.grid_view_Movies);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		// Column count is the width divided by 250dp. For example, 1080 px at density 3 gives 1.
		// Below 250dp it is still 1.
		int width = Math.max(1, (int)(metrics.widthPixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics())));

		try{

			// If the "Movies" entry is missing, building the String throws a NullPointerException.
			// The catch below swallows it, and no adapter is attached.
			getRailwayMediaDetails(new String(MainActivity.mCatalogue_details.get("Movies")),1);

			// Passes 0 as the adapter's last argument, where the songs screen passes 3.
			mAdapter = new RailwayMediaAdapter(getActivity(), R.id.grid_view_songs,mRailwayMedialist, 0);
			mAdapter.notifyDataSetChanged();
			mMoviesGridView.setLayoutManager(new GridLayoutManager(view.getContext(), width));

			if (getActivity().getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
				mMoviesGridView.setLayoutManager(new GridLayoutManager(mContext,width));
			} else {
				mMoviesGridView.setLayoutManager(new GridLayoutManager(mContext,width));
			}
			// The RecyclerView is new on each onCreateView, so this decoration is added only once
			// per grid.
			mMoviesGridView.addItemDecoration(new ItemDecorationAlbumColumns(getContext()));

			// Configure recyclerview
			mMoviesGridView.setItemAnimator(new DefaultItemAnimator());
			// Tells the RecyclerView that its size does not depend on the adapter's contents, so
			// item changes need no full re-layout.
			mMoviesGridView.setHasFixedSize(true);
			mMoviesGridView.setAdapter(mAdapter);
		} catch (Exception e) {
		}
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = Math.max(1, (int)(metrics.widthPixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics())));
		mMoviesGridView.setLayoutManager(new GridLayoutManager(getActivity(), width));
	}

	/**
	 * Adds one RailwayMedia for each object in the array. displayON is not read. A parse error or
	 * a missing required key is printed and stops the loop, and records added before it remain.
	 */
	private void getRailwayMediaDetails(String jsonString, int displayON){
		try {
			JSONArray jarry = new JSONArray(jsonString);
			if(jarry.length()>0) {
				for (int i = 0; i < jarry.length(); i++) {
					JSONObject obj = jarry.getJSONObject(i);
					String ARawMediaName = "";
					String AMediaformat = "";
					String ARawThumbnailImageName = "";
					String ARawSize = "";
					String ARawDuration = "";
					String AContentTitle = "";

					// The movie name is optional. The format is the text after the last dot, but
					// only for names longer than four characters: "trip.mp4" gives "mp4", and
					// "a.mp" gives an empty format.
					if (obj.has("name_of_movie")) {
						ARawMediaName = obj.getString("name_of_movie").toString();
						if(ARawMediaName.length()>4) {
							AMediaformat = ARawMediaName.substring(ARawMediaName.lastIndexOf(".") + 1);
						}
					}

					// The thumbnail name is optional and stays empty when absent.
					if (obj.has("thumbnail_image_name")) {
						ARawThumbnailImageName = obj.getString("thumbnail_image_name");
					}

					if(obj.has("content_title")){
						AContentTitle = obj.getString("content_title");

					}

					// size_of_movie and length_of_movie are required. If either is missing,
					// getString throws and ends parsing.
					ARawSize = obj.getString("size_of_movie");
					ARawDuration = obj.getString("length_of_movie");

					RailwayMedia mMedia = new RailwayMedia(ARawThumbnailImageName, AMediaformat, ARawMediaName, ARawSize, ARawDuration,AContentTitle);
					mRailwayMedialist.add(mMedia);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
