package com.renrelio.hybrid.bookride;
import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.QuonMemberDetailDialog;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment showing a confirmation of a new quon trip
 * Populates the llQuOnData linear layout with stops for each segment consisting of transport mode, quon stop icon, address, and recipient button.
 * If the trip is user created, the stops are populated from data in AppUtils.aPickupAddress and AppUtils.aDestinationAddress.
 * If the quon trip exists, stops are populated from data stored in a PublicSearchItem object.
 */
public class BookTripConfirmationFragment extends BaseFragment {

    @BindView(R.id.tvTravelDate) TextView tvTravelDate;
    @BindView(R.id.llQuOnData) LinearLayout llQuOnData;


    private PublicSearchItem mPublicSearchItem;
    private PreferencesManager mPreferencesManager;
    private FragmentActivity mContext;
    String mPendingTripIdF, mPendingTripIdA, mPendingTripIdB;

    /**
     * Loads quon stops for a user created quon trip request
     * Address information for the stops is obtained from AppUtils.aPickupAddress and AppUtils.aDestinationAddress
     * @param arriveBy true if " at " and mPendingTripIdF are appended to the travel date
     * @param showRecipient true if recipient button should be shown adjacent to stop address
     * @param loadFromRoute true if the pickup time is computed from the route distance and AppUtils.aTripPuTime,
     *                      false if pickup and dropoff time are taken from mPublicSearchItem
     */
    private void loadCreateQuOnData(boolean arriveBy, boolean showRecipient, boolean loadFromRoute){

        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<HashMap<String,String>> array_address_list = new ArrayList<>();
        String pick_time;
        String drop_time;
        if(loadFromRoute) {
            //Calculate pickup time back from the arrival time using the avg speed of a taxi
            Location pickupLocation = new Location("");
            // Both coordinates must parse as decimals. A non-numeric latitude or longitude makes
            // parseDouble throw before any row is drawn.
            pickupLocation.setLatitude(Double.parseDouble(AppUtils.aPickupAddress.getLat()));
            pickupLocation.setLongitude(Double.parseDouble(AppUtils.aPickupAddress.getLng()));
            Location destinationLocation = new Location("");
            destinationLocation.setLatitude(Double.parseDouble(AppUtils.aDestinationAddress.getLat()));
            destinationLocation.setLongitude(Double.parseDouble(AppUtils.aDestinationAddress.getLng()));
            //avg taxi speed is 40km/hr so 1 min = 666.67m
            float distanceInMeters = pickupLocation.distanceTo(destinationLocation);
            // Minutes are distance / 40000 m per hour * 60, rounded to a whole number. For
            // example, 5000 m gives 7.5, which rounds to 8 minutes.
            float travelTime =  (Math.round(distanceInMeters/40000f * 60));

            // The negative offset moves the requested time earlier by the travel minutes. The
            // requested time itself becomes the drop-off time, so the trip arrives at the time the
            // user asked for.
            pick_time = AppUtils.getPuTime(AppUtils.aTripPuTime, (int)(travelTime*-1));
            drop_time = AppUtils.aTripPuTime;

        }
        else{
            //Pickup time and dropoff time stored in PublicSearchItem object
            pick_time = mPublicSearchItem.getPuTime();
            drop_time = mPublicSearchItem.getDoTime();
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("address",AppUtils.aPickupAddress.getAddressName());
        map.put("time",pick_time);
        // Empty strings keep every key present, so the loop's lookups return "" rather than null.
        map.put("userPhone","");
        map.put("name","");
        map.put("userId","");
        array_address_list.add(map);
        HashMap<String,String> map1 = new HashMap<>();
        map1.put("address",AppUtils.aDestinationAddress.getAddressName());
        map1.put("time",drop_time);
        map1.put("name","");
        map1.put("userId","");
        map1.put("userPhone","");
        array_address_list.add(map1);
        String time = AppUtils.convertDateToEMMM(AppUtils.aTripTravelDate);
        if (arriveBy){
            // "at" followed by mPendingTripIdF is appended only when arriveBy is set.
            tvTravelDate.setText(time + " at " + mPendingTripIdF);
        }else{
            tvTravelDate.setText(time);
        }
        for (int i = 0; i < array_address_list.size() ; i++) {
            HashMap hashMap = array_address_list.get(i);
            String address = (String) hashMap.get("address");
            String pickupTime = (String) hashMap.get("time");
            // The name and phone come from the current user's preferences. They are the same for
            // every row, which is why each row is labelled "You".
            final String name = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
            String quonLegId = (String) hashMap.get("userId");
            final String userPhoneNumber = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");

            // With a null parent the root's XML layout parameters are dropped. addView then gives
            // the row LinearLayout defaults.
            View view = layoutInflater.inflate(R.layout.layout_quonpickup_item, null);

            TextView tvPuTime = (TextView) view.findViewById(R.id.tvPuTime);
            ImageView ivTransportMode = (ImageView) view.findViewById(R.id.ivTransportMode);
            TextView tvPuStreet = (TextView) view.findViewById(R.id.tvPuStreet);
            TextView tvPuCity = (TextView) view.findViewById(R.id.tvPuCity);
            ImageView mDotted = (ImageView) view.findViewById(R.id.ivDotted);
            ImageButton mQuonStop = (ImageButton) view.findViewById(R.id.ibPickup);
            ImageView mRecipientButton = (ImageView) view.findViewById(R.id.iv_recipient);
            TextView mRacipientName = (TextView) view.findViewById(R.id.tvRacipientName);
            LinearLayout llTripData = (LinearLayout) view.findViewById(R.id.llTripData);
            RelativeLayout ltRecipient = (RelativeLayout) view.findViewById(R.id.ltRecipient);


            // The street is the text before the first comma. A null address or one equal to
            // AppUtils.rc_null shows rc_null instead.
            tvPuStreet.setText(address != null && !address.equalsIgnoreCase(AppUtils.rc_null) ? address.split(",")[0] : AppUtils.rc_null);
            // The city is only the text between the first and second commas, and it keeps its
            // leading space. For example, "12 Main St, Lowell, MA" gives " Lowell".
            tvPuCity.setText(address != null && !address.equalsIgnoreCase(AppUtils.rc_null) && address.contains(",") ? address.split(",")[1] : AppUtils.rc_null);

            mRacipientName.setText("You");
            mRecipientButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The dialog receives the name and phone joined by AppUtils.char14 into a
                    // single string.
                    new QuonMemberDetailDialog(HomeScreen.sHomeScreen).getDialog(name + AppUtils.char14 + userPhoneNumber);
                }
            });

