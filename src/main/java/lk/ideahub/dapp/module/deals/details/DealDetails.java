/*
 * Shows one deal received as a JSON extra, fills the screen from it, and handles the like, share,
 * call, map and comment actions for it. onCreate parses the payload and finishes if it holds no
 * deal. Otherwise it runs the bind methods, which read the deal and set the views plus a few
 * fields (imagePath, contactNumber, likeCount, commentCount) that the click handlers read later. A
 * like is sent as a Volley POST; its reply updates a local like table and the counter, and
 * likeIdle blocks a second request while one is open. Sharing asks for storage permission,
 * downloads the last deal image, draws an off-screen view into a JPEG and passes its path to a
 * share call. Permission replies and the comment screen's result come back through callbacks
 * matched by request codes 224, 112 and 100.
 */
package lk.ideahub.dapp.module.deals.details;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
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
import com.koushikdutta.ion.Ion;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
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
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.DealImage;
import lk.ideahub.dapp.module.bean.Merchant;
import lk.ideahub.dapp.module.bean.Outlet;
import lk.ideahub.dapp.module.bean.ApiStatus;
import lk.ideahub.dapp.module.bean.DealCustomerReference;
import lk.ideahub.dapp.module.bean.ApiStatusParser;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.Event2;
import lk.ideahub.dapp.module.deals.DealDetailsPayload;
import lk.ideahub.dapp.module.submit.EventCaptureTask;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

/**
 * All state lives in instance fields except the two static paging counters, which every instance
 * of this activity in the process shares.
 */
public class DealDetails extends FragmentActivity {

    /**
     * Used as the log tag when parsing the outlet coordinates fails in the map click handler.
     */
    public static final String TAG = DealDetails.class.getSimpleName();
    /**
     * Set once in onCreate from the intent payload; every bind method and click handler reads it
     * without a null check, which holds because onCreate finishes and returns before any of them
     * run with a null deal.
     */
    private Deal deal;
    private Context context;
    private LoadingDialog progressDialog;
    /**
     * False while a like request is in flight. The like click sets it false, and both
     * handleLikeResponse and showAlertAndDismiss set it back, so every Volley outcome reopens it.
     */
    private boolean likeIdle = true;
    /**
     * Local record of liked deal ids; isAlreadyLiked reads it and handleLikeResponse writes it, so
     * the liked state is shown without asking the server.
     */
    private DbHelper likeDb;
    // View
    private TextView captionView;
    private TextView categoryView;
    private TextView descriptionView;
    private TextView validityView;
    private TextView nameView;
    private TextView addressView;
    private TextView distanceView;
    private TextView priceView;
    private Button callButton;
    private Button callButtonAlt;
    /**
     * A TextView used as the share button; only its click listener matters here.
     */
    private TextView shareButton;
    private ImageButton likeButton;
    private ImageButton commentButton;
    private TextView likeCountView;
    private TextView commentCountView;
    /**
     * Chosen by bindContactNumber and dialled by placeCall; it stays null when no source has a
     * number, and then the call button is never wired.
     */
    private String contactNumber;
    private ViewPager imagePager;
    private CirclePageIndicator pageIndicator;
    /**
     * App-wide image loader from AppController, handed to the pager adapter so deal images load
     * through the shared cache.
     */
    private ImageLoader imageLoader;
    private TextView eventLinkView;

    // share deal views
    private LinearLayout shareContainer;
    /**
     * The share container and these two views are what captureShareBitmap draws into the JPEG, so
     * their image and caption must be set before capture.
     */
    private ImageView shareImageView;
    private TextView shareCaptionView;

    // like and comment counts
    private String likeCount;
    private String commentCount;
    /**
     * Static, so both counters keep their values between openings of this screen; the auto-swipe
     * runnable and the page listener both write currentPage.
     */
    private static int currentPage = 0;
    private static int imageCount = 0;
    /**
     * URL of the last deal image, set by loadImagePath; share and comment both read it, and
     * sharing does nothing while it is null or blank.
     */
    private String imagePath;
    /**
     * Created by setupImages only when there are images; onDestroy cancels it when set.
     */
    private Timer swipeTimer;


    //Outlet related views

