/*
 * RecyclerView adapter for past recurring trips. It copies the given trips into its own list and
 * inflates layout_recurringtrip_item for each row. ViewHolder.setData fills in the date range, the
 * days, the pickup and drop-off street, city and time, and the trip id. The client type is read
 * once from PreferencesManager when the adapter is built and decides how cancelled trips are
 * marked. Tapping a row hands the TripItem, under "tripItem", to BaseActivity.loadFragment with
 * tag "pasttripdetail".
 */
package com.renrelio.hybrid.pasttrips;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;

/**
 * Lists past recurring trips in the layout_recurringtrip_item layout, as RecurringTripsAdapter
 * does for upcoming ones. Past trips cannot be cancelled; a row opens the past trip detail.
 */
public class PastRecurringTripsAdapter extends RecyclerView.Adapter<PastRecurringTripsAdapter.ViewHolder> {

    private BaseActivity mActivity;
    private ArrayList<TripItem> mTripArraylist;
    private PreferencesManager mPreferencesManager;
    private String aClientType;
    private PastRecurringTrips mPastRecurringTripsFragment;

    /**
     * The trips are copied with addAll into a new list, so adding to or removing from the caller's
     * list later does not change these rows. The client type defaults to "" when none is stored.
     */
    public PastRecurringTripsAdapter(BaseActivity home, ArrayList<TripItem> data, PastRecurringTrips aPastRecurringTrips) {
        this.mActivity = home;
        mTripArraylist = new ArrayList<>();
        mTripArraylist.addAll(data);
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mPastRecurringTripsFragment = aPastRecurringTrips;
        aClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recurringtrip_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(mTripArraylist.get(position));
    }

    @Override
    public int getItemCount() {
        return mTripArraylist.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * ButterKnife binds the annotated views once per inflated row. tripItem holds the trip most
     * recently bound, which is what the row's click listener reads.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTravelDate)
        TextView tvTravelDate;

        @BindView(R.id.tvTravelDays)
        TextView tvTravelDays;

        @BindView(R.id.tvTripId)
        TextView tvTripId;

        @BindView(R.id.tvPuStreet)
        TextView tvPuStreet;

        @BindView(R.id.tvPuCity)
        TextView tvPuCity;

        @BindView(R.id.tvPuTime)
        TextView tvPuTime;

        @BindView(R.id.tvDoStreet)
        TextView tvDoStreet;

        @BindView(R.id.tvDoCity)
        TextView tvDoCity;

        @BindView(R.id.tvDoTime)
        TextView tvDoTime;

        @BindView(R.id.ibCancel)
        ImageButton ibCancel;

        @BindView(R.id.rlData)
        RelativeLayout rlData;

        TripItem tripItem;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setData(TripItem aTripItem) {
            // Replaced on each bind, so a recycled row's listener always opens the trip now shown.
            tripItem = aTripItem;

            // getSoDetails is "start,end|days", as for upcoming recurring trips.
            try {
                // For example, "S,E|Mon,Wed" gives the date text convertDateToDMMM("S") + "-" +
                // convertDateToDMMM("E") and the days text "Mon,Wed". A value lacking "|" or ","
                // throws an index error instead.
                String[] tripDateArr = tripItem.getSoDetails().split("\\|");
                String[] str_Arr = tripDateArr[0].split(",");
                tvTravelDate.setText(AppUtils.convertDateToDMMM(str_Arr[0]) + "-" + AppUtils.convertDateToDMMM(str_Arr[1]));
                tvTravelDays.setText(tripDateArr[1]);
            } catch (Exception e) {
                // On any failure both date views keep their earlier text, which in a recycled row
                // belongs to another trip.
                e.printStackTrace();
            }

            // Comma-separated addresses show the second field as street (an address without a
            // comma, the whole); '^'-separated ones are rejoined with commas for the city line.
            if (!tripItem.getPuAddress().contains("^")) {
                String[] arr = tripItem.getPuAddress().split(",");
                // For example, "A,B,C" shows street "B", and "A" with no comma shows "A". The city
                // line always gets the whole address.
                tvPuStreet.setText(arr[arr.length > 1 ? 1 : 0]);
                tvPuCity.setText(tripItem.getPuAddress());
            } else {
                // Needs at least three '^' parts: "A^B^C" gives street "B" and city "A,B,C". Fewer
                // parts throw, and this is not caught.
                String[] arr = tripItem.getPuAddress().split("\\^");
                tvPuStreet.setText(arr[1]);
                tvPuCity.setText(arr[0] + "," + arr[1] + "," + arr[2]);
            }

            // The drop-off address follows the same two formats and index rules as the pickup
            // address.
            if (!tripItem.getDoAddress().contains("^")) {
                String[] arr = tripItem.getDoAddress().split(",");
                tvDoStreet.setText(arr[arr.length > 1 ? 1 : 0]);
                tvDoCity.setText(tripItem.getDoAddress());
            } else {
                String[] arr = tripItem.getDoAddress().split("\\^");
                tvDoStreet.setText(arr[1]);
                tvDoCity.setText(arr[0] + "," + arr[1] + "," + arr[2]);
            }
            tvDoTime.setText(tripItem.getDoTime());
            tvPuTime.setText(tripItem.getPuTime());

            // A new listener is set on every bind. It reads the holder's tripItem field when
            // tapped, not the trip captured at bind time.
            rlData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tripItem", tripItem);
                    mActivity.loadFragment(bundle, "pasttripdetail");
                }
            });

            // Past trips cannot be cancelled.
            ibCancel.setVisibility(View.GONE);

            // A cancelled trip ("Y") is marked after its id, in red for PT1.
            String data = "<b>" + tripItem.getTripId() + "</b>";
            // A disposition of "Y", in any case, marks the trip as cancelled after the bold id.
            if (tripItem.getDisposition().equalsIgnoreCase("Y")) {
                // PT1 clients get the cancelled label in bold red; every other client type,
                // including the "" default, gets plain text in brackets.
                if (aClientType != null && aClientType.equalsIgnoreCase("PT1")) {
                    data = data + "<font color='#FF0000'><b> (" + mActivity.getString(R.string.txt_cancelado) + ")</b></font>";
                } else {
                    data = data + " (" + mActivity.getString(R.string.txt_cancelado) + ")";
                }
            }
            // Html.fromHtml turns the b and font tags into styled text.
            tvTripId.setText(Html.fromHtml(data));
        }
    }
}
