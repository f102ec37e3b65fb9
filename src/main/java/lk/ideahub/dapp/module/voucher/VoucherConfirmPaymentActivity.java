/*
 * Shows the confirmation screen for a voucher pack purchase and sends the chosen payment to the
 * server. onCreate reads the pack, the commission figures, the ids, the payment method label and
 * the gift flag from the launching intent into fields, then fills the summary views. A buy click
 * picks a path by payment method: the card path sends a transaction-init request and opens
 * OpenIpgActivity, and every other method sends a direct purchase request and then opens the
 * success or gift screen. Cancel, back and the toolbar arrow all send a release request for the
 * reservation, and every failure is shown through AlertActivity.
 */
package lk.ideahub.dapp.module.voucher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.Voucher;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.dapp.module.bean.VoucherPurchaseParser;
import lk.ideahub.dapp.module.bean.VoucherPurchaseRequest;
import lk.ideahub.dapp.module.bean.VoucherPurchaseResponse;
import lk.ideahub.dapp.module.bean.payment.VoucherCommissionDetails;
import lk.ideahub.dapp.module.bean.payment.VoucherReleaseParser;
import lk.ideahub.dapp.module.bean.payment.VoucherReleaseRequest;
import lk.ideahub.dapp.module.bean.payment.VoucherReleaseResponse;
import lk.ideahub.dapp.module.bean.payment.VoucherReserveRequest;
import lk.ideahub.dapp.module.openIpg.IpgInfo;
import lk.ideahub.dapp.module.openIpg.OpenIpgActivity;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceCaller;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

/**
 * The buy button and the cancel text both route their clicks to this activity's onClick, so those
 * two view ids are the only cases it handles.
 */
public class VoucherConfirmPaymentActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Voucher pack id from the "V_PACK_ID" extra, sent unchanged in the reserve request, the
     * purchase request and the IpgInfo payload.
     */
    private String voucherPackId;
    /**
     * Reservation id from the "P_RES_ID" extra; it is sent as reserveId by the purchase, init and
     * release requests alike.
     */
    private String resourceId;
    /**
     * Payment option id sent to the server, as distinct from paymentMethod, which is only a label
     * compared against PaymentMethodLabels.
     */
    private String paymentMethodId;
    /**
     * Label that picks both the icon shown in onCreate and the request sent in proceedPayment; it
     * must be supplied, since equalsIgnoreCase is called on it directly.
     */
    private String paymentMethod;
    private Context context;
    /**
     * When true, a completed purchase opens SendGiftActivity instead of VoucherPurchaseSuccess; it
     * is also forwarded to the card flow inside IpgInfo.
     */
    private boolean shouldGift = false;
    /**
     * Source of the payment method labels that paymentMethod is compared with, case-insensitively.
     */
    private PaymentMethodLabels paymentMethods;
    /**
     * Assigned only when the gift flag is set, so it stays null on the plain purchase path and is
     * then passed to OpenIpgActivity as null.
     */
    private VoucherPacks voucherPack;

    /**
     * Stays "0" unless the commission details supply a customer payment, in which case onCreate
     * overwrites it; both request paths send whatever value it holds.
     */
    private String purchaseAmount = "0";


    /**
     * Opens the gift screen for the bought voucher, or shows an alert when the server returned no
     * usable id.
     */
    private void startGift(String voucherId) {
        if (voucherId != null) {
            Voucher voucher = new Voucher();
            // A non-numeric id shows the same alert as a null one.
            try {
                // The id arrives as a string but the Voucher bean holds an int; for example "123"
                // becomes 123, while "12a" throws and takes the catch branch.
                voucher.setVoucherId(Integer.parseInt(voucherId));
            } catch (NumberFormatException e) {
                showAlert("This voucher cannot gifted directly. Please use my voucher option");
                return;
            }
            // The pack passed on here is the one read from the intent in onCreate, which is set
            // because this method is reached only when shouldGift is true.
            Intent intent = new Intent(this, SendGiftActivity.class);
            intent.putExtra("intent_args_voucher",voucher);
            intent.putExtra("intent_args_voucher_pack",voucherPack);
            startActivity(intent);
        } else {
            showAlert("This voucher cannot gifted directly. Please use my voucher option");
        }
    }

    /**
     * Parses the direct purchase reply and, on a completed purchase, opens either the gift flow or
     * the success screen. Parse errors and a null status or code are logged and show an alert.
     */
    private void handleBuyResponse(JSONObject response) {
        try {
            VoucherPurchaseParser p = new VoucherPurchaseParser();
            VoucherPurchaseResponse loginResponse = p.parse(response);
            String status = loginResponse.getStatus();

            // Status, code and message all come from the parser; a null status or code throws here
            // and is caught by the outer catch.
            if (status.equalsIgnoreCase("success")) {
                String code = loginResponse.getCode();
                // On a success status, code 320 or 327 counts as a completed purchase, and any
                // other code shows the server message.
                if(code.equalsIgnoreCase("320") || code.equalsIgnoreCase("327")) {
                    if(shouldGift) {
                        // Intent gift
                        String voucherId = loginResponse.getVoucherId();
                        startGift(voucherId);
                    } else {
                        Intent intent = new Intent(context, VoucherPurchaseSuccess.class);
                        startActivity(intent);
                    }
                    // This runs after startGift even when startGift only showed an alert, so the
                    // confirmation screen closes either way and the alert stays on top.
                    finish();
                } else {
                    showAlert(loginResponse.getMessage());
                }
            } else if (status.equalsIgnoreCase("failure")) {
                String code = loginResponse.getCode();
                // A failure status with code 327 still counts as a completed purchase and follows
                // the same path as success; because the comparisons ignore case, "FAILURE" with
                // "327" qualifies too.
                if(code.equalsIgnoreCase("327")) {
                    if(shouldGift) {
                        // Intent gift
                        String voucherId = loginResponse.getVoucherId();
                        startGift(voucherId);
                    } else {
                        Intent intent = new Intent(context, VoucherPurchaseSuccess.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    showAlert(loginResponse.getMessage());
                }
            } else
                showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
        } catch (Exception ex) {
            // Any parse or null error lands here and shows the generic unknown-server alert
            // instead of a server message.
            Logger.log("I", "handleLoadMoreDealList error: " + ex.toString());
            showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
        }
    }

    /**
     * Handles the reply to the transaction-init request: on success it hands the payment to
     * OpenIpgActivity, otherwise it shows the server message or a generic alert.
     */
    private void handlePaymentInitResponse(JSONObject response) {
        try {
            VoucherReleaseParser p = new VoucherReleaseParser();
            VoucherReleaseResponse resp = p.parse(response);
            String status = resp.getStatus();

            // Only a success reply carries the transaction code that IpgInfo needs to continue the
            // card payment.
            if (status.equalsIgnoreCase("success")) {
                Customer customer = DappUtils.getCustomerData(context);
                String customerPhone = DappUtils.getCustomerPhone(customer);
                IpgInfo ipgInfo = new IpgInfo();
                ipgInfo.setMobileNo(customerPhone);
                // purchaseAmount, paymentMethodId, resourceId, shouldGift and voucherPackId all
                // come from the fields set in onCreate; only the transaction code comes from this
                // reply.
                ipgInfo.setPurchaseValue(purchaseAmount);
                ipgInfo.setPaymentOptionId(paymentMethodId);
                ipgInfo.setReserveId(resourceId);
                ipgInfo.setShouldGift(shouldGift);
                ipgInfo.setTxnCode(resp.getTransactionCode());
                ipgInfo.setVoucherPackId(voucherPackId);
                Gson gson = new Gson();
                // IpgInfo travels to the next screen as a JSON string under "ipg.bean.info", not
                // as a Parcelable, so its fields must be ones Gson can serialize.
                String data = gson.toJson(ipgInfo);
                Intent intent = new Intent(context, OpenIpgActivity.class);
                intent.putExtra("intent_args_voucher_pack", voucherPack);
                intent.putExtra("ipg.bean.info", data);
                startActivity(intent);
                // The confirmation screen closes once the card screen has been started, so
                // pressing back there does not return here.
                finish();
            } else if (status.equalsIgnoreCase("failure")) {
                showAlert(resp.getMessage());
            } else
                showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
        } catch (Exception ex) {
            Logger.log("I", "handleLoadMoreDealList error: " + ex.toString());
            showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
        }
    }

    /**
     * Builds one of two requests from the stored fields, chosen by whether paymentMethod matches
     * the card label.
     */
    private void proceedPayment() {
        Customer customer = DappUtils.getCustomerData(context);
        // Without saved customer data neither request is sent, and only the not-signed-in alert is
        // shown.
        if(customer != null) {
            // The card method first reserves the transaction on the server; the purchase itself
            // then finishes in OpenIpgActivity.
            if (paymentMethod.equalsIgnoreCase(paymentMethods.getOpenIpg())) {
                // BUY VOUCHER PROCESS
                VoucherReserveRequest t = new VoucherReserveRequest();
                t.setCustomerId(customer.getCustomerId());
                t.setPurchaseValue(purchaseAmount);
                t.setReserveId(resourceId);
                t.setVoucherPackId(voucherPackId);
                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                ServiceRequest request = apiRequestBuilder.initiateVoucherTransaction(t);
                sendPaymentInitRequest(request);
            } else {
                // Every other method buys directly using the customer's first phone number as the
                // buyer mobile.
                String mob = customer.getPhone1();
                Logger.log("I", "MOB: " + mob);
                // The number is sent without the country prefix; replace removes every "+94" in
                // the string, not just a leading one, so "+94" followed by nine digits becomes
                // those nine digits.
                if (mob.contains("+94")) {
                    mob = mob.replace("+94", "");
                }
                Logger.log("I", "MOB: " + mob);
                VoucherPurchaseRequest t = new VoucherPurchaseRequest();
                // The app id is a fixed literal sent with every direct purchase.
                t.setAppId("V1");
                t.setBuyerMobileNumber(mob);
                t.setPaymentOption(paymentMethodId);
                t.setReserveId(resourceId);
                t.setVoucherPackId(voucherPackId);

                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                ServiceRequest request = apiRequestBuilder.voucherPurchase(t);
                sendPurchaseRequest(request);
            }
        } else {
            showAlert(context.getString(R.string.not_signed_in));
        }
    }

    /**
     * Asks the server to release the reservation held under resourceId; this method does not close
     * the screen itself.
     */
    private void cancelPurchase() {
        VoucherReleaseRequest t = new VoucherReleaseRequest();
        t.setReserveId(resourceId);
        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        ServiceRequest request = apiRequestBuilder.releaseVoucher(t);
        ServiceCaller caller = new ServiceCaller();
        // The request is sent through ServiceCaller along with this activity, and nothing here
        // waits for its reply.
        caller.callVoucherConfirmPayment(request, this);
    }

    /**
     * Starts AlertActivity on top of this screen without finishing it, so the user returns here
     * after the alert is dismissed.
     */
    void showAlert(String reason) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("alertMessage", reason);
        startActivity(intent);
    }
    // Send purchase request
    void sendPurchaseRequest(ServiceRequest request) {
        // Sends the direct purchase request through the shared Volley queue, with a blocking
        // progress dialog shown until a reply or an error arrives.
        RequestQueue mRequestQueue = AppController.getInstance().getRequestQueue();
        final LoadingDialog loadingDialog = LoadingDialog.show(context, "", getString(R.string.msg_please_wait), true);

        String url = request.getUrl();


        // Method 1 is Volley's POST; the url and JSON body come from the ServiceRequest built in
        // proceedPayment.
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                1, url, request.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        // The dialog is dismissed before the reply is handled, in both the success
                        // and the error listener, so it never stays open past the request.
                        loadingDialog.dismiss();
                        handleBuyResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                loadingDialog.dismiss();
                // A timeout or missing connection gets the no-network message; any other error is
                // sorted by its HTTP status below.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    // Network time out error/No network
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_buy_voucher_error_no_network));
                } else {
                    // Errors without an HTTP reply have a null networkResponse and fall to the
                    // unexpected branch.
                    NetworkResponse err = error.networkResponse;
                    if (err != null) {
                        Logger.log("I", "Error code: " + err.statusCode);
                        switch (err.statusCode) {
                            // Only status 500 gets its own message; for example a 404 or 503 shows
                            // the generic unknown-server alert.
                            case 500: {
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_buy_retrieve_voucher_server));
                                break;
                            }

                            default: {
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
                                break;
                            }

                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));

                    }
                }
            }

        });

        // With a backoff multiplier of 1f, each retry adds 0 × 1 to the timeout, so every attempt
        // keeps this same 0 value.
        int socketTimeout = 0;

        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1f);
        jsonReq.setRetryPolicy(policy);
        // The request runs asynchronously; this method returns at once, and the listeners above
        // deliver the outcome.
        mRequestQueue.add(jsonReq);
    }

    /**
     * Closes the screen whatever the reply holds; the response argument is not read.
     */
    public void handleRefresh(JSONObject response) {
        try {
            finish();
        } catch (Exception ex) {
            Logger.log("I", "handleRefresh error: " + ex.toString());
        }
    }

    /**
     * Same request, dialog and error handling as sendPurchaseRequest, but a successful reply goes
     * to handlePaymentInitResponse.
     */
    void sendPaymentInitRequest(ServiceRequest request) {
        RequestQueue mRequestQueue = AppController.getInstance().getRequestQueue();
        final LoadingDialog loadingDialog = LoadingDialog.show(context, "", getString(R.string.msg_please_wait), true);

        String url = request.getUrl();
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                1, url, request.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        loadingDialog.dismiss();
                        // Unlike the purchase path, a success reply here leads to the card payment
                        // screen rather than to completion.
                        handlePaymentInitResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                loadingDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    // Network time out error/No network
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_buy_voucher_error_no_network));
                } else {
                    NetworkResponse err = error.networkResponse;
                    if (err != null) {
                        Logger.log("I", "Error code: " + err.statusCode);
                        switch (err.statusCode) {
                            case 500: {
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_buy_retrieve_voucher_server));
                                break;
                            }

                            default: {
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));
                                break;
                            }

                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_buy_retrieve_voucher_server_unknown));

                    }
                }
            }

        });

        // The same zero timeout, default retry count and multiplier of 1 as the purchase request.
        int socketTimeout = 0;

        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1f);
        jsonReq.setRetryPolicy(policy);
        mRequestQueue.add(jsonReq);
    }



    /**
     * super.onBackPressed is not called, so back does not close the screen directly; it only sends
     * the release request.
     */
    @Override
    public void onBackPressed() {
        cancelPurchase();
    }

    /**
     * Buy and cancel are the only views registered with this listener in onCreate; the toolbar
     * arrow uses its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy: {
                proceedPayment();
                break;
            }
            case R.id.tv_cancel: {
                cancelPurchase();
                break;
            }
            // Any other id does nothing.
            default: {

                break;
            }
        }
    }

    /**
     * Reads all purchase state from the intent before any view is filled, because the icon and the
     * commission row depend on paymentMethod.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, since features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_voucher_confirm_payment);
        // The context field is read by the handlers and request methods, so it must be set before
        // any of them can run.
        context = this;
        Resources res =  getResources();
        paymentMethods = new PaymentMethodLabels();
        Gson gson = new Gson();
        // Both objects arrive as JSON strings; a missing extra gives null here, and every later
        // use of them sits inside a try block.
        VoucherPacks vPack = gson.fromJson(getIntent().getStringExtra("VouchersData"), VoucherPacks.class);
        VoucherCommissionDetails commissionDetails = gson.fromJson(getIntent().getStringExtra("PURCHASE_DETAILS"), VoucherCommissionDetails.class);
        // These four ids and the label are read once here and kept in fields for proceedPayment,
        // the response handlers and cancelPurchase.
        voucherPackId = getIntent().getStringExtra("V_PACK_ID");
        resourceId = getIntent().getStringExtra("P_RES_ID");
        paymentMethodId = getIntent().getStringExtra("P_METHOD_ID");
        paymentMethod = getIntent().getStringExtra("P_METHOD");
        shouldGift = getIntent().getBooleanExtra("intent_args_should_gift",false);
        // Parcelable extras are read only for gifting; the local voucher is not used afterwards,
        // and voucherPack keeps the pack for the gift screen.
        if(shouldGift) {
            Voucher voucher = getIntent().getParcelableExtra("intent_args_voucher");
            voucherPack = getIntent().getParcelableExtra("intent_args_voucher_pack");
        }

        // If the toolbar is missing or its icon cannot be set, the error is only logged, and the
        // screen works without the arrow.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            assert toolbar != null;
            toolbar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelPurchase();
                }
            });
        } catch (Exception ex) {
            Logger.log("I", "Tool bar error: " + ex.toString());
        }

        Button btnBuy = (Button) findViewById(R.id.btn_buy);
        // Java assert statements run only when assertions are enabled; otherwise a missing view
        // shows up as a NullPointerException on first use.
        assert btnBuy != null;
        btnBuy.setOnClickListener(this);

        ImageView imgPayMode = (ImageView) findViewById(R.id.img_pay_mode);
        assert  imgPayMode != null;
        // The icon starts hidden and is shown only for the four known payment labels, so an
        // unknown label leaves it hidden.
        imgPayMode.setVisibility(View.GONE);

        TextView tvVoucherName = (TextView) findViewById(R.id.tv_voucher_name);
        assert tvVoucherName != null;

        TextView tvValidTo = (TextView) findViewById(R.id.tv_valid_to);
        assert tvValidTo != null;

        TextView tvVoucherWorth = (TextView) findViewById(R.id.tv_worth);
        assert tvVoucherWorth != null;

        TextView tvPurchaseAmount = (TextView) findViewById(R.id.tv_purchase_worth);
        assert tvPurchaseAmount != null;

        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        assert tvCancel != null;
        tvCancel.setOnClickListener(this);


        TextView tvConcierge = (TextView) findViewById(R.id.tv_concierge);
        assert tvConcierge != null;

        LinearLayout laytax_commission = (LinearLayout) findViewById(R.id.lay_tax_commission);
        assert laytax_commission != null;
        // The commission row starts hidden and is shown only for eZ cash and add-to-bill, and only
        // when both the rate and the value are present.
        laytax_commission.setVisibility(View.GONE);

        TextView tvTaxCommissionDescription = (TextView) findViewById(R.id.tax_commission_description);
        assert  tvTaxCommissionDescription != null;

        TextView tvTaxCommissionValue = (TextView) findViewById(R.id.tax_commission_amount);
        assert  tvTaxCommissionValue != null;

        // Set payment mode icon
        if(paymentMethod.equalsIgnoreCase(paymentMethods.getEzCash())) {
            imgPayMode.setVisibility(View.VISIBLE);
            imgPayMode.setBackgroundResource(R.drawable.pay_ez);
            laytax_commission.setVisibility(View.VISIBLE);
            try {
                // If commissionDetails is null, this call throws, and the catch below hides the
                // row again.
                String commissionRate = commissionDetails.getEzCashCommissionRate();
                String commissionamount = commissionDetails.getEzCashCommissionValue();
                if(commissionamount != null && commissionRate != null) {
                    // The format string receives three arguments: the method name, the rate and a
                    // percent sign; the amount is shown separately with an "Rs " prefix.
                    tvTaxCommissionDescription.setText(String.format(res.getString(R.string.tax_commission_fee),"eZ cash",commissionRate,"%"));
                    tvTaxCommissionValue.setText("Rs " + DappUtils.formatCurrency(commissionamount));
                } else {
                    laytax_commission.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger.log("I", e.toString());
                laytax_commission.setVisibility(View.GONE);
            }

        } else if (paymentMethod.equalsIgnoreCase(paymentMethods.getStarPoints())) {
            // Star points show an icon but no commission row.
            imgPayMode.setVisibility(View.VISIBLE);
            imgPayMode.setBackgroundResource(R.drawable.pay_starpoint);
        } else if (paymentMethod.equalsIgnoreCase(paymentMethods.getDialogBill())) {
            imgPayMode.setVisibility(View.VISIBLE);
            imgPayMode.setBackgroundResource(R.drawable.add_to_bill);
            laytax_commission.setVisibility(View.VISIBLE);
            // Set commission
            try {
                String commissionRate = commissionDetails.getAddToBillCommissionRate();
                String commissionamount = commissionDetails.getAddToBillCommissionValue();
                if(commissionamount != null && commissionRate != null) {
                    tvTaxCommissionDescription.setText(String.format(res.getString(R.string.tax_commission_fee),"Add to bill",commissionRate,"%"));
                    tvTaxCommissionValue.setText("Rs " + DappUtils.formatCurrency(commissionamount));
                } else {
                    laytax_commission.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger.log("I", e.toString());
                laytax_commission.setVisibility(View.GONE);
            }
        } else if (paymentMethod.equalsIgnoreCase(paymentMethods.getOpenIpg())) {
            imgPayMode.setVisibility(View.VISIBLE);
            imgPayMode.setBackgroundResource(R.drawable.pay_card);
        }

        // Each field below has its own try block, so a null vPack or a formatting error leaves
        // only that view at its layout default.
        try {
            String vpackName = vPack.getName();
            if(vpackName != null) {
                tvVoucherName.setText(vpackName);
            } else  tvVoucherName.setText("");
        } catch (Exception e) {
            Logger.log("I", e.toString());
        }

        try {
            String validTo = vPack.getValidTo();
            Logger.log("I", "To: " + validTo);
            if(validTo != null) {
                // A null from the date formatter clears the text instead of showing the raw server
                // value.
                String validDate = DappUtils.formatDateString(validTo);
                if(validDate != null) {
                    tvValidTo.setText(validDate);
                } else  tvValidTo.setText("");

            } else  tvValidTo.setText("");
        } catch (Exception e) {
            Logger.log("I", e.toString());
        }

        // The worth is shown with an "Rs " prefix after formatting, and an empty string if it is
        // missing or cannot be formatted.
        try {
            String worth = vPack.getVoucherWorth();
            if(worth != null) {
                String formattedWorth = DappUtils.formatCurrency(worth);
                if(formattedWorth != null) {
                    tvVoucherWorth.setText("Rs " + formattedWorth);
                } else  tvVoucherWorth.setText("");
            } else  tvVoucherWorth.setText("");
        } catch (Exception e) {
            Logger.log("I", e.toString());
        }
        try {
            // This local value shadows the field; the field is updated only when the value is
            // non-null, before it is formatted.
            String purchaseAmount = commissionDetails.getVoucherCustomerPayment();
            if(purchaseAmount != null) {
                // The raw, unformatted amount is stored because it is sent to the server as the
                // purchase value, while only the formatted copy is displayed.
                this.purchaseAmount = purchaseAmount;
                String formattedAmount = DappUtils.formatCurrency(purchaseAmount);
                if(formattedAmount != null) {
                    tvPurchaseAmount.setText("Rs " + formattedAmount);
                } else  tvPurchaseAmount.setText("");
            } else  tvPurchaseAmount.setText("");
        } catch (Exception e) {
            Logger.log("I", e.toString());
        }

        // The concierge fee is display-only and is not sent in any request from this screen.
        try {
            String conciergeFee = commissionDetails.getVoucherConciergeValue();
            if(conciergeFee != null) {
                String formattedCon = DappUtils.formatCurrency(conciergeFee);
                if(formattedCon != null) {
                    tvConcierge.setText("Rs " + formattedCon);
                } else  tvConcierge.setText("");
            } else  tvConcierge.setText("");
        } catch (Exception e) {
            Logger.log("I", e.toString());
        }
    }
}
