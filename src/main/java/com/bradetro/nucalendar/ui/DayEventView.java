/*
 * Places one event block in a day timeline. setEvent writes the event name and a time label, then
 * sets top and bottom margins so the view spans the event's times on a 680 dp column, at 40 dp per
 * hour from a 9:00 row at 40 dp. getYForTime turns "H:mm" into that offset, and a start or end on
 * another day is pinned to the column's ends. Clicks on either button go to the listener with this
 * view and its event.
 */
package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.storage.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.Util;

public class DayEventView extends LinearLayout {
    /**
     * A single static formatter shared by all instances; it labels times that fall on a day other
     * than the shown one, e.g. 3 May gives "03/5".
     */
    private static SimpleDateFormat sdfDate = Util.getSimpleDateFormat("dd/M");

    private OnDayEventClickedListener listener;

    private Button btnName;
    private Button btnTime;

    private Event event;

    public interface OnDayEventClickedListener {
        public void onDayEventClicked(DayEventView dayEventView, Event event);
    }

    private View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDayEventClicked(DayEventView.this, event);
            }
        }
    };

    // {{-- Layout data
    private int cellHeight;
    private int viewHeight;
    private int minHeight;
    private int maxHeight;
    // }}-- Layout data

    public DayEventView(Context context) {
        super(context);
        init(null, 0);
    }

    public DayEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DayEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        findViews();
        // These give cellHeight 40, viewHeight 680, minHeight 20 and maxHeight 660, all in dp.
        cellHeight = 40;
        viewHeight = cellHeight*17;
        minHeight = cellHeight/2;
        maxHeight = viewHeight-cellHeight/2;
    }

    public void findViews() {
        inflate(this.getContext(), R.layout.view_day_event, this);
        btnName = (Button) findViewById(R.id.name_btn);
        btnTime = (Button) findViewById(R.id.time_btn);
        btnName.setOnClickListener(onClickListener);
        btnTime.setOnClickListener(onClickListener);
        btnTime.setTextSize(10);
    }

    public void setEvent(Context context, Event event, Date date) {
        this.event = event;
        btnName.setText(event.getName());
        String timeStr = "";
        String sTimeStr = null;
        String eTimeStr = null;
        // With no times, the top margin is 20 and the bottom is 680-660 = 20, so the block fills
        // the column inside half-cell insets.
        int marginTop = minHeight;
        int marginBottom = viewHeight-maxHeight;
        if (event.getStartTime()!= null && !event.getStartTime().isEmpty()) {
            sTimeStr = event.getStartTime();
            marginTop = getYForTime(sTimeStr);
            // A start on another day pins the top to minHeight and adds the date to the label,
            // e.g. "22:00 (03/5)".
            if (event.getStartDate() != null && !Util.isSameDate(date, event.getStartDate())) {
                marginTop = minHeight;
                sTimeStr = String.format(Locale.US, "%s (%s)", sTimeStr, sdfDate.format(event.getStartDate()));
            }
        }
        if (event.getEndTime()!= null && !event.getEndTime().isEmpty()) {
            eTimeStr = event.getEndTime();
            int y = getYForTime(eTimeStr);
            if (event.getEndDate() != null && !Util.isSameDate(date, event.getEndDate())) {
                y = maxHeight;
                eTimeStr = String.format(Locale.US, "%s (%s)", eTimeStr, sdfDate.format(event.getEndDate()));
            }
            // The bottom margin is the distance from the end to the column bottom: an end of
            // "11:30" gives y = 40+2*40+20 = 140, so the margin is 540.
            marginBottom = viewHeight-y;
        }
        // The full-day text is used only when neither time is set; with no times and not full day,
        // the label is empty.
        if (sTimeStr != null && eTimeStr != null) {
            timeStr = String.format(Locale.US, "%s - %s", sTimeStr, eTimeStr);
        }
        else if (sTimeStr!=null) {
            timeStr = sTimeStr;
        }
        else if (eTimeStr!=null) {
            timeStr = eTimeStr;
        }
        else if (event.isFullDay()) {
            timeStr = Util.getStringResourceByName(context, R.string.whole_day);
        }
        btnTime.setText(timeStr);

        // The view must already be inside a LinearLayout parent, because this cast needs layout
        // params that are LinearLayout.LayoutParams and not null.
        LinearLayout.LayoutParams lp = (LayoutParams) this.getLayoutParams();
        lp.setMargins(0, Util.getPixels(this.getContext(), marginTop), 0, Util.getPixels(this.getContext(), marginBottom));
        this.setLayoutParams(lp);
    }

    // Maps a "HH:mm" time to a vertical offset in dp, starting at 9:00
    int getYForTime(String timeStr) {
        int y = 0;
        try {
            int index = timeStr.indexOf(':');
            String hourStr = timeStr.substring(0, index);
            String minuteStr = timeStr.substring(index+1, timeStr.length());
            int hour = Integer.parseInt(hourStr);
            int minute = Integer.parseInt(minuteStr);
            // Examples: "9:00" gives 40, "13:15" gives 40+160+10 = 210, and "23:59" gives
            // 40+560+39 = 639, since integer division makes 40*59/60 = 39. Hours before 9 give 20
            // and hours of 24 or more give 660. A string with no colon, a non-number or null
            // throws, which is caught, so y stays 0.
            if (hour < 9) {
                y = minHeight;
            }
            else if (hour >= 24) {
                y = maxHeight;
            }
            else {
                y = cellHeight+(hour-9)*cellHeight+cellHeight*minute/60;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return y;
    }

    public void setListener(OnDayEventClickedListener listener) {
        this.listener = listener;
    }
}
