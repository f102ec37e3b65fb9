/*
 * Shows one voucher pack, or a voucher the customer already bought, and handles the buy, gift and
 * call actions. onCreate reads the pack as JSON and the optional purchased voucher from the
 * intent, then fills each text view through its own show method. Whether voucher is null decides
 * which buttons appear and whether the pin is shown. Buying, or gifting an unbought pack, sends a
 * payment-methods request, and handlePaymentResponse turns such a reply into the payment screen or
 * an alert. Calling goes through a runtime CALL_PHONE permission round trip before dialing, and a
 * broadcast receiver hides the gift button once a gift of this voucher completes.
 */
package lk.ideahub.dapp.module.voucher;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.common.DateUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivitySignIn;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.Merchant;
import lk.ideahub.dapp.module.bean.Voucher;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.dapp.module.bean.payment.VoucherPackRequest;
import lk.ideahub.dapp.module.bean.payment.VoucherPaymentMethodsParser;
import lk.ideahub.dapp.module.bean.payment.VoucherPaymentMethodsResponse;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceCaller;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class VoucherDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Prefix for log lines: the class's simple name followed by ": ".
     */
    private final String tag = this.getClass().getSimpleName() + ": ";
    private Button callButton, buyButton, giftButton, callButtonHidden, buyButtonHidden, giftButtonHidden;
    private TextView pinText, pinLabel, nameText, shortDescriptionText, descriptionText, worthText, purchaseValueText, validityText, merchantNameText;
    private NetworkImageView imageView;
    /**
     * Static, so one loader is shared by every instance; showImage fills it from AppController the
     * first time it finds it null.
     */
    public static ImageLoader imageLoader;
    private Context context;
    /**
     * Voucher the customer already owns, read as a parcelable extra; null when the screen shows a
     * pack not yet bought, which turns the gift button into a purchase-then-gift path and keeps
     * the pin hidden.
     */
    private Voucher voucher;
    /**
     * Pack parsed from the VouchersData JSON; every show method reads from it and, if it is null,
     * catches the resulting exception and hides its view.
     */
    private VoucherPacks voucherPack;
    /**
     * vouchersJson keeps the raw JSON so it can be forwarded unchanged to the payment screen;
     * phoneNumber is chosen by setupCallButton and read by makeCall.
     */
    private String vouchersJson, phoneNumber;

    /**
     * This is for check if gift completed and refresh UI so user cannot gift twice
     */
    private BroadcastReceiver giftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("I", tag + "BC received");
            // An absent extra yields 0, which the check below treats as no voucher id, so nothing
            // changes.
            int giftedVoucherId = intent.getIntExtra("bdl_dapp_voucher_id", 0);
            Logger.log("I", "Gifted voucher id:" + giftedVoucherId);
            if (giftedVoucherId != 0) {
                try {
                    // When this screen shows an unbought pack, voucher is null and the exception
                    // thrown here is caught and logged below.
                    int myVoucherId = voucher.getVoucherId();
                    Logger.log("I", "Current voucher id:" + myVoucherId);
                    // Only a matching id changes the buttons; a gift of some other voucher leaves
                    // this screen as it is.
                    if (giftedVoucherId == myVoucherId) {
                        //update UI
                        giftButton.setVisibility(View.GONE);//since it is gifted this shoud be hidden
                        giftButtonHidden.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.log("I", "Error " + e);
                }
            }
        }
    };

    /**
     * Logged in means a stored customer exists with both a phone number and a customer id. If
     * either is null, the user counts as logged out.
     */
    private boolean isLoggedIn() {
        boolean status = false;
        Customer customer = DappUtils.getCustomerData(context);
        if (customer != null) {
            if (customer.getPhone1() != null && customer.getCustomerId() != null) {
                status = true;
            }
        }
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must hold.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voucher_detail);
        context = VoucherDetailActivity.this;
        // Registered once, and unregistered in onDestroy, so that returning from gifting hides the
        // gift button. The action string must equal the one the broadcast is sent with.
        IntentFilter filter = new IntentFilter();
        filter.addAction("lk.ideahub.dapp.voucher.gift.receive");
        registerReceiver(giftReceiver, filter);

        // A failure while setting up the toolbar is only logged; the rest of onCreate still runs.
        try {

            //Toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            assert toolbar != null;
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

        //GSON
        Gson gson = new Gson();
        //Parse data
        vouchersJson = getIntent().getStringExtra("VouchersData");
        voucher = getIntent().getParcelableExtra("data_purchased_voucher");
        // If the VouchersData extra is missing, Gson returns null for a null string, leaving
        // voucherPack null.
        voucherPack = gson.fromJson(vouchersJson, VoucherPacks.class);

        //Initialize button click
        buyButton = (Button) findViewById(R.id.btn_buy);
        buyButtonHidden = (Button) findViewById(R.id.btn_buy_x);
        assert buyButton != null;
        // Buy clicks reach onClick, which starts a purchase with the gift flag off.
        buyButton.setOnClickListener(this);
        giftButton = (Button) findViewById(R.id.btn_gift);
        giftButtonHidden = (Button) findViewById(R.id.btn_gift_x);
        assert giftButton != null;
        giftButton.setOnClickListener(this);
        callButtonHidden = (Button) findViewById(R.id.btn_call_x);
        callButton = (Button) findViewById(R.id.btn_call);
        assert callButton != null;
        assert callButtonHidden != null;
        // setupCallButton replaces this listener when a merchant number is found; without one,
        // clicks reach onClick, which has no case for the call button, so nothing happens.
        callButton.setOnClickListener(this);

        //Initialize views
        imageView = (NetworkImageView) findViewById(R.id.img_voucherImage);
        nameText = (TextView) findViewById(R.id.tv_voucher_name);
        shortDescriptionText = (TextView) findViewById(R.id.tv_voucher_short_description);
        descriptionText = (TextView) findViewById(R.id.tv_voucher_description);
        worthText = (TextView) findViewById(R.id.tv_voucher_worth);
        purchaseValueText = (TextView) findViewById(R.id.tv_voucher_purchase_value);
        merchantNameText = (TextView) findViewById(R.id.tv_merchant_name);
        validityText = (TextView) findViewById(R.id.tv_valid_from_to);
        pinText = (TextView) findViewById(R.id.tv_voucher_pin);
        pinLabel = (TextView) findViewById(R.id.tv_voucher_pin_txt);

        // Every view must be looked up before these calls; each hides its own view on missing data
        // or on an exception, so one bad field does not stop the others from showing.
        showImage();
        showWorth();
        showVoucherName();
        showShortDescription();
        showDescription();
        showPurchaseValue();
        showMerchantName();
        showValidity();
        setupCallButton();
        showPin();
        // Touches only the buy and gift button pairs, which none of the calls above change.
        updateButtons();//decide which buttons to show

        // *** AppsFlyer ***
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("Activity", "VoucherDetails");
            map.put("Action", "View");
            map.put("Category", "Voucher");
            // A null voucherPack throws here, so the event is skipped and only the error is
            // logged.
            map.put("VoucherPackName", voucherPack.getName());
            DappUtils.trackEvent(context, "View_voucher_details", map);
        } catch (Exception e) {
            Logger.log("I", "Error send app flayer data");
        }
    }

    private void showImage() {
        try {
            // If building the URL or loading throws, the image view keeps what the layout gives it
            // and only the error is logged.
            String imageUrlString = DappUtils.buildVoucherImageUrl(voucherPack);
            //Load image
            if (imageLoader == null) {
                imageLoader = AppController.getInstance().getImageLoader();
                Logger.log("I", "Image loader is null");
            }
            imageView.setImageUrl(imageUrlString, imageLoader);
            Logger.log("I", "IMG: " + imageUrlString);
        } catch (Exception e) {
            Logger.log("I", "Load deal/voucher image fails: " + e.toString());
        }
    }

    private void showVoucherName() {
        try {
            String name = voucherPack.getName();
            Logger.log("I", "name: " + name);

            // A name that DappUtils.isNotEmpty rejects hides the view rather than leaving blank
            // text.
            if (DappUtils.isNotEmpty(name)) {
                nameText.setText(name);
            } else {
                nameText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
            nameText.setVisibility(View.GONE);
        }
    }

    private void showShortDescription() {
        try {
            String shortDes = voucherPack.getShortDescription();
            Logger.log("I", "shortDes: " + shortDes);

            if (DappUtils.isNotEmpty(shortDes)) {
                shortDescriptionText.setText(shortDes);
            } else {
                shortDescriptionText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
            shortDescriptionText.setVisibility(View.GONE);
        }
    }

    private void showDescription() {
        try {
            String des = voucherPack.getDescription();
            Logger.log("I", "desc: " + des);

            if (DappUtils.isNotEmpty(des)) {
                descriptionText.setText(des);
            } else {
                descriptionText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
            descriptionText.setVisibility(View.GONE);
        }
    }

    private void showWorth() {
        try {
            String worth = voucherPack.getVoucherWorth();
            Logger.log("I", "worth: " + worth);

            if (DappUtils.isNotEmpty(worth)) {
                // The "Rs " prefix is added here, and the raw worth string goes into formatCurrency.
                String reprice = "Rs " + DappUtils.formatCurrency(worth);
                worthText.setText(reprice);
            } else {
                worthText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
            worthText.setVisibility(View.GONE);
        }
    }

    private void showPurchaseValue() {
        try {
            String price = voucherPack.getVoucherPurchaseValue();
            Logger.log("I", "purchase val: " + price);

            if (DappUtils.isNotEmpty(price)) {
                // Same prefix and formatting as the worth line, so both amounts read alike.
                String reprice = "Rs " + DappUtils.formatCurrency(price);
                purchaseValueText.setText(reprice);
            } else {
                purchaseValueText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
            purchaseValueText.setVisibility(View.GONE);
        }
    }

    private void showMerchantName() {
        try {
            // A pack with no merchant hides the name line, as does a merchant whose name is empty.
            Merchant merchant = voucherPack.getMerchant();
            if (merchant != null) {
                String merchantName = merchant.getName();
                Logger.log("I", "merchant name: " + merchantName);

                if (DappUtils.isNotEmpty(merchantName)) {
                    merchantNameText.setText(merchantName);
                } else {
                    merchantNameText.setVisibility(View.GONE);
                }
            } else {
                Logger.log("I", "merchant obj not available");
                merchantNameText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
            merchantNameText.setVisibility(View.GONE);
        }
    }

    private void showValidity() {
        try {
            String to = voucherPack.getValidTo();
            String frm = voucherPack.getValidFrom();
            Logger.log("I", "dealValidTo: " + to);
            Logger.log("I", "dealValidFr: " + frm);

            // Only null is checked here; both dates go through DateUtils.formatDate and are joined
            // on two lines, "From <from>" then "To <to>", and if either date is missing the whole
            // line is hidden.
            if (to != null && frm != null) {
                to = DateUtils.formatDate(to);
                frm = DateUtils.formatDate(frm);
                String validFromTo = "From " + frm + "\nTo " + to;
                validityText.setText(validFromTo);
            } else {
                validityText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
            validityText.setVisibility(View.GONE);
        }
    }

    private void setupCallButton() {
        try {
            Merchant merchant = voucherPack.getMerchant();
            if (merchant != null) {
                String phone1 = merchant.getPhone1();
                String phone2 = merchant.getPhone2();
                // phone1 wins over phone2; for example, an empty phone1 with a non-empty phone2
                // dials phone2. Exactly one of the call button and its hidden twin ends up
                // visible, and INVISIBLE keeps the layout space.
                if (DappUtils.isNotEmpty(phone1)) {
                    phoneNumber = phone1;
                    callButton.setVisibility(View.VISIBLE);
                    callButtonHidden.setVisibility(View.INVISIBLE);
                } else if (DappUtils.isNotEmpty(phone2)) {
                    phoneNumber = phone2;
                    callButton.setVisibility(View.VISIBLE);
                    callButtonHidden.setVisibility(View.INVISIBLE);
                } else {
                    callButton.setVisibility(View.INVISIBLE);
                    callButtonHidden.setVisibility(View.VISIBLE);
                }
                // phoneNumber is set only in the branches above, so with no number the listener
                // from onCreate stays in place.
                if (DappUtils.isNotEmpty(phoneNumber)) {
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestCallPermission();
                        }
                    });
                }
            } else {
                callButton.setVisibility(View.INVISIBLE);
                callButtonHidden.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
            // On an exception only the real call button is removed; its hidden twin keeps whatever
            // visibility it had.
            callButton.setVisibility(View.GONE);
        }
    }

    private void showPin() {
        // Both pin views start hidden and are shown only for a non-blank pin; a pin of only spaces
        // stays hidden, as does any pin when voucher is null.
        pinText.setVisibility(View.GONE);
        pinLabel.setVisibility(View.GONE);
        try {
            if (voucher != null) {
                String pin = voucher.getVoucherPin();
                if (pin != null && pin.trim().length() > 0) {
                    pinText.setVisibility(View.VISIBLE);
                    pinLabel.setVisibility(View.VISIBLE);
                    pinText.setText(pin);
                }
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // The call button is not handled here; setupCallButton gives it its own listener when a
        // number exists.
        switch (view.getId()) {
            case R.id.btn_buy:
                startPurchase(false);
                break;
            case R.id.btn_gift:
                handleGiftClick();
                break;
        }
    }

    private void handleGiftClick() {
        // Three outcomes: an owned voucher opens the gift screen, an unbought pack starts a
        // purchase with the gift flag set, and a logged-out user gets the sign-in alert.
        boolean status = isLoggedIn();
        if (status) {
            if (voucher != null) {
                //Gift process
                openSendGift();
            } else {
                //Purchase process
                boolean shouldGift = true;
                startPurchase(shouldGift);
            }
        } else {
            Intent intent = new Intent(context, AlertActivitySignIn.class);
            startActivity(intent);
        }
    }

    private void updateButtons() {
        // When voucher is null nothing here runs, so the buy and gift buttons keep the visibility
        // set in the layout.
        if (voucher != null) {
            buyButton.setVisibility(View.GONE);
            buyButtonHidden.setVisibility(View.VISIBLE);

            String isGifted = voucher.isGifted;
            if (isGifted != null) {
                // Compared ignoring case, so "Y" and "y" both count as gifted; any other non-null
                // value shows the gift button, and null leaves both as they are.
                if (isGifted.equalsIgnoreCase("Y")) {
                    //show only gifted button
                    giftButton.setVisibility(View.GONE);
                    giftButtonHidden.setVisibility(View.VISIBLE);
                } else {
                    giftButton.setVisibility(View.VISIBLE);
                    giftButtonHidden.setVisibility(View.GONE);
                }
            }
        }
    }

    private void openSendGift() {
        // The gift screen receives the voucher and its pack under the same keys that the payment
        // screen gets for a gift purchase.
        Intent intent = new Intent(this, SendGiftActivity.class);
        intent.putExtra("intent_args_voucher", voucher);
        intent.putExtra("intent_args_voucher_pack", voucherPack);
        startActivity(intent);
    }

    private void startPurchase(boolean shouldGift) {
        // Checked again here because the buy button reaches this method without passing through
        // handleGiftClick.
        if (isLoggedIn()) {
            // Non-null here because isLoggedIn has just read the stored customer and returned true
            // only when one exists.
            Customer customer = DappUtils.getCustomerData(context);
            VoucherPackRequest payloadBean = new VoucherPackRequest();
            payloadBean.setVoucherPackId(voucherPack.getVoucherPackId());
            // The app id "V1" is sent with every request built here.
            payloadBean.setAppId("V1");
            assert customer != null;
            payloadBean.setCustomerId(customer.getCustomerId());
            // The payload carries the pack id, app id and customer id; shouldGift goes to the
            // service caller together with this activity rather than into the payload.
            ServiceRequest serviceRequest = new ApiRequestBuilder().paymentMethods(payloadBean);
            new ServiceCaller().callVoucherDetail(serviceRequest, this, shouldGift);
        } else {
            Intent intent = new Intent(context, AlertActivitySignIn.class);
            startActivity(intent);
        }
    }

    /**
     * Every alert on this screen goes through here, with its text under the alertMessage key.
     */
    void showAlert(String message) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("alertMessage", message);
        startActivity(intent);
    }

    /**
     * Success with at least one method opens the payment screen. A null or empty list shows the
     * no-methods alert. "failure" shows the server's own message, any other status shows the
     * generic server error, and an unparseable response shows the network alert. A null status
     * or any other exception is logged and shows the generic server error.
     */
    public void handlePaymentResponse(JSONObject response, boolean giftFlow) {
        try {
            VoucherPaymentMethodsParser parser = new VoucherPaymentMethodsParser();
            VoucherPaymentMethodsResponse paymentMethodsResponse = parser.parse(response);
            if (paymentMethodsResponse != null) {
                String status = paymentMethodsResponse.getStatus();
                if (status.equalsIgnoreCase("success")) {
                    // Only the size of this list is checked here; its entries are not read.
                    ArrayList paymentMethodList = paymentMethodsResponse.getPaymentMethodList();
                    if (paymentMethodList != null) {
                        if (paymentMethodList.size() > 0) {

                            Logger.log("I", "SIZE " + paymentMethodList.size());

                            Gson gson = new Gson();

                            // The whole parsed response, not just the list, is serialized and
                            // passed on.
                            String paymentMethodsJson = gson.toJson(paymentMethodsResponse);

                            Intent intent = new Intent(context, PaymentMethodActivity.class);
                            // The pack JSON is forwarded exactly as this screen received it.
                            intent.putExtra("VouchersData", vouchersJson);
                            intent.putExtra("PaymentMethods", paymentMethodsJson);
                            // In the gift flow started by handleGiftClick, voucher is null, so the
                            // pack and the flag carry the gift details.
                            if (giftFlow) {
                                boolean shouldGift = true;
                                intent.putExtra("intent_args_voucher", voucher);
                                intent.putExtra("intent_args_voucher_pack", voucherPack);
                                intent.putExtra("intent_args_should_gift", shouldGift);
                            }
                            startActivity(intent);
                        } else {
                            //Show Alert no payment methods
                            showAlert(context.getString(R.string.error_payment_methods));
                        }
                    } else {
                        //Show Alert no payment methods
                        showAlert(context.getString(R.string.error_payment_methods));
                    }
                } else if (status.equalsIgnoreCase("failure")) {
                    //Show Alert display error message
                    showAlert(paymentMethodsResponse.getMessage());
                } else {
                    //Show Alert server error
                    if (giftFlow) {
                        showAlert(context.getString(R.string.error_buy_retrieve_voucher_server));
                    } else {
                        showAlert(context.getString(R.string.error_buy_retrieve_voucher_server));
                    }
                }
            } else {
                Logger.log("I", "Switching screens error ");
                //Show Alert network error try again
                showAlert(context.getString(R.string.error_voucher_error_no_network));
            }
        } catch (Exception e) {
            Logger.log("I", "handleRefresh error: " + e.toString());
            showAlert(context.getString(R.string.error_buy_retrieve_voucher_server));
        }
    }


    ///////////////////////
    // Call permission
    // ////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 224 must match the request code passed in requestCallPermission.
            case 224: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A denial does nothing further; no call is placed.
                    makeCall();
                }
                break;
            }
        }
    }

    /**
     * Request call permission
     */
    void requestCallPermission() {
        Logger.log("I", "*** CALL_PHONE permission request ***");
        // When not yet granted, the system dialog is shown and the call continues only from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    224);
        } else {
            // CALL_PHONE permission has been granted. Continue as usual.
            makeCall();
        }
    }

    /**
     * Call specified phone number
     */
    void makeCall() {
        try {
            // The analytics label is whatever nameText shows at this moment.
            DappUtils.sendAnalyticsHit("Voucher", "Call", nameText.getText().toString());
            // phoneNumber is whatever setupCallButton picked; that method is the only one that
            // sets it.
            String dial = "tel:" + phoneNumber;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(dial));
            // Checked again because ACTION_CALL needs CALL_PHONE; without the grant nothing is
            // dialed.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.log("I", "Make call error " + e);
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        if (giftReceiver != null) {
            unregisterReceiver(giftReceiver);
        }
        super.onDestroy();
    }
}
