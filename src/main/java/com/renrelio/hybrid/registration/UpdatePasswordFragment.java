/*
 * Sets a new password for the user named in the arguments. The button validates both fields,
 * checks the connection, and sends the request with the stored current password. The reply handler
 * saves the new password and closes the screen once the user acknowledges. The fragment acts as
 * its own callback for Connection_Universal and for the WebApiLookup instance. It registers with
 * WebApiLookup when the view is created and again each time it becomes visible.
 */
package com.renrelio.hybrid.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

/**
 * "updatepassword": the login reply said the password is a temporary one (field 16 "T"), so the
 * user sets a new one. Bundle: "userid", "loggedinuserid", "phone". Command 5CP (QTIP):
 * userId, current password, new password, language; reply "OK", or "NOK" with a message. After a
 * change the user signs in again with the new password.
 */
public class UpdatePasswordFragment extends BaseFragment implements WebApiCallback {

    private final String updatePasswordCommand = "5CP";
    /**
     * The same separator joins the request's fields and splits the reply's fields.
     */
    private String char14 = AppUtils.char14;

    @BindView(R.id.et_new_password)
    EditText etNewPassword;

    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;

    private Activity mActivity;
    private WebApiLookup mWebApiLookup;
    private PreferencesManager mPreferencesManager;
    /**
     * Stays empty when the arguments have no "userid", and the request then goes out with an empty
     * first field.
     */
    private String userId = "";

    public static UpdatePasswordFragment newInstance(Bundle bundle) {
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_update_password, container, false);
        ButterKnife.bind(this, view);
        mActivity = getActivity();
        setRequireActionBar(true);

        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(this);
        mPreferencesManager = PreferencesManager.getInstance(mActivity);

        if (getArguments() != null && getArguments().getString("userid") != null) {
            userId = getArguments().getString("userid");
        }

        ((BaseActivity) mActivity).setPageTitle(getString(R.string.reg_update_password));
        return view;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Setting the callback again on every return to view makes WebApiLookup point at this
        // fragment whenever it is visible, whatever callback was set while it was hidden.
        mWebApiLookup.setWebApiCallback(this);
    }

    /**
     * Same password rules as the sign-up screen: 8 to 20 letters and digits, at least one digit,
     * upper and lower case.
     */
    @OnClick(R.id.bt_update_password)
    protected void onUpdateClick() {
        String password = etNewPassword.getText().toString().trim();
        String confirm = etConfirmPassword.getText().toString().trim();

        // The checks run in this order, so only one message shows at a time. "abcdefg1" fails the
        // case test because it equals its lower-case form. "Abcdefgh" fails for lack of a digit.
        // "Abcdefg1" passes. A valid 21-character password reaches the over-20 message.
        if (password.length() == 0) {
            AppUtils.showToast(getString(R.string.enter_password), mActivity);
            return;
        } else if (password.length() < 8 || !password.matches(".*\\d.*") || !AppUtils.isAlphaNumeric(password)
                || password.equals(password.toLowerCase()) || password.equals(password.toUpperCase())) {
            AppUtils.showAlertDialog(mActivity, getString(R.string.invalid_password_error_message));
            return;
        } else if (password.length() > 20) {
            AppUtils.showAlertDialog(mActivity, getString(R.string.password_validation_text_number_morethan_20));
            return;
        } else if (!password.equals(confirm)) {
            AppUtils.showAlertDialog(mActivity, getString(R.string.reg_passwords_do_not_match));
            return;
        }

        // Field validation comes first, so an offline device still shows field errors before the
        // connection dialog.
        if (!AppUtils.isConnectedToInternet(mActivity)) {
            AppUtils.showInternetFailureDialog(mActivity);
            return;
        }

        // The current password is not typed on this screen; it is read from USERPASSWORD in
        // preferences. The payload joins user id, current password, new password and language with
        // char14.
        String currentPassword = mPreferencesManager.getStringValue(AppUtils.USERPASSWORD, "");
        String language = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        requestData(updatePasswordCommand, userId + char14 + currentPassword + char14 + password + char14 + language);
    }

    @Override
    public void requestData(String command, String payload) {
        Connection_Universal mConnectionObj = new Connection_Universal(mActivity, this, true, AppUtils.WebURI.wsURI_QTIP);
        AppUtils.executeAsyncTask(mConnectionObj, new String[]{command, payload});
    }

    @Override
    public void onRequestSuccessful(String command, String response) {
        if (!command.equalsIgnoreCase(updatePasswordCommand)) {
            return;
        }
        // The reply is split at the first "~" only, and the part after it holds the fields.
        // "x~NOK" + char14 + "message" gives the fields "NOK" and "message". A reply with no "~"
        // yields a single empty field, which leads to the generic error.
        String[] result = response.split("~", 2);
        String[] fields = result.length > 1 ? result[1].split(char14) : new String[]{""};

        if (fields[0].equalsIgnoreCase("OK")) {
            // Saving the new password keeps USERPASSWORD in step for any later request that sends
            // the current password. The dialog cannot be cancelled, so the screen closes only
            // through its OK button.
            mPreferencesManager.setValue(AppUtils.USERPASSWORD, etNewPassword.getText().toString().trim());
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.reg_password_updated)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((BaseActivity) mActivity).removeCurrentFragment();
                        }
                    }).show();
        } else if (fields.length > 1) {
            // A non-OK reply that has a second field shows that field as the message. A non-OK
            // reply with only one field falls through to the generic text.
            AppUtils.showAlertDialog(mActivity, fields[1]);
        } else {
            AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_process_request));
        }
    }

    @Override
    public void onRequestFailed(String command, String error) {
        AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_connect_to_server));
    }
}
