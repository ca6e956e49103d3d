// Stand-in for the month-grid library's CaldroidListener, as this app calls it; own code.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/** Callbacks from CaldroidFragment. Months are 1-based (1..12); dates are at local midnight. */
public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);

    public void onChangeMonth(int month, int year) {
    }

    public void onLongClickDate(Date date, View view) {
    }

    public void onCaldroidViewCreated() {
    }

    public void onMonthHeaderClicked(int year, int month) {
    }

    /** Number of events on the date; a dot is drawn under the day when it is above 0. */
    public int numOfDots(Date date) {
        return 0;
    }
}
