/*
 * Lists voucher packs in a pull-to-refresh list and pages more from the server. onCreate parses
 * the initial VoucherPackResponse from the "CategoriesVouchers" extra with Gson, puts its packs in
 * the vouchers list shared with VoucherPacksAdapter, and reuses the deals layout with search and
 * tabs hidden. Pulling from the top asks for items 0 to 19 through loadVouchers, which replaces
 * the list. Pulling from the bottom asks from dealCount onward through loadMoreVouchers, which
 * appends. An empty first page opens an alert for result, and a RESULT_OK answer closes this
 * screen; tapping a row sends that pack as JSON to VoucherDetailActivity.
 */
package lk.ideahub.dapp.module.voucher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivityForResult;
import lk.ideahub.dapp.module.bean.CategoryPageRequest;
import lk.ideahub.dapp.module.bean.VoucherPackParser;
import lk.ideahub.dapp.module.bean.VoucherPackResponse;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class VoucherActivity extends Activity
{

    /**
     * Set to this activity in onCreate; listeners and alerts use it for strings and intents.
     */
    private Context context;
    private PullToRefreshListView listView;
    private VoucherPacksAdapter adapter;
    /**
     * The same list instance is handed to the adapter. The handlers change it in place and then
     * call notifyDataSetChanged, so assigning a new list after onCreate would leave the adapter
     * showing the old one.
     */
    private ArrayList<VoucherPacks> vouchers;
    /**
     * Size of vouchers after the last successful load; a load-more request uses it as its start
     * offset.
     */
    private int dealCount = 0;

    /**
     * Opens AlertActivity with the text under the "alertMessage" extra.
     */
    void showAlert(String alertMessage) {
        final Intent alertIntent = new Intent(context, AlertActivity.class);
        alertIntent.putExtra("alertMessage", alertMessage);
        startActivity(alertIntent);
    }

    /**
     * Posts a first-page request. Both listeners call onRefreshComplete first so the pull
     * indicator stops whatever the outcome. Errors map to no-network for timeouts or no
     * connection, a server message for HTTP 500, and a generic message otherwise.
     */
    void loadVouchers(ServiceRequest serviceRequest) {

        RequestQueue volleyRequestQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.log("I", "SUC " + response.toString());
                listView.onRefreshComplete();
                handleVouchersResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                listView.onRefreshComplete();

                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_voucher_error_no_network));
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500: {
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_retrieve_voucher_server));
                                break;
                            }
                            default: {
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_retrieve_voucher_server_unknown));
                                break;
                            }
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_retrieve_voucher_server_unknown));
                    }
                }
            }
        });

        // Timeout 0 ms, at most one retry, backoff multiplier 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        volleyRequestQueue.add(jsonObjectRequest);

    }

    /**
     * Handles the first-page response. A non-empty page replaces the list contents, and an empty
     * page opens an alert for result that can close the screen through onActivityResult. A null
     * list gives a plain alert, a null parse result gives the no-network alert, and exceptions are
     * only logged.
     */
    void handleVouchersResponse(JSONObject response) {

        try {

            VoucherPackResponse voucherResponse = new VoucherPackParser().parse(response);
            if (voucherResponse != null) {

                ArrayList<VoucherPacks> responseItems = voucherResponse.getVoucherPacks();
                if (responseItems != null) {
                    if (responseItems.size() > 0) {
                        // Clearing and refilling, rather than reassigning, keeps the adapter bound
                        // to the same list.
                        vouchers.clear();
                        vouchers.addAll(responseItems);
                        if (adapter != null) {
                            Logger.log("I", "Refresh adapter class ");
                            // dealCount is updated only when an adapter exists, so the next
                            // load-more offset follows what the adapter shows.
                            dealCount = vouchers.size();
                            adapter.notifyDataSetChanged();
                            Logger.log("I", "Array Size " + String.valueOf(dealCount));
                        } else {
                            Logger.log("I", "Current adapter is null ");
                        }

                    } else {
                        showAlertForResult(context.getString(R.string.no_vouchers));
                    }
                } else {
                    showAlert(context.getString(R.string.no_vouchers));
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_voucher_error_no_network));
            }

        } catch (Exception e) {
            Logger.log("I", "handleRefreshDealList error: " + e.toString());
        }

    }


    /**
     * Request code 1 is the one onActivityResult checks to decide whether to close this screen.
     */
    void showAlertForResult(String alertMessage) {
        final Intent alertIntent = new Intent(context, AlertActivityForResult.class);
        alertIntent.putExtra("alertMessage", alertMessage);
        startActivityForResult(alertIntent, 1);
    }


    /**
     * Posts a next-page request with the same error mapping as loadVouchers, using the deals error
     * messages, and sends replies to the append handler.
     */
    void loadMoreVouchers(ServiceRequest serviceRequest) {

        RequestQueue volleyRequestQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listView.onRefreshComplete();
                Logger.log("I", "SUC " + response.toString());
                handleMoreVouchersResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                Logger.log("I", "Error ");

                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_deals_error_no_network));
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500: {
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_deals_error_server));
                                break;
                            }
                            default: {
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_deals_error_unknown));
                                break;
                            }
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_deals_error_unknown));
                    }
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        volleyRequestQueue.add(jsonObjectRequest);

    }

    /**
     * Handles a load-more response by appending a non-empty page to the list. An empty or null
     * page is ignored silently, so reaching the end of the data shows nothing. Only a null parse
     * result shows an alert, and exceptions are only logged.
     */
    void handleMoreVouchersResponse(JSONObject response) {

        try {

            VoucherPackResponse voucherResponse = new VoucherPackParser().parse(response);
            if (voucherResponse != null) {

                ArrayList<VoucherPacks> responseItems = voucherResponse.getVoucherPacks();
                if (responseItems != null) {

                    if (responseItems.size() > 0) {
                        vouchers.addAll(responseItems);
                        if (adapter != null) {
                            Logger.log("I", "Refresh adapter class ");
                            dealCount = vouchers.size();
                            adapter.notifyDataSetChanged();
                            Logger.log("I", "Array Size " + String.valueOf(dealCount));
                        } else {
                            Logger.log("I", "Current adapter is null ");
                        }

                    }
                }
            } else {
                showAlert(context.getString(R.string.error_deals_error_failure));
            }

        } catch (Exception e) {
            Logger.log("I", "handleLoadMoreDealList error: " + e.toString());
        }

    }

    /**
     * For the empty-list alert (code 1), RESULT_OK closes this screen and RESULT_CANCELED keeps it
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                Logger.log("I", " In with result");
                finish();
            }
            if (resultCode == RESULT_CANCELED)
            {
                Logger.log("I", " In no result");
            }
        }
        else
        {
            Logger.log("I", " In valid result");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals);
        context = this;


        // A toolbar failure is logged so the rest of the screen still sets up.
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
            Logger.log("I", "Tool bar error: " + e.toString());
        }

        // The layout is shared with the deals screen, so its search bar and category tabs are
        // hidden here and the header is set to "Voucher".
        final EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
        inputSearch.setHint(R.string.vouchers_around_you);

        final LinearLayout searchView = (LinearLayout) findViewById(R.id.lay_search_view);
        searchView.setVisibility(View.GONE);
        final TabLayout catLayout = (TabLayout) findViewById(R.id.tabs);
        catLayout.setVisibility(View.GONE);

        final TextView headerText = (TextView) findViewById(R.id.tv_categoryText);
        headerText.setText("Voucher");


        try {

            listView = (PullToRefreshListView) findViewById(R.id.listView);
            Gson gson = new Gson();
            // Any exception from here on, such as a missing or malformed extra, skips the rest of
            // the list setup and is only logged.
            VoucherPackResponse objectResponse = gson.fromJson(this.getIntent().getStringExtra("CategoriesVouchers"), VoucherPackResponse.class);

            // When the response has no pack list, an empty list is used and dealCount stays 0, so
            // the first load-more starts at 0.
            vouchers = objectResponse.getVoucherPacks();
            if (vouchers != null) {
                dealCount = vouchers.size();
            } else {
                vouchers = new ArrayList<VoucherPacks>();
            }
            Logger.log("I", "COUNT " + String.valueOf(dealCount));

            // Toggles the layout's mode: BOTH becomes start-only, and any other mode becomes BOTH.
            listView.setMode(listView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
            adapter = new VoucherPacksAdapter(this, vouchers);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        final int position, final long id) {

                    // The row id, not the position, indexes vouchers, so the adapter's item ids
                    // must equal list indexes.
                    int pos = (int) id;
                    Logger.log("I", "position " + pos);
                    VoucherPacks item = vouchers.get(pos);

                    String objectDeatil = new Gson().toJson(item);

                    final Intent dealIntent = new Intent(context, VoucherDetailActivity.class);
                    dealIntent.putExtra("VouchersData", objectDeatil);
                    context.startActivity(dealIntent);
                }
            });


            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The current mode tells which edge was pulled and so which request to send.
                    PullToRefreshBase.Mode isRefreshing = listView.getCurrentMode();
                    String label = "";
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    if (isRefreshing == PullToRefreshBase.Mode.PULL_FROM_START) {
                        Logger.log("I", "Refresh");
                        // Page bounds are sent as strings; a refresh always asks for items 0 to 19
                        // with app id "V1".
                        String pageStart = "0";
                        String pageStop = "19";
                        CategoryPageRequest pageRequest = new CategoryPageRequest();
                        pageRequest.setAppId("V1");

                        pageRequest.setPageStart(pageStart);
                        pageRequest.setPageEnd(pageStop);
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        ServiceRequest serviceRequest = apiRequestBuilder.voucherPacks(pageRequest);
                        loadVouchers(serviceRequest);

                    } else if (isRefreshing == PullToRefreshBase.Mode.PULL_FROM_END) {
                        Logger.log("I", "More");
                        // The end offset is the start plus 19; for example, with 20 items loaded
                        // the request asks for 20 to 39.
                        int pageStart = dealCount;
                        String pageStop1 = "19";
                        int pageStop = dealCount + Integer.parseInt(pageStop1);
                        CategoryPageRequest pageRequest = new CategoryPageRequest();
                        pageRequest.setAppId("V1");

                        pageRequest.setPageStart(String.valueOf(pageStart));
                        pageRequest.setPageEnd(String.valueOf(pageStop));
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        ServiceRequest serviceRequest = apiRequestBuilder.voucherPacks(pageRequest);
                        loadMoreVouchers(serviceRequest);

                    }

                }
            });

        } catch (Exception e) {
            Logger.log("E", "Parse deal list error " + e.toString());

        }


    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
