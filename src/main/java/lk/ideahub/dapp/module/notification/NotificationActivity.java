/*
 * Shows a lock-screen pop-up for beacon and geofence notifications in one of two modes, chosen by
 * the ACTIVITY_TYPE extra. PROMINENT shows a caption and an image taken from the intent. Any other
 * value loads stored rows for the NOTIFICATION_LIST ids through DbHelper into a list, and tapping
 * a row opens a message or deal screen with a Gson-serialized payload. A repeating timer closes
 * non-prominent screens after 60 s. A broadcast receiver swaps in a fresh instance when a new
 * notification arrives, and lifecycle callbacks write ON/OFF status rows while the screen is in
 * front.
 */
package lk.ideahub.dapp.module.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.BeaconNotification;
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.GeofenceNotificationItem;
import lk.ideahub.dapp.module.bean.ProximityNotification;
import lk.ideahub.dapp.module.deals.DealDetailsPayload;
import lk.ideahub.dapp.module.deals.details.DealDetailsOnNotification;
import lk.ideahub.dapp.module.deals.details.Message;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.MsisdnCheck;
import lk.ideahub.framework.android.model.PushNotification;

import org.json.JSONObject;

public class NotificationActivity extends Activity {

    /**
     * Shown while a tapped row is routed, then dismissed after routing, or in the catch block if
     * routing fails.
     */
    private LoadingDialog progressDialog;
    /**
     * Set to this activity in onCreate and used by the click listener to show the loading dialog.
     */
    private Context context;

    private ListView listView;
    private NetworkImageView notificationImage;
    private TextView messageText;
    private DbHelper dbHelper;
    /**
     * Filled from the NOTIFICATION_LIST extra in list mode only, and stays null in prominent mode;
     * loadNotifications reads it and updateTmpTable deletes by it.
     */
    private String[] notificationIds;
    /**
     * Read from the intent in onCreate; isProminent compares it to PROMINENT ignoring case, so a
     * null or any other value means list mode.
     */
    private String activityType;
    /**
     * Created by startTimer and cancelled by both finishActivity and onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created with the activity on the main thread, so the timer's background callback can post
     * its finish check back to that thread.
     */
    final Handler handler = new Handler();
    /**
     * Appended to by loadNotifications and never cleared; the adapter shows it and the click
     * listener indexes into it.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<>();


    // Receiver for notification data //
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Takes ACTIVITY_TYPE from the broadcast extras. For PROMINENT or NORMAL (an exact,
        // case-sensitive match) it sends a tracking event, whose failure is only logged, and then
        // relaunches this activity with the matching extras. Other types are logged and ignored.
        // Missing extras or a missing type throw, and the outer catch logs the error.
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("IB", "BroadcastReceiver received");
            try {
                Bundle bundle = intent.getExtras();
                String notiType = bundle.getString("ACTIVITY_TYPE");
                if (notiType.equals("PROMINENT")) {
                    try {
                        Map<String, Object> trackEventMap = new HashMap<String, Object>();
                        trackEventMap.put("Activity", "Notification");
                        trackEventMap.put("Action", "Beacon notification");
                        trackEventMap.put("Type", "PROMINENT");
                        DappUtils.trackEvent(context, "beacon_prominent_notification", trackEventMap);
                    } catch (Exception e) {
                        Logger.log("I", "Error send appflyer data");
                    }
                    Logger.log("IB", "Start PROMINENT");
                    Intent newNotification = new Intent(NotificationActivity.this, NotificationActivity.class);
                    newNotification.putExtra("ACTIVITY_TYPE", "PROMINENT");
                    newNotification.putExtra("IMG", bundle.getString("IMG"));
                    newNotification.putExtra("CAPTION", bundle.getString("CAPTION"));
                    newNotification.putExtra("UUID", bundle.getString("UUID"));
                    // Finishing first cancels this instance's timer so its 60 s check cannot fire,
                    // and closes it so the new instance replaces it rather than stacking on top.
                    finishActivity();
                    startActivity(newNotification);
                } else if (notiType.equals("NORMAL")) {
                    try {
                        Map<String, Object> trackEventMap = new HashMap<String, Object>();
                        trackEventMap.put("Activity", "Notification");
                        trackEventMap.put("Action", "Beacon notification");
                        trackEventMap.put("Type", "NORMAL");
                        DappUtils.trackEvent(context, "beacon_normal_notification", trackEventMap);
                    } catch (Exception e) {
                        Logger.log("I", "Error send appflyer data");
                    }
                    //init notificationId
                    String[] notificationIds = bundle.getStringArray("NOTIFICATION_LIST");
                    Logger.log("IB", "Start NORMAL");
                    Intent newNotification = new Intent(NotificationActivity.this, NotificationActivity.class);
                    newNotification.putExtra("ACTIVITY_TYPE", "NORMAL");
                    newNotification.putExtra("NOTIFICATION_LIST", notificationIds);
                    finishActivity();
                    startActivity(newNotification);
                } else {
                    Logger.log("IB", "Un konow --- >>>> ");
                }
            } catch (Exception e) {
                Logger.log("E", "Unable to retrieve bundle extras error " + e.toString());
            }
        }
    };

    /**
     * Any parse error, including malformed text, is logged and yields null; loadNotifications
     * skips rows whose JSON comes back null.
     */
    JSONObject parseJson(String job) {
        JSONObject response = null;
        try {
            response = new JSONObject(job);

        } catch (Exception e) {
            Logger.log("I", "Convert to json object fails " + e.toString());
        }
        return response;

    }

