package com.renrelio.hybrid.bookride;

import android.content.DialogInterface;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.ServerUrl;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;
import java.util.Calendar;

// Builds the trip booking and recurring-trip request payloads and handles the server
// responses for booking, quon creation, joining a pool, payment and authorisation.
public class BookTripConfirmationFragment extends BaseFragment {

    private FragmentActivity mContext;
    private PublicSearchItem mPublicSearchItem;
    private String mFormatedFare;
    private String char14;
    @BindView(R.id.etDriverNotes)
    EditText etDriverNotes;
    private String aAffiliation;
    private String rcNull;

    private PreferencesManager mPreferencesManager;
    private String bookedTripId;

    /**
     * Runs the same-day booking time limit first, then builds a char14-separated "6U" trip
     * payload, or a "27C" payload for recurring trips, and sends it. Returns without sending when
     * the limit blocks the trip.
     */
    private void preparePostToMarketPlacePayload() {
        if (AppUtils.isToday(AppUtils.aTripTravelDate)) {
            Calendar now = Calendar.getInstance();
            String fullTripTime = AppUtils.aTripPuTime;
            // The pickup time must look like "h:mm AM" or "h:mm PM"; without a space, parts[1]
            // throws. For example, "1:30 PM" becomes 13:30 and "12:15 AM" becomes 0:15.
            String[] parts = fullTripTime.split(" ");
            String tripTime = parts[0];
            String timeOfDay = parts[1];
            int tripHour = Integer.parseInt(tripTime.split(":")[0]);
            int tripMin = Integer.parseInt(tripTime.split(":")[1]);

            // Convert the 12-hour pickup time to a 24-hour value
            if (timeOfDay.equalsIgnoreCase("PM") && tripHour != 12) {
                tripHour += 12;
            } else if (timeOfDay.equalsIgnoreCase("AM") && tripHour == 12) {
                tripHour = 0;
            }

            // Only the hour and minute are set, so the current date, seconds and milliseconds
            // carry over. The difference is truncated toward zero and is negative once the pickup
            // time has passed.
            Calendar tripCal = Calendar.getInstance();
            tripCal.set(Calendar.HOUR_OF_DAY, tripHour);
            tripCal.set(Calendar.MINUTE, tripMin);
            long nowLong = now.getTimeInMillis();
            long tripTimelong = tripCal.getTimeInMillis();
            long diffInMil = tripTimelong - nowLong;
            long diffInMin = diffInMil / (60 * 1000);
            String minTimeString = "2 hours";
            // A missing setting reads as 0, which shows an empty duration and only blocks pickup
            // times already passed.
            int minTimeToBook = mPreferencesManager.getIntValue(AppUtils.TimeDifferenceForBookingKey, 0);

            // Kept in the shared AppUtils field so other code sees the same limit.
            AppUtils.mTimeDifferenceForBooking = minTimeToBook;
            if (AppUtils.mTimeDifferenceForBooking == 120) {
                minTimeString = "2 hours";

            } else if (AppUtils.mTimeDifferenceForBooking == 0) {
                minTimeString = "";
            } else {
                // For example, 45 shows "45 minutes", 90 shows "1 hour 30 minutes", 180 shows "3
                // hours" and 121 shows "2 hours 1 minute".
                try {
                    if (AppUtils.mTimeDifferenceForBooking == 60) { // Exactly one hour
                        minTimeString = "1 hour";
                    } else if (AppUtils.mTimeDifferenceForBooking < 60) { // Less than 60 min
                        minTimeString = AppUtils.mTimeDifferenceForBooking + " minutes";
                    } else if (AppUtils.mTimeDifferenceForBooking < 120) { // Less than 120 min
                        minTimeString = AppUtils.mTimeDifferenceForBooking / 60 + " hour " + AppUtils.mTimeDifferenceForBooking % 60 + " minutes";
                    } else { // More than 120 min
                        int minRemaining = AppUtils.mTimeDifferenceForBooking % 60;
                        if (minRemaining == 0) { // Whole hours
                            minTimeString = AppUtils.mTimeDifferenceForBooking / 60 + " hours";
                        } else if (minRemaining == 1) { // One minute only
                            minTimeString = AppUtils.mTimeDifferenceForBooking / 60 + " hours " + AppUtils.mTimeDifferenceForBooking % 60 + " minute";
                        } else {
                            minTimeString = AppUtils.mTimeDifferenceForBooking / 60 + " hours " + AppUtils.mTimeDifferenceForBooking % 60 + " minutes";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppUtils.bookingcommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
            AppUtils.mTimeLimitNotAllowDomains = mPreferencesManager.getStringValue(AppUtils.TimeLimitNotAllowDomainsKey, "");
            // The limit applies only when an exempt-community list is stored and the booking
            // community is not found in it. The match is a substring test on the stored text. Both
            // branches below apply the same rule.
            if (AppUtils.mTimeLimitNotAllowDomains.length() > 0) {
                if (mContext.getResources().getBoolean(R.bool.isShowCommunitySelection)) {
                    if (AppUtils.mTimeLimitNotAllowDomains.contains(AppUtils.bookingcommunity.toLowerCase()) == false) {
                        if (diffInMin < AppUtils.mTimeDifferenceForBooking) {
                            if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
                                // Joining a pool is not limited by the booking time
                            } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                                AppUtils.showAlertDialog(mContext, "Create quon is not allowed " + minTimeString + " prior to the departure time. Please select a different time to create quon.");
                                return;
                            } else {
                                AppUtils.showAlertDialog(mContext, "Trip booking is not allowed " + minTimeString + " prior to the departure time. Please select a different time to book or call the provider.");
                                return;
                            }
                        }
                    }
                } else {
                    if (AppUtils.mTimeLimitNotAllowDomains.contains(AppUtils.bookingcommunity.toLowerCase()) == false) {
                        if (diffInMin < AppUtils.mTimeDifferenceForBooking) {
                            if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
                                // Joining a pool is not limited by the booking time
                            } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                                AppUtils.showAlertDialog(mContext, "Create quon is not allowed " + minTimeString + " prior to the departure time. Please select a different time to create quon.");
                                return;
                            } else {
                                AppUtils.showAlertDialog(mContext, "Trip booking is not allowed " + minTimeString + " prior to the departure time. Please select a different time to book or call the provider.");
                                return;
                            }
                        }
                    }
                }


            }


        }

        String param = "";
        String methodName = "";
        // Recurring trips send a payload built by AppUtils from the search item's fields. Single
        // trips build every field here.
        if (AppUtils.isRecurringTrip) {
            methodName = "27C";
            String[] tempPublicStringData = mPublicSearchItem.getTheAllData().split(AppUtils.char14);
            param = AppUtils.Get27CPayload(tempPublicStringData, mPublicSearchItem).toString();

        } else {
            methodName = "6U";
            String aCommunity = "";

            if (mContext.getResources().getBoolean(R.bool.isShowCommunitySelection)) {
                aCommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
            } else {
                aCommunity = aAffiliation;
            }

            String aTripfare = "0";

            String aTravelRemarks = AppUtils.rc_null;
            // Notes made only of whitespace count as empty. Otherwise the untrimmed text is sent.
            if (etDriverNotes.getText().toString().trim().length() > 0) {
                aTravelRemarks = etDriverNotes.getText().toString();
            } else {
                aTravelRemarks = AppUtils.rc_null;
            }

            String atripkm = mPublicSearchItem.getDistance();
            String atriptime = mPublicSearchItem.getTime();
            String aPickupName = AppUtils.aPickupAddress.getAddressName();
            String aPickUpCityName = AppUtils.aPickupAddress.getCity();
            String aPickUpStateCode = AppUtils.aPickupAddress.getState();
            String aPickUpCountyCode = AppUtils.aPickupAddress.getCounty();
            String aPickUpZipCode = AppUtils.aPickupAddress.getZipcode();
            String aPickUpGeoLocation = String.valueOf(AppUtils.aPickupAddress.getLat()) + "," + String.valueOf(AppUtils.aPickupAddress.getLng());

            String aDropOffName = AppUtils.aDestinationAddress.getAddressName();
            String aDropOffCityName = AppUtils.aDestinationAddress.getCity();
            String aDropOffStateCode = AppUtils.aDestinationAddress.getState();
            String aDropOffCountyCode = AppUtils.aDestinationAddress.getCounty();
            String aDropOffZipCode = AppUtils.aDestinationAddress.getZipcode();
            String aDropOffGeoLocation = String.valueOf(AppUtils.aDestinationAddress.getLat()) + "," + String.valueOf(AppUtils.aDestinationAddress.getLng());

            // Missing address parts become rcNull, so every position in the payload holds a value.
            if (aPickupName == null) {
                aPickupName = rcNull;
            }
            if (aDropOffName == null) {
                aDropOffName = rcNull;
            }

            if (aPickUpCityName == null) {
                aPickUpCityName = rcNull;
            }
            if (aDropOffCityName == null) {
                aDropOffCityName = rcNull;
            }

            if (aPickUpStateCode == null) {
                aPickUpStateCode = rcNull;
            }

            if (aDropOffStateCode == null) {
                aDropOffStateCode = rcNull;
            }

            if (aPickUpCountyCode == null) {
                aPickUpCountyCode = rcNull;
            }

            if (aDropOffCountyCode == null) {
                aDropOffCountyCode = rcNull;
            }

            if (aPickUpZipCode == null) {
                aPickUpZipCode = rcNull;
            }

            if (aDropOffZipCode == null) {
                aDropOffZipCode = rcNull;
            }

            // Rider phone, followed by the caregiver rider data when present
            String mCareGiverRiderJsonString = AppUtils.mCareGiverRiderJsonString;
            // mCareGiverRiderJsonString must not be null. When it has content, the field becomes
            // "phone|caregiverData".
            String aRiderPhone = mCareGiverRiderJsonString.length() > 0
                    ? HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "") + "|" + mCareGiverRiderJsonString
                    : HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");

            String aTimeScheduled = AppUtils.aTripPuTime;
            String aTripDate = AppUtils.aTripTravelDate;

            String aCallBack = ServerUrl.baseUrl;
            String aEntityUserID = mPreferencesManager.getStringValue(AppUtils.USERID, "");

            String aAffliateID = aCommunity;

            String aCallerID = "1";
            String aEndUserCallBack = rcNull;
            String aSrcCountryCode = AppUtils.aPickupAddress.getCountryCode();
            String aDstCountryCode = AppUtils.aDestinationAddress.getCountryCode();
            String aCVRSAssignedID = rcNull;
            String aCanUseTTSTT = "T";
            String aVoucherID = AppUtils.aOtherMobilities;
            String aPlace = " ";
            String aPackageID = "0";
            // This position carries the driver notes as well.
            String aEstimatedTripTime = aTravelRemarks;
            String aOriginCounty = "0";
            String aTip1 = " ";
            String aTip2 = " ";

            // Fields are positional and joined with char14, so adding, removing or reordering one
            // shifts every later field.
            param = atripkm + char14 + atriptime + char14 + aTripfare +
                    char14 + rcNull + char14 + rcNull + char14 + rcNull +
                    char14 + rcNull + char14 + rcNull + char14 + aPickupName +
                    char14 + aPickUpCityName + char14 + aPickUpStateCode
                    + char14 + aPickUpCountyCode + char14 + aPickUpZipCode + char14 + aPickUpGeoLocation +
                    char14 + aDropOffName + char14 + aDropOffCityName + char14 +
                    aDropOffStateCode + char14 + aDropOffCountyCode + char14 + aDropOffZipCode + char14 +
                    aDropOffGeoLocation + char14 + aRiderPhone +
                    char14 + aTimeScheduled + char14 + aTripDate + char14 + aTravelRemarks +
                    char14 + mPreferencesManager.getStringValue(AppUtils.USERID, "") +
                    char14 + aCallBack + char14 + aEntityUserID + char14 + aAffliateID +
                    char14 + aCallerID + char14 + aEndUserCallBack + char14 + aSrcCountryCode +
                    char14 + aDstCountryCode + char14 + aCVRSAssignedID + char14 + aCanUseTTSTT + char14 + aVoucherID +
                    char14 + aPlace + char14 + aPackageID + char14 + aEstimatedTripTime + char14 + aOriginCounty +
                    char14 + aTip1 + char14 + aTip2 + char14 + "D";
        }

