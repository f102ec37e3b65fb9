/*
 * Shows a pull-to-refresh list of deals for one category, text search or menu label, with a second
 * tab that swaps the same list view over to voucher packs. onCreate reads the opening list from a
 * JSON intent extra, picks a mode in selectedTab from the category, and wires up the search box,
 * the tabs, row clicks and pull gestures. Each pull or search builds a request bean, turns it into
 * a ServiceRequest through ApiRequestBuilder and queues it with Volley. The response listeners
 * then either replace or append to the shared deals or vouchers list and notify its adapter. The
 * loading flag, dealCount, voucherCount, searchText and menuLabelId are state shared across these
 * steps, and the handlers reset them so the next pull-from-end sends the right request and offset,
 * while failures and empty results open AlertActivity through showAlert.
 */
package lk.ideahub.dapp.module.deals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.ImageLoader;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.common.LocationHelper;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.bean.CategoryPageRequest;
import lk.ideahub.dapp.module.bean.DealInfo;
import lk.ideahub.dapp.module.bean.DealList;
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.Event2;
import lk.ideahub.dapp.module.bean.MenuLabel;
import lk.ideahub.dapp.module.bean.MenuLabelDealsParser;
import lk.ideahub.dapp.module.bean.MenuLabelDealsResponse;
import lk.ideahub.dapp.module.bean.MenuLabelDealsResponseParser;
import lk.ideahub.dapp.module.bean.MenuLabelResponse;
import lk.ideahub.dapp.module.bean.MenuLabelResponseParser;
import lk.ideahub.dapp.module.bean.PlaceholderBean;
import lk.ideahub.dapp.module.bean.VoucherPackParser;
import lk.ideahub.dapp.module.bean.VoucherPackResponse;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.dapp.module.bean.search.SearchRequest;
import lk.ideahub.dapp.module.categories.CountryListAdapter;
import lk.ideahub.dapp.module.deals.details.DealDetails;
import lk.ideahub.dapp.module.deals.details.DealListData;
import lk.ideahub.dapp.module.submit.EventCaptureTask;
import lk.ideahub.dapp.module.voucher.VoucherDetailActivity;
import lk.ideahub.dapp.module.voucher.VoucherPacksAdapter;
import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.common.ToastUtils;
import lk.ideahub.framework.android.model.GpsLocation;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceCaller;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that setupViews can register the activity itself on the
 * menu-label button and send its clicks to onClick.
 */
public class Deals extends Activity implements View.OnClickListener {

    /**
     * Holds this activity and is set in onCreate before setupViews runs, since setupViews needs it
     * for the toolbar icon and the typeface; the anonymous listeners use it for intents, strings,
     * dialogs and location lookups.
     */
    private Context context;

    private PullToRefreshListView dealsListView;
    /**
     * Built in onCreate over the deals list; later handlers null-check it because an exception
     * while reading the intent data can stop onCreate before it is assigned.
     */
    private DealsAdapter dealsAdapter;
    private Intent dealDetailsIntent;
    /**
     * The one dialog that hideProgress dismisses; each new show replaces this reference, so only
     * the most recently shown dialog can still be closed through it.
     */
    private LoadingDialog progressDialog;
    private ImageLoader imageLoader;
    private TabLayout tabLayout;
    private EditText searchInput;

    /**
     * Cached for search validation messages so repeated short inputs reuse one toast instead of
     * stacking new ones; cancelToast drops it once a valid search is sent.
     */
    private Toast toast;

    Gson gson = new Gson();
    private FontHelper fontHelper = new FontHelper();

    /**
     * Number of deals in the list, set from the intent data and again after every replace or
     * append; it becomes pageStart of the next deal load-more request, so 20 deals give pageStart
     * 20 and pageEnd 39.
     */
    private int dealCount = 0;
    /**
     * Mode switch read by the row-click and pull listeners: 0 is the deals tab, 1 the vouchers
     * tab, and 3, 4 and 5 are the search, menu-label and event-deal modes that onCreate picks from
     * the category and that also hide the tabs.
     */
    private int selectedTab = 0;

    private TextView categoryTextView;
    /**
     * The deals list shown by dealsAdapter; refresh handlers clear and refill it, load-more
     * handlers append to it, and row clicks on the deals side index into it.
     */
    private ArrayList<Deal> deals;
    private String category;
    /**
     * Taken from getHasMsisdn of the intent data and then overwritten with getFlag of every parsed
     * deal response; here it is only passed on to DealDetails through setHasMsisdn.
     */
    private String nextPageToken;
    /**
     * Label id list from the intent data, sent as the search label list in mode 3 requests; a tab
     * 0 refresh sets it to null.
     */
    private ArrayList<Long> searchDealIds;
    /**
     * Non-null after a text search that returned deals, which makes a tab 0 pull-from-end page
     * through search results; a tab 0 refresh or a menu-label pick clears it.
     */
    private String searchText;
    /**
     * When this is set and searchText is null, a tab 0 pull-from-end loads more deals for this
     * label; it is only set after a label pick returns at least one deal.
     */
    private String menuLabelId;
    private LinearLayout searchLayout;

    /**
     * Copy of the deals received in the intent data, filled once in onCreate; later refreshes and
     * pages do not touch it.
     */
    private ArrayList<Deal> allDeals = new ArrayList<>();
    /**
     * Gate for onSearchSubmit: a search starts only while this is true. Starting a search or a
     * pull sets it false, and the response handlers, showErrorMessage and showAlert set it back to
     * true.
     */
    private boolean loading = true;

