/*
 * Turns beacon sightings reported by the base handler into stored and displayed deal
 * notifications. The first time a beacon is seen, its UUID, major and minor are POSTed to the
 * server, and the returned notification list is cached per beacon. On each later update batch,
 * every cached notification is checked against the beacon's distance estimate and the
 * notification's refresh timeout. Matches are saved inside one database transaction and shown as a
 * popup or broadcast plus a system notification. Four maps keyed by BeaconDevice hold the
 * per-beacon state. A three-minute timer clears entries for beacons last matched over five minutes
 * ago, so those beacons are fetched again.
 */
package lk.ideahub.framework.android.ibeacon;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;
import com.kontakt.sdk.android.device.BeaconDevice;
import com.kontakt.sdk.android.device.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.BeaconNotification;
import lk.ideahub.dapp.module.bean.BeaconNotificationList;
import lk.ideahub.dapp.module.bean.BeaconNotificationsParser;
import lk.ideahub.dapp.module.bean.ProximityNotification;
import lk.ideahub.dapp.module.bean.TextTriple;
import lk.ideahub.dapp.module.notification.NotificationActivity;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.MsisdnCheck;
import lk.ideahub.framework.android.model.PushNotification;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class BeaconNotifier extends BeaconEventHandler {

	/**
	 * Used for the database helper, Bluetooth checks, intents, broadcasts and the notification
	 * service.
	 */
	private Context context;

	/**
	 * A key is present only after a fetch returned a non-empty list, and it is added together with
	 * the beaconNotifications entry. processBeacons relies on this pairing when it reads the list
	 * without a null check.
	 */
	private Map<BeaconDevice, BeaconState> beaconRequests;
	private Map<BeaconDevice, BeaconNotificationList> beaconNotifications;
	/**
	 * Fetch status per beacon: true while a request is in flight or after it succeeded, false
	 * after a failed or empty fetch, and absent if the beacon was never fetched.
	 */
	private Map<BeaconDevice, Boolean> beaconNotified;
	/**
	 * Time of the last proximity match per beacon. Only beacons listed here are ever removed from
	 * the other maps by clearExpiredEntries.
	 */
	private Map<BeaconDevice, Long> lastNotifiedTimes;

	private DbHelper dbHelper;

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Created with no looper argument, so it posts to the thread that constructs this notifier.
	 * The timer uses it to move cleanup off the Timer thread.
	 */
	final Handler handler = new Handler();

	public BeaconNotifier(Context context) {
		super(context);
		this.context = context;

		this.beaconRequests = new HashMap<BeaconDevice, BeaconState>();
		this.beaconNotifications = new HashMap<BeaconDevice, BeaconNotificationList>();
		this.beaconNotified = new HashMap<BeaconDevice, Boolean>();
		this.lastNotifiedTimes = new HashMap<BeaconDevice, Long>();
		this.dbHelper = new DbHelper(context);

		// Cleanup starts at construction with no initial delay, so the first pass runs immediately
		// on empty maps.
		startScheduling();
	}

	/**
	 * Make a server request for beacon notification data
	 * 
	 * @param data
	 */
	private void requestBeaconData(BeaconState data) {
		BeaconDevice beacon = data.getBeacon();
		// A true status also covers a request still in flight, because fetchNotificationData sets
		// it before sending. Repeated sightings therefore do not produce duplicate requests.
		if (beaconNotified.containsKey(beacon)) {
			// Already called server for beacon data
			boolean notiState = beaconNotified.get(beacon);
			if (!notiState) {
				// Notification not received, retry getting data from server
				fetchNotificationData(data);
			} else {
				// Notification already received, ignore
			}
		} else {
			// Server not called previously for beacon data, do that
			fetchNotificationData(data);
		}
	}

	/**
	 * Schedule a task which will execute in timely manner
	 */
	public void startScheduling() {
		timer = new Timer();
		createTimerTask();
		// Runs every 180000 ms, which is 3 minutes. Combined with the 5-minute threshold, a
		// matched beacon is cleared between 5 and 8 minutes after its last match.
		timer.schedule(timerTask, 0, 180000);
	}

	@Override
	protected void onScanStarted(int MONITORING_REQUEST_ID_1) {
	}

	@Override
	protected void onBeaconFound(int region_id, BeaconDevice beaconDevice) {

		// Only beacons with no cached notification list reach requestBeaconData. Beacons that are
		// already known are handled through onBeaconsUpdated.
		if (beaconDevice != null && DappUtils.isBluetoothEnabled(context)) {
			processBeacon(beaconDevice);
		}
	}

	@Override
	protected void onRegionExited(int MONITORING_REQUEST_ID_1, Region region) {
	}

	@Override
	protected void onBeaconsUpdated(int region_id, List<BeaconDevice> beaconDevices) {

		// The whole batch is processed in one transaction, and nothing is processed while
		// Bluetooth is off.
		if (beaconDevices != null && DappUtils.isBluetoothEnabled(context)) {
			processBeacons(beaconDevices);
		}
	}

	void processBeacon(BeaconDevice device) {

		if (!beaconRequests.containsKey(device)) {
			// This is first time for the beacon in its foreground life time
			BeaconState beaconState = new BeaconState();
			beaconState.setBeacon(device);

			requestBeaconData(beaconState);
		}
	}

	void processBeacons(List<BeaconDevice> beaconDevices) {

		// This local helper shadows the field. The transaction opened on it is shared with
		// saveNotificationRecord and showPopupNotifications, which receive the same db but call
		// the field helper.
		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.beginTransaction();
		try {
			LinkedList<BeaconRecord> activeBeaconList = new LinkedList<BeaconRecord>();
			ArrayList<BeaconState> newRequests = new ArrayList<BeaconState>();
			long currentTime = currentTime();

			for (int i = 0; i < beaconDevices.size(); i++) {
				BeaconDevice beacon = beaconDevices.get(i);

				// getAccuracy is the SDK's distance estimate. 0.35 is added as a margin before the
				// comparison with activeProximity.
				double rssi = beacon.getAccuracy();
				double rssiR = rssi + 0.35;

				// A beacon is either known, in which case its cached notifications are evaluated,
				// or new, in which case it is queued for a fetch after the loop.
				if (beaconRequests.containsKey(beacon)) {

					BeaconNotificationList responseList = beaconNotifications.get(beacon);
					String hasMSIDN = responseList.getHasMsisdn();

					for (BeaconNotification beaconNotification : responseList.getBeaconNotifications()) {

						ProximityNotification notification = beaconNotification.getNotification();
						int activeProximity = notification.getActiveProximity();
						int refreshTimeout = notification.getRefreshTimeout();
						String notificationId = notification.getNotificationId();

						// refreshTimeout is in minutes. For example, 5 becomes 5 * 60 * 1000 =
						// 300000 ms.
						int rt = refreshTimeout * 60 * 1000;

						// Matches when the padded distance is below the threshold, or when the raw
						// estimate is below 0.1. With activeProximity 2, an accuracy of 1.5 gives
						// 1.85 and matches, while 1.7 gives 2.05 and does not. A NaN estimate
						// fails both tests.
						if (Double.compare(rssiR, activeProximity) < 0 || rssi < 0.1) {
							long oldTime = dbHelper.getLastNotifyTime(db, notificationId);
							Logger.log("IB", "Old time " + oldTime);
							// When -11 is returned, the notification is queued without any timeout
							// check. Any other stored time must be older than the refresh timeout.
							if (oldTime != -11) {
								long diff = (currentTime - oldTime);
								// With rt = 300000, a diff of 250000 skips the notification and a
								// diff of 310000 queues it.
								if (diff > rt) {
									BeaconRecord rec = new BeaconRecord();
									rec.setLabel(hasMSIDN);
									rec.setBeaconData(beaconNotification);

									// Prominent notifications go first
									if (isProminent(beaconNotification)) {
										// Prominent records go to the head, so if any record in
										// the batch is prominent, showPopupNotifications takes the
										// prominent path. Among several prominent records, the one
										// added last ends up first.
										activeBeaconList.addFirst(rec);
									} else {
										activeBeaconList.addLast(rec);
									}
									// This in-memory update stays even if the transaction later
									// fails, because map changes are not part of the database
									// transaction.
									lastNotifiedTimes.put(beacon, currentTime);
								}
							} else {
								BeaconRecord rec = new BeaconRecord();
								rec.setLabel(hasMSIDN);
								rec.setBeaconData(beaconNotification);

								// Prominent notifications go first
								if (isProminent(beaconNotification)) {
									activeBeaconList.addFirst(rec);
								} else {
									activeBeaconList.addLast(rec);
								}

								lastNotifiedTimes.put(beacon, currentTime);
							}
						}
					}

				} else {
					BeaconState beaconState = new BeaconState();
					beaconState.setBeacon(beacon);
					newRequests.add(beaconState);
				}
			}

			// All matches are saved before the enabled check, so records are stored even when
			// popups are switched off.
			if (activeBeaconList.size() > 0) {

				for (BeaconRecord actRecord : activeBeaconList) {
					// Save records in DB
					saveNotificationRecord(db, actRecord.getBeaconData(), actRecord.getLabel());
				}

				if (isNotificationEnabled(db)) {
					showPopupNotifications(db, activeBeaconList);
				}
			}

			// These calls only queue network requests. Their responses arrive later and fill the
			// maps for the next batch.
			if (newRequests.size() > 0) {
				for (BeaconState beaconState : newRequests) {
					requestBeaconData(beaconState);
				}
			}

			// Reached only if no step above threw an exception. An exception, for example from
			// saveNotificationRecord, skips this call for the whole batch, while the finally block
			// still ends the transaction.
			dbHelper.markTransactionSuccessful(db);
		} catch (Exception e) {
			Logger.log("IB", "ERR LIST: -->" + e.toString());

		} finally {
			if (db != null) {
				dbHelper.endTransaction(db);
			}
		}

	}

	void fetchNotificationData(final BeaconState state) {

		try {
			final BeaconDevice deviceData = state.getBeacon();

			// Mark notification fetching
			beaconNotified.put(deviceData, true);

			// The request body is built from the beacon's UUID, major and minor, which are
			// formatted as decimal strings by majorOf and minorOf.
			ApiRequestBuilder rb = new ApiRequestBuilder();
			String uuid = uuidOf(deviceData);
			String major = majorOf(deviceData);
			String minor = minorOf(deviceData);

			TextTriple triple = new TextTriple();
			triple.setFirst(uuid);
			triple.setSecond(major);
			triple.setThird(minor);
			ServiceRequest ger = rb.beaconNotification(triple);

			// POST request
			RequestQueue rq = AppController.getInstance().getRequestQueue();
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, ger.getUrl(),
					ger.getBody(), 
					new Response.Listener<JSONObject>() {
				
						@Override
						public void onResponse(JSONObject response) {
							// The status stays true, so requestBeaconData will not refetch even if
							// the parse finds no notifications. In that case
							// parseBeaconNotifications resets it to false.
							beaconNotified.put(deviceData, true);
							parseBeaconNotifications(response, state);
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.log("IR", "Response: Error");
							// Any failure, including a timeout or no connection, resets the status
							// so the next sighting of this beacon retries the fetch.
							beaconNotified.put(deviceData, false);
							if (error instanceof TimeoutError) {
								// ignored
							} else if (error instanceof com.android.volley.NoConnectionError) {
								// ignored
							} else {
								NetworkResponse response = error.networkResponse;
								if (response != null) {
									switch (response.statusCode) {
									default:
										break;
									}
								}
							}
						}
					});
			// Sets a 0 ms initial timeout, one retry and a backoff multiplier of 1.0.
			jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
			rq.add(jsObjRequest);

		} catch (Exception e) {
			Logger.log("I", "Get data form server error " + e.toString());

		}
	}

	void parseBeaconNotifications(JSONObject response, BeaconState state) {
		try {

			BeaconDevice deviceData = state.getBeacon();

			BeaconNotificationList responseList = new BeaconNotificationsParser().parseBeaconNotifications(response);
			// Only a non-null, non-empty list marks the beacon as known. A null or empty list, or
			// an exception, resets the status to false so the beacon is fetched again on a later
			// sighting.
			if (responseList != null) {
				ArrayList<BeaconNotification> beaconNotifications = responseList.getBeaconNotifications();
				if (beaconNotifications != null) {
					if (beaconNotifications.size() > 0) {
						// Notification fetch was successful and there were
						// notifications

						// Put notification data to maps
						this.beaconNotifications.put(deviceData, responseList);

						// Both maps are written together here, which keeps the pairing that
						// processBeacons depends on.
						state.setActive(false);
						beaconRequests.put(deviceData, state);
					} else {
						Logger.log("I", "Notifications not assigned to beacons");
						beaconNotified.put(deviceData, false);
					}
				} else {
					Logger.log("I", "Beacon notification data was null");
					beaconNotified.put(deviceData, false);
				}
			} else {
				Logger.log("I", "Beacon notification data error");
				beaconNotified.put(deviceData, false);
			}

		} catch (Exception e) {
			Logger.log("I", "Error " + e.toString());
			beaconNotified.put(state.getBeacon(), false);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void showPopupNotifications(SQLiteDatabase db, LinkedList<BeaconRecord> beaconNotifications) {

		try {
			Logger.init(context);
			Logger.log("IB", "showPopUpNotificationDealMsg :" + beaconNotifications.size());

			// Callers pass only non-empty lists, so getFirst below cannot fail on an empty list.
			String[] notificationIdsArr = new String[beaconNotifications.size()];
			// Holds the last notification of the list after the loop
			BeaconNotification lastNotification = null;
			for (int j = 0; j < beaconNotifications.size(); j++) {
				lastNotification = beaconNotifications.get(j).getBeaconData();
				String notificationId = lastNotification.getNotification().getNotificationId();
				notificationIdsArr[j] = notificationId;
				Logger.log("IB", "notificationId :" + notificationId);

				// insertLastNotifyTime is called for every queued id before any UI is shown,
				// including ids that end up only in the list intent. processBeacons later reads
				// these times back with getLastNotifyTime.
				dbHelper.insertLastNotifyTime(db, notificationId);
			}

			// Only the head record decides the branch. In the prominent case, only this record's
			// image, UUID and message are displayed.
			BeaconNotification beaconNotification = beaconNotifications.getFirst().getBeaconData();
			Logger.log("IB", "isProminent :" + beaconNotification.getNotification().getIsProminent());

			// Prominent message
			if ("Y".equalsIgnoreCase(beaconNotification.getNotification().getIsProminent())) {

				// When this status is on, a broadcast is sent to the listening side instead of
				// launching a new activity.
				boolean isInBg = dbHelper.isNaStatusOn(db);
				if (isInBg) {
					Logger.log("IB", "Send BC to close");

					Intent broadcast = new Intent("DappBcNotiXYZ");
					broadcast.putExtra("ACTIVITY_TYPE", "PROMINENT");
					broadcast.putExtra("IMG", beaconNotification.getNotification().getImage());
					broadcast.putExtra("UUID", beaconNotification.getNotification().getUuid());
					broadcast.putExtra("CAPTION", beaconNotification.getNotification().getMessage());
					context.sendBroadcast(broadcast);

				} else {
					Logger.log("IB", "Start pop from service");

					// Launch pop up
					Intent myIntent = new Intent(this.context, NotificationActivity.class);
					// This flag is required to start an activity from a non-activity context, such
					// as a service.
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					myIntent.putExtra("ACTIVITY_TYPE", "PROMINENT");
					myIntent.putExtra("IMG", beaconNotification.getNotification().getImage());
					myIntent.putExtra("UUID", beaconNotification.getNotification().getUuid());
					myIntent.putExtra("CAPTION", beaconNotification.getNotification().getMessage());
					context.startActivity(myIntent);
				}

				Logger.log("IB", "send notification from service");

				// Send as notification
				NotificationPayload payload = new NotificationPayload();
				payload.setImage(beaconNotification.getNotification().getImage());
				payload.setUuid(beaconNotification.getNotification().getUuid());
				payload.setCaption(beaconNotification.getNotification().getMessage());
				payload.setActivityType("PROMINENT");
				showSystemNotification(payload);

			} else {

				try {
					// A failure here is logged and ignored, so the popup and the system
					// notification still go out.
					dbHelper.insertNotificationTmp(db, notificationIdsArr);
				} catch (Exception ex) {
					Logger.log("E", "Update tmp table error");
				}

				// The list popup or broadcast happens only when this check is false. The system
				// notification below is sent in either case.
				boolean needPop = dbHelper.isProminentMessageEnabled(db);

				if (!needPop) {

					boolean isInBg = dbHelper.isNaStatusOn(db);
					if (isInBg) {
						Logger.log("IB", "Send BC to close deal");

						Intent broadcast = new Intent("DappBcNotiXYZ");
						broadcast.putExtra("NOTIFICATION_LIST", notificationIdsArr);
						broadcast.putExtra("ACTIVITY_TYPE", "NORMAL");
						context.sendBroadcast(broadcast);

					} else {

						Logger.log("IB", "show deal list pop");
						// Launch pop up
						Intent myIntent = new Intent(this.context, NotificationActivity.class);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						myIntent.putExtra("NOTIFICATION_LIST", notificationIdsArr);
						myIntent.putExtra("ACTIVITY_TYPE", "NORMAL");
						context.startActivity(myIntent);
					}

				}

				NotificationPayload payload = new NotificationPayload();
				payload.setNotificationIds(notificationIdsArr);
				payload.setActivityType("NORMAL");
				// The caption comes from the last record in the list. Its deal caption is used
				// when a deal is attached, otherwise its plain message.
				if (lastNotification.getNotification().getDeal() == null) {
					payload.setCaption(lastNotification.getNotification().getMessage());
				} else {
					payload.setCaption(lastNotification.getNotification().getDeal().getCaption());
				}
				Logger.log("IB", "send deal notification");
				showSystemNotification(payload);

			}

		} catch (Exception e) {
			Logger.log("E", "Notification display error:" + e.toString());
		}
	}

	/**
	 * Intent.makeMainActivity and FLAG_ACTIVITY_CLEAR_TASK both require API level 11. The
	 * annotation only silences the lint warning and adds no runtime version check.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void showSystemNotification(NotificationPayload payload) {

		// There is one id per type, 1337 for normal and 1338 for prominent. Each new notify call
		// replaces the previous notification of the same type rather than stacking a new one.
		int nId = 1337;

		if ("PROMINENT".equalsIgnoreCase(payload.getActivityType())) {

			nId = 1338;

			Intent resultIntent = new Intent(
					Intent.makeMainActivity(new ComponentName(this.context, NotificationActivity.class)));

			resultIntent.putExtra("ACTIVITY_TYPE", payload.getActivityType());

			NotificationCompat.Builder mBuilder =

			new NotificationCompat.Builder(this.context).setSmallIcon(R.drawable.ic_launcher).setContentTitle("DApp").setContentText(payload.getCaption()).setDefaults(Notification.DEFAULT_SOUND)
					.setAutoCancel(true);
			resultIntent.putExtra("IMG", payload.getImage());
			resultIntent.putExtra("UUID", payload.getUuid());
			resultIntent.putExtra("CAPTION", payload.getCaption());
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The request code matches the notification id, so each type keeps its own
			// PendingIntent, and FLAG_UPDATE_CURRENT updates it along with the replaced notification.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this.context, nId, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(
					Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(nId, mBuilder.build());

		} else {

			Intent resultIntent = new Intent(
					Intent.makeMainActivity(new ComponentName(this.context, NotificationActivity.class)));

			resultIntent.putExtra("ACTIVITY_TYPE", payload.getActivityType());

			NotificationCompat.Builder mBuilder =

			new NotificationCompat.Builder(this.context).setSmallIcon(R.drawable.ic_launcher).setContentTitle("DApp").setContentText(payload.getCaption()).setDefaults(Notification.DEFAULT_SOUND)
					.setAutoCancel(true);
			resultIntent.putExtra("NOTIFICATION_LIST", payload.getNotificationIds());
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Request code 1337 together with FLAG_UPDATE_CURRENT replaces the extras of the
			// existing PendingIntent, so tapping the notification opens the newest id list.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this.context, nId, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(
					Context.NOTIFICATION_SERVICE);

			mNotificationManager.notify(nId, mBuilder.build());
		}

	}

	void saveNotificationRecord(SQLiteDatabase db, BeaconNotification beaconNotification, String msisdn) {

		Gson rrr = new Gson();

		ProximityNotification notification = beaconNotification.getNotification();

		// The whole notification object is stored as JSON text, so a reader can rebuild it without
		// a server call.
		String dbTxt = rrr.toJson(beaconNotification);

		String notificationId = notification.getNotificationId();

		// Building store object
		PushNotification pushNotification = new PushNotification();
		pushNotification.setNotificationId(notificationId);
		Logger.log("I", "NotificationId:" + notificationId);

		pushNotification.setBeaconId(beaconNotification.getBeacon().getBeaconId());

		// Raw message as JSON string
		Logger.log("I", dbTxt);
		pushNotification.setJson(dbTxt);

		pushNotification.setIsActive("Y");

		pushNotification.setIsViewedInHistory("F");

		// Is Prominent
		if ("Y".equalsIgnoreCase(notification.getIsProminent())) {
			pushNotification.setType("PROMINENT");
		} else {
			pushNotification.setType("NORMAL");
		}

		pushNotification.setNotificationType("BEACON");

		pushNotification.setState("F");

		// Inserting and then reading back by notificationId gives the row id that the MSISDN
		// record is linked to.
		dbHelper.insertBeaconNotification(db, pushNotification);

		// If this read returns null, getId throws, and the exception aborts the caller's whole
		// batch before the transaction is marked successful.
		PushNotification inserted = dbHelper.getBeaconNotification(db, notificationId);
		Logger.log("I", inserted.getId() + " == " + inserted.getJson());

		// msisdn is the list-level hasMsisdn label from the server response, and it is stored once
		// per saved notification row.
		MsisdnCheck msisdnCheck = new MsisdnCheck();
		msisdnCheck.setId(inserted.getId());
		msisdnCheck.setHasMsisdn(msisdn);

		dbHelper.insertBeaconNotificationResponse(db, msisdnCheck);
	}

	String describeDevice(BeaconDevice beacon) {
		return String.format("%s", beacon.getAddress());
	}

	String uuidOf(BeaconDevice beacon) {
		return String.format("%s", beacon.getProximityUUID().toString());
	}

	String majorOf(BeaconDevice beacon) {
		// The value is formatted as a decimal string, so a major of 12 becomes "12".
		return String.format("%d", beacon.getMajor());
	}

	String minorOf(BeaconDevice beacon) {
		return String.format("%d", beacon.getMinor());
	}

	boolean isNotificationEnabled(SQLiteDatabase db) {
		boolean isOn = dbHelper.isNotificationOn(db);
		if (isOn) {
			Logger.log("IB", "Notification enabled");
		} else {
			Logger.log("IB", "Notification not enabled");
		}
		return isOn;
	}

	// Check prominent notification
	boolean isProminent(BeaconNotification beaconNotification) {
		// The comparison is case-insensitive, and a null flag returns false.
		if ("Y".equalsIgnoreCase(beaconNotification.getNotification().getIsProminent())) {
			return true;
		} else {
			return false;
		}
	}

	public void createTimerTask() {
		// Must be called before timer.schedule, as startScheduling does, or a null task would be
		// scheduled.
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// Posting moves the map cleanup from the Timer's background thread to the
				// Handler's thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						clearExpiredEntries();
					}
				});
			}
		};
	}

	@Override
	protected void onScanStopped(int MONITORING_REQUEST_ID_1) {
	}

	@Override
	protected void onRegionEntered(int MONITORING_REQUEST_ID_1, Region region) {
	}

	void clearExpiredEntries() {

		Logger.log("IB", "******* check map clear time");

		// Keys are collected first and removed afterwards, because calling remove on the map while
		// this iterator is live would throw a ConcurrentModificationException.
		Iterator<Map.Entry<BeaconDevice, Long>> entries = lastNotifiedTimes.entrySet().iterator();

		ArrayList<BeaconDevice> keys = new ArrayList<BeaconDevice>();

		long ct = currentTime();

		Logger.log("IB", "******* ct " + ct);

		try {

			while (entries.hasNext()) {
				Map.Entry<BeaconDevice, Long> entry = entries.next();

				BeaconDevice key = entry.getKey();
				long value = entry.getValue();
				if (key != null) {
					Logger.log("IB", "******* id:" + describeDevice(key));
					Logger.log("IB", "******* lat " + value);
					Logger.log("IB", "******* diff " + (ct - value));
					// The threshold is 300000 ms, or 5 minutes. A gap of 310000 clears the beacon,
					// while 240000 keeps it.
					if ((ct - value) > 300000) {
						keys.add(key);
					}
				}
			}

		} catch (Exception e) {
			Logger.log("E", "Cash clear get keys error " + e.toString());
		}

		if (keys.size() > 0) {
			Logger.log("IB", "******* clearing map");
			for (int i = 0; i < keys.size(); i++) {

				try {
					BeaconDevice uuid = keys.get(i);
					Logger.log("IB", "******* cleared id:" + describeDevice(uuid));
					// All four maps are cleared together, so the next sighting starts a fresh
					// server fetch, as if the beacon had never been seen.
					this.beaconRequests.remove(uuid);
					this.beaconNotified.remove(uuid);
					this.beaconNotifications.remove(uuid);
					this.lastNotifiedTimes.remove(uuid);
				} catch (Exception e) {
					Logger.log("E", "Cash clear error " + e.toString());
				}
			}
		}
	}

	long currentTime() {
		return System.currentTimeMillis();
	}
}
