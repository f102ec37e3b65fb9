/*
 * Lets the user send a deal as a gift: the GiftDetails arrives as JSON and the screen collects a
 * receiver mobile number, a message and a delivery date and time. The mobile number can be typed
 * or picked from contacts. The date and time fields are read-only and are filled only by picker
 * dialogs. selectedTime keeps a 24-hour value while timeField shows a 12-hour one. The contacts
 * button starts a pick with request code 1, which onActivityResult answers by filling the mobile
 * field, and the send button validates, fills the gift and finishes.
 */
package lk.ideahub.dapp.module.deals.details;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.framework.android.common.Logger;

/**
 * Screen for sending a deal as a gift: collects the receiver's mobile number, a message and a
 * delivery date and time, and writes them into the GiftDetails passed in as JSON under the
 * "DealsConfirm" extra. Sending hands the filled gift back as the result, under the same extra.
 */
public class GiftSend extends Activity {

    private Context context;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private SimpleDateFormat dateFormat;
    private Button sendGiftButton, continueButton;
    private EditText mobile, message, dateField, timeField;
    private TextView caption, price;
    /**
     * Gift parsed from the incoming extra in onCreate; the send handler writes the receiver,
     * message and delivery time into it and serializes it back.
     */
    private GiftDetails dealsConfirm;
    /**
     * selectedTime always holds 24-hour "HH:mm" text, set by the onCreate defaults or by the time
     * picker; selectedDate is replaced from dateField when sending.
     */
    private String selectedDate, selectedTime;
    private final String datePattern = "yyyy-MM-dd";
    /**
     * Display pattern for timeField, such as "01:07 PM"; timePattern24h gives the value form kept
     * in selectedTime and sent.
     */
    private final String timePattern12h = "hh:mm a";
    private final String timePattern24h = "HH:mm";

    /**
     * Opens a date picker that starts on today; picking a day formats it with dateFormat
     * (yyyy-MM-dd) into both selectedDate and dateField, so dateFormat must already be set, as
     * onCreate does before attaching listeners.
     */
    void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                // DatePicker months are zero-based, as Calendar.set expects, so the picked values
                // pass straight through.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(selectedYear, selectedMonth, selectedDay);
                selectedDate = dateFormat.format(calendar.getTime());
                dateField.setText(selectedDate);
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Opens a 12-hour time picker starting at the current time; on selection it keeps the time in
     * two forms, one stored and one displayed.
     */
    void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String H = String.valueOf(hourOfDay);
                String M = String.valueOf(minute);
                // Zero-pads to two digits, e.g. hour 9 minute 5 gives "09:05".
                if (hourOfDay < 10) {
                    H = "0" + H;
                }

                if (minute < 10) {
                    M = "0" + M;
                }

                Logger.log("I", "TIME: " + H + ":" + M);
                // Stored 24-hour form; the send handler appends ":00" seconds to it.
                selectedTime = H + ":" + M;

                String vibun = "AM";

                // Hours 12 to 23 are PM, so noon shows as 12 PM and 13 becomes 01 PM.
                if (hourOfDay >= 12) {
                    vibun = "PM";
                }

                // Converts to a 12-hour clock: hours 13 to 23 drop 12 and midnight becomes 12,
                // e.g. 0:05 shows "12:05 AM" while selectedTime stays "00:05".
                if (hourOfDay > 12) {
                    hourOfDay = hourOfDay - 12;
                } else if (hourOfDay == 0) {
                    hourOfDay = 12;
                }

                H = String.valueOf(hourOfDay);
                M = String.valueOf(minute);

                if (hourOfDay < 10) {
                    H = "0" + H;
                }

                if (minute < 10) {
                    M = "0" + M;
                }

                // Only this displayed text is 12-hour; nothing reads timeField back, so sending
                // uses selectedTime.
                timeField.setText(H + ":" + M + " " + vibun);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 belongs to the contact pick started by continueButton.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

