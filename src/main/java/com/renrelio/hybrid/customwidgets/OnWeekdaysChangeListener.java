package com.renrelio.hybrid.customwidgets;

import android.view.View;

import java.util.List;

/**
 * Called by WeekdaysPicker after a day is ticked or unticked. Days are Calendar day numbers
 * (Calendar.SUNDAY is 1 through Calendar.SATURDAY 7).
 */
public interface OnWeekdaysChangeListener {
    void onChange(View view, int clickedDayOfWeek, List<Integer> selectedDays);
}
