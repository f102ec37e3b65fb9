/*
 * Sends screen-specific POST requests with JSON bodies through the app's shared Volley queue. Each
 * call method shows a "Please Wait...." dialog on the calling screen and builds a
 * JsonObjectRequest from the ServiceRequest URL and body. Both callbacks dismiss the dialog before
 * doing anything else. On success the response goes to that screen's handler method. On failure
 * the categories, deals and voucher-detail calls go through handleError, while the confirm-payment
 * and purchase-fails calls just finish their activity. Every request uses the same retry policy
 * and is handed to the queue, which runs the network work and calls back later.
 */
package lk.ideahub.framework.android.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.categories.Categories;
import lk.ideahub.dapp.module.deals.Deals;
import lk.ideahub.dapp.module.voucher.VoucherConfirmPaymentActivity;
import lk.ideahub.dapp.module.voucher.VoucherDetailActivity;
import lk.ideahub.dapp.module.voucher.VoucherPurchaseFails;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;

import org.json.JSONObject;

@SuppressWarnings("All")
public class ServiceCaller {
	/**
	 * Prefix added to every log line from this class.
	 */
	private final String logTag = "CallService: ";

	/**
	 * Picks a dialog by error kind: timeout or no connection shows the network dialog; an HTTP
	 * response shows the no-service dialog for any status, e.g. 404 falls to default just as 500
	 * does, with only the log differing; an error with no response shows the unknown-error dialog.
	 */
	private void handleError(VolleyError error, Context context){
		if(error instanceof TimeoutError || error instanceof NoConnectionError){
			Logger.log("I", logTag + "Connection time out or no internet connection");
			DappUtils.showNetworkErrorDialog(context);
		}else{
			NetworkResponse networkResponse = error.networkResponse;
			if (networkResponse != null) {
				Logger.log("I", logTag + "Error code: " + networkResponse.statusCode);
				switch (networkResponse.statusCode) {
					case 500:
						Logger.log("I", logTag + "Error 500");
						DappUtils.showNoServiceDialog(context);
						break;
					default:
						Logger.log("I", logTag + "Error unknown");
						DappUtils.showNoServiceDialog(context);
						break;
				}
			} else {
				Logger.log("I", logTag + "Error unexpected: ");
				DappUtils.showUnknownErrorDialog(context);
			}
		}
	}

    /**
     * Categories must be a Context, since it hosts the loading dialog and any error dialog; a
     * successful reply goes to handlePurchasedVouchers.
     */
    public void callCategories(ServiceRequest request, final Categories categories){
        final LoadingDialog loadingDialog = LoadingDialog.show(categories,"","Please Wait....",true);
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                request.getUrl(), request.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissing before the handler keeps the dialog from lingering if the
                        // handler throws.
                        loadingDialog.dismiss();
                        Logger.log("I", logTag + "SUC "+response.toString());
                        categories.handlePurchasedVouchers(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", logTag + "Error ");
                loadingDialog.dismiss();
                handleError(error,categories);
            }
        });

        // The arguments are the initial timeout in milliseconds (0), the maximum number of retries
        // (1) and the backoff multiplier (1.0).
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Only enqueues the request; the listeners run later, when the queue delivers the result.
        queue.add(jsonObjReq);
    }

    /**
     * ids is captured unchanged and handed to handleSearchResults together with the reply.
     */
    public void callCategoriesWithIds(ServiceRequest request, final Categories categories, final ArrayList<Long> ids){
        final LoadingDialog loadingDialog = LoadingDialog.show(categories,"","Please Wait....",true);
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                request.getUrl(), request.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        Logger.log("I", logTag + "SUC "+response.toString());
                        categories.handleSearchResults(response,ids);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", logTag + "Error ");
                loadingDialog.dismiss();
                handleError(error,categories);
            }
        });

        // Same retry policy as callCategories.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjReq);
    }

    /**
     * mode is not used in the request itself; it is only passed through to handleSearchDealList
     * with the response.
     */
    public void callDeals(ServiceRequest request, final Deals deals, final String mode){
        final LoadingDialog loadingDialog = LoadingDialog.show(deals,"","Please Wait....",true);
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                request.getUrl(), request.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        Logger.log("I", logTag + "SUC "+response.toString());
                        deals.handleSearchDealList(response, mode);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", logTag + "Error ");
                loadingDialog.dismiss();
                handleError(error,deals);
            }
        });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjReq);
    }

    /**
     * On success this calls handleRefresh and then closes the activity; on failure it shows no
     * error dialog and just closes the activity, so the screen ends either way.
     */
    public void callVoucherConfirmPayment(ServiceRequest request, final VoucherConfirmPaymentActivity activity){
        final LoadingDialog loadingDialog = LoadingDialog.show(activity,"","Please Wait....",true);
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                request.getUrl(), request.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        Logger.log("I", logTag + "SUC "+response.toString());
                        activity.handleRefresh(response);
                        // finish comes after handleRefresh so the handler runs while the activity
                        // is still open.
                        activity.finish();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", logTag + "Error ");
                loadingDialog.dismiss();
                activity.finish();
            }
        });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjReq);
    }

    /**
     * gift is not sent in the request; it is only passed to handlePaymentResponse, and failures
     * show the shared error dialogs.
     */
    public void callVoucherDetail(ServiceRequest request, final VoucherDetailActivity activity, final boolean gift) {
        final LoadingDialog loadingDialog = LoadingDialog.show(activity, "", "Please Wait....", true);
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                request.getUrl(), request.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        Logger.log("I", logTag + "SUC " + response.toString());
                        activity.handlePaymentResponse(response, gift);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", logTag + "Error ");
                loadingDialog.dismiss();
                handleError(error,activity);
            }
        });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjReq);
    }

    /**
     * Follows the confirm-payment flow: handleResponse then finish on success, and finish alone on
     * error.
     */
    public void callVoucherPurchaseFails(ServiceRequest request, final VoucherPurchaseFails activity) {
        final LoadingDialog loadingDialog = LoadingDialog.show(activity, "", "Please Wait....", true);
        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                request.getUrl(), request.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        Logger.log("I", logTag + "SUC " + response.toString());
                        activity.handleResponse(response);
                        activity.finish();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", logTag + "Error ");
                loadingDialog.dismiss();
                activity.finish();
            }
        });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(jsonObjReq);
    }
}
