/*
 * Runs a gateway payment inside a WebView. onCreate deserializes IpgInfo from the "ipg.bean.info"
 * extra and, for gifts, also reads a voucher pack. It then loads the gateway request page for the
 * transaction code. When the WebView finishes loading the gateway response URL, a status check is
 * POSTed through Volley, and handleResponse sends the user to the success screen, the failure
 * screen or an alert. The back key asks for confirmation before the page load is stopped and the
 * activity closes.
 */
package lk.ideahub.dapp.module.openIpg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.dapp.module.bean.payment.VoucherTransactionParser;
import lk.ideahub.dapp.module.bean.payment.VoucherTransactionRequest;
import lk.ideahub.dapp.module.bean.payment.VoucherTransactionResponse;
import lk.ideahub.dapp.module.voucher.IpgMakePaymentActivity;
import lk.ideahub.dapp.module.voucher.VoucherPurchaseFails;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class OpenIpgActivity extends Activity {
	/**
	 * Set to this activity in onCreate and used for intents, toasts and dialogs.
	 */
	private Context context;
	/**
	 * Shown when loading starts and again on every in-page navigation; each finished page
	 * dismisses it.
	 */
	private LoadingDialog loadingDialog;
	private IpgInfo ipgInfo;
	/**
	 * The raw JSON is kept so it can be forwarded unchanged to IpgMakePaymentActivity.
	 */
	private String ipgInfoJson;
	/**
	 * Set only when shouldGift is true; otherwise null is forwarded on success.
	 */
	private VoucherPacks voucherPack;
	private WebView webView;
	
	/**
	 * Back does not finish directly; it goes through the exit confirmation dialog.
	 */
	@Override
	public void onBackPressed() {
		showExitDialog();	
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_ipg);
		context = this;
		
		//get data
		  final Gson gson = new Gson();
	      ipgInfoJson = getIntent().getStringExtra("ipg.bean.info");
		  ipgInfo = gson.fromJson(ipgInfoJson, IpgInfo.class);
		  
		  if(ipgInfo.getShouldGift()){
			  
			  voucherPack = getIntent().getParcelableExtra("intent_args_voucher_pack");
		  }
			

        //load page
	     try {
				// If page setup throws, a toast is shown and the activity closes.
				loadPaymentPage();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Unable to process request", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Checks the server status, then the transaction status. Only a "success" status leads to a
	 * new screen and finish(). A "failure" status or an unknown status raises an alert while this
	 * activity stays open. A parse error or a null status is caught and shown as the generic
	 * server error.
	 */
	private void handleResponse(JSONObject response) {
		// parse data to object
		VoucherTransactionResponse vtR = null;
		try {
			VoucherTransactionParser parser = new VoucherTransactionParser();
			vtR = parser.parse(response);
			String status = vtR.getStatus();
			if (status.equalsIgnoreCase("success")) {
				
				String tSate = vtR.getTransactionStatus();
				// "Fail" and any other value are handled the same way, by passing the reserve id
				// to VoucherPurchaseFails.
				if(tSate.equalsIgnoreCase("Success")){
					// payment succeeded
					Intent intent = new Intent(context,
							IpgMakePaymentActivity.class);
					intent.putExtra("intent_args_voucher_pack",
							voucherPack);
					intent.putExtra("ipg.bean.info", ipgInfoJson);
					startActivity(intent);
					finish();
				}else if(tSate.equalsIgnoreCase("Fail")){
					//show purchase fail
					Intent intent = new Intent(context,
							VoucherPurchaseFails.class);
					intent.putExtra("P_RES_ID", ipgInfo.getReserveId());
					startActivity(intent);
					finish();
					
				}else{
					//show purchase fail
					Intent intent = new Intent(context,
							VoucherPurchaseFails.class);
					intent.putExtra("P_RES_ID", ipgInfo.getReserveId());
					startActivity(intent);
					finish();
				}

			} else if (status.equalsIgnoreCase("failure")) {
				// display message
				showAlert(vtR.getMessage());

			} else {
				// server side unknown exception
				showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
			}
		} catch (Exception e) {
			Logger.log("I", "handleLoadMoreDealList error: " + e.toString());
			showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
		}
	}
	
	
	private void loadPaymentPage() {
		
		loadingDialog = LoadingDialog.show(context, "Loading", "Please wait...",
				true);
		loadingDialog.setCancelable(false);
		// For example, a txnCode of T1 gives ".../gateway/IpgRequest?id=T1".
		String ipgRequestUrl = "http://pay.example:8080/gateway/IpgRequest"+"?id="+ipgInfo.getTxnCode();
		Logger.log("I", ipgRequestUrl);
		
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
				public void onPageFinished(WebView view, String url) {
					Logger.log("I", "URL: "+url);
					if(loadingDialog != null)
						loadingDialog.dismiss();
					// The match is exact apart from case, so a query string or a trailing slash on
					// the response URL does not trigger the status check. The check runs each time
					// this URL finishes loading.
					if(url.equalsIgnoreCase("http://pay.example:8080/gateway/IpgResponse")){
						
						submitPaymentResult();
					}
			    }
				// Returning true after loading the URL itself keeps every redirect inside this
				// WebView and shows the dialog for each hop.
				public boolean shouldOverrideUrlLoading(WebView view, String url){
			         loadingDialog.show();
			         view.loadUrl(url);
			          return true;
			     }
		});
		webView.loadUrl(ipgRequestUrl);
	}
	
	/**
	 * The status request carries only the transaction code taken from IpgInfo.
	 */
	private void submitPaymentResult(){
		
		// ask the server for the outcome of the transaction
		VoucherTransactionRequest vtRequest = new VoucherTransactionRequest();
		vtRequest.setTransactionCode(ipgInfo.getTxnCode());
		ServiceRequest sr = new ApiRequestBuilder().checkTransactionStatus(vtRequest);
		sendRequest(sr);
	}
	

	/**
	 * Stopping the load and dismissing the dialog first ensures no callback or open dialog
	 * outlives the finished activity.
	 */
	private void closeIpg(){
		if(webView != null){
			webView.stopLoading();
		}
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		finish();
	}

		/**
		 * Reuses the sign-out layout with exit texts. The btn_yes view calls closeIpg, and the
		 * btn_no view only closes the dialog.
		 */
		public  void showExitDialog() {
		   final Dialog d = new Dialog(context);
		   d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   d.setContentView(R.layout.activity_alert_sign_out);
		 
			TextView okButton = (TextView) d.findViewById(R.id.btn_no);
			TextView cancelButton = (TextView) d.findViewById(R.id.btn_yes);
			TextView titleTV = (TextView) d.findViewById(R.id.tv_confirm);
			TextView msgTV = (TextView) d.findViewById(R.id.tv_message);
			titleTV.setText(R.string.ipg_exit);
			msgTV.setText(R.string.ipg_exit_message);
					
			cancelButton.setText(R.string.btn_gps_bluetooth_on);
	        okButton.setText(R.string.btn_gps_bluetooth_off);
			
			okButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View view) {
					d.dismiss();		
				}
			});
		 
			cancelButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View view) {
					d.dismiss();
					closeIpg();
				}
			});
		 
			d.show();
	}
	
	
	/**
	 * Opens AlertActivity on top of this one, which is not finished, so the user comes back to the
	 * payment page.
	 */
	void showAlert(final String message) {
		Intent intent = new Intent(context, AlertActivity.class);
		intent.putExtra("alertMessage",
		message);
		startActivity(intent);
	}
	
	
	/**
	 * POSTs the request's body to its URL. The wait dialog is dismissed in both callbacks before
	 * the result is handled.
	 */
	void sendRequest(ServiceRequest sr) {
	
		RequestQueue queue = AppController.getInstance().getRequestQueue();
		final LoadingDialog waitDialog = LoadingDialog.show(
				context, "",
				getString(R.string.msg_please_wait), true);

		JsonObjectRequest jsonReq = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, sr.getUrl(),
				sr.getBody(), new Response.Listener<JSONObject>() {
	
					@Override
					public void onResponse(JSONObject response) {
						Logger.log("I", "SUC " + response.toString());
						waitDialog.dismiss();
						handleResponse(response);
					}
				}, new Response.ErrorListener() {
	
					@Override
					public void onErrorResponse(VolleyError error) {
		
						Logger.log("I", "Error ");
						waitDialog.dismiss();
						// A timeout or no connection gives the network alert, HTTP 500 gives the
						// server alert, and any other code or a missing response gives the
						// unknown-error alert.
						if ((error instanceof TimeoutError)
								|| (error instanceof NoConnectionError)) {
							Logger.log("I",
									"Connection time out or no internet connection");
							showAlert(context.getString(R.string.error_buy_voucher_error_no_network));
						} else {
							NetworkResponse networkResponse = error.networkResponse;
							if (networkResponse != null) {
								Logger.log("I",
										"Error code: "
												+ networkResponse.statusCode);
								switch (networkResponse.statusCode) {
								case 500:
									Logger.log("I", "Error 500");
									// server exception
									showAlert(context.getString(R.string.error_buy_retrieve_voucher_server));
									break;
								default:
									Logger.log("I", "Error unknown");
									
									showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
									break;
								}
							} else {
								Logger.log("I", "Error unexpected: "
										);
								// server side null response
								showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
							}
						}
				}
			});
				
	// Uses an initial timeout of 0 ms, a maximum of one retry and the default backoff multiplier.
	jsonReq.setRetryPolicy(new DefaultRetryPolicy(0, 1,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	// Adding request to request queue
	queue.add(jsonReq);
	}
	
}