        requestData(methodName, param);
    }
    /**
     * Builds the caret-separated single booking payload. An interline trip sends the pickup
     * minutes as the end time with start 0; otherwise they go in the start time with end 0.
     */
    private String preparePt1TripBookingPayloadSingle(boolean interline) {
        String mTenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");


        int aStartTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);

        int aEndTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        if (interline == true) {
            aStartTime = 0;
        } else {
            aEndTime = 0;
        }

        String mPBID = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String mOperator = mPreferencesManager.getStringValue(AppUtils.CpOperator, "");
        String mTripSource = mPreferencesManager.getStringValue(AppUtils.ClientType, "");

        String alternatephone = mPublicSearchItem.getAltNumber();

        // getAltNumber must not return null. An empty number is sent as "NULL".
        if (alternatephone.length() <= 0) {
            alternatephone = "NULL";
        }

        String mLegNum = "0";

        String mRcveTraderID = mPreferencesManager.getStringValue(AppUtils.USERID, "");

        String mRecTripEndDate = "NULL";
        String mRecTripEveryXDays = "NULL";

        String mIsRecTrip = "N";

        String mRecTripEvents;

        String mNotifyViaSMS = "NULL";

        // Non-recurring trips keep "NULL" for the end date and days, and "N" for the recurring
        // flag.
        if (AppUtils.isRecurringTrip) {
            mIsRecTrip = "Y";
            mRecTripEndDate = AppUtils.aRecurringTripEndDate;
            mRecTripEveryXDays = AppUtils.aRecurringTripSelectedDays;
        }

        // Day separators become commas before the days are sent.
        mRecTripEveryXDays = mRecTripEveryXDays.replace(char14, ",");
        String mRecTripUntil = String.valueOf(AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime));

        // Each selected day carries the pickup time in minutes
        if (mRecTripEveryXDays.length() > 0) {
            mRecTripEvents = mRecTripEveryXDays.replace("Y", mRecTripUntil);
        } else {
            mRecTripEvents = "NULL";
        }

        // With no notes, remarks are an empty string rather than rcNull.
        String mTripRemarks = "";

        if (etDriverNotes.getText().toString().trim().length() > 0) {
            if(etDriverNotes.getText().toString().trim().length()>0){
                mTripRemarks = etDriverNotes.getText().toString();
            }

        }

        String mPTName = mPreferencesManager.getStringValue(AppUtils.USERNAME,"");

        String mPTFirstName = rcNull;
        String mPTLastName = rcNull;

        // Only the first two space-separated words are used, so "Ann Lee Smith" gives "Ann" and
        // "Lee". A single-word name sends rcNull for both. With "Ann " the second index throws;
        // the first name stays "Ann" and the last name stays rcNull.
        try {
            if (mPTName.length() > 0) {
                if (mPTName.contains(" ")) {
                    mPTFirstName = mPTName.split(" ")[0];
                    mPTLastName = mPTName.split(" ")[1];
                } else {
                    mPTFirstName = rcNull;
                    mPTLastName = rcNull;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String isPtRoundTrip = "N";
        if (AppUtils.isRoundTrip) {
            isPtRoundTrip = "Y";
        }
        else {
            // A one-way trip also resets the shared round-trip time to "0", which is then sent as
            // the return time.
            AppUtils.aRoundTripTime = "0";

        }

        // Use the drop-off authorization when the pickup one is missing or not authorized
        String BulkRouteID = AppUtils.aClientPickupAddress.getAuth_Num();

        // "A000" and "A0000" count as no authorization, the same as empty or null. The drop-off
        // value is then used even if it is empty too.
        if (BulkRouteID == null || BulkRouteID.length() <= 0
                || BulkRouteID.equalsIgnoreCase("A000") || BulkRouteID.equalsIgnoreCase("A0000")) {
            BulkRouteID = AppUtils.aClientDropOffAddress.getAuth_Num();
        }

        String mWheelChairFlag = AppUtils.aIsWheelChair;
        String mCanUseAccessiCare = "N";

        // rc_null and empty values both mean no other mobility was chosen.
        if (AppUtils.aOtherMobilities != null && AppUtils.aOtherMobilities.length() > 0 && !AppUtils.aOtherMobilities.equalsIgnoreCase(AppUtils.rc_null)) {
            mCanUseAccessiCare = "Y";
        }

        // Fields are positional and separated by "^". The empty field after "T" is intentional,
        // and inserting a field shifts every later position.
        String payload = "NULL" + "^" +
                mTenantId + "^" + AppUtils.aTripTravelDate + "^" + aStartTime + "^" + AppUtils.aClientPickupAddress.getAlias_Id()
                + "^" + AppUtils.aClientDropOffAddress.getAlias_Id() + "^" + mOperator + "^" + mPBID
                + "^" + "T" + "^" + "^" + mTripRemarks + "^" + aEndTime + "^" + mLegNum + "^" + mFormatedFare
                + "^" + "0" + "^" + mPTFirstName + "^" + mPTLastName + "^" + AppUtils.mRydeLogClientEscCount + "^" + "pu" + "^" + "do"
                + "^" + "0" + "^" + AppUtils.aIsPCA + "^" + "N" + "^" + mWheelChairFlag + "^" + mCanUseAccessiCare
                + "^" + BulkRouteID + "^" + mRcveTraderID + "^" + isPtRoundTrip + "^" + AppUtils.convertHoursTimeinMinutes(AppUtils.aRoundTripTime) + "^" + mIsRecTrip
                + "^" + mRecTripEndDate + "^" + mRecTripEveryXDays + "^" + alternatephone + "^" + mRecTripEvents + "^" + mNotifyViaSMS
                + "^" + mTripSource + "^" + "A";

        return payload;
    }
    /**
     * Handles the quon creation reply "status~groupId". A NOK second field or a reply without "~"
     * shows "could not process". An empty second field or empty reply shows "could not connect".
     */
    private void process26C(String reply) {
        if (reply != null && reply.length() > 0) {
            String[] replies = reply.split("~");
            if (replies.length < 2) {
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                return;
            }
            reply = replies[1];

            if (reply.length() > 0
                    && reply.equalsIgnoreCase(getString(R.string.nok))) {
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                return;
            } else if (reply.length() > 0) {
                reply = "Quon has been created successfully. Group ID [" + reply + "]";
                showDialog(mContext, reply);
            } else {
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));

            }

        } else {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
        }
    }

    /**
     * The response must contain "~", or the index throws. Only a second part of exactly two
     * fields, status and message, shows the server message; anything else gets the generic error.
     */
    private void process26JP(String response) {
        String[] data = response.split("~")[1].split(char14);
        if (data.length == 2) {
            if (data[0] != null && data[0].length() > 0 && data[0].equalsIgnoreCase(getString(R.string.ok))) {
                showDialog(mContext, data[1]);
                return;
            }
            if (data[0] != null && data[0].length() > 0 && data[0].equalsIgnoreCase(getString(R.string.nok))) {
                AppUtils.showAlertDialog(mContext, data[1]);
                return;
            }
        }
        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
    }

    /**
     * On OK, the authorisation flag is stored before the next payload is prepared. Every other
     * reply, including one without "~", shows an error.
     */
    private void process41UT(String response) {
        String es[] = response.split("~");
        if (es.length > 1 && es[1] != null && es[1].equalsIgnoreCase(getString(R.string.ok))) {
            mPreferencesManager.setValue(AppUtils.ISAUTHORISEDTOUBER, "Y");
            prepareLyftPayload();
        } else {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
        }
    }

    /**
     * Handles the booking reply "x~status,...", split on char14: field 3 is the trip id and field
     * 5 the payable flag. A reply too short for these indexes throws, and the catch shows "could
     * not book".
     */
    private void process6L(String response) {
        if (response != null && response.length() > 0) {
            String replies[] = response.split("~");
            if (replies.length < 2) {
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                return;
            }
            String message = replies[1];
            String[] data = message.split(char14);
            try {
                String status = data[0];
                if (status.equalsIgnoreCase(getString(R.string.ok))) {
                    // The trip id is kept even if reading the payable flag then fails.
                    bookedTripId = data[3];
                    String amountNowOrlater = getString(R.string.txt_trip_booked_andpay) + mPublicSearchItem.getFare() + ".";


                    String isAmountPayable = data[5];
                    if (isAmountPayable != null && isAmountPayable.length() > 0 && isAmountPayable.equalsIgnoreCase("Y")) {
                        // payment now or later alert
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // The dialog cannot be dismissed, so the user must choose payment or
                        // cancel, and cancel returns home.
                        builder.setTitle(R.string.app_name).setMessage(amountNowOrlater).setCancelable(false)
                                .setPositiveButton(R.string.payment, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        onSelectPaymnets();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        goToHomeScreen();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        // trip booked, payment later
                        amountNowOrlater = getString(R.string.txt_trip_booked_andpaylater);
                        showDialog(mContext, amountNowOrlater);
                    }

                } else if (status.equalsIgnoreCase(getString(R.string.nok)) && data.length > 1) {
                    message = data[1];
                    showDialogWithLink(mContext, message);
                } else {
                    AppUtils.showAlertDialog(mContext, getString(R.string.txt_Could_not_book_ride));
                }

            } catch (Exception e) {
                AppUtils.showAlertDialog(mContext, getString(R.string.txt_Could_not_book_ride));
            }


        } else {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
        }

    }

}
