/*
 * Splits one member string into a name and a phone and shows them on two lines in a dialog with a
 * single OK button.
 */
package com.renrelio.hybrid;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.utils.AppUtils;

/**
 * Shows a QuOn member's name and phone, given as "name" + AppUtils.char14 + "phone".
 */
public class QuonMemberDetailDialog {

    private Activity mContext;

    public QuonMemberDetailDialog(Activity aContext) {
        this.mContext = aContext;
    }

    public void getDialog(String memberData) {
        // Null data gives no values, so both lines are empty; data without the separator, such as
        // "abc", gives name "abc" and an empty phone; split reads char14 as a regular expression.
        String[] values = memberData != null ? memberData.split(AppUtils.char14) : new String[0];
        String name = values.length > 0 ? values[0] : "";
        String phone = values.length > 1 ? values[1] : "";

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.txt_quon_member)
                .setMessage(name + "\n" + phone)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
