/*
 * Tests that drive the store screens as a user would, checking what the screens show and what
 * CloudServer and Watch then hold. Tests that edit the catalogue do so before Phone.onMainTabs, so
 * the landing page loads the edited items. The static steps chain: landingPage selects the store
 * tab, category taps one of the landing page's last three rows, and details taps a row of that
 * category. Each step waits through Host.waitFor or Host.followUntil for the next screen or its
 * data before returning, so callers may read views at once.
 */
package com.jalveza.android;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.store.StoreSearchActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreAddRatingActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreItemDetailsActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreItemDetailsRatingsActivity;
import com.jalveza.android.ui.tabmenufragments.store.view.StoreReportAbuseActivity;
import com.jalveza.android.ui.view.ratingbar.ProperRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloud.CloudServer;
import host.Host;
import host.PhoneRunner;
import watch.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store: landing page, category, search, details, streams, removal, ratings, abuse. */
@RunWith(PhoneRunner.class)
public class StoreJobsTest {

    /** The landing page's category rows, below the slides. */
    static final int FACES = 0, STREAMS = 1, APPS = 2;

    @Test
    public void landingPageShowsThreeRowsAndTheSlides() {
        // With no app marked new, the Apps row's badge must be hidden while Faces and Streams keep
        // theirs.
        CloudServer.current().catalogue().item("app-goal").addProperty("newInStore", false);
        ListView places = landingPage(Phone.onMainTabs());
        // Four rows: the slides at position 0, then the three categories at 1 to 3.
        assertEquals(4, places.getCount());
        assertEquals(Arrays.asList("Faces", "Streams", "Apps"), Arrays.asList(text(row(places, 1), R.id.title_store_place),
                text(row(places, 2), R.id.title_store_place), text(row(places, 3), R.id.title_store_place)));
        // New in the store: Digital among the first faces, World clock among the first streams, none among the apps.
        assertEquals(View.VISIBLE, row(places, 1).findViewById(R.id.new_layout).getVisibility());
        assertEquals(View.VISIBLE, row(places, 2).findViewById(R.id.new_layout).getVisibility());
        assertEquals(View.INVISIBLE, row(places, 3).findViewById(R.id.new_layout).getVisibility());

        // Row 0 is taken from the laid-out children, not from row(), because the pager is read
        // from the live view.
        ViewPager slides = (ViewPager) places.getChildAt(0).findViewById(R.id.viewpager_recommended);
        assertEquals(3, slides.getAdapter().getCount());
        assertTrue(text(slides.getChildAt(0), R.id.description_text_view).startsWith("New: Digital"));
    }

    @Test
    public void withoutSlidesTheRowsStillShow() {
        // With nothing new in the store there are no slides, so the landing page shrinks to the
        // three category rows and category() must shift its positions by one.
        for (JsonObject item : CloudServer.current().catalogue().items) {
            item.addProperty("newInStore", false);
        }
        MainActivity main = Phone.onMainTabs();
        assertEquals(3, landingPage(main).getCount());
        assertEquals("Faces", category(main, FACES).getTitle().toString());
    }

    @Test
    public void categoryPagesOnScroll() {
        for (int i = 1; i <= 3; i++) {
            // Parsing the printed JSON yields a separate tree, so the added properties change only
            // the copy and not st-steps itself.
            JsonObject extra = new JsonParser().parse(CloudServer.current().catalogue().item("st-steps").toString()).getAsJsonObject();
            extra.addProperty("uuid", "st-extra-" + i);
            extra.addProperty("name", "Extra " + i);
            // Order ids 21 to 23 put the copies after the existing streams.
            extra.addProperty("orderId", 20 + i);
            CloudServer.current().catalogue().items.add(extra);
        }
        StoreActivity streams = category(Phone.onMainTabs(), STREAMS);
        assertEquals("Streams", streams.getTitle().toString());
        ListView list = (ListView) streams.findViewById(R.id.storeWatchfacesListView);
        // The first page holds five items, so only Extra 1 of the three copies is loaded.
        assertEquals(Arrays.asList("Steps today", "World clock", "Countdown", "Inbox", "Extra 1"), names(list));

        // Selecting the last loaded row, at index 4, scrolls to the end of the list and makes it
        // fetch the next page, after which the count reaches 7.
        list.setSelection(4);
        Host.waitFor(() -> list.getCount() == 7, Phone.WAIT);
        assertEquals(Arrays.asList("Steps today", "World clock", "Countdown", "Inbox", "Extra 1", "Extra 2", "Extra 3"), names(list));
    }

