package com.renrelio.hybrid.bookride;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.ServerUrl;
import com.renrelio.hybrid.bookride.objects.LyftRide;
import com.renrelio.hybrid.bookride.objects.MultiModalItem;
import com.renrelio.hybrid.bookride.objects.MultiModalItemList;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;
import org.osmdroid.views.MapView;

/**
 * Confirms a trip before booking. The Next button checks the caregiver details and the promo code,
 * then builds one request string chosen by trip kind and button label. Replies are routed by their
 * request type code.
 */
public class BookTripConfirmationFragment extends BaseFragment {

    @BindView(R.id.et_PromoCode)
    EditText et_PromoCode;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.cbBookAsCareGiver)
    CheckBox cbBookAsCareGiver;
    @BindView(R.id.llCareGiverDetails)
    LinearLayout llCareGiverDetails;
    @BindView(R.id.et_FirstName)
    EditText etFirstName;
    @BindView(R.id.et_LastName)
    EditText etLastName;
    @BindView(R.id.et_MobileNumber)
    EditText etMobileNumber;
    @BindView(R.id.et_EmailId)
    EditText etEmailId;

    @BindView(R.id.etDriverNotes)
    EditText etDriverNotes;
    MapView mOsmMapView;
    private FragmentActivity mContext;

    private PublicSearchItem mPublicSearchItem;
    private PreferencesManager mPreferencesManager;
    private String mPromoCode;
    private String char14;

    @OnClick(R.id.btn_next)
    public void onNextClick() {
        // Blocks repeat taps for two seconds so one confirmation cannot send duplicate requests.
        // The timer re-enables the button whatever happens next, including the early returns on
        // failed checks.
        btnNext.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnNext.setEnabled(true);
            }
        }, 2000);

        // Cleared before anything else so caregiver details from an earlier tap cannot ride along
        // when this tap fails a check or the box is unchecked.
        AppUtils.mCareGiverRiderJsonString = "";

        if (cbBookAsCareGiver.isChecked()) {
            llCareGiverDetails.setVisibility(View.VISIBLE);

            if (etFirstName.getText().toString().trim().length() == 0) {
                AppUtils.showToast(getString(R.string.txt_cg_enter_fname), mContext);
                return;
            }

            if (etLastName.getText().toString().trim().length() == 0) {
                AppUtils.showToast(getString(R.string.txt_cg_enter_lname), mContext);
                return;
            }

            // Strips leading zeros but keeps a lone zero, because (?!$) stops the match before the
            // last character. For example "05551234567" becomes "5551234567" (10 characters,
            // accepted), and "000" becomes "0".
            String mobileNumber = etMobileNumber.getText().toString().trim().replaceFirst("^0+(?!$)", "");
            if (mobileNumber.length() <= 0) {
                AppUtils.showToast(getString(R.string.txt_cg_enter_phone_number), mContext);
                return;
            } else {
                // After the zeros are stripped, the number must be exactly 10 characters. Only the
                // length is checked here.
                if (mobileNumber.length() != 10) {
                    AppUtils.showToast(getString(R.string.txt_cg_enter_phone_number_error), mContext);
                    return;
                }
            }

            // Email is optional and is validated only when something other than spaces was typed.
            if (etEmailId.getText().toString().trim().length() > 0) {
                if (!AppUtils.isValidEmail(etEmailId.getText().toString())) {
                    AppUtils.showToast(getString(R.string.txt_cg_enter_email_address_error), mContext);
                    return;
                }
            }

            // Pipe-joined first|last|phone|email. An empty email leaves a trailing pipe, e.g.
            // "Ann|Lee|5551234567|".
            AppUtils.mCareGiverRiderJsonString = etFirstName.getText().toString().trim() + "|"
                    + etLastName.getText().toString().trim() + "|"
                    + mobileNumber + "|"
                    + etEmailId.getText().toString().trim();

        } else {
            llCareGiverDetails.setVisibility(View.GONE);
            AppUtils.mCareGiverRiderJsonString = "";
        }


        // Promo rules: empty means no promo and passes, a length of 1 or more than 12 is rejected,
        // and 2 to 12 characters are accepted.
        mPromoCode = et_PromoCode.getText().toString().trim();
        if (mPromoCode.length() == 1) {
            AppUtils.showAlertDialog(mContext, getString(R.string.txt_promo_code_error_msg));
        } else if (mPromoCode.length() > 12) {
            AppUtils.showAlertDialog(mContext, getString(R.string.txt_promo_code_error_msg));
        } else {
            if (mPublicSearchItem.isLyftRide()) {
                if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride")) {
                    // Only a stored "N" opens the authorisation dialog. A missing key reads as ""
                    // and goes straight to the payload.
                    if (mPreferencesManager.getStringValue(AppUtils.ISAUTHORISEDTOUBER, "").equalsIgnoreCase("N")) {
                        showUberAuthDialog();
                    } else {
                        prepareLyftPayload();
                    }
                } else {
                    prepareLyftPayload();
                }
            } else {
                /**
                 * Round Trip 1st service request
                 */
                if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
                    // The first request of a round trip shows a confirmation popup here instead of
                    // sending anything.
                    showRoundTripConfirmationPopup();
                } else {

                    // Routing depends on the button's visible label. Changing these label texts
                    // changes which request is built.
                    if (btnNext.getText().toString().equalsIgnoreCase("Post To MarketPlace")) {
                        preparePostToMarketPlacePayload();
                    } else if (btnNext.getText().toString().equalsIgnoreCase("Email Trip")) {

                        String prefCommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
                        // 6PR fields in order: user id, email, pickup, destination, date, pickup
                        // time, fare, empty marker, time, service id, supplier id, preferred
                        // community. A missing user id or email is sent as "...".
                        String strRequestData = mPreferencesManager.getStringValue(AppUtils.USERID, "...")
                                + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.EMAILID, "...")
                                + AppUtils.char14 + AppUtils.aPickupAddress.getAddressName()
                                + AppUtils.char14 + AppUtils.aDestinationAddress.getAddressName()
                                + AppUtils.char14 + AppUtils.aTripTravelDate
                                + AppUtils.char14 + AppUtils.aTripPuTime
                                + AppUtils.char14 + mPublicSearchItem.getFare()
                                + AppUtils.char14 + AppUtils.rc_null
                                + AppUtils.char14 + mPublicSearchItem.getTime()
                                + AppUtils.char14 + mPublicSearchItem.getServiceId()
                                + AppUtils.char14 + mPublicSearchItem.getSupplierId()
                                + AppUtils.char14 + prefCommunity;

                        requestData("6PR", strRequestData);

                    } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("public")) {
                        String prefCommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");

                        String strDriverNotes = AppUtils.rc_null;
                        // Blank notes are sent as the empty marker. Otherwise the raw, untrimmed
                        // text is sent.
                        if (etDriverNotes.getText().toString().trim().length() <= 0) {
                            strDriverNotes = AppUtils.rc_null;
                        } else if (etDriverNotes.getText().toString().trim().length() > 0) {
                            strDriverNotes = etDriverNotes.getText().toString();
                        }

                        StringBuilder stringBuilder = new StringBuilder();
                        MultiModalItemList multiModalItemList = mPublicSearchItem.getTheMultiModalData();
                        // Adds one record per leg whose ticket flag is "Y" or "N". Legs with a
                        // null, empty or other flag add nothing. Each record has fields 0 to 47,
                        // each followed by char14, then the promo code closed by AppUtils.char12.
                        for (int i = 0; i < multiModalItemList.getMultiModalItem().size(); i++) {

                            MultiModalItem aMultiModalItem = multiModalItemList.getMultiModalItem().get(i);
                            if (aMultiModalItem.getIsTicketOrPass() != null && aMultiModalItem.getIsTicketOrPass().length() > 0 && aMultiModalItem.getIsTicketOrPass().equalsIgnoreCase("Y")) {
                                System.out.println("Public MultiLeg Ditance :: " + aMultiModalItem.getDistance());

                                // String.split drops trailing empty strings, so the arrays can be
                                // shorter than their source field count. This branch reads
                                // elements up to 2 of the service data and up to 13 of the leg
                                // request data.
                                String[] leg1SelectedServiceData = aMultiModalItem.getSelectedServiceData().split(char14);
                                String[] leg2RequestData = aMultiModalItem.getLeg2gRequestData().split(char14);

                                stringBuilder.append(aMultiModalItem.getDistance()).append(char14);  //0
                                stringBuilder.append(aMultiModalItem.getTraveltime()).append(char14); //1

                                stringBuilder.append(aMultiModalItem.getSelectedServiceFare()).append(char14);//2

                                // Fields 3 and 4 both take element 2 of the selected service data.
                                stringBuilder.append(leg1SelectedServiceData[2]).append(char14);//3 supplieruserid
                                stringBuilder.append(leg1SelectedServiceData[2]).append(char14);//4 supplierid
                                stringBuilder.append(AppUtils.rc_null).append(char14); //5 issocial
                                stringBuilder.append(leg1SelectedServiceData[1]).append(char14);//6 serviceid
                                stringBuilder.append(AppUtils.rc_null).append(char14); //7 embarkingpointid

                                stringBuilder.append(leg2RequestData[0]).append(char14); //8 CustmerName
                                stringBuilder.append(leg2RequestData[1]).append(char14); //9 NoOfPessangers
                                stringBuilder.append(leg2RequestData[2]).append(char14); //10 PicupUnit
                                stringBuilder.append(leg2RequestData[3]).append(char14); //11 PicupAddress
                                stringBuilder.append(leg2RequestData[4]).append(char14); //12 DestinationUnit
                                stringBuilder.append(leg2RequestData[5]).append(char14); //13 DestinationAddress
                                stringBuilder.append(leg2RequestData[6]).append(char14); //14 TravelDate
                                stringBuilder.append(leg2RequestData[7]).append(char14); //15 TravelTime
                                stringBuilder.append(leg2RequestData[8]).append(char14); //16 PageFrom
                                stringBuilder.append(leg2RequestData[9]).append(char14); //17 DistanceTime
                                stringBuilder.append(leg2RequestData[10]).append(char14); //18 EmailId
                                stringBuilder.append(leg2RequestData[11]).append(char14); //19 SelectionDateTime
                                String pictureUrl = leg2RequestData[12];

                                // Field 20 is the user's phone. For a caregiver booking it is
                                // followed by "|" and the caregiver string, e.g.
                                // "5550001111|Ann|Lee|5551234567|".
                                stringBuilder.append(AppUtils.mCareGiverRiderJsonString.length() > 0 ? HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "") + "|"
                                        + AppUtils.mCareGiverRiderJsonString : HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "")).append(char14);//20 MobileNo
                                stringBuilder.append(pictureUrl).append(char14); //21 iImageUrl
                                stringBuilder.append(leg2RequestData[13]).append(char14); //22 appName
                                stringBuilder.append(strDriverNotes).append(char14);//23 tDriverNotes
                                stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "")).append(char14);//24 iRiderId
                                stringBuilder.append(ServerUrl.baseUrl).append(char14); //25 BaseServerURL
                                stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "")).append(char14);//26 Rideruserid
                                stringBuilder.append("FeonixRide").append(char14); //27 AppName
                                stringBuilder.append(mPreferencesManager.getIntValue(AppUtils.USERTYPE, 1)).append(char14);//28
                                stringBuilder.append(AppUtils.rc_null).append(char14); //29 Wheelchar
                                stringBuilder.append(AppUtils.aPickupAddress.getCountryCode()).append(char14); //30 CUntryCode
                                stringBuilder.append(AppUtils.aPickupAddress.getCountryCode()).append(char14); //31 MobRegCountryCodeRider
                                stringBuilder.append(AppUtils.rc_null).append(char14); //32 tousername
                                stringBuilder.append("U").append(char14); //33 TripBy
                                stringBuilder.append(AppUtils.aOtherMobilities).append(char14);//34 otherMobilities
                                stringBuilder.append(" ").append(char14);//35 Luggage
                                stringBuilder.append("0").append(char14);//36 supplierRiderPhone
                                stringBuilder.append("").append(char14);//37 leg1tripinfo
                                stringBuilder.append(aMultiModalItem.getLegDoTime()).append(char14);//38 leg2dotime
                                stringBuilder.append("").append(char14);//39 doserviceid
                                stringBuilder.append("").append(char14);//40 leg2PickupDeatils
                                stringBuilder.append("D").append(char14); //41 forms Source Type
                                stringBuilder.append("Y").append(char14); //42 IfPublicTransport
                                stringBuilder.append("Y|" + aMultiModalItem.getqCardId()).append(char14);//43 ticketOrPassInfo
                                // The leg number is the loop index, so skipped legs still count
                                // and the numbers can have gaps.
                                stringBuilder.append(String.valueOf(i)).append(char14); //44 LegNo
                                // Field 45 is element 33 of the search item's full data. That data
                                // must split into at least 34 elements.
                                stringBuilder.append(mPublicSearchItem.getTheAllData().split(char14)[33]).append(char14);//45 AllData
                                String appDefaultLang = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                                stringBuilder.append(appDefaultLang).append(char14);//46 lang
                                stringBuilder.append("N").append(char14);//47 isPaymentMerchent
                                // The promo code, possibly empty, closes the record with
                                // AppUtils.char12 instead of char14.
                                stringBuilder.append(mPromoCode).append(AppUtils.char12);
                            } else if (aMultiModalItem.getIsTicketOrPass() != null && aMultiModalItem.getIsTicketOrPass().length() > 0 && aMultiModalItem.getIsTicketOrPass().equalsIgnoreCase("N")) {

                                System.out.println("MultiLeg Ditance :: " + aMultiModalItem.getDistance());

                                String[] leg1SelectedServiceData = aMultiModalItem.getSelectedServiceData().split(char14);
                                String[] leg2RequestData = aMultiModalItem.getLeg2gRequestData().split(char14);
                                LyftRide mLyftRide = aMultiModalItem.getLyftRideItem();

                                // This match is case-sensitive, while the next check lowercases
                                // the name first.
                                if (aMultiModalItem.getSelectedServiceNameFare().contains("Lyft")) {
                                    stringBuilder.append(aMultiModalItem.getDistance()).append(char14); //0
                                    stringBuilder.append(AppUtils.getTravelTimeInMinute(aMultiModalItem.getTraveltime())).append(char14);  //1
                                    stringBuilder.append(mLyftRide.getFare()).append(char14);//2
                                    stringBuilder.append("lyftapis").append(char14); //3 supplierUserId
                                    stringBuilder.append("Lyft").append(char14); //4 SupplierId
                                    // On these provider branches, field 5 carries the user's
                                    // phone.
                                    stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERPHONE, "")).append(char14); //5 IsSocial
                                    stringBuilder.append("LYFTSUPP").append(char14); //6 serviceid
                                    stringBuilder.append(AppUtils.rc_null).append(char14);//7 embarkingpointid
                                } else {
                                    boolean isUberTrip = aMultiModalItem.getSelectedServiceNameFare().toLowerCase().contains("uber");
                                    stringBuilder.append(aMultiModalItem.getDistance()).append(char14); //0
                                    if (isUberTrip) {
                                        stringBuilder.append(AppUtils.getTravelTimeInMinute(aMultiModalItem.getTraveltime())).append(char14);  //1
                                        stringBuilder.append(mLyftRide.getFare()).append(char14);//2
                                        stringBuilder.append("ubersupps").append(char14); //3 supplierUserId
                                        stringBuilder.append("Uber").append(char14); //4 SupplierId
                                        stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERPHONE, "")).append(char14); //5 IsSocial
                                        stringBuilder.append("ubersupp").append(char14); //6 serviceid
                                        stringBuilder.append(AppUtils.rc_null).append(char14);//7 embarkingpointid
                                    } else {
                                        stringBuilder.append(aMultiModalItem.getTraveltime()).append(char14);  //1
                                        // Other services take fields 2 to 7 from elements 4 to 9
                                        // of the selected service data.
                                        stringBuilder.append(leg1SelectedServiceData[4]).append(char14);//2
                                        stringBuilder.append(leg1SelectedServiceData[5]).append(char14); //3 supplierUserId
                                        stringBuilder.append(leg1SelectedServiceData[6]).append(char14); //4 SupplierId
                                        stringBuilder.append(leg1SelectedServiceData[7]).append(char14); //5 IsSocial
                                        stringBuilder.append(leg1SelectedServiceData[8]).append(char14); //6 serviceid
                                        stringBuilder.append(leg1SelectedServiceData[9]).append(char14);//7 embarkingpointid
                                    }
                                }
                                stringBuilder.append(leg2RequestData[0]).append(char14); //8 CustmerName
                                stringBuilder.append(leg2RequestData[1]).append(char14); //9 NoOfPessangers
                                stringBuilder.append(leg2RequestData[2]).append(char14); //10 PicupUnit
                                stringBuilder.append(leg2RequestData[3]).append(char14); //11 PicupAddress
                                stringBuilder.append(leg2RequestData[4]).append(char14); //12 DestinationUnit
                                stringBuilder.append(leg2RequestData[5]).append(char14); //13 DestinationAddress
                                stringBuilder.append(leg2RequestData[6]).append(char14); //14 TravelDate
                                stringBuilder.append(leg2RequestData[7]).append(char14); //15 TravelTime
                                stringBuilder.append(leg2RequestData[8]).append(char14); //16 PageFrom
                                stringBuilder.append(leg2RequestData[9]).append(char14); //17 DistanceTime
                                stringBuilder.append(leg2RequestData[10]).append(char14); //18 EmailId
                                stringBuilder.append(leg2RequestData[11]).append(char14); //19 SelectionDateTime
                                String pictureUrl = leg2RequestData[12];

                                stringBuilder.append(AppUtils.mCareGiverRiderJsonString.length() > 0 ? HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "") + "|"
                                        + AppUtils.mCareGiverRiderJsonString : HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "")).append(char14);//20 MobileNo
                                stringBuilder.append(pictureUrl).append(char14); //21 iImageUrl
                                stringBuilder.append(leg2RequestData[13]).append(char14); //22 appName
                                stringBuilder.append(strDriverNotes).append(char14);//23 tDriverNotes
                                stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "")).append(char14);//24 iRiderId
                                stringBuilder.append(ServerUrl.baseUrl).append(char14); //25 BaseServerURL
                                stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "")).append(char14);//26 Rideruserid
                                stringBuilder.append("FeonixRide").append(char14); //27 AppName
                                stringBuilder.append(mPreferencesManager.getIntValue(AppUtils.USERTYPE, 1)).append(char14);//28
                                stringBuilder.append(AppUtils.rc_null).append(char14); //29 Wheelchar
                                stringBuilder.append(AppUtils.aPickupAddress.getCountryCode()).append(char14); //30 CUntryCode
                                stringBuilder.append(AppUtils.aPickupAddress.getCountryCode()).append(char14); //31 MobRegCountryCodeRider
                                stringBuilder.append(AppUtils.rc_null).append(char14); //32 tousername
                                // TripBy is "U" for the two provider branches, or when element 24
                                // is "Y" together with element 27 or 29. Otherwise it is "T".
                                // Short-circuiting means elements 24 to 29 are read only for other
                                // services.
                                if (aMultiModalItem.getSelectedServiceNameFare().contains("Lyft")
                                        || aMultiModalItem.getSelectedServiceNameFare().toLowerCase().contains("uber")
                                        || (leg1SelectedServiceData[24].equalsIgnoreCase("Y") && leg1SelectedServiceData[27].equalsIgnoreCase("Y"))
                                        || (leg1SelectedServiceData[24].equalsIgnoreCase("Y") && leg1SelectedServiceData[29].equalsIgnoreCase("Y"))) {
                                    stringBuilder.append("U").append(char14); //33 TripBy
                                } else {
                                    stringBuilder.append("T").append(char14); //33 TripBy
                                }
                                stringBuilder.append(AppUtils.aOtherMobilities).append(char14);//34 otherMobilities
                                if (aMultiModalItem.getSelectedServiceNameFare().contains("Lyft")) {
                                    // The ride type followed by "|0|" goes in the luggage field.
                                    // The branch after this one also appends the product id.
                                    stringBuilder.append(mLyftRide.getRideType() + "|0|").append(char14);//35 Luggage
                                    stringBuilder.append(getTypeAndTimeStamp(aMultiModalItem.getBoxdisptime())).append(char14);//36 supplierRiderPhone
                                } else if (aMultiModalItem.getSelectedServiceNameFare().toLowerCase().contains("uber")) {
                                    stringBuilder.append(mLyftRide.getRideType() + "|0|" + mLyftRide.getProductId()).append(char14);//35 Luggage
                                    stringBuilder.append(getTypeAndTimeStamp(aMultiModalItem.getBoxdisptime())).append(char14);//36 supplierRiderPhone
                                } else {
                                    stringBuilder.append("").append(char14);//35 Luggage
                                    // Field 36 is "0" for services other than the two providers.
                                    stringBuilder.append("0").append(char14);
                                }
                                stringBuilder.append("").append(char14);//37 leg1tripinfo
                                stringBuilder.append(aMultiModalItem.getLegDoTime()).append(char14);//38 leg2dotime
                                stringBuilder.append("").append(char14);//39 doserviceid
                                stringBuilder.append("").append(char14);//40 leg2PickupDeatils
                                stringBuilder.append("D").append(char14); //41 forms Source Type
                                stringBuilder.append("Y").append(char14); //42 IfPublicTransport
                                // Legs without a ticket or pass send "N|" plus the empty marker,
                                // unlike the "Y|" plus card id used above.
                                stringBuilder.append("N|" + AppUtils.rc_null).append(char14);//43 ticketOrPassInfo
                                stringBuilder.append(String.valueOf(i)).append(char14); //44 LegNo
                                stringBuilder.append(mPublicSearchItem.getTheAllData().split(char14)[33]).append(char14);//45 All
                                String appDefaultLang = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                                stringBuilder.append(appDefaultLang).append(char14);//46 lang
                                stringBuilder.append("N").append(char14);//47 isPaymentMerchent
                                stringBuilder.append(mPromoCode).append(AppUtils.char12);
                            }


                        }
                        // Removes the final AppUtils.char12 terminator. If no leg qualified, the
                        // builder is empty and setLength(-1) throws
                        // StringIndexOutOfBoundsException.
                        stringBuilder.setLength(stringBuilder.length() - 1);

                        requestData("6MR", stringBuilder.toString());
                    } else {
                        prepareDailyTripBookingPayload();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view gets the fragment's pause so it stops its own work. mOsmMapView must be
        // non-null by now.
        mOsmMapView.onPause();
    }

    @Override
    public void onRequestFailed(String iRequestType, String response) {
        // Every failed request type shows the same connection alert.
        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 34 sends the invitee list without looking at grantResults.
            case 34: {
                SendRegisterdInviteeList();
            }
            break;
        }
    }

    @Override
    public void onRequestSuccessful(String iRequestType, String response) {
        // Reply types not listed here are ignored.
        switch (iRequestType) {
            case "6U":

                processPayLoad6U(response);
                break;
            case "27C":
                processPayLoad27C(response);
                break;
            case "6PR":
                process6PR(response);
                break;
            case "6L":
                process6L(response);
                break;
            case "26C":
                process26C(response);
                break;
            case "26JP":
                process26JP(response);
                break;
            case "6SC":
                process6SC(response);
                break;
            case "6MR":
                process6MR(response);
                break;
            case "41UT":
                process41UT(response);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause so the map view resumes together with the fragment.
        mOsmMapView.onResume();
    }


}
