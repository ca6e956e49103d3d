// Stand-in for the month-grid library's CaldroidFragment, as this app calls it; own code, views built in code.
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A month grid: a clickable month header, a Sunday-first weekday row and the day cells. The view
 * is a vertical LinearLayout holding the header (child 0), the weekday row (1) and the grid (2).
 * Months are 1-based (1..12) throughout.
 */
public class CaldroidFragment extends Fragment {
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String ENABLE_SWIPE = "enableSwipe";
    public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
    public static final String MIN_DATE = "minDate";
    public static final String MAX_DATE = "maxDate";
    public static final String SELECTED_DATES = "selectedDates";

    private static final String STATE_KEY = "month_grid_state";
    private static final String DATE_FORMAT = "YYYY-MM-DD"; // date4j pattern for "yyyy-MM-dd"
    private static final int SELECTED_BG = 0xFF90CAF9; // light blue
    private static final int TODAY_TEXT = 0xFFC62828; // dark red
    private static final int DOT_COLOR = 0xFFEF6C00; // orange

    private int month;
    private int year;
    private boolean enableSwipe = true;
    private boolean sixWeeks = true;
    private DateTime minDate;
    private DateTime maxDate;
    private final ArrayList<DateTime> selectedDates = new ArrayList<DateTime>();
    private CaldroidListener listener;
    private SimpleDateFormat monthYearFormatter; // null: "MMMM yyyy" in the current language
    private Locale lang; // null: Locale.getDefault()

    private float density;
    private TextView header;
    private LinearLayout weekdayRow;
    private LinearLayout grid;

    public CaldroidFragment() {
        DateTime today = today();
        month = today.getMonth();
        year = today.getYear();
    }

    public void setCaldroidListener(CaldroidListener listener) {
        this.listener = listener;
    }

    public void setMonthYearFormatter(SimpleDateFormat formatter) {
        monthYearFormatter = formatter;
        drawHeader();
    }

