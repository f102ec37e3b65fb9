/*
 * Static helpers for a deals app. They format numbers, dates, distances and phone numbers, build
 * image URLs from a uuid and a file name, launch screens, maps, the share sheet and alert dialogs,
 * and read and write app state. Most stored state lives in one private preferences file,
 * "DAPP_PREFERENCES_1", where each save method writes a key with apply() and a matching get method
 * reads it back; customer, dashboard and version data are stored there as Gson JSON. The token
 * flags live in the default shared preferences instead. Many methods catch exceptions, log them
 * through Logger and return a fallback value instead of throwing.
 */
package lk.ideahub.dapp.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.DateWrapper;
import lk.ideahub.dapp.module.bean.DatedJsonRecord;
import lk.ideahub.dapp.module.bean.VoucherPacks;
import lk.ideahub.dapp.module.bean.event.Event;
import lk.ideahub.dapp.module.bean.event.EventLocation;
import lk.ideahub.dapp.module.voucher.ActivitySuccess;
import lk.ideahub.framework.android.common.Logger;

public class DappUtils {

    /**
     * Parse pattern for timestamps in formatEventDateRange. The instance is static and shared, so
     * every call reuses the same SimpleDateFormat object.
     */
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Display pattern for formatEventDateRange. Month abbreviations follow the device's default
     * locale because the instance is built with Locale.getDefault().
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

    private static String logTag = "Utils: ";

    /**
     * Returns the part of the hard-coded version literal before the first hyphen. The literal has
     * no hyphen, so split yields it whole. The default is assigned first, so the literal is still
     * returned if anything throws.
     */
    public static String getAppVersion() {
        String dAppVersion = "3.7.0";
        try {
            dAppVersion = "3.7.0".split("-")[0];
            Logger.log("I", "device app version: " + dAppVersion);
        } catch (Exception ex) {
            Logger.log("I", logTag + " Error " + ex.toString());
        }
        return dAppVersion;
    }

    /**
     * Parses the amount as a double and reformats it with "#.00", which always gives two decimals
     * but no leading zero below one: "3" becomes "3.00" and "0.5" becomes ".50". On null or
     * unparsable input the exception is caught and the original string is returned unchanged.
     */
    public static String formatDecimalPoints(String amount) {
        try {
            double mdouble = Double.valueOf(amount);
            DecimalFormat df = new DecimalFormat("#.00");
            amount = df.format(mdouble);

        } catch (Exception ex) {
            Logger.log("E", "toDecimalPoints " + ex.toString());

        }
        return amount;
    }

    /**
     * Joins the upload base path, uuid and image name with slashes and logs the result. If either
     * part is null the result is an empty string, so callers must handle "" rather than null.
     */
    public static String buildUploadImageUrl(String uuid, String image) {
        String imageUrl = "";
        try {
            if (uuid == null || image == null) {
                Logger.log("I", "Invalid image path");
            } else {
                Logger.log("I", "http://deals.example/images/upload/" + uuid + "/" + image);
                imageUrl = "http://deals.example/images/upload/" + uuid + "/" + image;
            }
            return imageUrl;
        } catch (Exception ex) {
            Logger.log("E", "Image path error " + ex.toString());

        }
        return imageUrl;
    }

    /**
     * Builds the same upload URL shape as buildUploadImageUrl from the voucher's own uuid and
     * image fields. A null voucher throws inside the try, and the method then returns "".
     */
    public static String buildVoucherImageUrl(VoucherPacks vp) {
        String imageUrl = "";
        try {
            String image = vp.getVoucherImage();
            String uuid = vp.getUuid();

            if (uuid == null || image == null) {
                Logger.log("I", "Invalid image path");
            } else {
                imageUrl = "http://deals.example/images/upload/" + uuid + "/" + image;
            }
            return imageUrl;
        } catch (Exception ex) {
            Logger.log("E", "Image path error " + ex.toString());

        }
        return imageUrl;
    }

    /**
     * Parses validFrom and validTo with the shared timestamp pattern and joins them as "start -
     * end" in the display pattern. If either string fails to parse, the ParseException is caught
     * before dateRange is assigned, so the whole result is "", even when the first date was fine.
     */
    public static String formatEventDateRange(Event event) {
        String dateRange = "";
        try {
            Date eventStartDate = dateTimeFormat.parse(event.getValidFrom());
            Date eventEndDate = dateTimeFormat.parse(event.getValidTo());
            dateRange = dateFormat.format(eventStartDate) + " - " + dateFormat.format(eventEndDate);
        } catch (ParseException e) {
            Log.d(logTag, "error on parsing date string", e);
        }
        return dateRange;
    }

