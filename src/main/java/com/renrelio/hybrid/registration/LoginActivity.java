package com.renrelio.hybrid.registration;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * Hosts the account screens before HomeScreen: log in, phone verification, sign up, update
 * password, privacy policy and home address. Fragments are added to content_layout with a
 * back-stack entry named by their tag. Replies of requests that pass this activity as the
 * callback (RegisterUserFragment, EnterOTPScreen) and permission results requested through it
 * are handed on to the active fragment.
 */
public class LoginActivity extends BaseActivity implements WebApiCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.rlContainer);
        getLayoutInflater().inflate(R.layout.activity_login_container, container, true);

        loadFragment(null, LOGIN);
    }

    @Override
    public void loadFragment(Bundle bundle, String tag) {

        if (tag == null) {
            return;
        }

        BaseFragment fragment = null;
        switch (tag) {
            case LOGIN:
                fragment = LoginFragment.newInstance(bundle);
                break;
            case SMSVERIFICATION:
                fragment = SmsVerification.newInstance(bundle);
                break;
            case ENTEROTP:
                fragment = EnterOTPScreen.newInstance(bundle);
                break;
            case REGISTERUSER:
                fragment = RegisterUserFragment.newInstance(bundle);
                break;
            case UPDATEPASSWORD:
                fragment = UpdatePasswordFragment.newInstance(bundle);
                break;
            case PRIVACYPOLICY:
                fragment = PrivacyPolicyFragment.newInstance(bundle);
                break;
            case INVITEFRIENDS:
                // RegisterUserFragment asks for the home address under this tag and reads
                // AppUtils.mHomeAddressDetails back when it resumes.
                fragment = HomeAddressScreen.newInstance(bundle);
                break;
            default:
                break;
        }
        if (fragment != null) {
            addFragment(fragment, tag);
        }
    }

    private void addFragment(Fragment fragment, String tag) {
        int stackSize = getSupportFragmentManager().getBackStackEntryCount();
        if (stackSize <= 0) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.animation_slide_right_in, R.anim.animation_slide_right_out, R.anim.animation_slide_left_in, R.anim.animation_slide_left_out);
            transaction.replace(R.id.content_layout, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Back key: same rule as the toolbar arrow, one screen back, or leave from the first one.
     */
    public boolean handleBackKeyPress() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void removeCurrentFragment() {
        getSupportFragmentManager().popBackStack();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    @Override
    public void requestData(String command, String payload) {

    }

    @Override
    public void onRequestSuccessful(String command, String response) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof WebApiCallback) {
            ((WebApiCallback) fragment).onRequestSuccessful(command, response);
        }
    }

    @Override
    public void onRequestFailed(String command, String error) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof WebApiCallback) {
            ((WebApiCallback) fragment).onRequestFailed(command, error);
        }
    }

    /**
     * RegisterUserFragment asks through the activity (ActivityCompat.requestPermissions with codes
     * below 0x10000), so those results are handed on to it. A fragment's own requests
     * (BaseFragment.askCompactPermission) come back here with the larger codes of the activity
     * result registry and reach the fragment directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Fragment fragment = getCurrentFragment();
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
