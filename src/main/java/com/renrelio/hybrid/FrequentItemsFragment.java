/*
 * Fragment that shows the recent items read from the local database as a grid of icon-and-name
 * tiles, or a "no data" label when that list is null or empty. onCreateView binds the views, loads
 * the list and attaches CustomAdapter only when there is something to show. The adapter reads the
 * same favoriteItems list for its count and rows. Tapping a tile asks the static HomeScreen
 * instance to load a fragment, chosen from the item's URL, community item or fragment name.
 */
package com.renrelio.hybrid;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;

import java.util.ArrayList;

public class FrequentItemsFragment extends BaseFragment {

    private Context mContext;
    private LayoutInflater mInflater = null;
    private DataSource mDataSource;
    private ArrayList<RecentItem> favoriteItems;
    @BindView(R.id.tv_nodata)
    TextView tvNodata;
    @BindView(R.id.gridView)
    GridView mGridView;
    private CustomAdapter mAdapter;
    private double imageHeightWidth;
    private String rcNull = AppUtils.rc_null;
    int itemHeight;
    /**
     * Static factory used instead of the constructor so that args are set through setArguments and
     * survive fragment re-creation.
     */
    public static FrequentItemsFragment newInstance(Bundle args) {

        FrequentItemsFragment fragment = new FrequentItemsFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_frequent_items2,null);

        // Binding must come before any use of tvNodata or mGridView below, because they stay null
        // until ButterKnife fills them.
        ButterKnife.bind(this, view);
        mContext = getActivity();
        mDataSource = DataSource.getInstance(mContext);
        favoriteItems = new ArrayList<>();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Read icons from Database
        favoriteItems = mDataSource.getRecentItems();
        double mDisplayHeight = 60.0;
        double mDisplayHeightWidth;
        boolean hasMenuKey = ViewConfiguration.get(mContext)
                .hasPermanentMenuKey();
        if (hasMenuKey) {
            mDisplayHeightWidth = 19;
        } else {
            mDisplayHeightWidth = 13;
        }
        double height_h = AppUtils.getDisplayHeight(mContext);
        // The image size is a share of the display height: 60% of it, then 19% of that when the
        // device has a permanent menu key and 13% otherwise. For a 2000-pixel display without the
        // key, 2000 * 60 / 100 = 1200, then 1200 * 13 / 100 = 156.
        imageHeightWidth = height_h * mDisplayHeight / 100 * mDisplayHeightWidth / 100;

        // The view's height is only known after layout, so it is read in a posted runnable; until
        // that runs, itemHeight stays 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                itemHeight=view.getHeight();
            }
        });


        // The adapter is created only for a non-empty list, since getCount dereferences
        // favoriteItems.
        if (favoriteItems != null && favoriteItems.size() > 0) {
            mAdapter = new CustomAdapter();
            mGridView.setAdapter(mAdapter);
            mGridView.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);
        } else {
            tvNodata.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
        return view;
    }

    class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        int columnCount=5;

        public CustomAdapter() {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return favoriteItems.size();
        }

        /**
         * getItem and getItemId both return the position, so callers get an index, not the
         * RecentItem.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated on every call and v is not reused. parent is passed only for
         * layout parameters, with attachment off, so the grid adds the row itself.
         */
        public View getView(int position, View v, ViewGroup parent) {
            final Holder holder = new Holder();
            // inflate the grid item layout

            View rowView = this.inflater.inflate(R.layout.home_fragment_griditem1,parent, false);

            // get the references of the item views
            holder.titleView = (TextView) rowView.findViewById(R.id.tvText);

            holder.iconView = (ImageView) rowView.findViewById(R.id.ivImage);

            final RecentItem item = favoriteItems.get(position);

            holder.titleView.setText(item.getName());
            holder.iconView.setImageResource(item.getIcon());
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Routing order: a non-empty URL that differs from AppUtils.rc_null opens the
                    // "default" fragment with that URL. Failing that, a community item is passed
                    // under "community" to the item's fragment. Otherwise the item's fragment
                    // loads with no arguments.
                    if (item.getUrl() != null && item.getUrl().length() > 0 && !item.getUrl().equalsIgnoreCase(rcNull)) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("url", item.getUrl());
                        HomeScreen.sHomeScreen.loadFragment(mBundle, "default");
                    } else if (item.getCommunityItem() != null) {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("community", item.getCommunityItem());
                        HomeScreen.sHomeScreen.loadFragment(mBundle, item.getFragment());
                    } else {
                        Bundle mBundle = new Bundle();
                        HomeScreen.sHomeScreen.loadFragment(null, item.getFragment());
                    }
                }
            });

            return rowView;
        }

        public class Holder {
            TextView titleView;
            ImageView iconView;
        }

    }
}
