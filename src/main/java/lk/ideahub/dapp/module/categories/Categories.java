/*
 * Runs the app's home screen: a grid of six deal categories, a rotating banner strip, a search box
 * that takes label tokens, a navigation drawer and an unread-notification counter. Dashboard data
 * comes by two routes. On first load a background service is started, and DashboardInfoReceiver,
 * registered in onResume, reloads the stored dashboard record whenever its broadcast arrives; a
 * swipe refresh instead posts a Volley request and stores the parsed result itself, and both
 * routes end in updateDashboard. Each tap or search builds a ServiceRequest through
 * ApiRequestBuilder, a fetch method posts it, and a handle method parses the reply and either
 * opens a list screen or passes a message to AlertActivity through showAlert. onCreate also starts
 * a chained permission flow and, when launched without extras, a Bluetooth, push and GPS check
 * chain that continues in onActivityResult.
 */
package lk.ideahub.dapp.module.categories;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.common.LocationHelper;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.about.AboutActivity;
import lk.ideahub.dapp.module.accounts.SignInActivity;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivityBluetooth;
import lk.ideahub.dapp.module.alert.AlertActivityGps;
import lk.ideahub.dapp.module.alert.AlertActivityNewSignUp;
import lk.ideahub.dapp.module.alert.AlertActivitySignIn;
import lk.ideahub.dapp.module.alert.AlertActivitySignOut;
import lk.ideahub.dapp.module.alert.AlertNewAppActivity;
import lk.ideahub.dapp.module.bean.AppInfo;
import lk.ideahub.dapp.module.bean.BannerSlide;
import lk.ideahub.dapp.module.bean.BannerSlideGroup;
import lk.ideahub.dapp.module.bean.CategoryPageRequest;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.CustomerPageRequest;
import lk.ideahub.dapp.module.bean.Dashboard;
import lk.ideahub.dapp.module.bean.DashboardParser;
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.DateWrapper;
import lk.ideahub.dapp.module.bean.DatedJsonRecord;
import lk.ideahub.dapp.module.bean.DealCategoryCount;
import lk.ideahub.dapp.module.bean.DealInfo;
import lk.ideahub.dapp.module.bean.DealList;
import lk.ideahub.dapp.module.bean.JsonArrayHolder;
import lk.ideahub.dapp.module.bean.MenuLabel;
import lk.ideahub.dapp.module.bean.MenuLabel2;
import lk.ideahub.dapp.module.bean.MenuLabelDealsParser;
import lk.ideahub.dapp.module.bean.MenuLabelDealsResponse;
import lk.ideahub.dapp.module.bean.MenuLabelDealsResponseParser;
import lk.ideahub.dapp.module.bean.MenuLabelResponse;
import lk.ideahub.dapp.module.bean.MenuLabelResponseParser;
import lk.ideahub.dapp.module.bean.MyVoucherParser;
import lk.ideahub.dapp.module.bean.MyVoucherResponse;
import lk.ideahub.dapp.module.bean.PlaceholderBean;
import lk.ideahub.dapp.module.bean.Voucher;
import lk.ideahub.dapp.module.bean.VoucherPackParser;
import lk.ideahub.dapp.module.bean.VoucherPackResponse;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.dapp.module.bean.banner.BannerDealRequest;
import lk.ideahub.dapp.module.bean.banner.BannerDealResponseData;
import lk.ideahub.dapp.module.bean.banner.BannerDealResponseParser;
import lk.ideahub.dapp.module.bean.search.SearchRequest;
import lk.ideahub.dapp.module.bean.event.Event;
import lk.ideahub.dapp.module.bean.event.EventResponseData;
import lk.ideahub.dapp.module.bean.event.EventResponseParser;
import lk.ideahub.dapp.module.deals.Deals;
import lk.ideahub.dapp.module.deals.DealDetailsPayload;
import lk.ideahub.dapp.module.deals.DealsOnPush;
import lk.ideahub.dapp.module.deals.details.DealDetails;
import lk.ideahub.dapp.module.deals.details.DealListData;
import lk.ideahub.dapp.module.event.EventSearchRequest;
import lk.ideahub.dapp.module.event.EventsActivity;
import lk.ideahub.dapp.module.geofence.GeofenceMonitor;
import lk.ideahub.dapp.module.notification.NotificationHistoryActivity;
import lk.ideahub.dapp.module.push.PushNotificationEnableService;
import lk.ideahub.dapp.module.voucher.PurchasedVouchersActivity;
import lk.ideahub.dapp.module.voucher.VoucherActivity;
import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.common.MyAutoCompletionView;
import lk.ideahub.framework.android.common.ToastUtils;
import lk.ideahub.framework.android.gps.LocationUpdateServiceBalanced;
import lk.ideahub.framework.android.ibeacon.BackgroundScanServiceMain;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.GpsLocation;
import lk.ideahub.framework.android.model.MsisdnCheck;
import lk.ideahub.framework.android.model.PushNotification;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceCaller;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the main screen we see when user open the application
 * Here We can see categories of deals.
 * Also we can search deal using search text standard tags
 * All banner deals accessible from here
 * Application info and about us accessible from here
 */

