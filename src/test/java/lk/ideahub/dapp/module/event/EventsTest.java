/*
 * Exercises the event screens reached from the dashboard's Event tile: the EventsActivity list
 * with its filter and pull-to-refresh, then EventDetailsActivity and the map, link, call, share,
 * deals, exhibitor and floor-plan screens it opens. Navigation is checked through the intents each
 * activity starts. The next and started helpers drain the started-intent queue, skipping intents
 * of other types, and most tests then start the intent they find. Unlike DealsTest, pulls here are
 * real touch drags, so the library's own gesture handling picks the refresh direction. By name,
 * aSearchThat sorts before aTapOpens, which sorts before every other test that opens details.
 */
package lk.ideahub.dapp.module.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.deals.Deals;

/**
 * The event jobs from the dashboard's Event tile, against the backend stand-in. The image timers
 * of an event's details keep running after a test (only the screen's destroy stops them) and
 * share one page counter, so the test that watches the images page runs before the others that
 * open details.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {

    /**
     * Toast text the list shows when a search or a refresh brings no events.
     */
    private static final String NO_EVENT = "There are no events right now.";

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    @Test
    public void eventTileListsTheEventsAndTheFilterSearches() throws Exception {
        EventsActivity screen = openEvents();
        // With no filter, all three events are listed in this order.
        assertEquals(Arrays.asList("Colombo Food Festival", "Fashion Week Expo", "Kandy Travel Fair"), names(screen));

        filter(screen, "kandy");
        // The filter button runs the search, and the matches replace the list.
        screen.findViewById(R.id.button_filter).performClick();
        TestApp.idleUntil(() -> names(screen).size() == 1, 10_000);
        assertEquals(Arrays.asList("Kandy Travel Fair"), names(screen));

        filter(screen, " fashion ");
        ((EditText) screen.findViewById(R.id.input_filter)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idleUntil(() -> names(screen).contains("Fashion Week Expo"), 10_000);
        assertEquals(Arrays.asList("Fashion Week Expo"), names(screen));
    }

    @Test
    public void aSearchThatMatchesNothingSaysThereIsNoEvent() throws Exception {
        EventsActivity screen = openEvents();
        filter(screen, "circus");
        screen.findViewById(R.id.button_filter).performClick();
        TestApp.idleUntil(() -> NO_EVENT.equals(ShadowToast.getTextOfLatestToast()), 10_000);
        // The failed search leaves the list empty instead of keeping the earlier rows.
        assertEquals(new ArrayList<String>(), names(screen));
    }

    @Test
    public void pullingUpLoadsMoreAndPullingDownFetchesOnlyEventsNotShown() throws Exception {
        EventsActivity screen = openEvents();
        filter(screen, "kandy");
        screen.findViewById(R.id.button_filter).performClick();
        TestApp.idleUntil(() -> names(screen).size() == 1, 10_000);
        filter(screen, "");
        PullToRefreshListView list = screen.findViewById(R.id.listView);

        pull(list, -1);
        TestApp.idleUntil(() -> names(screen).size() == 3, 10_000);
        // Pulling up appends the two events the search had left out, after the one already shown.
        assertEquals(Arrays.asList("Kandy Travel Fair", "Colombo Food Festival", "Fashion Week Expo"), names(screen));
        // The list leaves the refreshing state once the page has been handled.
        assertFalse(list.isRefreshing());

        // Every event is shown already, so a refresh brings none and the list stays.
        pull(list, 1);
        TestApp.idleUntil(() -> NO_EVENT.equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals(3, names(screen).size());
        assertFalse(list.isRefreshing());

        // Without the server the pull ends in the no-network alert.
        backend.server.stop();
        pull(list, 1);
        // The no-network alert is found among the started intents, skipping any others.
        Intent alert = next(screen, AlertActivity.class);
        assertEquals(screen.getString(R.string.error_event_error_no_network), alert.getStringExtra("alertMessage"));
        // The failed pull ends the refreshing state too.
        assertFalse(list.isRefreshing());
    }

    @Test
    public void aTapOpensTheDetailsWhoseImagesPageByThemselvesAndAreIndexed() throws Exception {
        EventsActivity screen = openEvents();
        tapRow(screen, "Colombo Food Festival");
        // The details screen is built through a controller kept for later, so the test can pause
        // and stop it.
        ActivityController<EventDetailsActivity> controller =
                Robolectric.buildActivity(EventDetailsActivity.class, next(screen, EventDetailsActivity.class)).setup();
        EventDetailsActivity details = controller.get();
        List<String> texts = TestApp.texts(details.getWindow().getDecorView());
        // Texts the details screen must show for this event; the address lines are joined with
        // newlines.
        for (String shown : new String[]{"Colombo Food Festival", "12", "513m away", "Street food, cooking shows and live music.",
                "Mar 1, 2024 - Mar 3, 2035", "Entry Rs 500, children free", "Green Path Grounds,\nGreen Path,\nColombo 07",
                "Parking at the museum car park"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertEquals(View.VISIBLE, details.findViewById(R.id.buttonDeals).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.buttonCall).getVisibility());

        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager's timer moves it to the second image on its own; the longer wait allows for
        // the timer's period.
        TestApp.idleUntil(() -> pager.getCurrentItem() == 1, 15_000);

        // The screen's private apiClient is connected while it runs and disconnected once it is
        // stopped.
        assertTrue(indexClient(details).isConnected());
        controller.pause().stop();
        assertFalse(indexClient(details).isConnected());
    }

    @Test
    public void detailsOpenTheMapTheEventLinkAndCallOnceAllowed() throws Exception {
        EventDetailsActivity details = openDetails("Colombo Food Festival");
        details.findViewById(R.id.textViewAway).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Tapping the distance opens a geo: URI with the venue's coordinates, a labelled query and
        // zoom 16.
        assertEquals("geo:6.915,79.86?q=" + Uri.encode("6.915,79.86(Green Path Grounds)") + "&z=16", map.getDataString());

        details.findViewById(R.id.textViewEventLink).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://deals.example/events/301", link.getDataString());

        // The call asks for the permission first; a refusal says so, a grant dials.
        details.findViewById(R.id.buttonCall).performClick();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(details).getLastRequestedPermission().requestedPermissions));
        // The screen asks for the call permission under request code 2, which its
        // onRequestPermissionsResult is then given.
        assertEquals(2, shadowOf(details).getLastRequestedPermission().requestCode);
        assertNull(callIn(details));
        // The permission result is delivered to the screen directly; a denial only shows a toast.
        details.onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(details.getString(R.string.call_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(callIn(details));
        // The permission is granted on the shadow application before the granted result arrives,
        // and the call intent then dials the event's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:0112000101", callIn(details).getDataString());
    }

    @Test
    public void shareSavesTheEventPictureAndOffersIt() throws Exception {
        EventDetailsActivity details = openDetails("Colombo Food Festival");
        details.findViewById(R.id.textViewShare).performClick();
        // Without storage permission, the share first asks for it under request code 112.
        assertEquals(112, shadowOf(details).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, a second click shares without any permission callback.
        details.findViewById(R.id.textViewShare).performClick();
        // The share intent comes wrapped in a chooser, which is found by its action.
        Intent chooser = next(details, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey, this is one cool app that I love! 500+ deals"));
        // The picture is written to a file whose path contains a dapp folder, and the file must
        // not be empty.
        File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(picture.getPath().contains("/dapp/"));
        assertTrue(picture.length() > 0);
    }

    @Test
    public void dealsListsTheEventDeals() throws Exception {
        EventDetailsActivity details = openDetails("Colombo Food Festival");
        details.findViewById(R.id.buttonDeals).performClick();
        // The intent is started as a real Deals screen to check what it loads.
        Activity deals = TestApp.start(next(details, Deals.class));
        TestApp.idle(200);
        List<String> texts = TestApp.texts(deals.getWindow().getDecorView());
        // The screen's title is the first text in the window.
        assertEquals("Event Deals", texts.get(0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("20% off large pizzas", "Buy one get one coffee")));
    }

    @Test
    public void exhibitorsListTheStallsAndATapShowsTheExhibitor() throws Exception {
        EventDetailsActivity details = openDetails("Colombo Food Festival");
        details.findViewById(R.id.buttonExhibitor).performClick();
        ExhibitorsActivity exhibitors = (ExhibitorsActivity) TestApp.start(next(details, ExhibitorsActivity.class));
        ListView list = exhibitors.findViewById(R.id.listViewExhibitor);
        assertTrue(TestApp.texts(list).containsAll(Arrays.asList("Pizza House", "Stall A1", "Bean Brew Cafe", "Stall B4")));

        View row = TestApp.withText(list, "Bean Brew Cafe");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Activity exhibitor = TestApp.start(next(exhibitors, ExhibitorDetailsActivity.class));
        assertTrue(TestApp.texts(exhibitor.getWindow().getDecorView()).containsAll(Arrays.asList("Bean Brew Cafe", "Stall B4",
                "Coffee and cakes", "hello@beanbrew.example", "0112000501", "Hall B")));
        // The logo must be in the image loader's cache at the view's size, which shows it came
        // through that loader.
        assertLoaded(exhibitor.findViewById(R.id.imageViewLogo), "http://deals.example/images/logos/m-0005-bean-brew/logo.png");
    }

    @Test
    public void floorPlanShowsThePlanFromTheImageHost() throws Exception {
        EventDetailsActivity details = openDetails("Colombo Food Festival");
        details.findViewById(R.id.buttonFloorPlan).performClick();
        Activity plan = TestApp.start(next(details, FloorPlanActivity.class));
        assertLoaded(plan.findViewById(R.id.imageViewFloorPlan), "http://deals.example/images/logos/e-0301-food-fest/floorplan.png");
    }

    /** Launches the app and taps the Event tile of the dashboard. */
    private static EventsActivity openEvents() throws Exception {
        Activity home = TestApp.launch();
        GridView grid = home.findViewById(R.id.gridView1);
        View tile = TestApp.withText(grid, "Event");
        int position = grid.getPositionForView(tile);
        grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
        // The tile's click starts EventsActivity; its intent is found and started so the test
        // holds the screen itself.
        return (EventsActivity) TestApp.start(next(home, EventsActivity.class));
    }

    private static EventDetailsActivity openDetails(String name) throws Exception {
        EventsActivity screen = openEvents();
        tapRow(screen, name);
        return (EventDetailsActivity) TestApp.start(next(screen, EventDetailsActivity.class));
    }

    private static void tapRow(EventsActivity screen, String name) {
        // Rows live in the inner ListView of the pull-to-refresh wrapper, and the position is
        // taken from the row view.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        View row = TestApp.withText(list, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The next activity {@code from} started of that type, passing over others (permission asks, alerts). */
    private static Intent next(Activity from, Class<? extends Activity> type) {
        return next(from, type.getName());
    }

    private static Intent next(Activity from, String classOrAction) {
        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        // Each poll drains more of the queue, so intents passed over are gone for later calls.
        TestApp.idleUntil(() -> (found[0] = started(from, classOrAction)) != null, 10_000);
        return found[0];
    }

    private static Intent started(Activity from, String classOrAction) {
        Intent intent;
        // getNextStartedActivity consumes each intent it returns, and the loop ends with null once
        // the queue is empty.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            // Matches either the action or, for explicit intents, the component's class name.
            if (classOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static Intent callIn(Activity from) {
        // Looks for a call intent without waiting; null means nothing has dialled yet.
        return started(from, Intent.ACTION_CALL);
    }

    /** The event names the list's rows show, in order. */
    private static List<String> names(EventsActivity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        List<String> names = new ArrayList<>();
        // Positions skip the header and footer views, and each row is rebuilt through the adapter,
        // so rows off screen are counted too.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_caption)).getText().toString());
        }
        return names;
    }

    private static void filter(EventsActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.input_filter)).setText(text);
    }

    /** A finger drag over the list: direction 1 pulls down from the top, -1 pulls up from the end. */
    private static void pull(View list, int direction) {
        // Idles first so the list is laid out and has a size before the drag.
        TestApp.idle(50);
        // The drag starts at the list's centre and covers half its height: on an 800 px list, 400
        // px down when direction is 1.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f, dy = direction * list.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten even moves, 1 ms apart, are followed by the release at the full distance.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The view shows a picture that the app's image loader fetched from that URL. */
    private static void assertLoaded(ImageView view, String url) {
        // Waits for a drawable, then checks the loader's cache for that URL at the view's width,
        // height and scale type.
        TestApp.idleUntil(() -> view.getDrawable() != null, 10_000);
        assertTrue(AppController.getInstance().getImageLoader().isCached(url, view.getWidth(), view.getHeight(), view.getScaleType()));
    }

    private static com.google.android.gms.common.api.GoogleApiClient indexClient(EventDetailsActivity details) throws Exception {
        // apiClient is private, so it is read by reflection.
        java.lang.reflect.Field field = EventDetailsActivity.class.getDeclaredField("apiClient");
        field.setAccessible(true);
        return (com.google.android.gms.common.api.GoogleApiClient) field.get(details);
    }
}
