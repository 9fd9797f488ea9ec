/*
 * Collects a phone number and a country, sends a four-digit code to that number by SMS once the
 * SEND_SMS permission is held, and then opens the code entry screen. onCreateView fills the
 * country spinner and applies any prefill. The send button validates the number, asks for the
 * permission when needed, and only then calls sendCode, which makes the code, sends it, and passes
 * the phone, ISD and ISO codes on.
 */
package com.renrelio.hybrid.registration;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.marshmallowPermission.PermissionResult;
import com.renrelio.hybrid.utils.AppUtils;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Phone verification, first step: the user gives the phone number and its country, a code is
 * sent to that number by SMS (kept in AppUtils.smsotpValue), and EnterOTPScreen asks for it.
 * Bundle: "userPhone" and "isocode" prefill the number and the country.
 */
public class SmsVerification extends BaseFragment {

    /**
     * Points at the instance whose view was created last. It is set in onCreateView and never
     * cleared here.
     */
    public static SmsVerification _smsverification;

    @BindView(R.id.et_sms_phone)
    EditText etPhone;

    @BindView(R.id.sp_sms_country)
    Spinner spCountry;

    private Activity mActivity;
    private ArrayList<Country> mCountries;

    public static SmsVerification newInstance(Bundle bundle) {
        SmsVerification fragment = new SmsVerification();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_sms_verification, container, false);
        ButterKnife.bind(this, view);
        _smsverification = this;
        mActivity = getActivity();
        setRequireActionBar(true);

        mCountries = Country.getCountries(mActivity);
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, mCountries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCountry.setAdapter(adapter);

        if (getArguments() != null) {
            String userPhone = getArguments().getString("userPhone");
            String isocode = getArguments().getString("isocode");
            if (userPhone != null) {
                etPhone.setText(userPhone);
            }
            // An ISO code that is not in the list leaves the spinner on its first entry. The
            // lookup runs twice: once for the test and once for the position.
            if (isocode != null && Country.indexOf(mCountries, isocode) >= 0) {
                spCountry.setSelection(Country.indexOf(mCountries, isocode));
            }
        }

        ((BaseActivity) mActivity).setPageTitle(getString(R.string.reg_phone_verification));
        return view;
    }

    @OnClick(R.id.bt_sms_send)
    protected void onSendCodeClick() {
        String phone = etPhone.getText().toString().trim();
        // Only the trimmed length is checked. "555123456" (nine characters) is rejected, while any
        // ten or more characters pass, digits or not.
        if (phone.length() < 10) {
            etPhone.setError(getString(R.string.reg_enter_valid_phone));
            etPhone.requestFocus();
            return;
        }

        if (isPermissionGranted(mActivity, Manifest.permission.SEND_SMS)) {
            sendCode();
        } else {
            // When the permission is granted, the code is sent from this callback. Both refusal
            // paths do nothing, which leaves the user on this screen with the number still
            // entered.
            askCompactPermission(Manifest.permission.SEND_SMS, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    sendCode();
                }

                @Override
                public void permissionDenied() {
                }

                @Override
                public void permissionForeverDenied() {
                }
            });
        }
    }

    private void sendCode() {
        // Reads the field again instead of taking the value validated in onSendCodeClick, so it
        // uses whatever the field holds when sendCode runs.
        String phone = etPhone.getText().toString().trim();
        Country country = mCountries.get(spCountry.getSelectedItemPosition());

        // 1000 + nextInt(9000) ranges from 1000 to 9999, so the code always has exactly four
        // digits. It replaces whatever AppUtils.smsotpValue held before.
        AppUtils.smsotpValue = String.valueOf(1000 + new SecureRandom().nextInt(9000));
        // The destination joins "+", the ISD code and the typed number: ISD "1" and "5551234567"
        // give "+15551234567". No sent or delivery intents are passed, so the next screen opens
        // without waiting for delivery.
        SmsManager.getDefault().sendTextMessage("+" + country.getIsdCode() + phone, null,
                getString(R.string.reg_sms_code_text, AppUtils.smsotpValue), null, null);

        Bundle bundle = new Bundle();
        // These keys match WaitForSmsFragment's sPHONE, sISDCODE and sISOCODE, which
        // SmsVerificationFailed later reads.
        bundle.putString("phone", phone);
        bundle.putString("isdcode", country.getIsdCode());
        bundle.putString("isocode", country.getIsoCode());
        ((BaseActivity) mActivity).loadFragment(bundle, BaseActivity.ENTEROTP);
    }
}
