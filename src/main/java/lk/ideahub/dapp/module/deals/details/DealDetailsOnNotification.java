/*
 * Shows the details of one deal opened from a notification. onCreate parses a Gson JSON payload
 * from the "BeaconNotification" intent extra and finishes at once when no payload or no deal comes
 * out of it. A fixed sequence of show helpers then fills the views and stores the contact number,
 * shop name, address, counts and share image URL in fields that the click handlers read later.
 * Like, comment and share need a signed-in customer: likes go through a Volley POST whose reply
 * updates a local like store and the count. A comment result bumps the comment count, and share
 * renders an off-screen view into a JPEG on external storage. Call and storage permission requests
 * resume in onRequestPermissionsResult, and a timer advances the image pager until onDestroy
 * cancels it.
 */
package lk.ideahub.dapp.module.deals.details;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.ImageLoader;
import com.atlinkcom.mydeals.R;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import lk.ideahub.dapp.common.DateUtils;
import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivitySignIn;
import lk.ideahub.dapp.module.bean.ApiStatus;
import lk.ideahub.dapp.module.bean.ApiStatusParser;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.DealCustomerReference;
import lk.ideahub.dapp.module.bean.DealImage;
import lk.ideahub.dapp.module.bean.Event2;
import lk.ideahub.dapp.module.bean.Merchant;
import lk.ideahub.dapp.module.bean.Outlet;
import lk.ideahub.dapp.module.categories.Categories;
import lk.ideahub.dapp.module.deals.DealDetailsPayload;
import lk.ideahub.dapp.module.submit.EventCaptureTask;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

/**
 * Every view field is null until onCreate has run findViewById, so the show and click helpers
 * below may only run after that binding step.
 */
public class DealDetailsOnNotification extends android.support.v7.app.AppCompatActivity {

    /**
     * Set to this activity in onCreate; used for strings, toasts, permission checks and starting
     * the alert screens.
     */
    private Context context;
    /**
     * Null until the payload is parsed; onCreate finishes when it stays null, so every later
     * helper and listener reads it without a null check.
     */
    private Deal deal;
    /**
     * Loading dialog shown while a like request is pending; it is handed to sendLikeRequest so
     * whichever reply path runs can dismiss it.
     */
    private LoadingDialog progressDialog;
    private ViewPager imagePager;
    private CirclePageIndicator pageIndicator;
    private LinearLayout shareView;
    private ImageView shareImageView;
    /**
     * Static, so all instances share it; each onCreate overwrites it with the app-wide loader
     * before it is passed to the pager adapter.
     */
    private static ImageLoader imageLoader;
    private TextView shareTextView;
    private TextView categoryView;
    private Button callButton;
    private TextView captionView;
    private TextView descriptionView;
    private TextView validityView;
    private Button secondaryCallButton;
    private TextView nameView;
    private TextView eventLinkView;
    private TextView addressView;
    private TextView distanceView;
    private TextView priceView;
    private ImageButton likeButton;
    private ImageButton commentButton;
    private TextView likeCountView;
    private TextView commentCountView;
    private TextView shareButton;

    /*Data*/
    private String contactNumber;
    /**
     * Outlet coordinates as strings, copied by showShopInfo whenever an outlet exists, even when
     * no address text can be built.
     */
    private String latitude;
    private String longitude;
    private String address;
    /**
     * Taken from the payload; 1 makes back navigation open Categories with clear-top, any other
     * value just finishes.
     */
    private int returnType;
    private String shopName;
    /**
     * Full URL of the deal's last image, built by resolveImageUrl; stays null when the deal has no
     * image, in which case sharing loads nothing and the comment screen gets null.
     */
    private String imagePath;
    /**
     * Kept as text from the deal and parsed as an int only when incremented, so text that is not a
     * number makes the local increment fail and log instead.
     */
    private String likeCount;
    private String commentCount;
    /**
     * Local store of deal ids liked on this device; checked before sending a like and written
     * after a success or failure reply.
     */
    private DbHelper likeDatabase;

    /**
     * Blocks a second like request while one is in flight; cleared when a request starts and set
     * back to true on every reply path.
     */
    private boolean canLike = true;
    /**
     * Next page for the automatic swipe. It is static, so every instance of this activity shares
     * it, and manual swipes overwrite it through onPageSelected.
     */
    private static int pagerPosition = 0;
    /**
     * Number of pages in the current slider, used to wrap pagerPosition back to 0; also static.
     */
    private static int imageCount = 0;
    /**
     * Drives the automatic swipe from a background thread; onDestroy cancels it.
     */
    private Timer swipeTimer;

    /*
     * Fetch data and display them
     */

    //hide call button
    private void hideCallButton() {
        // INVISIBLE hides the button but keeps its space in the layout, unlike the GONE used for
        // the text views.
        callButton.setVisibility(View.INVISIBLE);
    }

    //show call button
    private void showCallButton() {
        callButton.setVisibility(View.VISIBLE);
    }

