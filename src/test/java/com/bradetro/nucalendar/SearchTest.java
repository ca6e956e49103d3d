/*
 * Opens the search screen from the calendar's "Search" view and drives its SearchView. It checks
 * that submitting finds events by name, content or location regardless of case, and that typing
 * filters without submitting. It also checks that an empty query and an unmatched query change the
 * list and the no-result view differently, and that a tapped result opens its detail. Queries
 * depend on each other's order, because a submit loads the events and later typing filters what
 * was loaded.
 */
package com.bradetro.nucalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.bradetro.nucalendar.mgr.Core;
import com.bradetro.nucalendar.storage.Event;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.*;

/** Searching the year's events. */
public class SearchTest extends CalendarTestCase {

    @Override
    protected String events() {
        // Days 5 and 300 of this year, and a date one year ahead whose Late talk never matches
        // "talk" here.
        String jan = today.withDayOfYear(5).toString();
        String oct = today.withDayOfYear(300).toString();
        String next = today.plusYears(1).toString();
        return "{\"webCalendar\": {\"dateFormat\": \"yyyy-MM-dd HH:mm:ss.S\", \"allAreaId\": \"-1\", \"events\": ["
                + event("Morning talk", jan, jan, "09:30", "11:00", "1").replace("About Morning talk", "Skin care") + ","
                + event("Yoga", oct, oct, "", "", "3").replace("Hall of Yoga", "Taipei Arena") + ","
                + event("Late talk", next, next, "", "", "1") + "]}}";
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Event) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Submit loads the year of all areas and matches name, content or location; typing, clearing, no result, tap. */
    @Test
    public void searchFiltersYearEventsAndOpensDetail() throws Exception {
        Activity calendar = start(1).get();
        ArrayList<View> found = new ArrayList<>();
        calendar.getWindow().getDecorView().findViewsWithText(found, "Search", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        SearchView searchView = (SearchView) search.findViewById(R.id.search_view);
        ListView list = (ListView) search.findViewById(R.id.listview_search);
        View noResult = search.findViewById(R.id.view_no_result);

        searchView.setQuery("TALK", true);
        settle();
        // "TALK" finds only Morning talk: matching ignores case, and next year's Late talk is left
        // out.
        assertEquals(Arrays.asList("Morning talk"), names(list));
        // A result row gives the date as yyyy/MM/dd, then name, venue (the area name) and time.
        assertEquals(Arrays.asList(today.getYear() + "/01/05", "Name", "Morning talk", "Venue", "Northern Taiwan",
                "Time", "09:30-11:00"), texts(list.getAdapter().getView(0, null, list)));
        // A query set without submitting still filters the loaded results.
        searchView.setQuery("SKIN", false);
        assertEquals(Arrays.asList("Morning talk"), names(list));
        searchView.setQuery("arena", false);
        assertEquals(Arrays.asList("Yoga"), names(list));

        // An empty query empties the list but keeps it visible, with no no-result message.
        searchView.setQuery("", false);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // A submitted query with no match hides the list and shows the message quoting the query.
        searchView.setQuery("zzz", true);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(Arrays.asList("No events found for \"zzz\""), texts(noResult));

        searchView.setQuery("yoga", true);
        assertEquals(View.GONE, noResult.getVisibility());
        clickItem(list, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Yoga", ((Event) detail.getParcelableExtra("event")).getName());
        // After the locale change the same row relabels; text 6 is the time, which is the all-day
        // label for Yoga.
        Core.getInstance().getConfig().setUserLocale(Locale.TRADITIONAL_CHINESE);
        assertEquals("全天", texts(list.getAdapter().getView(0, null, list)).get(6));
    }
}
