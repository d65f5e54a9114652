/*
 * Shows one filter category's options as checkable rows and keeps their checked state in
 * MainActivity.media_filter_categories_checkedStatus at the category index. The constructor reuses
 * the stored list for that index when it is non-empty, so earlier checks survive a new adapter.
 * getFilter narrows the rows by a case-insensitive name match against the list captured at the
 * first search. getView binds rows and also writes the list back to the store. The row list and
 * several other fields are static, so all instances share them.
 */
package com.ralvatix.ice.details;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.main.MainActivity;

import java.util.ArrayList;

public class MediaFilterAdapter extends ArrayAdapter<MediaFilterPojo> implements Filterable {

    private final Activity context;
    static String text = "";
    /**
     * Static, so every adapter instance shares it, and the last one constructed or filtered
     * decides what all of them show. getCount and getItem read this list, not the one passed to
     * the super constructor.
     */
    public static ArrayList<MediaFilterPojo> mMediaFilterpojo;
    int resp = 0;
    public static CheckBox cb;
    public static ArrayList<MediaFilterPojo> filter_value = new ArrayList<>();
    static String image_url1, image_url2, image_url3;
    ArrayList<MediaFilterPojo> prev_filterchecks;
    int filter_cat_id;

    public MediaFilterAdapter(Activity context, ArrayList<MediaFilterPojo> mMediaFilterpojo, int index) {
        super(context, R.layout.media_filter_custom_list_item, mMediaFilterpojo);

        this.context = context;
        // The store must have an entry at index or get throws. A non-empty entry wins over the
        // list passed in.
        if (MainActivity.media_filter_categories_checkedStatus.get(index).size() != 0) {
            this.mMediaFilterpojo = MainActivity.media_filter_categories_checkedStatus.get(index);
        } else {
            this.mMediaFilterpojo = mMediaFilterpojo;
        }
        this.filter_cat_id = index;
        prev_filterchecks = MainActivity.media_filter_categories_checkedStatus.get(index);

    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replaces the shown list with the filter result, while orig keeps the full list.
                mMediaFilterpojo = (ArrayList<MediaFilterPojo>) results.values;
                notifyDataSetChanged();
            }


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<MediaFilterPojo> FilteredArrayNames = new ArrayList<MediaFilterPojo>();

                // search the unfiltered list by name
                if (orig == null)
                    orig = mMediaFilterpojo;
                // The full list is captured on the first search, so later searches run against it
                // rather than a narrowed result. A null constraint restores the full list.
                // Otherwise a name matches when it contains the constraint, ignoring case; for
                // example, ro keeps Rock and Euro.
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (MediaFilterPojo g : orig) {
                            if (g.getName().toLowerCase()
                                    .contains(constraint.toString().toLowerCase()))
                                FilteredArrayNames.add(g);
                        }
                    }
                    results.values = FilteredArrayNames;
                } else {
                    results.values = orig;
                }

                return results;
            }
        };
        return filter;
    }

    /**
     * Null until the first search. Once set, getView writes it to the store instead of the
     * narrowed list.
     */
    public ArrayList<MediaFilterPojo> orig;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMediaFilterpojo.size();
    }

    @Override
    public MediaFilterPojo getItem(int position) {
        return mMediaFilterpojo.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row view gets a holder and a checkbox listener once, and recycled rows reuse both.
        // That is why the listener reads the item from the checkbox tag instead of a captured
        // position.
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.media_filter_custom_list_item,
                    null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view
                    .findViewById(R.id.media_filter_details_value);
            viewHolder.mCheckBox = (CheckBox) view
                    .findViewById(R.id.media__filter_details_cb);
            view.setTag(viewHolder);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            viewHolder.mCheckBox
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox cb = (CheckBox) v;
                            MediaFilterPojo element = (MediaFilterPojo) cb.getTag();
                            // The row may be bound to another position than the one it was made
                            // for, so the item's own index is looked up once here.
                            int index = mMediaFilterpojo.indexOf(element);
                            MediaFilterPojo element1 = mMediaFilterpojo.get(index);
                            // Updates the item the tag names and stores it back at its index in
                            // the list now shown. The filtered list holds the same objects as
                            // orig, so the full list sees the change too.
                            element.setChecked_status(cb.isChecked());
                            mMediaFilterpojo.set(index, element);
                            filter_value.size();

                        }
                    });

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        MediaFilterPojo s = mMediaFilterpojo.get(position);
        viewHolder.mCheckBox.setChecked(s.isChecked_status());
        viewHolder.name.setText(s.getName());
        // Tagging the checkbox with this row's item lets the click listener find the right item
        // after the view is recycled.
        viewHolder.mCheckBox.setTag(s);
        // Writes the whole list back to the shared store on each bind; while a search narrows the
        // rows, that is the list the search started from.
        MainActivity.media_filter_categories_checkedStatus.set(filter_cat_id, orig != null ? orig : mMediaFilterpojo);
        return view;
    }

    private class ViewHolder {

        TextView name;
        CheckBox mCheckBox;
    }

    private Context getApplicationContext() {
        return null;
    }

}
