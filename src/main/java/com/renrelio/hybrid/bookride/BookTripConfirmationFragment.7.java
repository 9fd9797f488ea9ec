package com.renrelio.hybrid.bookride;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

public class BookTripConfirmationFragment extends BaseFragment {

    private FragmentActivity mContext;
    private PreferencesManager mPreferencesManager;
    private String mFormatedFare;
    @BindView(R.id.ti_promocode)
    TextInputLayout ti_promocode;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.tvConfirmationText)
    TextView tvConfirmationText;
    @BindView(R.id.cbBookAsCareGiver)
    CheckBox cbBookAsCareGiver;
    @BindView(R.id.tvSubtitle)
    TextView tvSubtitle;
    @BindView(R.id.rlFare)
    RelativeLayout rlFare;
    @BindView(R.id.tvFareLabel)
    TextView tvFareLabel;
    @BindView(R.id.tvFare)
    TextView tvFare;
    @BindView(R.id.rlExistingOpenPool)
    RelativeLayout rlExistingOpenPool;
    @BindView(R.id.tvTravelDate)
    TextView tvTravelDate;
    @BindView(R.id.tvSupplierName)
    TextView tvSupplierName;
    private ArrayList<ContactBean> mInviteesList;


    private PublicSearchItem mPublicSearchItem;
    private boolean isMultiModalTrips;
    private String rcNull;
    String joinPoolHeader;
    String providerName;
    String mobilityNames;
    String pickupAddress;
    String dropOffAddress;
    String travelDate;
    String travelTime;
    String mobilityNamesTrimmed;


    public void createQuOn() {

        // A null or empty invitee list leaves this false, which sends the user to the invite
        // screen below instead of building a request.
        boolean isInvitesSelected = false;

        if (mInviteesList != null && mInviteesList.size() > 0) {
            for (int i = 0; i < mInviteesList.size(); i++) {
                if (mInviteesList.get(i).isSelected()) {
                    isInvitesSelected = true;
                }
            }
        }

        ArrayList<ContactBean> inviteesToQuOn = new ArrayList<>();
        String userNameFrom = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String userIsoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        // The user's own contact is always the first entry. Single quotes are stripped from the
        // stored name, and an empty name becomes "Unknown Number".
        ContactBean userContact = new ContactBean();
        userContact.setName(userNameFrom != null && userNameFrom.length() > 0 ? userNameFrom.replaceAll("'", "") : "Unknown Number");
        userContact.setPhoneNo(joinPoolHeader);
        userContact.setIsoPhoneNo(userIsoCode);
        userContact.setRegistered(true);
        inviteesToQuOn.add(userContact);
        if (isInvitesSelected) {
            for (int i = 0; i < mInviteesList.size(); i++) {
                if (mInviteesList.get(i).isSelected()) {
                    inviteesToQuOn.add(mInviteesList.get(i));
                }
            }
            if (inviteesToQuOn.size() < 1) {
                AppUtils.showToast(mContext.getString(R.string.quonmusthaveonemember), mContext);
                return;
            }
        }

        // With no invitee selected, no request is sent. The invite-friends screen opens with the
        // "database" payload and this method ends.
        if (!isInvitesSelected) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("createquonpayload", "database");
            ((BaseActivity) mContext).loadFragment(bundle, "invitefriends");
            return;
        }

        String requestTypeCode = "26C";
        // The first member (the user) gets "Y" for all three flags, the others "N", "N", "W"
        String includeSelfInQuOn = "Y";
        String allowMembersQuOn = "Y";
        String waitForAllMembers = "Y";

        // Payload layout: the app prefix, then one record per member. Fields within a record are
        // separated by char14 and each record ends with char15. The field order must match what
        // the receiver of request 26C expects.
        StringBuilder TripsData = new StringBuilder();
        TripsData.append("com.RenreLio.FeonixRide");
        TripsData.append(AppUtils.char15);

        // Record 0 is the user: phone, user id and the stored ISO code as country code. Every
        // other member sends AppUtils.rc_null in place of a user id.
        for (int i = 0; i < inviteesToQuOn.size(); i++) {
            String countryCode = AppUtils.rc_null;
            if (i == 0) {
                TripsData.append(joinPoolHeader); // phone
                TripsData.append(AppUtils.char14);
                TripsData.append(userId); // user id
                TripsData.append(AppUtils.char14);

                countryCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
            } else {
                TripsData.append(inviteesToQuOn.get(i).getPhoneNo()); // phone
                TripsData.append(AppUtils.char14);


                String phoneNoIso = inviteesToQuOn.get(i).getIsoPhoneNo();
                // The country code is the text before the first "." of the ISO phone value (for
                // example "ab.cd" gives "ab"). With no "." it stays AppUtils.rc_null.
                if (phoneNoIso != null && phoneNoIso.length() > 0 && phoneNoIso.contains(".")) {
                    String[] separated = phoneNoIso.split("\\.");
                    countryCode = separated[0];
                }

                TripsData.append(AppUtils.rc_null);
                TripsData.append(AppUtils.char14);
            }
            TripsData.append(countryCode); // Country code
            TripsData.append(AppUtils.char14);
            // Every member gets the same travel date and pickup time.
            TripsData.append(AppUtils.aTripTravelDate); // Travel Date
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aTripPuTime);// Travel Time
            TripsData.append(AppUtils.char14);

            // Only the user's record carries the full pickup address. Other members get rcNull
            // placeholders and a latitude of "0", but keep the pickup country code.
            if (i == 0) {
                TripsData.append(AppUtils.aPickupAddress.getAddressName());// Pick Up Address Name
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getCity());// Pick Up Address City
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getZipcode());//Pick Up Address Zip
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getState());// Pick Up State
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getCountryCode()); //Country Code
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getLat());//LAT
                TripsData.append(AppUtils.char14);
            } else {
                TripsData.append(rcNull); // PUAN
                TripsData.append(AppUtils.char14);
                TripsData.append(rcNull);  // PUCity
                TripsData.append(AppUtils.char14);
                TripsData.append(rcNull);  // PUZip
                TripsData.append(AppUtils.char14);
                TripsData.append(rcNull);  // PUST
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getCountryCode());
                TripsData.append(AppUtils.char14);
                TripsData.append("0");  // PULAT
                TripsData.append(AppUtils.char14);
            }
            // Longitude follows the same rule: the real value for the user, "0" for everyone else.
            TripsData.append(i == 0 ? AppUtils.aPickupAddress.getLng() : "0");  // PULNG
            TripsData.append(AppUtils.char14);
            // The destination is identical in every record.
            TripsData.append(AppUtils.aDestinationAddress.getAddressName());  // DOAN
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getCity());  // DOCity
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getZipcode());  // DOZip
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getState());  // DOST
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getCountryCode());  // Country Code
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getLat());  // DOLAT
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getLng());  // DOLNG
            TripsData.append(AppUtils.char14);
            TripsData.append(includeSelfInQuOn); // ISQ
            TripsData.append(AppUtils.char14);
            TripsData.append(allowMembersQuOn);
            TripsData.append(AppUtils.char14);
            TripsData.append(waitForAllMembers); // TISPP
            TripsData.append(AppUtils.char14);
            TripsData.append(rcNull);  // AGN
            TripsData.append(AppUtils.char14);
            TripsData.append("N");  // ISAPIA
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.mQuOnType);  // QUONT
            TripsData.append(AppUtils.char15);


            // This reset must come after the first record is appended, so only the user gets Y/Y/Y
            // and every later record gets N/N/W.
            includeSelfInQuOn = "N";
            allowMembersQuOn = "N";
            waitForAllMembers = "W";
        }
        // The user's record is always written, so there is always a trailing char15 here to drop.
        TripsData.setLength(TripsData.length() - 1);

        requestData(requestTypeCode, TripsData.toString());
    }

    public void intiview(View view) {
        // This is reset on every call; only the multi-modal branch at the end sets it back to
        // true.
        isMultiModalTrips = false;
        // Status bar colouring needs API 21 or higher.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = mContext.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.darkgrey));
        }
        ((BaseActivity) mContext).setPageTitle(getString(R.string.app_name));
        // The fare string must parse as a double. A null or non-numeric value throws here before
        // any view is filled.
        double fare = Double.parseDouble(mPublicSearchItem.getFare());
        fare = AppUtils.round(fare, 2);
        tvFareLabel.setText(getString(R.string.fare) + ":");
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
            // Locale.US keeps "." as the decimal separator whatever the device locale is. In
            // pt1trips mode the fare is shown bare, with no "$" and no zero check.
            mFormatedFare = String.format(Locale.US, "%.2f", fare);
        } else {
            mFormatedFare = String.format(Locale.US, "%.2f", fare);
            // Outside pt1trips, a fare of zero or less shows the call-for-detail label instead;
            // otherwise 12.5 becomes "$12.50".
            if (fare <= 0) {
                mFormatedFare = AppUtils.mCallForDetailLabel;
            } else {
                mFormatedFare = "$" + mFormatedFare;
            }
        }

        // Order matters here. Any mode other than "private", or a trip with canBookTrip "N", gets
        // the plain Book Trip label. So "Book Recurring Trip" is reached only in private or null
        // mode with a bookable trip.
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
            btnNext.setText("Invite Friends");
        } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
            btnNext.setText("Join Pool");
        } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("PostToMarketPlace")) {
            btnNext.setText("Post To MarketPlace");
        } else if ((AppUtils.isPublicTripOrPrivate != null && !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("private"))
                || mPublicSearchItem.getCanBookTrip().equalsIgnoreCase("N")) {
            btnNext.setText(getString(R.string.txt_Book_Trip));
        } else if (AppUtils.isRecurringTrip) {
            btnNext.setText("Book Recurring Trip");
        } else {
            btnNext.setText(getString(R.string.txt_Book_Trip));
        }

        tvSubtitle.setText(R.string.confirmation);
        providerName = mPublicSearchItem.getProvider();
        mobilityNames = AppUtils.mobilityNames;

        // pt1trips takes the client addresses. Other modes take the pickup address name; if there
        // is no destination, dropOffAddress keeps whatever value it already held.
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
            pickupAddress = AppUtils.aClientPickupAddress.getAddress();
            dropOffAddress = AppUtils.aClientDropOffAddress.getAddress();
            if (AppUtils.isRecurringTrip) {
                rlFare.setVisibility(View.VISIBLE);
                btnNext.setText(getString(R.string.txt_book_Recurring_Trip));
            }
        } else {
            pickupAddress = AppUtils.aPickupAddress.getAddressName();
            if (AppUtils.aDestinationAddress != null) {
                dropOffAddress = AppUtils.aDestinationAddress.getAddressName();
            }
        }
        travelDate = AppUtils.aTripTravelDate;
        travelTime = AppUtils.aTripPuTime;
        mobilityNamesTrimmed = mobilityNames;

        // Drop a trailing comma from the mobility list
        try {
            // Only a trailing comma is removed, for example "A,B," becomes "A,B". Any exception is
            // printed and the untrimmed value is kept.
            if (mobilityNames != null && mobilityNames.length() > 0) {
                if (mobilityNames.contains(",")) {
                    if (mobilityNamesTrimmed.substring(mobilityNamesTrimmed.length() - 1).equalsIgnoreCase(",")) {
                        mobilityNamesTrimmed = mobilityNamesTrimmed.substring(0, mobilityNamesTrimmed.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // JoinPool Data Binding
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
            providerName = mPublicSearchItem.getProvider();
            mobilityNames = "";
            pickupAddress = mPublicSearchItem.getPickUpAddress();
            dropOffAddress = mPublicSearchItem.getDropOffAddress();
            travelDate = mPublicSearchItem.getTravelDate();
            travelTime = mPublicSearchItem.getDoTime();
            mobilityNamesTrimmed = mobilityNames;
        }

        // The recurring text is built from the raw provider name. The Lyft/Uber renaming further
        // down runs later and affects only the supplier label.
        if (AppUtils.isRecurringTrip) {
            if (mobilityNames != null && mobilityNames.length() > 0 && !mobilityNames.equalsIgnoreCase(AppUtils.rc_null)) {
                tvConfirmationText.setText(Html.fromHtml("You are traveling on <br><p>" + providerName + " with a " + mobilityNamesTrimmed + "</p>" + "From " + pickupAddress + "<br><p>To " + dropOffAddress + "</p>Starting " + AppUtils.aRecurringTripStartDate + "</p> to " + AppUtils.aRecurringTripEndDate + "<br><br> Fare " + mFormatedFare + "<br>"));
            } else {
                tvConfirmationText.setText(Html.fromHtml("You are traveling on <br><p>" + providerName + "</p>" + "From " + pickupAddress + "<br><p>To " + dropOffAddress + "</p>Starting " + AppUtils.aRecurringTripStartDate + "</p> to " + AppUtils.aRecurringTripEndDate + "<br><br>Fare " + mFormatedFare + "<br>"));
            }
        } else {

            if (AppUtils.isPublicTripOrPrivate != null && (AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool") || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon"))) {
                tvConfirmationText.setText(Html.fromHtml("You are traveling on"));
            } else {
                tvConfirmationText.setText("You are traveling on");
            }
        }


        tvConfirmationText.setLinkTextColor(getResources().getColor(R.color.semidarkgrey));


        // The caregiver checkbox is shown if the build resource enables it, or else if the stored
        // preference is "Y".
        if (mContext.getResources().getBoolean(R.bool.isCareGiverAvailable)) {
            cbBookAsCareGiver.setVisibility(View.VISIBLE);
        } else {
            if (mPreferencesManager.getStringValue(AppUtils.IscaregiverEnabled, "").equalsIgnoreCase("Y")) {
                cbBookAsCareGiver.setVisibility(View.VISIBLE);
            } else {
                cbBookAsCareGiver.setVisibility(View.GONE);
            }
        }

        ti_promocode.setVisibility(View.VISIBLE);

        // The brand word goes first by default and last when the app language is "es". For
        // example, "Lyft Ride" becomes "Lyft " followed by the localized ride text.
        if (providerName.length() > 0 && providerName.equalsIgnoreCase("Lyft Ride")) {
            providerName = "Lyft " + getString(R.string.txt_Lyft_Uber_Ride);
            if (mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "").equalsIgnoreCase("es")) {
                providerName = getString(R.string.txt_Lyft_Uber_Ride) + " Lyft";
            }
        } else if (providerName.length() > 0 && providerName.equalsIgnoreCase("Uber Ride")) {
            providerName = "Uber " + getString(R.string.txt_Lyft_Uber_Ride);
            if (mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "").equalsIgnoreCase("es")) {
                providerName = getString(R.string.txt_Lyft_Uber_Ride) + " Uber";
            }
        }
// CreateOpenPool
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
            rlExistingOpenPool.setVisibility(View.VISIBLE);
            loadCreateQuOnData(false, true, true);
        }
        // Join pool
        else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
            rlExistingOpenPool.setVisibility(View.VISIBLE);
            loadExistingQuOnData();
        }
        // Regular booking
        else if ((AppUtils.isPublicTripOrPrivate == null || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("private") || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("PostToMarketPlace") || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips"))
                && !mPublicSearchItem.getCanBookTrip().equalsIgnoreCase("N")) {
            rlExistingOpenPool.setVisibility(View.VISIBLE);
            loadBookTripData(false);
            if (mobilityNames != null && mobilityNames.length() > 0 && !mobilityNames.equalsIgnoreCase(AppUtils.rc_null)) {
                tvSupplierName.setText(providerName + "\nwith a " + mobilityNamesTrimmed);
            } else {
                tvSupplierName.setText(providerName);
            }
            // The provider is checked on the search item because providerName may already have
            // been rewritten above. Uber shows the estimate instead of the formatted fare.
            if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride")) {
                tvFare.setText(mPublicSearchItem.getEstimateFare());
            } else {
                tvFare.setText(mFormatedFare);
            }
            tvSupplierName.setVisibility(View.VISIBLE);
            tvFare.setVisibility(View.VISIBLE);
            if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
                // A recurring pt1trips booking hides the fare and date and reuses the fare label
                // for start date, end date and selected weekdays.
                if (AppUtils.isRecurringTrip) {
                    tvFare.setVisibility(View.GONE);
                    tvTravelDate.setVisibility(View.GONE);
                    tvFareLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    String aRecurringTripSelectedDays = AppUtils.getSelectedDaysOfWeek(AppUtils.aRecurringTripSelectedDays);
                    tvFareLabel.setText(Html.fromHtml("<b>Start Date: </b>" + AppUtils.convertDateToDMMM(AppUtils.aRecurringTripStartDate) + "<br><b>End Date: </b>" + AppUtils.convertDateToDMMM(AppUtils.aRecurringTripEndDate) + "<br><font color='#059e6a'>" + aRecurringTripSelectedDays + "</font>"));
                }
            }
        }
        // Multi-modal trip
        else {
            // Multi-modal: the supplier name is set but kept hidden, and the caregiver checkbox is
            // greyed.
            rlExistingOpenPool.setVisibility(View.VISIBLE);
            tvTravelDate.setText(AppUtils.convertDateToEMMM(AppUtils.aTripTravelDate));
            if (mobilityNames != null && mobilityNames.length() > 0 && !mobilityNames.equalsIgnoreCase(AppUtils.rc_null))
                tvSupplierName.setText(providerName + "\nwith a " + mobilityNamesTrimmed);
            else
                tvSupplierName.setText(providerName);

            if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride"))
                tvFare.setText(mPublicSearchItem.getEstimateFare());
            else
                tvFare.setText(mFormatedFare);
            tvSupplierName.setVisibility(View.GONE);
            tvFare.setVisibility(View.VISIBLE);
            cbBookAsCareGiver.setTextColor(mContext.getResources().getColor(R.color.gray));
            isMultiModalTrips = true;
            loadMultiModalConfirmation();
        }
    }
}
