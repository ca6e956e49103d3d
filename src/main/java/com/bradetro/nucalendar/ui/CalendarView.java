/*
 * Draws a month grid. setYearAndMonth finds the Sunday on or before the 1st and the number of week
 * rows, and then two GridView adapters render a fixed row of seven weekday labels and numOfWeek*7
 * day cells counted forward from that Sunday. Each day cell is coloured as today, outside the
 * month, or inside the month. When a listener is set, it supplies the event count behind each dot
 * and hears button clicks with the current year and month. Until setYearAndMonth runs, numOfWeek
 * is 0, so the month grid has no cells.
 */
package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.nucalendar.R;

import java.util.Calendar;
import java.util.Date;

import util.Util;

public class CalendarView extends RelativeLayout {
    /**
     * Indexed by grid column 0 to 6 with Sunday first, which matches a grid that starts on a
     * Sunday.
     */
    private static int[] weekdayArray = {
            R.string.sun,
            R.string.mon,
            R.string.tue,
            R.string.wed,
            R.string.thu,
            R.string.fri,
            R.string.sat
    };
    /**
     * Indexed by the 0-based month that Calendar uses, so index 0 is January.
     */
    private static int[] monthArray = {
            R.string.jan,
            R.string.feb,
            R.string.mar,
            R.string.apr,
            R.string.may,
            R.string.jun,
            R.string.jul,
            R.string.aug,
            R.string.sep,
            R.string.oct,
            R.string.nov,
            R.string.dec
    };

    private CalendarEventListener listener;
    // {{-- UI of the Calendar
    private TextView lMonth;
    private GridView gridviewWeekday;
    private GridView gridviewMonth;
    // }}-- UI of the Calendar
    // {{-- Data
    private Date today;
    /**
     * Shared scratch calendar: both setYearAndMonth and the month adapter reset it and move it, so
     * its time is only meaningful right after each set.
     */
    private Calendar calendar;
    /**
     * Date of grid cell 0, the Sunday on or before the 1st of the shown month.
     */
    private Date firstDay;
    /**
     * Row count, taken from the calendar's maximum WEEK_OF_MONTH, so it depends on that calendar's
     * first-day-of-week settings.
     */
    private int numOfWeek;
    private int year;
    private int month;
    // }}-- Data

    private BaseAdapter adapterWeekday = new BaseAdapter() {
        LayoutInflater layoutInflater;

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes the label cells not selectable or clickable.
            return false;
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(CalendarView.this.getContext());
            }
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.cell_calendar_weekday, parent, false);
                holder.label = (TextView) view.findViewById(R.id.label_text);
                // Text size is set only when a cell is inflated, and recycled cells keep it.
                holder.label.setTextSize(10);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Set the text of the cell
            String text = Util.getStringResourceByName(CalendarView.this.getContext(), weekdayArray[position]);
            holder.label.setText(text);

            return view;
        }

        class ViewHolder {
            TextView label;
        }
    };

    private BaseAdapter adapterMonth = new BaseAdapter() {
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            // For example, 5 week rows give 35 day cells.
            return numOfWeek*7;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SquareCalendarCell cell = (SquareCalendarCell) convertView;
            if (cell == null) {
                cell = new SquareCalendarCell(CalendarView.this.getContext());
                cell.getTextView().setTextSize(10);
            }
            // The calendar is reset to firstDay on every bind because cells are bound in no fixed
            // order. For June 2024, firstDay is 26 May, so position 8 gives 26 May + 8 days = 3
            // June.
            calendar.setTime(firstDay);
            if (position > 0) {
                calendar.add(Calendar.DAY_OF_MONTH, position);
            }
            // Check whether the date is today
            Date date = calendar.getTime();
            // The today check comes first, so today's cell is highlighted even when it falls
            // outside the month. Every branch sets both the colour and the background so that a
            // recycled cell drops its old look.
            if (Util.isSameDate(date, today)) {
                cell.getTextView().setTextColor(getResources().getColor(R.color.green));
                cell.setBackgroundResource(R.drawable.view_calendar_cell_today);
            }
            else if (calendar.get(Calendar.MONTH) != month) {
                cell.getTextView().setTextColor(getResources().getColor(R.color.pale_grey));
                cell.setBackgroundResource(0);
            }
            else {
                cell.getTextView().setTextColor(getResources().getColor(R.color.black));
                cell.setBackgroundResource(0);
            }
            // Set the text of the cell
            cell.getTextView().setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            // Check whether the date has events
            if (listener != null) {
                int numOfEvents = listener.numOfEvent(date);
                cell.showDotView(numOfEvents > 0);
            }

            return cell;
        }
    };

    /**
     * numOfEvent is called for every bound cell. The month passed to onCalendarClicked is 0-based.
     */
    public interface CalendarEventListener {
        public void onCalendarClicked(int year, int month);
        public int numOfEvent(Date date);
    }

    public CalendarView(Context context) {
        super(context);
        init(null, 0);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        findViews();

        // today is captured once here, so the highlight stays on this date for as long as the view
        // lives.
        today = new Date();
        calendar = Util.createCalendar();
    }

    public void findViews() {
        // Passing this as the root attaches the layout's children directly to this RelativeLayout.
        inflate(this.getContext(), R.layout.view_calendar, this);
        lMonth = (TextView) findViewById(R.id.month_label);
        gridviewWeekday = (GridView) findViewById(R.id.weekday_gridview);
        gridviewWeekday.setAdapter(adapterWeekday);
        gridviewMonth = (GridView) findViewById(R.id.month_gridview);
        gridviewMonth.setAdapter(adapterMonth);
        Button btn = (Button) findViewById(R.id.button);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCalendarClicked(year, month);
                }
            }
        });
    }

    public void setYearAndMonth(int _year, int _month) {
        year = _year;
        month = _month;

        calendar.set(year, month, 1, 8, 0, 0);
        numOfWeek = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        // Move back to the Sunday on or before the first day of the month
        int firstDayInCurrentMonth = calendar.get(Calendar.DAY_OF_WEEK);
        if (firstDayInCurrentMonth != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1-firstDayInCurrentMonth);
        }
        firstDay = calendar.getTime();

        adapterWeekday.notifyDataSetChanged();
        adapterMonth.notifyDataSetChanged();
        // month must be 0 to 11, or monthArray throws ArrayIndexOutOfBoundsException.
        lMonth.setText(Util.getStringResourceByName(getContext(), monthArray[month]));
    }

    public void setListener(CalendarEventListener listener) {
        this.listener = listener;
    }

}