    private void bindOutletDetails() {
        // The name comes from the merchant first and from the outlet only when the merchant or its
        // name is null; if neither gives a name, nameView keeps its layout visibility. Any
        // exception is logged and leaves the views as they stand.
        try {
            Outlet outlet = deal.getOutlet();
            Merchant merchant = deal.getMerchant();
            if (merchant != null) {
                String name = merchant.getName();
                Logger.log("I", "Merchant name: " + name);
                if (name != null) {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(DappUtils.fixUtf8Encoding(name));
                } else if (outlet != null) {
                    name = outlet.getName();
                    Logger.log("I", "Outlet name: " + name);
                    if (name != null) {
                        nameView.setVisibility(View.VISIBLE);
                        nameView.setText(DappUtils.fixUtf8Encoding(name));
                    }
                }
            } else {
                Logger.log("I", "Merchant is not available: ");
                if (outlet != null) {
                    String name = outlet.getName();
                    Logger.log("I", "Outlet name: " + name);
                    if (name != null) {
                        nameView.setVisibility(View.VISIBLE);
                        nameView.setText(DappUtils.fixUtf8Encoding(name));
                    }
                }
            }
            if (outlet != null) {
                Logger.log("I", "Outlet data is available");
                String streetidOne = outlet.getStreetLine1();
                String streetIdTwo = outlet.getStreetLine2();
                String city = outlet.getCity();

                String address = "";
                if (streetidOne != null && streetIdTwo != null && city != null) {
                    Logger.log("I", "streetLine1 != null && streetLine2 != null && city != null");
                    address += streetidOne + ", " + streetIdTwo + ", " + city;
                } else {
                    Logger.log("I", "else part");
                    Logger.log("I", "streetLine1: " + streetidOne + " streetLine2: " + streetIdTwo + " city: " + city);
                    if (streetidOne == null && streetIdTwo != null && city != null) {
                        address += streetIdTwo + ", " + city;
                    } else if (streetidOne == null && streetIdTwo == null && city != null) {
                        address += city;
                    } else if (streetidOne != null && streetIdTwo == null && city != null) {
                        address += streetidOne + ", " + city;
                    } else if (streetidOne != null && streetIdTwo != null && city == null) {
                        address += streetidOne + ", " + streetIdTwo;
                    }
                }
                // Blank text hides the address row; otherwise the address is shown after passing
                // through DappUtils.fixUtf8Encoding.
                if (address != null && address.trim().length() != 0) {
                    Logger.log("I", "Address: " + address);
                    addressView.setText(DappUtils.fixUtf8Encoding(address));
                } else {
                    Logger.log("I", "Address: no address found");
                    addressView.setVisibility(View.GONE);
                }
            } else {
                Logger.log("I", "Outlet data not available");
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
        }
    }

    private void showLikeCount() {
        // A null or "0" count leaves the view's layout text untouched, but the field still keeps
        // the value: a "0" is later parsed by incrementLikeCount to show "1", and a null also
        // becomes "1" there.
        try {
            likeCount = deal.getLikeCount();
            if (likeCount != null) {
                if (likeCount.equalsIgnoreCase("0")) {
                    Logger.log("I", "No likes");
                } else {
                    Logger.log("I", "Likes: " + likeCount);
                    likeCountView.setText(likeCount);
                }
            } else {
                Logger.log("I", "No likes");
            }
        } catch (Exception e) {
            Logger.log("I", "Error in displaying like count: " + e.toString());
        }
    }

    private void showCommentCount() {
        // Same rule as the like count: null or "0" leaves the view alone, any other text is shown
        // as is and kept in commentCount.
        try {
            commentCount = deal.getCommentCount();
            if (commentCount != null) {
                if (commentCount.equalsIgnoreCase("0")) {
                    Logger.log("I", "No comments");
                } else {
                    Logger.log("I", "Comments: " + commentCount);
                    commentCountView.setText(commentCount);
                }
            } else {
                Logger.log("I", "No comments");
            }
        } catch (Exception e) {
            Logger.log("I", "Error in displaying cmt count: " + e.toString());
        }
    }

    private void incrementLikeCount() {
        // Counts locally after a successful like instead of re-reading the server: null becomes
        // "1" and "4" becomes "5". Non-numeric text throws NumberFormatException, which is caught
        // here and leaves the view as it was.
        try {
            //get liked count
            if (likeCount == null) {
                likeCount = "1";
            } else {
                likeCount = String.valueOf(Integer.parseInt(likeCount) + 1);
            }
            //update like count view
            likeCountView.setText(likeCount);

        } catch (Exception e) {
            Logger.log("I", "update like count error: " + e.toString());
        }
    }

    private boolean isSignedIn() {
        // Signed in means stored customer data exists with both a phone number and a customer id;
        // the click handlers also fetch the customer themselves and check it for null.
        boolean isSignedIn = false;
        Customer customer = DappUtils.getCustomerData(context);
        if (customer != null) {
            if (customer.getPhone1() != null && customer.getCustomerId() != null) {
                isSignedIn = true;
            }
        }
        return isSignedIn;
    }

    private void checkStoragePermissionAndShare() {

        // Request code 112 ties this request to the branch of onRequestPermissionsResult that runs
        // loadShareImage once storage access is granted; with the permission already held the
        // share proceeds at once.
        int permissionCheck = ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

        if (hasPermission) {
            Logger.log("I", "has permissions");
            loadShareImage();
        } else {
            Logger.log("I", "has no permissions");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    112);
        }
    }