    /** Also reads the state, so it holds from the moment the arguments are given. */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            readState(args);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle saved = savedInstanceState == null ? null : savedInstanceState.getBundle(STATE_KEY);
        if (saved != null) {
            readState(saved);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStatesToKey(outState, STATE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        density = ctx.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);

        header = new TextView(ctx);
        header.setGravity(Gravity.CENTER);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.setTextColor(Color.BLACK);
        header.setPadding(0, dp(8), 0, dp(8));
        header.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMonthHeaderClicked(year, month);
            }
        });
        root.addView(header, new LinearLayout.LayoutParams(-1, -2));

        weekdayRow = new LinearLayout(ctx);
        root.addView(weekdayRow, new LinearLayout.LayoutParams(-1, -2));

        grid = makeGrid(ctx);
        grid.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(-1, -2));

        drawHeader();
        drawWeekdays();
        drawGrid();
        if (listener != null) {
            listener.onCaldroidViewCreated();
            listener.onChangeMonth(month, year);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        header = null;
        weekdayRow = null;
        grid = null;
        super.onDestroyView();
    }

    public void prevMonth() {
        showMonth(year * 12 + month - 2);
    }

    public void nextMonth() {
        showMonth(year * 12 + month);
    }

    public void moveToDateTime(DateTime dateTime) {
        showMonth(dateTime.getYear() * 12 + dateTime.getMonth() - 1);
    }

    /** Redraws the header and the grid, re-reading the dots; does nothing before the view exists. */
    public void refreshView() {
        drawHeader();
        drawGrid();
    }

    /** Redraws the header and weekday labels in locale, which later redraws use too. */
    public void refreshForLang(Locale locale) {
        lang = locale;
        drawHeader();
        drawWeekdays();
    }

    public void saveStatesToKey(Bundle outState, String key) {
        Bundle b = new Bundle();
        b.putInt(MONTH, month);
        b.putInt(YEAR, year);
        b.putBoolean(ENABLE_SWIPE, enableSwipe);
        b.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeks);
        if (minDate != null) {
            b.putString(MIN_DATE, minDate.format(DATE_FORMAT));
        }
        if (maxDate != null) {
            b.putString(MAX_DATE, maxDate.format(DATE_FORMAT));
        }
        b.putStringArrayList(SELECTED_DATES, CalendarHelper.convertToStringList(selectedDates));
        outState.putBundle(key, b);
    }

    /** Takes the bundle saved under key as this fragment's arguments (meant for before it is added). */
    public void restoreStatesFromKey(Bundle savedState, String key) {
        Bundle b = savedState == null ? null : savedState.getBundle(key);
        if (b == null) {
            return;
        }
        if (isStateSaved()) {
            readState(b); // arguments can no longer be replaced
        } else {
            setArguments(b);
        }
        refreshView();
    }

    private void readState(Bundle b) {
        month = b.getInt(MONTH, month);
        year = b.getInt(YEAR, year);
        enableSwipe = b.getBoolean(ENABLE_SWIPE, enableSwipe);
        sixWeeks = b.getBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeks);
        if (b.containsKey(MIN_DATE)) {
            minDate = CalendarHelper.getDateTimeFromString(b.getString(MIN_DATE));
        }
        if (b.containsKey(MAX_DATE)) {
            maxDate = CalendarHelper.getDateTimeFromString(b.getString(MAX_DATE));
        }
        ArrayList<String> dates = b.getStringArrayList(SELECTED_DATES);
        if (dates != null) {
            selectedDates.clear();
            for (String s : dates) {
                selectedDates.add(CalendarHelper.getDateTimeFromString(s));
            }
        }
    }

    /** Shows the month with index year * 12 + (month - 1), kept within the min/max months. */
    private void showMonth(int index) {
        if (minDate != null) {
            index = Math.max(index, minDate.getYear() * 12 + minDate.getMonth() - 1);
        }
        if (maxDate != null) {
            index = Math.min(index, maxDate.getYear() * 12 + maxDate.getMonth() - 1);
        }
        if (index == year * 12 + month - 1) {
            return;
        }
        year = index / 12;
        month = index % 12 + 1;
        refreshView();
        if (listener != null) {
            listener.onChangeMonth(month, year);
        }
    }

    private Locale lang() {
        return lang != null ? lang : Locale.getDefault();
    }

    private static DateTime today() {
        return DateTime.today(TimeZone.getDefault());
    }

    private int dp(int v) {
        return Math.round(v * density);
    }

    private LinearLayout.LayoutParams cellParams() {
        return new LinearLayout.LayoutParams(0, -2, 1f);
    }

    private void drawHeader() {
        if (header == null) {
            return;
        }
        SimpleDateFormat f = monthYearFormatter != null ? monthYearFormatter
                : new SimpleDateFormat("MMMM yyyy", lang());
        header.setText(f.format(CalendarHelper.convertDateTimeToDate(DateTime.forDateOnly(year, month, 1))));
    }

    private void drawWeekdays() {
        if (weekdayRow == null) {
            return;
        }
        weekdayRow.removeAllViews();
        String[] names = DateFormatSymbols.getInstance(lang()).getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView tv = new TextView(weekdayRow.getContext());
            tv.setText(names[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.DKGRAY);
            weekdayRow.addView(tv, cellParams());
        }
    }

    private void drawGrid() {
        if (grid == null) {
            return;
        }
        grid.removeAllViews();
        DateTime first = DateTime.forDateOnly(year, month, 1);
        int lead = first.getWeekDay() - 1; // getWeekDay: 1 = Sunday
        int weeks = sixWeeks ? 6 : (lead + first.getNumDaysInMonth() + 6) / 7;
        DateTime day = first.minusDays(lead);
        DateTime today = today();
        for (int w = 0; w < weeks; w++) {
            LinearLayout row = new LinearLayout(grid.getContext());
            for (int d = 0; d < 7; d++) {
                row.addView(makeCell(day, today), cellParams());
                day = day.plusDays(1);
            }
            grid.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
    }

    private View makeCell(final DateTime day, DateTime today) {
        Context ctx = grid.getContext();
        final Date date = CalendarHelper.convertDateTimeToDate(day);
        boolean enabled = (minDate == null || !day.lt(minDate)) && (maxDate == null || !day.gt(maxDate));

        LinearLayout cell = new LinearLayout(ctx);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, dp(6), 0, dp(4));
        if (selectedDates.contains(day)) {
            cell.setBackgroundColor(SELECTED_BG);
        }

        TextView num = new TextView(ctx);
        num.setText(String.valueOf(day.getDay()));
        num.setGravity(Gravity.CENTER);
        num.setTextColor(!enabled ? Color.LTGRAY : day.isSameDayAs(today) ? TODAY_TEXT
                : day.getMonth() != month ? Color.GRAY : Color.BLACK);
        cell.addView(num);

        View dot = new View(ctx);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(DOT_COLOR);
        dot.setBackground(circle);
        dot.setVisibility(listener != null && listener.numOfDots(date) > 0 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(5), dp(5));
        dotParams.topMargin = dp(2);
        cell.addView(dot, dotParams);

        if (enabled) {
            cell.setOnClickListener(v -> {
                selectedDates.clear();
                // Tapping a day here also makes it the only selected date and redraws the grid.
                // Caldroid itself only reports the tap to its listener and leaves the selected
                // dates to the app.
                selectedDates.add(day);
                if (listener != null) {
                    listener.onSelectDate(date, v);
                }
                drawGrid(); // after the callback, so the view passed is still attached
            });
            cell.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onLongClickDate(date, v);
                }
                return true;
            });
        }
        return cell;
    }

    /** The grid container; it takes over horizontal drags from the cells and turns flings into month steps. */
    private LinearLayout makeGrid(Context ctx) {
        // Months change here by flinging across this one grid, unlike Caldroid, which pages
        // between month grids in a view pager.
        final int slop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        final GestureDetector detector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                if (vx < 0) {
                    nextMonth();
                } else {
                    prevMonth();
                }
                return true;
            }
        });
        return new LinearLayout(ctx) {
            private float downX;
            private float downY;

            // Every event passes through here until a horizontal drag is taken over.
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (!enableSwipe) {
                    return false;
                }
                detector.onTouchEvent(ev);
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = ev.getX();
                    downY = ev.getY();
                    return false;
                }
                float dx = Math.abs(ev.getX() - downX);
                return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > slop
                        && dx > Math.abs(ev.getY() - downY);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // ACTION_DOWN was already given to the detector in onInterceptTouchEvent
                if (enableSwipe && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    detector.onTouchEvent(ev);
                }
                return true;
            }
        };
    }
}
