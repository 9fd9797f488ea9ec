/*
 * Lets the user type the code received by SMS and checks it against the codes held in AppUtils.
 * The header shows the number the code was sent to, taken from the arguments. A match is reported
 * through EnterOTPScreen's static instance; anything else raises an alert.
 */
package com.renrelio.hybrid.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

/**
 * Manual entry of the SMS code, shown inside EnterOTPScreen. The code sent last, or the one
 * before it (EnterOTPScreen keeps it for ten minutes), finishes the verification.
 */
public class SmsVerificationFailed extends BaseFragment {

    @BindView(R.id.tv_otp_phone)
    TextView tvPhone;

    @BindView(R.id.et_otp)
    EditText etOtp;

    public static SmsVerificationFailed newInstance(Bundle bundle) {
        SmsVerificationFailed fragment = new SmsVerificationFailed();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_sms_verification_failed, container, false);
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            // For ISD "1" and phone "5551234567" this shows "+1 5551234567" inside the
            // reg_enter_code_sent_to text.
            tvPhone.setText(getString(R.string.reg_enter_code_sent_to,
                    "+" + getArguments().getString(WaitForSmsFragment.sISDCODE) + " " + getArguments().getString(WaitForSmsFragment.sPHONE)));
        }
        return view;
    }

    @OnClick(R.id.bt_verify_otp)
    protected void onVerifyClick() {
        String otp = etOtp.getText().toString().trim();
        // Blank input is refused before any comparison is made. Otherwise the trimmed text must
        // equal one of the two codes exactly, so "1234 " matches "1234" but "01234" does not.
        if (otp.length() > 0 && (otp.equals(AppUtils.smsotpValue) || otp.equals(AppUtils.prvotpValue))) {
            EnterOTPScreen.sEnterOTPScreen.waitfinished();
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.reg_invalid_code));
        }
    }
}