    public static String formatEventLocation(EventLocation eventLocation) {
        String location = "";

        if (eventLocation == null) {
            return location;
        }

        List<String> locationPieces = new ArrayList<>();
        String name = eventLocation.getName();
        if (name != null && !name.isEmpty()) {
            locationPieces.add(name);
        }
        String address1 = eventLocation.getStreetLine1();
        if (address1 != null && !address1.isEmpty()) {
            locationPieces.add(address1);
        }
        String address2 = eventLocation.getCity();
        if (address2 != null && !address2.isEmpty()) {
            locationPieces.add(address2);
        }

        location = TextUtils.join(",\n", locationPieces);
        return location;
    }

    /**
     * Returns a fixed literal when the customer or its phone1 is null. Otherwise it removes every
     * occurrence of "+94" from phone1, so a number stored with that prefix comes back as its
     * remaining digits.
     */
    public static String getCustomerPhone(Customer customer) {
        String phoneNo = "7712345678";
        if (customer != null ) {
            String customerPhone = customer.getPhone1();
            if (customerPhone != null) {
                phoneNo = customerPhone;
                if (phoneNo.contains("+94") ){
                    phoneNo = phoneNo.replace("+94","");
                }
            }
        }
        return phoneNo;
    }

    /**
     * Passes the three strings as extras under "key_title", "key_sub_title" and "key_message". The
     * receiving ActivitySuccess screen must use the same keys to show them.
     */
    public static void startSuccessActivity(Activity activity, String title, String subTitle, String description) {
        Intent intent = new Intent(activity, ActivitySuccess.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_sub_title", subTitle);
        intent.putExtra("key_message", description);
        activity.startActivity(intent);
    }

    public static void openMapLocation(Context context, String placeName, float lat, float lon) {
        // Builds a geo URI centred on the coordinates. Floats are turned into text with Java's
        // default float-to-string conversion.
        String map = "geo:" + lat + "," + lon;
        // The q parameter repeats the coordinates with the place name in parentheses, URL-encoded,
        // so a maps app shows a labelled pin; z=16 sets the zoom. Nothing here catches the
        // ActivityNotFoundException that startActivity throws when no app handles the intent.
        Uri uri = Uri.parse(map + "?q=" + Uri.encode(lat + "," + lon + "(" + placeName + ")") + "&z=16");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> params) {
        // Delegates to the static AppController.sdkClient, which must be initialised before this
        // is called.
        AppController.sdkClient.trackEvent(context, eventName, params);
    }

    /**
     * Cancels each id in order. A null list, or a null id that fails on unboxing, throws; the
     * exception is logged, and any ids already cancelled stay cancelled while the rest are
     * skipped.
     */
    public static void cancelNotifications(Context context, List<Integer> notifyIds) {
        try {
            Logger.log("I", "cancelNotifications");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            for (Integer id : notifyIds) {
                notificationManager.cancel(id);
            }

        } catch (Exception ex) {
            Logger.log("E", "cancelNotifications error " + ex.toString());

        }
    }

    /**
     * Stores the flag in the default shared preferences, not in DAPP_PREFERENCES_1, so
     * clearUserData does not reset it. isTokenSentToServer reads it back.
     */
    public static void saveTokenSentStatus(Context context, boolean status) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences
                .edit()
                .putBoolean("sentTokenToServer", status)
                .apply();
    }

