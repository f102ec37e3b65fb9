/*
 * Lets the user pick a payment option for a voucher pack and reserves the pack with it. onCreate
 * rebuilds the pack and the backend's list of allowed payment methods from JSON extras and dims
 * all four options. It then enables those whose names match the labels from PaymentMethodLabels
 * and stores their method ids. A click on an enabled option posts a reserve request. A success
 * with code 300 passes the reserve id, pack and purchase details to VoucherConfirmPaymentActivity
 * and finishes, while other answers show an alert. Gift data read in onCreate is passed along only
 * when gifting was requested.
 */
package lk.ideahub.dapp.module.voucher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.atlinkcom.mydeals.R;

import java.util.ArrayList;

import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.bean.PaymentMethods;
import lk.ideahub.dapp.module.bean.ReserveVoucherParser;
import lk.ideahub.dapp.module.bean.ReserveVoucherRequest;
import lk.ideahub.dapp.module.bean.ReserveVoucherResponse;
import lk.ideahub.dapp.module.bean.Voucher;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.dapp.module.bean.payment.VoucherCommissionDetails;
import lk.ideahub.dapp.module.bean.payment.VoucherPaymentMethodsResponse;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class PaymentMethodActivity extends AppCompatActivity implements View.OnClickListener {

	private Context context;
	/**
	 * The raw pack JSON is kept so it can be forwarded unchanged to the confirm screen.
	 */
	private String vouchersData;
	private VoucherPacks voucherPacks;
	private Voucher voucher;
	private VoucherPaymentMethodsResponse paymentMethodList;

	/**
	 * These are the backend ids of the enabled options; each stays null unless a method with the
	 * matching name was listed.
	 */
	private String ezCashMethodId, starPointsMethodId, addToBillMethodId,
	openIpgMethodId;
	/**
	 * Supplies the option names that backend method names are matched against, and the name sent
	 * along with each reservation.
	 */
	private PaymentMethodLabels methodKeys;
	/**
	 * Set from the intent_args_should_gift extra, defaulting to false. When true, voucher and
	 * giftVoucherPack are read and later forwarded.
	 */
	private boolean shouldGift = false;
	private VoucherPacks giftVoucherPack;

	@Override
	public void onClick(View view) {
		// Each option sends its own stored method id and label. The overlays stay invisible until
		// onCreate finds the option in the backend list.
		switch (view.getId()) {
		case R.id.rly_clickable_ez:
			reserveVoucher(ezCashMethodId, methodKeys.getEzCash());
			break;
		case R.id.rly_clickable_star_points:
			reserveVoucher(starPointsMethodId, methodKeys.getStarPoints());

			break;
		case R.id.rly_clickable_add_to_bill:
			reserveVoucher(addToBillMethodId, methodKeys.getDialogBill());
			break;
		case R.id.rly_clickable_open_ipg:
			reserveVoucher(openIpgMethodId, methodKeys.getOpenIpg());
			break;
		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle active) {
		super.onCreate(active);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment_method);

		context = this;

		//get voucher packs object
		com.google.gson.Gson gson = new com.google.gson.Gson();
		vouchersData = getIntent().getStringExtra("VouchersData");
		voucherPacks = gson.fromJson(vouchersData,
				VoucherPacks.class);

		//get available payment methods
		String availablePayments = getIntent().getStringExtra("PaymentMethods");
		// The method list arrives as JSON text in the PaymentMethods extra; it is parsed here and
		// walked at the end of onCreate.
		paymentMethodList = gson.fromJson(availablePayments,
				VoucherPaymentMethodsResponse.class);

		//check for gifting
		shouldGift = getIntent().getBooleanExtra("intent_args_should_gift", false);
		if(shouldGift) {
			voucher = getIntent().getParcelableExtra(
					"intent_args_voucher");
			giftVoucherPack = getIntent().getParcelableExtra(
					"intent_args_voucher_pack");
		}

		//initialize action bar
		try {
			Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
			assert toolBar != null;
			toolBar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
			toolBar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

		} catch (Exception e) {
			Logger.log("I", "Error initializing tool bar");
		}

		//initialize views and click listeners
		RelativeLayout rlyEZCash = (RelativeLayout) findViewById(R.id.rly_ez_cash);
		// Every option starts disabled, with its clickable overlay invisible and its row drawn at
		// 20% opacity. Only options named by the backend are later shown at full opacity with
		// their overlay made visible.
		RelativeLayout rlyClickableEZ = (RelativeLayout) findViewById(R.id.rly_clickable_ez);
		assert rlyClickableEZ != null;
		rlyClickableEZ.setVisibility(View.INVISIBLE);
		rlyClickableEZ.setOnClickListener(this);
		assert rlyEZCash != null;
		rlyEZCash.setAlpha((float) 0.20);

		RelativeLayout rlyStarPoints = (RelativeLayout) findViewById(R.id.rly_star_points);
		RelativeLayout rlyClickableStar = (RelativeLayout) findViewById(R.id.rly_clickable_star_points);
		assert rlyClickableStar != null;
		rlyClickableStar.setVisibility(View.INVISIBLE);
		rlyClickableStar.setOnClickListener(this);
		assert rlyStarPoints != null;
		rlyStarPoints.setAlpha((float) 0.20);

		RelativeLayout rlyAddToBill = (RelativeLayout) findViewById(R.id.rly_add_to_bill);
		RelativeLayout rlyClickableBill = (RelativeLayout) findViewById(R.id.rly_clickable_add_to_bill);
		assert rlyClickableBill != null;
		rlyClickableBill.setVisibility(View.INVISIBLE);
		rlyClickableBill.setOnClickListener(this);
		assert rlyAddToBill != null;
		rlyAddToBill.setAlpha((float) 0.20);

		RelativeLayout rlyOpenIpg = (RelativeLayout) findViewById(R.id.rly_open_ipg);
		RelativeLayout rlyClickableIpg = (RelativeLayout) findViewById(R.id.rly_clickable_open_ipg);
		assert rlyClickableIpg != null;
		rlyClickableIpg.setVisibility(View.INVISIBLE);
		rlyClickableIpg.setOnClickListener(this);
		assert rlyOpenIpg != null;
		rlyOpenIpg.setAlpha((float) 0.20);

		//allow payment methods based on backend response
		ArrayList<PaymentMethods> payMethodList = paymentMethodList.getPaymentMethodList();
		methodKeys = new PaymentMethodLabels();

		// Names are compared case-insensitively, so a backend name in upper case still enables the
		// matching option. Null entries and names that match no label are skipped. If the same
		// name appears twice, the later entry's id replaces the earlier one.
		for (int i = 0; i < payMethodList.size(); i++) {
			PaymentMethods method = payMethodList.get(i);
			if(method != null) {
				String paymentMethod = method.getName();
				String paymentMethodId = method.getPaymentMethodId();
				if(methodKeys.getEzCash().equalsIgnoreCase(paymentMethod)) {
					rlyEZCash.setVisibility(View.VISIBLE);
					rlyClickableEZ.setVisibility(View.VISIBLE);
					rlyEZCash.setAlpha((float) 1.0);
					ezCashMethodId = paymentMethodId;
				} else if (methodKeys.getStarPoints().equalsIgnoreCase(paymentMethod)) {
					rlyStarPoints.setVisibility(View.VISIBLE);
					rlyClickableStar.setVisibility(View.VISIBLE);
					rlyStarPoints.setAlpha((float) 1.0);
					starPointsMethodId = paymentMethodId;
				} else if (methodKeys.getDialogBill().equalsIgnoreCase(paymentMethod)) {
					rlyAddToBill.setVisibility(View.VISIBLE);
					rlyClickableBill.setVisibility(View.VISIBLE);
					rlyAddToBill.setAlpha((float) 1.0);
					addToBillMethodId = paymentMethodId;
				}  else if (methodKeys.getOpenIpg().equalsIgnoreCase(paymentMethod)) {
					rlyOpenIpg.setVisibility(View.VISIBLE);
					rlyClickableIpg.setVisibility(View.VISIBLE);
					rlyOpenIpg.setAlpha((float) 1.0);
					openIpgMethodId = paymentMethodId;
				}
			}
		}
	}

	/**
	 * Builds a reserve request from the pack id and the chosen method id; the label goes only to
	 * the confirm screen.
	 */
	private void reserveVoucher(String methodId, String methodName) {
		ReserveVoucherRequest request = new ReserveVoucherRequest();
		request.setVoucherPackId(voucherPacks.getVoucherPackId());
		request.setPaymentOption(methodId);

		sendRequest(new ApiRequestBuilder().reserveVoucher(request), methodId, methodName);
	}

	void showAlert(String alert) {
		Intent i = new Intent(context, AlertActivity.class);
		i.putExtra("alertMessage", alert);
		startActivity(i);
	}

	void sendRequest(ServiceRequest servicereq, final String paymentMethod, final String paymentMethodName) {
		RequestQueue mQueue = AppController.getInstance().getRequestQueue();

		// Each callback dismisses the loading dialog first, so the alert or next screen opens
		// without it.
		final LoadingDialog loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);

		JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, servicereq.getUrl(), servicereq.getBody(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response){
				Logger.log("I", "SUC " + response.toString());
				loadingDialog.dismiss();
				handleReserveResponse(response, paymentMethod, paymentMethodName);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				Logger.log("I", "Error ");
				loadingDialog.dismiss();
				// Timeouts and lost connections map to the no-network deals message, and an HTTP
				// 500 to the server message. Any other status, or a missing response, maps to the
				// unknown message.
				if(e instanceof TimeoutError || e instanceof com.android.volley.NoConnectionError) {
					Logger.log("I", "Connection time out or no internet connection");
					showAlert(context.getString(R.string.error_deals_error_no_network));
				} else {

					NetworkResponse response = e.networkResponse;
					if(response != null) {
						Logger.log("I", "Error code: " + response.statusCode);
						switch(response.statusCode){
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
		// The arguments are the initial timeout in milliseconds, the maximum retries and the
		// backoff multiplier: 0, 1 and 1.
		jsonReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(0, 1, 1f));
		mQueue.add(jsonReq);
	}

	/**
	 * Expects a status and, on success, a code from ReserveVoucherParser; a null in either throws
	 * and is handled by the catch below.
	 */
	void handleReserveResponse(JSONObject response, String paymentMethodId, String paymentMethodName) {
		try {
			ReserveVoucherResponse reservedResponse = new ReserveVoucherParser().parse(response);
			String status = reservedResponse.getStatus();
			if(status.equalsIgnoreCase("success")) {
				String code = reservedResponse.getCode();
				// Code 300 is the only code that moves on to the confirm screen. Code 309 shows
				// the server's message, and any other code under a success status leaves this
				// screen as it is, with no alert.
				if(code.equalsIgnoreCase("300")) {
					VoucherCommissionDetails cDetails = reservedResponse.getPurchaseDetails();
					com.google.gson.Gson gson = new com.google.gson.Gson();
					// The purchase details are serialized back to JSON so they travel as a plain
					// string extra.
					String purchaseDetails = gson.toJson(cDetails);

					Intent intent = new Intent(context, VoucherConfirmPaymentActivity.class);
					intent.putExtra("V_PACK_ID", voucherPacks.getVoucherPackId());
					intent.putExtra("P_METHOD_ID", paymentMethodId);
					intent.putExtra("P_METHOD", paymentMethodName);
					intent.putExtra("P_RES_ID", reservedResponse.getReserveId());
					intent.putExtra("VouchersData", vouchersData);
					intent.putExtra("PURCHASE_DETAILS", purchaseDetails);
					// Gift extras go along only when gifting was requested; otherwise the confirm
					// screen receives none of the three keys.
					if(shouldGift) {
						intent.putExtra("intent_args_voucher", voucher);
						intent.putExtra("intent_args_voucher_pack", giftVoucherPack);
						intent.putExtra("intent_args_should_gift", shouldGift);
					}
					startActivity(intent);
					// Finishing removes the option list, so back from the confirm screen skips it.
					finish();
				} else if(code.equalsIgnoreCase("309")) {
					showAlert(reservedResponse.getMessage());
				}
			} else if (status.equalsIgnoreCase("failure")) {
				// An explicit failure shows the server's message, while any other status shows the
				// reserve no-network error text.
				showAlert(reservedResponse.getMessage());
			} else {
				showAlert(context.getString(R.string.error_reserve_voucher_error_no_network));
			}
		} catch(Exception e) {
			// Parse errors, and null status or code, are logged and show the unknown error
			// message. The loading dialog is already gone.
			Logger.log("E", "handleDealList error: " + e.toString());
			showAlert(context.getString(R.string.error_deals_error_unknown));
		}
	}
}