    //show secondary call button
    private void showSecondaryCallButton() {
        secondaryCallButton.setVisibility(View.VISIBLE);
    }

    //hide secondary call button
    private void hideSecondaryCallButton() {
        // Also INVISIBLE, so the two call buttons can swap in place without shifting the layout.
        secondaryCallButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Only moves the button into the liked look: new icon plus a primary-colour tint. Nothing in
     * this class switches it back, so the unliked look is whatever the layout starts with.
     */
    private void showLikedState(){
        likeButton.setImageResource(R.drawable.ic_btn2_liked);
        likeButton.setColorFilter(ContextCompat.getColor(context,R.color.colorPrimary));
    }

    //display dealer name and address
    private void showShopInfo(){
        try {
            Outlet outlet = this.deal.getOutlet();
            Merchant merchant = this.deal.getMerchant();

            // A merchant with a null name falls back to the outlet name; if neither gives a name,
            // nameView keeps its layout state and shopName stays null.
            if (merchant != null) {
                //--------------------------------- DEAL dealer
                String merchantName = merchant.getName();
                Logger.log("I","Merchant name: " + merchantName);
                if (merchantName != null) {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(DappUtils.fixUtf8Encoding(merchantName));
                    this.shopName = merchantName;

                } else {
                    if (outlet != null) {
                        String outletName = outlet.getName();
                        Logger.log("I","Outlet name: " + outletName);
                        if (outletName != null) {
                            nameView.setVisibility(View.VISIBLE);
                            nameView.setText(DappUtils.fixUtf8Encoding(outletName));
                            this.shopName = outletName;
                        }
                    }
                }
            }
            else{
                Logger.log("I","Merchant is not available: ");
                if (outlet != null) {
                    String outletName = outlet.getName();
                    Logger.log("I","Outlet name: " + outletName);
                    if (outletName != null) {
                        nameView.setVisibility(View.VISIBLE);
                        nameView.setText(DappUtils.fixUtf8Encoding(outletName));
                        this.shopName = outletName;
                    }
                }
            }

            if (outlet != null) {  //--------------------------------- DEAL ADDRESS
                Logger.log("I","Outlet data is available");
                String streetLine1 = outlet.getStreetLine1();
                String streetLine2 = outlet.getStreetLine2();
                String city = outlet.getCity();

                //get outlet lat,lng
                this.latitude = outlet.getLatitude();
                this.longitude = outlet.getLongitude();

                // The city variable is reused to hold the composed address. For example
                // streetLine1 "A", streetLine2 null, city "C" gives "A, C". A lone street line
                // with nothing else, such as "A", null, null, falls to the last branch and becomes
                // "", which hides the address.
                if(streetLine1!=null && streetLine2!=null && city!=null){
                    Logger.log("I","streetLine1 != null && streetLine2 != null && city != null");
                    city =  streetLine1 + ", " + streetLine2 + ", " + city;
                }
                else {
                    Logger.log("I","else part");
                    Logger.log("I","streetLine1: " + streetLine1 + " streetLine2: " + streetLine2 + " city: " + city);
                    if (streetLine1 == null && streetLine2!=null && city!=null){
                        city = streetLine2 + ", " + city;
                    }
                    else if (streetLine1 == null && streetLine2==null && city!=null) {
                        // the city alone is the address
                    }
                    else if(streetLine1 == null && streetLine2==null && city==null){
                        city = "";
                    }
                    else if(streetLine1 != null && streetLine2!=null && city==null){
                        city = streetLine1 + ", " + streetLine2;
                    }
                    else if(streetLine1 != null && streetLine2==null && city!=null){
                        city = streetLine1 + ", " + city;
                    }
                    else{
                        city = "";
                    }
                }
                // The trim check means an address of only spaces is treated as missing; GONE
                // removes the view's space from the layout.
                if (city != null && city.trim().length() != 0) {
                    Logger.log("I","Address: " + city);
                    addressView.setText(DappUtils.fixUtf8Encoding(city));
                    this.address = DappUtils.fixUtf8Encoding(city);

                } else {
                    Logger.log("I","Address: no address found");
                    addressView.setVisibility(View.GONE);
                }
            }
            else{
                Logger.log("I","Outlet data not available");
            }
        }catch (Exception e){
            Logger.log("I","Error: " + e.toString());
        }
    }

    /**
     * Stores the raw count even when it is "0"; for "0" or null the view keeps its layout text,
     * and only a non-zero count is written to it.
     */
    private void showLikeCount(){
        try {
            this.likeCount = deal.getLikeCount();
            if (likeCount != null) {
                if (likeCount.equalsIgnoreCase("0")) {
                    Logger.log("I","No likes");
                } else {
                    Logger.log("I", "Likes: " + likeCount);
                    likeCountView.setText(likeCount);
                }
            } else {
                Logger.log("I","No likes");
            }
        } catch (Exception e) {
            Logger.log("I","Error in displaying like count: " + e.toString());
        }
    }
    private void showCommentCount(){
        try {
            this.commentCount = deal.getCommentCount();
            if (commentCount != null) {
                if (commentCount.equalsIgnoreCase("0")) {
                    Logger.log("I","No comments");
                } else {
                    Logger.log("I", "Comments: " + commentCount);
                    commentCountView.setText(commentCount);
                }
            } else {
                Logger.log("I","No comments");
            }
        } catch (Exception e) {
            Logger.log("I","Error in displaying cmt count: " + e.toString());
        }
    }
    /**
     * Updates the shown count after a successful like without asking the server: null becomes "1",
     * "0" becomes "1" and "4" becomes "5". Text that is not a number throws, and the exception is
     * logged with the view unchanged.
     */
    private void incrementLikeCount(){
        try{
            if(likeCount==null){
                likeCount = "1";
            }
            else{
                likeCount = String.valueOf(Integer.parseInt(likeCount)+1);
            }
            likeCountView.setText(likeCount);
        }catch (Exception e){
            Logger.log("I","update like count error: " + e.toString());
        }
    }
    /**
     * Same stepping as incrementLikeCount, applied when the comment screen returns RESULT_OK.
     */
    private void incrementCommentCount(){
        try{
            if(commentCount==null){
                commentCount = "1";
            }
            else{
                commentCount = String.valueOf(Integer.parseInt(commentCount)+1);
            }
            commentCountView.setText(commentCount);
        }catch (Exception e){
            Logger.log("I","update like count error: " + e.toString());
        }
    }

    /**
     * Signed in means a stored customer that has both phone1 and a customer id; a customer missing
     * either counts as signed out.
     */
    private boolean isUserSignedIn(){
        Customer customer = DappUtils.getCustomerData(context);
        return customer != null && customer.getPhone1() != null && customer.getCustomerId() != null;
    }

    /*
     * Handle share view
     */

    private void saveImageWithPermission(){

        boolean hasPermission = (ContextCompat.checkSelfPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);

        if (hasPermission) {

            // you have permission go ahead
            Logger.log("I","has permissions");
            loadImageForShare();
        } else {
            Logger.log("I","has no permissions");

            // you do not have permission go request runtime permissions
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 112);
        }
    }

