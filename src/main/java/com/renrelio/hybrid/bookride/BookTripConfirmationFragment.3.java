package com.renrelio.hybrid.bookride;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.MultiModalItem;
import com.renrelio.hybrid.bookride.objects.MultiModalItemList;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;
import java.util.Locale;

/**
 * Confirmation screen for a booked multimodal trip. It draws one row per leg, totals the fares of
 * the selected services, and builds the payment hand-off and join-pool requests.
 */
public class BookTripConfirmationFragment extends BaseFragment {

    @BindView(R.id.tvFare)
    TextView tvFare;
    @BindView(R.id.llQuOnData)
    LinearLayout llQuOnData;
    String joinPoolHeader;
    private PublicSearchItem mPublicSearchItem;
    private MultiModalItemList mMultiModalItemList;
    private FragmentActivity mContext;
    private String mFormatedFare;
    private PreferencesManager mPreferencesManager;
    private String bookedTripId;

    private String bookedTripIdForPayment;
    private double bookedTripIdForPaymentFare;
    private String mMultiLegTripsFare;
    private String mMultiLegTripsFareForPayment;
    private String rcNull;


    /**
     * The bundle goes in as fragment arguments rather than a field, so the framework keeps it when
     * it recreates the fragment.
     */
    public static BookTripConfirmationFragment newInstance(Bundle bundle) {
        BookTripConfirmationFragment mBookTripConfirmationFragment = new BookTripConfirmationFragment();
        mBookTripConfirmationFragment.setArguments(bundle);
        return mBookTripConfirmationFragment;
    }

