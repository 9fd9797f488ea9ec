package com.renrelio.hybrid.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.R;

/**
 * Forgotten password of a PT1 (MMIS) member of the community chosen on the login screen: the
 * MMIS id goes to the server with the community (5MCP). The dialog stays open until
 * LoginFragment has the reply.
 */
public class ForgotPt1PasswordDialog {

    private Activity mActivity;
    private AlertDialog mAlertDialog;
    private EditText etMmisId;

    public ForgotPt1PasswordDialog(Activity activity) {
        this.mActivity = activity;
    }

    public void getDialog() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_forgot_pt1_password, null);
        etMmisId = (EditText) view.findViewById(R.id.et_fp1_mmis);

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
                String mmisId = etMmisId.getText().toString().trim();
                if (mmisId.length() == 0) {
                    etMmisId.setError(mActivity.getString(R.string.error_userid_required));
                } else {
                    LoginFragment.sLoginFragment.requestPt1ForgotPassword(mmisId);
                }
            }
        });
    }

    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }
}
