/*
 * Builds the seven check boxes in the constructor and keeps them in an array whose slot i holds
 * day Calendar.SUNDAY + i. Every read and write converts between slot and day with that sum. A
 * click reports the clicked day together with all ticked days, read back from the boxes after the
 * click has already toggled them.
 */
package com.renrelio.hybrid.customwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A row of seven day boxes, Sunday to Saturday. Days are Calendar day numbers, so
 * Calendar.SUNDAY (1) is the first box and Calendar.SATURDAY (7) the last.
 */
public class WeekdaysPicker extends LinearLayout {

    /**
     * Indexed by slot, so the two "S" and two "T" letters are told apart only by position.
     */
    private static final String[] DAY_LETTERS = {"S", "M", "T", "W", "T", "F", "S"};
    private final CheckBox[] mDayBoxes = new CheckBox[7];
    private OnWeekdaysChangeListener mOnWeekdaysChangeListener;

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            final int dayOfWeek = Calendar.SUNDAY + i;
            CheckBox dayBox = new CheckBox(context);
            dayBox.setText(DAY_LETTERS[i]);
            dayBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnWeekdaysChangeListener != null) {
                        // With Monday and Wednesday ticked and Monday just clicked on, this
                        // reports day 2 and [2, 4].
                        mOnWeekdaysChangeListener.onChange(WeekdaysPicker.this, dayOfWeek, getSelectedDays());
                    }
                }
            });
            mDayBoxes[i] = dayBox;
            addView(dayBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSelectedDays(List<Integer> selectedDays) {
        for (int i = 0; i < 7; i++) {
            // Days outside 1 to 7 match no box and are ignored; any day not in the list unticks
            // its box.
            mDayBoxes[i].setChecked(selectedDays.contains(Calendar.SUNDAY + i));
        }
    }

    public List<Integer> getSelectedDays() {
        List<Integer> selectedDays = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (mDayBoxes[i].isChecked()) {
                // Returned in week order, Sunday first, whatever order the days were ticked in.
                selectedDays.add(Calendar.SUNDAY + i);
            }
        }
        return selectedDays;
    }

    public void setOnWeekdaysChangeListener(OnWeekdaysChangeListener onWeekdaysChangeListener) {
        mOnWeekdaysChangeListener = onWeekdaysChangeListener;
    }
}
