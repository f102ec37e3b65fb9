/*
 * Robolectric tests drive the category dashboard against the seeded backend and check its load and
 * each way it leads to deals: grid tiles, the search action, the menu-label dialog and banner
 * taps. Each test starts with launched(). It waits until the search field has its label adapter,
 * then drains the intents started during start-up, so later checks see only intents the test
 * itself caused. Deal-list intents carry a JSON DealListData under "CategoriesDeals", which Gson
 * reads back. Banner taps carry a JSON DealDetailsPayload under "DealsDealDetails".
 */
package lk.ideahub.dapp.module.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lk.ideahub.dapp.TestApp;
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.MenuLabel2;
import lk.ideahub.dapp.module.deals.Deals;
import lk.ideahub.dapp.module.deals.DealDetailsPayload;
import lk.ideahub.dapp.module.deals.details.DealDetails;
import lk.ideahub.dapp.module.deals.details.DealListData;
import lk.ideahub.framework.android.common.MyAutoCompletionView;

/** The dashboard's load and the ways it leads to deals: tiles, search, menu labels and banners. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Each test's dashboard loads its categories, labels, banners and deals from the seed this
     * rule serves.
     */
    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    // Its own sandbox (native graphics, as the start command): the slide timers of dashboards from
    // earlier tests never stop and share the static page counter, which can hold a new pager still.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadShowsCountsLabelsAndBannersThatPageByThemselves() throws Exception {
        Categories dashboard = launched();
        List<String> texts = TestApp.texts(dashboard.getWindow().getDecorView());
        // Counts from the seed: food 101-103, clothing 111-112, travel 121-122, 3 events, 3 packs, other 131.
        String grid = String.join(" ", texts.subList(texts.indexOf("Food") - 1, texts.indexOf("Other") + 1));
        assertEquals("3 Food 2 Clothing 2 Travel 3 Event 3 Voucher 1 Other", grid);
        // The search field's adapter holds the five menu labels, and the dialog test later expects
        // them in this same order.
        ListAdapter labels = search(dashboard).getAdapter();
        assertEquals(5, labels.getCount());
        assertEquals("Pizza", ((MenuLabel2) labels.getItem(0)).getName());

        ViewPager banners = dashboard.findViewById(R.id.pager);
        assertEquals(2, banners.getAdapter().getCount());
        // No swipe is made, so the pager leaving its first item within 15 s of idled time shows
        // that the banners advance by themselves.
        int first = banners.getCurrentItem();
        TestApp.idleUntil(() -> banners.getCurrentItem() != first, 15_000);
    }

    @Test
    public void categoryTileOpensItsDealList() throws Exception {
        Categories dashboard = launched();
        GridView grid = dashboard.findViewById(R.id.gridView1);
        // Position 0 is the Food tile, so the resulting list must be named "Food".
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Intent next = nextDeals(dashboard);
        DealListData list = listOf(next);
        assertEquals("Food", list.getDealCategory());
        // The expected ids are not in numeric order, so the test also pins the order in which the
        // list is delivered.
        assertEquals(Arrays.asList("101", "103", "102"), ids(list.getArrayList()));

        // Starting the captured intent shows that its payload alone is enough for the deal list to
        // render.
        Activity deals = TestApp.start(next);
        List<String> shown = TestApp.texts(deals.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Food") && shown.contains("20% off large pizzas"));
    }

    @Test
    public void searchByTextAndByLabelTokensOpensResults() throws Exception {
        Categories dashboard = launched();
        MyAutoCompletionView field = search(dashboard);
        field.setText("pizza");
        // This calls the editor action with the search IME action, just as the keyboard's search
        // key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DealListData byText = listOf(nextDeals(dashboard));
        assertEquals("Search", byText.getDealCategory());
        assertEquals("pizza", byText.getSearchText());
        assertEquals(Arrays.asList("101"), ids(byText.getArrayList()));

        // Label 15 "Sale" as the only token: empty text is allowed then.
        field.addObject((MenuLabel2) field.getAdapter().getItem(4));
        // The short idle lets the added token settle in the field before the search reads it.
        TestApp.idle(100);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DealListData byLabel = listOf(nextDeals(dashboard));
        assertEquals(Arrays.asList(15L), byLabel.getSearchLabelList());
        assertEquals(Arrays.asList("111", "112", "131"), ids(byLabel.getArrayList()));
    }

    @Test
    public void shortSearchWithoutTokensShowsTheErrorAndSendsNothing() throws Exception {
        Categories dashboard = launched();
        MyAutoCompletionView field = search(dashboard);
        // This is a padded two-letter entry with no tokens. The test expects the error toast and
        // the text left in the field exactly as typed, spaces included.
        field.setText(" ab ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.idle(500);
        assertEquals(dashboard.getString(R.string.error_search), ShadowToast.getTextOfLatestToast());
        assertEquals(" ab ", field.getText().toString());
        // Because launched() drained the start-up intents, null here means the failed search
        // started nothing.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void menuLabelDialogOpensTheLabelsDeals() throws Exception {
        Categories dashboard = launched();
        dashboard.findViewById(R.id.btn_menu_label).performClick();
        // The dialog may show before its content is set up, so the wait also requires the label
        // list view.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView_country_list) != null, 10_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView labels = dialog.findViewById(R.id.listView_country_list);
        List<String> names = TestApp.texts(labels);
        assertEquals(Arrays.asList("Pizza", "Coffee", "Buffet", "Weekend", "Sale"), names);
        // Position 1 is "Coffee". The payload then carries label id "12", whose only deal is 102.
        labels.performItemClick(labels.getChildAt(1), 1, labels.getItemIdAtPosition(1));
        assertTrue(!dialog.isShowing());
        DealListData list = listOf(nextDeals(dashboard));
        assertEquals("Menu Label", list.getDealCategory());
        assertEquals("12", list.getMenuLabel());
        assertEquals(Arrays.asList("102"), ids(list.getArrayList()));
    }

    @Test
    public void bannerTapOpensThatDeal() throws Exception {
        Categories dashboard = launched();
        ViewPager banners = dashboard.findViewById(R.id.pager);
        TestApp.idleUntil(() -> banners.getChildCount() > 0, 5_000);
        int slide = banners.getCurrentItem();
        for (int i = 0; i < banners.getChildCount(); i++) {
            // Only the child whose left edge matches the pager's scroll offset is on screen, so
            // just that slide is clicked.
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
                banners.getChildAt(i).performClick();
            }
        }
        TestApp.idleUntil(() -> peek(dashboard, DealDetails.class) != null, 10_000);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        DealDetailsPayload payload = new Gson().fromJson(next.getStringExtra("DealsDealDetails"), DealDetailsPayload.class);
        // There are two banners: slide 0 leads to deal 101 and the other slide to deal 121.
        assertEquals(slide == 0 ? "101" : "121", payload.getDeal().getDealId());
        Activity details = TestApp.start(next);
        assertNotEquals(null, TestApp.withText(details.getWindow().getDecorView(), payload.getDeal().getCaption()));
    }

    // ---- helpers ----

    /** The launched dashboard once its load has been shown; the start-up screens it opened are dropped. */
    private static Categories launched() throws Exception {
        // The wait ends when the label adapter is set, which is used as the sign that the load has
        // been shown.
        Categories dashboard = TestApp.launch();
        TestApp.idleUntil(() -> search(dashboard).getAdapter() != null, 10_000);
        // Each pass takes one queued intent off, until the queue is empty.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // The permission request and the Bluetooth prompt of the start.
        }
        return dashboard;
    }

    private static MyAutoCompletionView search(Activity dashboard) {
        return dashboard.findViewById(R.id.et_search);
    }

    private static Intent peek(Activity from, Class<?> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        // Peeking leaves the intent queued. It is returned only when it targets the requested
        // class, so callers can wait for a specific screen.
        return next != null && next.getComponent().getClassName().equals(type.getName()) ? next : null;
    }

    private static Intent nextDeals(Activity from) {
        TestApp.idleUntil(() -> peek(from, Deals.class) != null, 10_000);
        // By now the peek has found the Deals intent at the head of the queue, so this call takes
        // that same intent.
        return shadowOf(from).getNextStartedActivity();
    }

    private static DealListData listOf(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("CategoriesDeals"), DealListData.class);
    }

    private static List<String> ids(List<Deal> deals) {
        // The ids keep the list's order, so the assertions also check the order of results.
        List<String> ids = new ArrayList<>();
        for (Deal deal : deals) {
            ids.add(deal.getDealId());
        }
        return ids;
    }
}
