/*
 * Shows PTOneAddressItem entries in a RecyclerView. getItemViewType picks a layout from each
 * entry: a null entry becomes a HEADER_VIEW row and any other entry becomes a CONTENT_VIEW row.
 * onCreateViewHolder inflates the chosen layout and wraps it in a ViewHolder, which binds its
 * seven TextViews through ButterKnife when it is built. onBindViewHolder passes the entry at the
 * position to setData, which writes the item's values into those views. The adapter keeps its own
 * list, filled by the constructor and replaced by updateList.
 */
package com.renrelio.hybrid.futuretrips;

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
import com.renrelio.hybrid.bookride.objects.PTOneAddressItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;

public class PT1AddressAdapter extends RecyclerView.Adapter<PT1AddressAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int HEADER_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    /**
     * The adapter's own list, so changes the caller later makes to the list it passed in do not
     * alter the rows.
     */
    private ArrayList<PTOneAddressItem> mPTOneAddressArraylist;
    private PreferencesManager mPreferencesManager;
    private LogHelper mLogHelper;
    private BaseActivity mActivity;


    /**
     * Copies the elements of recentTrip into a new list, so a null entry in recentTrip becomes a
     * header row.
     */
    public PT1AddressAdapter(BaseActivity activity, ArrayList<PTOneAddressItem> recentTrip) {
        this.mActivity = activity;
        mPTOneAddressArraylist = new ArrayList<>();
        mPTOneAddressArraylist.addAll(recentTrip);
        this.mInflater = activity.getLayoutInflater();
        this.mPreferencesManager = PreferencesManager.getInstance(mActivity);
        this.mLogHelper = LogHelper.getInstance(mActivity);
    }

    @Override
    public int getItemCount() {
        return mPTOneAddressArraylist.size();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Only a null entry selects the header layout.
        if (mPTOneAddressArraylist.get(position) != null) {
            return CONTENT_VIEW;
        }
        return HEADER_VIEW;
    }

    @Override
    public void onBindViewHolder(@NonNull PT1AddressAdapter.ViewHolder holder, int position) {


        // A null entry passes through here, and setData then leaves the row's views unchanged.
        holder.setData(mPTOneAddressArraylist.get(position));

    }

    @androidx.annotation.NonNull
    @Override
    public PT1AddressAdapter.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // view stays null only for a viewType other than the two constants, which getItemViewType
        // never returns.
        View view = null;
        switch (viewType) {
            case HEADER_VIEW: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_traveldate_item, parent, false);
                break;
            }

            case CONTENT_VIEW: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ptoneaddress_item, parent, false);
                break;
            }
        }
        return new PT1AddressAdapter.ViewHolder(view);
    }
    /**
     * Replaces the contents of the same list object with recentTrip's elements, in order. The size
     * check only skips clearing an already empty list, and a null recentTrip makes addAll throw.
     */
    public void updateList(ArrayList<PTOneAddressItem> recentTrip) {
        if(mPTOneAddressArraylist!=null && mPTOneAddressArraylist.size()>0)
            mPTOneAddressArraylist.clear();
        mPTOneAddressArraylist.addAll(recentTrip);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvPtOneNumberValue)
        TextView tvPtOneNumberValue;
        @BindView(R.id.tvStartDateValue)
        TextView tvStartDateValue;
        @BindView(R.id.tvEndDateValue)
        TextView tvEndDateValue;
        @BindView(R.id.tvFacilityNameLabel)
        TextView tvFacilityNameLabel;
        @BindView(R.id.tvFacilityNameValue)
        TextView tvFacilityNameValue;
        @BindView(R.id.tvFrequencyValue)
        TextView tvFrequencyValue;
        @BindView(R.id.tvAddressValue)
        TextView tvAddressValue;


        PTOneAddressItem addressItem;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the seven @BindView fields from itemView through
            // PT1AddressAdapter$ViewHolder_ViewBinding, which throws if the inflated layout lacks
            // any of those ids.
            ButterKnife.bind(this, itemView);
        }


        public void setData(PTOneAddressItem addressItem) {
            this.addressItem = addressItem;

            if (addressItem != null) {
                // The number is wrapped in parentheses; for example 42 is shown as "(42)".
                tvPtOneNumberValue.setText("(" + addressItem.getPt1Number() + ")");
                tvStartDateValue.setText(addressItem.getStart_Date());
                tvEndDateValue.setText(addressItem.getEnd_Date());

                // The facility label and value are shown only when the name is non-null and
                // non-empty. An empty string or null hides both.
                if (addressItem.getFacilityName() != null && (addressItem.getFacilityName() == null || addressItem.getFacilityName().length() > 0)) {
                    tvFacilityNameLabel.setVisibility(View.VISIBLE);
                    tvFacilityNameValue.setVisibility(View.VISIBLE);
                    tvFacilityNameValue.setText(addressItem.getFacilityName());
                } else {
                    // Both branches set visibility, so a recycled holder does not keep the
                    // visibility left by the previous item. GONE also collapses the space of the
                    // hidden views.
                    tvFacilityNameLabel.setVisibility(View.GONE);
                    tvFacilityNameValue.setVisibility(View.GONE);
                }

                // Joins the count with AppUtils' text for the period unit; for example a frequency
                // of 3 and a period text of "week" gives "3 trips per week".
                tvFrequencyValue.setText(addressItem.getFrequency()+" trips per "+ AppUtils.getFrequency(addressItem.getPeriodUnit()));
                tvAddressValue.setText(addressItem.getDestinationAddress());


            }

        }


    }
}