    //variables for tab 2(vouchers)
    private VoucherPacksAdapter voucherAdapter;
    /**
     * Voucher packs shown by voucherAdapter on tab 1; handleVoucherList replaces them,
     * handleLoadMoreVouchers appends, and row clicks index into them while selectedTab is 1.
     */
    private ArrayList<VoucherPacks> vouchers = new ArrayList<>();
    /**
     * Size of vouchers after the last update and the pageStart of the next voucher page, so 20
     * packs lead to a request for 20 to 39.
     */
    private int voucherCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features; it drops the
        // default title bar because the layout carries its own toolbar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deals);
        this.context = this;
        // setupViews has to run before the listeners below, since they are attached to the views
        // it looks up and stores in fields.
        setupViews();
        imageLoader = AppController.getInstance().getImageLoader();

//EditText search box events
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Search, Go and Done all submit, so whichever action key the keyboard shows
                // starts onSearchSubmit; returning true for them marks the action as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    onSearchSubmit();
                }
                return handled;
            }
        });

//Creating an instance of adapter for voucher list
        voucherAdapter = new VoucherPacksAdapter(this, vouchers);

//TAB Selection listener
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs are added before the selection listener is set, so adding them does not trigger
        // a voucher load.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_header_deals), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_header_voucher), 1);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Branches on the selected position: position 0 puts the deals adapter and search
                // box back, position 1 moves the same list view to the voucher adapter and hides
                // search.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    selectedTab = 0;

                    EditText editText = ((EditText) findViewById(R.id.inputSearch));
                    editText.setHint(R.string.deals_around_you);
                    searchLayout.setVisibility(View.VISIBLE);
                    // The deals adapter has to be set again here because selecting tab 1 replaced
                    // it on the shared list view.
                    dealsListView.setAdapter(dealsAdapter);
                    dealsAdapter.notifyDataSetChanged();
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    selectedTab = 1;

                    ((EditText) findViewById(R.id.inputSearch)).setHint(R.string.vouchers_around_you);
                    searchLayout.setVisibility(View.GONE);
                    dealsListView.setAdapter(voucherAdapter);
                    // Every selection of the vouchers tab requests the first voucher page for the
                    // current category again, under a progress dialog.
                    loadVouchers(category);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Restores the tab saved by onSaveInstanceState; setScrollPosition only moves the
        // indicator, and the voucher tab is selected further down once the deals adapter exists.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("key_deal_collection", 0);
            tabLayout.setScrollPosition(selectedTab, 0.0F, true);
        }

//get data from intent
        try {
            // The extra is the JSON form of a DealListData; Gson returns null for a missing extra,
            // and that case takes the finish branch below.
            String dealsData = getIntent().getStringExtra("CategoriesDeals");
            DealListData dealsList = gson.fromJson(dealsData, DealListData.class);
            if (dealsList != null) {
                deals = dealsList.getArrayList();
                dealCount = dealsList.getListSize();
                category = dealsList.getDealCategory();
                nextPageToken = dealsList.getHasMsisdn();
                searchDealIds = dealsList.getSearchLabelList();
                searchText = dealsList.getSearchText();
                menuLabelId = dealsList.getMenuLabel();
                // The four plain categories show their own name as the title, with Hotels & Travel
                // shortened to Travel; Search, Event Deals and Menu Label hide the search box and
                // the tabs and set selectedTab to 3, 5 and 4.
                if (category.equalsIgnoreCase("Food")
                        || category.equalsIgnoreCase("Clothing")
                        || category.equalsIgnoreCase("Hotels & Travel")
                        || category.equalsIgnoreCase("Other")) {
                    if (category.equals("Hotels & Travel")) {
                        categoryTextView.setText("Travel");
                    } else {
                        categoryTextView.setText(category);
                    }
                } else {
                    if (category.equalsIgnoreCase("Search")) {
                        searchLayout.setVisibility(View.GONE);
                        categoryTextView.setText("Search Results");
                        tabLayout.setVisibility(View.GONE);
                        selectedTab = 3;
                    } else if (category.equals("Event Deals")) {
                        searchLayout.setVisibility(View.GONE);
                        categoryTextView.setText("Event Deals");
                        tabLayout.setVisibility(View.GONE);
                        selectedTab = 5;
                    } else if (category.equals("Menu Label")) {
                        searchLayout.setVisibility(View.GONE);
                        categoryTextView.setText("Search Results");
                        tabLayout.setVisibility(View.GONE);
                        selectedTab = 4;
                    }
                }
            } else {
                finish();
            }
            Logger.log("I", "COUNT " + String.valueOf(dealCount));


//Create deal list adapter
            allDeals.clear();
            // allDeals gets a copy of the starting deals, while the adapter is built on the deals
            // list itself, which the later handlers modify.
            allDeals.addAll(deals);
            dealsAdapter = new DealsAdapter(this, deals, imageLoader);
            dealsListView.setAdapter(dealsAdapter);
            // Only a restored tab 1 is selected here; selecting it fires the tab listener, which
            // swaps adapters and loads vouchers, while modes 3 to 5 keep the deals adapter.
            if (selectedTab == 1) {
                tabLayout.getTabAt(1).select();
            }

//Set deal list on item click listener
            dealsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Logger.log("I", "position " + String.valueOf(position));
                    // The row id, not the position argument, serves as the index into vouchers or
                    // deals.
                    int clickedPosition = (int) id;
                    // On the vouchers tab the clicked pack is serialised to JSON for
                    // VoucherDetailActivity; in every other mode the click opens DealDetails for a
                    // deal.
                    if (selectedTab == 1) {
                        VoucherPacks voucherPacks = vouchers.get(clickedPosition);
                        String voucherDataJson = gson.toJson(voucherPacks);
                        Intent intent = new Intent(context, VoucherDetailActivity.class);
                        intent.putExtra("VouchersData", voucherDataJson);
                        startActivity(intent);
                    } else {
                        progressDialog = LoadingDialog.show(
                                context, "", "Please Wait....", true);
                        // The payload carries the deal, nextPageToken and the shown title, so
                        // DealDetails gets Travel or Search Results rather than the raw category
                        // string.
                        DealDetailsPayload dealDetailsPayload = new DealDetailsPayload();
                        dealDetailsPayload.setDeal(deals.get(clickedPosition));
                        dealDetailsPayload.setHasMsisdn(nextPageToken);
                        dealDetailsPayload.setDealCategory(categoryTextView.getText().toString());
                        String jsonStr = gson.toJson(dealDetailsPayload);

                        dealDetailsIntent = new Intent(Deals.this, DealDetails.class);
                        dealDetailsIntent.putExtra("DealsDealDetails", jsonStr);
                        startActivity(dealDetailsIntent);

                        //Event capture
                        ArrayList<Event2> eventList = new ArrayList<Event2>();

                        // After the details screen is started, a DEAL_VIEW event with the clicked
                        // deal's id is queued.
                        Event2 eventObj = new Event2();
                        eventObj.setEventTypeActionCode("DEAL_VIEW");
                        eventObj.setReferenceId(deals.get(clickedPosition).getDealId());
                        eventList.add(eventObj);

                        //Capture using AsyncTask
                        new EventCaptureTask(eventList).execute();

                        // The dialog is closed in the same call that showed it, after the details
                        // intent has been started and the event task executed.
                        progressDialog.dismiss();
                    }
                }
            });

