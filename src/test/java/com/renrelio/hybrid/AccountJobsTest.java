/*
 * Robolectric tests that drive the login, sign-up and home screens through their views and dialogs
 * against a stub server inherited from ServerTestBase. Each test taps and types as a user would,
 * waits on a described condition for replies, and then checks both what is shown (dialogs, toasts,
 * fields) and what the server's state now holds. The static helpers at the end find the dialog on
 * top, tap its positive button and idle the main looper, and look up server users by id ignoring
 * case.
 */
package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Jobs 3 (account help), 4 (phone verification), 5 (sign up), 6 (tenant client and home address). */
public class AccountJobsTest extends ServerTestBase {

    /**
     * Covers both password paths: the reset code followed by a temporary password, and the SMS
     * path of a member of the PT1 site.
     */
    @Test
    public void forgottenPasswordGivesACodeThenATemporaryPassword() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvCantAccess).performClick();
        submit(); // "I don't know my password" is the first choice
        AlertDialog forgot = dialog();
        type(forgot, R.id.et_fp_phone, "5555550111");
        submit();
        // The first submit, with only a phone number, keeps the same dialog open and puts an error
        // on the empty user id field.
        assertNotNull("the user id left empty is refused", ((EditText) forgot.findViewById(R.id.et_fp_userid)).getError());

        type(forgot, R.id.et_fp_userid, "rider1");
        submit();
        // The message repeats the phone number typed into the form.
        waitFor("the code message", () -> "A verification code has been sent to 5555550111.".equals(shownDialogMessage()));

        login.findViewById(R.id.tvCantAccess).performClick();
        submit();
        forgot = dialog();
        type(forgot, R.id.et_fp_userid, "rider1");
        // The reset code is read from the stub server's state, so the test does not depend on how
        // it is generated.
        type(forgot, R.id.et_fp_code, user("rider1").resetCode);
        submit();
        waitFor("the temporary password", () -> shownDialogMessage() != null && shownDialogMessage().startsWith("Your temporary password is "));
        // The temporary password shown is the one the server now stores for the user, and the
        // account is flagged to change it.
        assertTrue(shownDialogMessage().contains(user("rider1").password));
        assertEquals("T", user("rider1").mustChangePassword);

        // a MassHealth (PT1) member picks the site in the login screen's list: the password goes by SMS
        Spinner sites = login.findViewById(R.id.spSelectedCommunity);
        // The second entry of the login screen's site list is the PT1 site.
        assertEquals("Easton Medical Transport", sites.getItemAtPosition(1));
        sites.setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so idling applies the site
        // before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.tvCantAccess).performClick();
        submit();
        // This site's form asks for an MMIS id instead of user id and phone.
        type(dialog(), R.id.et_fp1_mmis, "MA7654321");
        submit();
        waitFor("the password message", () -> "Your password has been sent to the phone number on file.".equals(shownDialogMessage()));
        // The stub server records each SMS it sends in its outbox; the number and password belong
        // to the PT1 member in its data.
        assertTrue(server.state().outbox.contains("sms 5555550133: your password is Ptrider123"));
    }

    @Test
    public void forgottenUserIdIsSentAfterACodeAndSupportCanBeCalled() {
        AppUtils.mContactSupportNumber = ""; // no community support number known yet
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvCantAccess).performClick();
        // Position 1 of the choice list is the forgotten user id path.
        choose(1); // "I don't know my user ID"
        AlertDialog forgot = dialog();
        type(forgot, R.id.et_fu_lastname, "Nobody");
        submit();
        // An unknown last name is answered with the generic could-not-process message.
        waitFor("the refusal", () -> login.getString(R.string.could_not_process_request).equals(shownDialogMessage()));
        // Tapping OK on the refusal shows a fresh form, which dialog() then returns.
        submit(); // OK opens the dialog again
        forgot = dialog();
        type(forgot, R.id.et_fu_lastname, "Rider");
        type(forgot, R.id.et_fu_phone, "5555550111");
        submit();
        waitFor("the code message", () -> "A verification code has been sent to 5555550111.".equals(shownDialogMessage()));

        login.findViewById(R.id.tvCantAccess).performClick();
        choose(1);
        // The code is taken from the server's state for rider1, as the reset code is above.
        type(dialog(), R.id.et_fu_code, user("rider1").userIdCode);
        submit();
        waitFor("the user id", () -> "Your user id is rider1.".equals(shownDialogMessage()));

        login.findViewById(R.id.tvCantAccess).performClick();
        choose(2); // "Call support"
        // Robolectric records started activities instead of launching them, so the dial intent can
        // be checked here.
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The support number is dialled with the +1 country prefix.
        assertEquals("tel:+15555550123", dial.getDataString());
    }

    @Test
    public void newDeviceIsRegisteredAfterTheSmsCodeAndAWrongCodeIsRefused() {
        LoginActivity login = openLogin();
        typeLogin(login, "rider1", "Rider1pass");
        waitFor("the phone verification screen", () -> topFragment(login) instanceof SmsVerification);
        EditText phone = login.findViewById(R.id.et_sms_phone);
        // The verification screen starts with the phone number on file.
        assertEquals("5555550111", phone.getText().toString());
        // A six-digit number is refused with an error on the field, and no code is sent.
        phone.setText("555555");
        login.findViewById(R.id.bt_sms_send).performClick();
        assertEquals(login.getString(R.string.reg_enter_valid_phone), phone.getError());
        shadowOf(Looper.getMainLooper()).idle(); // a moment between taps (ButterKnife lets one through per frame)

        phone.setText("5555550199"); // the rider's new phone
        login.findViewById(R.id.bt_sms_send).performClick();
        waitFor("the code entry", () -> login.findViewById(R.id.et_otp) != null);
        // ShadowSmsManager keeps the last text message the app sent.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The ten-digit number is sent to with a +1 prefix.
        assertEquals("+15555550199", sms.getDestinationAddress());
        assertEquals("Your verification code is " + AppUtils.smsotpValue, sms.getText());

        EditText code = login.findViewById(R.id.et_otp);
        // Picks a code that cannot match: if the real code is 1234 it types 4321, otherwise 1234.
        code.setText(AppUtils.smsotpValue.equals("1234") ? "4321" : "1234");
        login.findViewById(R.id.bt_verify_otp).performClick();
        assertEquals(login.getString(R.string.reg_invalid_code), shownDialogMessage());
        // A wrong code shows the invalid-code message and leaves the rider on the code screen.
        assertTrue(topFragment(login) instanceof EnterOTPScreen);

        code.setText(AppUtils.smsotpValue);
        login.findViewById(R.id.bt_verify_otp).performClick();
        // Login closes once the device is registered; the server then holds the new phone and this
        // device's id, and the phone is also saved locally.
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
        // Leaving the last name empty is reported in a toast on Let's go.
        assertEquals(login.getString(R.string.please_enter_ur_last_name), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_LastName)).setText("Smith");
        ((EditText) login.findViewById(R.id.et_password)).setText("Samrides2026");
        Spinner pronouns = login.findViewById(R.id.spSelectedPronouns);
        assertEquals("They, them", pronouns.getItemAtPosition(3)); // the server's list, after the hint
        pronouns.setSelection(3);
        // Idled so the pronoun selection is applied before Let's go is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.bt_letsgo).performClick();
        waitFor("the home screen", login::isFinishing);
        assertNotNull(startNext(HomeScreen.class));

        State.User sam = user("samsmith");
        assertEquals("Samrides2026", sam.password);
        // The server stores first and last name apart; the local USERNAME preference joins them.
        assertEquals("Sam Smith", sam.firstName + " " + sam.lastName);
        assertEquals("5555550177", sam.phone);
        assertEquals("They, them", sam.pronouns);
        assertEquals("Sam Smith", PreferencesManager.getInstance(login).getStringValue(AppUtils.USERNAME, ""));
    }

    @Test
    public void riderRegistersAsTenantClientWithTheHomeAddress() {
        // Senior Care verifies its riders as clients of its tenant: at home there, the app asks for
        // the date of birth, and a rider the tenant does not know registers with the home address
        HomeScreen home = signIn("srider", "Srider2026");
        // Moves the rider's home to the Senior Care community, whose start shows the client
        // verification.
        makeHome(home, "seniorcare");
        Dialog verification = verificationDialog();
        // The verification form starts with the rider's last name filled in.
        assertEquals("Senior", ((EditText) verification.findViewById(R.id.et_LastName)).getText().toString());
        verification.findViewById(R.id.et_DOB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 8 is September: 2 September 1951.
        picker.updateDate(1951, 8, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        verification.findViewById(R.id.btn_verify).performClick();
        // The tenant does not know this rider, so verifying opens the home address form.
        waitFor("the address screen", () -> topFragment(home) instanceof RegisterRydeLogClient);
        Spinner cities = home.findViewById(R.id.spSelectCityTown);
        waitFor("the tenant's towns", () -> cities.getCount() == 5); // "Select" and four towns

        ((EditText) home.findViewById(R.id.etStNumber)).setText("12");
        ((EditText) home.findViewById(R.id.etStName)).setText("Oak Road");
        home.findViewById(R.id.bt_save).performClick();
        // Saving without a town is refused in a toast.
        assertEquals("Please select city/town.", ShadowToast.getTextOfLatestToast());

        cities.setSelection(3); // Easton
        shadowOf(Looper.getMainLooper()).idle();
        // Picking Easton fills the county on its own.
        assertEquals("Bristol", ((EditText) home.findViewById(R.id.etCounty)).getText().toString());
        ((EditText) home.findViewById(R.id.etZip)).setText("02356");
        home.findViewById(R.id.bt_save).performClick();
        // A successful save closes the address form.
        waitFor("the screen to close", () -> !(topFragment(home) instanceof RegisterRydeLogClient));

        State.User rider = user("srider");
        // The new tenant client is found by the client id the server stored for the rider.
        State.Client client = server.state().tenant.clients.stream()
                .filter(c -> c.clientId.equals(rider.nemtClientId)).findFirst().orElse(null);
        assertEquals("Easton 02356", client.addresses.get(0).city + " " + client.addresses.get(0).zip);
        PreferencesManager prefs = PreferencesManager.getInstance(home);
        // Once registered, the rider is marked verified locally and the client id is saved.
        assertEquals("Y", prefs.getStringValue(AppUtils.IsRydeLogVerifyed, ""));
        assertEquals(rider.nemtClientId, prefs.getStringValue(AppUtils.NEMTCLIENTID, ""));
    }

    @Test
    public void signUpOfATenantRiderRegistersTheClientWithTheHomeAddress() {
        // the device keeps the site configuration of its last rider's community, Senior Care, which
        // registers its new riders as clients of its tenant
        HomeScreen home = signIn("srider", "Srider2026");
        makeHome(home, "seniorcare");
        // Waits for the verification dialog so the home start has finished before logging out.
        verificationDialog();
        home.onNavigationItemSelected(home.nav_Menu.findItem(R.id.nav_logout));
        // Confirms the logout.
        submit();
        LoginActivity login = openSignUp("5555550188");

        ((EditText) login.findViewById(R.id.et_Name)).setText("Dana");
        ((EditText) login.findViewById(R.id.et_LastName)).setText("Doyle");
        ((EditText) login.findViewById(R.id.et_RlEmailId)).setText("dana@mail.example");
        login.findViewById(R.id.tiHomeAddress).performClick();
        // The home address cannot be opened before a date of birth is picked.
        assertEquals(login.getString(R.string.please_select_dob), ShadowToast.getTextOfLatestToast());
        // Idled between the two taps so the second is not dropped as a repeat.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.et_DOB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1962, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Month 4 counts from zero, so May shows as 05.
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
        // Saving the address registers the client and returns to the sign-up form.
        waitFor("the sign-up form", () -> topFragment(login) instanceof RegisterUserFragment);
        EditText userId = login.findViewById(R.id.et_UserId);
        // The user id field is filled with the new client id and then locked.
        waitFor("the client id as user id", () -> !userId.isEnabled());

        State.Client client = server.state().tenant.clients.stream()
                .filter(c -> c.lastName.equalsIgnoreCase("Doyle")).findFirst().orElse(null);
        // The client is found by last name, ignoring case, since its id is made by the server.
        assertEquals("Brockton Plymouth 02301", client.addresses.get(0).city + " " + client.addresses.get(0).county
                + " " + client.addresses.get(0).zip);
        assertEquals(client.clientId, userId.getText().toString());

        ((EditText) login.findViewById(R.id.et_password)).setText("Danarides62");
        login.findViewById(R.id.bt_letsgo).performClick();
        waitFor("the home screen", login::isFinishing);
        // The account is created under the client id and linked to the same client.
        assertEquals("Danarides62", user(client.clientId).password);
        assertEquals(client.clientId, user(client.clientId).nemtClientId);
    }

    /** A consumer app of tenants (MT) signs its riders up with their client id, which the tenant confirms first. */
    @Test
    public void signUpOfAConsumerAppRiderChecksTheClientIdFirst() {
        // Every community that has a site configuration is marked as an MT consumer app; those
        // without one are left as they are.
        for (State.Community community : server.state().communities) {
            if (community.siteConfig != null) {
                community.siteConfig.addProperty("ConsumerAppCode", "MT");
            }
        }
        // Signing in and out leaves this device with an MT community's configuration.
        HomeScreen home = signIn("rider1", "Rider1pass");
        home.onNavigationItemSelected(home.nav_Menu.findItem(R.id.nav_logout));
        submit();
        LoginActivity login = openSignUp("5555550177");
        ((EditText) login.findViewById(R.id.et_Name)).setText("Morgan");
        ((EditText) login.findViewById(R.id.et_LastName)).setText("Medina");
        EditText userId = login.findViewById(R.id.et_UserId);
        EditText email = login.findViewById(R.id.et_EmailId);
        // The user id takes the form client id, underscore, site.
        userId.setText("C999999_EASTON");
        userId.requestFocus();
        email.requestFocus(); // leaving the user id field checks it with the server
        email.setText("morgan2@mail.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("Morganrides55");
        settle();
        login.findViewById(R.id.bt_letsgo).performClick();
        // The toast names the client id without its site suffix.
        waitFor("the unknown client id", () -> ("C999999 " + login.getString(R.string.txt_not_a_valid_clientId)).equals(ShadowToast.getTextOfLatestToast()));
        // No account is created for an unknown client id.
        assertEquals(null, user("C999999_EASTON"));

        userId.setText("C100101_EASTON");
        userId.requestFocus();
        email.requestFocus();
        settle();
        login.findViewById(R.id.bt_letsgo).performClick();
        waitFor("the home screen", login::isFinishing);
        // The account's client id is stored without the site suffix.
        assertEquals("C100101", user("C100101_EASTON").nemtClientId);
    }

    @Test
    public void signUpRefusesATakenUserIdATakenEmailAndAWeakPassword() {
        LoginActivity login = openSignUp("5555550166");
        ((EditText) login.findViewById(R.id.et_Name)).setText("Riley");
        ((EditText) login.findViewById(R.id.et_LastName)).setText("Rider");
        EditText userId = login.findViewById(R.id.et_UserId);
        EditText email = login.findViewById(R.id.et_EmailId);
        // The user id differs from rider1 only in case and is still refused; the field is then
        // cleared.
        userId.setText("Rider1");
        userId.requestFocus();
        email.requestFocus();
        waitFor("the taken user id", () -> "The user id Rider1 is already taken. Please choose another.".equals(shownDialogMessage()));
        assertEquals("", userId.getText().toString());
        // Dismisses the refusal before the next try.
        submit();

        userId.setText("riley2");
        // The e-mail matches a stored one except for case and is refused; the field is cleared.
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
        // A password that breaks the rule creates no account.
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
        // The helper ends only once the sign-up form is on top, ready for the caller to fill in.
        waitFor("the sign-up form", () -> topFragment(login) instanceof RegisterUserFragment);
        return login;
    }

    /** The client verification that the home start shows a rider of a community that verifies its riders. */
    static Dialog verificationDialog() {
        // Requires the verify button, so other dialogs that may be showing are not taken for the
        // verification form.
        waitFor("the client verification", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_verify) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a choice of the single-choice dialog on top and submits it. */
    static void choose(int position) {
        // The list item is clicked with no row view, using the same number for position and id,
        // then the choice is submitted.
        dialog().getListView().performItemClick(null, position, position);
        submit();
    }

    /** The dialog on top. */
    static AlertDialog dialog() {
        // Waits until the newest dialog is a showing AlertDialog, so the cast below holds.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button (Submit, OK) of the dialog on top. */
    static void submit() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the tap posted, such as opening the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static State.User user(String userId) {
        // Matches ignoring case and returns null when no user has the id, which the tests use to
        // check that no account was made.
        return server.state().users.stream().filter(u -> u.userId.equalsIgnoreCase(userId)).findFirst().orElse(null);
    }
}
