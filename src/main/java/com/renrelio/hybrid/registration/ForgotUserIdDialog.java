package com.renrelio.hybrid.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

/**
 * "I don't know my user id" (5ID): last name, with the phone number when given, looks the user
 * up in the app's community; a code received instead sends the user id. The dialog stays open
 * until LoginFragment has the reply and dismisses it.
 */
public class ForgotUserIdDialog {

    private Activity mActivity;
    private AlertDialog mAlertDialog;
    private EditText etLastName;
    private EditText etPhone;
    private EditText etCode;

    public ForgotUserIdDialog(Activity activity) {
        this.mActivity = activity;
    }

    public void getDialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_forgot_userid, null);
        etLastName = (EditText) view.findViewById(R.id.et_fu_lastname);
        etPhone = (EditText) view.findViewById(R.id.et_fu_phone);
        etCode = (EditText) view.findViewById(R.id.et_fu_code);

        mAlertDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.i_donnt_know_my_userid)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.submit, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        mAlertDialog.show();

        // Replaces the positive button's handler so the dialog stays open while the request runs
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String lastName = etLastName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String comm = PreferencesManager.getInstance(mActivity).getStringValue(AppUtils.CommId, "FeonixRide");

        if (code.length() > 0) {
            LoginFragment.sLoginFragment.sendUserId(code);
        } else if (lastName.length() == 0) {
            etLastName.setError(mActivity.getString(R.string.please_enter_ur_last_name));
        } else if (phone.length() > 0) {
            LoginFragment.sLoginFragment.requestUserId(comm, lastName, phone);
        } else {
            LoginFragment.sLoginFragment.requestUserId(comm, lastName);
        }
    }

    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}