    /**
     * Downloads the share image asynchronously with Ion. When imagePath is null or blank nothing
     * happens and no message is shown.
     */
    private void loadShareImage() {
        // get image as bitmap
        Logger.log("I", "IMG PATH : " + imagePath);
        if (imagePath != null && imagePath.trim().length() > 0) {
            Ion
                    .with(this)
                    .load(imagePath)
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap img) {
                            // Proceeds only when the load reported no exception and returned a
                            // bitmap; the bitmap and caption go into the hidden share views so
                            // that saveAndShareImage can draw them.
                            if ((e == null ? true : false) & (img != null ? true : false)) {
                                Logger.log("I", "Image loaded successfully");
                                shareCaptionView.setText(captionView.getText().toString());
                                shareImageView.setImageBitmap(img);
                                saveAndShareImage();
                            } else {
                                Logger.log("I", "Image loaded error");
                            }
                        }
                    });
        }

    }

    /**
     * Fixed text sent alongside the image by shareDeal.
     */
    private String shareMessage() {
        String text = "Hey, this is one cool app that I love! 500+ deals upto 70% OFF! " +
                "Click www.deals.example/app-android for android and" +
                " www.deals.example/app-ios for IOS to download!";
        return text;
    }

    private void saveAndShareImage() {
        // Draws the share views into a bitmap and writes it as a JPEG at quality 90 under a dapp
        // folder in external storage. The file name is a random UUID, so each share writes a new
        // file. The full path goes to shareDeal only when compression succeeds; otherwise a toast
        // reports the failure.
        try {
            Bitmap image = captureShareBitmap();
            shareImageView.setImageBitmap(image);
            shareCaptionView.setText(captionView.getText().toString());

            String ext = Environment.getExternalStorageDirectory().toString();
            ext = ext + "/dapp";
            File myDir = new File(ext);
            Logger.log("I", ext);
            // mkdirs creates the folder and any missing parents on the first share; later shares
            // reuse it.
            if (!myDir.exists()) {
                Logger.log("I", "Make dir");
                myDir.mkdirs();
            } else {
                Logger.log("I", "Dir is available");
            }
            String fname = UUID.randomUUID() + ".jpg";
            Logger.log("I", "Img name: " + fname);
            File file = new File(myDir, fname);
            // An IOException from opening or writing the file, or a null bitmap from
            // captureShareBitmap reaching compress, ends in the outer catch and is only logged.
            FileOutputStream out = new FileOutputStream(file);
            try {
            boolean success = image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            ext = ext + "/" + fname;
            if (success) {
                shareDeal(ext);
            } else {
                Toast.makeText(context, context.getString(R.string.deal_share_failed), Toast.LENGTH_SHORT).show();
            }
            out.flush();
            } finally {
                out.close();
            }
            Logger.log("I", "Img downloaded");

        } catch (Exception e) {
            Logger.log("I", "Error on loading file " + e);
        }
    }

    private void setupImages(ArrayList<DealImage> images) {
        // An empty list sets up nothing, so there is no pager adapter, indicator, timer or
        // imagePath when the deal has no images.
        if (images != null && images.size() > 0) {
            loadImagePath(images, deal.getUuid());
            imagePager.setAdapter(new DealImagePagerAdapter(this, images, deal.getUuid(), imageLoader));
            pageIndicator.setViewPager(imagePager);
            // The indicator dot radius is 4 density-independent pixels; on a screen with density
            // 2.0 that is 8 pixels.
            float density = getResources().getDisplayMetrics().density;
            pageIndicator.setRadius(4 * density);
            imageCount = images.size();

            // The Handler is created here on the main thread, so posting from the Timer's
            // background thread runs ready on the UI thread, where the ViewPager may be touched.
            final Handler handler = new Handler();
            final Runnable ready = new Runnable() {
                public void run() {
                    // Wraps before moving. The page listener below sets currentPage back to each
                    // page selected, so with 3 images the pager shows 0, 1, 1, 2, 2, 0, 0 and so on.
                    if (currentPage == imageCount) {
                        currentPage = 0;
                    }
                    imagePager.setCurrentItem(currentPage++, true);
                }
            };

            swipeTimer = new Timer();
            // The first tick comes after 5000 ms and then every 3000 ms; the timer keeps running
            // until onDestroy cancels it.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(ready);
                }
            }, 5000, 3000);

            /**
             * action dots on image swipe
             */
            // Pager listener over indicator
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int pos) {
                    // Manual swipes and the timer's own moves both arrive here, so the next
                    // automatic move continues from whatever page is showing.
                    currentPage = pos;
                }

                @Override
                public void onPageScrolled(int pos, float arg1,
                              int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int pos) {
                }
            });
        }
    }

    private void loadImagePath(ArrayList<DealImage> images, String s) {
        // Takes the last image in the list for share and comment, building the URL from the deal
        // uuid and that image's name. An empty list would throw IndexOutOfBoundsException, caught
        // here, but setupImages calls this only with at least one image.
        try {
            String docName = images.get(images.size() - 1).getImage();
            imagePath = DappUtils.buildUploadImageUrlLogged(s, docName);
        } catch (Exception e) {
            Logger.log("I", "Error getting image " + e);
        }
    }

    private void shareDeal(String path) {
        // appflyer
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Activity", "DealDetails");
            eventValue.put("Action", "Share");
            eventValue.put("Category", "Deal");
            eventValue.put("DealCaption", deal.getCaption());
            DappUtils.trackEvent(context, "share_deal", eventValue);
        } catch (Exception e) {
            Logger.log("I", "Error send appflyer data " + e);
        }

        // event capture api
        try {
            // Reports a DEAL_SHARE event for this deal id through EventCaptureTask, started with
            // an empty URL array.
            ArrayList<Event2> events = new ArrayList<Event2>();
            Event2 e = new Event2();
            e.setEventTypeActionCode("DEAL_SHARE");
            e.setReferenceId(deal.getDealId());
            events.add(e);
            new EventCaptureTask(events).execute(new URL[]{});
        } catch (Exception ex) {
            Logger.log("I", "Error event capture service " + ex);
        }

        // share
        DappUtils.shareImage(shareMessage(), path, context);
    }

    private void updateCommentCount(int count) {
        // Adds the count returned by the comment screen to the deal's stored comment count, not to
        // the commentCount field. With the deal at "3" and a returned 2 the view shows "5"; an
        // empty stored count shows the returned count alone, and zero changes nothing.
        if (count != 0) {
            try {
                String pCmtCount = null;
                pCmtCount = deal.getCommentCount();
                if (DappUtils.isNotEmpty(pCmtCount)) {
                    count = Integer.parseInt(pCmtCount) + count;
                    commentCount = String.valueOf(count);
                    commentCountView.setText(commentCount);
                } else {
                    commentCount = String.valueOf(count);
                    commentCountView.setText(commentCount);
                }
            } catch (Exception e) {
                Logger.log("I", "update like count error: " + e.toString());
            }
        }
    }

    private boolean isAlreadyLiked() {
        // Besides answering, this paints the like button when the local table holds the deal, so
        // onCreate calls it for display and the like click calls it as a guard. It reflects only
        // the local table, and an exception counts as not liked.
        boolean likeDisplayed = false;
        try {
            if (likeDb.isDealLiked(deal.getDealId())) {
                Logger.log("I", "user has like to this deal");
                markLiked();
                likeDisplayed = true;
            }
        } catch (Exception e) {
            Logger.log("I", "Error in display like button: " + e.toString());
        }
        return likeDisplayed;
    }
    //Compose views


    private void showCallButton() {
        // INVISIBLE keeps the button's space in the layout, unlike GONE, so swapping the two call
        // buttons does not shift the other views.
        callButton.setVisibility(View.VISIBLE);
    }

    private void hideCallButton() {
        callButton.setVisibility(View.INVISIBLE);
    }

    private void showCallButtonAlt() {
        callButtonAlt.setVisibility(View.VISIBLE);
    }

    private void hideCallButtonAlt() {
        callButtonAlt.setVisibility(View.INVISIBLE);
    }

    private void markLiked() {
        // Shows the liked drawable tinted with the primary colour; nothing here switches the
        // button back.
        likeButton.setImageResource(R.drawable.ic_btn2_liked);
        likeButton.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    void showAlert(String message) {
        // Opens AlertActivity with the text under the alertMessage extra.
        Intent alertIntent = new Intent(context, AlertActivity.class);
        alertIntent.putExtra("alertMessage", message);
        startActivity(alertIntent);
    }

    void showAlertAndDismiss(String message, LoadingDialog dialog) {
        // Used by the error paths of sendLikeRequest so that a failed request still closes the
        // dialog and reopens likeIdle for another tap.
        if (dialog != null) {
            dialog.dismiss();
        }
        likeIdle = true;
        showAlert(message);
    }

    void sendLikeRequest(ServiceRequest request, final String dealId, final LoadingDialog dialog) {
        // Posts the like request built by ApiRequestBuilder through the app-wide Volley queue. A
        // reply goes to handleLikeResponse; each error path closes the dialog, resets likeIdle and
        // shows an alert.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                Request.Method.POST, request.getUrl(), request.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        handleLikeResponse(response, dealId, dialog);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                // show network error message
                if ((error instanceof TimeoutError) || (error instanceof com.android.volley.NoConnectionError)) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlertAndDismiss(context.getString(R.string.error_like_error_no_network), dialog);
                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger.log("I", "Error code: " + networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showAlertAndDismiss(context.getString(R.string.error_like_error_server), dialog);
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showAlertAndDismiss(context.getString(R.string.error_like_error_unknown), dialog);
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlertAndDismiss(context.getString(R.string.error_like_error_unknown), dialog);
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                Customer customer = DappUtils.getCustomerData(context);
                if (customer != null) {
                    String msisdn = customer.getPhone1();
                    if (msisdn != null) {
                        params.put("msisdn", msisdn);
                    }
                }
                Logger.log("I", "Headers :" + params.toString());
                return params;
            }
        };
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum retries and
        // the backoff multiplier, here 0, 1 and 1.
        jsonReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        1,
                        1
                )
        );
        requestQueue.add(
                jsonReq
        );
    }

    void handleLikeResponse(JSONObject response, String dealId, LoadingDialog dialog) {
        // A "success" status records the like locally, paints the button and adds one to the
        // count. "failure" is treated as an existing like and is recorded and painted without
        // counting. Any other status, a null status or a thrown exception shows the unknown-error
        // alert. The finally block closes the dialog and resets likeIdle in every case.
        try {
            ApiStatus status = new ApiStatusParser().parseStatus(response);
            if (status != null) {
                // appflyer
                try {

                    // The analytics event is sent for any parsed status, before the outcome is
                    // checked.
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("Activity", "DealDetails");
                    eventValue.put("Action", "Like");
                    eventValue.put("Category", "Deal");
                    eventValue.put("DealCaption", deal.getCaption());
                    DappUtils.trackEvent(context, "Like_deal_details", eventValue);

                } catch (Exception e) {
                    Logger.log("I", "Error send appflyer data");
                }
                // A null status string makes equalsIgnoreCase throw, which the outer catch turns
                // into the unknown-error alert.
                if (status.getStatus().equalsIgnoreCase("success")) {
                    // add to local db
                    Logger.log("I", "Like adding to db ");
                    likeDb.insertLike(dealId);
                    // update view
                    markLiked();
                    // update like count
                    incrementLikeCount();
                } else if (status.getStatus().equalsIgnoreCase("failure")) {
                    // add to local db
                    Logger.log("I", "User have already like the deal ");
                    likeDb.insertLike(dealId);
                    // update view
                    markLiked();
                    String msg = status.getMessage();
                } else {
                    Logger.log("I", "Like fails ");
                    showAlert(context.getString(R.string.error_like_error_unknown));
                }
            } else {
                Logger.log("I", "Like fails ");
                showAlert(context.getString(R.string.error_like_error_unknown));
            }

        } catch (Exception ex) {
            Logger.log("I", "handleLikeResponse error occurred: " + ex.toString());
            showAlert(context.getString(R.string.error_like_error_unknown));
        } finally {
            // dismiss loading dialog
            if (dialog != null) {
                dialog.dismiss();
            }
            likeIdle = true;
        }
    }

    void loadDealImages() {
        // Uses the deal's image list when it has entries, or else wraps the single deal image URL
        // in one DealImage. With neither, an empty list is passed, which setupImages ignores.
        ArrayList<DealImage> loadList = new ArrayList<DealImage>();
        ArrayList<DealImage> list = deal.getDealImageList();
        if (list != null && list.size() > 0) {
            loadList.addAll(list);
        } else {
            String url = deal.getDealImage();
            if (url != null && !url.isEmpty()) {
                DealImage dealImage = new DealImage();
                dealImage.setDealId(Integer.parseInt(deal.getDealId()));
                dealImage.setImage(deal.getDealImage());
                loadList.add(dealImage);
            }

        }
        setupImages(loadList);
    }

    void bindCategory() {
        // Every deal gets the fixed category label "Deal" and no price row.
        try {
            categoryView.setText("Deal");
            priceView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
        }
    }

    void bindCaption() {
        // An empty caption hides the view. The caption view's text is later copied into the share
        // view and into analytics hits.
        try {
            String dealCaption = deal.getCaption();
            Logger.log("I", "dealCaption: " + dealCaption);
            if (DappUtils.isNotEmpty(dealCaption)) {
                captionView.setText(DappUtils.fixUtf8Encoding(dealCaption));
            } else {
                captionView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
        }
    }

    void bindDescription() {
        try {
            String dealDescription = deal.getDescription();
            Logger.log("I", "dealDescription: " + dealDescription);
            if (DappUtils.isNotEmpty(dealDescription)) {
                descriptionView.setText(DappUtils.fixUtf8Encoding(dealDescription));
            } else {
                descriptionView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
        }
    }

    void bindValidity() {
        // Both dates are needed; with either missing the validity row is hidden. Each date is
        // formatted by DateUtils.formatDate and shown on two lines, From and To, and the comment
        // click later copies this view's text.
        try {
            String dealValidTo = deal.getValidTo();
            String dealValidFrom = deal.getValidFrom();

            Logger.log("I", "dealValidTo: " + dealValidTo);
            Logger.log("I", "dealValidTo: " + dealValidFrom);
            if (dealValidTo != null && dealValidFrom != null) {
                String convertedDate = "From " + DateUtils.formatDate(dealValidFrom) + "\n" + "To " + DateUtils.formatDate(dealValidTo);
                validityView.setText(convertedDate);
            } else {
                validityView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("I", "Error: " + e.toString());
        }
    }

    void bindContactNumber() {


        // Check every method and bind the number in to contact number
        try {
            // Takes the first non-null number in this order: the deal's own number, outlet phone
            // 1, outlet phone 2, merchant phone 1, merchant phone 2. With no outlet, the merchant
            // numbers are tried directly.
            String dealContact = deal.getContactNumber();

            Logger.log("I", "dealContactNumber: " + dealContact);
            if (dealContact != null) {
                contactNumber = dealContact;
            } else {
                Outlet outlet = deal.getOutlet();
                if (outlet != null) {
                    String phone1 = outlet.getPhone1();
                    Logger.log("I", "phone1" + phone1);
                    if (phone1 != null) {
                        contactNumber = phone1;
                    } else {
                        String phone2 = outlet.getPhone2();
                        Logger.log("I", "phone2" + phone2);
                        if (phone2 != null) {
                            contactNumber = phone2;
                        } else {
                            Merchant merchant = deal.getMerchant();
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
                } else {
                    Merchant merchant = deal.getMerchant();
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
            // With a number, the primary call button shows and its click goes through the
            // permission check. Without one, it is made invisible, the alternate button is shown
            // and no click listener is set.
            if (contactNumber != null) {
                Logger.log("I", "dealContactNumber final: " + contactNumber);
                showCallButton();
                hideCallButtonAlt();
                callButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestCallPermission();
                            }
                        }
                );
            } else {
                Logger.log("I", "contactNo" + contactNumber);
                hideCallButton();
                showCallButtonAlt();
            }
        } catch (Exception e) {
            Logger.log("I", "Error in mobile number: " + e.toString());
        }
    }

    /**
     * Displays distance to the deal
     */
    void bindDistance() {
        // A distance that DappUtils.formatDistance can format is shown. An empty distance or a
        // null result shows the map label instead, and tapping the view opens the map in either
        // case.
        try {
            String distance = deal.getDistance();
            Logger.log("I", "dealDistance: " + distance);
            if (DappUtils.isNotEmpty(distance)) {
                String dealDistance = DappUtils.formatDistance(distance);
                Logger.log("I", "dealDistance: " + dealDistance);
                if (dealDistance != null) {
                    distanceView.setText(dealDistance);
                } else {
                    distanceView.setText(context.getString(R.string.str_map));
                }
            } else {
                Logger.log("I", "No distance for the deal: ");
                distanceView.setText(context.getString(R.string.str_map));
            }

        } catch (Exception e) {
            Logger.log("I", "Error distance: " + e.toString());
        }
    }

    void requestCallPermission() {
        Logger.log("I", "*** CALL_PHONE permission request ***");

        // Request code 224 routes the answer to onRequestPermissionsResult, which calls placeCall
        // when granted; a denial does nothing further.
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    224
            );
        } else {
            placeCall();
        }

    }

    @Override
    protected void onActivityResult(int rCode, int rst, Intent data) {
        super.onActivityResult(rCode, rst, data);
        // 100 is the request code the comment button uses to start CommentMain. On RESULT_OK, its
        // cmtCount extra, defaulting to 0, is added to the comment count.
        if (rCode == 100) {
            Logger.log("I", "RST:" + rst);
            if (rst == RESULT_OK) {
                Logger.log("I", " In result ok update cmt count");
                int count = data.getIntExtra("cmtCount", 0);
                Logger.log("I", " count : " + count);

                updateCommentCount(count);
            }
            if (rst == RESULT_CANCELED) {
                Logger.log("I", " In no result --");
            }
        } else {
            Logger.log("I", " In valid result --");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and the layout must be set before
        // any findViewById below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deals_details);
        // The like table and image loader created next must exist before isAlreadyLiked and
        // setupImages run further down.
        context = this;
        // init Db
        likeDb = new DbHelper(context);

        // init image loader
        imageLoader = AppController.getInstance().getImageLoader();

        // Back navigation finishes the activity; a toolbar error is logged and the rest of
        // onCreate still runs.
        try {

            // initialize tool bar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            Logger.log("I", "Tool bar error " + e);
        }

        captionView = (TextView) findViewById(R.id.tv_dealCaption);
        descriptionView = (TextView) findViewById(R.id.tv_dealDescription);
        validityView = (TextView) findViewById(R.id.tv_validity_des);

        nameView = (TextView) findViewById(R.id.tv_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        distanceView = (TextView) findViewById(R.id.textViewDistance);
        priceView = (TextView) findViewById(R.id.tv_price);
        categoryView = (TextView) findViewById(R.id.tv_dealCategory);
        callButton = (Button) findViewById(R.id.btn_call);
        callButtonAlt = (Button) findViewById(R.id.btn_call_x);
        shareButton = (TextView) findViewById(R.id.btn_share);
        likeButton = (ImageButton) findViewById(R.id.btn_like);
        likeCountView = (TextView) findViewById(R.id.tv_like_count);
        commentButton = (ImageButton) findViewById(R.id.btn_comment);
        commentCountView = (TextView) findViewById(R.id.tv_cmt_count);
        eventLinkView = (TextView) findViewById(R.id.textViewEventLink);

        imagePager = (ViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // share deal views
        shareContainer = (LinearLayout) findViewById(R.id.my_img_share_view);
        shareImageView = (ImageView) findViewById(R.id.img_share_view);
        shareCaptionView = (TextView) findViewById(R.id.tv_share_view);

        // by default the alternative call button is hidden
        hideCallButtonAlt();

        try {

            // The deal arrives as JSON under the DealsDealDetails extra, the same key the comment
            // click uses for its own payload; a parse error is logged and leaves deal null.
            DealDetailsPayload payload =
                    new com.google.gson.Gson()
                            .fromJson(
                                    getIntent().getStringExtra("DealsDealDetails"),
                                    DealDetailsPayload.class
                            );
            if (payload != null) {
                deal = payload.getDeal();
            } else {
                // finish() does not return from onCreate; the null check below returns.
                finish();
            }
        } catch (Exception e) {
            Logger.log("I", "Deal category error: " + e.toString());
        }
        // Returns when parsing failed or the payload held no deal, so nothing below runs with a
        // null deal.
        if (deal == null) {
            finish();
            return;
        }

        //appflyer
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Activity", "DealDetails");
            eventValue.put("Action", "View");
            eventValue.put("Category", "Deal");
            eventValue.put("DealCaption", deal.getCaption());
            DappUtils.trackEvent(context, "View_deal_details", eventValue);

        } catch (Exception e) {
            Logger.log("I", "Error send appflyer data");
        }
        // loadDealImages sets imagePath, which the share and comment handlers read later;
        // isAlreadyLiked then paints the like button from the local table.
        loadDealImages();
        bindCategory();
        bindCaption();
        bindDescription();
        bindValidity();
        bindContactNumber();
        bindDistance();
        bindOutletDetails();
        showLikeCount();
        showCommentCount();
        isAlreadyLiked();

        final String clickableLink = deal.getClickableLink();

        // The link row is shown only when the deal has a clickable link; otherwise it is removed
        // from the layout.
        if (DappUtils.isNotEmpty(clickableLink)) {
            eventLinkView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            eventLinkView.setMovementMethod(LinkMovementMethod.getInstance());
            eventLinkView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = clickableLink;
                            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }
                    }
            );
        } else {
            eventLinkView.setVisibility(View.GONE);
        }
        distanceView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Coordinates come from the outlet as text, and a parse failure leaves
                        // them at 0. Only when latitude and longitude are both greater than 0 does
                        // the map open; zero, negative or unparsable values and a missing outlet
                        // show the same toast.
                        Outlet outlet = deal.getOutlet();
                        if (outlet != null) {
                            float latitude = 0;
                            float longitude = 0;

                            try {
                                latitude = Float.valueOf(outlet.getLatitude());
                                longitude = Float.valueOf(outlet.getLongitude());
                            } catch (Exception e) {
                                Log.e(TAG, "opening  Google map", e);
                            }
                            if (latitude > 0 && longitude > 0) {
                                DappUtils.openMapLocation(DealDetails.this, outlet.getName(), latitude, longitude);
                            } else {
                                Toast.makeText(context, "No outlet location information found", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "No outlet location information found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        likeButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Users who are not signed in go to the sign-in alert. For a signed-in
                        // user, an existing local like shows an alert, a null deal id shows
                        // another, and a tap while likeIdle is false is ignored without feedback.
                        Customer customer = DappUtils.getCustomerData(context);
                        if (isSignedIn() && customer != null) {
                            if (!isAlreadyLiked()) {
                                // register like
                                DealCustomerReference reference = new DealCustomerReference();
                                final String dealId = deal.getDealId();
                                if (dealId != null) {
                                    if (likeIdle) {
                                        // Cleared before the request is sent and reset only by the
                                        // response and error handlers, so repeated taps cannot
                                        // start a second request.
                                        likeIdle = false;
                                        progressDialog = LoadingDialog.show(context, "", "Please Wait....", true);
                                        DappUtils.sendAnalyticsHit("Deal", "Like", captionView.getText().toString());
                                        // prepare and send the request
                                        reference.setDealId(dealId);
                                        // get user info
                                        reference.setCustomerId(customer.getCustomerId());
                                        ServiceRequest serviceRequest =
                                                new ApiRequestBuilder().likeDeal(reference);
                                        sendLikeRequest(serviceRequest, dealId, progressDialog);
                                    }
                                } else {
                                    Logger.log("I", "Invalid deal information");
                                    showAlert(context.getString(R.string.error_deal_id));
                                }
                            } else {
                                showAlert(context.getString(R.string.already_liked_error));
                            }
                        } else {
                            Intent intent = new Intent(context, AlertActivitySignIn.class);
                            startActivity(intent);
                        }
                    }
                }
        );

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a signed-in customer; otherwise the sign-in alert opens and no
                // permission is asked.
                Customer customer = DappUtils.getCustomerData(context);
                if (isSignedIn() && customer != null) {
                    checkStoragePermissionAndShare();
                } else {
                    Intent intent = new Intent(context, AlertActivitySignIn.class);
                    startActivity(intent);
                }

            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  do comment stuff with the data
                // build comment intent
                Customer customer = DappUtils.getCustomerData(context);
                // Puts the deal's image path, caption, description, validity text, id, current
                // counts and customer id into DealDetails2. The object is serialised with Gson
                // under DealsDealDetails, and CommentMain is started for result 100, whose reply
                // reaches onActivityResult.
                if (isSignedIn() && customer != null) {
                    if (deal.getDealId() != null) {
                        DealDetails2 details = new DealDetails2();
                        details.setDealImage(imagePath);
                        details.setDealCaption(DappUtils.fixUtf8Encoding(deal.getCaption()));
                        details.setDealDescription(DappUtils.fixUtf8Encoding(deal.getDescription()));
                        details.setDealValidity(validityView.getText().toString());
                        details.setDealId(deal.getDealId());
                        details.setLikeCount(likeCount);
                        details.setCommentCount(commentCount);
                        details.setCustomerId(customer.getCustomerId());
                        details.setCommentAvailable(true);
                        Intent intent = new Intent(DealDetails.this, CommentMain.class);

                        String json = new com.google.gson.Gson().toJson(details);
                        intent.putExtra("DealsDealDetails", json);
                        startActivityForResult(intent, 100);
                    } else {
                        Logger.log("I", "Invalid deal information");
                        showAlert(context.getString(R.string.error_deal_id));
                    }
                } else {
                    Intent intent = new Intent(context, AlertActivitySignIn.class);
                    startActivity(intent);
                }

            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both cases treat an empty grantResults, which Android delivers when the request is
        // interrupted, the same as a denial.
        switch (requestCode) {
            case 224: {
            /*
			 * This condition checks if the permission has been denied or
			 * granted.
			 */
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    placeCall();
                }
                return;
            }
            // Granting storage starts the image download for sharing; a denial shows a long toast
            // and nothing is shared.
            case 112: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadShareImage();
                } else {

                    Toast.makeText(
                            context, "The app was not allowed to write to your storage. Hence, " +
                                    "it cannot function properly. Please consider granting this" +
                                    " permission", Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
    }

    void placeCall() {
        // Reached only through the call button, which bindContactNumber wires only when
        // contactNumber is non-null. Permission is checked again because ACTION_CALL needs
        // CALL_PHONE; without it the intent is not started.
        try {
            // call deal
            DappUtils.sendAnalyticsHit("Deal", "Call", captionView.getText().toString());
            String uri = "tel:" + contactNumber;
            Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(i);
            }

        } catch (Exception e) {
            Logger.log("I", "call error " + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the auto-swipe ticks, which would otherwise keep posting page
        // changes after the activity is gone.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    public Bitmap captureShareBitmap() {
        Bitmap b = null;
        // Lays out the share container off screen at its natural size. Measuring both dimensions
        // as UNSPECIFIED lets the views size to their content, and laying it out at the origin
        // makes the drawing cache cover all of it. Returns null when any step throws.
        try {
            shareContainer.setDrawingCacheEnabled(true);
            shareContainer.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            shareContainer.layout(0, 0,
                    shareContainer.getMeasuredWidth(),
                    shareContainer.getMeasuredHeight());
            shareContainer
                    .buildDrawingCache(true);
            // The bitmap is taken from the cache before caching is switched off again.
            b = Bitmap.createBitmap(shareContainer.getDrawingCache());
            shareContainer.setDrawingCacheEnabled(false);

        } catch (Exception e) {
            Logger.log("I", "Error get bitmap " + e);
        }
        return b;
    }
}