//Set pull down and pull up event.
            dealsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The current mode tells which edge was pulled: PULL_FROM_START refreshes to
                    // the first page, PULL_FROM_END appends the next page.
                    PullToRefreshBase.Mode mode = dealsListView.getCurrentMode();
                    // Blanks the last-updated label in the pull header.
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                    if (selectedTab == 0) {
                        Logger.log("I", "Deal action");
                        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                            Logger.log("I", "Refresh");
                            // loading stays false until fetchDeals' handler or an alert resets it,
                            // so a search cannot start while the refresh is in flight.
                            loading = false;
                            // Clearing the search and menu-label state makes the next
                            // pull-from-end on this tab take the plain category branch.
                            searchText = null;
                            menuLabelId = null;
                            searchDealIds = null;
//ServiceCall for refreshing the deal list

                            DealInfo dealInfo = new DealInfo();
                            dealInfo.setCode(category);
                            dealInfo.setLocation(searchText);
                            // Name and category get "0" and "19", the same fields the load-more
                            // branches fill with pageStart and pageEnd.
                            dealInfo.setName("0");
                            dealInfo.setCategory("19");
                            // Latitude goes into setDate and longitude into setTitle; every
                            // location-based request built in this class carries the position in
                            // those two fields.
                            GpsLocation location = LocationHelper.getLocation(context);
                            dealInfo.setDate(location.getLati());
                            dealInfo.setTitle(location.getLongi());
                            dealInfo.setDescription("5000");
                            ServiceRequest serviceRequest = new ApiRequestBuilder().aroundMeDeals(dealInfo);
                            fetchDeals(serviceRequest);

                        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                            Logger.log("I", "Load more");
                            loading = false;
                            Logger.log("I", "searchText " + searchText);
                            Logger.log("I", "menuLabelId " + menuLabelId);
                            // Branch order matters: an active search wins over a menu label, and
                            // only when both are null does the category list page forward.
                            if (searchText != null) {
                                Logger.log("I", "pull for search text deal list");
//LOAD MORE list for search text
//request body
                                int pageStart = dealCount;
                                // With dealCount 20, pageStart is 20 and pageEnd is 39; the ids
                                // already shown go along in setCurrentIdList with the range.
                                int pageEnd = dealCount + Integer.parseInt("19");
                                SearchRequest searchRequest = new SearchRequest();
                                searchRequest.setSearchText(searchText);
                                searchRequest.setPageStart(String.valueOf(pageStart));
                                searchRequest.setPageEnd(String.valueOf(pageEnd));
                                searchRequest.setCurrentIdList(collectDealIds());
                                searchRequest.setDealCategory(category);
                                ServiceRequest serviceRequest = new ApiRequestBuilder().searchByTextAndLabel(searchRequest);
                                loadMoreDeals(serviceRequest);
                            } else if (menuLabelId != null) {
                                Logger.log("I", "pull for menu label id deal list");
//LOAD MORE menu label id deal list
//Request body
                                int pageStart = dealCount;
                                int pageEnd = dealCount + Integer.parseInt("19");
                                DealInfo dealInfo = new DealInfo();
                                // Menu-label paging puts the label id in setImageUrl and the range
                                // in name and category, the same fields showCountrySelector fills
                                // for the label's first page.
                                dealInfo.setImageUrl(menuLabelId);
                                GpsLocation location = LocationHelper.getLocation(context);
                                dealInfo.setDate(location.getLati());
                                dealInfo.setTitle(location.getLongi());
                                dealInfo.setName(String.valueOf(pageStart));
                                dealInfo.setCategory(String.valueOf(pageEnd));
                                dealInfo.setIds(collectDealIds());
                                dealInfo.setCode(category);
                                ServiceRequest serviceRequest = new ApiRequestBuilder().menuLabelDeals(dealInfo);
                                loadMoreDeals(serviceRequest);
                            } else {
                                Logger.log("I", "pull for deal list");
//LOAD MORE deal list for category
//request body
                                loading = false;
                                int pageStart = dealCount;
                                int pageEnd = dealCount + Integer.parseInt("19");
                                DealInfo dealInfo = new DealInfo();
                                if (!category.equalsIgnoreCase("Search"))
                                    dealInfo.setCode(category);
                                dealInfo.setLocation(searchText);
                                dealInfo.setIds(collectDealIds());
                                dealInfo.setName(String.valueOf(pageStart));
                                dealInfo.setCategory(String.valueOf(pageEnd));
                                GpsLocation location = LocationHelper.getLocation(context);
                                dealInfo.setDate(location.getLati());
                                dealInfo.setTitle(location.getLongi());
                                dealInfo.setCode(category);
                                // Uses the same aroundMeDeals builder as the tab 0 refresh, with
                                // the page range and the ids already shown added.
                                ServiceRequest serviceRequest = new ApiRequestBuilder().aroundMeDeals(dealInfo);
                                loadMoreDeals(serviceRequest);
                            }
                        }
                    } else if (selectedTab == 1) {
                        Logger.log("I", "Voucher action");
                        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                            Logger.log("I", "Refresh");

                            //request body
                            CategoryPageRequest categoryPageRequest = new CategoryPageRequest();
                            categoryPageRequest.setAppId("V1");
                            categoryPageRequest.setCategory(category);
                            categoryPageRequest.setPageStart("0");
                            categoryPageRequest.setPageEnd("19");

                            //Call service
                            ServiceRequest serviceRequest = new ApiRequestBuilder().voucherPacks(categoryPageRequest);
                            fetchVouchers(serviceRequest, "", "", null);
                        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                            // voucherCount works here as dealCount does for deals: with 40 packs
                            // shown the request covers 40 to 59, and the reply is appended.
                            int pageStart = voucherCount;
                            int pageEnd = voucherCount + Integer.parseInt("19");
                            CategoryPageRequest categoryPageRequest = new CategoryPageRequest();
                            categoryPageRequest.setAppId("V1");
                            categoryPageRequest.setCategory(category);
                            categoryPageRequest.setPageStart(String.valueOf(pageStart));
                            categoryPageRequest.setPageEnd(String.valueOf(pageEnd));
//Call service
                            ServiceRequest serviceRequest = new ApiRequestBuilder().voucherPacks(categoryPageRequest);
                            loadMoreVouchers(serviceRequest, "", "", null);
                        }
                    } else if (selectedTab == 3) {
                        Logger.log("I", "Search action");
                        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
//Call service to search
                            SearchRequest searchRequest = new SearchRequest();
                            searchRequest.setSearchText(searchText);
                            searchRequest.setSearchLabelList(searchDealIds);
                            searchRequest.setPageStart("0");
                            searchRequest.setPageEnd("19");
                            ServiceRequest serviceRequest = new ApiRequestBuilder().searchByTextAndLabel(searchRequest);
                            fetchDeals(serviceRequest);

                        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
//Load more result
                            int pageStart = dealCount;
                            int pageEnd = dealCount + Integer.parseInt("19");
                            SearchRequest searchRequest = new SearchRequest();
                            searchRequest.setSearchText(searchText);
                            searchRequest.setSearchLabelList(searchDealIds);
                            searchRequest.setPageStart(String.valueOf(pageStart));
                            searchRequest.setPageEnd(String.valueOf(pageEnd));
                            searchRequest.setCurrentIdList(collectDealIds());

                            ServiceRequest serviceRequest = new ApiRequestBuilder().searchByTextAndLabel(searchRequest);
                            loadMoreDeals(serviceRequest);
                        }
                    } else if (selectedTab == 4) {
                        Logger.log("I", "Menu label");
                        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {

//ServiceCall for menu label deal list
                            DealInfo dealInfo = new DealInfo();
                            dealInfo.setImageUrl(menuLabelId);
                            GpsLocation location = LocationHelper.getLocation(context);
                            dealInfo.setDate(location.getLati());
                            dealInfo.setTitle(location.getLongi());
                            dealInfo.setName("0");
                            dealInfo.setCategory("19");
                            ServiceRequest serviceRequest = new ApiRequestBuilder().menuLabelDeals(dealInfo);

                            fetchDeals(serviceRequest);

                        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
//LOAD MORE menu label id deal list
//Request body
                            int pageStart = dealCount;
                            int pageEnd = dealCount + Integer.parseInt("19");
                            DealInfo dealInfo = new DealInfo();
                            dealInfo.setImageUrl(menuLabelId);
                            GpsLocation location = LocationHelper.getLocation(context);
                            dealInfo.setDate(location.getLati());
                            dealInfo.setTitle(location.getLongi());
                            dealInfo.setName(String.valueOf(pageStart));
                            dealInfo.setCategory(String.valueOf(pageEnd));
                            dealInfo.setIds(collectDealIds());


                            ServiceRequest serviceRequest = new ApiRequestBuilder().menuLabelDeals(dealInfo);
                            loadMoreDeals(serviceRequest);
                        }
                    } else if (selectedTab == 5) {
                        Logger.log("I", "Event deals");
                        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
//Nothing to reload for event deals
                            dealsListView.onRefreshComplete();

                        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                            // Both edges only end the pull animation because event-deal mode sends
                            // no request; without onRefreshComplete the header would stay in its
                            // refreshing state.
                            dealsListView.onRefreshComplete();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from parsing the intent data or wiring listeners ends up here and is
            // only logged, so the screen stays open with whatever was set up before the throw.
            Logger.log("E", "Parse deal list error " + e.toString());
        }
    }

    /**
     * Looks up the views that the rest of the activity keeps in fields and wires the toolbar and
     * the menu-label button; a toolbar failure is logged and the remaining lookups still run.
     */
    private void setupViews() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            Logger.log("I", "Error setting tool bar " + e.toString());
        }

        searchLayout = (LinearLayout) findViewById(R.id.lay_search_view);
        categoryTextView = (TextView) findViewById(R.id.tv_categoryText);

        searchInput = (EditText) findViewById(R.id.inputSearch);
        dealsListView = (PullToRefreshListView) findViewById(R.id.listView);

        // Flips the mode set in the layout: BOTH becomes PULL_FROM_START, any other mode becomes
        // BOTH, and only BOTH allows the pull-from-end load-more gestures.
        dealsListView.setMode(dealsListView.getMode() == PullToRefreshBase.Mode.BOTH
                ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);

        Button menuLabelButton = (Button) findViewById(R.id.btn_menu_label);
        // Java assertions are off unless enabled, so a missing button shows up at
        // setOnClickListener rather than here.
        assert menuLabelButton != null;
        menuLabelButton.setOnClickListener(this);
        menuLabelButton.setTypeface(fontHelper.getTypeface(context));
    }

    //Load more complete list
    void loadMoreDeals(ServiceRequest serviceRequest) {
        // Sends a next-page deal request and appends the reply through handleLoadMoreDeals; both
        // listeners end the pull state first so the list is settled before any alert opens.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        // Every request in this class is a POST of the ServiceRequest body to its URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dealsListView.onRefreshComplete();
                        Logger.log("I", "SUC " + response.toString());
                        handleLoadMoreDeals(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dealsListView.onRefreshComplete();
                Logger.log("I", "Error ");
                // Timeouts and missing connections get the no-network text; among server replies
                // only status 500 has its own text, and any other status or a missing response
                // shows the unknown-error text.
                if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_deals_error_no_network));
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_deals_error_server));
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_deals_error_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_deals_error_unknown));
                    }
                }
            }
        });

        // DefaultRetryPolicy takes initial timeout in milliseconds, maximum retries and backoff
        // multiplier, here 0, 1 and 1.0, the same values every sender in this class uses.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1, 1.0f));
// Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Handle the response of deal list
     *
     * @param response: JSON response
     */
    void handleLoadMoreDeals(JSONObject response) {
        // Appends a parsed page and moves dealCount to the new size, e.g. 20 shown plus 20
        // received gives 40, so the next page starts at 40; an empty page leaves the list as is
        // without an alert, and a null parse shows the failure alert.
        try {
            // loading is reset before parsing, so a page that fails to parse still lets the next
            // search start.
            loading = true;
            DealList dealList = new MenuLabelDealsParser().parse(response);
            if (dealList != null) {
                ArrayList<Deal> deals = dealList.getDeals();
                // nextPageToken follows the latest response even when that page holds no deals.
                nextPageToken = dealList.getFlag();

                if (deals != null && deals.size() > 0) {
                    this.deals.addAll(deals);
                    if (dealsAdapter != null) {
                        Logger.log("I", "Refresh adapter class ");
                        dealCount = this.deals.size();
                        dealsAdapter.notifyDataSetChanged();
                        Logger.log("I", "Array Size " + String.valueOf(dealCount));
                    } else
                        Logger.log("I", "Current adapter is null ");
                }
            } else {
                showAlert(context.getString(R.string.error_deals_error_failure));
            }


        } catch (Exception e) {
            Logger.log("I", "handleLoadMoreDealList error: " + e.toString());
        }
    }

    /**
     * Load menu label list with progress dialog
     *
     * @param serviceRequest: Service request for create URL and parameters
     */
    void fetchDealsWithProgress(ServiceRequest serviceRequest) {
        // Sends the menu-list request built in onMenuLabelClick under a progress dialog and passes
        // the reply to handleMenuLabelList, which opens the label picker; both listeners close the
        // dialog through hideProgress first.
        progressDialog = LoadingDialog.show(
                this, "", "Please Wait....", true);
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        Logger.log("I", "SUC " + response.toString());
                        handleMenuLabelList(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                hideProgress();
                // Errors here go through showErrorMessage, which also closes progress and resets
                // loading before the alert screen starts.
                if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showErrorMessage(context.getString(R.string.error_deals_error_no_network));
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showErrorMessage(context.getString(R.string.error_deals_error_server));
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showErrorMessage(context.getString(R.string.error_deals_error_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showErrorMessage(context.getString(R.string.error_deals_error_unknown));
                    }
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1, 1.0f));
// Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends a first-page request for a pull-to-refresh and passes the reply to
     * handleRefreshDealList, which replaces rather than appends; tab 0 and modes 3 and 4 all
     * refresh through it.
     */
    void fetchDeals(ServiceRequest serviceRequest) {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        // The pull state ends before the handler runs, so an alert for an empty
                        // result opens over a settled list.
                        dealsListView.onRefreshComplete();
                        handleRefreshDealList(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                dealsListView.onRefreshComplete();
                if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_deals_error_no_network));
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_deals_error_server));
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_deals_error_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_deals_error_unknown));
                    }
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1, 1.0f));
// Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Load deal list by menu label id
     *
     * @param serviceRequest: Service request for create URL and parameters
     * @param menuLabelId:    Menu label id
     */
    void fetchDealsForTag(ServiceRequest serviceRequest, final String menuLabelId) {
        // Sends the first-page request for a label picked in showCountrySelector; the menuLabelId
        // parameter is passed on to handleTaggedDealList, which keeps it only if deals come back.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        hideProgress();
                        handleTaggedDealList(response, menuLabelId);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                hideProgress();
                if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showErrorMessage(context.getString(R.string.error_deals_error_no_network));
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showErrorMessage(context.getString(R.string.error_deals_error_server));
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showErrorMessage(context.getString(R.string.error_deals_error_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showErrorMessage(context.getString(R.string.error_deals_error_unknown));
                    }
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1, 1.0f));
// Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    //Collects the ids of the deals loaded so far
    private ArrayList<Long> collectDealIds() {
        // Returns null when deals was never set, otherwise one id per loaded deal in list order
        // with duplicates kept, e.g. deals with ids 7 and 9 give [7, 9]; every deal load-more
        // request sends this list.
        ArrayList<Long> dealIds = null;
        if (deals != null) {
            dealIds = new ArrayList<>();
            for (Deal deal : deals) {
                dealIds.add(Long.valueOf(deal.getDealId()));
            }
        }
        return dealIds;
    }

    //Refresh complete list

    /**
     * Handle the response of deal list
     *
     * @param response: JSON response
     */
    void handleRefreshDealList(JSONObject response) {
        // Replaces deals with a first page; an empty page keeps the current list and shows the
        // no-deals alert, a null deal list in the response shows nothing, and a null parse shows
        // the failure alert.
        try {
            loading = true;
            DealList dealList = new MenuLabelDealsParser().parse(response);
            if (dealList != null) {
                ArrayList<Deal> deals = dealList.getDeals();
                nextPageToken = dealList.getFlag();

                if (deals != null) {
                    if (deals.size() > 0) {
                        // The search box is emptied only when new deals actually arrive.
                        searchInput.setText("");
                        this.deals.clear();
                        this.deals.addAll(deals);
                        if (dealsAdapter != null) {
                            Logger.log("I", "Refresh adapter class ");
                            dealCount = this.deals.size();
                            dealsAdapter.notifyDataSetChanged();
                            Logger.log("I", "Array Size " + String.valueOf(dealCount));
                        } else
                            Logger.log("I", "Current adapter is null ");
                    } else {
                        showAlert(context.getString(R.string.error_no_deals_found));
                    }
                }
            } else {
                showAlert(context.getString(R.string.error_deals_error_failure));
            }


        } catch (Exception e) {
            Logger.log("I", "handleRefreshDealList error: " + e.toString());
        }
    }

    //Handle the first page of search results
    public void handleSearchDealList(JSONObject response, String searchText) {
        // Checks the first page of a text search and, when it holds deals, stores searchText,
        // clears menuLabelId and passes the same response to handleDealsResponse, which parses it
        // again to fill the list; an empty result keeps the old list and clears searchText.
        try {
            DealList dealList = new MenuLabelDealsParser().parse(response);
            if (dealList != null) {
                ArrayList<Deal> deals = dealList.getDeals();
                nextPageToken = dealList.getFlag();
                if (deals != null) {
                    if (deals.size() > 0) {
                        menuLabelId = null;
                        // Storing the text only on success makes the next tab 0 pull-from-end page
                        // through this search instead of a menu label or the category.
                        this.searchText = searchText;
                        handleDealsResponse(response);
                    } else {
                        showAlert("There are no deals");
                        this.searchText = null;
                    }
                } else {
                    showAlert("There are no deals");
                    this.searchText = null;
                }
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
        } finally {
            // The finally block closes progress and reopens loading even when parsing throws, so
            // onSearchSubmit accepts the next query.
            hideProgress();
            loading = true;
        }
    }

    /**
     * Handle the response of menu label list
     *
     * @param response: JSON response
     */
    private void handleMenuLabelList(JSONObject response) {
        // Opens the label picker when the status is success and labels exist; a failure status
        // shows the message from the response, and any other status or an exception shows the
        // generic menu-list error.
        try {
            MenuLabelResponse menuLabelResponse = new MenuLabelResponseParser().parseResponse(response);
            String status = menuLabelResponse.getStatus();
            if (status.equalsIgnoreCase("success")) {
                ArrayList<MenuLabel> menuLabels = menuLabelResponse.getMenuLabelList();
                if (menuLabels != null) {
                    if (menuLabels.size() > 0) {
//Menu label list for the selector dialog
                        LinkedList<MenuLabel> menuList = new LinkedList<MenuLabel>();
                        menuList.addAll(menuLabels);
                        showCountrySelector(menuList);
                    } else {
                        showAlert(context.getString(R.string.error_no_menu_list_failure));
                    }
                } else {
                    showAlert(context.getString(R.string.error_no_menu_list_failure));
                }
            } else if (status.equalsIgnoreCase("failure")) {
                showAlert(menuLabelResponse.getMessage());
            } else {
                showAlert(context.getString(R.string.error_menu_list_failure));
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
            showAlert(context.getString(R.string.error_menu_list_failure));
        }
    }

    /**
     * Handle the response of tagged deal list
     *
     * @param response: JSON response
     */
    void handleTaggedDealList(JSONObject response, String menuLabelId) {
        try {
            MenuLabelDealsResponse menuLabelDealsResponse = new MenuLabelDealsResponseParser().parseResponse(response);
            // Both searchText and menuLabelId are cleared before the result is checked, so after
            // an empty or failed label pick a tab 0 pull-from-end falls back to the category
            // branch.
            searchText = null;
            this.menuLabelId = null;
            if (menuLabelDealsResponse != null) {
                String status = menuLabelDealsResponse.getStatus();
                if (status.equalsIgnoreCase("success")) {
                    ArrayList<Deal> deals = menuLabelDealsResponse.getDeals();
                    if (deals != null) {
                        if (deals.size() > 0) {
                            // The label id is kept only once deals exist for it, e.g. a label with
                            // three deals sets dealCount to 3 and the next pull-from-end asks for
                            // 3 to 22 of that label.
                            this.menuLabelId = menuLabelId;
                            handleDealsResponse(response);
                        } else {
                            showAlert("There are no deals");
                        }
                    } else {
                        showAlert("There are no deals");
                    }
                } else {
                    showAlert(menuLabelDealsResponse.getMessage());
                }
            }

        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
        } finally {
            hideProgress();
            loading = true;
        }
    }

    /**
     * Handle search result of deal list
     *
     * @param response: JSON response
     */
    void handleDealsResponse(JSONObject response) {
        // Used by the search and menu-label handlers: it replaces deals, resets dealCount and
        // empties the search box, and on an empty page shows the no_deal_category text filled in
        // with the current category.
        try {
            loading = true;
            DealList dealList = new MenuLabelDealsParser().parse(response);
            if (dealList != null) {
                ArrayList<Deal> deals = dealList.getDeals();
                nextPageToken = dealList.getFlag();

                if (deals != null) {
                    if (deals.size() > 0) {
                        searchInput.setText("");
                        this.deals.clear();
                        this.deals.addAll(deals);
                        if (dealsAdapter != null) {
                            Logger.log("I", "Refresh adapter class ");
                            dealCount = this.deals.size();
                            dealsAdapter.notifyDataSetChanged();
                            Logger.log("I", "Array Size " + String.valueOf(dealCount));
                        } else
                            Logger.log("I", "Current adapter is null ");
                    } else {
                        showAlert(String.format(context.getString(R.string.no_deal_category), category));
                    }
                }
            } else {
                showAlert(context.getString(R.string.error_deals_error_failure));
            }


        } catch (Exception e) {
            Logger.log("I", "handleRefreshDealList error: " + e.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
// Save the selected tab so onCreate can restore it.
        savedInstanceState.putInt("key_deal_collection", selectedTab);
        super.onSaveInstanceState(savedInstanceState);
    }

    /*********************** Tab 2 Functions***************************************************************/
    //Load vouchers by category

    /**
     * Request builder for category list
     *
     * @param category: Category
     */
    private void loadVouchers(String category) {

        //progress dialog
        progressDialog = LoadingDialog.show(
                context, "", "Please Wait....", true);

        //request body
        CategoryPageRequest categoryPageRequest = new CategoryPageRequest();
        // The first voucher page always asks for "0" to "19" under app id "V1"; the dialog shown
        // above is passed along and hideProgress closes it when the reply or an error arrives.
        categoryPageRequest.setAppId("V1");
        categoryPageRequest.setCategory(category);
        categoryPageRequest.setPageStart("0");
        categoryPageRequest.setPageEnd("19");

        //Call service
        ServiceRequest serviceRequest = new ApiRequestBuilder().voucherPacks(categoryPageRequest);
        fetchVouchers(serviceRequest, category, "", progressDialog);
    }

    /**
     * Load voucher pack by category
     *
     * @param serviceRequest:  Service request for making URL and parameters
     * @param categoryValue:   Category
     * @param labelValue:      Menu label ID
     * @param categoryDialog:  Progress dialog
     */
    void fetchVouchers(ServiceRequest serviceRequest, final String categoryValue, final String labelValue, final LoadingDialog categoryDialog) {
        // Sends a voucher page request and routes the reply to handleVoucherList, which replaces
        // the list; categoryValue, labelValue and categoryDialog are only passed on to that
        // handler.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        hideProgress();
                        handleVoucherList(response, categoryValue, labelValue, categoryDialog);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                hideProgress();
                if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showErrorMessage(context.getString(R.string.error_deals_error_no_network));
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showErrorMessage(context.getString(R.string.error_deals_error_server));
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showErrorMessage(context.getString(R.string.error_deals_error_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showErrorMessage(context.getString(R.string.error_deals_error_unknown));
                    }
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1, 1.0f));
// Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Handle the response for voucher list
     *
     * @param response:        JSON response
     * @param categoryValue:   Category
     * @param labelValue:      Menu label ID
     * @param categoryDialog:  Progress dialog
     */
    void handleVoucherList(JSONObject response, String categoryValue, String labelValue, LoadingDialog categoryDialog) {
        // Replaces vouchers with the reply and moves voucherCount to its size; an empty or missing
        // list shows the no-vouchers alert and keeps the old packs, and a null parse shows the
        // voucher network error.
        try {
            VoucherPackResponse voucherPackResponse = new VoucherPackParser().parse(response);
            if (voucherPackResponse != null) {
                ArrayList<VoucherPacks> vouchers = voucherPackResponse.getVoucherPacks();
                if (vouchers != null) {
                    if (vouchers.size() > 0) {
//Show voucher list
                        this.vouchers.clear();
                        this.vouchers.addAll(vouchers);
                        // voucherCount and the voucher adapter are updated only while dealsAdapter
                        // is non-null.
                        if (dealsAdapter != null) {
                            Logger.log("I", "Refresh adapter class ");
                            voucherCount = this.vouchers.size();
                            voucherAdapter.notifyDataSetChanged();
                            Logger.log("I", "Array Size " + String.valueOf(voucherCount));
                        }
                    } else {
                        showAlert(context.getString(R.string.no_vouchers));
                    }
                } else {
                    showAlert(context.getString(R.string.no_vouchers));
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_voucher_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
        } finally {
            hideProgress();
            loading = true;
        }
    }

    /**
     * Load more vouchers
     *
     * @param serviceRequest:    Service request for URL and parameters
     * @param categoryValue:     Category
     * @param labelValue:        Menu label ID
     * @param categoryDialog:    Progress dialog
     */
    void loadMoreVouchers(ServiceRequest serviceRequest, final String categoryValue, final String labelValue, final LoadingDialog categoryDialog) {
        // Works like fetchVouchers but routes the reply to handleLoadMoreVouchers, which appends
        // instead of replacing.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        hideProgress();
                        handleLoadMoreVouchers(response, categoryValue, labelValue, categoryDialog);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                hideProgress();
                if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showErrorMessage(context.getString(R.string.error_deals_error_no_network));
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showErrorMessage(context.getString(R.string.error_deals_error_server));
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showErrorMessage(context.getString(R.string.error_deals_error_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showErrorMessage(context.getString(R.string.error_deals_error_unknown));
                    }
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1, 1.0f));
// Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Handle the response of more vouchers
     *
     * @param response:        JSON response
     * @param categoryValue:   Category
     * @param labelValue:      Menu Label ID
     * @param categoryDialog:  Progress dialog
     */
    void handleLoadMoreVouchers(JSONObject response, String categoryValue, String labelValue, LoadingDialog categoryDialog) {
        // Appends a voucher page and ignores an empty one without an alert, e.g. 20 packs plus 20
        // more give voucherCount 40 and the next request covers 40 to 59.
        try {
            VoucherPackResponse voucherPackResponse = new VoucherPackParser().parse(response);
            if (voucherPackResponse != null) {
                ArrayList<VoucherPacks> vouchers = voucherPackResponse.getVoucherPacks();
                if (vouchers != null && vouchers.size() > 0) {
//Show voucher list
                    this.vouchers.addAll(vouchers);
                    if (dealsAdapter != null) {
                        Logger.log("I", "Refresh adapter class ");
                        voucherCount = this.vouchers.size();
                        voucherAdapter.notifyDataSetChanged();
                        Logger.log("I", "Array Size " + String.valueOf(voucherCount));
                    }
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_voucher_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
        } finally {
            hideProgress();
            loading = true;
        }
    }

    /**
     * Hide progress dialog and complete the pull to refresh
     */
    private void hideProgress() {
        // The null checks let any listener call this whether or not a dialog was shown or a pull
        // started; it closes the dialog and stops the pull indicator.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (dealsListView != null) {
            dealsListView.onRefreshComplete();
        }
    }

    /**
     * Used by the senders that run under a progress dialog, so an error closes the dialog and
     * reopens searching before the alert screen opens.
     */
    void showErrorMessage(String message) {
        hideProgress();
        loading = true;
        showAlert(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // For request code 1 an OK result closes this screen as well; a cancelled result or any
        // other code is only logged.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                Logger.log("I", " In with result");
                finish();
            }

            if (resultCode == RESULT_CANCELED) {
                Logger.log("I", " In no result");
            }
        } else
            Logger.log("I", " In valid result");
    }

    @Override
    public void onClick(View view) {
        // The menu-label button is the only view registered with this listener in setupViews.
        switch (view.getId()) {
            case R.id.btn_menu_label:
                onMenuLabelClick();
                break;
        }
    }

    private void onMenuLabelClick() {
        // Builds the menu-list request from a new PlaceholderBean and starts the chain
        // fetchDealsWithProgress, handleMenuLabelList, showCountrySelector, fetchDealsForTag and
        // handleTaggedDealList.
        PlaceholderBean placeHolderBean = new PlaceholderBean();
        ServiceRequest serviceRequest = new ApiRequestBuilder().menuList(placeHolderBean);
        fetchDealsWithProgress(serviceRequest);
    }

    /**
     * Shows the menu labels in a title-less dialog through CountryListAdapter; a pick requests the
     * first page of that label's deals near the current location and closes the dialog before the
     * request is queued.
     */
    public void showCountrySelector(final LinkedList<MenuLabel> countries) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_list);
        ListView listView = (ListView) dialog.findViewById(R.id.listView_country_list);
        CountryListAdapter adapter = new CountryListAdapter(this, countries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int id, long position) {
                Logger.log("I", "signUpSpinnerCountry onItemSelected" + id + " " + position);
                // The long fourth argument, named position here, is the index into countries.
                int pos = (int) position;
                String tag = countries.get(pos).getLabelId();
                GpsLocation location = LocationHelper.getLocation(context);
                DealInfo dealInfo = new DealInfo();
                dealInfo.setImageUrl(tag);
                dealInfo.setDate(location.getLati());
                dealInfo.setTitle(location.getLongi());
                dealInfo.setName("0");
                dealInfo.setCategory("19");
                // Unlike the mode 4 pull requests, this first label request also sends the
                // category through setCode.
                dealInfo.setCode(category);
                ServiceRequest serviceRequest = new ApiRequestBuilder().menuLabelDeals(dealInfo);
                dialog.dismiss();
                fetchDealsForTag(serviceRequest, tag);
            }
        });
        dialog.show();
    }

    /**
     * Alerts are a separate AlertActivity started with the message as an extra; loading is set
     * true first, so a search can follow any failure or empty result.
     */
    void showAlert(String message) {
        loading = true;
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("alertMessage", message);
        startActivity(intent);
    }

    /**
     * Cancels and forgets the cached toast so the next validation error builds a new one.
     */
    void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Validates the box and starts a text search through ServiceCaller; the loading flag blocks
     * another submit until a handler, showErrorMessage or showAlert sets it back to true.
     */
    private void onSearchSubmit() {
        String searchText = searchInput.getText().toString();
        if (loading) {
            loading = false;
            // Blank input shows the error toast and empties the box; one or two characters after
            // trimming show the same toast but keep the text, e.g. " ab " trims to 2 and is
            // rejected while " abc" passes and is sent untrimmed.
            if (searchText.trim().length() == 0) {
                if (toast == null) {
                    toast = ToastUtils.makeToast(this, context.getString(R.string.error_search));
                    toast.show();
                } else
                    toast.show();
                searchInput.setText("");
                loading = true;
            } else if (searchText.trim().length() > 0 && searchText.trim().length() < 3) {
                if (toast == null) {
                    toast = ToastUtils.makeToast(this, context.getString(R.string.error_search));
                    toast.show();
                } else
                    toast.show();
                loading = true;
            } else {
                cancelToast();
                // Only searches that pass validation are reported to analytics, with the typed
                // text as the label.
                DappUtils.sendAnalyticsHit("Deal",
                        "Search", searchText);
//Call search service
                SearchRequest searchRequest = new SearchRequest();
                // The first search page is "0" to "19" within the current category, the same range
                // a mode 3 refresh asks for.
                searchRequest.setDealCategory(category);
                searchRequest.setSearchText(searchText);
                searchRequest.setPageStart("0");
                searchRequest.setPageEnd("19");
                ServiceRequest serviceRequest = new ApiRequestBuilder().searchByTextAndLabel(searchRequest);
                ServiceCaller serviceCaller = new ServiceCaller();
                // callDeals is given this activity and the untrimmed search text along with the
                // request.
                serviceCaller.callDeals(serviceRequest, this, searchText);
            }
        } else
            Logger.log("I", "pDialog is not null");
    }
}
