/*
 * Turns a MM/dd/yyyy string into the starting date of a platform date picker, and turns the picked
 * date back into the same format. onCreateDialog reads the argument once, when the dialog is
 * built. onDateSet looks up the active screen only when the user confirms, so the date goes to
 * whatever screen is on top at that moment.
 */
package com.renrelio.hybrid;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.renrelio.hybrid.registration.RegisterUserFragment;
import com.renrelio.hybrid.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date of birth picker. Opens on "selecteddate" (MM/dd/yyyy) when given, else today, and hands
 * the chosen date as MM/dd/yyyy to setDateControl of the screen that opened it (sign-up or the
 * home screen's client verification).
 */
public class DOBPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts on the current date; a missing bundle or key leaves it there.
        Calendar calendar = Calendar.getInstance();
        if (getArguments() != null && getArguments().getString("selecteddate") != null) {
            try {
                // Locale.US makes the parsing independent of the device language. A string that
                // does not parse is logged, and the picker stays on today.
                calendar.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(getArguments().getString("selecteddate")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is zero-based, as the dialog expects, so it is passed through unchanged.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The dialog reports the month zero-based, hence the +1; e.g. year 1990, month 0, day 5
        // gives "01/05/1990".
        String date = String.format(Locale.US, "%02d/%02d/%04d", month + 1, dayOfMonth, year);

        BaseFragment fragment = AppUtils.getActiveFragment(getActivity());
        // If any other screen is on top, nobody receives the chosen date and it is dropped.
        if (fragment instanceof RegisterUserFragment) {
            ((RegisterUserFragment) fragment).setDateControl(date);
        } else if (fragment instanceof HomeScreenFragment) {
            ((HomeScreenFragment) fragment).setDateControl(date);
        }
    }
}