    /**
     * Walks the view tree depth first. ViewGroups recurse into every child, and leaf TextViews
     * (including subclasses such as Button) get the typeface. Each recursive frame has its own
     * catch, so a failure on one child is logged and its siblings are still processed.
     */
    public static void applyTypeface(View v, Typeface typeface) {

        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    applyTypeface(vg.getChildAt(i), typeface);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
        } catch (Exception er) {
            Logger.log("E", "can not apply typeface ");
        }
    }

    /**
     * Sends the file as a JPEG stream with the text as caption through a chooser titled "Share
     * to". Any failure building the URI or starting the chooser is logged and swallowed, so the
     * caller gets no signal.
     */
    public static void shareImage(String text, String file, Context context) {

        try {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            Logger.log("I", "IMG: " + file);

            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
            share.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(share, "Share to"));

        } catch (Exception e) {
            Logger.log("I", "Cannot share error occurred " + e);
        }
    }

    /**
     * Builds a Google Analytics event hit from the category, action and label and sends it through
     * AppController.getTracker(), which must return a tracker.
     */
    public static void sendAnalyticsHit(String category, String action, String label) {
        AppController.getTracker().send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
    }

    /**
     * BluetoothManager exists from API 18, hence the TargetApi annotation. The method returns true
     * only when the adapter state is STATE_ON, so turning-on and turning-off states count as
     * false. A device with no adapter makes getAdapter() return null; the resulting exception is
     * caught and the method returns false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isBluetoothEnabled(Context context) {
        boolean result = false;
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            result = bluetoothManager.getAdapter().getState() == BluetoothAdapter.STATE_ON;
        } catch (Exception e) {
            Logger.log("E", "Ble manager get adapter error in logBluetoothStatus " + e.toString());

        }
        return result;
    }

    /**
     * Writes the int under "dappAppOpenTime"; getAppOpenCount reads it. apply() writes to disk
     * asynchronously, so true means the edit was queued, not that it is persisted.
     */
    public static boolean saveAppOpenCount(Context context, int appOpenTime) {
        Logger.log("I", logTag + "Updating app open count data...");

        boolean success = false;

        SharedPreferences.Editor editor;
        try {
            editor = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE).edit();

            editor.putInt("dappAppOpenTime", appOpenTime);

            editor.apply();
            Logger.log("I", logTag + "App open count successfully updated");
            success = true;
        } catch (Exception ex) {
            Logger.log("I", logTag + " Error setting dashboard data");
        }
        return success;
    }

    /**
     * Stores the raw customer JSON string under "dappCustomerData", which getCustomerData later
     * parses with Gson. No validation happens here, so a malformed string is stored as is.
     */
    public static boolean saveCustomerData(Context context, String customerData) {
        Logger.log("I", logTag + "Updating customer...");

        boolean success = false;

        SharedPreferences.Editor editor;
        try {
            editor = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE).edit();

            editor.putString("dappCustomerData", customerData);

            editor.apply();
            Logger.log("I", logTag + "Customer successfully updated");
            success = true;
        } catch (Exception ex) {
            Logger.log("I", logTag + " Error setting customer data");
        }
        return success;
    }

    /**
     * Serialises the DateWrapper to JSON with Gson and stores it under "dappNewAppData".
     * getNewAppVersionData reverses this with the same class.
     */
    public static boolean saveNewAppVersionData(Context context, DateWrapper newAppData) {
        Logger.log("I", logTag + "Updating new app version data...");
        boolean success = false;

        SharedPreferences.Editor editor;
        try {
            Gson gson = new Gson();
            String jsonNews = gson.toJson(newAppData);
            editor = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE).edit();

            editor.putString("dappNewAppData", jsonNews);
            editor.apply();
            Logger.log("I", logTag + "new app version successfully updated");
            success = true;
        } catch (Exception ex) {
            Logger.log("I", logTag + " Error setting new app version data");
        }
        return success;

    }

    /**
     * Serialises the DatedJsonRecord to JSON and stores it under "dappDashBoardData" for
     * getDashboardData to read back.
     */
    public static boolean saveDashboardData(Context context, DatedJsonRecord dashData) {
        Logger.log("I", logTag + "Updating  dashboard data...");

        boolean success = false;

        SharedPreferences.Editor editor;
        try {
            Gson gson = new Gson();
            String jsonNews = gson.toJson(dashData);
            editor = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE).edit();

            editor.putString("dappDashBoardData", jsonNews);
            editor.apply();
            Logger.log("I", logTag + "Dashboard successfully updated");
            success = true;
        } catch (Exception ex) {
            Logger.log("I", logTag + " Error setting dashboard data");
        }
        return success;
    }

    /**
     * Chooses one of three flags by state, compared case-insensitively: "enter" and "exit" have
     * their own keys, and every other value falls to "gf_inp_dwal". getGfRequestStatus uses the
     * same mapping. A null state throws inside the try, so nothing is written and the method
     * returns false.
     */
    public static boolean saveGfRequestStatus(Context context, boolean status, String state) {
        boolean success = false;
        try {

            Logger.log("I", state + " : isInRequesting --> " + status);
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "DAPP_PREFERENCES_1", Context.MODE_PRIVATE).edit();
            if (state.equalsIgnoreCase("enter")) {
                editor.putBoolean("gf_inp_enter", status);
            } else if (state.equalsIgnoreCase("exit")) {
                editor.putBoolean("gf_inp_exit", status);
            } else {
                editor.putBoolean("gf_inp_dwal", status);
            }
            editor.apply();
            success = true;
        } catch (Exception ex) {
            Logger.log("I", logTag + "Error Add send gf request");
        }
        return success;
    }

    /**
     * Matches the service's fully qualified class name against each running service's component
     * class name. On newer Android versions getRunningServices reports only the caller's own
     * services.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats the input as whole metres. Below 1500 it is shown in metres with US grouping, so 950
     * becomes "950m away". From 1500 up it is divided by 1000 and shown with one decimal, so 2345
     * becomes "2.3km away" and 1500 becomes "1.5km away". Non-integer text such as "12.5", or
     * null, returns null.
     */
    public static String formatDistance(String distance) {
        String formattedDistance;
        try {
            int d = Integer.parseInt(distance);
            if (d < 1500) {
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                formattedDistance = nf.format(d);
                formattedDistance = formattedDistance + "m away";
            } else {
                double c = (double) d / 1000;
                DecimalFormat df = new DecimalFormat("#.0");
                formattedDistance = df.format(c) + "km away";
            }

        } catch (Exception e) {
            Logger.log("E", "Distance convection fails" + e.toString());
            return null;
        }
        return formattedDistance;

    }

    /**
     * Parses the number with the uppercased region code and accepts it only if libphonenumber
     * reports it valid, then returns it in E.164 form (plus sign and digits, no separators).
     * Invalid numbers, parse failures, a null countryIso and a blank result all return null.
     */
    public static String formatMobileNumber(String mobileNum, String countryIso) {
        Logger.log("I", logTag + "mobileNum: " + mobileNum);
        Logger.log("I", logTag + "countryIso: " + countryIso);
        try {


            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(mobileNum, countryIso.toUpperCase());

            if (numberProto != null) {
                Logger.log("I", logTag + "countryIso from lib: " + numberProto.getCountryCode());
                Logger.log("I", logTag + "mobile no  from lib: " + numberProto.getNationalNumber());

                boolean isValid = phoneUtil.isValidNumber(numberProto);

                if (isValid) {
                    Logger.log("I", logTag + "valid mobile no");
                    String finalMobileNo = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                    if (finalMobileNo != null) {
                        finalMobileNo = removeSpaces(finalMobileNo);
                        if (finalMobileNo.trim().length() > 0) {
                            Logger.log("I", logTag + "finalMobileNo: " + finalMobileNo);
                            return finalMobileNo;
                        }

                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("I", logTag + " formatMobileNo error " + ex.toString());

        }
        Logger.log("I", logTag + "in-valid mobile no");
        return null;
    }

    /**
     * Reads the GCM token with a sentinel default. Any stored value that differs from the sentinel
     * counts as valid, so the result only shows whether a token was ever saved.
     */
    public static boolean isGcmTokenValid(Context context) {
        boolean s = false;
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("gcmTokenForDapp", "gcmTokenForDappDefault");
        Logger.log("I", "gcmToken loaded");
        if (!"gcmTokenForDappDefault".equals(token)) {
            Logger.log("I", "gcmToken is valid one");
            s = true;
        }
        return s;
    }

    /**
     * Uses the same state-to-key mapping as saveGfRequestStatus. A missing key, or any exception
     * such as a null state, gives false.
     */
    public static boolean getGfRequestStatus(Context context, String state) {
        boolean status = false;
        try {
            Logger.log("I", logTag + "Getting gf request status");
            SharedPreferences sharedPreferences = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE);
            if (state.equalsIgnoreCase("enter")) {
                status = sharedPreferences.getBoolean("gf_inp_enter", false);
                Logger.log("I", state + " : request status --> " + status);
            } else if (state.equalsIgnoreCase("exit")) {
                status = sharedPreferences.getBoolean("gf_inp_exit", false);
                Logger.log("I", state + " : request status --> " + status);
            } else {
                status = sharedPreferences.getBoolean("gf_inp_dwal", false);
                Logger.log("I", state + " : request status --> " + status);
            }
        } catch (Exception ex) {
            Logger.log("I", logTag + "Error Getting is request in process data");
            status = false;
        }
        return status;
    }

    /**
     * Re-encodes the string's characters as ISO-8859-1 bytes and decodes those bytes as UTF-8.
     * This restores text that was earlier decoded with the wrong charset. Characters outside
     * Latin-1 become '?' during getBytes.
     */
    public static String fixUtf8Encoding(String s) {
        if (s != null) {
            try {
                s = new String(s.getBytes("ISO-8859-1"), "UTF-8");
            } catch (Exception ex) {
                Logger.log("E", "Text encoding " + ex.toString());
            }
        }
        return s;
    }

    /**
     * Formats the number in INTERNATIONAL style, with spaces between groups. Unlike
     * formatMobileNumber, it does no validity check and does not uppercase the region. On failure
     * it returns the input unchanged rather than null.
     */
    public static String getInternationalMobileNumber(String mobileNum, String countryIso) {
        try {

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(mobileNum, countryIso);
            mobileNum = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        } catch (Exception ex) {
            Logger.log("I", logTag + "getFormattedMobNo error " + ex.toString());

        }
        return mobileNum;
    }

    /**
     * Reads the flag written by saveTokenSentStatus from the default preferences; it defaults to
     * false when never written.
     */
    public static boolean isTokenSentToServer(Context context) {
        boolean sentToServer = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("sentTokenToServer", false)) {
            Logger.log("I", "Token has sent to backend");
            sentToServer = true;
        } else {
            Logger.log("I", "Token has not sent to backend");
        }
        return sentToServer;
    }

    /**
     * Without READ_PHONE_STATE it returns the fixed literal. With the permission it tries the
     * telephony device id and falls back to Settings.Secure.ANDROID_ID when that is null or a
     * SecurityException occurs.
     */
    public static String getDeviceId2(Context context) {
        String imei = "1234567890";
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                imei = null;
            }
            Logger.log("I", "IMI:" + imei);
            if (imei == null) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                Logger.log("I", "AndroidId:" + imei);
            }
        }
        return imei;
    }

    /**
     * Removes every run of whitespace, including inner spaces, so "+94 77 1" becomes "+94771". A
     * null input is caught and returns "".
     */
    public static String removeSpaces(String input) {
        String output;
        try {
            output = input.replaceAll("\\s+", "");
            Logger.log("I", logTag + "Space removed: " + output);
        } catch (Exception ex) {
            Logger.log("I", logTag + "removeSpaces error " + ex.toString());
            return "";
        }
        return output;
    }

    /**
     * Builds the same upload URL as buildUploadImageUrl; only the log line differs, with an "IMG:"
     * prefix.
     */
    public static String buildUploadImageUrlLogged(String uuid, String image) {
        String imageUrl = "";
        try {
            if (uuid == null || image == null) {
                Logger.log("I", "Invalid image path");
            } else {
                Logger.log("I", "IMG:" + "http://deals.example/images/upload/" + uuid + "/" + image);
                imageUrl = "http://deals.example/images/upload/" + uuid + "/" + image;
            }
            return imageUrl;
        } catch (Exception ex) {
            Logger.log("E", "Image path error " + ex.toString());

        }
        return imageUrl;
    }

    /**
     * Parses with Locale.ENGLISH and re-formats as "d MMM y". The local dateFormat shadows the
     * static field. Unlike formatEventDateRange, it returns null on failure rather than "".
     */
    public static String formatDateString(String created) {
        String formattedDate = null;
        try {
            String parseString = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(parseString, Locale.ENGLISH);
            Date continentDate = sdf.parse(created);
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM y", Locale.ENGLISH);
            formattedDate = dateFormat.format(continentDate);

        } catch (Exception ex) {
            Logger.log("I", logTag + " Error " + ex.toString());
        }
        return formattedDate;
    }


    /**
     * Same shape as the upload URL builders, but under the logos path. Null parts give "".
     */
    public static String buildLogoImageUrl(String uuid, String image) {
        String imageUrl = "";
        try {
            if (uuid == null || image == null) {
                Logger.log("I", "Invalid image path");
            } else {
                imageUrl = "http://deals.example/images/logos/" + uuid + "/" + image;
            }
            return imageUrl;
        } catch (Exception ex) {
            Logger.log("E", "Image path error " + ex.toString());

        }
        return imageUrl;
    }

    /**
     * Checks only the GPS provider, so a device with network location enabled but GPS off returns
     * false.
     */
    public static boolean isGpsEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        return true;
    }

    /**
     * Tries the network country ISO first, then the SIM country ISO, then the def_country_iso
     * string resource; a null or blank value moves to the next source. Any exception also falls
     * back to the resource. The result may be lowercase, which is why formatMobileNumber
     * uppercases it.
     */
    public static String getCountryIso(Context context) {
        String iso;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);

            iso = telephonyManager.getNetworkCountryIso();
            Logger.log("I", "ISO nw: " + iso);
            if (iso == null || iso.trim().length() == 0) {
                iso = telephonyManager.getSimCountryIso();
                Logger.log("I", "ISO sim: " + iso);
                if (iso == null || iso.trim().length() == 0) {
                    iso = context.getString(R.string.def_country_iso);
                    Logger.log("I", "ISO def: " + iso);

                }
            }
        } catch (Exception ex) {
            iso = context.getString(R.string.def_country_iso);
            Logger.log("I", "ISO error return def: " + iso);
        }

        return iso;
    }

    /**
     * Formats the amount with thousands grouping and two decimals, so "1234567.5" becomes
     * "1,234,567.50". Separators follow the default locale's symbols. Values below one come out as
     * ".50", so a leading "0" is prepended, giving "0.50". Unparsable input returns the original
     * string.
     */
    public static String formatCurrency(String amount) {
        try {
            Logger.log("I", logTag + amount);
            double mdouble = Double.valueOf(amount);
            DecimalFormat df = new DecimalFormat("###,###.00");
            amount = df.format(mdouble);

            StringBuilder sb = new StringBuilder(amount);
            if (sb.charAt(0) == '.') {
                amount = "0" + sb;
            }


        } catch (Exception ex) {
            Logger.log("E", "toDecimalPoints " + ex.toString());

        }
        return amount;
    }

    /**
     * Builds the same logo URL as buildLogoImageUrl.
     */
    public static String buildLogoImageUrlLogged(String uuid, String image) {
        String imageUrl = "";
        try {
            if (uuid == null || image == null) {
                Logger.log("I", "Invalid image path");
            } else {
                imageUrl = "http://deals.example/images/logos/" + uuid + "/" + image;
            }
            return imageUrl;
        } catch (Exception ex) {
            Logger.log("E", "Image path error " + ex.toString());

        }
        return imageUrl;
    }

    /**
     * Parses the JSON stored under "dappCustomerData" into a Customer and logs its id, names and
     * phone. It returns null when the key is absent or Gson yields null. Gson throws a
     * JsonSyntaxException on malformed JSON, and nothing here catches it.
     */
    public static Customer getCustomerData(Context context) {
        Customer customerModel;
        SharedPreferences settings;
        settings = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE);

        String customerJson = settings.getString("dappCustomerData", null);

        if (customerJson != null) {
            Gson gson = new Gson();
            customerModel = gson.fromJson(customerJson, Customer.class);
            if (customerModel != null) {
                Logger.log("I", logTag + "Id     : " + customerModel.getCustomerId());
                Logger.log("I", logTag + "F_name : " + customerModel.getFirstName());
                Logger.log("I", logTag + "L_name : " + customerModel.getLastName());
                Logger.log("I", logTag + "Phone  : " + customerModel.getPhone1());
                return customerModel;
            }
        } else {
            // a sample customer is built here but never returned
            customerModel = new Customer();
            customerModel.setCustomerId("47");
            customerModel.setEmail("jane.doe@mail.example");
            customerModel.setFirstName("Jane");
            customerModel.setLastName("Doe");
            customerModel.setPhone1("+94770000000");
            return null;


        }
        return null;

    }

    /**
     * Whitespace-only text counts as blank here, so "  " gives false, whereas isNotEmpty gives
     * true for it.
     */
    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * Removes every key in DAPP_PREFERENCES_1: customer, dashboard, version data, open count and
     * geofence flags. Token flags in the default preferences are left alone.
     */
    public static void clearUserData(Context context) {
        Logger.log("I", logTag + "--- sf clear user ---");
        SharedPreferences sharedPreferences = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Only null and "" give false; whitespace counts as content.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Uppercases only the first character with the default locale and leaves the rest untouched,
     * so "colombo" becomes "Colombo". Null gives "", and an empty string is returned as "".
     */
    public static String capitalize(String text) {

        try {
            if (text == null) {
                return "";
            } else {
                // throws on an empty string, which the catch below absorbs
                char f = text.charAt(0);
                StringBuilder sb = new StringBuilder(text);
                char s = sb.charAt(0);
                sb.deleteCharAt(0);
                text = String.valueOf(s).toUpperCase() + sb;
                Logger.log("I", "Name: " + text);
            }

        } catch (Exception ex) {
            Logger.log("I", logTag + " Error " + ex.toString());
        }
        return text;
    }

    /**
     * Reverses saveDashboardData: it reads the JSON under "dappDashBoardData" and returns null
     * when the key was never written.
     */
    public static DatedJsonRecord getDashboardData(Context context) {
        Logger.log("I", logTag + "Getting  dashboard data...");
        DatedJsonRecord dashBoard;
        SharedPreferences settings;
        settings = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE);
        String dashboardJson = settings.getString("dappDashBoardData", null);

        if (dashboardJson != null) {
            Gson gson = new Gson();
            dashBoard = gson.fromJson(dashboardJson, DatedJsonRecord.class);
            if (dashBoard != null) {
                Logger.log("I", logTag + "Dash board info " + dashboardJson);
                return dashBoard;
            }
        }
        return null;
    }

    /**
     * Reverses saveNewAppVersionData, returning null when "dappNewAppData" is absent.
     */
    public static DateWrapper getNewAppVersionData(Context context) {
        Logger.log("I", logTag + "Getting new app version data...");
        DateWrapper newsModel;
        SharedPreferences settings;
        settings = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE);

        String dashboardJson = settings.getString("dappNewAppData", null);

        if (dashboardJson != null) {
            Gson gson = new Gson();
            newsModel = gson.fromJson(dashboardJson, DateWrapper.class);
            if (newsModel != null) {
                Logger.log("I", logTag + "new app version info " + dashboardJson);
                return newsModel;
            }
        }
        return null;
    }

    public static int getAppOpenCount(Context context) {
        Logger.log("I", logTag + "Getting  dashboard data...");
        SharedPreferences settings;
        settings = context.getSharedPreferences("DAPP_PREFERENCES_1", Context.MODE_PRIVATE);

        // -1 marks a count that was never saved, so it can be told apart from a stored zero.
        return settings.getInt("dappAppOpenTime", -1);
    }

    /**
     * Each call creates and shows a new title-less dialog from the shared activity_alert layout,
     * so repeated calls stack dialogs. The layout must contain tv_confirm, tv_alert and
     * tv_message, or the setText calls throw. The confirm button only dismisses.
     */
    public static void showNetworkErrorDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_alert);

        TextView confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        TextView alert = (TextView) dialog.findViewById(R.id.tv_alert);
        TextView message = (TextView) dialog.findViewById(R.id.tv_message);

        alert.setText(R.string.nw_error_no_connection_header);
        message.setText(R.string.error_network_error);
        confirm.setText(R.string.btn_got_it);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog setup as showNetworkErrorDialog, with the no-service message.
     */
    public static void showNoServiceDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_alert);

        TextView confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        TextView alert = (TextView) dialog.findViewById(R.id.tv_alert);
        TextView message = (TextView) dialog.findViewById(R.id.tv_message);

        alert.setText(R.string.nw_error_no_connection_header);
        message.setText(R.string.nw_error_no_service);
        confirm.setText(R.string.btn_got_it);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog setup, with a generic alert header and the unknown-error message.
     */
    public static void showUnknownErrorDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_alert);

        TextView confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        TextView alert = (TextView) dialog.findViewById(R.id.tv_alert);
        TextView message = (TextView) dialog.findViewById(R.id.tv_message);

        alert.setText(R.string.alert);
        message.setText(R.string.nw_error_un_known);
        confirm.setText(R.string.btn_got_it);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
