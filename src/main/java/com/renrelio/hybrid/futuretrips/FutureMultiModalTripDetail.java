/*
 * Fills the upcoming grouped-trip detail screen from the TripItem in its arguments. onCreateView
 * reads the item, binds the views and reads the stored client type. It then sets each row and
 * hides any row whose value is null, empty or a placeholder. Payment status is built from several
 * fields in a fixed order, so later checks override earlier ones. The phone icon dials the
 * operator, edit and add-mobility show a coming-soon alert, and the QR button opens the "qrcode"
 * screen with the trip id; these listeners use mActivity and mTripItem, which onCreateView sets
 * first.
 */
package com.renrelio.hybrid.futuretrips;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

/**
 * Detail of an upcoming multi-modal (grouped) trip, laid out like PastTripDetail: date or date
 * range, fare and payment status, provider, driver, mobility, notes and rating of the TripItem
 * passed under "tripItem". Views are bound by the checked-in FutureMultiModalTripDetail_ViewBinding.
 */
public class FutureMultiModalTripDetail extends BaseFragment {

    @BindView(R.id.tvTravelDate)
    TextView tvTravelDate;

    @BindView(R.id.btEdit)
    TextView btEdit;

    @BindView(R.id.btAddMobility)
    FloatingActionButton btAddMobility;

    @BindView(R.id.tvDriverName)
    TextView tvDriverName;

    @BindView(R.id.tvTravelDays)
    TextView tvTravelDays;

    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;

    @BindView(R.id.fragment_index)
    TextView tvFragmentIndex;

    @BindView(R.id.rlTripDriver)
    RelativeLayout rlDriverDetail;

    @BindView(R.id.tvFare)
    TextView tvFare;

    @BindView(R.id.tvPaymentStatus)
    TextView tvPaymentStatus;

    @BindView(R.id.tvMobility)
    TextView tvMobility;

    @BindView(R.id.rlMobilityLabel)
    RelativeLayout rlMobilityLabel;

    @BindView(R.id.rlMobility)
    RelativeLayout rlMobility;

    @BindView(R.id.tvProviderName)
    TextView tvProviderName;

    @BindView(R.id.ivBookTripOnCall)
    CircularImageView ivBookTripOnCall;

    @BindView(R.id.ibQRCode)
    ImageButton ibQRCode;

    @BindView(R.id.ratingBar)
    AppCompatRatingBar ratingBar;

    @BindView(R.id.rlRating)
    RelativeLayout rlRating;

    @BindView(R.id.btPayNow)
    Button btPayNow;

    @BindView(R.id.tvNotes)
    TextView tvNotes;

    @BindView(R.id.rlNotes)
    RelativeLayout rlNotes;

    @BindView(R.id.tvProviderTrips)
    TextView tvProviderTrips;

    @BindView(R.id.tvDriverTrips)
    TextView tvDriverTrips;

    @BindView(R.id.rlNotesLabel)
    RelativeLayout rlNotesLabel;

    @BindView(R.id.tvNotesLabel)
    TextView tvNotesLabel;

    @BindView(R.id.llTripData)
    LinearLayout llMultiModalContainer;

    /**
     * Set in onCreateView by a cast to BaseActivity, so the host activity must be one.
     */
    private BaseActivity mActivity;
    private PreferencesManager mPreferencesManager;
    /**
     * Empty when no client type is stored, which takes the non-PT1 path.
     */
    private String aClientType;
    private TripItem mTripItem;

    public static FutureMultiModalTripDetail newInstance(Bundle bundle) {
        FutureMultiModalTripDetail fragment = new FutureMultiModalTripDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_future_multimodal_trip_detail, null);
        if (getArguments() != null) {
            // The bundle must carry a TripItem here, because every later step reads mTripItem
            // without a null check.
            mTripItem = (TripItem) getArguments().getSerializable("tripItem");
        }
        // Binding must come after inflation and before any bound view is touched below.
        ButterKnife.bind(this, root);
        setRequireActionBar(true);
        mActivity = (BaseActivity) getActivity();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        aClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        tvFragmentTitle.setText(R.string.trip_details);
        tvFragmentIndex.setText("2/2");

        // Recurring ids ("R") carry "startDate,endDate|days" in soDetails.
        if (mTripItem.getTripId().contains("R")) {
            // For example, soDetails "A,B|Mon,Wed" shows the range converted from A and B and the
            // days "Mon,Wed"; a value lacking "|" or "," makes the indexing below throw.
            String aSoDetails[] = mTripItem.getSoDetails().split("\\|");
            String aTravelDates[] = aSoDetails[0].split(",");
            tvTravelDate.setText(AppUtils.convertDateToDMMM(aTravelDates[0]) + "-" + AppUtils.convertDateToDMMM(aTravelDates[1]));
            tvTravelDays.setText(aSoDetails[1]);
            tvTravelDays.setVisibility(View.VISIBLE);
        } else {
            tvTravelDate.setText(AppUtils.convertDateToEMMM(mTripItem.getTravelDate()));
            // One-off trips show a single date and no day list.
            tvTravelDays.setVisibility(View.GONE);
        }