    /**
     * Prominent mode only: besides hiding the list, this records message status ON through
     * DbHelper.
     */
    void hideList() {
        listView.setVisibility(View.GONE);
        dbHelper.insertMessageStatus("ON");
    }

    /**
     * Builds the image path from uuid and file name, e.g. uuid a1 and img b.png give
     * .../upload/a1/b.png, and loads it with the app-wide image loader. If either value is null
     * the image view is hidden instead.
     */
    void loadImage(String uuid, String img) {
        try {
            if (uuid != null && img != null) {
                String imageUrl = "http://images.example/images/upload/" + uuid + "/" + img;
                Logger.log("I", "Image Url " + imageUrl);
                ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                notificationImage.setImageUrl(imageUrl, imageLoader);
            } else {
                notificationImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.log("I", "Load deal/voucher image fails: " + e.toString());
        }

    }

    void hideProminentViews() {
        messageText.setVisibility(View.GONE);
        notificationImage.setVisibility(View.GONE);
    }

    /**
     * Marks one stored notification by id inside a transaction; if the update throws, the success
     * mark is skipped and the transaction still ends in finally.
     */
    void updateNotificationRecord(String notificationId) {
        SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            dbHelper.updateBeaconNotificationStateById(db, notificationId);
            dbHelper.markTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.log("I", "update db error " + e.toString());
        } finally {
            if (null != db) {
                dbHelper.endTransaction(db);
            }
        }
    }

