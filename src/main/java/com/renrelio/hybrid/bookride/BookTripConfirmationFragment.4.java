package com.renrelio.hybrid.bookride;

import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.ServerUrl;
import com.renrelio.hybrid.bookride.objects.LyftRide;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.bookride.tasks.BookLyftRide_6L;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;
import java.util.Calendar;

import org.json.JSONException;

public class BookTripConfirmationFragment extends BaseFragment {

    @BindView(R.id.etDriverNotes)
    EditText etDriverNotes;

    private PublicSearchItem mPublicSearchItem;
    private LyftRide mLyftRide;
    private String mPromoCode, mFormatedFare;
    String joinPoolHeader;
    private PreferencesManager mPreferencesManager;
    private FragmentActivity mContext;
    private String aAffiliation;
    private String char14, rcNull;


    /**
     * Builds a caret-delimited record. Fields are positional, so adding or removing an append
     * shifts every later field; the last field has no trailing caret.
     */
    private void prepareConsumerPayload() {
        String packageName = "com.RenreLio.FeonixRide";
        // ridername is the third dot-separated segment of this package name; it is the key read
        // from CpTripTypeObject below.
        String[] pkgNames = packageName.split("\\.");
        String ridername = pkgNames[2];
        String flag = mPreferencesManager.getStringValue(AppUtils.IsQRTRIPTYPE, "");
        String cpOperator = mPreferencesManager.getStringValue(AppUtils.CpOperator, "");
        String cpUserId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String useridType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        String typeAheadRequired = mPreferencesManager.getStringValue(AppUtils.IsTypeAheadRequired, "");  //typeAhead
        String cpTripType = mPreferencesManager.getStringValue(AppUtils.RenrelioTripType, "");
        String isFundingRequired = mPreferencesManager.getStringValue(AppUtils.IsFundingSourceRequired, "");

        // When a funding source is required, the selected one replaces the trip type from
        // preferences. Otherwise, if the flag is "Y", the per-rider entry replaces it; a
        // JSONException keeps the preference value.
        if (isFundingRequired.equalsIgnoreCase("Y"))
        {
            if (AppUtils.mSelectedFundingSource.length() > 0)
                cpTripType = AppUtils.mSelectedFundingSource;
            else {
                AppUtils.showAlertDialog(mContext, getString(R.string.txt_dont_have_funding_source_forbooking));
            }
        } else {
            if (flag.equalsIgnoreCase("Y")) {
                try {
                    cpTripType = AppUtils.CpTripTypeObject.getString(ridername);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        String driverNote;

        // Blank or whitespace-only notes are sent as rc_null; non-blank notes are sent untrimmed.
        if (etDriverNotes.getText().toString().trim().length() <= 0)
            driverNote = AppUtils.rc_null;
        else if (etDriverNotes.getText().toString().trim().length() > 0)
            driverNote = etDriverNotes.getText().toString();

        else
            driverNote = AppUtils.rc_null;


        String cpUserName = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");

        String aFirstName = rcNull, aLastName = rcNull, puName, puCity, puLatLon, dropName, dropCity, dropLatLon;
        String puStreet = "", dropStreet = "";


        try {
            // Only the first two space-separated tokens are used: "Mary Ann Smith" gives first
            // name "Mary" and last name "Ann". A name with no space keeps rcNull for both. For
            // "John " split drops the trailing empty token, index 1 throws, and the catch leaves
            // first name "John" and last name rcNull.
            if (cpUserName.length() > 0) {
                if (cpUserName.contains(" ")) {
                    String nameArray[] = cpUserName.split(" ");
                    aFirstName = nameArray[0];
                    aLastName = nameArray[1];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        puName = AppUtils.aPickupAddress.getAddressName();
        dropName = AppUtils.aDestinationAddress.getAddressName();


        try {

            // The first comma-separated part is split at its first space. Example: "12 Main St,
            // Springfield, IL" gives puName "12" and puStreet "Main St", sent below as "12, Main
            // St". Without a comma the whole address stays in puName, puStreet stays "", and the
            // field becomes "<address>, ".
            if (AppUtils.aPickupAddress.getAddressName().contains(",")) {
                String itemsArray[] = AppUtils.aPickupAddress.getAddressName().split(",");
                String aPuName = itemsArray[0];

                if (aPuName.length() > 0 && aPuName.contains(" ")) {
                    puName = aPuName.substring(0, aPuName.indexOf(' '));
                    puStreet = aPuName.substring(aPuName.indexOf(' ') + 1);
                } else
                    puName = aPuName;
            }

            if (AppUtils.aDestinationAddress.getAddressName().contains(",")) {

                String itemsArray1[] = AppUtils.aDestinationAddress.getAddressName().split(",");
                String aDropName = itemsArray1[0];


                if (aDropName.length() > 0 && aDropName.contains(" ")) {
                    dropName = aDropName.substring(0, aDropName.indexOf(' '));
                    dropStreet = aDropName.substring(aDropName.indexOf(' ') + 1);
                } else {
                    dropName = aDropName;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // City, state and zip are joined with ", "; lat and lng are joined with a bare comma, so
        // these two fields use different separators.
        puCity = AppUtils.aPickupAddress.getCity() + ", " + AppUtils.aPickupAddress.getState() + ", " + AppUtils.aPickupAddress.getZipcode();

        puLatLon = AppUtils.aPickupAddress.getLat() + "," + AppUtils.aPickupAddress.getLng();

        dropCity = AppUtils.aDestinationAddress.getCity() + ", " + AppUtils.aDestinationAddress.getState() + ", " + AppUtils.aDestinationAddress.getZipcode();

        dropLatLon = AppUtils.aDestinationAddress.getLat() + "," + AppUtils.aDestinationAddress.getLng();

        int puTimeInMinutes = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        int elapsdTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        int aDrpOfftime = 0;

        // For "depart by" trips the time goes in the pickup slot instead of the elapsed-time slot
        if (AppUtils.isCpTripDepartBy) {
            aDrpOfftime = puTimeInMinutes;
            elapsdTime = 0;
        }

        String isRoundTp;

        // Non-round trips reset the shared round-trip time to "0", so field 29 never carries a
        // return time left from an earlier booking.
        if (AppUtils.isRoundTrip)
            isRoundTp = "Y";
        else {
            AppUtils.aRoundTripTime = "0";
            isRoundTp = "N";
        }

        StringBuilder jOBJ = new StringBuilder();

        jOBJ.append("NULL").append("^");//RecNum,  //0
        jOBJ.append(cpTripType).append("^");            //TripType
        jOBJ.append(AppUtils.aTripTravelDate).append("^");//TravelDate
        jOBJ.append(aDrpOfftime).append("^");//PuTime//dp_offtime
        jOBJ.append(rcNull).append("^");                //PkDt
        jOBJ.append(rcNull).append("^");                //PkTm
        jOBJ.append(cpOperator).append("^");
        jOBJ.append(cpUserId).append("^");//UserId
        jOBJ.append("T").append("^");               //prc
        jOBJ.append("").append("^");//Qrd_number
        jOBJ.append(driverNote).append("^");//THD_notes
        jOBJ.append(elapsdTime).append("^");//elapsdTime
        jOBJ.append("0").append("^");//etaToCust
        jOBJ.append(mFormatedFare).append("^");//TripReservationFee
        jOBJ.append("0").append("^");  //mark up%
        jOBJ.append(aFirstName).append("^");//CpFirstName
        jOBJ.append(aLastName).append("^");//CpLastName
        jOBJ.append(AppUtils.mRydeLogClientEscCount).append("^");//EscCount
        jOBJ.append("pu").append("^");
        jOBJ.append("do").append("^");
        jOBJ.append(AppUtils.mSelectedTripPurpose).append("^");//TripPurpose
        jOBJ.append("N").append("^");//PointToPoint
        jOBJ.append("N").append("^");//AreaPickup
        jOBJ.append("N").append("^");//By-request trip
        //This is mobilty aid and special needs
        jOBJ.append(AppUtils.aOtherMobilities).append("^");//MobilityType
        jOBJ.append("A0000").append("^");
        jOBJ.append(cpUserId).append("^");
        jOBJ.append(isRoundTp).append("^");//RoundTrip
        jOBJ.append(AppUtils.convertHoursTimeinMinutes(AppUtils.aRoundTripTime)).append("^");//RoundTripTime
        jOBJ.append("N").append("^");
        jOBJ.append("NULL").append("^");
        jOBJ.append("NULL").append("^");
        jOBJ.append("NULL").append("^");
        jOBJ.append("NULL").append("^");
        jOBJ.append("NULL").append("^");
        jOBJ.append(useridType).append("^");//UserTypeId

        jOBJ.append(puName + ", " + puStreet).append("^");//PuAddress1
        jOBJ.append(puCity).append("^");//PuAddress2
        jOBJ.append(puLatLon).append("^");
        jOBJ.append(dropName + ", " + dropStreet).append("^");
        jOBJ.append(dropCity).append("^");
        jOBJ.append(dropLatLon).append("^");
        jOBJ.append(typeAheadRequired).append("^");
        jOBJ.append(AppUtils.aPickupAddress.getCounty()).append("^");
        jOBJ.append(AppUtils.aDestinationAddress.getCounty());

        // The record is sent only when the home screen exists and the network is available;
        // otherwise it is dropped without notice.
        if (HomeScreen.sHomeScreen != null) {
            if (HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext))
                AppUtils.executeAsyncTask(new SendToBookRydeLogTrip(), new String[]{jOBJ.toString()});
        }

    }

    private void prepareDailyTripBookingPayload() {


        // The lead-time check runs only for trips dated today; later dates go straight to booking.
        if (AppUtils.isToday(AppUtils.aTripTravelDate)) {
            Calendar calendar = Calendar.getInstance();

            String currentTime = AppUtils.aTripPuTime;
            // Expects "h:mm AM" or "h:mm PM". A value without the space or the colon throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException;
            // neither is caught here.
            String aTimes[] = currentTime.split(" ");

            String aTimedata = aTimes[0];
            String meredian = aTimes[1];

            String aTimedata1[] = aTimedata.split(":");
            String hour = aTimedata1[0];
            String mins = aTimedata1[1];

            int hrs = Integer.parseInt(hour);
            int min = Integer.parseInt(mins);
            // 12-hour to 24-hour conversion: 12 AM becomes 0, 12 PM stays 12, 1 PM becomes 13.
            if (meredian.equalsIgnoreCase("PM")) {
                if (hrs != 12) {
                    hrs += 12;
                }
            } else if (hrs == 12) {
                hrs = 0;
            }

            // Only hour and minute are replaced, so this keeps today's date and the current
            // seconds and milliseconds; the difference below is therefore never a whole number of
            // minutes unless the clock is on a minute boundary.
            Calendar pickup_calendar = Calendar.getInstance();
            pickup_calendar.set(Calendar.HOUR_OF_DAY, hrs);
            pickup_calendar.set(Calendar.MINUTE, min);

            long diff = pickup_calendar.getTimeInMillis() - calendar.getTimeInMillis();
            // Integer division of a long, so seconds are dropped and the result is truncated
            // toward zero; dayCount holds whole minutes until pickup. Example: pickup 14:30 with
            // the clock at 14:05:20 gives 1,480,000 ms, so 24. Past pickup times give negative
            // values.
            double dayCount = diff / 60000L;

            String showalertTimelimit = "";
            int time = mPreferencesManager.getIntValue(AppUtils.TimeDifferenceForBookingKey, 0);
            AppUtils.mTimeDifferenceForBooking = time;
            int aHours = 120;
            int aMinutes = 60;

            // Builds only the wording of the alert from the configured minutes. Examples: 45 gives
            // "45 minutes", 60 gives "1 hour", 90 gives "1 hour 30 minutes", 120 gives "2 hours",
            // 181 gives "3 hours 1 minute", 180 gives "3 hours". A value of 0 leaves the text
            // empty.
            if (time != aHours) {
                if (time != 0) {
                    try {
                        if (time == aMinutes) {
                            showalertTimelimit = "1 hour";
                        } else if (time < aMinutes) {
                            showalertTimelimit = AppUtils.mTimeDifferenceForBooking + " minutes";
                        } else if (time < aHours) {
                            int hours = time / 60;
                            int minutes = time % 60;
                            showalertTimelimit = hours + " hour " + minutes + " minutes";

                        } else {
                            int hours = time / 60;
                            int minutes = time % 60;

                            if (minutes != 0) {
                                if (minutes == 1) {
                                    showalertTimelimit = hours + " hours " + minutes + " minute";
                                } else {
                                    showalertTimelimit = hours + " hours " + minutes + " minutes";
                                }
                            } else {
                                showalertTimelimit = hours + " hours";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                showalertTimelimit = "2 hours";
            }

            AppUtils.bookingcommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
            AppUtils.mTimeLimitNotAllowDomains = mPreferencesManager.getStringValue(AppUtils.TimeLimitNotAllowDomainsKey, "");

            // The lead-time limit is applied only when the exclusion list is non-empty and does
            // not contain the lowercased community as a substring; with an empty list no trip is
            // ever blocked here.
            if (AppUtils.mTimeLimitNotAllowDomains.length() > 0) {

                if (mContext.getResources().getBoolean(R.bool.isShowCommunitySelection)) {
                    if (!AppUtils.mTimeLimitNotAllowDomains.contains(AppUtils.bookingcommunity.toLowerCase())) {
                        // Ordinary trips get the booking message and createquon gets its own;
                        // joinpool trips are never blocked by the lead time.
                        if (dayCount < AppUtils.mTimeDifferenceForBooking && (AppUtils.isPublicTripOrPrivate == null || !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool") && (AppUtils.isPublicTripOrPrivate == null || !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")))) {
                            AppUtils.showAlertDialog(mContext, "Trip booking is not allowed " + showalertTimelimit + " prior to the departure time. Please select a different time to book or call the provider.");
                            return;
                        } else if (dayCount < AppUtils.mTimeDifferenceForBooking && AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                            AppUtils.showAlertDialog(mContext, "Create quon is not allowed " + showalertTimelimit + " prior to the departure time. Please select a different time to create quon.");
                            return;
                        }
                    }
                } else if (!AppUtils.mTimeLimitNotAllowDomains.contains(AppUtils.bookingcommunity.toLowerCase())) {
                    if (dayCount < AppUtils.mTimeDifferenceForBooking && (AppUtils.isPublicTripOrPrivate == null || !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool") && (AppUtils.isPublicTripOrPrivate == null || !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")))) {
                        AppUtils.showAlertDialog(mContext, "Trip booking is not allowed " + showalertTimelimit + " prior to the departure time. Please select a different time to book or call the provider.");
                        return;
                    } else if (dayCount < AppUtils.mTimeDifferenceForBooking && AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                        AppUtils.showAlertDialog(mContext, "Create quon is not allowed " + showalertTimelimit + " prior to the departure time. Please select a different time to create quon.");
                        return;
                    }
                }
            }
        }

        // Recurring trips take precedence over createquon and joinpool.
        if (AppUtils.isRecurringTrip) {
            String bookingPayload27C = AppUtils.Get27CPayload(mPublicSearchItem.getTheAllData().split(AppUtils.char14), mPublicSearchItem).toString();
            requestData("27C", bookingPayload27C);
        } else {

            if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                createQuOn();
            } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
                // The rider counts as already in the pool when joinPoolHeader appears in either
                // the pickup address or the recipient list.
                if ((mPublicSearchItem.getPickUpAddress() != null && mPublicSearchItem.getPickUpAddress().length() > 0 && mPublicSearchItem.getPickUpAddress().contains(joinPoolHeader))
                        || (mPublicSearchItem.getRecipientList() != null && mPublicSearchItem.getRecipientList().length() > 0 && mPublicSearchItem.getRecipientList().contains(joinPoolHeader))) {   //If existing quon trip
                    AppUtils.showAlertDialog(mContext, "You are already a member of this existing pool, Please join another pool or create a new QuOn.");
                } else {
                    prepairJoinPoolPayload();
                }
            } else {

                String community = aAffiliation;

                if (mContext.getResources().getBoolean(R.bool.isShowCommunitySelection))
                    community = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");


                String driverNote;
                if (etDriverNotes.getText().toString().trim().length() <= 0)
                    driverNote = AppUtils.rc_null;
                else if (etDriverNotes.getText().toString().trim().length() > 0)
                    driverNote = etDriverNotes.getText().toString();
                else
                    driverNote = AppUtils.rc_null;

                String recipientlist = "";

                //TRIP TYPE
                String typeofTrip = "OneWay";

                String Get6UPayload = AppUtils.Get6UPayload(mPublicSearchItem.getTheAllData().split(AppUtils.char14), typeofTrip).toString();

                String newbookingPayload6U = AppUtils.GetUpdatedData6U(Get6UPayload.split(AppUtils.char14), typeofTrip, mPublicSearchItem.getTheAllData().split(AppUtils.char14), community, driverNote, recipientlist).toString();

                String appLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                StringBuilder lBookRydeLogTripRequest = new StringBuilder();
                // Language, "N" and the promo code follow the 6U payload, each separated by
                // char14; the promo code is last with no trailing separator.
                lBookRydeLogTripRequest.append(newbookingPayload6U).append(char14);
                lBookRydeLogTripRequest.append(appLanguage).append(char14);
                lBookRydeLogTripRequest.append("N").append(char14);
                lBookRydeLogTripRequest.append(mPromoCode);
                requestData("6U", lBookRydeLogTripRequest.toString());
            }
        }
    }


    private void prepareLyftPayload() {

        String affiliationId = aAffiliation;


        if (getResources().getBoolean(R.bool.isShowCommunitySelection))
            affiliationId = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");


        String driverNote;
        if (etDriverNotes.getText().toString().trim().length() <= 0)
            driverNote = AppUtils.rc_null;
        else if (etDriverNotes.getText().toString().trim().length() > 0)
            driverNote = etDriverNotes.getText().toString();
        else
            driverNote = AppUtils.rc_null;

        StringBuilder mTokenRequestStringBuilder = new StringBuilder();
        String mode = mLyftRide.getRideType();

        String provider = "lyftapis";
        String providername = "Lyft";
        String supportnum = "Lyftsupp";

        // Defaults to Lyft values; the case-insensitive match on "Uber Ride" switches all three
        // and makes mode carry ride type and product id joined by a caret.
        if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride")) {
            provider = "ubersupps";
            providername = "Uber";
            supportnum = "ubersupp";
            mode = mLyftRide.getRideType() + "^" + mLyftRide.getProductId();
        }

        String destinationAddress = AppUtils.aDestinationAddress.getAddressName();


        mTokenRequestStringBuilder.append(mLyftRide.getDistance());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mLyftRide.getDuration());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mLyftRide.getFare());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(provider);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(providername);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("+1" + joinPoolHeader);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(supportnum);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getAddressName());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getCity());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getState());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getCounty());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getZipcode());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getLat() + "," + AppUtils.aPickupAddress.getLng());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(destinationAddress);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getCity());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getState());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getCounty());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getZipcode());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getLat() + "," + AppUtils.aDestinationAddress.getLng());
        mTokenRequestStringBuilder.append(char14);

        String loggedInEmail;

        // When a caregiver JSON string is present it follows the email after a "|" in the same
        // field.
        if (AppUtils.mCareGiverRiderJsonString.length() > 0) {
            loggedInEmail = mPreferencesManager.getStringValue(AppUtils.EMAILID, "...") + "|" + AppUtils.mCareGiverRiderJsonString;
        } else {
            loggedInEmail = mPreferencesManager.getStringValue(AppUtils.EMAILID, "...");
        }

        mTokenRequestStringBuilder.append(loggedInEmail);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aTripPuTime);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aTripTravelDate);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "..."));
        mTokenRequestStringBuilder.append(char14);

        String aCpOperator = ServerUrl.baseUrl;
        // Drops the last character of the base URL, so one ending in "/" is sent without it. An
        // empty base URL would throw StringIndexOutOfBoundsException.
        String newCpOperator = aCpOperator.substring(0, aCpOperator.length() - 1);
        mTokenRequestStringBuilder.append(newCpOperator);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "..."));
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(affiliationId);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("1");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("...");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("US");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("US");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("...");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("0");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("0");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(driverNote);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("D");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mode);

        int calTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        int currentTime = Integer.parseInt(AppUtils.getCurrentTimeinMinutes());

        // Same-day rides within 20 minutes are "D", everything else "S"
        if (AppUtils.aTripTravelDate.equalsIgnoreCase(AppUtils.getCurrentDateMMDDYYYY()) && (calTime - currentTime) <= 20) {
            mTokenRequestStringBuilder.append(char14);
            mTokenRequestStringBuilder.append("D");
        } else {
            mTokenRequestStringBuilder.append(char14);
            mTokenRequestStringBuilder.append("S");
        }

        // The pickup date and time are also sent as Unix time after the D/S flag.
        final String uinxTime = AppUtils.convertDateAndTime24ToUnix(AppUtils.aTripTravelDate, AppUtils.aTripPuTime);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(uinxTime);//EPOCH SystemTime

        String appLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(appLanguage);

        BookLyftRide_6L mLyftRequestTask = new BookLyftRide_6L(mContext);

        // As with the log record, the request is dropped without notice when the home screen is
        // absent or the network is unavailable.
        if (HomeScreen.sHomeScreen != null) {
            if (HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext))
                mLyftRequestTask.requestData(mTokenRequestStringBuilder.toString(), true);
        }
    }

}
