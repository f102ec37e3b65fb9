/*
 * Shows a gift form for one voucher pack and posts the gift to the server. onCreate reads the
 * voucher and pack from the launching intent, fills the sender's name from the stored customer
 * profile, and shows the pack's price and name. The send button runs validation, rewrites the
 * phone number to the +94 form, builds a VoucherGiftRequest and queues a Volley POST whose reply
 * goes to handleGiftResponse. The contact button asks for READ_CONTACTS if needed and then opens
 * the phone picker, whose result fills the receiver's number and name. Request code 2 ties the
 * permission request to onRequestPermissionsResult, and request code 1 ties the picker to
 * onActivityResult.
 */
package lk.ideahub.dapp.module.voucher;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.Voucher;
import lk.ideahub.dapp.module.bean.VoucherGiftParser;
import lk.ideahub.dapp.module.bean.VoucherGiftRequest;
import lk.ideahub.dapp.module.bean.VoucherGiftResponse;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class SendGiftActivity extends Activity implements View.OnClickListener
{
    /**
     * Each of these views is hidden instead of filled when its pack field is blank or cannot be
     * read.
     */
    private TextView descriptionView;
    private TextView priceView;

    private EditText phoneInput;
    private EditText nameInput;
    private EditText messageInput;
    private EditText sendersNameInput;
    private Button sendButton;
    private View contactButton;

    /**
     * Both are read from intent extras in onCreate and may be null; voucher supplies the id sent
     * to the server and broadcast on success, and voucherPack feeds only the price and description
     * views.
     */
    private Voucher voucher;
    private VoucherPacks voucherPack;

    /**
     * Loaded in onCreate; it supplies the customer id for the gift request and the prefilled
     * sender's name.
     */
    private Customer profile;

    private FontHelper commonHelper = new FontHelper();

    /**
     * Shows the pack name as the description, or hides the view when the name is blank. Any
     * exception, including one from a missing pack, is logged and also hides the view.
     */
    private void showDescription()
    {
        try
        {
            String description = voucherPack.getName();
            Logger.log("I", "name: " + description);

            if(DappUtils.isNotBlank(description))
            {
                descriptionView.setText(description);
            }

            else
            {
                descriptionView.setVisibility(View.GONE);
            }
        }

        catch (Exception e)
        {
            Logger.log("I", "Error: " + e.toString());
            descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * The outcome depends on the status string, compared case-insensitively. "success" broadcasts
     * and closes the screen, "failure" shows the server's own message, and any other value shows a
     * generic error. A parse exception is logged and also shows the generic error.
     */
    private void handleGiftResponse(JSONObject response)
    {
        try
        {
            VoucherGiftParser parser = new VoucherGiftParser();
            VoucherGiftResponse giftResponse = parser.parse(response);
            String status = giftResponse.getStatus();

            if(status.equalsIgnoreCase("success"))
            {
                // The broadcast carries the gifted voucher's id so listeners can react before this
                // screen shows the success page and closes.
                Intent intent = new Intent("lk.ideahub.dapp.voucher.gift.receive");
                intent.putExtra("bdl_dapp_voucher_id", voucher.getVoucherId());
                this.sendBroadcast(intent);

                DappUtils.startSuccessActivity(this, getString(R.string.title_sent_gift), getString(R.string.sub_title_sent_gift), getString(R.string.message_sent_gift));
                this.finish();
            }

            else if(status.equalsIgnoreCase("failure"))
            {
                showAlert(giftResponse.getMessage());
            }

            else
            {
                showAlert(getString(R.string.error_send_voucher_gift_server_unknown));
            }
        }

        catch (Exception e)
        {
            Logger.log("I", "handling voucher gifting response error: " + e.toString());
            showAlert(getString(R.string.error_send_voucher_gift_server_unknown));
        }
    }

    /**
     * Shows the pack's worth as "Rs " followed by the value from DappUtils.formatDecimalPoints.
     * The view is hidden when the worth is blank or when reading or formatting it throws.
     */
    private void showPrice()
    {
        try
        {
            String worth = voucherPack.getVoucherWorth();
            Logger.log("I", "worth: " + worth);

            if(DappUtils.isNotBlank(worth))
            {
                final String RUPEE_SYMBOL = "Rs ";
                worth = RUPEE_SYMBOL + DappUtils.formatDecimalPoints(worth);
                priceView.setText(worth);
            }

            else
            {
                priceView.setVisibility(View.GONE);
            }
        }

        catch (Exception e)
        {
            Logger.log("I", "Error: " + e.toString());
            priceView.setVisibility(View.GONE);
        }
    }

    /**
     * The MIME type limits the picker to phone-number rows, so the returned URI points at a row
     * whose NUMBER column onActivityResult reads. Request code 1 must match the check in
     * onActivityResult.
     */
    private void pickContact()
    {
        Intent contactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        startActivityForResult(contactIntent, 1);
    }

    /**
     * When the permission is missing, the picker is not opened here; it opens only from
     * onRequestPermissionsResult after the grant, with code 2 linking the two. When the permission
     * is already held, the picker opens at once.
     */
    private void requestContactPermission()
    {
        Logger.log("I", "READ_CONTACTS permission request");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
        }

        else
        {
            pickContact();
        }
    }

    /**
     * Does nothing unless both checks pass. The && stops after a failed phone check, so the
     * message field gets no error mark until the phone is valid. Once validation passes, the
     * number is rewritten to the +94 form and the gift is posted.
     */
    private void sendGift()
    {
        if(validatePhone() && validateMessage())
        {
            String pNumberWithOutCountryCode = DappUtils.removeSpaces(phoneInput.getText().toString());

            // Nine digits after removing spaces means the number has neither a leading 0 nor a
            // country code, for example "771234567" becomes "+94771234567".
            if(pNumberWithOutCountryCode.length() == 9)
            {
                //number is 7X-XXXXXXX
                pNumberWithOutCountryCode = "+94" + new StringBuilder(pNumberWithOutCountryCode);
            }

            else if(pNumberWithOutCountryCode.charAt(0) == '0')
            {
                //number is 07X-XXXXXXX
                StringBuilder sb = new StringBuilder(pNumberWithOutCountryCode);
                //remove 0
                sb.deleteCharAt(0);
                pNumberWithOutCountryCode = "+94" + sb;
            }

            else if(pNumberWithOutCountryCode.charAt(0) == '9')
            {
                //number is 947X-XXXXXXX
                pNumberWithOutCountryCode = "+" + new StringBuilder(pNumberWithOutCountryCode);
            }

            Logger.log("I", "Receivers Mobile : " + pNumberWithOutCountryCode);

            // Text fields are trimmed before sending, and the voucher id is sent as a string.
            VoucherGiftRequest gift = new VoucherGiftRequest();
            gift.setCustomerId(profile.getCustomerId());
            gift.setGreeting(messageInput.getText().toString().trim());
            gift.setReceiverMobileNumber(pNumberWithOutCountryCode);
            gift.setSendersName(sendersNameInput.getText().toString().trim());
            gift.setReceiverName(nameInput.getText().toString().trim());
            gift.setVoucherId(String.valueOf(voucher.getVoucherId()));

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            final ServiceRequest serviceRequest = apiRequestBuilder.voucherGift(gift);
            RequestQueue volleyRequestQueue = AppController.getInstance().getRequestQueue();

            // The dialog is shown before the request is queued, and each listener dismisses it
            // before any alert or navigation.
            final LoadingDialog loadingDialog = LoadingDialog.show(SendGiftActivity.this, "", getString(R.string.msg_please_wait), true);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response)
                {
                    Logger.log("I", "SUCCESS " + response.toString());
                    loadingDialog.dismiss();
                    handleGiftResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log("I", "ERROR ");
                    loadingDialog.dismiss();

                    // Timeouts and missing connections get the no-network message, HTTP 500 gets
                    // the server-error message, and any other status or a missing network response
                    // gets the generic message.
                    if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                        Logger.log("I", "Connection time out or no internet connection");
                        showAlert(getString(R.string.error_send_voucher_gift_error_no_network));
                    } else {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            Logger.log("I", "Error code: " + networkResponse.statusCode);
                            switch (networkResponse.statusCode) {
                                case 500: {
                                    Logger.log("I", "Error 500");
                                    showAlert(getString(R.string.error_send_voucher_gift_to_server));
                                    break;
                                }
                                default: {
                                    Logger.log("I", "Error unknown");
                                    showAlert(getString(R.string.error_send_voucher_gift_server_unknown));
                                    break;
                                }
                            }
                        } else {
                            Logger.log("I", "Error unexpected: ");
                            showAlert(getString(R.string.error_send_voucher_gift_server_unknown));
                        }
                    }
                }
            });

            // Timeout 0 ms, at most one retry, backoff multiplier 1.0.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
            volleyRequestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * A message that is empty or only whitespace fails. The error is marked on the field itself,
     * not shown as an alert.
     */
    private boolean validateMessage()
    {
        boolean validated = true;

        if(messageInput.getText().toString().trim().length() <= 0)
        {
            messageInput.setError(getString(R.string.error_please_add_message));
            validated = false;
        }

        return validated;
    }

    /**
     * Checks the raw text. It accepts an optional "+94", "94" or "0" prefix, or no prefix,
     * followed by 7, a second digit from 0, 1, 2, 5, 6, 7 or 8, and seven more digits. For
     * example, "0771234567" passes and "0731234567" fails. Embedded spaces make the regex fail,
     * and whitespace-only input is cleared from the field after the alert.
     */
    private boolean validatePhone() {
        boolean validated = false;

        if (phoneInput.getText().toString().trim().length() == 0) {
            showAlert(getString(R.string.error_invalid_number));
            phoneInput.setText("");
        } else if (phoneInput.getText().toString().matches("(\\+94|94|0)7[0125678][0-9]{7}")) {
            validated = true;
        } else if (phoneInput.getText().toString().matches("(7)[0125678][0-9]{7}")) {
            validated = true;
        } else {
            showAlert(getString(R.string.error_invalid_number));
        }

        return validated;
    }

    /**
     * Opens AlertActivity with the text under the "alertMessage" extra.
     */
    void showAlert(String alertMessage) {
        final Intent alertIntent = new Intent(this, AlertActivity.class);
        alertIntent.putExtra("alertMessage", alertMessage);
        startActivity(alertIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the contact picker launched by pickContact; other codes are ignored.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                Uri contactData = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

                // Reads the NUMBER column of the picked phone row and strips all whitespace before
                // putting it in the phone field, so validatePhone sees a compact number.
                Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);

                if (cursor != null)
                {
                    cursor.moveToFirst();
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    cursor.close();
                    String replaceNumber = number.replaceAll("\\s+","");

                    if (replaceNumber != null)
                    {
                        phoneInput.setText(replaceNumber);
                        Logger.log("D", "Contact Found @ " + replaceNumber);
                    }

                    // A second lookup through the PhoneLookup filter URI uses the unstripped
                    // number, URI-encoded, to find the contact's display name. If nothing matches,
                    // name stays "" and the name field is cleared.
                    final String PROJECTION_DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
                    final String PROJECTION_ID = ContactsContract.CommonDataKinds.Phone._ID;
                    final String _number_ = Uri.encode(number);
                    final Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, _number_);
                    final String[] pProjection =  new String[]{ PROJECTION_DISPLAY_NAME, PROJECTION_ID };
                    final Cursor contact = getContentResolver().query(lookupUri, pProjection, null, null, null);
                    String name = "";

                    if(contact != null)
                    {
                        if (contact.moveToFirst())
                        {
                            name = contact.getString(contact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            Logger.log("D", "Contact Found @ " + number);
                            Logger.log("D", "Contact name  = " + name);
                        }

                        else
                        {
                            Logger.log("D", "Contact Not Found @ " + number);

                        }
                        contact.close();
                    }

                    if(name != null)
                    {
                        nameInput.setText(name);
                    }

                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Both buttons register this activity as their listener; any other id is ignored.
        switch (view.getId())
        {
            case R.id.btnSendGift :
            {
                sendGift();
                break;
            }

            case R.id.buttonContact :
            {
                requestContactPermission();
                break;
            }

            default:
            {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);

        // Applies the shared typeface to the whole view tree under the layout root.
        DappUtils.applyTypeface(findViewById(R.id.layout_root), commonHelper.getTypeface(this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These extra keys must match those put by whichever screen launches this one.
        voucher = getIntent().getParcelableExtra("intent_args_voucher");
        voucherPack = getIntent().getParcelableExtra("intent_args_voucher_pack");

        if(voucher != null)
        {
            Logger.log("I", "not null");
            Logger.log("I", "id: " + voucher.getVoucherId());
        }

        else
        {
            Logger.log("I", "is null");
        }

        sendButton = (Button) findViewById(R.id.btnSendGift);
        descriptionView = (TextView) findViewById(R.id.textVoucherDescription);
        priceView = (TextView) findViewById(R.id.textVoucherPrice);

        phoneInput = (EditText) findViewById(R.id.textReceiverPhone);
        nameInput = (EditText) findViewById(R.id.textReceiverName);
        messageInput = (EditText) findViewById(R.id.textMessage);
        sendersNameInput = (EditText) findViewById(R.id.textSendersName);

        contactButton = findViewById(R.id.buttonContact);

        sendButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);

        // The sender's name is prefilled as first name, a space and last name, for example "Ann
        // Perera". The field stays as laid out when no profile is stored.
        profile = DappUtils.getCustomerData(this);

        if(profile != null)
        {
            String firstName = profile.getFirstName();
            String lastName = profile.getLastName();
            String fullName = firstName + " " + lastName;

            sendersNameInput.setText(fullName);
        }

        // These run after the views are bound because they write to descriptionView and priceView.
        showPrice();
        showDescription();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Code 2 is the READ_CONTACTS request made by requestContactPermission. Only the first
            // result is checked because one permission is asked for; on denial nothing further
            // happens.
            case 2 :
            {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    pickContact();
                }

                break;
            }

            default:
            {
                break;
            }
        }
    }
}