                // Queries the picked contact's phone number column and reads the first row.
                Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
                cursor.moveToFirst();
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(phoneIndex);
                cursor.close();
                // Whitespace is stripped so a number stored with spaces can still match the mobile
                // pattern checked on send.
                number = number.replaceAll("\\s+", "");
                mobile.setText(number);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView for the title bar removal to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_send_as_gift);

        context = this;

        String dealData = getIntent().getStringExtra("DealsConfirm");
        Gson gson1 = new Gson();
        // Gson returns null for a null or empty extra, and the screen is then closed below.
        dealsConfirm = gson1.fromJson(dealData, GiftDetails.class);

        // finish() only schedules the close; the rest of onCreate still runs.
        if (dealsConfirm == null) {
            GiftSend.this.finish();
        }

        String sdbDateTimeFormat = "yyyy-MM-dd";
        dateFormat = new SimpleDateFormat(sdbDateTimeFormat, Locale.US);

        caption = (TextView) findViewById(R.id.tv_caption);
        price = (TextView) findViewById(R.id.tv_price);
        mobile = (EditText) findViewById(R.id.et_mobile);
        message = (EditText) findViewById(R.id.et_message);
        dateField = (EditText) findViewById(R.id.btn_date);
        // TYPE_NULL keeps the soft keyboard away, so these fields change only through the pickers.
        dateField.setInputType(InputType.TYPE_NULL);
        timeField = (EditText) findViewById(R.id.btn_time);
        timeField.setInputType(InputType.TYPE_NULL);
        sendGiftButton = (Button) findViewById(R.id.btn_send_gift);
        continueButton = (Button) findViewById(R.id.btn_cont);


        Typeface mtypeface = Typeface.createFromAsset(GiftSend.this.getAssets(), "fonts/Montserrat-Regular.otf");
        mobile.setTypeface(mtypeface);
        message.setTypeface(mtypeface);
        dateField.setTypeface(mtypeface);
        timeField.setTypeface(mtypeface);
        sendGiftButton.setTypeface(mtypeface);


        // Prefills today's date and the current time and sets selectedTime, so sending works even
        // if no picker is ever opened.
        try {
            Calendar calendar = Calendar.getInstance();
            dateField.setText(dateFormat.format(calendar.getTime()));

            SimpleDateFormat mDateTimeFormat = new SimpleDateFormat(timePattern12h, Locale.US);
            timeField.setText(mDateTimeFormat.format(calendar.getTime()));
            mDateTimeFormat = new SimpleDateFormat(timePattern24h, Locale.US);
            selectedTime = mDateTimeFormat.format(calendar.getTime());


        } catch (Exception ex) {
            Logger.log("I", "Error displaying default date time " + ex.toString());
        }
        // Caption and price sit in separate try blocks so a failure in one, such as a missing
        // deal, still lets the other and the listeners below be set up.
        try {
            caption.setText(DappUtils.fixUtf8Encoding(dealsConfirm.getDeal().getCaption()));
        } catch (Exception ex) {
            Logger.log("I", "Error in display info " + ex.toString());
        }

        try {

            // Price is shown as "Rs. " followed by the deal's actual value formatted by DappUtils.
            String addAmount = "Rs. " + DappUtils.formatDecimalPoints(dealsConfirm.getDeal().getActualValue());
            price.setText(addAmount);

        } catch (Exception ex) {
            Logger.log("I", "Error in display info " + ex.toString());
        }

        // Both a focus and a click listener open the picker: the first tap on an unfocused field
        // only gives it focus, and later taps arrive as clicks.
        dateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker();
                }
            }
        });
        dateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        timeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showTimePicker();
                }
            }
        });
        timeField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });

        sendGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The date is read back from dateField, which holds the default or the picked date
                // in yyyy-MM-dd form.
                selectedDate = dateField.getText().toString();
                String parameterTime = selectedTime;
                parameterTime = parameterTime + ":00";

                // Delivery string has the form "yyyy-MM-dd HH:mm:ss", with seconds always 00.
                String parameterDate = selectedDate + " " + parameterTime;

                Logger.log("I", "date time is : " + parameterDate);
                boolean allow = false;
                // Checks run in order and stop at the first failure, marking only that field:
                // empty mobile, then mobile pattern, then empty message.
                if (mobile.getText().toString().trim().length() == 0) {
                    mobile.setError("Invalid mobile number");
                    mobile.setText("");
                } else if (!mobile.getText().toString().matches("(94|0)7[76][0-9]{7}")) {
                    mobile.setError("Please use a valid Acme number");
                } else if (message.getText().toString().trim().length() == 0) {
                    message.setError("Please enter a valid message");
                    message.setText("");
                } else {
                    allow = true;
                }

                if (allow) {

                    String mobileNumber = mobile.getText().toString();
                    // Normalizes to the 94 form: a leading 0 is dropped and 94 prefixed, turning a
                    // ten-digit number into eleven digits; numbers already starting with 94 are
                    // kept as typed.
                    if (mobileNumber.charAt(0) == '0') {
                        StringBuilder builder = new StringBuilder(mobileNumber);
                        builder.deleteCharAt(0);
                        mobileNumber = "94" + builder;
                    }
                    Logger.log("I", "Mob: " + mobileNumber);

                    Gson gson = new Gson();
                    String strIndentification;

                    dealsConfirm.setReceiverPhone(mobileNumber);
                    dealsConfirm.setGiftMessage(message.getText().toString());
                    dealsConfirm.setDeliveryDate(parameterDate);

                    strIndentification = gson.toJson(dealsConfirm);
                    // The caller receives the filled gift as JSON in the same "DealsConfirm" extra
                    // it sent.
                    setResult(RESULT_OK, new Intent().putExtra("DealsConfirm", strIndentification));
                    finish();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the contacts picker limited to phone entries; the choice comes back to
                // onActivityResult with request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1);
            }
        });
    }
}
