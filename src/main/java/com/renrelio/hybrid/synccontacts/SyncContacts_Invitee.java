package com.renrelio.hybrid.synccontacts;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

/**
 * Copies the phone's contacts into the local store, so they can be picked as invitees, and
 * reports the end through SyncContactsApiLookup.
 */
public class SyncContacts_Invitee extends AsyncTask<String, String, Boolean> {

    private HomeScreen mActivity;
    private boolean isShowProgress;
    private ProgressDialog mProgressDialog;

    public SyncContacts_Invitee(HomeScreen activity) {
        this(activity, true);
    }

    public SyncContacts_Invitee(HomeScreen activity, boolean isShowProgress) {
        this.mActivity = activity;
        this.isShowProgress = isShowProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isShowProgress && !mActivity.isFinishing()) {
            mProgressDialog = ProgressDialog.show(mActivity, "", "");
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Cursor cursor = null;
        try {
            DataSource dataSource = DataSource.getInstance(mActivity);
            // Numbers without their own country prefix take the user's ISO code, as "US.5551234".
            String isoCode = PreferencesManager.getInstance(mActivity).getStringValue(AppUtils.USERISOCODE, "US");
            cursor = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor == null) {
                return false;
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                String phone = number.replaceAll("[^0-9]", "");
                if (phone.length() == 0) {
                    continue;
                }
                // A number in international form keeps its own country: "+44 20 7946 0958" is
                // stored as "GB.2079460958".
                String contactIsoCode = isoCode.toUpperCase();
                if (number.trim().startsWith("+")) {
                    try {
                        Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(number, contactIsoCode);
                        contactIsoCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(parsed.getCountryCode());
                        phone = String.valueOf(parsed.getNationalNumber());
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                }
                ContactBean bean = new ContactBean();
                bean.setName(name != null ? name : phone);
                bean.setPhoneNo(phone);
                bean.setIsoPhoneNo(contactIsoCode + "." + phone);
                bean.setRegistered(Boolean.FALSE);
                dataSource.createContact(bean);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isSynced) {
        super.onPostExecute(isSynced);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (isSynced != null && isSynced) {
            SyncContactsApiLookup.getInstance().sendSyncSuccess();
        } else {
            SyncContactsApiLookup.getInstance().sendSyncFailed();
        }
    }
}
