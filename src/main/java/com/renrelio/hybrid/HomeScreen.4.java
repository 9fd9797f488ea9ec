package com.renrelio.hybrid;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import butterknife.BindView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.customwidgets.RenreLioWebView;
import com.renrelio.hybrid.quon.InviteFriendsScreen;
import com.renrelio.hybrid.quon.UpdateRecipientsQuonWeb;
import com.renrelio.hybrid.synccontacts.SyncContactsApiCallback;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;

public class HomeScreen extends BaseActivity implements MyTabClickListener,WebApiCallback,
    SyncContactsApiCallback {

  /**
   * Static, so the last page URL survives across instances; the internal-error path reloads it.
   */
  public static String currentPageUrl = "";
  private BaseActivity mActivity;
  public LogHelper mLogHelper;
  // Separator between the records of a web message
  private String char14;
  // Separator between the request id and the message text
  private String char15;
  public Tracker mTracker;
  @BindView(R.id.content_webview)
  RenreLioWebView mContentWebView;
  @BindView(R.id.test123)
  RelativeLayout test123;



  /**
   * Routes a typed message from the web page to a native dialog. Each type expects its own
   * separator and record count, and missing records throw.
   */
  private void showAlertDialog(String type, String data) {

    AlertDialog.Builder builder;
    switch (type) {
    case "createquon": {
      // split drops trailing empty strings, so "ok" followed by a separator and an empty message
      // yields one record, and records[1] throws.
      String[] records = data.split(AppUtils.char15);
      String status = records[0].toLowerCase();
      String message = records[1];
      showCreateQuonAlert(status.equalsIgnoreCase("ok"), message);
      break;
    }
    case "returnquon": {
      String[] records = data.split(AppUtils.char15);
      String status = records[0].toLowerCase();
      String message = records[1];
      showReturnQuonStatusAlert(status.equalsIgnoreCase("ok"), message);
      break;
    }
    case "updatequon":
      showUpdateQuonAlert(data.toLowerCase().equalsIgnoreCase("ok"), null);
      break;
    case "confirm":
      showConfirmAlert(data);
      break;
    case "walktripconfirm":
      if (!isFinishing()) {
        showFareAlert(data);
      }
      break;
    case "tripstatus": {
      // records[1] is read when the dialog is built, outside the try in onClick. Data without the
      // field char14 separator throws here, before any dialog appears.
      final String[] records = data.split(char14);
      builder = new AlertDialog.Builder(mActivity)
              .setTitle(R.string.app_name)
              .setMessage(records[1])
              .setCancelable(false)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  try {
                    // A confirmed trip, unless its message mentions QCard, goes to the manage
                    // page. Recurring trips open the recurring tab. Any other outcome opens the
                    // account page.
                    if(records[0].equalsIgnoreCase("OK") && !records[1].contains("QCard")) {
                      if(records[1].contains("Recurring")) {
                        clearFragmentStack(1);
                        if (mContentWebView != null) {
                          mContentWebView.clearRecentHistory();
                        }
                        Bundle bun = new Bundle();
                        bun.putString("url", ServerUrl.baseUrl + "mManageRydes.html?ryde=recurring");
                        loadFragment(bun, "default");
                      }
                      else {
                        clearFragmentStack(1);
                        if (mContentWebView != null) {
                          mContentWebView.clearRecentHistory();
                        }
                        Bundle bun = new Bundle();

                        // Falls back to "US" when no ISO code is stored, which selects the
                        // non-India manage page.
                        String isoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE,"US");

                        if(isoCode.equalsIgnoreCase("US")) {
                          bun.putString("url", ServerUrl.baseUrl + "mManageRydes.html?ryde=manage");
                        }
                        else {
                          bun.putString("url", ServerUrl.baseUrl + "mManageRydesIndia.html?ryde=manage");
                        }
                        loadFragment(bun, "default");
                      }

                    }
                    else{

                      clearFragmentStack(1);
                      if (mContentWebView != null) {
                        mContentWebView.clearRecentHistory();
                      }
                      Bundle bun = new Bundle();
                      bun.putString("url", ServerUrl.baseUrl + "mAccount.html");
                      loadFragment(bun, "default");
                    }

                  } catch (Exception e) {
                    mLogHelper.Msg("HomeScreen :: ", " Exception in " + e.toString());

                  }
                }
              });
      builder.show();
      break;
    }
    case "rectripstatus": {
      final String[] records = data.split(char14);
      builder = new AlertDialog.Builder(mActivity)
          .setTitle(R.string.app_name)
          .setMessage(records[1])
          .setCancelable(false)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if(records[0].equalsIgnoreCase("OK")) {
                clearFragmentStack(1);
                if (mContentWebView != null) {
                  mContentWebView.clearRecentHistory();
                }
                Bundle bun = new Bundle();
                bun.putString("url", ServerUrl.baseUrl + "mManageRydes.html?ryde=recurring");
                loadFragment(bun, "default");
              }
            }
          });
      builder.show();
      break;
    }
    case "userconfirm":
      QuonMemberDetailDialog quonmemdialog = new QuonMemberDetailDialog(this);
      quonmemdialog.getDialog(data);
      break;
    case "nemttripstatus":
      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.app_name)
          .setMessage(data)
          .setCancelable(false)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              mContentWebView.clearRecentHistory();
              clearFragmentStack(0);
              loadNEMTApp(1,false);

            }
          });
      builder.show();
      break;
    case "nemtrectripstatus":
      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.app_name)
          .setMessage(data)
          .setCancelable(false)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              mContentWebView.clearRecentHistory();
              clearFragmentStack(0);
              // Same as nemttripstatus except that loadNEMTApp gets true.
              loadNEMTApp(1,true);
            }
          });
      builder.show();
      break;
    case "cancelnemttrip": {
      builder = new AlertDialog.Builder(this);
      final String[] tripData= data.split(char14);
      // The first record must contain a '|', or this throws before the dialog is built.
      String id=tripData[0].split("\\|")[0];
      String cmessage="Are you sure you want to cancel this trip?";
      // The third record is optional. When it is missing, the index exception is swallowed and the
      // default question stays.
      try {
        cmessage=tripData[2];
      }
      catch (Exception e){

      }
      // The message is shown as plain text, so HTML line breaks would appear literally.
      if(cmessage.contains("<br>")){
        cmessage=cmessage.replace("<br>","");
      }
      builder.setTitle(R.string.app_name)
              .setMessage(cmessage)
              .setCancelable(false)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Both values are escaped because they come from the web message and are inlined
                  // into a script.
                  mContentWebView.loadUrl( "javascript:cancelTripByRyder('"+escapeJsString(tripData[0])+"','"+escapeJsString(tripData[1])+"')");
                }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
              });
      builder.show();
      break;
    }
    case "cancelsonemttrip": {
      builder = new AlertDialog.Builder(this);
      final String[] tripData= data.split(char14);
      // Unlike cancelnemttrip, this needs text after the '|' in the first record, or it throws
      // before the dialog is built.
      String id=tripData[0].split("\\|")[1];
      String cmessage="Are you sure you want to terminate this recurring trip?";
      try {
        cmessage=tripData[2];
      }
      catch (Exception e){

      }
      if(cmessage.contains("<br>")){
        cmessage=cmessage.replace("<br>","");
      }
      builder.setTitle(R.string.app_name)
              .setMessage(cmessage)
              .setCancelable(false)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Terminating a recurring trip calls the same page function as a single cancel;
                  // only the default prompt differs.
                  mContentWebView.loadUrl( "javascript:cancelTripByRyder('"+escapeJsString(tripData[0])+"','"+escapeJsString(tripData[1])+"')");
                }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
              });
      builder.show();
      break;
    }
    case "sendemailtotechsupport": {
      builder = new AlertDialog.Builder(this);
      final String[] tripData= data.split(char14);

      builder.setTitle(R.string.app_name)
              .setMessage(tripData[0])
              .setCancelable(false)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // The tech-support email is sent only for this exact failure text. It then needs
                  // six records, or indexing throws inside the click handler.
                  if(tripData[0].contains("Your pickup message could not be delivered")) {
                    // Records 1 to 5 are rejoined with AppUtils.char14, and the first record (the
                    // shown text) is left out.
                    String fromMap = tripData[1] + AppUtils.char14 + tripData[2] + AppUtils.char14 + tripData[3]+ AppUtils.char14 + tripData[4] + AppUtils.char14 + tripData[5];
                    SendEmail_44EE sendEmail_44EE = new SendEmail_44EE(mActivity);
                    fromMap = fromMap.trim();
                    sendEmail_44EE.requestData(fromMap);
                  }
                }
              });
      builder.show();
      break;
    }
    default:
      // An internal-error reply triggers a silent login and then reloads the last recorded page,
      // instead of showing the error.
      if (data.contains("Internal error")) {
        doSilentLogin();
        mContentWebView.loadUrl(currentPageUrl);
      } else {
        AppUtils.showAlertDialog(mActivity, data);
      }
      break;
    }
  }

    private static String escapeJsString(String value) {
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
          sb.append(c);
        } else {
          sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
        }
      }
      return sb.toString();
    }

    /**
     * Both buttons reply to the page with requestId, the AppUtils.char15 separator and Y or N. The
     * dialog is not cancelable, so the user must pick one and the page always gets an answer.
     */
    private void showConfirmAlert(String message){
      String[] records = message.split(AppUtils.char15);
      final String requestId=records[0];
      String messageText = records[1];
      new AlertDialog.Builder(mActivity)
          .setTitle(R.string.app_name)
          .setMessage(messageText)
          .setCancelable(false)
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              String params=requestId+AppUtils.char15+"Y";
              sendRequestToWeb(getString(R.string.confirm),params);
            }
          })
          .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              String params=requestId+AppUtils.char15+"N";
              sendRequestToWeb(getString(R.string.confirm),params);
            }
          })
          .show();
    }

    /**
     * The result can come from either the invite flow or the update-recipients flow, so both
     * static progress dialogs are dismissed if present.
     */
    private void showCreateQuonAlert(final boolean isSuccess, String recipientName) {
    if(InviteFriendsScreen.mProgressDialog!=null){
      InviteFriendsScreen.mProgressDialog.dismiss();
    }
    if(UpdateRecipientsQuonWeb.mProgressDialog!=null){
      UpdateRecipientsQuonWeb.mProgressDialog.dismiss();
    }

    Spanned message = null;
    if (isSuccess) {

      message = AppUtils.getSpannedText("Your QuOn invitation for <b>" + recipientName + "</b> has been sent.");
      // Analytics events are sent only when the build's isSendAnalytics flag is set.
      if (getResources().getBoolean(R.bool.isSendAnalytics)) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("QuonCreated-SUCCESS").build());
      }
    } else {

      message = AppUtils.getSpannedText("Your QuOn invitation for <b>" + recipientName + "</b> could not be sent." +"Please try again!");
      if (getResources().getBoolean(R.bool.isSendAnalytics)) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory( "Action").setAction("QuonCreated-FAIL").build());
      }
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    builder.setTitle(R.string.app_name)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (isSuccess) {
              clearFragmentStack(1);
              Bundle bun = new Bundle();
              bun.putString("url", ServerUrl.baseUrl + "mMyTripsMyRydes.html");
              bun.putString("title", "Manage QuOns");
              loadFragment(bun, "default");
            }
          }
        });
    // Booking a return QuOn is offered only after a successful invite.
    if (isSuccess) {
      builder.setNegativeButton(R.string.return_quon, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The current fragment is removed before asking the page for the return flow, so the new
          // page is not stacked on the finished one.
          removeCurrentFragment();
          sendRequestToWeb("returnquon", "Y");
          setPageTitle("Create Return Quon");
        }
      });
    }
    builder.show();

  }
  public static void showDialogTest(Context context, String message) {
    TextView tx_more = new TextView(context);
    SpannableString s = new SpannableString(message);
    Linkify.addLinks(s, Linkify.WEB_URLS);
    tx_more.setText(s);
    tx_more.setMovementMethod(LinkMovementMethod.getInstance());


    AlertDialog alertDialog1 = new AlertDialog.Builder(context)
        .setTitle(R.string.app_name)
        .setCancelable(true)
        .setPositiveButton(R.string.ok, null)
        .setView(tx_more)
        .create();


    AlertDialog dialog2 = new AlertDialog.Builder(context)
        .setTitle(R.string.app_name)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, null)
        .setMessage(s)
        .create();

    dialog2.show();
    ((TextView)dialog2.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
  }
  private void showFareAlert(String data){
    // Expected data: request id, the field char15 separator, then the caret-separated fare text.
    String messageText;
    String[] records = data.split(char15);
    final String requestId=records[0];
    messageText = records[1];
    // The caret is escaped because split takes a regex. The text must hold four caret-separated
    // parts (distance label, distance, fare label, fare), or the reads below throw.
    records= messageText.split("\\^");
    String distanceHead=records[0];
    String distanceVal=records[1];
    String fareHead=records[2];
    String fareVal=records[3];
    View fareAlert=getLayoutInflater().inflate(R.layout.layout_farealert,null);
    TextView tvDistance=fareAlert.findViewById(R.id.tvDistance);
    TextView tvDistanceVal=fareAlert.findViewById(R.id.tvDistanceVal);
    TextView tvFare=fareAlert.findViewById(R.id.tvFare);
    TextView tvFareVal=fareAlert.findViewById(R.id.tvFareVal);
    tvDistance.setText(distanceHead);
    tvDistanceVal.setText(distanceVal);
    tvFare.setText(fareHead);
    tvFareVal.setText(fareVal);
    AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
    builder1.setTitle(R.string.app_name)
        .setCancelable(false)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String params=requestId+AppUtils.char15+"Y";
            sendRequestToWeb(getString(R.string.confirm),params);
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String params=requestId+AppUtils.char15+"N";
            sendRequestToWeb(getString(R.string.confirm),params);
          }
        });
    AlertDialog dialog = builder1.create();
    dialog.setCancelable(false);
    // Converts dp to pixels. At density 2.0 this gives 10px top, 38px left, 28px right and 10px
    // bottom.
    float scale = getResources().getDisplayMetrics().density;
    int dpAsPixels = (int) (5*scale);
    int padding_5dp = (int) (5 * scale);
    int padding_13dp = (int) (19 * scale);
    int padding_14dp = (int) (14 * scale);
    dialog.setView(fareAlert,padding_13dp,dpAsPixels,padding_14dp,padding_5dp);
    // Showing a dialog on a finishing activity throws WindowManager.BadTokenException, so the
    // dialog is only shown while the activity is alive.
    if (!isFinishing()) {
      dialog.show();
    }

  }
  private void showReadyForPickupBar(int timeLeft){
    String nameToMatch=AppUtils.driverTrackingDriverId;
    if(nameToMatch.equalsIgnoreCase("robin")){
      nameToMatch="Robin Carter";
    }
    else if(nameToMatch.equalsIgnoreCase("dana")){
      nameToMatch="Dana Brooks";
    }
    String msg=nameToMatch+" will pick you up in "+timeLeft+" minutes.";
    // The duration is given in milliseconds, so the bar stays for five seconds.
    Snackbar mSnackbar= Snackbar.make(test123,msg,5000);
    mSnackbar.show();
  }
  private void showReturnQuonStatusAlert(final boolean isSuccess, String recipientName) {

    Spanned  message;
    if (isSuccess) {

      message = AppUtils.getSpannedText("Your return QuOn for <b>" + recipientName + "</b> has been booked successfully.");
      if (getResources().getBoolean(R.bool.isSendAnalytics)) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory( "Action").setAction("Return QuonCreated-SUCCESS").build());
      }
    } else {

      message = AppUtils.getSpannedText("Your return QuOn for <b>" + recipientName + "</b> could not be booked."+"Please try again!");
      if (getResources().getBoolean(R.bool.isSendAnalytics)) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Return QuonCreated-FAIL").build());
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    builder.setTitle(R.string.app_name)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only a successful booking leaves the current page and opens the trips page. On
            // failure the user stays where they are.
            if (isSuccess) {
              removeCurrentFragment();
              Bundle bun = new Bundle();
              bun.putString("url", ServerUrl.baseUrl + "mMyTripsMyRydes.html");
              loadFragment(bun, "default");
            }
          }
        });
    builder.show();

  }


}