    /**
     * Loads rows for notificationIds and turns each usable one into a NotificationItem. getType is
     * used to skip prominent rows, and getNotificationType decides which bean shape the JSON is
     * parsed into. Any exception, such as a null id array or a null response row, stops the loop;
     * items already added stay in the list.
     */
    void loadNotifications() {
        try {
            ArrayList<PushNotification> notifications = dbHelper.getBeaconNotificationsByIds(notificationIds);
            int size = notifications.size();
            for (int i = 0; i < size; i++) {
                PushNotification pushNotification = notifications.get(i);
                String notificationType = pushNotification.getNotificationType();
                if (!pushNotification.getType().equalsIgnoreCase("PROMINENT")) {
                    String status = pushNotification.getState();
                    JSONObject job = parseJson(pushNotification.getJson());
                    String id = String.valueOf(pushNotification.getId());
                    if (job != null) {
                        // GEOFENCE rows parse into GeofenceNotificationItem; every other type is
                        // parsed as BeaconNotification, and the click handler later branches on
                        // the same value.
                        if ("GEOFENCE".equals(notificationType)) {
                            Gson gson1 = new Gson();
                            Type typeGeofenceItem = new TypeToken<GeofenceNotificationItem>() {
                            }.getType();
                            GeofenceNotificationItem geofenceItem = gson1.fromJson(job.toString(), typeGeofenceItem);
                            // The phone-number flag comes from a separate lookup keyed by the same
                            // row id; a null result throws here and ends the loop through the
                            // outer catch.
                            MsisdnCheck msisdnCheck = dbHelper.getBeaconNotificationResponse(id);
                            NotificationItem notificationItem = new NotificationItem();
                            notificationItem.setGeofence(geofenceItem);
                            notificationItem.setMsisdn(msisdnCheck.getHasMsisdn());
                            notificationItem.setNotificationId(id);
                            notificationItem.setNotificationType(notificationType);
                            // State is compared ignoring case, so "T" or "t" gives true and
                            // anything else, such as "F", gives false; a null state throws.
                            if (status.equalsIgnoreCase("T")) {
                                notificationItem.setStatus(true);
                            } else {
                                notificationItem.setStatus(false);
                            }
                            this.notifications.add(notificationItem);
                        } else {
                            Gson gson = new Gson();
                            Type typeBeaconItem = new TypeToken<BeaconNotification>() {
                            }.getType();
                            //Get notification data
                            BeaconNotification beacon = gson.fromJson(job.toString(), typeBeaconItem);
                            MsisdnCheck msisdnCheck = dbHelper.getBeaconNotificationResponse(id);
                            NotificationItem notificationItem = new NotificationItem();
                            notificationItem.setBeacon(beacon);
                            notificationItem.setMsisdn(msisdnCheck.getHasMsisdn());
                            notificationItem.setNotificationId(id);
                            notificationItem.setNotificationType(notificationType);
                            if (status.equalsIgnoreCase("T")) {
                                notificationItem.setStatus(true);
                            } else {
                                notificationItem.setStatus(false);
                            }
                            this.notifications.add(notificationItem);
                        }
                    } else {
                        Logger.log("I", "JOB is null");
                    }
                } else {
                    Logger.log("I", "MSG type notification");
                }
            }
        } catch (Exception e) {
            Logger.log("I", "MSG db error " + e.toString());
        }
    }