            ivTransportMode.setImageResource(R.drawable.multimodal_taxi);
            // mSegmentName is replaced only while it still equals rc_null, ignoring case. After
            // the first pass the check no longer matches, so later iterations leave it unchanged.
            if (!"NA".equalsIgnoreCase(AppUtils.rc_null)
                    && AppUtils.mSegmentName.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mSegmentName = "NA";
            }

            // Same rule as above, applied to the shared mServiceId.
            if (!"NA".equalsIgnoreCase(AppUtils.rc_null)
                    && AppUtils.mServiceId.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mServiceId = "NA";
            }
            ivTransportMode.setVisibility(View.VISIBLE);

            // This list always holds exactly two entries, pickup then destination. So only the
            // first and last branches run here, and the intermediate branch is never reached.
            if (i == 0) { //stop layout for the first stop of quon segment
                mQuonStop.setVisibility(View.VISIBLE);
                //Changing margin of the dotted layout based on devices screen density
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float dp = 10f;
                // Converts 10 dp to pixels, rounding half up. At density 2.0 this is (int)(20 +
                // 0.5) = 20 px, and at 2.625 it is (int)(26.25 + 0.5) = 26 px.
                int paddingDp = (int)(dp * metrics.density + 0.5f); //passing dp depending on mobile density
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, paddingDp, 0, 0);
                mDotted.setLayoutParams(params);
                // An empty time is shown as "0:00 AM". A null time would throw here, because
                // length() is called directly.
                if (pickupTime.length() > 0) {
                    tvPuTime.setText(pickupTime);
                } else {
                    tvPuTime.setText("0:00 AM");
                }
                tvPuTime.setVisibility(View.VISIBLE);