    /**
     * Rebuilds every leg row from mPublicSearchItem. A NumberFormatException from a travel time or
     * fare aborts the rest of the loop. Rows added before the bad leg stay on screen, and the
     * total fare is neither stored nor shown.
     */
    private void loadMultiModalConfirmation() {
        try {
            mMultiModalItemList = mPublicSearchItem.getTheMultiModalData();
            // Clears the rows first so a repeated call does not stack a second copy of every leg.
            llQuOnData.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            String transportCap;
            // These shared fields are reset before the legs are scanned so values from an earlier
            // search do not carry over.
            AppUtils.mSegmentName = AppUtils.rc_null;
            AppUtils.mServiceId = AppUtils.rc_null;
            // Only car, taxi, bus and walk legs with a selected service add to this total. Plane,
            // train, subway and other legs add nothing.
            double fare = 0.0;


            for (int i = 0; i < mMultiModalItemList.getMultiModalItem().size(); i++) {

                final MultiModalItem multiModalItem = mMultiModalItemList.getMultiModalItem().get(i);
                View multiModalConfirmationView = inflater.inflate(R.layout.layout_multimodal_item_confirmation, null);

                String travelTimeInMinute = AppUtils.getTravelTimeInMinute(multiModalItem.getTraveltime());
                String doTime = AppUtils.getDoTime(multiModalItem.getBoxdisptime(), Integer.parseInt(travelTimeInMinute));
                // Called for every leg, so after the loop the item holds the drop-off time of the
                // last leg.
                mPublicSearchItem.setDoTime(doTime);

                TextView tvPuTime = multiModalConfirmationView.findViewById(R.id.tvPuTime);
                ImageView ivTransportMode = multiModalConfirmationView.findViewById(R.id.ivTransportMode);
                TextView tvDoTime = multiModalConfirmationView.findViewById(R.id.tvDoTime);
                TextView tvPuAddress = multiModalConfirmationView.findViewById(R.id.tvPuAddress);
                TextView tvAfterTransportModeTime = multiModalConfirmationView.findViewById(R.id.tvAfterTransportModeTime);
                TextView tvSelectedSupplierName = multiModalConfirmationView.findViewById(R.id.tvSelectedSupplierName);
                TextView tvDoAddress = multiModalConfirmationView.findViewById(R.id.tvDoAddress);
                ImageView serviceIcon = multiModalConfirmationView.findViewById(R.id.serviceIcon);
                ImageView btn_remove = multiModalConfirmationView.findViewById(R.id.btn_remove);
                TextView tvTransportModeTime = multiModalConfirmationView.findViewById(R.id.tvTransportModeTime);

                LinearLayout llBeforeSelecttion = multiModalConfirmationView.findViewById(R.id.llBeforeSelecttion);
                LinearLayout llAfterSelecttion = multiModalConfirmationView.findViewById(R.id.llAfterSelecttion);

                btn_remove.setVisibility(View.INVISIBLE);

                tvPuTime.setText(multiModalItem.getBoxdisptime());
                tvDoTime.setText(doTime);
                tvPuAddress.setText(multiModalItem.getPustopname());
                ivTransportMode.setVisibility(View.VISIBLE);

                // check and load cab image
                String serviceImage = multiModalItem.getServiceImage();
                // An empty or missing image leaves the layout's default icon. An image that fails
                // to decode falls back to the gallery icon.
                if (serviceImage != null && serviceImage.compareTo("") != 0 && !serviceImage.equalsIgnoreCase(rcNull)) {
                    Bitmap serviceBmp = AppUtils.decodeBase64(serviceImage);
                    if (serviceBmp != null)
                        serviceIcon.setImageBitmap(serviceBmp);
                    else
                        serviceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
                }
                boolean isCar = multiModalItem.getTransport().equalsIgnoreCase("car");
                if (isCar || multiModalItem.getTransport().equalsIgnoreCase("taxi")) {
                    ivTransportMode.setImageResource(R.drawable.multimodal_taxi);

                    // A fare counts only once a service has been picked for the leg. Until then
                    // the "before selection" layout stays visible.
                    if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                        llBeforeSelecttion.setVisibility(View.GONE);
                        llAfterSelecttion.setVisibility(View.VISIBLE);

                        // The call-for-details label carries no number. It counts as 0 and still
                        // appends "0.0,", so the per-leg list keeps one comma-terminated entry per
                        // priced leg.
                        if (multiModalItem.getSelectedServiceFare().equalsIgnoreCase(AppUtils.mCallForDetailLabel)) {
                            mMultiLegTripsFare += "0.0" + ",";
                            fare += 0.0;
                        } else {
                            fare += Double.parseDouble(multiModalItem.getSelectedServiceFare());
                            mMultiLegTripsFare += multiModalItem.getSelectedServiceFare() + ",";
                        }

                        String appLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");

                        String serviceLabel = multiModalItem.getSelectedServiceNameFare();
                        // In Spanish the brand goes after the localized word, otherwise before it.
                        if (serviceLabel.length() > 0 && serviceLabel.equalsIgnoreCase("Lyft Ride")) {
                            serviceLabel = "Lyft " + getString(R.string.txt_Lyft_Uber_Ride);
                            if (appLanguage.equalsIgnoreCase("es")) {
                                serviceLabel = getString(R.string.txt_Lyft_Uber_Ride) + " Lyft";
                            }
                        } else if (serviceLabel.length() > 0 && serviceLabel.equalsIgnoreCase("Uber Ride")) {
                            serviceLabel = "Uber " + getString(R.string.txt_Lyft_Uber_Ride);
                            if (appLanguage.equalsIgnoreCase("es")) {
                                serviceLabel = getString(R.string.txt_Lyft_Uber_Ride) + " Uber";
                            }
                        }


                        tvSelectedSupplierName.setText(serviceLabel);

                        if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                            tvAfterTransportModeTime.setText("$" + multiModalItem.getSelectedServiceFare());
                        } else {
                            tvAfterTransportModeTime.setText(" ");
                        }

                    }

                } else if (multiModalItem.getTransport().equalsIgnoreCase("bus")) {
                    ivTransportMode.setImageResource(R.drawable.multimodal_bus);
                    if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                        llBeforeSelecttion.setVisibility(View.GONE);
                        llAfterSelecttion.setVisibility(View.VISIBLE);

                        if (multiModalItem.getSelectedServiceFare().equalsIgnoreCase(AppUtils.mCallForDetailLabel)) {
                            mMultiLegTripsFare += "0.0" + ",";
                            fare += 0.0;
                        } else {
                            fare += Double.parseDouble(multiModalItem.getSelectedServiceFare());
                            mMultiLegTripsFare += multiModalItem.getSelectedServiceFare() + ",";
                        }


                        tvSelectedSupplierName.setText(getString(R.string.txt_full_day_pass));

                        if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                            tvAfterTransportModeTime.setText("$" + multiModalItem.getSelectedServiceFare());
                        } else {
                            tvAfterTransportModeTime.setText(" ");
                        }
                    } else if (AppUtils.isAlreadyPassPurchased) {
                        llBeforeSelecttion.setVisibility(View.GONE);
                        llAfterSelecttion.setVisibility(View.VISIBLE);

                        tvSelectedSupplierName.setText(AppUtils.purchasedCardName);

                        tvAfterTransportModeTime.setText(getString(R.string.txt_Pass_Purchased));

                        String cardServiceImage = AppUtils.purchasedCardServiceImage;
                        // Unlike the leg image above, a missing pass image also falls back to the
                        // gallery icon.
                        if (cardServiceImage != null && cardServiceImage.compareTo("") != 0 && !cardServiceImage.equalsIgnoreCase(rcNull)) {
                            Bitmap serviceBmp = AppUtils.decodeBase64(cardServiceImage);
                            if (serviceBmp != null)
                                serviceIcon.setImageBitmap(serviceBmp);
                            else
                                serviceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
                        } else serviceIcon.setImageResource(android.R.drawable.ic_menu_gallery);

                    }

                } else if (multiModalItem.getTransport().equalsIgnoreCase("plane")) {
                    ivTransportMode.setImageResource(R.drawable.img_multimodal_plane);

                } else if (multiModalItem.getTransport().equalsIgnoreCase("train")) {

                    ivTransportMode.setImageResource(R.drawable.multimodal_train);

                } else if (multiModalItem.getTransport().equalsIgnoreCase("walk")) {
                    ivTransportMode.setImageResource(R.drawable.multimodal_walk);

                    if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                        llBeforeSelecttion.setVisibility(View.GONE);
                        llAfterSelecttion.setVisibility(View.VISIBLE);


                        if (multiModalItem.getSelectedServiceFare().equalsIgnoreCase(AppUtils.mCallForDetailLabel)) {
                            mMultiLegTripsFare += "0.0" + ",";
                            fare += 0.0;
                        } else {
                            mMultiLegTripsFare += multiModalItem.getSelectedServiceFare() + ",";
                            fare += Double.parseDouble(multiModalItem.getSelectedServiceFare());
                        }


                        String appLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");

                        String serviceLabel = multiModalItem.getSelectedServiceNameFare();
                        if (serviceLabel.length() > 0 && serviceLabel.equalsIgnoreCase("Lyft Ride")) {
                            serviceLabel = "Lyft " + getString(R.string.txt_Lyft_Uber_Ride);
                            if (appLanguage.equalsIgnoreCase("es")) {
                                serviceLabel = getString(R.string.txt_Lyft_Uber_Ride) + " Lyft";
                            }
                        } else if (serviceLabel.length() > 0 && serviceLabel.equalsIgnoreCase("Uber Ride")) {
                            serviceLabel = "Uber " + getString(R.string.txt_Lyft_Uber_Ride);
                            if (appLanguage.equalsIgnoreCase("es")) {
                                serviceLabel = getString(R.string.txt_Lyft_Uber_Ride) + " Uber";
                            }
                        }

                        tvSelectedSupplierName.setText(serviceLabel);

                        if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                            tvAfterTransportModeTime.setText("$" + multiModalItem.getSelectedServiceFare());
                        } else {
                            tvAfterTransportModeTime.setText(" ");
                        }
                        // A walk leg with a selected service is shown with the taxi icon,
                        // replacing the walk icon set above.
                        ivTransportMode.setImageResource(R.drawable.multimodal_taxi);
                    }

                } else if (multiModalItem.getTransport().equalsIgnoreCase("Subway")) {
                    ivTransportMode.setImageResource(R.drawable.multimodal_train);
                } else {
                    // contains is case-sensitive, so only these two spellings map to the bus icon.
                    // Any other capitalization gets the taxi icon.
                    if (multiModalItem.getTransport().contains("Circulator") || multiModalItem.getTransport().contains("circulator")) {
                        ivTransportMode.setImageResource(R.drawable.multimodal_bus);
                    } else
                        ivTransportMode.setImageResource(R.drawable.multimodal_taxi);
                }

                tvDoAddress.setText(multiModalItem.getDostopname());


                String pustopcounty = multiModalItem.getPustopcounty();
                if (pustopcounty != null && pustopcounty.length() > 0 && !pustopcounty.equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mSegmentName.equalsIgnoreCase(rcNull)) {
                    AppUtils.mSegmentName = pustopcounty;
                }

                String dostopcity = multiModalItem.getDostopcity();
                if (dostopcity != null && dostopcity.length() > 0 && !dostopcity.equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mServiceId.equalsIgnoreCase(rcNull)) {
                    AppUtils.mServiceId = dostopcity;
                }
                // A failure while labelling the travel time only leaves this text unset. The row
                // is still added below.
                try {

                    transportCap = multiModalItem.getTransport();
                    // Only walk, bus, train and plane are localized. Other modes are shown with
                    // the raw transport string.
                    if (transportCap.length() > 0 && transportCap.equalsIgnoreCase("walk")) {
                        transportCap = getString(R.string.txt_walk);
                    } else if (transportCap.length() > 0 && transportCap.equalsIgnoreCase("bus")) {
                        transportCap = getString(R.string.txt_bus);
                    } else if (transportCap.length() > 0 && transportCap.equalsIgnoreCase("train")) {
                        transportCap = getString(R.string.txt_train);
                    } else if (transportCap.length() > 0 && transportCap.equalsIgnoreCase("plane")) {
                        transportCap = getString(R.string.txt_plane);
                    }

                    if (Integer.parseInt(travelTimeInMinute) >= 60) {
                        tvTransportModeTime.setText(transportCap + "\n" + AppUtils.convertMinutesToHoursAndMinutes(travelTimeInMinute) + " min");
                    } else {
                        tvTransportModeTime.setText(transportCap + "\n" + travelTimeInMinute + " min");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                llQuOnData.addView(multiModalConfirmationView);

            }

            // Locale.US keeps a dot as the decimal separator in the stored value. For example,
            // legs of 12.5 and 3 give "15.50".
            String updatedFare = String.format(Locale.US, "%.2f", fare);
            // The stored fare has no currency sign. The "$" is added only for display.
            mPublicSearchItem.setFare(updatedFare);

            // A zero total is shown without "$" (for example "0.00"), and the formatted fare
            // becomes the call-for-details label.
            if (fare > 0) {
                updatedFare = "$" + updatedFare;
            } else {

                mFormatedFare = AppUtils.mCallForDetailLabel;
            }
            tvFare.setText(updatedFare);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Single-leg payment hand-off. The fare comes from mPublicSearchItem, so
     * loadMultiModalConfirmation must have stored it first.
     */
    private void onSelectPaymnets() {
        TripItem tripItem = new TripItem();
        tripItem.setTripId(bookedTripId);
        tripItem.setTripFare(mPublicSearchItem.getFare());
        tripItem.setTravelDate(AppUtils.aTripTravelDate);
        // soDetails is "start,end|" followed by the rc_null marker.
        tripItem.setSoDetails(AppUtils.aRecurringTripStartDate + "," + AppUtils.aRecurringTripEndDate + "|" + AppUtils.rc_null);
        tripItem.setIsMultiLegTrips("N");
        Bundle arguments = new Bundle();
        arguments.putSerializable("tripItem", tripItem);
        ((BaseActivity) mContext).loadFragment(arguments, "payviapaymentsatbook");
    }

    /**
     * Multi-leg payment hand-off. It passes the rounded total plus the per-leg fare list.
     */
    private void onSelectPaymnetsForMultiLeg() {
        // The length guard avoids substring(0, -1) on an empty list. The field is changed in
        // place, so each call drops one more trailing character.
        if (mMultiLegTripsFareForPayment.length() > 0) {
            // Drops the trailing comma of the comma-terminated list, for example "12.50,3.00,"
            // becomes "12.50,3.00".
            mMultiLegTripsFareForPayment = mMultiLegTripsFareForPayment.substring(0, mMultiLegTripsFareForPayment.length() - 1);

        }
        double roundedFare = AppUtils.round(bookedTripIdForPaymentFare, 2);
        // Always two decimals with a dot, for example 15.5 becomes "15.50".
        String updatedFare = String.format(Locale.US, "%.2f", roundedFare);
        TripItem tripItem = new TripItem();
        tripItem.setTripId(bookedTripIdForPayment);
        tripItem.setTripFare(updatedFare);
        tripItem.setTravelDate(AppUtils.aTripTravelDate);
        tripItem.setSoDetails(AppUtils.aRecurringTripStartDate + "," + AppUtils.aRecurringTripEndDate + "|" + AppUtils.rc_null);
        tripItem.setIsMultiLegTrips("Y");
        tripItem.setIsMultiLegTripsFare(mMultiLegTripsFareForPayment);

        Bundle arguments = new Bundle();
        arguments.putSerializable("tripItem", tripItem);
        ((BaseActivity) mContext).loadFragment(arguments, "payviapaymentsatbook");
    }

    /**
     * Builds the join-pool request as positional fields joined by AppUtils.char14. The order is
     * header, app id, user id, group id, then the pickup address name, city, zip, state, country
     * code, latitude and longitude, and finally rc_null. Adding, dropping or reordering a field
     * shifts every later one.
     */
    private void prepairJoinPoolPayload() {
        // A missing user id is sent as an empty field rather than being left out, so positions
        // stay fixed.
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String requestMsg = joinPoolHeader + AppUtils.char14 + "YOUR_APP_ID" + AppUtils.char14
                + userId + AppUtils.char14 + mPublicSearchItem.getQuOnGroupId() + AppUtils.char14
                + AppUtils.aPickupAddress.getAddressName() + AppUtils.char14 + AppUtils.aPickupAddress.getCity()
                + AppUtils.char14 + AppUtils.aPickupAddress.getZipcode() + AppUtils.char14 + AppUtils.aPickupAddress.getState()
                + AppUtils.char14 + AppUtils.aPickupAddress.getCountryCode() + AppUtils.char14 + AppUtils.aPickupAddress.getLat()
                + AppUtils.char14 + AppUtils.aPickupAddress.getLng() + AppUtils.char14
                + AppUtils.rc_null;

        requestData("26JP", requestMsg);
    }
}
