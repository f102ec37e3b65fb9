/*
 * Shows the signed-in customer's purchased vouchers in a pull-to-refresh list and lets the user
 * open one for details. At creation the list is filled from JSON passed in the launching intent.
 * Pulling from the top reloads the first page and replaces the list, and pulling from the bottom
 * requests the next page and appends it. A gift broadcast also triggers a first-page reload. All
 * paths post through the shared Volley queue, parse with MyVoucherParser and write into the single
 * vouchers list that backs the adapter, while loadedCount records how many rows are held and sets
 * the offset of the next page.
 */
package lk.ideahub.dapp.module.voucher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivityForResult;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.CustomerPageRequest;
import lk.ideahub.dapp.module.bean.MyVoucherParser;
import lk.ideahub.dapp.module.bean.MyVoucherResponse;
import lk.ideahub.dapp.module.bean.Voucher;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class PurchasedVouchersActivity extends Activity {
    /**
     * Prefix for log lines in the receiver, so they can be traced to this class.
     */
    private final String logTag = getClass().getSimpleName() + ": ";
    private Context context;
    private PullToRefreshListView voucherList;
    /**
     * Created once in onCreate and handed to the adapter, so every update clears or appends to
     * this same object rather than replacing it; a new list would leave the adapter showing stale
     * rows.
     */
    private ArrayList<Voucher> vouchers;
    private VoucherAdapter adapter;
    /**
     * Number of vouchers currently held, refreshed after each successful fill; loadMoreVouchers
     * uses it as the start of the next page.
     */
    private int loadedCount = 0;

    /**
     * Listens for the gift action registered in onCreate and reloads the first page without a
     * dialog, because a gifted voucher changes what the customer owns.
     */
    private BroadcastReceiver giftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("I", logTag + "BC received");
            // Falls back to 0 when the broadcast carries no id; the id is only logged and plays no
            // part in the reload.
            int voucherId = intent.getIntExtra("bdl_dapp_voucher_id",0);
            Logger.log("I", "Gifted voucher id:" + voucherId);
            fetchVouchers(false);
        }
    };

    /**
     * Posts a first-page request for the pull-to-refresh path, then routes a success to
     * handleResponse, which replaces the list.
     */
    private void executeRequest(ServiceRequest serviceRequest) {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUCCESS " + response.toString());
                        // Ends the pull indicator before parsing, so the list stops spinning even
                        // if handleResponse fails or opens an alert.
                        voucherList.onRefreshComplete();
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "ERROR ");
                voucherList.onRefreshComplete();
                // Errors map to three messages: timeout or no connection gives the no-network
                // text, HTTP 500 gives the server text, and any other status or an error with no
                // response gives the unknown-server text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_voucher_error_no_network));
                } else {

                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_retrieve_voucher_server));
                                break;

                            default:
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_retrieve_voucher_server_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_retrieve_voucher_server_unknown));
                    }
                }
            }
        });

        // Volley's DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum
        // retries and the backoff multiplier, so this asks for a zero timeout, one retry and no
        // growth of the timeout between tries.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        queue.add(jsObjRequest);
    }

    /**
     * Replaces the list with a fresh first page. A null parse result shows the no-network alert, a
     * null voucher list shows a plain alert, and an empty list shows the alert that returns a
     * result; in those cases the rows already shown stay as they were.
     */
    private void handleResponse(JSONObject response) {
        try {
            MyVoucherParser myVoucherParser = new MyVoucherParser();
            MyVoucherResponse myVoucherResponse = myVoucherParser.parse(response);
            if(myVoucherResponse!=null) {
                // The cast expects the parser to hand back an ArrayList; any other list type
                // throws here and ends in the catch below.
                ArrayList<Voucher> voucherArrayList = (ArrayList<Voucher>) myVoucherResponse.getVouchers();
                if(voucherArrayList !=null) {
                    if (voucherArrayList.size() > 0) {
                        // Clearing first keeps a refresh from stacking the new page on top of the
                        // old rows.
                        vouchers.clear();
                        vouchers.addAll(voucherArrayList);
                        if (adapter != null) {
                            Logger.log("I", "Refresh adapter class ");
                            // loadedCount is updated only when an adapter exists, so the paging
                            // offset always matches what the list has actually been told about.
                            loadedCount = vouchers.size();
                            adapter.notifyDataSetChanged();
                            Logger.log("I", "Array Size " + String.valueOf(loadedCount));
                        } else {
                            Logger.log("I", "Current adapter is null ");
                        }
                    } else {
                        showAlertForResult(context.getString(R.string.no_purchased_vouchers));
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

    /**
     * Builds the first-page request for the stored customer; when no customer data is stored,
     * nothing is sent.
     */
    private void fetchVouchers(boolean showProgress) {
        Customer customer = DappUtils.getCustomerData(context);
        if (customer != null) {

            CustomerPageRequest customerPageRequest = new CustomerPageRequest();
            customerPageRequest.setCustomerId(customer.getCustomerId());
            customerPageRequest.setMobileNumber(customer.getPhone1());
            // The first page always starts at 0 and ends at 19, whatever has been loaded before.
            customerPageRequest.setPageStart("0");
            customerPageRequest.setPageEnd("19");
            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();

            ServiceRequest serviceRequest = apiRequestBuilder.purchasedVouchers(customerPageRequest);
            // The flag picks between a blocking loading dialog and the pull indicator as the
            // visible sign of progress.
            if (showProgress) executeRequestWithProgress(serviceRequest);
            else executeRequest(serviceRequest);
        }
    }

    /**
     * Same request and error handling as executeRequest, except that a success goes to
     * appendResponse so the page is added after the current rows.
     */
    private void executeLoadMoreRequest(ServiceRequest serviceRequest) {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUCCESS " + response.toString());
                        voucherList.onRefreshComplete();
                        appendResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "ERROR ");
                voucherList.onRefreshComplete();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_voucher_error_no_network));
                } else {

                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_retrieve_voucher_server));
                                break;

                            default:
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_retrieve_voucher_server_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_retrieve_voucher_server_unknown));
                    }
                }
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        queue.add(jsObjRequest);
    }

    /**
     * Appends a later page to the list. A null or empty voucher list is ignored without an alert,
     * so reaching the end of the data simply adds nothing, and only a null parse result raises the
     * no-network alert.
     */
    private void appendResponse(JSONObject response) {
        try {
            MyVoucherParser myVoucherParser = new MyVoucherParser();
            MyVoucherResponse myVoucherResponse = myVoucherParser.parse(response);

            if(myVoucherResponse!=null) {

                ArrayList<Voucher> voucherArrayList = (ArrayList<Voucher>) myVoucherResponse.getVouchers();
                if (voucherArrayList != null && voucherArrayList.size() > 0) {
                    // Rows are added as they arrive with no check for vouchers already in the
                    // list.
                    vouchers.addAll(voucherArrayList);

                    if (adapter != null) {
                        Logger.log("I", "Refresh adapter class ");
                        loadedCount = vouchers.size();
                        adapter.notifyDataSetChanged();
                        Logger.log("I", "Array Size " + String.valueOf(loadedCount));
                    } else {
                        Logger.log("I", "Current adapter is null ");
                    }
                }

            }else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_voucher_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("I", "handleRefresh error: " + e.toString());
        }
    }

    /**
     * Requests the page after the rows already held; the flag is accepted but the request always
     * goes through the pull-indicator path.
     */
    private void loadMoreVouchers(boolean showProgress) {
        Customer customer = DappUtils.getCustomerData(context);
        if (customer != null) {
            int pageStart = loadedCount;
            // The end is the start plus 19; with 20 vouchers loaded the request covers 20 to 39,
            // and after that page arrives with 20 more rows the next one covers 40 to 59.
            int pageEnd = loadedCount + Integer.parseInt("19");

            CustomerPageRequest customerPageRequest = new CustomerPageRequest();
            customerPageRequest.setCustomerId(customer.getCustomerId());
            customerPageRequest.setMobileNumber(customer.getPhone1());
            customerPageRequest.setPageStart(String.valueOf(pageStart));
            customerPageRequest.setPageEnd(String.valueOf(pageEnd));

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            ServiceRequest serviceRequest = apiRequestBuilder.purchasedVouchers(customerPageRequest);

            executeLoadMoreRequest(serviceRequest);
        }
    }

    /**
     * Shows a modal "Please Wait" dialog before queuing and dismisses it first in both callbacks,
     * so the dialog closes whether the call succeeds or fails. Success then goes to handleResponse
     * like a first-page refresh.
     */
    private void executeRequestWithProgress(ServiceRequest serviceRequest) {
        final LoadingDialog loadingDialog = LoadingDialog.show(context,
                "",
                "Please Wait....",
                true);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                serviceRequest.getUrl(),
                serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUCCESS " + response.toString());
                        loadingDialog.dismiss();
                        handleResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "ERROR ");
                loadingDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_voucher_error_no_network));
                } else {

                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_retrieve_voucher_server));
                                break;

                            default:
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_retrieve_voucher_server_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_retrieve_voucher_server_unknown));
                    }
                }
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        queue.add(jsObjRequest);
    }

    /**
     * Opens AlertActivity on top of this screen, passing the text under the "alertMessage" key.
     */
    void showAlert(String message) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("alertMessage", message);
        startActivity(intent);
    }

    void showAlertForResult(String message) {
        Intent intent = new Intent(context, AlertActivityForResult.class);
        intent.putExtra("alertMessage", message);
        // Same alert key as showAlert, but started for a result with request code 1.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vouchers);
        // Set before any request or alert can run, since all of them build intents and strings
        // from this field.
        context = this;
        // Registered once and unregistered in onDestroy, so a gift sent from a screen above this
        // one still reloads the list.
        IntentFilter giftingFilter = new IntentFilter();
        giftingFilter.addAction("lk.ideahub.dapp.voucher.gift.receive");
        // Registered on the activity context; onDestroy removes it, and the two calls must stay
        // paired.
        registerReceiver(giftReceiver, giftingFilter);
        // Toolbar setup failures are logged and skipped, so the rest of the screen still builds
        // without a back arrow.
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

        TextView toolbarTextView = (TextView) findViewById(R.id.tv_categoryText);
        toolbarTextView.setText(R.string.title_purchased_vouchers);

        voucherList = (PullToRefreshListView) findViewById(R.id.listView);
        vouchers = new ArrayList<>();
        Logger.log("I", "COUNT " + String.valueOf(loadedCount));
        // Toggles the mode: a list already in BOTH becomes top-only, and any other mode becomes
        // BOTH, which enables pulling from both ends for refresh and load-more.
        voucherList.setMode(voucherList.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        adapter = new VoucherAdapter(this, vouchers);
        voucherList.setAdapter(adapter);

        voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("I", "position " + String.valueOf(position));
                // The row id, not the click position, is used as the index into vouchers.
                Voucher _voucher = vouchers.get((int) id);
                VoucherPacks _vouchersPack = _voucher.getVoucherPack();
                Gson gson = new Gson();
                // The voucher pack travels as a Gson JSON string, while the voucher itself goes in
                // as an object extra, which putExtra accepts only because Voucher is Serializable
                // or Parcelable.
                String vData = gson.toJson(_vouchersPack);
                Intent vouchersDetailIntent = new Intent(context, VoucherDetailActivity.class);
                vouchersDetailIntent.putExtra("VouchersData", vData);
                vouchersDetailIntent.putExtra("data_purchased_voucher", _voucher);
                startActivity(vouchersDetailIntent);
            }
        });

        voucherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The mode of the current pull tells which end the user dragged: the top reloads
                // the first page, the bottom loads the next one.
                PullToRefreshBase.Mode mode = voucherList.getCurrentMode();
                // Blanks the "last updated" text in the loading header on each pull.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                    Logger.log("I", "Refresh");
                    fetchVouchers(false);
                } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                    loadMoreVouchers(false);
                }
            }
        });

        // The list's starting content comes only from this extra; nothing in onCreate calls the
        // server, so without the extra the list stays empty until the user pulls or a gift
        // broadcast arrives.
        String vouchers2Render = getIntent().getStringExtra("PURCHASED_VOUCHERS");
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing extra skips the block below.
        MyVoucherResponse data2Render = gson.fromJson(vouchers2Render, MyVoucherResponse.class);
        if(data2Render!=null) {
            vouchers.clear();
            vouchers.addAll(data2Render.getVouchers());
            // Sets the paging offset to the preloaded count, so the first pull from the bottom
            // continues after those rows.
            loadedCount = vouchers.size();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate so the receiver does not outlive the activity.
        if(giftReceiver != null) {
            unregisterReceiver(giftReceiver);
        }
        super.onDestroy();
    }

}
