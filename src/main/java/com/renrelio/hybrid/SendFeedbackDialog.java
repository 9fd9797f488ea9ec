/*
 * Builds the feedback dialog from the given trip data, pre-filling the stars and the note, and on
 * submit hands the whole-star rating and the comments to the first matching target: a future trip
 * detail, a past trip detail, or the home screen's server call as JSON. Back presses and outside
 * taps cannot close the dialog; Submit keeps it open until the data is handed on, and Cancel
 * closes it through AlertDialog's default dismissal.
 */
package com.renrelio.hybrid;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.futuretrips.FutureTripDetailNew;
import com.renrelio.hybrid.pasttrips.PastTripDetail;
import com.renrelio.hybrid.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects a trip's rating and comments, given "tripId" + char14 + "rating" + char14 + "note"
 * ("..." is no note). Submitting passes them to the active trip-detail fragment, or, for a web
 * page, to the page's 7RF command as JSON.
 */
public class SendFeedbackDialog {

    private BaseActivity mContext;
    private RatingBar ratingBar;
    private EditText sendFeedback;
    private AlertDialog mAlertDialog;
    /**
     * Set by getDialog and sent only in the JSON of the web-page path; the two fragment paths do
     * not receive it.
     */
    private String mTripId = "";

    public SendFeedbackDialog(BaseActivity aContext) {
        this.mContext = aContext;
    }

    private void validateMessageAndSendData() {
        // The stars are truncated to a whole number: 3.5 becomes 3.
        int rating = (int) this.ratingBar.getRating();
        String comments = this.sendFeedback.getText().toString().trim();
        if (comments.length() == 0) {
            // An empty note is sent as "...", the same marker getDialog treats as no note.
            comments = "...";
        }

        // The active fragment is checked in this order; when none matches and no home screen
        // exists, nothing is sent, but the dialog still closes.
        if (AppUtils.getActiveFragment(this.mContext) instanceof FutureTripDetailNew) {
            ((FutureTripDetailNew) AppUtils.getActiveFragment(this.mContext)).setRating(rating, comments);
        } else if (AppUtils.getActiveFragment(this.mContext) instanceof PastTripDetail) {
            ((PastTripDetail) AppUtils.getActiveFragment(this.mContext)).setRating(rating, comments);
        } else if (HomeScreen.sHomeScreen != null) {
            try {
                JSONObject feedback = new JSONObject();
                feedback.put("TripId", mTripId);
                // The rating goes as a string, e.g. {"TripId":"12","Rating":"4","Comments":"..."}.
                feedback.put("Rating", String.valueOf(rating));
                feedback.put("Comments", comments);
                HomeScreen.sHomeScreen.SendTripFeedBackToServer(feedback.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }

    public void dismiss() {
        // Needs getDialog to have run first, since getDialog creates mAlertDialog.
        this.mAlertDialog.dismiss();
    }

    public void getDialog(String feedBackData) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this.mContext);
        LayoutInflater Inflater = this.mContext.getLayoutInflater();
        View aDialogView = Inflater.inflate(R.layout.send_feedback_dialog, null);

        this.ratingBar = (RatingBar) aDialogView.findViewById(R.id.rbFeedbackRating);
        this.sendFeedback = (EditText) aDialogView.findViewById(R.id.etFeedbackComments);

        String[] values = feedBackData.split(AppUtils.char14);
        mTripId = values[0];
        // A rating that is not a number ("null", rc_null) leaves the stars empty.
        if (values.length > 1) {
            try {
                this.ratingBar.setRating(Integer.parseInt(values[1].trim()));
            } catch (NumberFormatException e) {
                this.ratingBar.setRating(0);
            }
        }
        // A note of "..." or rc_null leaves the field blank, so only a real earlier comment is
        // shown for editing.
        if (values.length > 2 && !values[2].trim().equals("...") && !values[2].trim().equalsIgnoreCase(AppUtils.rc_null)) {
            this.sendFeedback.setText(values[2].trim());
        }

        aBuilder.setTitle(this.mContext.getString(R.string.txt_trip_feedback));
        aBuilder.setView(aDialogView);
        // The positive button's handler is replaced after show(), so the dialog closes only
        // after the data is passed on.
        aBuilder.setPositiveButton(this.mContext.getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        aBuilder.setNegativeButton(this.mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        this.mAlertDialog = aBuilder.create();
        this.mAlertDialog.setCancelable(false);
        this.mAlertDialog.show();

        // The dialog's button exists only after show(), which is why its listener is set here.
        Button theButton = this.mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                validateMessageAndSendData();
            }
        });
    }
}
