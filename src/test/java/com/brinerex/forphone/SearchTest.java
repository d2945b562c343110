/*
 * Robolectric tests of the search page, which opens when the top search button is tapped. The
 * search box is edt_search, and page 1 of AppRun's lists shows the results. Before any query, the
 * list shows trending keywords under a "search_trends" heading row. A keyword tap or a submitted
 * text loads results, and reaching the end of the list loads another page. Typing shows
 * suggestions from RAutoCompleteAdapter after a pause, and the tests also cover stale answers, the
 * editor actions and the offline case. Results arrive later than the call that asks for them, so
 * every check waits through AppRun.waitFor.
 */
package com.brinerex.forphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinerex.forphone.adapter.RAutoCompleteAdapter;
import com.brinerex.forphone.ui.DelayAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Job 5: search, suggestions and trending keywords. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;
    private DelayAutoCompleteTextView box;
    private ListView list;

    @Before
    public void openSearchPage() {
        activity = AppRun.start();
        activity.findViewById(R.id.button_search_top).performClick();
        box = activity.findViewById(R.id.edt_search);
        list = AppRun.list(activity, 1);
    }

    /**
     * Waits until the displayed names equal the given list exactly, in the same order.
     */
    private void waitForList(List<String> names) {
        AppRun.waitFor(names.toString(), () -> AppRun.names(list).equals(names));
    }

    @Test
    public void trendsThenAKeywordSearchedLocallyAndOnTheServerOverTwoPages() throws Exception {
        AppRun.waitFor("the trends", () -> AppRun.names(list).contains("piano"));
        List<String> trends = AppRun.names(list);
        // Row 0 is a heading item whose name is the key "search_trends"; its view shows the text
        // "Search trends".
        assertEquals("search_trends", trends.get(0));
        TextView heading = list.getAdapter().getView(0, null, list).findViewById(R.id.ringtone_list_name);
        assertEquals("Search trends", heading.getText().toString());
        // Exactly one trend contains "iphone", case ignored.
        assertEquals(1, trends.stream().filter(name -> name.toLowerCase().contains("iphone")).count());

        View keyword = list.getAdapter().getView(trends.indexOf("piano"), null, list);
        // Tapping a trend copies the keyword into the box and searches for it.
        keyword.findViewById(R.id.ringtone_list_name).performClick();
        assertEquals("piano", box.getText().toString());
        // The first page brings the list to 21 rows.
        AppRun.waitFor("the first page", () -> AppRun.names(list).size() == 21);
        assertEquals(List.of("Soft Piano", "Piano Dawn"), AppRun.names(list).subList(0, 2));

        // Selecting row 20, the last one, asks for the next page, which brings the list to 23
        // rows; the new rows start at index 21.
        list.setSelection(20);
        AppRun.waitFor("the second page", () -> AppRun.names(list).size() == 23);
        assertEquals("Piano Waltz", AppRun.names(list).get(21));
        Thread.sleep(1100); // pages are asked at most once a second of the device's clock
        // With two pages loaded, selecting the last row asks for a third page; it is empty, so a
        // "No record" toast appears.
        list.setSelection(22);
        AppRun.waitFor("no record", () -> "No record".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void typingAsksSuggestionsAfterAPauseAndChoosingOneSearchesIt() {
        ProgressBar loading = activity.findViewById(R.id.pb_loading_indicator);
        // The loading indicator shows as soon as text is set, and it turns GONE once the three
        // suggestions arrive.
        box.setText("bir");
        assertEquals(View.VISIBLE, loading.getVisibility());
        AppRun.waitFor("suggestions", () -> box.getAdapter().getCount() == 3 && loading.getVisibility() == View.GONE);
        assertEquals("Bird Song", ((RAutoCompleteAdapter) box.getAdapter()).getItem(0).getName());

        // The window manager of this host does not lay out the drop-down: choose as its list does.
        ListView dropDown = new ListView(activity);
        // Calling the listener directly with position 1 picks the second suggestion, Morning Bird.
        // Its name is written into the box and searched.
        dropDown.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
        assertEquals("Morning Bird", box.getText().toString());
        waitForList(List.of("Morning Bird"));
    }

    @Test
    public void theSameSuggestionTextIsNotAskedTwiceInARow() {
        RAutoCompleteAdapter adapter = (RAutoCompleteAdapter) box.getAdapter();
        // -1 marks a filter call whose count has not yet been delivered.
        int[] counts = {-1, -1, -1};
        for (int i = 0; i < counts.length; i++) {
            // A final copy of i for the lambdas.
            int call = i;
            adapter.getFilter().filter("bird", count -> counts[call] = count);
            AppRun.waitFor("the filter", () -> counts[call] >= 0);
        }
        // The same text filtered twice in a row gives 0 results the second time and 3 again the
        // third time.
        assertArrayEquals(new int[] {3, 0, 3}, counts);
    }

    @Test
    public void aPageAskedWhileOneLoadsComesAfterIt() throws Exception {
        // Reads the list's scroll listener by reflection so the test can call it without real
        // scrolling.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(list);
        // Starts a piano search and, before page 1 arrives, reports first row 1 with 1 visible of
        // 2, so 1 + 1 reaches the total.
        activity.doSearchListener("piano");
        scroll.onScroll(list, 1, 1, 2); // the end of the list reached while page 1 loads
        AppRun.waitFor("both pages", () -> AppRun.names(list).size() == 23);
        // The second page is appended after the first rather than replacing it or being lost.
        assertEquals(List.of("Piano Echo", "Piano Waltz"), AppRun.names(list).subList(20, 22));
    }

    @Test
    public void aNewSearchDropsTheAnswerOfTheOneBeforeIt() {
        // Two searches back to back; only the second one's results may end up in the list.
        activity.doSearchListener("bird");
        activity.doSearchListener("classic");
        waitForList(List.of("Classic Bell", "Classic Phone"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editorActionsEnterAndDelOnOneCharacterSubmit() {
        // Each row holds an IME action, the text to submit and the exact result list; SEARCH, GO
        // and DONE all submit.
        Object[][] submits = {
            {EditorInfo.IME_ACTION_SEARCH, "bird song", List.of("Bird Song")},
            {EditorInfo.IME_ACTION_GO, "marimba", List.of("Marimba Bird")},
            {EditorInfo.IME_ACTION_DONE, "classic", List.of("Classic Bell", "Classic Phone")}};
        for (Object[] submit : submits) {
            box.setText((String) submit[1]);
            box.onEditorAction((Integer) submit[0]);
            waitForList((List<String>) submit[2]);
        }
        box.setText("morning");
        // An IME_ACTION_NEXT is sent first, then an Enter key down and up; the Morning results are
        // checked only after both.
        box.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitForList(List.of("Morning Chime", "Morning Bird"));

        // A Del press on a one-character query brings back the trends list with its heading row.
        box.setText("m");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        AppRun.waitFor("the trends", () -> AppRun.names(list).contains("search_trends"));
    }

    @Test
    public void offlineSearchSaysTheInternetIsDisconnected() {
        // Offline, a submitted search shows a toast and the no-internet layout, and the result
        // list stays empty.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        box.setText("bird");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("The internet is disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_noInternet).getVisibility());
        assertTrue(AppRun.names(list).isEmpty());
    }
}
