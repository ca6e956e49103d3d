/*
 * Shows one row of an event detail screen, filled from a string-keyed map. showData sets a title
 * resolved through Util.getStringResourceByName, then shows either a table of title/text pairs or
 * a single text block with an optional "more" image, and hides the other. addRow builds table rows
 * in code inside rowListView. showData clears that list first, so calling it again replaces the
 * rows instead of appending to them.
 */
package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.nucalendar.R;

import java.util.ArrayList;
import java.util.HashMap;

import util.Util;

public class EventDetailTableViewRow extends LinearLayout {
    private TextView titleL;
    private View upperLineView;
    private LinearLayout rowListView;
    // Content
    private LinearLayout contentListView;
    private TextView contentL;
    private ImageView moreIView;

    public EventDetailTableViewRow(Context context) {
        super(context);
        init(null, 0);
    }

    public EventDetailTableViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public EventDetailTableViewRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        findViews();
    }

    public void findViews() {
        inflate(this.getContext(), R.layout.row_event_detail_table_view, this);
        titleL = (TextView) findViewById(R.id.label_title);
        upperLineView = findViewById(R.id.view_upper_line);
        rowListView = (LinearLayout) findViewById(R.id.listview_label_list);
        // Content
        contentListView = (LinearLayout) findViewById(R.id.listview_content);
        contentL = (TextView) findViewById(R.id.label_content);
        moreIView = (ImageView) findViewById(R.id.view_more);
    }

    /**
     * Returns the separator view from the inflated layout, so callers can change it.
     */
    public View getUpperLineView() {
        return upperLineView;
    }

    /**
     * Expects "title" as a String and "isTable" as a Boolean; a missing "isTable" throws
     * NullPointerException on unboxing. Table rows need "rowTitleWidth" as an Integer and
     * "rowInfo" as a list of maps, each with "title" and "text". Otherwise the row reads "text"
     * and an optional "showMore".
     */
    public void showData(HashMap<String, Object> data) {
        rowListView.removeAllViews();

        String title = (String) data.get("title");
        titleL.setText(Util.getStringResourceByName(getContext(), title));

        boolean isTable = (Boolean) data.get("isTable");
        if (isTable) {
            rowListView.setVisibility(View.VISIBLE);
            contentListView.setVisibility(View.GONE);

            int rowTitleWidth = (Integer) data.get("rowTitleWidth");
            // Each row's "title" is resolved as a string resource name, while its "text" is shown
            // as given.
            ArrayList<HashMap<String, String>> rowList = (ArrayList<HashMap<String, String>>) data.get("rowInfo");
            for(HashMap<String, String> row: rowList) {
                String rowTitle = row.get("title");
                String rowText = row.get("text");
                addRow(rowTitleWidth, rowTitle, rowText);
            }
        }
        else {
            rowListView.setVisibility(View.GONE);
            contentListView.setVisibility(View.VISIBLE);

            String text = (String) data.get("text");
            contentL.setText(text);

            boolean showMore = false;
            // showMore is false when the key is absent; a key that is present but holds null would
            // throw on unboxing.
            if (data.containsKey("showMore")) {
                showMore = (Boolean) data.get("showMore");
            }
            moreIView.setVisibility(showMore ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds one horizontal line: a fixed-width title column, a 4 dp gap, and a text column that
     * takes the remaining width. Each line has a 4 dp bottom margin.
     */
    private void addRow(int rowTitleWidth, String title, String text) {
        Context context = getContext();
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, Util.getPixels(context, 4));
        ll.setLayoutParams(layoutParams);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        rowListView.addView(ll);

        StyleTextView titleL = new StyleTextView(context);
        // rowTitleWidth is used as a raw pixel width, and all rows share the same value so that
        // their text columns line up.
        layoutParams = new LinearLayout.LayoutParams(rowTitleWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, Util.getPixels(context, 4), 0);
        titleL.setLayoutParams(layoutParams);
        titleL.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        titleL.setLayoutParams(layoutParams);
        titleL.setFontClass(IStyle.FontClass.Text2);
        titleL.setTextColor(getResources().getColor(R.color.grey));
        titleL.setText(Util.getStringResourceByName(getContext(), title));
        ll.addView(titleL);

        StyleTextView textL = new StyleTextView(context);
        // A width of 0 with weight 1 lets the text fill whatever space the title column leaves.
        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        textL.setLayoutParams(layoutParams);
        textL.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        textL.setLayoutParams(layoutParams);
        textL.setFontClass(IStyle.FontClass.Text2);
        textL.setTextColor(getResources().getColor(R.color.grey));
        textL.setText(text);
        ll.addView(textL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