    /**
     * Writes the given state with insertNaStatus inside a transaction; onResume passes ON and
     * onDestroy passes OFF.
     */
    void updateActivityStatus(String state) {
        Logger.log("IB", "Update notification activity status: " + state + " On-foreground off-foreground");
        final SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            dbHelper.insertNaStatus(db, state);
            dbHelper.markTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.log("IB", "Error update na table " + e.toString());
        } finally {
            if (null != db) {
                dbHelper.endTransaction(db);
            }
        }
    }

    /**
     * Must run after notificationIds is set. If nothing usable was loaded (no matching ids, only
     * prominent rows, or all JSON unparseable) the screen closes at once.
     */
    void showNotificationList() {
        loadNotifications(); // Initialize notification list //
        int size = notifications.size();
        if (size > 0) {
            NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this, notifications);
            listView.setAdapter(adapter);
        } else {
            Logger.log("I", "Notification array size is less than 0");
            finishActivity();
        }
    }

    /**
     * Common exit path. If the timer was never started, timer.cancel throws, timerTask.cancel is
     * skipped, and the finally block still closes the activity.
     */
    void finishActivity() {
        try {
            Logger.log("I", "Finish activity");
            timer.cancel();
            timerTask.cancel();
        } catch (Exception e) {
            Logger.log("E", "Finish activity error " + e.toString());
        } finally {
            finish();
        }
    }

    /**
     * Called only at the end of a successful onCreate; the first run comes 60000 ms after start
     * and then repeats every 60000 ms.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        createTimerTask();

        //schedule the timer, after the first 60000ms the TimerTask will run every 60000ms
        timer.schedule(timerTask, 60000, 60000); //
    }

    /**
     * Runs on the Timer's background thread and posts to handler so finishing happens on the main
     * thread. Prominent screens ignore every tick, while list screens close on the first one,
     * about 60 s after start.
     */
    public void createTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                //use a handler to run the check on the main thread
                handler.post(new Runnable() {
                    public void run() {

                        // Only prominent notifications stay open //
                        boolean prominert = isProminent();
                        if (!prominert) {
                            finishActivity();
                        }
                    }
                });
            }
        };
    }

    /**
     * Removes the system notification posted with id 1338; the id must match the one used when it
     * was posted.
     */
    void cancelProminentNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1338);
    }

    /**
     * Removes the system notification posted with id 1337 for list mode.
     */
    void cancelNormalNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1337);
    }

    /**
     * Replaces the message status with OFF in a transaction; onDestroy calls this in both modes.
     */
    void setProminentOff() {
        Logger.log("IB", "Update prominent message status to OFF");
        final SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            dbHelper.replaceMessageStatus(db, "OFF");
            dbHelper.markTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.log("IB", "Error update pm table " + e.toString());
        } finally {
            if (null != db) {
                dbHelper.endTransaction(db);
            }
        }
    }

    /**
     * Replaces the message status with ON; onResume calls this only in prominent mode.
     */
    void setProminentOn() {
        Logger.log("IB", "Update prominent message status to OFF");
        final SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            dbHelper.replaceMessageStatus(db, "ON");
            dbHelper.markTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.log("IB", "Error update pm table " + e.toString());
        } finally {
            if (null != db) {
                dbHelper.endTransaction(db);
            }
        }
    }

    // Check this notification is Prominent or Normal
    boolean isProminent() {
        return "PROMINENT".equalsIgnoreCase(activityType);
    }

    /**
     * Deletes the temporary rows for every id in notificationIds, not just one; it is only reached
     * in list mode, where the ids are set.
     */
    void updateTmpTable() {
        Logger.log("IB", "Update notification tmp table: ");
        final SQLiteDatabase db = dbHelper.beginTransaction();
        try {
            dbHelper.deleteNotificationTmp(db, notificationIds);
            dbHelper.markTransactionSuccessful(db);
        } catch (Exception e) {
            Logger.log("E", "Error update notification tmp na " + e.toString());
        } finally {
            if (null != db) {
                dbHelper.endTransaction(db);
            }
        }
    }

    /**
     * Hide this notification
     */
    void dismissNotification() {
        // Same branch as clearNotifications, followed by closing the screen; the close button
        // calls this.
        if (this.isProminent()) {
            this.cancelProminentNotification();
        } else {
            this.updateTmpTable();
            this.cancelNormalNotification();
        }
        this.finishActivity();

    }

    /**
     * Clear all notifications
     */
    void clearNotifications() {
        // Does not close the screen, because the click handler still has to route the tapped row
        // afterwards.
        if (this.isProminent()) {
            this.cancelProminentNotification();
        } else {
            this.updateTmpTable();
            this.cancelNormalNotification();
        }
    }

    /**
     * Goes through finishActivity so the timer is cancelled along with the finish.
     */
    @Override
    public void onBackPressed() {
        finishActivity();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        // These flags show the screen over the lock screen, dismiss the keyguard, and turn the
        // screen on and keep it on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_notification);

        context = NotificationActivity.this;
        // Registered once, before anything here can finish the screen, and unregistered in
        // onDestroy.
        registerReceiver(receiver, new IntentFilter("DappBcNotiXYZ"));

        ImageButton img = (ImageButton) findViewById(R.id.imgBtn);

        listView = (ListView) findViewById(R.id.lv_notification);
        notificationImage = (NetworkImageView) findViewById(R.id.img_notification);
        messageText = (TextView) findViewById(R.id.tv_msg);
        Logger.log("IB", "Start activity-->1");

        // Created before the try block so the database writes in onDestroy have a helper even when
        // reading the extras fails.
        dbHelper = new DbHelper(context);

        try {
            Bundle bundle = getIntent().getExtras();

            // A null bundle throws here, which sends control to the catch block and closes the
            // screen.
            activityType = bundle.getString("ACTIVITY_TYPE");

            // Check if prominent notification //
            boolean prominent = this.isProminent();

            if (prominent) {
                String text = bundle.getString("CAPTION");
                String img1 = bundle.getString("IMG");
                String uuid = bundle.getString("UUID");
                DappUtils.sendAnalyticsHit("Beacon-Notification", "Pop-Up", text);
                messageText.setText(text);
                loadImage(uuid, img1);
                hideList();
            } else {
                // Set before showNotificationList because loadNotifications reads this field.
                notificationIds = bundle.getStringArray("NOTIFICATION_LIST");
                DappUtils.sendAnalyticsHit("Beacon-Notification", "Pop-Up", "Notification List");
                hideProminentViews();
                showNotificationList();
            }
            // Reached only when no exception occurred, so a failed start leaves the timer null,
            // which finishActivity tolerates.
            startTimer();
        } catch (Exception e) {
            Logger.log("E", "BeaconId get error:" + e.toString());
            finishActivity();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    progressDialog = LoadingDialog.show(context, "", "Please Wait....", true);
                    NotificationItem notificationItem = notifications.get((int) id);

                    String notificationType = notificationItem.getNotificationType();

                    // Clear this notification //
                    clearNotifications();

                    if ("GEOFENCE".equals(notificationType)) {
                        ProximityNotification beaconNotification = notificationItem.getGeofence().getNotification();
                        String msisdn = notificationItem.getMsisdn();

                        Deal deal = beaconNotification.getDeal();

                        updateNotificationRecord(notificationItem.getNotificationId());

                        // Without a deal, the message screen gets the message, image and uuid
                        // instead.
                        if (deal == null) {
                            Intent intent = new Intent(NotificationActivity.this, Message.class);
                            DealDetailsPayload payload = new DealDetailsPayload();
                            payload.setDeal((Deal) null);
                            payload.setHasMsisdn(msisdn);
                            payload.setDealCategory("Food");
                            payload.setMessage(beaconNotification.getMessage());
                            payload.setImage(beaconNotification.getImage());
                            payload.setUuid(beaconNotification.getUuid());
                            intent.putExtra("BeaconNotification", new Gson().toJson(payload));
                            startActivity(intent);
                            finishActivity();
                        } else {
                            Intent intent = new Intent(NotificationActivity.this, DealDetailsOnNotification.class);
                            DealDetailsPayload payload = new DealDetailsPayload();
                            payload.setDeal(deal);
                            payload.setHasMsisdn(msisdn);
                            payload.setDealCategory("Food");
                            payload.setMessage(beaconNotification.getMessage());
                            // The deal branch sets return type 0 and sends no image or uuid.
                            payload.setReturnType(0);
                            intent.putExtra("BeaconNotification", new Gson().toJson(payload));
                            startActivity(intent);
                            finishActivity();
                        }
                    } else {
                        BeaconNotification beaconNotification = notificationItem.getBeacon();
                        String msisdn = notificationItem.getMsisdn();

                        ProximityNotification proximityNotification = beaconNotification.getNotification();
                        Deal deal = proximityNotification.getDeal();

                        updateNotificationRecord(notificationItem.getNotificationId());

                        if (deal == null) {
                            Intent intent = new Intent(NotificationActivity.this, Message.class);
                            DealDetailsPayload payload = new DealDetailsPayload();
                            payload.setDeal((Deal) null);
                            payload.setHasMsisdn(msisdn);
                            payload.setDealCategory("Food");
                            payload.setMessage(proximityNotification.getMessage());
                            payload.setImage(proximityNotification.getImage());
                            payload.setUuid(proximityNotification.getUuid());
                            intent.putExtra("BeaconNotification", new Gson().toJson(payload));
                            startActivity(intent);
                            finishActivity();
                        } else {
                            Intent intent = new Intent(NotificationActivity.this, DealDetailsOnNotification.class);
                            DealDetailsPayload payload = new DealDetailsPayload();
                            payload.setDeal(deal);
                            payload.setHasMsisdn(msisdn);
                            payload.setDealCategory("Food");
                            payload.setMessage(proximityNotification.getMessage());
                            payload.setReturnType(0);
                            intent.putExtra("BeaconNotification", new Gson().toJson(payload));
                            startActivity(intent);
                            finishActivity();
                        }
                    }
                    // Reached after finishActivity; any exception earlier in routing skips this
                    // line, and the catch block dismisses the dialog if it was shown.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Logger.log("I", "error " + e.toString());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissNotification();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.log("IB", "activity destroyed ...");

        if (timer != null) {
            timer.cancel();
        }

        unregisterReceiver(receiver);

        this.setProminentOff();

        this.updateActivityStatus("OFF");
    }

    @Override
    protected void onPause() {
        // Only logs; no state is saved when the screen goes to the background.
        super.onPause();
        Logger.log("IB", "onPause notificationActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.log("IB", "onResume ...");

        this.updateActivityStatus("ON");

        boolean prominent = this.isProminent();

        if (prominent) {
            this.setProminentOn();
        }
    }


    @Override
    protected void onStart() {
        // Only logs the start; all setup happens in onCreate and onResume.
        super.onStart();
        Logger.log("IB", "onStart ...");

    }

    @Override
    protected void onStop() {
        // Only logs; the timer keeps running while the screen is stopped.
        super.onStop();
        Logger.log("IB", "onStop notificationActivity");
    }

}
