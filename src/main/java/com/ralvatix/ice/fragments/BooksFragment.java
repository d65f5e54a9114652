/*
 * Shows the books layout and keeps a list of media records that a private parser can fill from a
 * JSON array string. onCreateView empties the list before it inflates the layout, so each new view
 * starts with no entries. The parser then adds one record for each element of the array.
 */
package com.ralvatix.ice.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvatix.ice.R;
import com.ralvatix.ice.details.RailwayMedia;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksFragment extends Fragment {
	ArrayList<RailwayMedia> mRailwayMedialist = new ArrayList<RailwayMedia>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list is a field of the fragment, and the fragment can outlive its view, so the list
		// is cleared here to keep a rebuilt view from inheriting old entries.
		mRailwayMedialist.clear();
		View view = inflater.inflate(R.layout.fragment_books, container, false);
		return view;
	}

	/**
	 * Adds one RailwayMedia to the list for each object in the array. If the string is not a JSON
	 * array, or a required key is missing, the error is printed and parsing stops; records already
	 * added stay in the list.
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

					// file_name is optional. The format is the text after the last dot, but only
					// for names longer than four characters. "song.mp3" gives "mp3", while "a.mp"
					// gives "". A longer name with no dot, such as "report", gives the whole name.
					if (obj.has("file_name")) {
						ARawMediaName = obj.getString("file_name").toString();
						if(ARawMediaName.length()>4) {
							AMediaformat = ARawMediaName.substring(ARawMediaName.lastIndexOf(".") + 1);
						}
					}

					String sThumnailImageNameKey = "image_name";
                    // image_name, length and duration are required. getString throws JSONException
                    // when a key is absent, and that ends the whole loop.
                    ARawThumbnailImageName = obj.getString(sThumnailImageNameKey);
					if(obj.has("content_title")){
						AContentTitle = obj.getString("content_title");

					}
					String sFileSizeKey = "length";
                    ARawSize = obj.getString(sFileSizeKey);

					String sDurationKey = "duration";

                    ARawDuration = obj.getString(sDurationKey);

					RailwayMedia mMedia = new RailwayMedia(ARawThumbnailImageName, AMediaformat, ARawMediaName, ARawSize, ARawDuration,AContentTitle);
					mRailwayMedialist.add(mMedia);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