        tvFare.setText("$" + mTripItem.getTripFare());
        // Status starts as unpaid. For non-PT1 clients a collected fare above zero makes it paid,
        // and payUpFront "n" then replaces that with pay on board. A "C" disposition finally
        // replaces any of these, PT1 included. Example: collectedFare "12.5" with payUpFront "N"
        // ends as pay on board.
        String text = getString(R.string.txt_UNPAID);
        // PT1 clients see operId as the provider and get no fare, status, rating or QR code; the
        // status text is still set on the hidden view.
        if (aClientType.equalsIgnoreCase("PT1")) {
            tvFare.setVisibility(View.GONE);
            tvPaymentStatus.setVisibility(View.GONE);
            tvProviderName.setText(mTripItem.getOperId());
            rlRating.setVisibility(View.GONE);
            ibQRCode.setVisibility(View.GONE);
        } else {
            tvProviderName.setText(mTripItem.getProviderName());
            // Null counts as unpaid; any other text must parse as a number, since the parse is not
            // guarded.
            if (mTripItem.getCollectedFare() != null && Double.parseDouble(mTripItem.getCollectedFare()) > 0) {
                text = getString(R.string.txt_PAID);
            }
            if (mTripItem.getPayUpFront().equalsIgnoreCase("n")) {
                text = getString(R.string.txt_Pay_on_Board);
            }
        }
        // Cancelled trips lose the QR button for non-PT1 clients too.
        if (mTripItem.getDisposition().equalsIgnoreCase("C")) {
            text = getString(R.string.txt_cancelado);
            ibQRCode.setVisibility(View.GONE);
        }
        tvPaymentStatus.setText(text);

        // "..." marks a missing phone or driver.
        if (mTripItem.getOperatorPhone() == null || mTripItem.getOperatorPhone().equalsIgnoreCase("...")) {
            ivBookTripOnCall.setVisibility(View.GONE);
        } else {
            ivBookTripOnCall.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the icon is hidden; ACTION_DIAL only opens the dialer
        // with the number, so no call permission is needed.
        ivBookTripOnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTripItem.getOperatorPhone()));
                mActivity.startActivity(i);
            }
        });

        // The driver row is hidden for a null, empty or "..." id; otherwise the name is preferred
        // and the id is the fallback label.
        if (mTripItem.getDriverId() == null || mTripItem.getDriverId().length() <= 0 || mTripItem.getDriverId().equalsIgnoreCase("...")) {
            rlDriverDetail.setVisibility(View.GONE);
        } else if (mTripItem.getDriverName() != null && mTripItem.getDriverName().length() > 0) {
            tvDriverName.setText(mTripItem.getDriverName());
        } else {
            tvDriverName.setText(mTripItem.getDriverId());
        }

        // One listener is shared by the edit and add-mobility buttons.
        View.OnClickListener comingSoon = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAlertDialog(mActivity, getResources().getString(R.string.coming_soon));
            }
        };
        btAddMobility.setOnClickListener(comingSoon);
        btEdit.setOnClickListener(comingSoon);

        // Both mobility rows hide together when the value is null, empty or the AppUtils.rc_null
        // text.
        if (mTripItem.getMobilities() != null && mTripItem.getMobilities().length() > 0 && !mTripItem.getMobilities().equalsIgnoreCase(AppUtils.rc_null)) {
            tvMobility.setText(mTripItem.getMobilities());
        } else {
            rlMobility.setVisibility(View.GONE);
            rlMobilityLabel.setVisibility(View.GONE);
        }

        try {
            // A null or non-integer rating such as "4.5" throws, which is only logged, leaving the
            // bar at its layout value.
            ratingBar.setRating(Integer.parseInt(mTripItem.getRating()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Notes are "<br>"-separated lines.
        if (mTripItem.getNotes() != null && mTripItem.getNotes().length() > 0 && !mTripItem.getNotes().equalsIgnoreCase(AppUtils.rc_null)) {
            // Html.fromHtml turns those tags into line breaks.
            tvNotes.setText(Html.fromHtml(mTripItem.getNotes()));
        } else {
            rlNotes.setVisibility(View.GONE);
            rlNotesLabel.setVisibility(View.GONE);
        }

        // Counts arrive as display text, e.g. "3 Trips"; null or exactly "0 Trips" in any case
        // hides the count.
        if (mTripItem.getDriverTakenTrips() == null || mTripItem.getDriverTakenTrips().equalsIgnoreCase("0 Trips")) {
            tvDriverTrips.setVisibility(View.GONE);
        } else {
            tvDriverTrips.setText(mTripItem.getDriverTakenTrips());
        }
        if (mTripItem.getVendorTakenTrips() == null || mTripItem.getVendorTakenTrips().equalsIgnoreCase("0 Trips")) {
            tvProviderTrips.setVisibility(View.GONE);
        } else {
            tvProviderTrips.setText(mTripItem.getVendorTakenTrips());
        }
        return root;
    }

    /**
     * Opens the QR code of the trip, as the other trip detail screens do.
     */
    @OnClick(R.id.ibQRCode)
    void showQRCode() {
        // The key matches what QRCodeFragment reads, and the cast needs the host to be HomeScreen.
        Bundle aBundle = new Bundle();
        aBundle.putString("tripId", mTripItem.getTripId());
        ((HomeScreen) mActivity).loadFragment(aBundle, "qrcode");
    }
}