                // INVISIBLE hides the recipient but keeps its space, so the address column stays
                // aligned with the rows that show it.
                if(!showRecipient) {
                    ltRecipient.setVisibility(View.INVISIBLE);
                }
            }

            else if (i == array_address_list.size() - 1) { // stop layout for last stop of quon segment
                mQuonStop.setImageResource(R.drawable.destination_icon);
                // The last stop has no following stop, so its connector is removed entirely with
                // GONE.
                mDotted.setVisibility(View.GONE);
                mQuonStop.setVisibility(View.VISIBLE);
                mQuonStop.setPadding(0,0,0,0);
                //Changing height of data layout for last stop of quon segment
                LayoutParams params = llTripData.getLayoutParams();
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float dp = 50f;
                // Fixes the height of the last row at 50 dp. At density 3.0 that is 150 px.
                int paddingDp = (int)(dp * metrics.density + 0.5f); //passing dp depending on mobile density
                params.height = paddingDp;
                params.width = LayoutParams.MATCH_PARENT;
                llTripData.setLayoutParams(params);

                if (pickupTime.length() > 0) {
                    tvPuTime.setText(pickupTime);
                } else {
                    tvPuTime.setText("0:00 AM");
                }
                tvPuTime.setVisibility(View.VISIBLE);
                ltRecipient.setVisibility(View.INVISIBLE);
            }
            else { // stop layout for intermediate stops of quon segment
                mQuonStop.setImageResource(R.drawable.ic_stop_marker_new);
                mQuonStop.setVisibility(View.VISIBLE);
                mDotted.setVisibility(View.VISIBLE);

                // Unlike the first and last stops, there is no empty-string fallback here.
                tvPuTime.setText(pickupTime);
                tvPuTime.setVisibility(View.VISIBLE);
                if(!showRecipient) {
                    ltRecipient.setVisibility(View.INVISIBLE);
                }
            }

            // Rows are appended and llQuOnData is never cleared here, so each call adds another
            // full set of stops.
            llQuOnData.addView(view);
        }
    }

    /**
     * loads quon stops for a current quon trip requests using data from mPublicSearchItem
     * Stop addresses are obtained from the stored quon address data within mPublicSearchItem
     */
    private void loadExistingQuOnData(){

        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //get stop address quon data from mPublicSearchItem object
        ArrayList<HashMap<String,String>> array_address_list = mPublicSearchItem.getQuOnAddressData();

        // The date heading comes from the stored trip, not from AppUtils.aTripTravelDate.
        String time = AppUtils.convertDateToEMMM(mPublicSearchItem.getTravelDate());
        tvTravelDate.setText(time);

        // An empty address list adds no rows and leaves only the date heading.
        for (int i = 0; i < array_address_list.size() ; i++) {
            HashMap hashMap = array_address_list.get(i);
            final String address = (String) hashMap.get("address");
            String pickupTime = (String) hashMap.get("time");
            final String name = (String) hashMap.get("name"); //Owner of current quon segment
            String quonLegId = (String) hashMap.get("userId");
            final String userPhoneNumber = (String) hashMap.get("userPhone"); //phone number of owner of segment
            String mCurrUserPhoneNumber = mPreferencesManager.getStringValue(AppUtils.USERPHONE, ""); //current user phone number

            View view = layoutInflater.inflate(R.layout.layout_quonpickup_item, null);

            TextView tvPuTime = (TextView) view.findViewById(R.id.tvPuTime);
            ImageView ivTransportMode = (ImageView) view.findViewById(R.id.ivTransportMode);
            TextView tvPuStreet = (TextView) view.findViewById(R.id.tvPuStreet);
            TextView tvPuCity = (TextView) view.findViewById(R.id.tvPuCity);
            ImageView mDotted = (ImageView) view.findViewById(R.id.ivDotted);
            ImageButton mQuonStop = (ImageButton) view.findViewById(R.id.ibPickup);
            ImageView mRecipient = (ImageView) view.findViewById(R.id.iv_recipient);
            TextView mRacipientName = (TextView) view.findViewById(R.id.tvRacipientName);
            LinearLayout llTripData = (LinearLayout) view.findViewById(R.id.llTripData);
            RelativeLayout ltRecipient = (RelativeLayout) view.findViewById(R.id.ltRecipient);

            tvPuStreet.setText(address != null && !address.equalsIgnoreCase(AppUtils.rc_null) ? address.split(",")[0] : AppUtils.rc_null);
            tvPuCity.setText(address != null && !address.equalsIgnoreCase(AppUtils.rc_null) && address.contains(",") ? address.split(",")[1] : AppUtils.rc_null);

            //Catch current user as owner of quon segment and display "you" and for other quon segments display their creator
            if(mCurrUserPhoneNumber.equalsIgnoreCase(userPhoneNumber)){
                mRacipientName.setText("You");
            }
            else {
                mRacipientName.setText(name);
            }

            mRecipient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new QuonMemberDetailDialog(HomeScreen.sHomeScreen).getDialog(name + AppUtils.char14 + userPhoneNumber);
                }
            });

            ivTransportMode.setImageResource(R.drawable.multimodal_taxi);
            // This applies the same placeholder rule as the create path, with different
            // replacement values.
            if (!"MA".equalsIgnoreCase(AppUtils.rc_null)
                    && AppUtils.mSegmentName.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mSegmentName = "MA" ;
            }

            if (!"Lowell".equalsIgnoreCase(AppUtils.rc_null)
                    && AppUtils.mServiceId.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mServiceId = "Lowell" ;
            }
            ivTransportMode.setVisibility(View.VISIBLE);

            if (i == 0) { //stop ui layout for first stop of quon segment
                mQuonStop.setVisibility(View.VISIBLE);
                //Changing margin of the dotted layout based on devices screen density
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float dp = 10f;
                int paddingDp = (int)(dp * metrics.density + 0.5f); //passing dp depending on mobile density
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, paddingDp, 0, 0);
                mDotted.setLayoutParams(params);

                // The first stop's time comes from the trip's pickup time, not from the stop map's
                // "time" entry. An empty value falls back to "0:00 AM".
                tvPuTime.setText(mPublicSearchItem.getPuTime().length() > 0 ? mPublicSearchItem.getPuTime() : "0:00 AM");
                tvPuTime.setVisibility(View.VISIBLE);

            }
            else if (i == array_address_list.size() - 1) { //stop ui layout for last stop of quon segment
                mQuonStop.setImageResource(R.drawable.destination_icon);
                mDotted.setVisibility(View.GONE);
                mQuonStop.setVisibility(View.VISIBLE);
                mQuonStop.setPadding(0,0,0,0);
                //Changing height of data layout for last stop of quon segment
                LayoutParams params = llTripData.getLayoutParams();
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float dp = 50f;
                int paddingDp = (int)(dp * metrics.density + 0.5f); //passing dp depending on mobile density
                params.height = paddingDp;
                params.width = LayoutParams.MATCH_PARENT;
                llTripData.setLayoutParams(params);

                // The last stop shows the trip's drop-off time, with no empty fallback.
                tvPuTime.setText(mPublicSearchItem.getDoTime());
                tvPuTime.setVisibility(View.VISIBLE);
                ltRecipient.setVisibility(View.INVISIBLE);
            }
            else { //stop ui layout for intermediate stops of quon segment
                mQuonStop.setImageResource(R.drawable.ic_stop_marker_new);
                mQuonStop.setVisibility(View.VISIBLE);
                mDotted.setVisibility(View.VISIBLE);

                // Only intermediate stops use the per-stop "time" value from the map.
                tvPuTime.setText(pickupTime);
                tvPuTime.setVisibility(View.VISIBLE);
            }
            llQuOnData.addView(view);
        }
    }
}