public class Categories extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TokenCompleteTextView.TokenListener,
        SlidingImageAdapter.OnImageClickListener {

    /**
     * Signed-in customer, read once in onCreate; null means no saved customer. loadCustomerData
     * reads this field to fill or hide the drawer header.
     */
    private Customer userProfile;
    /**
     * One progress dialog slot shared by all requests. Each show replaces the reference, so
     * dismissLoading closes only the dialog stored last.
     */
    private LoadingDialog loadingDialog;
    private GridView categoryGrid;
    /**
     * Six grid entries in fixed order: food, clothing, travel, event, voucher, other.
     * updateCategoryCounts replaces them by index 0 to 5, so the order they are added in onCreate
     * must not change.
     */
    private ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    private CategoryListAdapter categoryAdapter;
    private ViewPager bannerPager;
    /**
     * Drives banner auto-scroll. showBanners cancels the old timer before creating a new one and
     * onDestroy cancels it, so a screen never keeps two running.
     */
    private Timer slideTimer;
    /**
     * Static, so it is shared by every Categories instance: the index of the banner the next timer
     * tick will show.
     */
    private static int currentBannerPage = 0;
    /**
     * Static size of the current banner set; the slide runnable wraps currentBannerPage back to 0
     * when it reaches this value.
     */
    private static int bannerPageCount = 0;
    private Button signInButton;
    private Context context;
    /**
     * Error toast kept so repeated bad searches reuse one toast instead of stacking new ones;
     * cancelToast cancels it and sets the field to null so the next error builds a fresh toast.
     */
    private Toast toast;
    /**
     * Category icons are decoded once in onCreate and reused each time updateCategoryCounts
     * rebuilds a grid entry, which avoids decoding the bitmaps again on every dashboard update.
     */
    private Bitmap foodIcon;
    private Bitmap clothingIcon;
    private Bitmap travelIcon;
    private Bitmap eventIcon;
    private Bitmap voucherIcon;
    private Bitmap otherIcon;
    /**
     * Home banner group from the last dashboard applied; onImageClick ignores banner taps while
     * this is null.
     */
    private BannerSlideGroup dashboardBanners;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Gson gson = new Gson();
    private FontHelper fontHelper = new FontHelper();
    private TextView fullNameText;
    private TextView mobileNoText;
    private MyAutoCompletionView searchView;
    private String logTag = getClass().getSimpleName() + ": ";
    /**
     * Created and registered in onResume and unregistered in onPause; it is set back to null so
     * onPause never unregisters the same receiver twice.
     */
    private DashboardInfoReceiver dashboardReceiver;
    private Toolbar toolbar;
    /**
     * Label tokens the user has added in the search box, stored as the objects the token view
     * passes to onTokenAdded. A non-empty list switches performSearch to the label search branch.
     */
    private ArrayList<Object> searchLabels = new ArrayList<>();
    /**
     * Created in onCreate; onResume reads the unread count through it, so it must exist before the
     * first resume.
     */
    private DbHelper dbHelper;
    public TextView notificationCount;
    /**
     * These names are both the captions in the grid and the keys the grid click handler compares
     * against, case-insensitively, to decide which request to send.
     */
    private final String labelFood = "Food";
    private final String labelClothing = "Clothing";
    private final String labelTravel = "Travel";
    private final String labelEvent = "Event";
    private final String labelVoucher = "Voucher";
    private final String labelOther = "Other";

    /**
     * Binds the toolbar, grid, search box, counter and buttons and wires their listeners. It needs
     * setContentView to have run and the context field to be set first, because every typeface
     * lookup takes context.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        categoryGrid = (GridView) findViewById(R.id.gridView1);
        searchView = (MyAutoCompletionView) findViewById(R.id.et_search);
        searchView.setTypeface(fontHelper.getTypeface(context));
        notificationCount = (TextView) findViewById(R.id.tv_notification_count);
        notificationCount.setTypeface(fontHelper.getTypeface(context));
        signInButton = (Button) findViewById(R.id.btn_sign_in);
        assert signInButton != null;
        signInButton.setOnClickListener(this);
        signInButton.setTypeface(fontHelper.getTypeface(context));

        TextView title = (TextView) findViewById(R.id.title);
        assert title != null;
        title.setTypeface(fontHelper.getTypeface(context));
        Button menuLabel = (Button) findViewById(R.id.btn_menu_label);
        assert menuLabel != null;
        menuLabel.setOnClickListener(this);
        menuLabel.setTypeface(fontHelper.getTypeface(context));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        assert swipeRefreshLayout != null;
        swipeRefreshLayout.setOnRefreshListener(this);
        ImageButton santaProItem = (ImageButton) findViewById(R.id.img_btn_santa);
        assert santaProItem != null;
        santaProItem.setOnClickListener(this);
        // The seasonal button is hidden unless the date check passes when the screen is created;
        // it is not checked again while the screen stays open.
        if (!isDecember()) {
            santaProItem.setVisibility(View.GONE);
        }

        ImageButton muttiProItem = (ImageButton) findViewById(R.id.img_btn_mutti);
        assert muttiProItem != null;
        muttiProItem.setOnClickListener(this);
        // Same rule for the second promo button, tied to the isMarchPromo date window.
        if (!isMarchPromo()) {
            muttiProItem.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the keyboard search, go or done action. Without label tokens: empty text shows an
     * error toast and clears the box, one or two characters show the same toast, and three or more
     * run a text-only search. With any token present, the search runs with the labels whatever the
     * text length.
     */
    private void performSearch() {
        String search_text = searchView.getText().toString();
        // Double commas become spaces and the ends are trimmed first, so every length check below
        // works on cleaned text; for example "pizza,," becomes "pizza".
        search_text = trimSearchText(search_text);
        Logger.log("I", "search text:" + search_text);
        // Size is read once here and decides the branch; tokens added later do not change this
        // search.
        int listSize = searchLabels.size();
        Logger.log("I", "Label list size: " + listSize);
        if (searchLabels.size() > 0) {
            for (int i = 0; i < searchLabels.size(); i++) {
                MenuLabel2 menuLabel2 = (MenuLabel2) searchLabels.get(i);
                Logger.log("I", menuLabel2.getLabelId() + " " + menuLabel2.getName());
            }
        }
        // check list size
        if (listSize == 0) {
            // Because the text is already trimmed, zero length also covers input made only of
            // spaces or double commas; the box is cleared so those characters do not stay.
            if (search_text.length() == 0) {
                if (toast == null) {
                    toast = ToastUtils.createToast(
                            this,
                            context.getString(R.string.error_search)
                    );
                    toast.show();
                } else toast.show();
                searchView.getText().clear();
            } else if (search_text.trim().length() > 0
                    && search_text.trim().length() < 3) {
                // Example: "ab" has length 2 and gets this toast; "abc" has length 3 and goes on
                // to the text search below.
                if (toast == null) {
                    toast = ToastUtils.createToast(
                            this,
                            context.getString(R.string.error_search)
                    );
                    toast.show();
                } else toast.show();
            } else {
                // A valid search hides any error toast still on screen from an earlier attempt.
                cancelToast();
                Logger.log("I", "Search by text only");
                DappUtils.sendAnalyticsHit("Deal", "Search", search_text);
                // selected tracking
                Map eventValue = new HashMap();
                eventValue.put("Activity", "Categories");
                eventValue.put("Action", "Search");
                eventValue.put("Text", search_text);
                DappUtils.trackEvent(context, "Listing", eventValue);
                SearchRequest searchRequest = new SearchRequest();
                // Both search requests ask for the same page window, start "0" and end "19", as
                // strings.
                searchRequest.setPageStart("0");
                searchRequest.setPageEnd("19");

                if (search_text.length() == 0) {
                } else {
                    searchRequest.setSearchText(search_text);
                }
                ServiceRequest serviceRequest = new ApiRequestBuilder()
                        .searchByTextAndLabel(searchRequest);
                ServiceCaller serviceCaller = new ServiceCaller();
                // Passing null instead of a label list marks this as a search by text only.
                serviceCaller.callCategoriesWithIds(serviceRequest, this, null);
            }
        } else {
            // with search label id list
            cancelToast();
            Logger.log("I", "Search by text and search label only");
            // Label searches skip the length checks, so an empty or one-letter text is allowed
            // here.
            DappUtils.sendAnalyticsHit("Deal", "Search", search_text);
            // selected tracking
            Map eventValue = new HashMap();
            eventValue.put("Activity", "Categories");
            eventValue.put("Action", "Search");
            eventValue.put("Text", search_text);
            // Tracking calls getSearchLabelIds separately from the request below, so the two id
            // lists are built independently from the same tokens.
            eventValue.put("Label",getSearchLabelIds());
            DappUtils.trackEvent(context, "Listing", eventValue);

            SearchRequest searchRequest = new SearchRequest();

            // With labels the text may be empty, and then no search text is set at all, so only
            // the labels filter the results.
            if (search_text.length() == 0) {
            } else {
                searchRequest.setSearchText(search_text);
            }
            // May be null if any label id fails to parse as a number; see getSearchLabelIds.
            ArrayList<Long> labelList = getSearchLabelIds();
            searchRequest.setSearchLabelList(labelList);
            searchRequest.setPageStart("0");
            searchRequest.setPageEnd("19");

            ServiceRequest serviceRequest = new ApiRequestBuilder()
                    .searchByTextAndLabel(searchRequest);
            ServiceCaller serviceCaller = new ServiceCaller();
            // The label list travels both inside the request body and as a separate argument to
            // the caller.
            serviceCaller.callCategoriesWithIds(serviceRequest, this, labelList);
        }
    }

    /**
     * Decides whether the new-app alert may show again. No saved date means it has never shown, so
     * the answer is true; otherwise the answer depends on how many whole days have passed since
     * the saved date.
     */
    private boolean isNewAppAvailable() {
        boolean status = true;
        DateWrapper dateWrapper = DappUtils.getNewAppVersionData(context);
        if (dateWrapper == null) {
            status = true;
            Logger.log("I", "New app available time logged in shared pref");
        } else {
            Date appTimeDate = dateWrapper.getDate();
            Date currentDate = new Date();
            long diff = currentDate.getTime() - appTimeDate.getTime();
            // 86,400,000 ms per day, and integer division drops partial days: 47 hours gives 1, 50
            // hours gives 2.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            Logger.log("I", "New app available diff in diffDate :" + diffDays);
            // Only more than one whole day counts: a gap of 1 day 23 hours gives 1 and false,
            // while 2 days gives 2 and true.
            if (diffDays > 1) {
                status = true;
            } else {
                status = false;
            }
        }
        return status;
    }

    /**
     * Sign in button on click
     */
    private void onSignInClicked() {
        // The button toggles its role: no saved customer opens sign-in, and a saved one opens the
        // sign-out alert. setupDrawer sets the matching button text.
        Customer customer = DappUtils.getCustomerData(context);
        //check if user details are saved
        if (customer == null) {
            Intent intent = new Intent(context, SignInActivity.class);
            startActivity(intent);
        } else {
            startActivity(new Intent(context, AlertActivitySignOut.class));
        }
    }

    /**
     * Menu label on click
     */
    private void onMenuLabelClicked() {
        // The menu list request carries an empty placeholder body. The reply goes from
        // fetchMenuLabels to handleMenuList and then to showCountryDialog.
        PlaceholderBean teamPlaceholder = new PlaceholderBean();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        ServiceRequest serviceRequest = requestBuilder.menuList(teamPlaceholder);
        fetchMenuLabels(serviceRequest);
    }

    /**
     * Load full name and mobile number in the drawer
     */
    private void loadCustomerData() {
        // Reads the userProfile field, not a parameter, so userProfile must be loaded and the two
        // header text views found before it runs; setupDrawer does the finding.
        Logger.log("I", logTag + "*** Loading customer data ***");
        if (userProfile != null) {
            Logger.log("I", logTag + "setting customer data");
            fullNameText.setVisibility(View.VISIBLE);
            mobileNoText.setVisibility(View.VISIBLE);
            // First and last names are capitalized separately and joined with one space.
            String firstName = DappUtils.capitalize(userProfile.getFirstName());
            String lastName = DappUtils.capitalize(userProfile.getLastName());
            String fullName = firstName + " " + lastName;

            Logger.log("I", logTag + fullName);
            fullNameText.setText(fullName);

            String mobileNumber = userProfile.getPhone1();
            Logger.log("I", logTag + mobileNumber);

            // The network country code from the telephony service chooses the international form
            // of the stored phone1 number.
            TelephonyManager    tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getNetworkCountryIso();

            String isdMobileNumber =  DappUtils.getInternationalMobileNumber(mobileNumber,countryCode);

            mobileNoText.setText(isdMobileNumber);
        } else {
            Logger.log("I", logTag + "*** Loading customer data not found ***");
            // The unregistered text is set, but both views are then hidden, so a guest sees an
            // empty header.
            fullNameText.setText(R.string.tv_unregistered);
            mobileNoText.setVisibility(View.GONE);
            fullNameText.setVisibility(View.GONE);
        }
    }

    /**
     * Both fetch callbacks and several handlers call this, so it can run more than once for one
     * request; it only guards against a dialog that was never shown.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * UI UTILS
     */

    private void showNoDealsMessage() {
        Toast.makeText(context, "No deals related to this banner", Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts the token objects into numeric label ids for requests and tracking. It returns an
     * empty list when there are no tokens, and null if any id fails to parse.
     */
    private ArrayList<Long> getSearchLabelIds() {
        ArrayList<Long> labelList = null;
        try {
            if (searchLabels != null) {
                labelList = new ArrayList<>();
                // The list holds Object, so it is cast through Object to a MenuLabel2 list; any
                // token of another type would throw a ClassCastException here, which is caught
                // below.
                for (MenuLabel2 menuLabel : (ArrayList<MenuLabel2>) (Object) searchLabels) {
                    // Long.valueOf parses the string id: "12" gives 12, while "abc" throws, and
                    // the catch then returns null for the whole list.
                    labelList.add(Long.valueOf(menuLabel.getLabelId()));
                }
            }
        } catch (Exception e) {
            Logger.log("I", "Error " + e);
            labelList = null;
        }
        return labelList;
    }

    private void openAbout() {
        startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * A signed-in customer gets a purchased-voucher request with their id, phone1 number and page
     * window 0 to 19; without a saved customer the sign-in alert opens instead and nothing is
     * sent.
     */
    private void openMyVouchers() {
        Customer customer = DappUtils.getCustomerData(context);
        //check if user details are saved
        if (customer != null) {
            CustomerPageRequest customerPageRequest = new CustomerPageRequest();
            customerPageRequest.setCustomerId(customer.getCustomerId());
            customerPageRequest.setMobileNumber(customer.getPhone1());
            customerPageRequest.setPageStart("0");
            customerPageRequest.setPageEnd("19");
            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            ServiceRequest serviceRequest = requestBuilder.purchasedVouchers(customerPageRequest);
            ServiceCaller serviceCaller = new ServiceCaller();
            serviceCaller.callCategories(
                    serviceRequest,
                    this
            );
        } else {
            startActivity(new Intent(context, AlertActivitySignIn.class));
        }
    }

    /**
     * Opens a fixed external package if it is installed. Otherwise it opens the store listing
     * through the market scheme, and falls back to the web store page when no app handles that
     * scheme. Any other failure is printed and ignored.
     */
    private void openSantaApp() {
        try {
            final String TAG_PACKAGE_NAME = "com.arimaclanka.dialogsanta";
            PackageManager packageManager = getPackageManager();
            boolean appStatus = isPackageInstalled(TAG_PACKAGE_NAME, packageManager);
            if (appStatus) {
                Intent appIntent = packageManager
                        .getLaunchIntentForPackage(TAG_PACKAGE_NAME);
                // getLaunchIntentForPackage returns null for a package with no launcher activity;
                // startActivity then throws, and the outer catch absorbs it.
                startActivity(appIntent);

            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + TAG_PACKAGE_NAME)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + TAG_PACKAGE_NAME)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so the month boundary follows
     * local time. Any exception leads to false.
     */
    private boolean isDecember() {
        try {
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            int month = cal.get(Calendar.MONTH);
            Logger.log("I", "Month " + month);
            // december 11
            if (month == 11) {
                return true;
            }
        } catch (Exception e) {
            Logger.log("I", "Error in moth " + e);
        }
        return false;
    }

    /**
     * Same launch-or-store flow as openSantaApp, for a second fixed package.
     */
    private void openMuttiApp() {
        try {
            final String TAG_PACKAGE_NAME = "lk.dialog.muttihunt";
            PackageManager packageManager = getPackageManager();
            boolean appStatus = isPackageInstalled(TAG_PACKAGE_NAME, packageManager);
            if (appStatus) {
                Intent appIntent = packageManager
                        .getLaunchIntentForPackage(TAG_PACKAGE_NAME);
                startActivity(appIntent);

            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + TAG_PACKAGE_NAME)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + TAG_PACKAGE_NAME)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calendar.MONTH counts from 0, as isDecember shows with 11, so this matches month index 3
     * with day of month 1 to 13. Day 14 or later gives false, and so does any exception.
     */
    private boolean isMarchPromo() {
        try {
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            Logger.log("I", "Month " + month);
            Logger.log("I", "Date " + day);
            if (month == 3 && day > 0 && day < 14) {
                return true;
            }
        } catch (Exception e) {
            Logger.log("I", "Error in moth " + e);
        }
        return false;
    }

    /**
     * Dashboard refresh
     *
     * @param swipeRefreshLayout
     */

    private void refreshDashboard(SwipeRefreshLayout swipeRefreshLayout) {
        loadDashboard(swipeRefreshLayout);
    }

    /**
     * Handle volley errors
     *
     * @param error
     */

    private void handleVolleyError(VolleyError error) {
        if (error instanceof TimeoutError
                || error instanceof NoConnectionError) {
            Logger.log("I", "Connection time out or no internet connection");
            // Prompt user that there is an error
            showAlert(context.getString(R.string.error_no_network));
        } else {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                Logger.log("I", "Error code: " + networkResponse.statusCode);
                switch (networkResponse.statusCode) {
                    case 500:
                        Logger.log("I", "Error 500");
                        // Prompt user that there is an error
                        showAlert(context.getString(R.string.error_server));
                        break;
                    default:
                        Logger.log("I", "Error unknown");
                        showAlert(context.getString(R.string.error_unknown));
                }
            } else {
                Logger.log("I", "Error unexpected: ");
                // Prompt user that there is an error
                showAlert(context.getString(R.string.error_failure));
            }
        }
        dismissLoading();
    }

    /**
     * Open the events screen with the given events
     *
     * @param eventArrayList
     */

    private void openEvents(ArrayList<Event> eventArrayList) {
        // The search box is cleared before leaving, so returning to this screen shows an empty
        // search.
        searchView.getText().clear();
        Intent intent = new Intent(this, EventsActivity.class);
        // Events go to the next screen as a parcelable list under the key intent_args_events.
        intent.putParcelableArrayListExtra("intent_args_events", eventArrayList);
        startActivity(intent);
    }

    /**
     * Builds the banner pager and indicator and starts auto-scroll. Errors are logged and
     * swallowed, so a broken banner set never stops the rest of updateDashboard.
     */
    private void showBanners(BannerSlideGroup slideGroup) {
        try {
            Logger.log("I", "Setting up banners");
            ArrayList<BannerSlide> bannerList = slideGroup.getBannerSlideList();
            // An empty or missing list, or a group without a uuid, leaves the previous pager,
            // timer and counters unchanged.
            if (bannerList != null && bannerList.size() > 0) {
                String slideGroupType = slideGroup.getUuid();
                if (slideGroupType != null) {
                    bannerPager = (ViewPager) findViewById(R.id.pager);
                    // The adapter gets the group uuid and this activity as click listener, so a
                    // banner tap reaches onImageClick.
                    SlidingImageAdapter adapter = new SlidingImageAdapter(this, bannerList, slideGroupType, this);
                    bannerPager.setAdapter(adapter);
                    CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                    assert circlePageIndicator != null;
                    circlePageIndicator.setViewPager(bannerPager);
                    final float density = getResources().getDisplayMetrics().density;
                    //Set circle indicator radius
                    circlePageIndicator.setRadius(4 * density);
                    bannerPageCount = bannerList.size();
                    // The Handler binds to the thread that calls showBanners; updateDashboard runs
                    // from Volley responses and broadcast callbacks, which both arrive on the main
                    // thread.
                    final Handler handler = new Handler();
                    final Runnable slideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Both counters are static, so every instance of this screen shares
                            // them. The index goes back to 0 once it reaches bannerPageCount, so
                            // the value passed on stays within 0 to count minus 1. The listener
                            // below sets it back to each page the pager selects, so each banner
                            // stays for two ticks: with 3 banners 0, 1, 1, 2, 2, 0, 0, and so on.
                            if (currentBannerPage == bannerPageCount) {
                                currentBannerPage = 0;
                            }
                            bannerPager.setCurrentItem(currentBannerPage++, true);
                        }
                    };
                    // Cancelling the earlier timer stops a refresh from leaving two timers
                    // advancing the same pager.
                    if (slideTimer != null) {
                        slideTimer.cancel();
                    }
                    slideTimer = new Timer();
                    // The first tick comes after 5000 ms and then every 3000 ms, so pages change
                    // at about 5 s, 8 s, 11 s and so on.
                    slideTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread, so the page change is
                            // posted to the Handler to run on the main thread, where views may be
                            // touched.
                            handler.post(slideRunnable);
                        }
                    }, 5000, 3000);
                    // The listener is set on the indicator, which sits between the pager and page
                    // changes once setViewPager has been called.
                    circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int i) {
                            // The selected page is stored as currentBannerPage, so after a swipe
                            // the next timer tick goes on from the page the user chose, not from
                            // the one the timer last used.
                            currentBannerPage = i;
                        }

                        @Override
                        public void onPageScrolled(int i, float v, int i1) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {
                        }

                    });
                }
            }
        } catch (Exception e) {
            Logger.log("I", "Error displayBanner: " + e);
        }
    }

    /**
     * Sets up the drawer, toggle and header for a signed-in customer or a guest. The two branches
     * differ only in the sign-in button text, and both end with the drawer unlocked.
     */
    private void setupDrawer(Customer customer) {
         /* Setting up drawer */
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawerLayout != null;
        // The drawer starts locked closed and both branches unlock it, so after this method it can
        // always be opened.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (customer != null) {
            signInButton.setText(context.getString(R.string.sign_out));
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            /**
             * Setup drawer toggle
             */
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                }

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }
            };
            drawerLayout.addDrawerListener(mDrawerToggle);
            // syncState makes the icon match the drawer's current open or closed state.
            mDrawerToggle.syncState();
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            /**
             * Setting navigation view
             */
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            assert navigationView != null;
            navigationView.setNavigationItemSelectedListener(this);
            try {
                // Header view 0 holds the name and phone views; a missing header throws and only
                // logs, leaving the header empty.
                View view = navigationView.getHeaderView(0);
                fullNameText = (TextView) view.findViewById(R.id.tv_nav_draw_full_name);
                mobileNoText = (TextView) view.findViewById(R.id.tv_nav_draw_mobile_no);
                loadCustomerData();
            } catch (Exception e) {
                Logger.log("I", logTag + "error setting drawer items");
            }
        } else {
            // Guests see the sign-in label; onSignInClicked opens sign-in for them.
            signInButton.setText(context.getString(R.string.sign_in));
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            /**
             * Setup drawer toggle
             */
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                }

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }
            };
            drawerLayout.addDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            /**
             * Setting navigation view
             */
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            assert navigationView != null;
            navigationView.setNavigationItemSelectedListener(this);
            /**
             * Setting header elements
             */
            try {
                View view = navigationView.getHeaderView(0);
                fullNameText = (TextView) view.findViewById(R.id.tv_nav_draw_full_name);
                mobileNoText = (TextView) view.findViewById(R.id.tv_nav_draw_mobile_no);
                loadCustomerData();
            } catch (Exception e) {
                Logger.log("I", logTag + "error setting drawer items");
            }
        }
    }

    /**
     * Setup dashboard
     *
     * @param dashboard
     */
    private void updateDashboard(Dashboard dashboard) {
        // Applies one dashboard in a fixed order: banners, category counts, search labels, then
        // the version check. The later helpers catch their own errors, so a failure in one does
        // not stop the next; the outer catch covers a null dashboard.
        try {
            Logger.log("I", "updateDashBoard");
            dashboardBanners = dashboard.getHomeBanner();
            if (dashboardBanners != null) {
                showBanners(dashboardBanners);
            }
            DealCategoryCount dealCategoryCount = dashboard.getDealCategoryCount();
            updateCategoryCounts(dealCategoryCount);
            // This local list is the set of labels the search box can offer; it is separate from
            // the searchLabels field, which holds the tokens the user has chosen.
            ArrayList<MenuLabel2> searchLabels = dashboard.getSearchLabels();
            setupSearchLabels(searchLabels);
            // Runs last because it may open the new-app alert over this screen.
            checkAppVersion(dashboard);
        } catch (Exception e) {
            Logger.log("I", "Error setting up dashboard info");
        }
    }


    /**
     * Puts server counts into the six fixed grid slots, replacing each entry whose count is
     * present and keeping the old entry for each null one.
     */
    private void updateCategoryCounts(DealCategoryCount dealCategoryCount) {
        try {
            Logger.log("I", "Setting category count");
            if (dealCategoryCount != null) {
                String food = dealCategoryCount.getFoodDealCount();
                if (food != null) {
                    // Integer.parseInt turns "12" into 12; a non-numeric value throws, which skips
                    // the remaining categories and the refresh below, and is logged.
                    int foodCount = Integer.parseInt(food);
                    categoryItems.set(0, new CategoryItem(foodIcon, labelFood, foodCount));
                }

                String clothing = dealCategoryCount.getClothingDealCount();
                if (clothing != null) {
                    int clothingCount = Integer.parseInt(clothing);
                    categoryItems.set(1, new CategoryItem(clothingIcon, labelClothing, clothingCount));
                }

                String travel = dealCategoryCount.getHotelsAndTravelDealCount();
                if (travel != null) {
                    int travelCount = Integer.parseInt(travel);
                    categoryItems.set(2, new CategoryItem(travelIcon, labelTravel, travelCount));
                }

                String event = dealCategoryCount.getEventCount();
                if (event != null) {
                    int eventCount = Integer.parseInt(event);
                    categoryItems.set(3, new CategoryItem(eventIcon, labelEvent, eventCount));
                }

                String voucher = dealCategoryCount.getVoucherCount();
                if (voucher != null) {
                    int voucherCount = Integer.parseInt(voucher);
                    categoryItems.set(4, new CategoryItem(voucherIcon, labelVoucher, voucherCount));
                }

                String other = dealCategoryCount.getOtherDealCount();
                if (other != null) {
                    int otherCount = Integer.parseInt(other);
                    categoryItems.set(5, new CategoryItem(otherIcon, labelOther, otherCount));
                }
                // The grid redraws once, after all six slots have been updated.
                categoryAdapter.notifyDataSetChanged();
            } else {
                Logger.log("I", "Deal count is empty");
            }
        } catch (Exception e) {
            Logger.log("I", "Error settingUpCategoryCount " + e);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which becomes false; any
     * other exception passes up to the caller.
     */
    private boolean isPackageInstalled(String session_package_name,
                                       PackageManager packageManager) {
        boolean status;
        try {
            packageManager.getPackageInfo(session_package_name, PackageManager.GET_ACTIVITIES);
            status = true;
        } catch (PackageManager.NameNotFoundException e) {
            status = false;
        }
        return status;
    }

    /**
     * Dashboard handling
     **/
    private void loadDashboard(SwipeRefreshLayout swipeRefreshLayout) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("V1");
        appInfo.setAppType("android");

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        ServiceRequest serviceRequest = requestBuilder.dashboard(appInfo);
        //Show normal loading or refreshing depend on first load or refresh
        if (swipeRefreshLayout == null) {
            Logger.log("I", "mSwipeRefreshLayout is null");
            Intent dashboardService = new Intent(this, DashboardInfoService.class);
            startService(dashboardService);
        } else {
            Logger.log("I", "mSwipeRefreshLayout is not null");
            // A non-null layout means a pull-to-refresh, whose spinner fetchDashboardForRefresh
            // turns off.
            fetchDashboardForRefresh(serviceRequest, swipeRefreshLayout);
        }
    }

    /**
     * Gives the search box a filtering adapter over the dashboard's labels and registers this
     * activity for token events. A null list leaves the previous adapter in place.
     */
    private void setupSearchLabels(ArrayList<MenuLabel2> labels) {
        try {
            Logger.log("I", "Setting up search labels");
            if (labels != null) {
                FilteredArrayAdapter<MenuLabel2> adapter = new FilteredArrayAdapter<MenuLabel2>
                        (this, R.layout.search_lable_layout, labels) {

                    @Override
                    protected boolean keepObject(MenuLabel2 menuLabel2, String text) {
                        text = text.toLowerCase();
                        String name = menuLabel2.getName();
                        return name.toLowerCase().startsWith(text);
                    }

                    @Override
                    public View getView(int position, View view, ViewGroup parent) {
                        if (view == null) {
                            LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            view = l.inflate(R.layout.search_lable_layout, parent, false);
                        }

                        MenuLabel2 p = getItem(position);
                        assert p != null;
                        ((TextView) view.findViewById(R.id.name)).setText(p.getName());

                        return view;
                    }
                };
                assert searchView != null;
                searchView.setAdapter(adapter);
                // Token events go to onTokenAdded and onTokenRemoved, which keep searchLabels in
                // step with the box.
                searchView.setTokenListener(this);
            }
        } catch (Exception e) {
            Logger.log("I", "Error settingUpSearchLabels " + e);
        }
    }

    /**
     * Compares the installed version with the dashboard's, and opens the new-app alert at most
     * once per window decided by isNewAppAvailable.
     */
    private void checkAppVersion(Dashboard dashboard) {
        try {
            Logger.log("I", "App version check");
            String appVersionDashboard = dashboard.getAppVersion();
            if(appVersionDashboard != null){
                String appVersion = DappUtils.getAppVersion();
                // Any case-insensitive difference counts, whether the server version is higher or
                // lower; "2.1" against "2.0" triggers, "V2" against "v2" does not.
                if (!appVersion.equalsIgnoreCase(appVersionDashboard)) {
                    // show new app alert if it is a new day instance
                    if (isNewAppAvailable()) {
                        // The current time is saved before the alert opens, so the next dashboard
                        // within the window finds a recent date and skips the alert.
                        DateWrapper dateWrapper = new DateWrapper();
                        dateWrapper.setDate(new Date());
                        DappUtils.saveNewAppVersionData(context, dateWrapper);
                        startActivity(new Intent(context, AlertNewAppActivity.class));
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("I", "Error checkAppVersion: " + e);
        }
    }

    /**
     * HANDLING ASYNC CALLS
     */

    // Handle event list
    private void fetchEvents(ServiceRequest serviceRequest) {
        // Posts the event search and passes the reply to handleEventList2. The caller shows the
        // loading dialog; both callbacks dismiss it.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJob) {
                        Logger.log("I", "SUC " + responseJob.toString());
                        dismissLoading();
                        handleEventList2(responseJob);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log("I", "Error ");
                        dismissLoading();
                        handleVolleyError(error);
                    }
                }
        );
        // Volley policy values: initial timeout 0 ms, at most 1 retry, backoff multiplier 1.0.
        // Every fetch method in this class uses the same values.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Handle dashboard json response local dash board information
     *
     * @param dashboardResponse
     */
    private void handleDashboardJson(String dashboardResponse) {
        // Parses the saved dashboard JSON, the form handleDashboardResponse writes, and applies it
        // only when the status is success. A null status throws and is logged.
        Logger.log("I", "Handle dashboard locally");
        try {
            Dashboard dashboard = new Gson().fromJson(dashboardResponse, Dashboard.class);
            if (dashboard != null) {
                if (dashboard.getStatus().equalsIgnoreCase("success")) {
                    Logger.log("I", "Updating ui");
                    updateDashboard(dashboard);
                } else {
                    Logger.log("I", "Dash board response status is failed");
                }
            } else {
                Logger.log("I", "Local dash board data is null");
            }
        } catch (Exception e) {
            Logger.log("I", "handleDealList error: " + e.toString());
        }
    }

    /**
     * Handle banner clicks
     *
     * @param serviceRequest
     */
    private void fetchDealDetails(ServiceRequest serviceRequest) {
        // The dialog is shown before the request is queued and dismissed in both callbacks.
        loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJob) {
                        dismissLoading();
                        Logger.log("I", "SUC " + responseJob.toString());
                        handleDealDetails(responseJob);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log("I", "Error ");
                        dismissLoading();
                        handleVolleyError(error);
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Handle event list response
     *
     * @param object
     */
    private void handleEventList2(JSONObject object) {
        // Opens the events screen when the parsed list has items; an empty or null list gives the
        // no-event alert and an unparsed reply gives the network alert. The finally block
        // dismisses the loading dialog even if the fetch callback already did.
        Log.d(logTag, "handleEventList() called with: responseJob = [" + object + "]");
        try {
            EventResponseData response = new EventResponseParser().parse(object);
            if (response != null) {
                // The events are cast to ArrayList because putParcelableArrayListExtra needs that
                // type in openEvents.
                ArrayList<Event> listEvent = (ArrayList<Event>) response.getEvents();
                if (listEvent != null) {
                    if (listEvent.size() > 0) {
                        Log.d("Categories", "events:" + listEvent);
                        openEvents(listEvent);
                    } else {
                        showAlert(getString(R.string.error_no_event));
                    }
                } else {
                    showAlert(getString(R.string.error_no_event));
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_event_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("E", "handle events error: " + e.toString());
        } finally {
            dismissLoading();
        }
    }

    /**
     * Replaces each non-overlapping ",," with a space, then trims. "coffee,,tea" gives "coffee
     * tea"; "a,,,b" gives "a ,b". A null input throws inside the try and yields an empty string.
     */
    private String trimSearchText(String search_text) {
        String fullName;
        try {
            fullName = search_text
                    .replace(",,", " ");
            fullName = fullName.trim();
        } catch (Exception e) {
            fullName = "";
            Logger.log("I", "Error format text " + e.toString());
        }
        return fullName;
    }

    /**
     * Success with labels opens the label dialog; success with none or a null list shows the
     * empty-list alert; failure shows the server's own message; any other status or exception
     * shows the generic failure alert.
     */
    private void handleMenuList(JSONObject responseJob) {
        try {
            MenuLabelResponseParser menuLabelResponseParser = new MenuLabelResponseParser();
            MenuLabelResponse response = menuLabelResponseParser.parseResponse(responseJob);
            // A null status throws and is caught below, which shows the menu list failure alert.
            String status = response.getStatus();
            if (status.equalsIgnoreCase("success")) {
                ArrayList<MenuLabel> menuList = response.getMenuLabelList();
                if (menuList != null) {
                    if (menuList.size() > 0) {
                        // The labels are copied into a LinkedList because showCountryDialog takes
                        // that type.
                        LinkedList<MenuLabel> labelArrayList = new LinkedList<>();
                        labelArrayList.addAll(menuList);
                        showCountryDialog(labelArrayList);
                    } else {
                        showAlert(context.getString(R.string.error_no_menu_list_failure));
                    }
                } else {
                    showAlert(context.getString(R.string.error_no_menu_list_failure));
                }
            } else if (status.equalsIgnoreCase("failure")) {
                showAlert(response.getMessage());
            } else {
                showAlert(context.getString(R.string.error_menu_list_failure));
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
            showAlert(context.getString(R.string.error_menu_list_failure));
        }
    }

    /**
     * Handling dashboard responses
     *
     * @param responseJob
     */
    private void handleDashboardResponse(JSONObject responseJob) {
        // On success the parsed dashboard is written back as Gson JSON with the current date, the
        // same record DashboardInfoReceiver reads, and then applied to the screen. Any other
        // status leaves the screen as it was, with no alert.
        try {
            DashboardParser parser = new DashboardParser();
            Dashboard dashboard = parser.parse(responseJob);
            if (dashboard != null) {
                if (dashboard.getStatus().equalsIgnoreCase("success")) {
                    DatedJsonRecord datedJsonRecord = new DatedJsonRecord();
                    Gson gson = new Gson();
                    // Serializing the parsed object, not the raw reply, keeps the stored form in
                    // line with what handleDashboardJson reads back with Gson.
                    String jsonDash = gson.toJson(dashboard);
                    datedJsonRecord.setJsonObject(jsonDash);
                    datedJsonRecord.setDate(new Date());
                    DappUtils.saveDashboardData(context, datedJsonRecord);
                    updateDashboard(dashboard);
                }
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
        }
    }

    /**
     * Handle banner clicks
     *
     * @param responseJob
     */
    private void handleDealDetails(JSONObject responseJob) {
        // Opens the details screen for the deal linked to a tapped banner. Success without a deal,
        // or a non-success status, shows the short no-deals toast; a null parse result does
        // nothing.
        BannerDealResponseData bannerDealResponseData;
        BannerDealResponseParser bannerDealResponseParser = new BannerDealResponseParser();
        bannerDealResponseData = bannerDealResponseParser.parse(responseJob);
        if (bannerDealResponseData != null) {
            if (bannerDealResponseData.getStatus().equalsIgnoreCase("success")) {
                Deal deal = bannerDealResponseData.getBannerReference();
                if (deal != null) {
                    DealDetailsPayload detailsPayload = new DealDetailsPayload();
                    detailsPayload.setDeal(deal);
                    // Banner deals are always opened with hasMsisdn set to the string "false".
                    detailsPayload.setHasMsisdn("false");
                    detailsPayload.setDealCategory(deal.getCategoryName());
                    String jsonData = gson.toJson(detailsPayload);
                    Intent intent = new Intent(this, DealDetails.class);
                    // The payload goes as a JSON string under the key DealsDealDetails.
                    intent.putExtra("DealsDealDetails", jsonData);
                    startActivity(intent);
                } else {
                    showNoDealsMessage();
                }
            } else {
                showNoDealsMessage();
            }
        }
    }

    void checkPushSetup() {
        // The enable service starts unless the push token is valid and already sent; both failing
        // cases start the same service.
        if (DappUtils.isGcmTokenValid(context)) {
            if (DappUtils.isTokenSentToServer(context)) {
                Logger.log("I", "push notification all configuration is completed");
            } else {
                Intent gcmEnableService = new Intent(context, PushNotificationEnableService.class);
                startService(gcmEnableService);
            }
        } else {
            Intent gcmEnableService = new Intent(context, PushNotificationEnableService.class);
            startService(gcmEnableService);
        }
    }

    /***
     * Share an invitation to the app
     */
    void shareApp() {
        // Sends a share-tracking event, then opens a chooser for a plain-text invitation. The
        // tracking call sits in its own try so a tracking failure cannot stop the share.
        try {
            // selected tracking
            Map eventValue = new HashMap();
            eventValue.put("Activity", "Categories");
            eventValue.put("Action", "Share");
            DappUtils.trackEvent(context, "App_share", eventValue);
        } catch (Exception e) {
            Logger.log("I", "Error send appflyer data");
        }
        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setAction(Intent.ACTION_SEND);
        // The invitation text and subject are fixed strings; the chooser lets the user pick the
        // sharing app.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, this is one cool app that I love! Click www.deals-app.example/d-app-android for android and www.deals-app.example/d-app-ios for IOS to download!");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation from DApp");
        startActivity(Intent.createChooser(sendIntent, "Invite Friends"));
    }

    /***
     * Save deal for show them when user taps on it
     * @param db
     * @param deal
     * @param flag
     */
    void saveDealToDb(SQLiteDatabase db, Deal deal, String flag) {
        // Stores one pushed deal as a notification row and links it to a response row that holds
        // the flag. The caller's open db handle carries the transaction, while the insert and read
        // helpers are called on the field dbHelper.
        Gson gson = new Gson();
        String dealJson = gson.toJson(deal);
        // insert notification into ble notification table
        PushNotification pushNotification = new PushNotification();
        // The deal id is used both as notification id and as beacon id, and the read below finds
        // the row by that id.
        pushNotification.setNotificationId(deal.getDealId());
        pushNotification.setBeaconId(deal.getDealId());
        Logger.log("I", "-->" + dealJson);
        pushNotification.setJson(dealJson);
        pushNotification.setIsActive("Y");
        pushNotification.setIsViewedInHistory("F");
        pushNotification.setType("PUSH");
        pushNotification.setNotificationType("PUSH");
        pushNotification.setState("F");
        dbHelper.insertBeaconNotification(db, pushNotification);
        // get notification id
        PushNotification dbPushNotification = dbHelper.getBeaconNotification(db, deal.getDealId());
        Logger.log("I", dbPushNotification.getId() + " == " + dbPushNotification.getJson());
        // link ble notification with NotificationResponse table
        MsisdnCheck msisdnCheck = new MsisdnCheck();
        msisdnCheck.setId(dbPushNotification.getId());
        // The flag from the push response is stored for this notification, one row per deal.
        msisdnCheck.setHasMsisdn(flag);
        dbHelper.insertBeaconNotificationResponse(db, msisdnCheck);
    }

    void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    void handleDealsResponse(JSONObject responseJob) {
        // Saves every pushed deal in one transaction and opens the push deals screen only after
        // all saves succeed. An empty or null list shows the no-deals alert, and an unparsed reply
        // shows the network alert.
        try {
            MenuLabelDealsParser parser = new MenuLabelDealsParser();
            DealList response = parser.parse(responseJob);
            if (response != null) {
                ArrayList<Deal> dealArrayList = response.getDeals();
                if (dealArrayList != null) {
                    if (dealArrayList.size() > 0) {
                        // save deal data
                        DbHelper dbHelper = new DbHelper(context);
                        SQLiteDatabase db = dbHelper.beginTransaction();
                        try {
                            for (int i = 0; i < dealArrayList.size(); i++) {
                                // The flag is the same for the whole response; it is read on each
                                // pass but never changes.
                                String flag = response.getFlag();
                                saveDealToDb(db, dealArrayList.get(i), flag);
                            }
                            // The transaction is marked successful only after the loop; if any
                            // save throws, this line and the screen opening are skipped and only a
                            // log remains.
                            dbHelper.markTransactionSuccessful(db);
                            openDealsOnPush(response);
                        } catch (Exception e) {
                            Logger.log("E", "Error in insert push info to table");
                        } finally {
                            // endTransaction runs whether the saves succeeded or not, as long as a
                            // db was opened.
                            if (db != null)
                                dbHelper.endTransaction(db);
                        }
                    } else {
                        showAlert(context.getString(R.string.no_deal_vouchers_2));
                    }
                } else {
                    showAlert(context.getString(R.string.no_deal_vouchers_2));
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_deals_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
        } finally {
            dismissLoading();
        }
    }

    void handleCategoryDeals(JSONObject responseJob, String search_type) {
        // Handles the deals for a label picked in the dialog. Success with deals opens the list;
        // success with none, a null list or a failure status shows the no-deals text; any other
        // status, a null parse or an exception shows the network alert.
        try {
            MenuLabelDealsResponseParser parser = new MenuLabelDealsResponseParser();
            MenuLabelDealsResponse response = parser.parseResponse(responseJob);
            if (response != null) {
                String status = response.getStatus();
                if (status.equalsIgnoreCase("success")) {
                    ArrayList<Deal> dealArrayList = response.getDeals();
                    if (dealArrayList != null) {
                        if (dealArrayList.size() > 0) {
                            // The search box is cleared here and again in openDeals.
                            searchView.getText().clear();
                            openDeals(dealArrayList, search_type);
                        } else {
                            showAlert("There are no deals");
                        }
                    } else {
                        showAlert("There are no deals");
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    showAlert("There are no deals");
                } else {
                    Logger.log("I", "Switching screens error ");
                    showAlert(context.getString(R.string.error_deals_error_no_network));
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_deals_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
            showAlert(context.getString(R.string.error_deals_error_no_network));
        } finally {
            dismissLoading();
        }
    }

    void handleLabelledDeals(JSONObject responseJob, String search_type, String search_text, ArrayList<Long> labelList) {
        // Handles grid category and around-me results. Deals open the list; an empty list or a
        // null list each give a message built from search_type, and a null parse gives the network
        // alert.
        try {
            MenuLabelDealsParser parser = new MenuLabelDealsParser();
            DealList response = parser.parse(responseJob);
            if (response != null) {
                ArrayList<Deal> dealArrayList = response.getDeals();
                if (dealArrayList != null) {
                    if (dealArrayList.size() > 0) {
                        openDealsList(response, search_type, search_text, labelList);
                    } else {
                        // Example: an empty list for "Clothing" formats the no-deal text with
                        // "Clothing", for "Hotels & Travel" with "Travel", and "Search" uses the
                        // search-specific text. A null search_type would throw here.
                        switch (search_type) {
                            case "Search":
                                showAlert(context.getString(R.string.no_search_deal_vouchers));
                                break;
                            case "Hotels & Travel":
                                showAlert(String.format(context.getString(R.string.no_deal_vouchers), "Travel"));
                                break;
                            default:
                                showAlert(String.format(context.getString(R.string.no_deal_vouchers), search_type));
                                break;
                        }
                    }
                } else {
                    // A null list uses the no-category text, naming "Travel" for the travel
                    // category and "this" for every other type.
                    if (search_type.equals("Hotels & Travel")) {
                        showAlert(String.format(context.getString(R.string.no_deal_category), "Travel"));
                    } else {
                        showAlert(String.format(context.getString(R.string.no_deal_category), "this"));
                    }
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_deals_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
        } finally {
            dismissLoading();
        }
    }

    public void handleSearchResults(JSONObject responseJob, ArrayList<Long> labelList) {
        // Opens the results of a text or label search. The label list passed in travels on to the
        // results screen so that screen can repeat the search.
        try {
            MenuLabelDealsParser parser = new MenuLabelDealsParser();
            DealList response = parser.parse(responseJob);
            if (response != null) {
                ArrayList<Deal> dealArrayList = response.getDeals();
                if (dealArrayList != null) {
                    if (dealArrayList.size() > 0) {
                        // The text is read from the box when the reply arrives, not when the
                        // search was sent, then cleaned with trimSearchText and cleared.
                        String search_text = searchView.getText().toString();
                        search_text = trimSearchText(search_text);
                        Logger.log("I", "search text:" + search_text);
                        // clear search field
                        searchView.getText().clear();
                        openDealsList(response, "Search", search_text, labelList);
                    } else {
                        showAlert(context.getString(R.string.no_search_deal_vouchers));
                    }
                } else {
                    showAlert(context.getString(R.string.no_search_deal_vouchers));
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_deals_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("E", "handleDealList error: " + e.toString());
        } finally {
            dismissLoading();
        }
    }


    /**
     * Drawer item on select listener
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Vouchers and About are the only handled items; the drawer closes for every selection and
        // the event is always reported as handled.
        int id = item.getItemId();
        if (id == R.id.menu_action_my_vouchers) {
            openMyVouchers();
        } else if (id == R.id.menu_action_about_us) {
            openAbout();
        }

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawerLayout != null;
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }


    @Override
    public void onTokenAdded(Object token) {
        Logger.log("I", "--------- Token added ---------");
        Logger.log("I", "Added: " + ((MenuLabel2) token).getName());
        searchLabels.add(token);
    }

    @Override
    public void onTokenRemoved(Object token) {
        Logger.log("I", "--------- Token removed ---------");
        // Removal uses equals and drops one matching entry, so a label added twice needs two
        // removals.
        searchLabels.remove(token);
    }

    // Load the deals whose ids came with a push notification
    void loadDealsFromPush(String dealArray) {
        // Asks for full details of the deals named in a push payload. The string must be a JSON
        // array; malformed input throws, the dialog is dismissed and nothing else happens.
        try {
            cancelToast();
            loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
            searchView.getText().clear();
            JSONArray jsonArray = new JSONArray(dealArray);
            JsonArrayHolder jsonArrayHolder = new JsonArrayHolder();
            jsonArrayHolder.setArray(jsonArray);
            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            ServiceRequest serviceRequest = requestBuilder.dealDetails(jsonArrayHolder);
            // The reply goes through fetchFoodDeals to handleDealsResponse, which saves the deals
            // and opens the push deals screen.
            fetchFoodDeals(serviceRequest, labelFood, "");
        } catch (Exception e) {
            Logger.log("E", "NULL DATA");
            dismissLoading();
        }
    }

    // Redirecting intents with data
    void openDeals(ArrayList<Deal> dealArrayList, String labelName) {
        // Opens the deal list for a menu label. labelName is the label id passed from
        // showCountryDialog through fetchDealsByCategory, and it is stored as the menu label.
        searchView.getText().clear();
        DealListData dealListData = new DealListData();
        dealListData.setArrayList(dealArrayList);
        dealListData.setListSize(dealArrayList.size());
        dealListData.setHasMsisdn("false");
        dealListData.setMenuLabel(labelName);
        // The category is fixed to "Menu Label" for every list opened from the label dialog.
        dealListData.setDealCategory("Menu Label");
        String jsonData = gson.toJson(dealListData);
        Intent intent = new Intent(this, Deals.class);
        intent.putExtra("CategoriesDeals", jsonData);
        startActivity(intent);
    }

    public void showCountryDialog(final LinkedList<MenuLabel> menuList) {
        // Shows the menu labels in a title-less dialog; picking one sends a deals request for that
        // label together with the device location.
        final Dialog dialog = new Dialog(Categories.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_list);
        ListView list_view_countries = (ListView) dialog.findViewById(R.id.listView_country_list);
        CountryListAdapter countryListAdapter = new CountryListAdapter(Categories.this, menuList);
        list_view_countries.setAdapter(countryListAdapter);
        list_view_countries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // On item click
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                Logger.log("I", logTag + "signUpSpinnerCountry onItemSelected" + position + " " + id);
                // The row id is cast to int and used as an index into menuList, so it must match
                // the position in the list.
                final String label_id = menuList.get((int) id).getLabelId();
                final GpsLocation gpsLocation = LocationHelper.getLocation(context);
                DealInfo dealInfo = new DealInfo();
                // The label id travels in imageUrl, latitude in date and longitude in title.
                // menuLabelDeals reads the fields in that layout.
                dealInfo.setImageUrl(label_id);
                dealInfo.setDate(gpsLocation.getLati());
                dealInfo.setTitle(gpsLocation.getLongi());
                dealInfo.setName("0");
                dealInfo.setCategory("19");
                ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                ServiceRequest serviceRequest = requestBuilder.menuLabelDeals(dealInfo);
                // The dialog is closed before the request goes out, and no loading dialog is shown
                // for this request.
                dialog.dismiss();
                fetchDealsByCategory(serviceRequest, label_id);
            }
        });
        dialog.show();
    }

    void openVouchers(VoucherPackResponse voucherPackResponse) {
        // The whole voucher pack response goes to the voucher screen as one JSON string under
        // CategoriesVouchers.
        searchView.getText().clear();
        String jsonData = gson.toJson(voucherPackResponse);
        Intent intent = new Intent(this, VoucherActivity.class);
        intent.putExtra("CategoriesVouchers", jsonData);
        startActivity(intent);
    }

    /**
     * Banner click listener
     * If deal is available for the banner it will shown in details page
     *
     * @param bannerSlide
     */

    @Override
    public void onImageClick(BannerSlide bannerSlide) {
        // Looks up the deal behind a tapped banner using its reference type and id plus the device
        // location. Taps are ignored until a dashboard with banners has been applied.
        if (dashboardBanners != null) {
            BannerDealRequest bannerDealRequest = new BannerDealRequest();
            bannerDealRequest.setBannerReferenceTypeId(bannerSlide.getBannerSlideReferenceTypeId());
            bannerDealRequest.setBannerReferenceId(bannerSlide.getReferenceId());
            GpsLocation gpsLocation = LocationHelper.getLocation(context);
            bannerDealRequest.setLatitude(gpsLocation.getLati());
            bannerDealRequest.setLongitude(gpsLocation.getLongi());
            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            ServiceRequest serviceRequest = requestBuilder.bannerDealSearch(bannerDealRequest);
            fetchDealDetails(serviceRequest);
        }
    }

    void openDealsOnPush(DealList offerList) {
        // Push deals open DealsOnPush with empty category and search text; hasMsisdn comes from
        // the response flag. The extra key CategoriesDeals is the same one used for the Deals
        // screen.
        DealListData dealListData = new DealListData();
        dealListData.setArrayList(offerList.getDeals());
        dealListData.setDealCategory("");
        dealListData.setListSize(offerList.getDeals().size());
        dealListData.setHasMsisdn(offerList.getFlag());
        dealListData.setSearchText("");
        String jsonData = gson.toJson(dealListData);
        Intent intent = new Intent(this, DealsOnPush.class);
        intent.putExtra("CategoriesDeals", jsonData);
        startActivity(intent);
    }

    void openDealsList(DealList dealList, String search_type, String search_text, ArrayList<Long> labelList) {
        // Search and category results open Deals with their type, text, label ids and flag, so
        // that screen has what it needs to load more of the same results.
        searchView.getText().clear();
        DealListData dealListData = new DealListData();
        dealListData.setArrayList(dealList.getDeals());
        dealListData.setDealCategory(search_type);
        dealListData.setListSize(dealList.getDeals().size());
        dealListData.setHasMsisdn(dealList.getFlag());
        dealListData.setSearchLabelList(labelList);
        dealListData.setSearchText(search_text);
        String jsonData = new Gson().toJson(dealListData);
        Intent intent = new Intent(this, Deals.class);
        intent.putExtra("CategoriesDeals", jsonData);
        startActivity(intent);
    }

    void showAlert(String showText) {
        // Every alert in this class goes through here: AlertActivity opens with the message under
        // alertMessage.
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("alertMessage", showText);
        startActivity(intent);
    }

    // Handle menu label list
    void fetchMenuLabels(ServiceRequest serviceRequest) {
        // Shows the loading dialog, posts the menu list request and hands the reply to
        // handleMenuList; both callbacks dismiss the dialog first.
        loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJob) {
                        dismissLoading();
                        Logger.log("I", "SUC " + responseJob.toString());
                        handleMenuList(responseJob);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log("I", "Error ");
                        dismissLoading();
                        handleVolleyError(error);
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    // Handle dashboard refresh
    void fetchDashboardForRefresh(ServiceRequest serviceRequest, final SwipeRefreshLayout refreshLayout) {
        // Refresh path: both callbacks stop the pull-to-refresh spinner before doing anything
        // else, so a failure never leaves it spinning. Errors also go through handleVolleyError.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJob) {
                        refreshLayout.setRefreshing(false);
                        Logger.log("I", "SUC " + responseJob.toString());
                        handleDashboardResponse(responseJob);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        refreshLayout.setRefreshing(false);
                        Logger.log("I", "Error ");
                        handleVolleyError(error);
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    // Handle deals of a selected menu label
    void fetchDealsByCategory(ServiceRequest serviceRequest, final String labelName) {
        // Posts the deals request for one menu label and passes the label id on to
        // handleCategoryDeals.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJob) {
                        Logger.log("I", "SUC " + responseJob.toString());
                        dismissLoading();
                        handleCategoryDeals(responseJob, labelName);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log("I", "Error ");
                        dismissLoading();
                        handleVolleyError(error);
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    // Handle voucher packs
    void fetchVoucherPacks(ServiceRequest serviceRequest, String search_type, String search_text) {
        // The reply always goes to handleVoucherPacks with the fixed type "Voucher".
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJob) {
                        Logger.log("I", "SUC " + responseJob.toString());
                        dismissLoading();
                        handleVoucherPacks(responseJob, "Voucher");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log("I", "Error ");
                        dismissLoading();
                        handleVolleyError(error);
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    // Handle deals of a category
    void fetchSearchDeals(ServiceRequest serviceRequest, final String search_type, final String search_text,
                          final ArrayList<Long> labelList) {
        // Used by the grid categories; the type, text and label list are captured for the response
        // handler, which builds its empty-result messages from them.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJob) {
                        Logger.log("I", "SUC " + responseJob.toString());
                        dismissLoading();
                        handleLabelledDeals(responseJob, search_type, search_text, labelList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log("I", "Error ");
                        dismissLoading();
                        handleVolleyError(error);
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    // Handle deals sent with a push notification
    void fetchFoodDeals(ServiceRequest serviceRequest, String search_type, String search_text) {
        // Posts the push deal details request; replies go to handleDealsResponse, which saves them
        // before opening the push deals screen.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJob) {
                        Logger.log("I", "SUC " + responseJob.toString());
                        dismissLoading();
                        handleDealsResponse(responseJob);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log("I", "Error ");
                        dismissLoading();
                        handleVolleyError(error);
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    public void handlePurchasedVouchers(JSONObject responseJob) {
        // A non-empty voucher list opens the purchased vouchers screen with the whole response as
        // JSON under PURCHASED_VOUCHERS; an empty or null list shows the no-purchase alert.
        try {
            MyVoucherParser parser = new MyVoucherParser();
            MyVoucherResponse response = parser.parse(responseJob);
            if (response != null) {
                ArrayList<Voucher> voucherList = (ArrayList<Voucher>) response.getVouchers();
                if (voucherList != null) {
                    if (voucherList.size() > 0) {
                        Logger.log("I", "Array data");
                        String jsonData = new Gson().toJson(response);
                        Logger.log("I", "DTA: " + jsonData);
                        Intent intent = new Intent(context, PurchasedVouchersActivity.class);
                        intent.putExtra("PURCHASED_VOUCHERS", jsonData);
                        startActivity(intent);
                    } else {
                        showAlert(context.getString(R.string.no_purchased_vouchers));
                    }
                } else {
                    showAlert(context.getString(R.string.no_purchased_vouchers));
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_voucher_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("I", "handleRefresh error: " + e.toString());
        }
    }

    void handleVoucherPacks(JSONObject responseJob, String search_type) {
        // Opens the voucher screen when at least one pack exists; otherwise shows the no-vouchers
        // or network alert, and always dismisses the loading dialog at the end.
        try {
            VoucherPackParser parser = new VoucherPackParser();
            VoucherPackResponse response = parser.parse(responseJob);
            if (response != null) {
                ArrayList<VoucherPacks> voucherPacks = response.getVoucherPacks();
                if (voucherPacks != null) {
                    if (voucherPacks.size() > 0) {
                        openVouchers(response);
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
            dismissLoading();
        }
    }


    @Override
    public void onRefresh() {
        Logger.log("I", "onRefresh");
        // Passing the field layout makes loadDashboard take the direct request path, which stops
        // the spinner itself.
        loadDashboard(swipeRefreshLayout);
    }


    void checkGpsEnabled() {
        // Only the GPS provider is checked; when it is off, the GPS alert opens with the turn-on
        // message.
        boolean gpsEnable;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsEnable = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnable) {
            Intent intent = new Intent(context, AlertActivityGps.class);
            intent.putExtra("alertMessage", context.getString(R.string.tv_turn_gps));
            startActivity(intent);
        }
    }

    void startBleScan() {
        // Start of the Bluetooth, push and GPS chain, run only when the screen opens without
        // extras. It shows the counter and then branches on the API level.
        try {
            notificationCount.setVisibility(View.VISIBLE);

            // BluetoothManager and BLE scanning need API 18, so older devices go straight to the
            // push check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    ) {
                Logger.log("I", "BLE LE enable device");
                startBleService();
            } else {
                Logger.log("I", "Device not comparable with ble le");
                checkPushEnabled();
            }
        } catch (Exception e) {
            Logger.log("E", "Cannot enable ble options " + e.toString());
        }
    }

    void checkPushEnabled() {
        // Enabled push with a token already sent leads to the GPS check; enabled push with an
        // unsent token starts the enable service and skips the GPS check; disabled push goes
        // straight to the GPS check.
        DbHelper db = new DbHelper(context);
        if (db.isPushNotificationEnabled()) {
            // notification enabled
            if (DappUtils.isTokenSentToServer(context)) {

                checkGpsEnabled();

            } else {
                Intent gcmEnableService = new Intent(context, PushNotificationEnableService.class);
                startService(gcmEnableService);
            }
        } else {
            // user has disabled notifications, only check gps
            Logger.log("I", "Push notifications are disabled by user. Don't show pop up to enable");
            checkGpsEnabled();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Bluetooth alert from startBleService. Result codes -11 to -14 are
        // the alert's own answers; other codes are ignored.
        if (requestCode == 1) {
            try {
                Logger.log("I", "ResultCode--> " + resultCode);
                // With this code the Bluetooth adapter is enabled only if the OK-clicked extra is
                // present, and the push check always follows. Null data throws and is logged.
                if (resultCode == -11) {
                    Bundle ble_ok_clicked = data.getExtras();
                    if (ble_ok_clicked.getString("DATA_BLE_OK_CLICKED") != null) {
                        // bluetooth enable
                        final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.enable();
                        } else {
                            showBleError();
                        }
                    }
                    checkPushEnabled();
                } else if (resultCode == -12) {
                    // stop the service
                    // if service is still running
                    Logger.log("I", "If service is still running stop it ");
                    // The scan service may already be running from an earlier start, so it is
                    // stopped before moving on to the push check.
                    stopBleService();
                    // check push notifications
                    checkPushEnabled();
                } else if (resultCode == -14) {
                    Logger.log("I", "Enable location");
                    checkGpsEnabled();
                } else if (resultCode == -13) {
                    Logger.log("I", "Enable location");
                    checkGpsEnabled();
                }
            } catch (Exception e) {
                Logger.log("E", "Unable to get bundle info error " + e.toString());
            }

        }
        // The parent always gets the result, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Drawer exit handling
    @Override
    public void onBackPressed() {
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawerLayout != null;
        // An open drawer takes the back press; only a closed drawer lets back leave the screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Click listeners here for buttons and etc.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_sign_in:
                onSignInClicked();
                break;
            case R.id.btn_menu_label:
                onMenuLabelClicked();
                break;

            case R.id.img_btn_santa:
                openSantaApp();
                break;

            case R.id.img_btn_mutti:
                openMuttiApp();
                break;

        }
    }

    /**
     * Launch activity initially
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: layout, then context, then views, then the grid data, then the drawer,
        // then the dashboard load. Each step uses fields set by the ones before it.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_categories_main);
        context = this;
        // The helper is created before onResume, which reads the unread count through it.
        dbHelper = new DbHelper(context);
        initViews();
        userProfile = DappUtils.getCustomerData(context);
        foodIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_btn_food);
        clothingIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_btn_clothing);
        travelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_btn_travel);
        eventIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_btn_event);
        voucherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_btn_voucher);
        otherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_btn_other);
        // Six placeholder entries with count 0, in the order updateCategoryCounts expects; the
        // dashboard replaces them when it arrives.
        categoryItems.add(new CategoryItem(foodIcon, labelFood, 0));
        categoryItems.add(new CategoryItem(clothingIcon, labelClothing, 0));
        categoryItems.add(new CategoryItem(travelIcon, labelTravel, 0));
        categoryItems.add(new CategoryItem(eventIcon, labelEvent, 0));
        categoryItems.add(new CategoryItem(voucherIcon, labelVoucher, 0));
        categoryItems.add(new CategoryItem(otherIcon, labelOther, 0));
        categoryAdapter = new CategoryListAdapter(this, R.layout.row_grid, categoryItems);
        categoryGrid.setAdapter(categoryAdapter);

        // Needs signInButton from initViews and userProfile loaded above. The dashboard load that
        // follows passes null, so it starts the background service.
        setupDrawer(userProfile);
        // Loading dashboard at flow start
        refreshDashboard(null);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row id is cast to an index into categoryItems; the entry's name, not its
                // position, chooses the request below.
                int itemId = (int) id;
                String text = categoryItems.get(itemId).getName();
                if (text.equalsIgnoreCase(labelFood)) {
                    try {
                        cancelToast();
                        loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
                        // analytics section
                        DappUtils.sendAnalyticsHit("DealCategory", "Tap", "Food");
                        Map eventValue = new HashMap();
                        eventValue.put("CLASS", "Categories");
                        eventValue.put("Action", "Tap");
                        eventValue.put("Category", "Food");
                        DappUtils.trackEvent(context, "Listing", eventValue);
                        // deal request
                        DealInfo dealInfo = new DealInfo();
                        // Around-me deal request. Latitude travels in date and longitude in title,
                        // the same field use as in showCountryDialog; code holds the category
                        // name.
                        dealInfo.setCode(labelFood);
                        dealInfo.setName("0");
                        dealInfo.setCategory("19");
                        GpsLocation gpsLocation = LocationHelper.getLocation(context);
                        dealInfo.setDate(gpsLocation.getLati());
                        dealInfo.setTitle(gpsLocation.getLongi());
                        dealInfo.setDescription("5000");
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        ServiceRequest serviceRequest = requestBuilder.aroundMeDeals(dealInfo);
                        // Grid searches have no text or labels, so null goes through for both.
                        fetchSearchDeals(serviceRequest, labelFood, null, null);
                    } catch (Exception e) {
                        Logger.log("E", "NULL DATA");
                    }
                } else if (text.equalsIgnoreCase(labelClothing)) {
                    try {
                        cancelToast();
                        loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
                        // analytics section
                        DappUtils.sendAnalyticsHit("DealCategory", "Tap", "Clothing");
                        Map eventValue = new HashMap();
                        eventValue.put("CLASS", "Categories");
                        eventValue.put("Action", "Tap");
                        eventValue.put("Category", "Clothing");
                        DappUtils.trackEvent(context, "Listing", eventValue);
                        DealInfo dealInfo = new DealInfo();
                        dealInfo.setCode(labelClothing);
                        dealInfo.setName("0");
                        dealInfo.setCategory("19");
                        GpsLocation gpsLocation = LocationHelper.getLocation(context);
                        dealInfo.setDate(gpsLocation.getLati());
                        dealInfo.setTitle(gpsLocation.getLongi());
                        dealInfo.setDescription("5000");
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        ServiceRequest serviceRequest = requestBuilder.aroundMeDeals(dealInfo);
                        fetchSearchDeals(serviceRequest, labelClothing, null, null);
                    } catch (Exception e) {
                        Logger.log("E", "NULL DATA");
                    }
                } else if (text.equalsIgnoreCase(labelTravel)) {
                    try {
                        cancelToast();
                        loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
                        DappUtils.sendAnalyticsHit("DealCategory", "Tap", labelTravel);
                        // selected tracking
                        Map eventValue = new HashMap();
                        eventValue.put("Activity", "Categories");
                        eventValue.put("Action", "Tap");
                        // The travel tile is sent and tracked as "Hotels & Travel", and
                        // handleLabelledDeals maps that back to "Travel" in its messages.
                        eventValue.put("Category", "Hotels & Travel");
                        DappUtils.trackEvent(context, "Listing", eventValue);
                        DealInfo dealInfo = new DealInfo();
                        dealInfo.setCode("Hotels & Travel");
                        dealInfo.setName("0");
                        dealInfo.setCategory("19");
                        GpsLocation gpsLocation = LocationHelper.getLocation(context);
                        dealInfo.setDate(gpsLocation.getLati());
                        dealInfo.setTitle(gpsLocation.getLongi());
                        dealInfo.setDescription("5000");
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        ServiceRequest serviceRequest = requestBuilder.aroundMeDeals(dealInfo);
                        fetchSearchDeals(serviceRequest, "Hotels & Travel", null, null);
                    } catch (Exception e) {
                        Logger.log("I", "NULL DATA");
                    }
                } else if (text.equalsIgnoreCase(labelEvent)) {
                    try {
                        cancelToast();
                        loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
                        DappUtils.sendAnalyticsHit("DealCategory", "Tap", labelEvent);
                        // selected tracking
                        Map eventValue = new HashMap();
                        eventValue.put("Activity", "Categories");
                        eventValue.put("Action", "Tap");
                        eventValue.put("Category", labelEvent);
                        DappUtils.trackEvent(context, "Listing", eventValue);
                        // Events use their own request with page window 0 to 19 and explicit
                        // latitude and longitude, and the reply goes to handleEventList2.
                        EventSearchRequest searchRequest = new EventSearchRequest();
                        searchRequest.setPageStart("0");
                        searchRequest.setPageEnd("19");
                        GpsLocation gpsLocation = LocationHelper.getLocation(context);
                        searchRequest.setLatitude(gpsLocation.getLati());
                        searchRequest.setLongitude(gpsLocation.getLongi());
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        ServiceRequest serviceRequest = requestBuilder.eventList(searchRequest);
                        fetchEvents(serviceRequest);
                    } catch (Exception e) {
                        Logger.log("I", "NULL DATA");
                    }
                } else if (text.equalsIgnoreCase(labelVoucher)) {
                    try {
                        cancelToast();
                        loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
                        DappUtils.sendAnalyticsHit("DealCategory", "Tap", labelVoucher);
                        // selected tracking
                        Map eventValue = new HashMap();
                        eventValue.put("Activity", "Categories");
                        eventValue.put("Action", "Tap");
                        eventValue.put("Category", labelVoucher);
                        DappUtils.trackEvent(context, "Listing", eventValue);
                        // Voucher packs need no location, only app id V1 and page window 0 to 19.
                        CategoryPageRequest categoryPageRequest = new CategoryPageRequest();
                        categoryPageRequest.setAppId("V1");
                        categoryPageRequest.setPageStart("0");
                        categoryPageRequest.setPageEnd("19");
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        ServiceRequest serviceRequest = requestBuilder.voucherPacks(categoryPageRequest);
                        fetchVoucherPacks(serviceRequest, labelVoucher, null);
                    } catch (Exception e) {
                        Logger.log("I", "NULL DATA");
                    }
                } else if (text.equalsIgnoreCase(labelOther)) {
                    try {
                        cancelToast();
                        loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
                        DappUtils.sendAnalyticsHit("DealCategory", "Tap", labelOther);
                        // selected tracking
                        Map eventValue = new HashMap();
                        eventValue.put("Activity", "Categories");
                        eventValue.put("Action", "Tap");
                        eventValue.put("Category", labelOther);
                        DappUtils.trackEvent(context, "Listing", eventValue);
                        DealInfo dealInfo = new DealInfo();
                        dealInfo.setCode(labelOther);
                        dealInfo.setName("0");
                        dealInfo.setCategory("19");
                        GpsLocation gpsLocation = LocationHelper.getLocation(context);
                        dealInfo.setDate(gpsLocation.getLati());
                        dealInfo.setTitle(gpsLocation.getLongi());
                        dealInfo.setDescription("5000");
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        ServiceRequest serviceRequest = requestBuilder.aroundMeDeals(dealInfo);
                        fetchSearchDeals(serviceRequest, labelOther, null, null);
                    } catch (Exception e) {
                        Logger.log("I", "NULL DATA");
                    }
                }
            }
        });
// Search action
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Search, go and done all submit, since keyboards differ in which action they
                // show; other actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    performSearch();
                }
                return handled;
            }
        });
        // Any extras mean a launch from sign-up or a push, and then the Bluetooth chain is
        // skipped; only a launch without extras starts it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String dealArray = extras.getString("dealIdListGCM");
            // Set by the sign-up flow; it shows a welcome alert over this screen.
            boolean newUser = extras.getBoolean("bdl_new_sign_up", false);
            if (newUser) {
                // Alert for newly signed up user
                startActivity(new Intent(context, AlertActivityNewSignUp.class));
            }
            Logger.log("I", "dealListArray " + dealArray);
            if (dealArray != null) {
                Logger.log("I", "Deal array was not null");
                loadDealsFromPush(dealArray);
            } else {
                Logger.log("I", "dealListArray is null");
            }
        } else {
            Logger.log("I", "Normal message flow");
            startBleScan();
        }

        // The permission chain runs on every creation, and each step moves to the next once its
        // permission is already granted.
        requestPermissions();

        notificationCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the counter opens the notification history.
                Intent intent = new Intent(Categories.this, NotificationHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item in this menu leads to onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks from posting page changes to a destroyed pager.
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share first asks for the contacts permission; shareApp runs at once if it is already
        // granted, or from the 225 result.
        if (item.getItemId() == R.id.action_share) {
            requestContactsPermission();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with registering in onResume, so broadcasts are received only
        // while the screen is in front.
        if (dashboardReceiver != null) {
            unregisterReceiver(dashboardReceiver);
            dashboardReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Codes 219, 223 and 227 go on to the next permission request, and 219 and 225 have
            // further follow-up work. Only the first grant result is read, which fits the
            // single-permission arrays used in every request.
            case 219: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationServices();
                }
                requestPhoneStatePermission();
                break;
            }
            case 223:
                requestStoragePermission();
                break;
            case 227:
                requestWriteStoragePermission();
                break;
            case 225: {

                // Share opens only on a grant; a denial ends without any message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareApp();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("IB", "onResume called in category screen");
        // The count is read on every resume, so it reflects notifications viewed on other screens.
        int count = dbHelper.getUnreadNotificationCount();
        if (count > 0) {
            // Counts above 9 show "9+": 12 gives "9+", 4 gives "4".
            if (count > 9) {
                notificationCount.setVisibility(View.VISIBLE);
                notificationCount.setText("9+");
            } else {
                notificationCount.setVisibility(View.VISIBLE);
                notificationCount.setText(String.valueOf(count));
            }
        } else {
            // Zero keeps the counter visible with empty text, so it remains a tap target for the
            // history screen.
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText("");
        }


        // A new receiver is created and registered on every resume and removed in onPause. The
        // action string has to match the broadcast that signals fresh dashboard data.
        IntentFilter dashFilter = new IntentFilter("DApp_dash_update_action");
        dashFilter.addCategory(Intent.CATEGORY_DEFAULT);
        dashboardReceiver = new DashboardInfoReceiver();
        registerReceiver(dashboardReceiver, dashFilter);
    }


    void startBleService() {
        // When notifications are enabled and Bluetooth is off, the Bluetooth alert opens for
        // result code 1 and onActivityResult continues the chain. When it is on, the scan service
        // starts if not already running, then the push check runs. A missing adapter shows an
        // error and goes on to the push check.
        try {
            if (dbHelper.isNotificationEnabled()) {
                final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
                if (bluetoothAdapter != null) {

                    if (!bluetoothAdapter.isEnabled()) {
                        Intent bleOkIntent = new Intent(this, AlertActivityBluetooth.class);
                        startActivityForResult(bleOkIntent, 1);
                    } else {
                        // Checking first keeps a second copy of the scan service from being
                        // started.
                        boolean isServiceOn = DappUtils.isServiceRunning(BackgroundScanServiceMain.class, context);
                        if (!isServiceOn) {
                            Logger.log("IB", "*** service was started from Category class ***");
                            Intent serviceIntent = new Intent(context, BackgroundScanServiceMain.class);
                            context.startService(serviceIntent);
                        }
                        checkPushEnabled();
                    }
                } else {
                    showBleError();
                    checkPushEnabled();
                }
            } else {
                Logger.log("I", "User have disabled notifications");
                checkPushEnabled();
            }

        } catch (Exception e) {
            Logger.log("E", "registerReceiveService: " + e.toString());
        }
    }

    void stopBleService() {
        // Stops the scan service started by startBleService.
        stopService(new Intent(this, BackgroundScanServiceMain.class));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    BluetoothAdapter getBluetoothAdapter() {
        BluetoothAdapter bluetoothAdapter = null;
        try {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } catch (Exception e) {
            Logger.log("E", "Ble manager get adapter error " + e.toString());
            Logger.log("IB", "Ble manager get adapter was null ");
            bluetoothAdapter = null;
        }
        return bluetoothAdapter;

    }

    void showBleError() {
        // Uses a local toast, separate from the search toast field, so cancelToast does not affect
        // it.
        Toast toast = ToastUtils.createToast(
                this,
                "Problem in enabling ble"
        );
        toast.show();
    }


    /**
     * Registered in onResume for the dashboard update action. It reads the saved dashboard record
     * and applies it through handleDashboardJson; errors are logged at two levels and never reach
     * the caller.
     */
    private class DashboardInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logger.log("I", "Receive dash board info bc");
                DatedJsonRecord datedJsonRecord = DappUtils.getDashboardData(context);
                try {
                    assert datedJsonRecord != null;
                    String dashboardJson = datedJsonRecord.getJsonObject();
                    Logger.log("I", "Dash: " + dashboardJson);
                    handleDashboardJson(dashboardJson);
                } catch (Exception e) {
                    Logger.log("I", "Error convert to job " + e.toString());
                }
            } catch (Exception e) {
                Logger.log("I", "Error in data conversion " + e);
            }
        }
    }

    /**
     * Starts the chain: location, then phone state, then read storage, then write storage.
     */
    void requestPermissions() {
        // check permissions, one request at a time; each answer, or a permission already given,
        // asks for the next
        requestLocationPermission();
    }

    /**
     * Request code 219 is answered in onRequestPermissionsResult, which starts location services
     * only on a grant and moves on to phone state either way.
     */
    void requestLocationPermission() {
        // check permission
        Logger.log("I", "*** ACCESS_FINE_LOCATION permission request ***");
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Logger.log("I", "ACCESS_FINE_LOCATION permission not given");
            ActivityCompat.requestPermissions(Categories.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 219);
        } else {
            Logger.log("I", "ACCESS_FINE_LOCATION permission is given");
            // start the location service
            startLocationServices();
            requestPhoneStatePermission();
        }
    }

    /**
     * Request code 223 leads to the storage request whatever the answer.
     */
    void requestPhoneStatePermission() {
        // check permission
        Logger.log("I", "*** READ_PHONE_STATE permission request ***");
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Logger.log("I", "READ_PHONE_STATE permission not given");
            ActivityCompat.requestPermissions(Categories.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 223);
        } else {
            Logger.log("I", "READ_PHONE_STATE permission is given");
            requestStoragePermission();
        }
    }

    /**
     * Request code 225 is the only one outside the start-up chain; it comes from the share menu
     * item.
     */
    void requestContactsPermission() {
        // check permission
        Logger.log("I", "*** READ_CONTACTS permission request ***");
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Logger.log("I", "READ_CONTACTS permission not given");
            ActivityCompat.requestPermissions(Categories.this, new String[]{Manifest.permission.READ_CONTACTS}, 225);
        } else {
            Logger.log("I", "READ_CONTACTS permission is given");
            shareApp();
        }
    }

    void requestStoragePermission() {
        // check permission
        Logger.log("I", "*** READ_EXTERNAL_STORAGE permission request ***");
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Logger.log("I", "READ_EXTERNAL_STORAGE permission not given");
            // Below API 16 no request is made and the chain stops here.
            if (Build.VERSION.SDK_INT >= 16) {
                ActivityCompat.requestPermissions(Categories.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 227);
            }
        } else {
            Logger.log("I", "READ_EXTERNAL_STORAGE permission is given");
            requestWriteStoragePermission();
        }
    }

    /**
     * Last step. Its request code 226 has no case in onRequestPermissionsResult, so the answer
     * falls to the default branch and the chain ends.
     */
    void requestWriteStoragePermission() {
        // check permission
        Logger.log("I", "*** WRITE_EXTERNAL_STORAGE_STORAGE permission request ***");
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Logger.log("I", "WRITE_EXTERNAL_STORAGE_STORAGE permission not given");
            ActivityCompat.requestPermissions(Categories.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 226);
        } else {
            Logger.log("I", "WRITE_EXTERNAL_STORAGE_STORAGE permission is given");
        }
    }

    /**
     * Starts the balanced location service, checks the push setup, and registers geofences only if
     * GPS is on at this moment.
     */
    void startLocationServices() {
        //Set up service to track the gps
        Intent locationService = new Intent(context, LocationUpdateServiceBalanced.class);
        startService(locationService);
        checkPushSetup();
        // geofences are added only when gps is enabled
        if(DappUtils.isGpsEnabled(context)){
            GeofenceMonitor.getInstance().addGeofences(context);
        }
    }
}
