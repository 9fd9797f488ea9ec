package com.renrelio.hybrid.bookride;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.uber.sdk.android.core.auth.LoginManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class BookTripConfirmationFragment extends BaseFragment {

    @BindView(R.id.iv_profilePics)
    ImageView iv_profilePics;

    @BindView(R.id.cbBookAsCareGiver)
    CheckBox cbBookAsCareGiver;
    @BindView(R.id.cbInviteFriends)
    CheckBox cbInviteFriends;

    @BindView(R.id.llCareGiverDetails)
    LinearLayout llCareGiverDetails;
    @BindView(R.id.llInviteFriendsDetails)
    LinearLayout llInviteFriendsDetails;

    private LoginManager loginManager;
    private ArrayList<ContactBean> mInviteesList;
    String joinPoolHeader;
    private DataSource mDataSource;
    private PreferencesManager mPreferencesManager;
    private String char14;
    private String bookedTripId;
    private String aUserId;
    private String aAffiliation;

    // References for Multi Leg Trip Payment.
    private String bookedTripIdForPayment;
    /**
     * process6MR adds to these three payment fields without clearing them first, so their values
     * build on whatever they held before the call.
     */
    private double bookedTripIdForPaymentFare;
    private String mMultiLegTripsFareForPayment;
    private boolean isMultiModalTrips;

    @BindView(R.id.svConfirmation)
    ScrollView svConfirmation;

    private FragmentActivity mContext;
    private ArrayList<String> communityNames;
    private ArrayList<String> communityIds;
    private PublicSearchItem mPublicSearchItem;


    /**
     * Reply to the email-trip request. OK confirms and then returns home. A reply containing NOK
     * shows its message only if one follows the char14 separator, so a bare NOK shows nothing.
     */
    private void process6PR(String content) {
        String[] parms = content.split("~");
        String strPt = parms[1];
        // OK is tested by equality before NOK is tested by containment, so a NOK reply never
        // matches this first branch.
        if (strPt != null && strPt.length() > 0 && strPt.equalsIgnoreCase("OK")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.app_name)
                    .setMessage(
                            "The trip information has been sent to your email address for your account.")
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    goToHomeScreen();
                                }
                            }
                    );
            builder.show();
        } else if (strPt != null && strPt.length() > 0 && strPt.contains("NOK")) {
            String[] strPts = strPt.split(char14);
            if (strPts.length > 1) {
                AppUtils.showAlertDialog(mContext, strPts[1]);
            }
        } else {
            AppUtils.showAlertDialog(
                    mContext,
                    "Sorry, there was a problem with your email address being invalid."
            );
        }
    }

    /**
     * Handles the multi-leg booking reply: the part after "~" holds one record per leg, separated
     * by char12. An empty reply, NOK, no-data or fail shows an alert. Otherwise the legs are split
     * into those paid now and those paid later.
     */
    private void process6MR(String content) {
        try {
            if (content == null || content.length() <= 0)
                return;

            String param = "";
            String[] arrYourTrips;
            String apt = "", msg = "";
            // Flag of the last trip that accepts payment now
            String payFlag = "";

            String[] tempArr = content.split("~");
            if (tempArr.length > 1) {
                String response = tempArr[1];
                if (response == null
                        || response.length() <= 0
                        || response.equalsIgnoreCase(getString(R.string.nok))
                        || response.equalsIgnoreCase(getString(R.string.no_data_found))) {
                    msg = getString(R.string.could_not_process_request);
                    AppUtils.showAlertDialog(mContext, msg);
                } else {
                    String[] tempArr1 = response.split(AppUtils.char14);
                    if (tempArr1[0]
                            .equalsIgnoreCase(getString(R.string.nok))
                            || tempArr1[0]
                            .equalsIgnoreCase(getString(R.string.fail))) {
                        if (tempArr1.length > 1) {
                            msg = tempArr1[1];

                        } else
                            msg = getString(R.string.could_not_process_request);
                        AppUtils.showAlertDialog(mContext, msg);
                    } else {
                        arrYourTrips = response.split(AppUtils.char12);
                        bookedTripId = "";
                        // Set as soon as any leg carries N, so together with payFlag it marks a
                        // mix of pay-now and pay-later legs.
                        boolean isAllNFlag = false;
                        for (int i = 0; i < arrYourTrips.length; i++) {
                            String[] arrTripData = arrYourTrips[i].split(AppUtils.char14);
                            // Each leg record is char14-separated: field 3 is the trip id, field 4
                            // the pay-now flag and field 5 the fare, which is read only when the
                            // flag is Y. A record with too few fields throws, the catch below only
                            // prints the stack trace, and no dialog appears.
                            param = arrTripData[3];
                            bookedTripId = bookedTripId + param + ",";
                            apt = arrTripData[4];

                            if (apt != null && apt.equalsIgnoreCase("Y")) {
                                bookedTripIdForPayment = bookedTripIdForPayment + arrTripData[3] + ",";
                                // A fare that is not numeric throws NumberFormatException, which
                                // lands in the outer catch with no dialog shown.
                                bookedTripIdForPaymentFare = bookedTripIdForPaymentFare + Double.parseDouble(arrTripData[5]);
                                mMultiLegTripsFareForPayment = mMultiLegTripsFareForPayment + arrTripData[5] + ",";
                                // payFlag is only ever assigned "Y", so a non-empty payFlag means
                                // at least one leg accepts payment now.
                                payFlag = apt;
                            } else if (apt != null && apt.equalsIgnoreCase("N"))
                                isAllNFlag = true;
                        }


                        // Formatted with Locale.US so the decimal separator is always a dot
                        // whatever the device locale. For example, a total of 19.5 becomes
                        // "19.50".
                        double roundedPaymentFare = AppUtils.round(bookedTripIdForPaymentFare, 2);
                        String formattedBookedTripIdForPaymentFare = String.format(Locale.US, "%.2f", roundedPaymentFare);

                        // Drops the trailing comma, so "101,102," becomes "101,102". At least one
                        // record always exists here, because the response is non-empty.
                        bookedTripId = bookedTripId.substring(0,
                                bookedTripId.length() - 1);

                        // Guarded because no leg may accept payment, which leaves nothing to trim.
                        if (bookedTripIdForPayment.length() > 0)
                            bookedTripIdForPayment = bookedTripIdForPayment.substring(0, bookedTripIdForPayment.length() - 1);


                        if (payFlag.length() > 0 && payFlag.equalsIgnoreCase("Y")) {
                            // Mixed legs: the message lists every booked id, the total payable now
                            // and the ids it covers. Otherwise all paying legs are pay-now, and
                            // the single fare from mPublicSearchItem is quoted.
                            if (isAllNFlag) {
                                msg = getString(R.string.txt_trip_booked_pay_later_both_1) + " " + bookedTripId + "\n\n" + getString(R.string.txt_trip_booked_pay_later_both_2) + " " + formattedBookedTripIdForPaymentFare + getString(R.string.txt_trip_booked_pay_later_both_3) + " " + bookedTripIdForPayment;
                            } else {
                                msg = getString(R.string.txt_trip_booked_andpay) + mPublicSearchItem.getFare() + ".";
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(R.string.app_name).setMessage(msg)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.payment,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    onSelectPaymnetsForMultiLeg();
                                                }
                                            }
                                    )
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    goToHomeScreen();
                                                }
                                            }
                                    );

                            AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            msg = getString(R.string.txt_trip_booked_andpaylater);

                            showDialog(mContext, msg);

                        }
                    }
                }
            } else {
                msg = getString(R.string.could_not_process_request);
                AppUtils.showAlertDialog(mContext, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the community lists for the picker. Index 0 of both lists holds the "select"
     * placeholder, which keeps names and ids aligned by position. Any missing data or failure
     * falls back to createDataForCommunityTypeAdapter.
     */
    private void process6SC(String strData) {
        if (strData != null && strData.length() > 0) {
            String[] arData = strData.split("~");
            if (arData.length > 1) {
                // The pipe is escaped because split takes a regex. Only the text before the first
                // pipe is used.
                String data = arData[1].split("\\|")[0];
                String[] arCommunityData = data.split(AppUtils.char15);
                try {
                    communityNames = new ArrayList<>();
                    communityNames.add(getString(R.string.txt_select));
                    communityIds = new ArrayList<>();
                    communityIds.add(getString(R.string.txt_select));
                    // Starts at 1, so the segment before the first char15 separator is skipped.
                    // Empty and rc_null entries are skipped too.
                    for (int j = 1; j < arCommunityData.length; j++) {
                        if (arCommunityData[j] != null
                                && arCommunityData[j].length() > 0
                                && !arCommunityData[j]
                                .equalsIgnoreCase(AppUtils.rc_null)) {
                            String[] arCommunityItem = arCommunityData[j]
                                    .split(char14);
                            // Each item is an id and a name joined by char14. An item without a
                            // name throws, and the catch falls back to the default data.
                            communityIds.add(arCommunityItem[0]);
                            communityNames.add(arCommunityItem[1]);
                        }
                    }

                    // A size of two or more means at least one real community follows the
                    // placeholder.
                    if (communityNames.size() >= 2) {
                        loadCommunityTypeAdapter();
                    } else {
                        createDataForCommunityTypeAdapter();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    createDataForCommunityTypeAdapter();
                }
            } else {
                createDataForCommunityTypeAdapter();
            }
        } else {
            createDataForCommunityTypeAdapter();
        }
    }

    private void processPayLoad6U(String content) {
        String[] parms = content.split("~");
        String strResponse = parms[1];
        if (strResponse.equalsIgnoreCase(getString(R.string.nok))) {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
        } else {
            if (strResponse != null && strResponse.length() > 0) {
                String[] strTripInfo = strResponse.split(AppUtils.char14);
                if (strTripInfo[0]
                        .equalsIgnoreCase(getString(R.string.nok))) {
                    String erroMessage;
                    if (strTripInfo.length > 1) {
                        erroMessage = strTripInfo[1];
                        AppUtils.showAlertDialog(mContext, erroMessage);
                    } else {
                        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                    }
                } else {
                    {
                        // With a single field the reply is the trip id itself. With more than one
                        // field, the id is taken from field 3 instead.
                        bookedTripId = strTripInfo[0];
                        if (strTripInfo.length > 1) {
                            bookedTripId = strTripInfo[3];
                        }

                        String msg;
                        // The pay-now dialog is offered only when the trip is both auto-accepted
                        // and accepts payment. Every other case gets the pay-later message.
                        if (mPublicSearchItem.isAutoAcceptTrip() && mPublicSearchItem.isAcceptPayment()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            msg = getString(R.string.txt_trip_booked_andpay) + mPublicSearchItem.getFare() + ".";
                            builder.setTitle(R.string.app_name).setMessage(msg)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.payment,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    onSelectPaymnets();
                                                }
                                            }
                                    )
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    goToHomeScreen();
                                                }
                                            }
                                    );

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            msg = getString(R.string.txt_trip_booked_andpaylater);
                            showDialog(mContext, msg);
                        }

                    }
                }
            }
        }
    }

    /**
     * Web URLs are turned into link spans. The movement method has to be set on the dialog's own
     * message view after show(), since that view exists only once the dialog is shown. Without it
     * the links are not clickable.
     */
    private static void showDialogWithLink(final Context context, String s) {
        TextView msgTxt = new TextView(context);
        SpannableString text = new SpannableString(s);
        Linkify.addLinks(text, Linkify.WEB_URLS);
        msgTxt.setText(text);
        msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).setMessage(text).create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null context returns with no dialog. The dialog cannot be cancelled, so OK, which goes
     * home, is the only way out.
     */
    public static void showDialog(final Context context, String msg) {
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_name).setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    goToHomeScreen();
                                }
                            }
                    );

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caregiver option is unavailable for multi-modal trips. In both branches the box is
     * forced back to unchecked and an alert explains why.
     */
    @OnClick(R.id.cbBookAsCareGiver)
    public void clickCbBookAsCareGiver() {
        if (cbBookAsCareGiver.isChecked()) {
            if (!isMultiModalTrips) {
                llCareGiverDetails.setVisibility(View.VISIBLE);
                // Posted so the scroll runs after the newly visible section has been laid out.
                // Scrolling immediately would use the old content height.
                svConfirmation.post(new Runnable() {
                    public void run() {
                        svConfirmation.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                cbBookAsCareGiver.setChecked(false);
                AppUtils.showAlertDialog(mContext, getString(R.string.multiModal_not_available_text));
            }
        } else {
            if (!isMultiModalTrips) {
                llCareGiverDetails.setVisibility(View.GONE);
            } else {
                cbBookAsCareGiver.setChecked(false);
                AppUtils.showAlertDialog(mContext, getString(R.string.multiModal_not_available_text));
            }
        }
    }

    @OnClick(R.id.cbInviteFriends)
    public void clickCbInviteFriends() {
        if (cbInviteFriends.isChecked()) {
            llInviteFriendsDetails.setVisibility(View.VISIBLE);
            svConfirmation.post(new Runnable() {
                public void run() {
                    svConfirmation.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {
            llInviteFriendsDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the invitee list with all stored contacts except the one whose phone number equals
     * joinPoolHeader. Any exception is swallowed, leaving whatever list was assigned last.
     */
    public void CreatePickRecipientsList() {

        if (mInviteesList != null && mInviteesList.size() > 0) {
            // Clearing empties the old list object itself, so any other holder of that reference
            // also sees it empty.
            mInviteesList.clear();
        }
        mInviteesList = new ArrayList<>();
        try {
            // get ArrayList of contacts mInviteesList
            mInviteesList = mDataSource.getAllContacts();

            Iterator<ContactBean> iter = mInviteesList.iterator();

            // Removal goes through the iterator to avoid ConcurrentModificationException while
            // looping.
            while (iter.hasNext()) {
                ContactBean ref = iter.next();
                if (ref.getPhoneNo().equalsIgnoreCase(joinPoolHeader)) {
                    iter.remove();
                }
            }

        } catch (Exception ex) {
        }
    }

    public void SendRegisterdInviteeList() {
        AppUtils.executeAsyncTask(new CreateRecipientAsync());
    }

    private void provideReadContactExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.read_contact_permission_explanation));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The result arrives in the permission callback under request code 34, for
                        // both read and write contact access.
                        ActivityCompat.requestPermissions(mContext,
                                new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"},
                                34);
                    }
                }
        );
        builder.show();
    }

    /**
     * Fields are char14-separated in a fixed order: client id, secret, access token, refresh
     * token, expiry, token type, scope list, user id, affiliation. The receiver reads them by
     * position, so the order must not change.
     */
    private void sendUberAuthDataToServer(String accessToken, String refreshToken, long expiresIn, String tokenType) {
        String clientId = AppUtils.Uber_Client_Id_Renrelio;
        String clientSecret = AppUtils.Uber_Secret_Id_Renrelio;
        requestData("41UT", clientId + AppUtils.char14 + clientSecret + AppUtils.char14
                + accessToken + AppUtils.char14 + refreshToken + AppUtils.char14
                + String.valueOf(expiresIn) + AppUtils.char14 + tokenType + AppUtils.char14
                + "REQUEST,REQUEST_RECEIPT" + AppUtils.char14 + aUserId + AppUtils.char14 + aAffiliation);
    }

    /**
     * OK starts the Uber login when the Uber app is installed. Otherwise it opens the app's store
     * page instead.
     */
    private void showUberAuthDialog() {
        String message = getString(R.string.txt_uber_auth_1) + " " + getString(R.string.app_name) + " " + getString(R.string.txt_uber_auth_2);
        Spanned str = AppUtils.getSpannedText(message);
        new AlertDialog.Builder(mContext).setTitle(R.string.app_name)
                .setMessage(str).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (AppUtils.isAppInstalled(mContext, "com.ubercab"))
                            loginManager.login(mContext);
                        else
                            AppUtils.openGooglePlay(mContext, "com.ubercab");
                    }
                }).show();
    }

    private static void redirectToHomeScreen() {
        // Remove fragments from stack and clear web view.
        HomeScreen.sHomeScreen.clearFragmentStack(1);
        // Loading a blank page drops the previously shown web content.
        HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
    }

    /**
     * Yes hands the single-trip payload and the search item to the return-time screen. No clears
     * the round-trip flag and books right away.
     */
    private void showRoundTripConfirmationPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_name).setMessage(getString(R.string.round_trip_confirmation))
                .setCancelable(false)
                .setPositiveButton("Yes, Book Return Trip",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String tripToBook = preparePt1TripBookingPayloadSingle(true);
                                Bundle args = new Bundle();
                                args.putSerializable("searchItem", mPublicSearchItem);
                                args.putString("singletripbooking", tripToBook);

                                ((BaseActivity)mContext).loadFragment(args,"setreturntriptime");
                            }
                        }
                )
                .setNegativeButton("No, All Set",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AppUtils.isRoundTrip = false;

                                // Call API to book Trip.
                                String tripToBook = preparePt1TripBookingPayloadSingle(true);
                                final HomeScreen homeScreen = HomeScreen.sHomeScreen;
                                // The booking is sent only when the home screen exists and the
                                // network is available. Otherwise the dialog closes and nothing is
                                // booked.
                                if (homeScreen != null && homeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
                                    AppUtils.executeAsyncTask(new BookTripConfirmationFragment.SendToBookRydeLogTrip(), tripToBook.toString());
                                }
                            }
                        }
                );

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * The community-selection flag decides whether the user's rounded profile picture or the
     * community logo is shown. Each falls back to a default drawable when the stored image is
     * empty, rc_null or cannot be decoded.
     */
    private void setUserAndCommunityImage() {
        String encoded = mPreferencesManager.getStringValue(AppUtils.ImageData, "");
        Bitmap image = null;
        if (!getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            if (encoded != null && encoded.compareTo("") != 0) {
                image = AppUtils.decodeBase64(encoded);
                if (image != null) {
                    iv_profilePics.setImageBitmap(ImageHelper.getRoundedBitmap(image));
                    return;
                }
            }
            iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
        } else {
            String encodedImageCommunity = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
            // The stored community image is copied into AppUtils.COMMUNITYIMAGE even when it is
            // empty.
            AppUtils.COMMUNITYIMAGE = encodedImageCommunity;
            if (encodedImageCommunity != null && encodedImageCommunity.compareTo("") != 0
                    && !encodedImageCommunity.equalsIgnoreCase(AppUtils.rc_null)) {
                Bitmap imageCommunity = AppUtils.decodeBase64(encodedImageCommunity);
                if (imageCommunity != null) {
                    iv_profilePics.setImageBitmap(imageCommunity);
                    return;
                }
            }
            iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
        }
    }
}
