/*
 * Shows a fixed list of three game entries in a grid whose column count follows the screen width.
 * It also makes sure the shared alarm message thread stored on MainActivity is running. onCreate
 * starts that thread when none exists or the last one has ended. onCreateView refills the list and
 * binds a GameMediaAdapter to it. Hiding the fragment resets GameMediaAdapter's static join flag,
 * and a configuration change rebuilds the grid's layout manager.
 */
package com.ralvatix.ice.fragments;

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
import com.ralvatix.ice.details.GameMediaAdapter;
import com.ralvatix.ice.details.RailwayMedia;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.socketconnection.AlarmMessageThread;
import com.ralvatix.ice.utilities.ItemDecorationAlbumColumns;

import java.util.ArrayList;

public class GamesFragment extends Fragment {
	/**
	 * Refilled in onCreateView and cleared first, so a rebuilt view shows the three games once,
	 * not six.
	 */
	ArrayList<RailwayMedia> mRailwayMedialist = new ArrayList<RailwayMedia>();
	private RecyclerView mMoviesGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure is caught and ignored, including the host activity not being a MainActivity.
		// In that case the thread stays unstarted.
		try{
			// The thread lives in a static field on MainActivity, so every fragment instance
			// shares one thread, and at most one is started at a time from here.
			if(MainActivity.mAlarmServerThread==null){
				MainActivity.mAlarmServerThread=new AlarmMessageThread(((MainActivity)getActivity()));
				MainActivity.mAlarmServerThread.setPriority(Thread.MAX_PRIORITY);
				MainActivity.mAlarmServerThread.start();
			}
			else if(MainActivity.mAlarmServerThread!=null && !MainActivity.mAlarmServerThread.isAlive()){
				// A thread that has ended cannot start again, so a new one takes its place.
				MainActivity.mAlarmServerThread=new AlarmMessageThread(((MainActivity)getActivity()));
				MainActivity.mAlarmServerThread.setPriority(Thread.MAX_PRIORITY);
				MainActivity.mAlarmServerThread.start();
			}
		}catch(Exception ex){
			
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_movies, container, false);
		mMoviesGridView = (RecyclerView)view.findViewById(R.id.grid_view_Movies);
		mRailwayMedialist.clear();
		getDummyGameDetails();
		GameMediaAdapter adapter = new GameMediaAdapter(getActivity(), R.id.grid_view_songs,mRailwayMedialist, 0,getFragmentManager());
		adapter.notifyDataSetChanged();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		// Column count is the screen width divided by 250dp. For example, 1080 px at density 3
		// (750 px per column) gives 1. A screen narrower than 250dp still gets one column.
		int width = Math.max(1, (int)(metrics.widthPixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics())));
		mMoviesGridView.setLayoutManager(new GridLayoutManager(view.getContext(), width));
		
		if (getActivity().getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
			mMoviesGridView.setLayoutManager(new GridLayoutManager(getActivity(),width));
        } else {
        	mMoviesGridView.setLayoutManager(new GridLayoutManager(getActivity(),width));
        }
		// Each call to onCreateView inflates a new RecyclerView, so this decoration is added once
		// per grid and does not stack.
		mMoviesGridView.addItemDecoration(new ItemDecorationAlbumColumns(getContext()));
		mMoviesGridView.setItemAnimator(new DefaultItemAnimator());
		// Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
		// full re-layout when items change.
		mMoviesGridView.setHasFixedSize(true);
		mMoviesGridView.setAdapter(adapter);

		return view;
	}

	/**
	 * Each game uses its title as both the media name and the content title. The thumbnail is
	 * null, and the format, size and duration are empty.
	 */
	private void getDummyGameDetails(){
		RailwayMedia game1 =	new RailwayMedia(null, "", "Tic Tac Toe", "", "","Tic Tac Toe");
		RailwayMedia game2 =	new RailwayMedia(null, "", "Chess", "", "","Chess");
		RailwayMedia game3 =	new RailwayMedia(null, "", "PowerBall", "", "","PowerBall");
		mRailwayMedialist.add(game1);
		mRailwayMedialist.add(game2);
		mRailwayMedialist.add(game3);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		// Uses the same 250dp-per-column rule as onCreateView. mMoviesGridView must already be set
		// by onCreateView, or the next line throws.
		int width = Math.max(1, (int)(metrics.widthPixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics())));
		mMoviesGridView.setLayoutManager(new GridLayoutManager(getActivity(), width));
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // Moving away from this page clears GameMediaAdapter's static join flag, so the flag does
	    // not carry over to the next visit.
	    if (!isVisibleToUser) {
	       GameMediaAdapter.doJoinGroupCalledOrNot=false;
	    }
	}
	

}