    // fetch deals image
    private void loadImageForShare() {
        Logger.log("I","IMG PATH : " + imagePath);
        if (imagePath != null && imagePath.trim().length() > 0) {

            Picasso.with(context)
                    .load(imagePath)
                    .into(this.shareImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Logger.log("I","Image loaded successfully");
                            // Copies the caption into the share layout before capture so the
                            // shared picture carries the deal caption under the image.
                            shareTextView.setText(captionView.getText().toString());
                            saveShareImage();
                        }

                        @Override
                        public void onError() {
                            Logger.log("I","Image loaded error");
                        }
                    });
        }
    }

    /**
     * Renders the share layout into a bitmap and writes it as a JPEG at quality 90 into a "dapp"
     * folder under external storage. On success it hands the file path to shareImage; if
     * compression reports false it shows a toast. A null bitmap from captureShareView fails at
     * compress and is only logged.
     */
    private void saveShareImage() {
        try {
            Bitmap bitmap = captureShareView();
            this.shareImageView.setImageBitmap(bitmap);
            this.shareTextView.setText(this.captionView.getText().toString());

            String folder_main = "dapp";
            String filePath = Environment.getExternalStorageDirectory().toString() + "/" + folder_main;
            File f = new File(filePath);

            Logger.log("I",filePath);

            if (!f.exists()) {
                Logger.log("I","Make dir");
                // mkdirs also creates any missing parent folders; its result is not checked, so a
                // failure shows up later as an exception when the stream is opened.
                f.mkdirs();
            } else {
                Logger.log("I","Dir is available");
            }

            // A random UUID name makes each share write a new file instead of replacing an earlier
            // one.
            String savedImgName = UUID.randomUUID() + ".jpg";
            Logger.log("I","Img name: " + savedImgName);
            File savedImgFile = new File(f, savedImgName);

            FileOutputStream fos = new FileOutputStream(savedImgFile);
            try {
                boolean status = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                // Built from the same folder string and name as savedImgFile, so it points to the
                // file being written.
                String savedImagePath = filePath + "/" + savedImgName;
                if (status) {
                    // initiate share
                    shareImage(savedImagePath);
                } else {
                    Toast.makeText(context, context.getString(R.string.deal_share_failed), Toast.LENGTH_SHORT).show();
                }
                fos.flush();
            } finally {
                // Closing in finally releases the file handle even when compress or the share call
                // throws.
                fos.close();
            }

            Logger.log("I","Img downloaded");
        } catch (Exception e) {
            Logger.log("I","Error on loading file " + e);
        }
    }

    /**
     * Fixed promotional text sent with every shared image; it does not depend on the deal.
     */
    private String getShareText() {
        return "Hey, this is one cool app that I love! 500+ deals upto 70% OFF! Click www.dealsapp.example/android for android and www.dealsapp.example/ios for IOS to download!";
    }

    /*
     * Handle image view
     */
    private void setupImageSlider(ArrayList<DealImage> dealImageList) {
        if(dealImageList != null && dealImageList.size() > 0){
            resolveImageUrl(dealImageList, deal.getUuid());
            DealImagePagerAdapter imagePagerAdapter = new DealImagePagerAdapter(this, dealImageList, deal.getUuid(), imageLoader);
            imagePager.setAdapter(imagePagerAdapter);
            pageIndicator.setViewPager(imagePager);

            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Converts 4 dp to pixels for the indicator dots, e.g. density 2.0 gives 8 px and
            // density 3.0 gives 12 px.
            float px = 4 * metrics.density;
            pageIndicator.setRadius(px);
            imageCount = dealImageList.size();

            final Handler handler = new Handler();

            // Runs on the main thread through the Handler because the Timer thread must not touch
            // the ViewPager. Once pagerPosition reaches imageCount (3 with three images) it is
            // reset to 0 before use, so paging wraps from the last page back to the first.
            final Runnable update = new Runnable() {
                public void run() {
                    if (pagerPosition == imageCount) {
                        pagerPosition = 0;
                    }
                    imagePager.setCurrentItem(pagerPosition++, true);
                }
            };

            // First tick after 5000 ms, then one every 3000 ms; each tick only posts the update to
            // the main thread.
            swipeTimer = new Timer();
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(update);
                }
            }, 5000, 3000);

            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Syncs the automatic position with manual swipes, so automatic paging
                    // continues from the page the user picked.
                    pagerPosition = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    // use the last image of the deal as the share image
    private void resolveImageUrl(ArrayList<DealImage> dealImageList, String guid){

        try{
            String url = dealImageList.get((dealImageList.size()) - 1).getImage();
            this.imagePath = DappUtils.buildUploadImageUrlLogged(guid, url);
        }catch (Exception e){
            Logger.log("I","Error getting image " + e);
        }
    }

    /**
     * Sends an analytics event and a DEAL_SHARE capture event, each in its own try so that a
     * failure in either still lets the share itself run at the end.
     */
    private void shareImage(String savedImagePath){
        /*Send Analytics data*/
        try{
            Map<String, Object> analytics = new HashMap();
            analytics.put("Activity", "DealsOnPushNotification");
            analytics.put("Action", "Share");
            analytics.put("Category", "Deal");
            analytics.put("DealCaption", this.deal.getCaption());
            DappUtils.trackEvent(context,"share_deal",analytics);

        }catch (Exception e){
            Logger.log("I","Error send appflyer data");
        }
        try {
            // One Event2 with action code DEAL_SHARE and the deal id as reference, sent through
            // EventCaptureTask.execute.
            ArrayList<Event2> events = new ArrayList<Event2>();
            Event2 event = new Event2();
            event.setEventTypeActionCode("DEAL_SHARE");
            event.setReferenceId(deal.getDealId());
            events.add(event);
            new EventCaptureTask(events).execute();
        }catch (Exception e){
            Logger.log("I","Error event capture service "+ e);
        }
        DappUtils.shareImage(getShareText(), savedImagePath, context);
    }

    /**
     * Measures the share layout with UNSPECIFIED specs so it takes its natural size even though it
     * is not on screen, lays it out at 0,0 and reads its drawing cache. Returns null on any
     * exception.
     */
    public Bitmap captureShareView(){
        Bitmap b = null;
        try{
            this.shareView.setDrawingCacheEnabled(true);
            this.shareView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            this.shareView.layout(0, 0, this.shareView.getMeasuredWidth(), this.shareView.getMeasuredHeight());
            this.shareView.buildDrawingCache(true);
            // The cache bitmap is copied because disabling the drawing cache on the next line
            // destroys the cache it came from.
            b = Bitmap.createBitmap(this.shareView.getDrawingCache());
            this.shareView.setDrawingCacheEnabled(false);
        }catch (Exception e){
            Logger.log("I","Error get bitmap " + e);
            b = null;
        }
        return b;
    }

    /*
     * Handle like service
     */

    // check user has still does like this deal
    private boolean checkUserLiked(){
        try {
            if (likeDatabase.isDealLiked(deal.getDealId())) {
                Logger.log("I", "user has like to this deal");
                this.showLikedState();
                return true;
            }
        } catch (Exception e) {
            Logger.log("I", "Error in display like button: " + e.toString());
        }
        return false;
    }

    // generate alert dialogue
    void showAlert(String msg) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("alertMessage", msg);
        startActivity(intent);
    }

    // generate alert dialogue with alert
    void showAlertAndDismiss(String msg, LoadingDialog dialog) {
        if (dialog != null) dialog.dismiss();
        this.canLike = true;
        showAlert(msg);
    }

    /**
     * POSTs the like body from the ServiceRequest through the app-wide Volley queue. A reply goes
     * to handleLikeResponse. Timeout or no connection shows the no-network message, HTTP 500 the
     * server message, and any other status or a missing response the unknown message; every path
     * dismisses the dialog and re-enables likes.
     */
    void sendLikeRequest(ServiceRequest serviceRequest, final String dealId, final LoadingDialog dialog){

        RequestQueue queue = AppController.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I","SUC "+response.toString());
                        handleLikeResponse(response,dealId,dialog);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I","Error ");
                if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                    Logger.log("I","Connection time out or no internet connection");
                    showAlertAndDismiss(context.getString(R.string.error_like_error_no_network), dialog);
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I","Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I","Error 500");
                                showAlertAndDismiss(context.getString(R.string.error_like_error_server), dialog);
                                break;
                            default:
                                Logger.log("I","Error unknown");
                                showAlertAndDismiss(context.getString(R.string.error_like_error_unknown), dialog);
                                break;
                        }
                    } else {
                        Logger.log("I","Error unexpected: ");
                        showAlertAndDismiss(context.getString(R.string.error_like_error_unknown), dialog);
                    }
                }
            }
        }
        ){
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders(){
                // Adds an msisdn header with the customer's phone1 when a customer and phone are
                // stored; otherwise only the content type is sent.
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=utf-8");
                Customer customer = DappUtils.getCustomerData(context);

                if( customer != null){
                    String msisdn = customer.getPhone1();
                    if( msisdn != null){
                        headers.put("msisdn", msisdn);
                    }
                }
                Logger.log("I","Headers :" + headers.toString());
                return headers;
            }
        };
        int socketTimeout = 0;//0 seconds
        // The arguments are the initial timeout in milliseconds, the maximum retry count (1) and
        // the backoff multiplier (1f).
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);

        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
    }

    /**
     * Sorts the parsed reply status. "success" stores the like, shows the liked icon and adds one
     * to the count. "failure" is read as already liked, so it stores the like and shows the server
     * message without counting. Anything else, a null status or a parse error shows the unknown
     * error, and finally always dismisses the dialog and re-enables likes.
     */
    void handleLikeResponse(JSONObject response, String dealId, LoadingDialog dialog){

        try {
            ApiStatusParser apiStatusParser = new ApiStatusParser();
            ApiStatus apiStatus = apiStatusParser.parseStatus(response);

            if (apiStatus != null) {
                try {
                    // Analytics are sent whenever a status object is parsed, whether the like
                    // succeeded or not.
                    Map<String, Object> analytics = new HashMap();
                    analytics.put("Activity", "DealsOnPushNotification");
                    analytics.put("Action", "Like");
                    analytics.put("Category", "Deal");
                    analytics.put("DealCaption", this.deal.getCaption());
                    DappUtils.trackEvent(context,"Like_deal",analytics);
                }catch (Exception e){
                    Logger.log("I","Error send appflyer data");
                }
                if (apiStatus.getStatus().equalsIgnoreCase("success")) {
                    Logger.log("I","Like adding to db ");
                    // store to db
                    likeDatabase.insertLike(dealId);
                    this.showLikedState();
                    // increase like count
                    this.incrementLikeCount();
                } else if (apiStatus.getStatus().equalsIgnoreCase("failure")) {
                    Logger.log("I", "User have already like the deal ");
                    likeDatabase.insertLike(dealId);
                    this.showLikedState();
                    // alert message
                    showAlert(apiStatus.getMessage());
                } else {
                    Logger.log("I", "Like fails ");
                    showAlert(context.getString(R.string.error_like_error_unknown));
                }

            } else {
                Logger.log("I", "Like fails ");
                showAlert(context.getString(R.string.error_like_error_unknown));
            }
        } catch (Exception e) {
            Logger.log("I","handleLikeResponse error occurred: " + e.toString());
            showAlert(context.getString(R.string.error_like_error_unknown));
        } finally {
            if (dialog != null) dialog.dismiss();
            this.canLike = true;
        }
    }

    /*
     * Display deal details
     */

    // display deal image
    void loadDealImages(){
        try {
            //prepare complete set of images of the Deal
            ArrayList<DealImage> dealImageListTemp = new ArrayList<>();
            ArrayList<DealImage> dealImageList = deal.getDealImageList();
            if (dealImageList != null && dealImageList.size() > 0) {
                dealImageListTemp.addAll(dealImageList);
            } else {
                String dealImageUrl = deal.getDealImage();
                if (dealImageUrl != null && !dealImageUrl.isEmpty()) {
                    DealImage dealImage = new DealImage();
                    // The deal id must parse as an int, e.g. "42" gives 42; a non-numeric id
                    // throws, the exception is caught below, and no slider is built.
                    dealImage.setDealId(Integer.parseInt(deal.getDealId()));
                    dealImage.setImage(deal.getDealImage());
                    dealImageListTemp.add(dealImage);
                }
            }
            //Setup the slider for Deal images
            setupImageSlider(dealImageListTemp);

        }catch (Exception e){
            Logger.log("I","Load deal/voucher image fails: " + e.toString());
        }
    }

    // display category
    void showDealLabel(){
        try {
            categoryView.setText("Deal");
            priceView.setVisibility(View.GONE);
        }catch (Exception e){
            Logger.log("I","Error: " + e.toString());
        }
    }

    // display caption
    void showDealCaption(){
        try {
            String dealCaption = deal.getCaption();
            Logger.log("I","dealCaption: " + dealCaption);
            if (DappUtils.isNotBlank(dealCaption)) {
                captionView.setText(DappUtils.fixUtf8Encoding(dealCaption));
            } else {
                captionView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Logger.log("I","Error: " + e.toString());
        }
    }

    // display description
    void showDealDescription(){
        try {
            String dealDescription = deal.getDescription();
            Logger.log("I","dealDescription: " + dealDescription);
            if (DappUtils.isNotBlank(dealDescription)) {
                descriptionView.setText(DappUtils.fixUtf8Encoding(dealDescription));
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Logger.log("I","Error: " + e.toString());
        }
    }
    // display validity
    void showValidity(){
        try {
            String dealValidTo = deal.getValidTo();
            String dealValidFrom = deal.getValidFrom();
            Logger.log("I","dealValidTo: "+dealValidTo);
            Logger.log("I","dealValidTo: "+dealValidFrom);
            if (dealValidTo != null && dealValidFrom != null) {
                String dealValidityText = "From " + DateUtils.formatDate(dealValidFrom) + "\n" + "To " + DateUtils.formatDate(dealValidTo);
                validityView.setText(dealValidityText);
            } else {
                validityView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Logger.log("I","Error: " + e.toString());
        }
    }
    // display deal contact number
    void showContactNumber(){
        try {
            String dealContactNumber = deal.getContactNumber();
            Logger.log("I","dealContactNumber: "+ dealContactNumber);

            if (dealContactNumber != null) {
                this.contactNumber = dealContactNumber;

            }
            else{
                Outlet outlet = this.deal.getOutlet();
                if (outlet != null) {
                    String phone1 = outlet.getPhone1();
                    Logger.log("I","phone1" + phone1);
                    if (phone1!=null){
                        contactNumber = phone1;
                    }
                    else{
                        String phone2 = outlet.getPhone2();
                        Logger.log("I","phone2" + phone1);
                        if (phone2!=null){
                            contactNumber = phone2;
                        }
                        else{
                            Merchant merchant = this.deal.getMerchant();
                            if (merchant != null) {
                                String merchantNo = merchant.getPhone1();
                                Logger.log("I","merchantNo" + merchantNo);
                                if (merchantNo!=null){
                                    contactNumber = merchantNo;
                                }
                                else{
                                    String merchantNo2 = merchant.getPhone2();
                                    Logger.log("I","merchantNo2" + merchantNo2);
                                    if (merchantNo2!=null) {
                                        contactNumber = merchantNo2;
                                    }
                                }
                            }
                        }
                    }
                }
                else{
                    Merchant merchant = this.deal.getMerchant();
                    if (merchant != null) {
                        String merchantNo = merchant.getPhone1();
                        Logger.log("I", "merchantNo" + merchantNo);
                        if (merchantNo != null) {
                            contactNumber = merchantNo;
                        } else {
                            String merchantNo2 = merchant.getPhone2();
                            Logger.log("I", "merchantNo2" + merchantNo2);
                            if (merchantNo2 != null) {
                                contactNumber = merchantNo2;
                            }
                        }
                    }
                }
            }
            if (contactNumber!=null){
                Logger.log("I","dealContactNumber final: " + contactNumber);
                showCallButton();
                hideSecondaryCallButton();
                // The click goes through the permission check first, so the call starts only once
                // CALL_PHONE is granted.
                this.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestCallPermission();
                    }
                });
            }
            else{
                Logger.log("I","contactNo" + contactNumber);
                hideCallButton();
                showSecondaryCallButton();
            }
        }catch (Exception e){
            Logger.log("I","Error in mobile number: " + e.toString());
        }
    }
    // display distance
    void showDistance(){
        try {
            String distance = deal.getDistance();
            Logger.log("I","dealDistance: " + distance);
            if (DappUtils.isNotBlank(distance)) {
                distance = DappUtils.formatDistance(distance);
                Logger.log("I","dealDistance: " + distance);
                if (distance != null) {
                    distanceView.setText(distance);
                } else {
                    // no formatted distance, so show MAP
                    distanceView.setText(context.getString(R.string.str_map));
                }
            } else {
                Logger.log("I","No distance for the deal: " );
                distanceView.setText(context.getString(R.string.str_map));
            }
        }catch (Exception e){
            Logger.log("I","Error distance: " + e.toString());
        }
    }

    /*
     * Dial merchant
     */
    void requestCallPermission(){
        Logger.log("I","*** CALL_PHONE permission request ***" );
        boolean hasPermission = (ContextCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"},
                    224);
        } else {
            dialMerchant();
        }
    }
    /**
     * Sends analytics, then starts an ACTION_CALL intent for "tel:" plus contactNumber. Permission
     * is checked again because ACTION_CALL needs CALL_PHONE; any exception ends the method without
     * a message.
     */
    void dialMerchant(){
        try {
            /*Log analytics hit*/
            DappUtils.sendAnalyticsHit("Deal", "Call", captionView.getText().toString());

            /*Send Analytics data*/
            try{
                Map<String, Object> analytics = new HashMap();
                analytics.put("Activity", "DealsOnPushNotification");
                analytics.put("Action", "Call");
                analytics.put("Category", "Deal");
                analytics.put("DealCaption", this.deal.getCaption());
                DappUtils.trackEvent(context,"Call_deal_owner",analytics);
            }catch (Exception e){
                Logger.log("I","Error send appflyer data");
            }

            String formalizedNumber = "tel:" + this.contactNumber;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(formalizedNumber));

            if (ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED)
                startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }

    /*
     * Activity process handlers
     */

    //Result from call back activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 100) {
            Logger.log("I","RST:" + resultCode);
            if (resultCode == RESULT_OK) {
                Logger.log("I"," In result ok update cmt count");
                this.incrementCommentCount();
            }
            if (resultCode == RESULT_CANCELED) {
                Logger.log("I"," In no result --");
            }
        }
        else{
            Logger.log("I"," In valid result --");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(this.returnType==1) {
            Intent intent = new Intent(getApplicationContext(), Categories.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deals_details);
        context = this;
        likeDatabase = new DbHelper(context);
        imageLoader = AppController.getInstance().getImageLoader();

        try{
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            // The toolbar back arrow finishes directly, so it skips the Categories redirect that
            // onBackPressed applies for returnType 1.
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context,R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DealDetailsOnNotification.this.finish();
                }
            });
        }catch (Exception e){
            Logger.log("I","Tool bar error " +e);
        }

        //--------TEXT VIEWS
        this.captionView = (TextView) findViewById(R.id.tv_dealCaption);

        this.descriptionView = (TextView) findViewById(R.id.tv_dealDescription);
        this.validityView = (TextView) findViewById(R.id.tv_validity_des);
        this.nameView = (TextView) findViewById(R.id.tv_name);
        this.addressView = (TextView) findViewById(R.id.tv_address);
        this.distanceView = (TextView) findViewById(R.id.textViewDistance);

        this.priceView = (TextView) findViewById(R.id.tv_price);
        this.categoryView = (TextView) findViewById(R.id.tv_dealCategory);

        this.callButton = (Button) findViewById(R.id.btn_call);
        this.secondaryCallButton = (Button) findViewById(R.id.btn_call_x);
        this.shareButton = (TextView) findViewById(R.id.btn_share);
        this.likeButton = (ImageButton) findViewById(R.id.btn_like);
        this.likeCountView = (TextView) findViewById(R.id.tv_like_count);
        this.commentButton = (ImageButton) findViewById(R.id.btn_comment);
        this.commentCountView = (TextView) findViewById(R.id.tv_cmt_count);

        this.eventLinkView = (TextView) findViewById(R.id.textViewEventLink);
        this.imagePager = (ViewPager) findViewById(R.id.pager);
        this.pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        this.shareView = (LinearLayout) findViewById(R.id.my_img_share_view);
        this.shareImageView = (ImageView) findViewById(R.id.img_share_view);
        this.shareTextView = (TextView) findViewById(R.id.tv_share_view);

        //--------BUTTONS
        hideSecondaryCallButton();
        //-----------DATA
        try{
            Gson gson = new Gson();
            String detailStr = getIntent().getStringExtra("BeaconNotification");
            // Gson returns null for a null extra string, which leads to the finish below;
            // malformed JSON throws and is caught, leaving deal null.
            DealDetailsPayload dealDetailsPayload = gson.fromJson(detailStr,DealDetailsPayload.class);
            if (dealDetailsPayload != null) {
                this.deal = dealDetailsPayload.getDeal();
                this.returnType = dealDetailsPayload.getReturnType();
            } else {
                //dealDetailsPayload is null
                finish();
                return;
            }
        }catch (Exception e){
            Logger.log("I","Deal category error: " + e.toString());
        }
        // Covers the case where parsing threw or the payload held no deal.
        if (this.deal == null) {
            finish();
            return;
        }

        try{
            Map<String, Object> analytics = new HashMap();
            analytics.put("Activity", "DealsOnPushNotification");
            analytics.put("Action", "View");
            analytics.put("Category", "Event");
            analytics.put("DealCaption", this.deal.getCaption());
            DappUtils.trackEvent(context,"View_deal_details_on_notification",analytics);
        }catch (Exception e){
            Logger.log("I","Error send appflyer data");
        }

        //--------VIEW DATA
        loadDealImages();
        showDealLabel();
        showDealCaption();
        showDealDescription();
        showValidity();
        showContactNumber();
        showDistance();
        showShopInfo();
        showLikeCount();
        showCommentCount();

        //DISPLAY LIKE ICON ALREADY LIKED
        checkUserLiked();

        //------------------CLICK LISTENERS

        final String clickableLink = deal.getClickableLink();
        if (DappUtils.isNotEmpty(clickableLink)){
            //register click action for the link
            this.eventLinkView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            this.eventLinkView.setMovementMethod(LinkMovementMethod.getInstance());
            this.eventLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = clickableLink;
                    if (!url.startsWith("https://") && !url.startsWith("http://")){
                        url = "http://" + url;
                    }
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(urlIntent);
                }
            });
        }
        else{
            this.eventLinkView.setVisibility(View.GONE);
        }

        // Reads the outlet coordinates again as floats. Only strictly positive latitude and
        // longitude open the map; zero, negative or unparsable values (parse failures leave 0)
        // show the toast instead.
        this.distanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dealCaption_GA = captionView.getText().toString();
                DappUtils.sendAnalyticsHit("Deal", "Map", dealCaption_GA);

                //Send Analytics data
                try{
                    Map<String, Object> analytics = new HashMap();
                    analytics.put("Activity", "Map");
                    analytics.put("Action", "Map View");
                    analytics.put("Category", "Deal");
                    analytics.put("DealCaption", deal.getCaption());
                    DappUtils.trackEvent(context,"View_deal_location",analytics);
                }catch (Exception e){
                    Logger.log("I","Error send appflyer data");
                }

                //get the outlet from the deal object
                Outlet outlet = deal.getOutlet();
                if(outlet != null){
                    float latitude = 0;
                    float longitude = 0;

                    try{
                        latitude = Float.valueOf(outlet.getLatitude());
                        longitude = Float.valueOf(outlet.getLongitude());
                    }catch (Exception e){
                        Logger.log("I","opening  Google map" + e);
                    }
                    if(latitude > 0 && longitude > 0){
                        DappUtils.openMapLocation(DealDetailsOnNotification.this, outlet.getName(), latitude, longitude);
                    }
                    else{
                        Toast.makeText(context, "No outlet location information found", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(context, "No outlet location information found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // handle like click
        this.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isUserSignedIn()) {
                    //check deal is already liked
                    if(!checkUserLiked()) {
                        DealCustomerReference dealCustomerReference = new DealCustomerReference();
                        final String dealId = deal.getDealId();

                        if (dealId != null) {
                            if(canLike) {
                                // Cleared before the request is queued, so repeated taps before
                                // the reply send nothing; the reply or error handler sets it back.
                                canLike = false;

                                progressDialog = LoadingDialog
                                        .show(context, "", "Please Wait....", true);

                                String dealCaption_GA = captionView.getText().toString();
                                DappUtils.sendAnalyticsHit("Deal", "Like", dealCaption_GA);

                                dealCustomerReference.setDealId(dealId);
                                ServiceRequest serviceRequest = new ApiRequestBuilder().likeDeal(dealCustomerReference);
                                sendLikeRequest(serviceRequest, dealId, progressDialog);
                            }
                        } else {
                            Logger.log("I","Invalid deal information");
                            showAlert(context.getString(R.string.error_deal_id));
                        }

                    }
                    else{
                        showAlert(context.getString(R.string.already_liked_error));
                    }
                }
                else{
                    Intent intent = new Intent(context, AlertActivitySignIn.class);
                    startActivity(intent);
                }
            }
        });

        // handle share click
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Customer customer = DappUtils.getCustomerData(context);
                if(isUserSignedIn() && customer!=null){
                    saveImageWithPermission();
                }
                else{
                    Intent intent = new Intent(context, AlertActivitySignIn.class);
                    startActivity(intent);
                }
            }
        });

        // handle comment click
        this.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isUserSignedIn()) {
                    //check the deal has an id
                    if (deal.getDealId() != null) {
                        DealDetails2 details = new DealDetails2();
                        details.setDealImage(imagePath);
                        details.setDealCaption(DappUtils.fixUtf8Encoding(deal.getCaption()));
                        details.setDealDescription(DappUtils.fixUtf8Encoding(deal.getDescription()));
                        details.setDealValidity(validityView.getText().toString());
                        details.setDealId(deal.getDealId());
                        details.setLikeCount(likeCount);
                        details.setCommentCount(commentCount);
                        details.setCommentAvailable(true);

                        Gson gson = new Gson();
                        String payload = gson.toJson(details);
                        Intent cmtIntent = new Intent(DealDetailsOnNotification.this, CommentMain.class);
                        cmtIntent.putExtra("DealsDealDetails", payload);
                        startActivityForResult(cmtIntent,100);
                    }
                    else{
                        Logger.log("I","Invalid deal information");
                        showAlert(context.getString(R.string.error_deal_id));
                    }
                }
                else{
                    Intent intent = new Intent(context, AlertActivitySignIn.class);
                    startActivity(intent);
                }
            }
        });

    }
    @Override
    protected void onDestroy() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
            swipeTimer = null;
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return  result;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch(requestCode) {
            case 224: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialMerchant();
                }
                break;
            }
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImageForShare();
                }
                else {
                    Toast.makeText(context, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting this permission", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
