package com.renrelio.hybrid.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.R;

/**
 * "I don't know my password": user id and phone ask the server for a code (5FP2); user id and
 * the code received then ask for a temporary password. The dialog stays open until
 * LoginFragment has the reply and dismisses it.
 */
public class ForgotPasswordDialog {

    private Activity mActivity;
    private AlertDialog mAlertDialog;
    private EditText etUserId;
    private EditText etPhone;
    private EditText etCode;

    public ForgotPasswordDialog(Activity activity) {
        this.mActivity = activity;
    }

    public void getDialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_forgot_password, null);
        etUserId = (EditText) view.findViewById(R.id.et_fp_userid);
        etPhone = (EditText) view.findViewById(R.id.et_fp_phone);
        etCode = (EditText) view.findViewById(R.id.et_fp_code);

        mAlertDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.i_donnt_know_my_password)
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
        String userId = etUserId.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();

        if (userId.length() == 0) {
            etUserId.setError(mActivity.getString(R.string.error_userid_required));
        } else if (code.length() > 0) {
            LoginFragment.sLoginFragment.requestPassword(userId, code);
        } else if (phone.length() > 0) {
            LoginFragment.sLoginFragment.requestForgotPassword(userId, phone);
        } else {
            etPhone.setError(mActivity.getString(R.string.reg_enter_valid_phone));
        }
    }

    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}
