package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.registration.HomeAddressScreen;
import com.renrelio.hybrid.registration.LoginActivity;
import com.renrelio.hybrid.registration.EnterOTPScreen;
import com.renrelio.hybrid.registration.RegisterRydeLogClient;
import com.renrelio.hybrid.registration.RegisterUserFragment;
import com.renrelio.hybrid.registration.SmsVerification;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Jobs 3 (account help), 4 (phone verification), 5 (sign up), 6 (tenant client and home address). */
public class AccountJobsTest extends ServerTestBase {

    @Test
    public void forgottenPasswordGivesACodeThenATemporaryPassword() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvCantAccess).performClick();
        submit(); // "I don't know my password" is the first choice
        AlertDialog forgot = dialog();
        type(forgot, R.id.et_fp_phone, "5555550111");
        submit();
        assertNotNull("the user id left empty is refused", ((EditText) forgot.findViewById(R.id.et_fp_userid)).getError());

        type(forgot, R.id.et_fp_userid, "rider1");
        submit();
        waitFor("the code message", () -> "A verification code has been sent to 5555550111.".equals(shownDialogMessage()));

        login.findViewById(R.id.tvCantAccess).performClick();
        submit();
        forgot = dialog();
        type(forgot, R.id.et_fp_userid, "rider1");
        type(forgot, R.id.et_fp_code, user("rider1").resetCode);
        submit();
        waitFor("the temporary password", () -> shownDialogMessage() != null && shownDialogMessage().startsWith("Your temporary password is "));
        assertTrue(shownDialogMessage().contains(user("rider1").password));
        assertEquals("T", user("rider1").mustChangePassword);
    }

    @Test
    public void forgottenUserIdIsSentAfterACodeAndSupportCanBeCalled() {
        AppUtils.mContactSupportNumber = ""; // no community support number known yet
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvCantAccess).performClick();
        choose(1); // "I don't know my user ID"
        AlertDialog forgot = dialog();
        type(forgot, R.id.et_fu_lastname, "Nobody");
        submit();
        waitFor("the refusal", () -> login.getString(R.string.could_not_process_request).equals(shownDialogMessage()));
        submit(); // OK opens the dialog again
        forgot = dialog();
        type(forgot, R.id.et_fu_lastname, "Rider");
        type(forgot, R.id.et_fu_phone, "5555550111");
        submit();
        waitFor("the code message", () -> "A verification code has been sent to 5555550111.".equals(shownDialogMessage()));

        login.findViewById(R.id.tvCantAccess).performClick();
        choose(1);
        type(dialog(), R.id.et_fu_code, user("rider1").userIdCode);
        submit();
        waitFor("the user id", () -> "Your user id is rider1.".equals(shownDialogMessage()));

        login.findViewById(R.id.tvCantAccess).performClick();
        choose(2); // "Call support"
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15555550123", dial.getDataString());
    }

    @Test
    public void newDeviceIsRegisteredAfterTheSmsCodeAndAWrongCodeIsRefused() {
        LoginActivity login = openLogin();
        typeLogin(login, "rider1", "Rider1pass");
        waitFor("the phone verification screen", () -> topFragment(login) instanceof SmsVerification);
        EditText phone = login.findViewById(R.id.et_sms_phone);
        assertEquals("5555550111", phone.getText().toString());
        phone.setText("555555");
        login.findViewById(R.id.bt_sms_send).performClick();
        assertEquals(login.getString(R.string.reg_enter_valid_phone), phone.getError());
        shadowOf(Looper.getMainLooper()).idle(); // a moment between taps (ButterKnife lets one through per frame)

        phone.setText("5555550199"); // the rider's new phone
        login.findViewById(R.id.bt_sms_send).performClick();
        waitFor("the code entry", () -> login.findViewById(R.id.et_otp) != null);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15555550199", sms.getDestinationAddress());
        assertEquals("Your verification code is " + AppUtils.smsotpValue, sms.getText());

        EditText code = login.findViewById(R.id.et_otp);
        code.setText(AppUtils.smsotpValue.equals("1234") ? "4321" : "1234");
        login.findViewById(R.id.bt_verify_otp).performClick();
        assertEquals(login.getString(R.string.reg_invalid_code), shownDialogMessage());
        assertTrue(topFragment(login) instanceof EnterOTPScreen);

        code.setText(AppUtils.smsotpValue);
        login.findViewById(R.id.bt_verify_otp).performClick();
        waitFor("the device registration", login::isFinishing);
        assertEquals("5555550199", user("rider1").phone);
        assertEquals(AppUtils.getDeviceId(login), user("rider1").deviceId);
        assertEquals("5555550199", PreferencesManager.getInstance(login).getStringValue(AppUtils.USERPHONE, ""));
        assertNotNull(startNext(HomeScreen.class));
    }

    @Test
    public void newRiderSignsUpAndIsLoggedIn() {
        LoginActivity login = openSignUp("5555550177");

        ((EditText) login.findViewById(R.id.et_Name)).setText("Sam");
        EditText userId = login.findViewById(R.id.et_UserId);
        EditText email = login.findViewById(R.id.et_EmailId);
        userId.setText("samsmith");
        userId.requestFocus();
        email.requestFocus(); // leaving the user id field checks it with the server
        email.setText("sam@mail.example");
        login.findViewById(R.id.et_password).requestFocus();
        settle();
        login.findViewById(R.id.bt_letsgo).performClick();
        assertEquals(login.getString(R.string.please_enter_ur_last_name), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_LastName)).setText("Smith");
        ((EditText) login.findViewById(R.id.et_password)).setText("Samrides2026");
        login.findViewById(R.id.bt_letsgo).performClick();
        waitFor("the home screen", login::isFinishing);
        assertNotNull(startNext(HomeScreen.class));

        State.User sam = user("samsmith");
        assertEquals("Samrides2026", sam.password);
        assertEquals("Sam Smith", sam.firstName + " " + sam.lastName);
        assertEquals("5555550177", sam.phone);
        assertEquals("Sam Smith", PreferencesManager.getInstance(login).getStringValue(AppUtils.USERNAME, ""));
    }

    @Test
    public void riderRegistersAsTenantClientWithTheHomeAddress() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        // as the community's tenant configuration sets them (HomeScreenFragment.setCommunityConfigValues)
        PreferencesManager prefs = PreferencesManager.getInstance(home);
        prefs.setValue(AppUtils.ClientType, "NONPT1");
        prefs.setValue(AppUtils.CP_Site_TenantId, "FEONIXRIDE");
        prefs.setValue(AppUtils.TripType, "FEONIXRIDE");
        // as HomeScreenFragment.openRydeLogRegistrationScreen opens it when the client is not found
        Bundle bundle = new Bundle();
        bundle.putString("thefnamelnamedob", "Riley^Rider^03/14/1980");
        home.loadFragment(bundle, "registerrydelogclient");
        waitFor("the address screen", () -> topFragment(home) instanceof RegisterRydeLogClient);
        Spinner cities = home.findViewById(R.id.spSelectCityTown);
        waitFor("the tenant's towns", () -> cities.getCount() == 5); // "Select" and four towns

        ((EditText) home.findViewById(R.id.etStNumber)).setText("12");
        ((EditText) home.findViewById(R.id.etStName)).setText("Oak Road");
        home.findViewById(R.id.bt_save).performClick();
        assertEquals("Please select city/town.", ShadowToast.getTextOfLatestToast());

        cities.setSelection(3); // Easton
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bristol", ((EditText) home.findViewById(R.id.etCounty)).getText().toString());
        ((EditText) home.findViewById(R.id.etZip)).setText("02356");
        home.findViewById(R.id.bt_save).performClick();
        waitFor("the screen to close", () -> !(topFragment(home) instanceof RegisterRydeLogClient));

        State.User rider = user("rider1");
        State.Client client = server.state().tenant.clients.stream()
                .filter(c -> c.clientId.equals(rider.nemtClientId)).findFirst().orElse(null);
        assertEquals("Easton 02356", client.addresses.get(0).city + " " + client.addresses.get(0).zip);
        assertEquals("Y", prefs.getStringValue(AppUtils.IsRydeLogVerifyed, ""));
        assertEquals(rider.nemtClientId, prefs.getStringValue(AppUtils.NEMTCLIENTID, ""));
    }

    @Test
    public void signUpOfATenantRiderRegistersTheClientWithTheHomeAddress() {
        // a device that keeps the tenant configuration of the app's community
        PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setValue(AppUtils.ConsumerAppCode, "ST");
        prefs.setValue(AppUtils.IsRydelogRegistrationEnabled, "Y");
        LoginActivity login = openSignUp("5555550188");

        ((EditText) login.findViewById(R.id.et_Name)).setText("Dana");
        ((EditText) login.findViewById(R.id.et_LastName)).setText("Doyle");
        ((EditText) login.findViewById(R.id.et_RlEmailId)).setText("dana@mail.example");
        login.findViewById(R.id.tiHomeAddress).performClick();
        assertEquals(login.getString(R.string.please_select_dob), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.et_DOB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1962, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("05/20/1962", ((EditText) login.findViewById(R.id.et_DOB)).getText().toString());

        login.findViewById(R.id.tiHomeAddress).performClick();
        waitFor("the home address screen", () -> topFragment(login) instanceof HomeAddressScreen);
        waitFor("the tenant's towns", () -> ((Spinner) login.findViewById(R.id.spSelectCityTown)).getCount() == 5);
        ((EditText) login.findViewById(R.id.etStNumber)).setText("7");
        ((EditText) login.findViewById(R.id.etStName)).setText("Elm Street");
        ((Spinner) login.findViewById(R.id.spSelectCityTown)).setSelection(2); // Brockton
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.etZip)).setText("02301");
        login.findViewById(R.id.bt_save).performClick();
        waitFor("the sign-up form", () -> topFragment(login) instanceof RegisterUserFragment);
        EditText userId = login.findViewById(R.id.et_UserId);
        waitFor("the client id as user id", () -> !userId.isEnabled());

        State.Client client = server.state().tenant.clients.stream()
                .filter(c -> c.lastName.equalsIgnoreCase("Doyle")).findFirst().orElse(null);
        assertEquals("Brockton Plymouth 02301", client.addresses.get(0).city + " " + client.addresses.get(0).county
                + " " + client.addresses.get(0).zip);
        assertEquals(client.clientId, userId.getText().toString());

        ((EditText) login.findViewById(R.id.et_password)).setText("Danarides62");
        login.findViewById(R.id.bt_letsgo).performClick();
        waitFor("the home screen", login::isFinishing);
        assertEquals("Danarides62", user(client.clientId).password);
        assertEquals(client.clientId, user(client.clientId).nemtClientId);
    }

    @Test
    public void signUpRefusesATakenUserIdATakenEmailAndAWeakPassword() {
        LoginActivity login = openSignUp("5555550166");
        ((EditText) login.findViewById(R.id.et_Name)).setText("Riley");
        ((EditText) login.findViewById(R.id.et_LastName)).setText("Rider");
        EditText userId = login.findViewById(R.id.et_UserId);
        EditText email = login.findViewById(R.id.et_EmailId);
        userId.setText("Rider1");
        userId.requestFocus();
        email.requestFocus();
        waitFor("the taken user id", () -> "The user id Rider1 is already taken. Please choose another.".equals(shownDialogMessage()));
        assertEquals("", userId.getText().toString());
        submit();

        userId.setText("riley2");
        email.setText("RIDER1@mail.example");
        userId.requestFocus();
        email.requestFocus();
        login.findViewById(R.id.et_password).requestFocus();
        waitFor("the taken e-mail", () -> login.getString(R.string.txt_email_already_exist).equals(shownDialogMessage()));
        assertEquals("", email.getText().toString());
        submit();

        email.setText("riley2@mail.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("riley2pass");
        settle();
        login.findViewById(R.id.bt_letsgo).performClick();
        waitFor("the password rule", () -> login.getString(R.string.invalid_password_error_message).equals(shownDialogMessage()));
        assertEquals(null, user("riley2"));
    }

    /** From the login screen's Sign up through the phone verification to the sign-up form. */
    static LoginActivity openSignUp(String phone) {
        LoginActivity login = openLogin();
        login.findViewById(R.id.userid_sign_up_button).performClick();
        waitFor("the phone verification screen", () -> topFragment(login) instanceof SmsVerification);
        ((EditText) login.findViewById(R.id.et_sms_phone)).setText(phone);
        login.findViewById(R.id.bt_sms_send).performClick();
        waitFor("the code entry", () -> login.findViewById(R.id.et_otp) != null);
        ((EditText) login.findViewById(R.id.et_otp)).setText(AppUtils.smsotpValue);
        login.findViewById(R.id.bt_verify_otp).performClick();
        waitFor("the sign-up form", () -> topFragment(login) instanceof RegisterUserFragment);
        return login;
    }

    /** Picks a choice of the single-choice dialog on top and submits it. */
    static void choose(int position) {
        dialog().getListView().performItemClick(null, position, position);
        submit();
    }

    /** The dialog on top. */
    static AlertDialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button (Submit, OK) of the dialog on top. */
    static void submit() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static State.User user(String userId) {
        return server.state().users.stream().filter(u -> u.userId.equalsIgnoreCase(userId)).findFirst().orElse(null);
    }
}