    @Test
    public void searchFiltersByTheTypedText() {
        StoreActivity faces = category(Phone.onMainTabs(), FACES);
        faces.findViewById(R.id.fab_search).performClick();
        StoreSearchActivity search = Host.followUntil(faces, StoreSearchActivity.class, Phone.WAIT);
        EditText field = (EditText) search.findViewById(R.id.store_search_field);
        ListView results = (ListView) search.findViewById(R.id.storeWatchfacesListView);
        // The request count is kept so the blank search can be shown to reach no server.
        int asked = CloudServer.current().requests().size();

        // Two spaces count as empty input: a toast appears and no request is sent.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        assertEquals(search.getString(R.string.error_input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(asked, CloudServer.current().requests().size());

        field.setText("clock");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results list gets its adapter only once the cloud answers the search.
        Host.waitFor(() -> results.getAdapter() != null, Phone.WAIT);
        assertEquals(Arrays.asList("World clock"), names(results));
    }

    @Test
    public void detailsOfATappedItem() {
        // Row 1 of the faces category is the wf-digital item read on the next line.
        StoreItemDetailsActivity details = details(Phone.onMainTabs(), FACES, 1);
        JsonObject digital = CloudServer.current().catalogue().item("wf-digital");

        assertEquals("Digital", details.getTitle().toString());
        assertEquals("Digital", text(details, R.id.name_text_view));
        assertEquals(digital.get("description").getAsString(), text(details, R.id.description_text_view));
        // A suffix match, since the view's text may carry more before the catalogue's extended
        // description.
        assertTrue(text(details, R.id.extended_description).endsWith(digital.get("extendedDescription").getAsString()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.action_button).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.img_installed).getVisibility());
    }

    @Test
    public void streamSavedFromTheStore() {
        // Row 2 of the streams category is Countdown, by the order checked in
        // categoryPagesOnScroll.
        StoreItemDetailsActivity countdown = details(Phone.onMainTabs(), STREAMS, 2);
        countdown.findViewById(R.id.action_button).performClick();

        // The installed mark appears only after the save completes, so waiting on it orders the
        // checks that follow.
        Host.waitFor(() -> countdown.findViewById(R.id.img_installed).getVisibility() == View.VISIBLE, Phone.WAIT);
        assertEquals(View.VISIBLE, countdown.findViewById(R.id.action_button).getVisibility());
        assertTrue(StreamsManager.isStreamSaved("st-countdown", countdown));
        assertTrue(CloudServer.current().account(Phone.USER).streams.contains("st-countdown"));
    }

    @Test
    public void appUninstalledButNotTheLastOneAndStreamRemoved() {
        MainActivity main = Phone.onMainTabs();
        // Row 0 of the apps category is app-hello, watch app id 201.
        StoreItemDetailsActivity hello = details(main, APPS, 0);
        hello.findViewById(R.id.action_button).performClick();
        Host.waitFor(() -> hello.findViewById(R.id.img_installed).getVisibility() == View.INVISIBLE, Phone.WAIT);
        assertFalse(Watch.current().apps().contains(201));
        Host.waitFor(() -> !CloudServer.current().account(Phone.USER).installedApps.contains("app-hello"), Phone.WAIT);

        StoreItemDetailsActivity classic = details(main, FACES, 0);
        classic.findViewById(R.id.action_button).performClick();
        // Removing app 101 is refused here because it would leave the watch with no app; the
        // dialog appears and the app stays.
        Host.settle();
        assertEquals(classic.getString(R.string.error_try_to_delete_last_app), text(ShadowDialog.getLatestDialog().findViewById(R.id.alertText)));
        assertTrue(Watch.current().apps().contains(101));

        StoreItemDetailsActivity countdown = details(main, STREAMS, 2);
        countdown.findViewById(R.id.action_button).performClick();
        Host.waitFor(() -> countdown.findViewById(R.id.img_installed).getVisibility() == View.VISIBLE, Phone.WAIT);
        // A second tap on the same button removes the stream just saved.
        countdown.findViewById(R.id.action_button).performClick();
        Host.waitFor(() -> !StreamsManager.isStreamSaved("st-countdown", countdown), Phone.WAIT);
        assertEquals(View.INVISIBLE, countdown.findViewById(R.id.img_installed).getVisibility());
        assertFalse(CloudServer.current().account(Phone.USER).streams.contains("st-countdown"));
    }

    @Test
    public void ratingsReadAddedAndEditedTheAverageFollows() {
        StoreItemDetailsActivity details = details(Phone.onMainTabs(), APPS, 0);
        ProperRatingBar stars = (ProperRatingBar) details.findViewById(R.id.rating_bar);
        // No ratings yet, so the bar starts at zero stars.
        assertEquals(0, stars.getRating());

        details.findViewById(R.id.rating_layout).performClick();
        StoreAddRatingActivity add = Host.followUntil(details, StoreAddRatingActivity.class, Phone.WAIT);
        rate(add, 4, "Nice");
        assertEquals(4, stars.getRating());

        details.findViewById(R.id.reviews_layout).performClick();
        StoreItemDetailsRatingsActivity ratings = Host.followUntil(details, StoreItemDetailsRatingsActivity.class, Phone.WAIT);
        ListView list = (ListView) ratings.findViewById(R.id.item_rating_list_view);
        Host.waitFor(() -> list.getCount() == 1, Phone.WAIT);

        ratings.findViewById(R.id.fab_add).performClick();
        StoreAddRatingActivity edit = Host.followUntil(ratings, StoreAddRatingActivity.class, Phone.WAIT);
        // Opening the add screen again for the same item loads the user's earlier comment, so the
        // second rating edits it.
        assertEquals("Nice", text(edit, R.id.comment_text));
        rate(edit, 2, "Less so");
        // Still one row after the edit: the rating is replaced, not added; the child count check
        // waits for the list to redraw it.
        Host.waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1 && "Less so".equals(text(list.getChildAt(0), R.id.comment_text)), Phone.WAIT);
        assertEquals(2, ((ProperRatingBar) list.getChildAt(0).findViewById(R.id.rating_bar)).getRating());
        assertEquals(2f, CloudServer.current().ratings("app-hello").get(0).value, 0f);
    }

    @Test
    public void abuseReportNeedsACommentThenGoesByMail() {
        // Row 1 of the apps category is app-goal, whose uuid the mail body must carry.
        StoreItemDetailsActivity details = details(Phone.onMainTabs(), APPS, 1);
        details.findViewById(R.id.report_abuse_layout).performClick();
        StoreReportAbuseActivity report = Host.followUntil(details, StoreReportAbuseActivity.class, Phone.WAIT);

        // Sending with an empty comment only shows a dialog and starts no activity.
        shadowOf(report).clickMenuItem(R.id.send_report);
        Host.settle();
        assertEquals(report.getString(R.string.please_add_comment), text(ShadowDialog.getLatestDialog().findViewById(R.id.alertText)));

        ((EditText) report.findViewById(R.id.comment_text)).setText("Spam in the description");
        shadowOf(report).clickMenuItem(R.id.send_report);
        // The app wraps the mail intent in a chooser; the inner intent is read from EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Spam in the description"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("app-goal"));
    }

    // ---- the user's steps (InstallJobsTest takes them too) ----

    /** The store tab, its rows laid out once the cloud has answered. */
    static ListView landingPage(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.TAB_INDEX_STORE).select();
        ListView places = (ListView) main.findViewById(R.id.actions_list_view);
        // Waiting for laid-out children as well as the adapter ensures the cloud's answer is
        // shown, not just that the list is bound.
        Host.waitFor(() -> places.getAdapter() != null && places.getChildCount() > 0, Phone.WAIT);
        return places;
    }

    /** A category row of the landing page tapped: its list, with its first page. */
    static StoreActivity category(MainActivity main, int row) {
        ListView places = landingPage(main);
        // The categories are always the last three rows, so the slides row, when present, shifts
        // them by one. With slides the count is 4 and FACES maps to 0 + 4 - 3 = 1; without slides
        // the count is 3 and FACES maps to 0.
        int position = row + places.getCount() - 3;
        places.performItemClick(row(places, position), position, places.getItemIdAtPosition(position));
        StoreActivity store = Host.followUntil(main, StoreActivity.class, Phone.WAIT);
        ListView list = (ListView) store.findViewById(R.id.storeWatchfacesListView);
        // Returns only once the category's first page has arrived.
        Host.waitFor(() -> list.getAdapter() != null, Phone.WAIT);
        return store;
    }

    /** A row of a category tapped: its details screen. */
    static StoreItemDetailsActivity details(MainActivity main, int category, int row) {
        StoreActivity store = category(main, category);
        ListView rows = (ListView) store.findViewById(R.id.storeWatchfacesListView);
        // Row must be within the first loaded page, as no scrolling is done.
        rows.performItemClick(row(rows, row), row, rows.getItemIdAtPosition(row));
        return Host.followUntil(store, StoreItemDetailsActivity.class, Phone.WAIT);
    }

    /** Taps the given star, types the comment and saves; waits for the screen to close. */
    private static void rate(StoreAddRatingActivity screen, int star, String comment) {
        ProperRatingBar bar = (ProperRatingBar) screen.findViewById(R.id.rating_bar);
        // The bar's inner width is split into five equal slots and the tap lands in the middle of
        // the chosen one. For a width of 200 with no padding, star 4 gives 200 × 3.5 / 5 = 140.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (star - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time form a tap, at half the bar's height.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        ((EditText) screen.findViewById(R.id.comment_text)).setText(comment);
        shadowOf(screen).clickMenuItem(R.id.save_rating);
        // Callers read the updated rating only after the screen has finished, so they see the
        // saved value.
        Host.waitFor(screen::isFinishing, Phone.WAIT);
    }

    /** A row of the list as the list shows it once scrolled to. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view, so rows not laid out on screen
        // can still be read and clicked.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    /**
     * The view must be a TextView, or the cast fails.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's items, not the laid-out children, so every loaded item counts,
        // including those off screen; each item must be a StoreElement.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((StoreElement) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
