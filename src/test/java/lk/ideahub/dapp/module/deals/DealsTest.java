/*
 * Drives the Deals list screen against the backend rule's server: opening it from a dashboard
 * category tile, pull-to-refresh paging, in-list search, the voucher tab and a tap on a deal. The
 * static helpers here (openCategory, nextActivity, tap, texts, rows, pull) are package-visible,
 * and DealsOnPushTest reuses them. rows counts only the wrapped adapter, so header and footer
 * views do not count. pull fakes a finished pull by reflection instead of touch events, so each
 * refresh mode can be chosen directly.
 */
package lk.ideahub.dapp.module.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.atlinkcom.mydeals.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.deals.details.DealDetails;
import lk.ideahub.dapp.module.voucher.VoucherDetailActivity;

/** The deal list: opened from a category tile, pulled to refresh and to page, searched, its voucher tab, a tap. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    @Test
    public void categoryTileOpensTheListThatPullsRefreshAndPages() throws Exception {
        Activity deals = openCategory("Travel");
        assertTrue(texts(deals).containsAll(Arrays.asList("Travel", "Beach hotel weekend stay")));
        // Travel has a single deal on its first page, so the next page can be seen being appended.
        assertEquals(1, rows(deals));

        // Pull up: the next page (no distance limit, ids already shown left out) is appended.
        pull(deals, PullToRefreshBase.Mode.PULL_FROM_END);
        // The appended page adds a second row once the response has been handled.
        TestApp.idleUntil(() -> rows(deals) == 2, 10_000);
        assertTrue(texts(deals).contains("Hill country lake view room"));

        // Pull down: the first page within 5 km replaces the list.
        pull(deals, PullToRefreshBase.Mode.PULL_FROM_START);
        TestApp.idleUntil(() -> rows(deals) == 1, 10_000);
        assertTrue(texts(deals).contains("Beach hotel weekend stay"));
    }

    @Test
    public void searchInTheListNeedsThreeLettersAndReplacesTheList() throws Exception {
        Activity deals = openCategory("Food");
        // Food starts with three deals; the later searches are compared against this count.
        assertEquals(3, rows(deals));
        EditText input = deals.findViewById(R.id.inputSearch);

        input.setText("pi");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A two-letter query is refused with the error_search toast.
        assertEquals(deals.getString(R.string.error_search), ShadowToast.getTextOfLatestToast());

        // A search that finds nothing says so and keeps the list.
        input.setText("zzzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty result starts AlertActivity instead of clearing the list.
        TestApp.idleUntil(() -> AlertActivity.class.getName().equals(nextActivity(deals)), 10_000);
        assertEquals("There are no deals", shadowOf(deals).getNextStartedActivity().getStringExtra("alertMessage"));
        assertEquals(3, rows(deals));

        input.setText("pizza");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idleUntil(() -> rows(deals) == 1, 10_000);
        assertTrue(texts(deals).contains("20% off large pizzas"));
    }

    @Test
    public void voucherTabListsTheCategorysVoucherPacks() throws Exception {
        Activity deals = openCategory("Food");
        TabLayout tabs = deals.findViewById(R.id.tabs);
        // Tab index 1 is the voucher tab; its packs are loaded into the same R.id.listView that
        // rows() counts.
        tabs.getTabAt(1).select();
        TestApp.idleUntil(() -> texts(deals).contains("Pizza House Rs 1,000 voucher"), 10_000);
        assertEquals(1, rows(deals));

        tap(deals, "Pizza House Rs 1,000 voucher");
        // Tapping a pack starts VoucherDetailActivity; getNextStartedActivity consumes that
        // intent.
        Intent next = shadowOf(deals).getNextStartedActivity();
        assertEquals(VoucherDetailActivity.class.getName(), next.getComponent().getClassName());

        // Made again with the voucher tab saved, as after a rotation, it lists and opens the vouchers.
        Bundle saved = new Bundle();
        ((Deals) deals).onSaveInstanceState(saved);
        // setup(saved) passes the bundle into onCreate, so the rebuilt screen must restore the
        // voucher tab from it; reusing the first screen's intent keeps the same category.
        Activity again = Robolectric.buildActivity(Deals.class, deals.getIntent()).setup(saved).get();
        TestApp.idleUntil(() -> texts(again).contains("Pizza House Rs 1,000 voucher"), 10_000);
        tap(again, "Pizza House Rs 1,000 voucher");
        assertEquals(VoucherDetailActivity.class.getName(), nextActivity(again));
    }

    @Test
    public void tapOpensTheDealAndSendsDealView() throws Exception {
        Activity deals = openCategory("Food");
        tap(deals, "Buy one get one coffee");
        Activity details = TestApp.follow(deals);
        assertTrue(details instanceof DealDetails);
        assertTrue(texts(details).contains("Buy one get one coffee"));
        TestApp.idleUntil(() -> backend.server.capturedEvents().size() == 1, 10_000);
        // The event's reference id is the tapped deal's id.
        assertEquals("102", backend.server.capturedEvents().get(0).referenceId);
        assertEquals("DEAL_VIEW", backend.server.capturedEvents().get(0).actionCode);
    }

    /** Launches the app, taps the category tile and returns the deal list it opens. */
    static Activity openCategory(String tile) throws Exception {
        Activity home = TestApp.launch();
        // Gives the dashboard time to fill its grid before the tile is looked up.
        TestApp.idle(200);
        tap(home.findViewById(R.id.gridView1), tile);
        // The tile's click starts Deals only after looper work, so the test waits until Deals is
        // the next started activity.
        TestApp.idleUntil(() -> Deals.class.getName().equals(nextActivity(home)), 10_000);
        Activity deals = TestApp.follow(home);
        TestApp.idle(100);
        return deals;
    }

    /**
     * Peeks at the next started intent without consuming it and returns its class name, or null
     * when nothing was started or the intent names no component.
     */
    static String nextActivity(Activity from) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Taps the row of an adapter view that shows this text. */
    static void tap(Activity activity, String text) {
        // Deals wraps its ListView in a PullToRefreshListView, so taps go to the inner refreshable
        // view.
        tap(((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView(), text);
    }

    static void tap(AdapterView<?> list, String text) {
        // Only laid-out child rows are searched, so a row scrolled out of view cannot be tapped;
        // the position is taken from the row view, so header rows are allowed for.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestApp.withText(row, text) != null) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Fails the test when no visible row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    static List<String> texts(Activity activity) {
        // Idles briefly first so pending UI updates land, then collects every text under the
        // window's decor view.
        TestApp.idle(50);
        return TestApp.texts(activity.getWindow().getDecorView());
    }

    static int rows(Activity activity) {
        return rows(activity, R.id.listView);
    }

    static int rows(Activity activity, int list) {
        ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(list)).getRefreshableView().getAdapter();
        // There is no adapter until the screen sets one, and that counts as zero rows.
        if (adapter == null) {
            return 0;
        }
        // With header or footer views the list hands out a HeaderViewListAdapter; counting its
        // wrapped adapter leaves them out, so one deal row plus one header still counts 1.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    /** What the library does when the user lets go of a pull: the current mode set, refreshing, the listener called. */
    @SuppressWarnings("unchecked")
    static void pull(Activity activity, PullToRefreshBase.Mode mode) throws Exception {
        pull(activity, R.id.listView, mode);
    }

    @SuppressWarnings("unchecked")
    static void pull(Activity activity, int id, PullToRefreshBase.Mode mode) throws Exception {
        PullToRefreshListView list = activity.findViewById(id);
        // Sets the library's private mCurrentMode so the screen's refresh listener sees which end
        // was pulled.
        Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
        current.setAccessible(true);
        current.set(list, mode);
        // The listener the screen registered is read back from the private field, so it can be
        // called directly.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        // Puts the list into the refreshing state without the scroll animation, before the
        // listener runs.
        list.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
    }
}
