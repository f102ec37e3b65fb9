/*
 * Submits the purchase of a reserved voucher pack, using payment details that arrive as a JSON
 * extra, and routes the server's answer. onCreate parses the IpgInfo, reads the gift voucher pack
 * when gifting, and posts the purchase at once; the screen's button posts it again. sendRequest
 * queues a Volley POST behind a loading dialog. handlePaymentResponse then either opens the gift
 * or success screen and finishes, or shows an AlertActivity message. ipgInfo and voucherPack are
 * set in onCreate and read by the later steps.
 */
package lk.ideahub.dapp.module.voucher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.atlinkcom.mydeals.R;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.bean.Voucher;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.dapp.module.bean.VoucherPurchaseParser;
import lk.ideahub.dapp.module.bean.VoucherPurchaseRequest;
import lk.ideahub.dapp.module.bean.VoucherPurchaseResponse;
import lk.ideahub.dapp.module.openIpg.IpgInfo;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class IpgMakePaymentActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Parsed once in onCreate, it supplies both the purchase request fields and the gift decision.
	 */
	private IpgInfo ipgInfo;
	/**
	 * Set only when gifting, and forwarded unchanged to SendGiftActivity.
	 */
	private VoucherPacks voucherPack;
	private String ipgInfoJson;
	private Context context;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_success:
			submitPayment();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipg_make_payment);
		context = this;
		setupToolbar();

		com.google.gson.Gson gson = new com.google.gson.Gson();
		// The extra holds IpgInfo as JSON text, which is rebuilt here with Gson.
		ipgInfoJson = getIntent().getStringExtra("ipg.bean.info");
		ipgInfo = gson.fromJson(ipgInfoJson, IpgInfo.class);

		if(ipgInfo.getShouldGift()) {
			Voucher voucher = getIntent().getParcelableExtra("intent_args_voucher");
			voucherPack = getIntent().getParcelableExtra("intent_args_voucher_pack");
		}
		// The purchase is posted as soon as the screen opens. The btn_success listener set in
		// setupToolbar lets the user post it again after a failure alert.
		submitPayment();
	}

	/**
	 * Parses the server JSON into a VoucherPurchaseResponse and picks the next step from its
	 * status. Success leads on and finishes this screen, failure shows the server's own message,
	 * and any other status or a parse error shows the generic unknown-error text.
	 */
	private void handlePaymentResponse(JSONObject response) {
		try {
			VoucherPurchaseResponse voucherResponse = new VoucherPurchaseParser().parse(response);

			String status = voucherResponse.getStatus();
			// Status is compared case-insensitively. A null status throws and lands in the catch
			// below, which shows the unknown error.
			if(status.equalsIgnoreCase("success")) {
				if(ipgInfo.getShouldGift()) {
					openGiftScreen(voucherResponse.getVoucherId());
				} else {
					Intent intent = new Intent(context, VoucherPurchaseSuccess.class);
					startActivity(intent);
				}
				// Finishing removes this screen, so back from the next screen does not land on it.
				finish();
			} else if (status.equalsIgnoreCase("failure")) {
				showAlert(voucherResponse.getMessage());
			} else {
				showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
			}
		} catch(Exception e) {
			Logger.log("I", "handleLoadMoreDealList error: " + e.toString());
			showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
		}
	}

	private void openGiftScreen(String voucherId) {
		// Without a voucher id from the server there is nothing to gift, so an alert is shown
		// instead. A non-numeric id shows the same alert.
		if(voucherId != null) {
			// Only the id is filled in. The gift screen receives this minimal Voucher together
			// with the pack read in onCreate.
			Voucher voucher = new Voucher();
			try {
				voucher.setVoucherId(Integer.parseInt(voucherId));
			} catch (NumberFormatException e) {
				showAlert("This voucher cannot gifted directly. Please use my voucher option");
				return;
			}
			Intent intent = new Intent(this, SendGiftActivity.class);
			intent.putExtra("intent_args_voucher", voucher);
			intent.putExtra("intent_args_voucher_pack", voucherPack);
			startActivity(intent);
		} else {
			showAlert("This voucher cannot gifted directly. Please use my voucher option");
		}
	}

	private void setupToolbar() {
		try {
			Toolbar toolBar = (Toolbar)findViewById(R.id.toolbar);
			assert toolBar != null;
			toolBar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
			toolBar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

		} catch (Exception e) {
			Logger.log("I", "Tool bar error: " + e.toString());
		}

		// Although it is set up here, this button posts the payment rather than performing a
		// toolbar action.
		Button btnSuccess = (Button) findViewById(R.id.btn_success);
		assert btnSuccess != null;
		btnSuccess.setOnClickListener(this);
	}

	private void submitPayment() {
		// Without stored customer data the request is not sent, and the not-signed-in alert is
		// shown instead.
		if(DappUtils.getCustomerData(context) != null) {
			VoucherPurchaseRequest request = new VoucherPurchaseRequest();
			// The app id is fixed; every other field is copied from the IpgInfo parsed in
			// onCreate.
			request.setAppId("V1");
			request.setBuyerMobileNumber(ipgInfo.getMobileNo());
			request.setPaymentOption(ipgInfo.getPaymentOptionId());
			request.setReserveId(ipgInfo.getReserveId());
			request.setVoucherPackId(ipgInfo.getVoucherPackId());
			request.setTransactionCode(ipgInfo.getTxnCode());

			sendRequest(new ApiRequestBuilder().voucherPurchase(request));
		} else {
			showAlert(context.getString(R.string.not_signed_in));
		}
	}

	/**
	 * Opens AlertActivity on top of this screen, passing the text under alertMessage; this screen
	 * stays open behind it.
	 */
	void showAlert(String alert) {
		Intent i = new Intent(context, AlertActivity.class);
		i.putExtra("alertMessage", alert);
		startActivity(i);
	}

	void sendRequest(ServiceRequest servicereq) {
		RequestQueue mQueue = AppController.getInstance().getRequestQueue();

		// Each callback dismisses the dialog first, before handling the result, so the dialog does
		// not cover the alert or the next screen.
		final LoadingDialog loadingDialog = LoadingDialog.show(context, "", getString(R.string.msg_please_wait), true);

		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, servicereq.getUrl(), servicereq.getBody(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response){
				Logger.log("I", "SUC " + response.toString());
				loadingDialog.dismiss();
				handlePaymentResponse(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				Logger.log("I", "Error ");
				loadingDialog.dismiss();
				// Timeouts and lost connections get the no-network message, and an HTTP 500 gets
				// the server message. Any other status, or an error with no response, gets the
				// unknown-error message.
				if(e instanceof TimeoutError || e instanceof com.android.volley.NoConnectionError) {
					Logger.log("I", "Connection time out or no internet connection");
					showAlert(context.getString(R.string.error_buy_voucher_error_no_network));
				} else {

					NetworkResponse response = e.networkResponse;
					if(response != null) {
						Logger.log("I", "Error code: " + response.statusCode);
						switch(response.statusCode){
							case 500:
								Logger.log("I", "Error 500");
								showAlert(context.getString(R.string.error_buy_retrieve_voucher_server));
								break;
							default:
								Logger.log("I", "Error unknown");
								showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
								break;
						}
					} else {
						Logger.log("I", "Error unexpected: ");
						showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
					}
				}
			}
		});
		// The DefaultRetryPolicy arguments are the initial timeout in milliseconds, the maximum
		// retries and the backoff multiplier, here 0, 1 and 1.
		jsonReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1f));
		mQueue.add(jsonReq);
	}
}
