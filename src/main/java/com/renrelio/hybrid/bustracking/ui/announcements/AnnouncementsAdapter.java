/*
 * Feeds a RecyclerView with announcement rows. The adapter keeps its own list, filled at
 * construction and replaced through updateList, and on each bind hands one entry to a ViewHolder.
 * The ViewHolder formats that entry's date, operator, route id and text color. updateList only
 * swaps the contents; any refresh of the view is left to the caller.
 */
package com.renrelio.hybrid.bustracking.ui.announcements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;

public class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder> {

    /**
     * View types
     */
    private static final int HEADER_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    /**
     * Adapter-owned list whose size drives getItemCount; entries may be null, which
     * getItemViewType reports as HEADER_VIEW.
     */
    private ArrayList<AnnouncementViewModel> mAnnouncements;
    private LayoutInflater mInflater;
    private BaseActivity mActivity;
    private LogHelper mLogHelper;
    private PreferencesManager mPreferencesManager;

    public AnnouncementsAdapter(BaseActivity activity, ArrayList<AnnouncementViewModel> arraylist) {
        mActivity = activity;
        // Copying into a new list means later adds or removals on the caller's list do not change
        // what the adapter shows.
        mAnnouncements = new ArrayList<AnnouncementViewModel>();
        mAnnouncements.addAll(arraylist);
        mInflater = mActivity.getLayoutInflater();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mLogHelper = LogHelper.getInstance(mActivity);
    }

    @Override
    public int getItemCount() {
        return mAnnouncements.size();
    }


    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry yields HEADER_VIEW and any other entry yields CONTENT_VIEW, but
        // onCreateViewHolder inflates the same row layout for both types.
        if (mAnnouncements.get(position) != null) {
            return CONTENT_VIEW;
        } else {
            return HEADER_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(mAnnouncements.get(position));
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_announcments_item, parent, false);
        return new ViewHolder(view);
    }

    public void updateList(ArrayList<AnnouncementViewModel> arraylist) {
        // Clearing is skipped when the list is already empty; either way, after addAll the adapter
        // holds exactly the entries of arraylist, in order.
        if (mAnnouncements != null && mAnnouncements.size() > 0) {
            mAnnouncements.clear();
        }
        mAnnouncements.addAll(arraylist);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvDateTime)
        TextView tvDateTime;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvId)
        TextView tvId;
        @BindView(R.id.tvAnnouncement)
        TextView tvAnnouncement;

        AnnouncementViewModel announcement;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setData(AnnouncementViewModel announcement) {
            // For a null entry the holder keeps the reference but sets no text or color.
            this.announcement = announcement;

            if (this.announcement != null) {
                // The timestamp is split on single spaces and only the first four parts are
                // rejoined, e.g. "w1 w2 w3 w4 w5" is shown as "w1 w2 w3 w4"; fewer than four parts
                // throws ArrayIndexOutOfBoundsException.
                String date[] = this.announcement.getDate_time().split(" ");

                tvDateTime.setText(date[0] + " " + date[1] + " " + date[2] + " " + date[3]);
                tvName.setText(this.announcement.getOper_id());
                // The route id follows the operator in parentheses with a leading space, e.g.
                // route 12 shows as " (12)".
                tvId.setText(" (" + this.announcement.getRouteId() + ")");

                tvAnnouncement.setText(this.announcement.getAnnouncement());
                // Color names match case-insensitively. GREEN and BLUE map to the tabselected and
                // hyperlinkcolor resources, and any unrecognized name falls back to black. A null
                // color throws at this first comparison.
                if (announcement.getColor().equalsIgnoreCase("BLACK")) {
                    tvAnnouncement.setTextColor(mActivity.getResources().getColor(R.color.black));
                } else if (announcement.getColor().equalsIgnoreCase("RED")) {
                    tvAnnouncement.setTextColor(mActivity.getResources().getColor(R.color.red));
                } else if (announcement.getColor().equalsIgnoreCase("GREEN")) {
                    tvAnnouncement.setTextColor(mActivity.getResources().getColor(R.color.tabselected));
                } else if (announcement.getColor().equalsIgnoreCase("BLUE")) {
                    tvAnnouncement.setTextColor(mActivity.getResources().getColor(R.color.hyperlinkcolor));
                } else if (announcement.getColor().equalsIgnoreCase("YELLOW")) {
                    tvAnnouncement.setTextColor(mActivity.getResources().getColor(R.color.yellow));
                } else if (announcement.getColor().equalsIgnoreCase("ORANGE")) {
                    tvAnnouncement.setTextColor(mActivity.getResources().getColor(R.color.orange));
                } else {
                    tvAnnouncement.setTextColor(mActivity.getResources().getColor(R.color.black));
                }
            }
        }

    }
}
