/*
 * Builds and shows a complaint dialog with a category spinner and a notes field, then passes the
 * chosen category value and the trimmed notes to the detail fragment that is currently active.
 * getDialog creates the views and mAlertDialog, so it must run before dismiss or the submit path.
 * Categories come from a preference string of "label^value" entries separated by "|". The spinner
 * selection maps a position to its value. After show, the positive button's listener is replaced,
 * so a tap calls validateMessageAndSendData instead of closing the dialog directly.
 */
package com.renrelio.hybrid.futuretrips;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.pasttrips.PastTripDetail;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;

public class SendComplaintDialog {

    private BaseActivity mContext;
    private PreferencesManager mPreferencesManager;
    Spinner categorySpinner;
    private EditText sendFeedback;
    private AlertDialog mAlertDialog;

    /**
     * Stays -1 until the spinner reports its first selection.
     */
    private int mSelectedPosition = -1;
    /**
     * Reset to AppUtils.rc_null by each getDialog call and changed only for positions above 0. If
     * the user picks an entry and then goes back to position 0, the earlier value stays.
     */
    private String mSelectedCategory;
    private ArrayList<String> categoryTypes;
    private ArrayList<String> categoryTypesValue;

    public SendComplaintDialog(BaseActivity aContext) {
        this.mContext = aContext;
        this.mPreferencesManager = PreferencesManager.getInstance(this.mContext);
    }

    /**
     * Only FutureTripDetailNew and PastTripDetail receive the complaint. With any other active
     * fragment nothing is sent, but the dialog still closes. Empty notes are passed on as "".
     */
    private void validateMessageAndSendData() {
        String notes = this.sendFeedback.getText().toString().trim();

        if(AppUtils.getActiveFragment(this.mContext) instanceof FutureTripDetailNew){
            FutureTripDetailNew mFutureTripDetailNew = (FutureTripDetailNew)AppUtils.getActiveFragment(this.mContext);
            mFutureTripDetailNew.sendComplaint(mSelectedCategory,notes);
        }else if(AppUtils.getActiveFragment(this.mContext) instanceof PastTripDetail) {
            PastTripDetail mPastTripDetailNew = (PastTripDetail)AppUtils.getActiveFragment(this.mContext);
            mPastTripDetailNew.sendComplaint(mSelectedCategory,notes);
        }
        dismiss();
    }

    /**
     * Requires a prior getDialog call, because mAlertDialog is created there.
     */
    public void dismiss() {
        this.mAlertDialog.dismiss();
    }

    public void getDialog(TripItem aTripItem) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this.mContext);
        LayoutInflater Inflater = this.mContext.getLayoutInflater();
        View aDialogView = Inflater.inflate(R.layout.layout_sendcomplaint, null);

        String puAddress = aTripItem.getPuAddress();
        String[] puAddressArr = null;
        if (puAddress != null && puAddress.length() > 0) {
            // The pickup address is split on AppUtils.char14; its third field, when present, is
            // used to prefill the notes.
            puAddressArr = puAddress.split(AppUtils.char14);
        }

        this.categorySpinner = (Spinner) aDialogView.findViewById(R.id.spCategoryTypes);
        this.sendFeedback = (EditText) aDialogView.findViewById(R.id.send_feedback);

        this.categorySpinner.setPrompt(this.mContext.getString(R.string.txt_select_category));
        this.categoryTypes = new ArrayList<>();
        this.categoryTypesValue = new ArrayList<>();
        this.mSelectedCategory = AppUtils.rc_null;

        String category = this.mPreferencesManager.getStringValue(AppUtils.ComplainCategory, "");
        if (category.length() > 0 && !category.equalsIgnoreCase(AppUtils.rc_null)) {
            // "A^1|B^2" gives labels [A, B] and values [1, 2]. Each entry needs a '^', because
            // index 1 is read without a check. Labels and values stay aligned by index, which the
            // selection listener relies on.
            String[] mIndividualTypesArr = category.split("\\|");
            for (String individualTypes : mIndividualTypesArr) {
                String mIndividualArr[] = individualTypes.split("\\^");
                this.categoryTypes.add(mIndividualArr[0]);
                this.categoryTypesValue.add(mIndividualArr[1]);
            }
        } else {
            // With no stored categories, the only entry is the select-category text with value
            // rc_null, so submitting sends rc_null.
            this.categoryTypes.add(this.mContext.getString(R.string.txt_select_category));
            this.categoryTypesValue.add(AppUtils.rc_null);
        }

        ArrayAdapter<String> complaintAdapter = new ArrayAdapter<String>(this.mContext, android.R.layout.simple_spinner_item, this.categoryTypes) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView;

                // The first entry acts as a hint and is hidden in the drop-down
                if (position == 0) {
                    TextView mView1 = new TextView(getContext());
                    mView = mView1;
                    mView1.setHeight(0);
                    mView1.setVisibility(View.GONE);
                } else {
                    mView = super.getDropDownView(position, null, parent);
                }
                // Runs on each drop-down row request and turns off the scroll bar of the list that
                // hosts the rows.
                parent.setVerticalScrollBarEnabled(false);
                return mView;

            }
        };
        complaintAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        AdapterView.OnItemSelectedListener select = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedPosition = position;

                // Position 0 is the hint entry, so it never sets a category.
                if (mSelectedPosition <= 0) {
                    return;
                }

                try {
                    mSelectedCategory = categoryTypesValue.get(mSelectedPosition);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        this.categorySpinner.setOnItemSelectedListener(select);
        this.categorySpinner.setAdapter(complaintAdapter);

        if (puAddressArr != null) {
            try {

                // For "a<char14>b<char14>note" the notes start as "note". With fewer than three
                // fields, reading index 2 throws, the exception is caught, and the notes stay
                // empty.
                if (puAddressArr.length > 0 && puAddressArr[2] != null && puAddressArr[2].length() > 0 && !puAddressArr[2].trim().equalsIgnoreCase(AppUtils.rc_null)) {
                    this.sendFeedback.setText(puAddressArr[2]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        aBuilder.setTitle(this.mContext.getString(R.string.complaint));
        // A null-bodied listener still makes the button; clicks on it are taken over after show.
        aBuilder.setPositiveButton(this.mContext.getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Cancel keeps the AlertDialog default of closing on click, so nothing is sent.
        aBuilder.setNegativeButton(this.mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        this.mAlertDialog = aBuilder.create();
        this.mAlertDialog.setCancelable(false);

        // Converts dp to pixels: at density 2.0 the view padding is 38, 10, 28 and 10 px.
        float dpiScale = this.mContext.getResources().getDisplayMetrics().density;

        this.mAlertDialog.setView(aDialogView, (int) (19.0f * dpiScale), (int) (5.0f * dpiScale), (int) (14.0f * dpiScale), (int) (5.0f * dpiScale));
        this.mAlertDialog.show();

        // Replace the positive button's handler so the dialog stays open until data is sent
        Button theButton = this.mAlertDialog.getButton(-1);
        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                validateMessageAndSendData();
            }
        });
    }
}
