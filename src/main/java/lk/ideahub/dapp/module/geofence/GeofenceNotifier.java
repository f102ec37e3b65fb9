/*
 * Filters incoming geofence notifications by a refresh timeout set on each notification, stores
 * the ones that pass, and alerts the user about them. processNotifications is the entry point. It
 * opens one database transaction and keeps each item whose last notify time is older than its
 * timeout, or that has no time recorded, queuing prominent items at the front. It passes each kept
 * item to storeNotification and, when push notifications are on, hands the queue to
 * showNotificationPopup. That method records a notify time for every item, may open
 * NotificationActivity or send a broadcast, and posts a tray notification through
 * showSystemNotification, with every database call using the SQLiteDatabase of the transaction
 * opened in processNotifications.
 */
package lk.ideahub.dapp.module.geofence;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.Beacon2;
import lk.ideahub.dapp.module.bean.GeofenceNotificationItem;
import lk.ideahub.dapp.module.bean.ProximityNotification;
import lk.ideahub.dapp.module.notification.NotificationActivity;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.ibeacon.NotificationPayload;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.MsisdnCheck;
import lk.ideahub.framework.android.model.PushNotification;

public class GeofenceNotifier {
	private Context context;
	/**
	 * Used by the package-private methods; processNotifications builds its own DbHelper for the
	 * transaction, but every call here acts on the SQLiteDatabase that is passed in.
	 */
	private DbHelper dbHelper;

	private final String logPrefix=getClass().getCanonicalName()+": ";


	public GeofenceNotifier(Context context){
		this.context=context;
		dbHelper=new DbHelper(context);
	}
	
	/**
	 * Read once per batch in processNotifications, so every item in a batch is compared against
	 * the same instant.
	 */
	long now(){
		return System.currentTimeMillis();
	}

	/**
	 * This function process the notifications of Geo-fence activity
	 * */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void showNotificationPopup(SQLiteDatabase sqLiteDatabase,LinkedList<GeofenceNotificationItem> geofenceNotificationItems){
		try{
			Logger.setContext(context);
			Logger.log("IB","showPopUpNotificationDealMsg :"+geofenceNotificationItems.size());

			// Holds the notification ids in queue order; it becomes the NOTIFICATION_LIST extra
			// and the payload ids for normal notifications.
			String newList[]=new String[geofenceNotificationItems.size()];

			//store all these notifications to already notified table
			ProximityNotification proximityNotification = null;
			for(int i=0;i<geofenceNotificationItems.size();i++){
				// After the loop this variable still refers to the last queued item, and the
				// normal branch below takes its caption from it.
				proximityNotification = geofenceNotificationItems.get(i).getNotification();
				String notificationId =	proximityNotification.getNotificationId();
				newList[i]=notificationId;
				Logger.log("IB","notificationId :"+notificationId);
				// In this class this is the only place a notify time is written, so items are
				// recorded only when the popup path runs; when push notifications are off, the
				// same ids pass the timeout filter again on the next batch.
				dbHelper.insertLastNotifyTime(sqLiteDatabase, notificationId);
			}

			//prominent notifications are queued first, so the first element decides the popup type
			ProximityNotification firstNotification = geofenceNotificationItems.getFirst().getNotification();
			Logger.log("IB","isProminent :"+firstNotification.getIsProminent());

			// Only the first item's flag decides the branch; in the prominent case only that
			// item's image, UUID and message are shown, though the notify time of every item was
			// recorded above.
			if("Y".equalsIgnoreCase(firstNotification.getIsProminent())){
				//send appflyer
				try {
					Map<String, Object> device = new HashMap<String, Object>();
					device.put("Activity", "Notification");
					device.put("Action", "Geofence notification");
					device.put("Type","PROMINENT");
					// Tracking failures are caught here, so an analytics error cannot stop the
					// popup or the tray notification.
					DappUtils.trackEvent(context, "geofence_prominent_notification", device);
				}catch (Exception e){
					Logger.log("I","Error send appflyer data");
				}
				// CHECK AVAILABILITY   PROMINENT ACTIVITY , SEND BC OR CALL ACTIVITY


				if(dbHelper.isNaStatusOn(sqLiteDatabase)){
					// This branch runs when isNaStatusOn is true and sends action DappBcNotiXYZ
					// instead of starting NotificationActivity; both paths carry the same
					// ACTIVITY_TYPE, IMG, UUID and CAPTION extras.
					Logger.log("IB", "Send BC to close");
					Intent intent = new Intent("DappBcNotiXYZ");
					intent.putExtra("ACTIVITY_TYPE","PROMINENT");

					intent.putExtra("IMG",firstNotification.getImage());
					intent.putExtra("UUID",firstNotification.getUuid());
					intent.putExtra("CAPTION",firstNotification.getMessage());

					context.sendBroadcast(intent);

				}else {
					Logger.log("IB", "Start pop from service");
					Intent dialogIntent = new Intent(context, NotificationActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a
					// Context that need not be an Activity.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialogIntent.putExtra("ACTIVITY_TYPE", "PROMINENT");


					dialogIntent.putExtra("IMG",firstNotification.getImage());
					dialogIntent.putExtra("UUID",firstNotification.getUuid());
					dialogIntent.putExtra("CAPTION",firstNotification.getMessage());

					context.startActivity(dialogIntent);
				}

				Logger.log("IB", "send notification from service");
				NotificationPayload notificationPayload = new NotificationPayload();
				notificationPayload.setImage(firstNotification.getImage());
				notificationPayload.setUuid(firstNotification.getUuid());
				notificationPayload.setCaption(firstNotification.getMessage());
				notificationPayload.setActivityType("PROMINENT");

				// The tray notification is posted after either the broadcast or the activity
				// start, so a prominent item always leaves an entry the user can tap later.
				showSystemNotification(notificationPayload);
			}else {
				//send appflyer
				try {
					Map<String, Object> device = new HashMap<String, Object>();
					device.put("Activity", "Notification");
					device.put("Action", "Geofence notification");
					device.put("Type","NORMAL");
					DappUtils.trackEvent(context, "geofence_normal_notification", device);
				}catch (Exception e){
					Logger.log("I","Error send appflyer data");
				}
				try {
					// A failure writing the temporary list is logged and ignored, so the popup and
					// tray notification still follow.
					dbHelper.insertNotificationTmp(sqLiteDatabase, newList);
				}catch (Exception e){
					Logger.log("E", "Update tmp table error");
				}
				// The list popup or broadcast is sent only when isProminentMessageEnabled is
				// false; the tray notification below is posted either way.
				if(!dbHelper.isProminentMessageEnabled(sqLiteDatabase)){
					if(dbHelper.isNaStatusOn(sqLiteDatabase)){
						Logger.log("IB", "Send BC to close deal");
						Intent intent = new Intent("DappBcNotiXYZ");
						intent.putExtra("NOTIFICATION_LIST", newList);
						intent.putExtra("ACTIVITY_TYPE", "NORMAL");

						context.sendBroadcast(intent);
					} else {
						Logger.log("IB", "show deal list pop");
						Intent dialogIntent = new Intent(context, NotificationActivity.class);
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						dialogIntent.putExtra("NOTIFICATION_LIST", newList);
						dialogIntent.putExtra("ACTIVITY_TYPE", "NORMAL");

						context.startActivity(dialogIntent);
					}
				}

				NotificationPayload notificationPayload = new NotificationPayload();
				notificationPayload.setNotificationIds(newList);
				notificationPayload.setActivityType("NORMAL");
				// Uses the last queued item: its deal caption when a deal is attached, otherwise
				// its plain message.
				if(proximityNotification.getDeal() == null){
					notificationPayload.setCaption(proximityNotification.getMessage());
				}else {
					notificationPayload.setCaption(proximityNotification.getDeal().getCaption());
				}
				Logger.log("IB", "send deal notification");
				showSystemNotification(notificationPayload);
			}

		}catch(Exception e){
			// Every exception in this method stops here, so it never reaches processNotifications
			// and does not prevent the transaction from being marked successful.
			Logger.log("E","Notification display error:"+e.toString());
		}
	}

	/**
	 * Writes one item as a GEOFENCE row. The whole item is serialized to JSON, the beacon id falls
	 * back to "0" when the notification has no beacon, the type comes from the prominent flag, and
	 * the active, viewed and state flags start as Y, F and F. Exceptions are not caught here, so
	 * they reach processNotifications and skip its success mark.
	 */
	void storeNotification(SQLiteDatabase sqLiteDatabase,GeofenceNotificationItem geofenceNotificationItem,String msisdnCheck){
		Gson gson=new Gson();

		ProximityNotification proximityNotification = geofenceNotificationItem.getNotification();

		String jsonNotification=gson.toJson(geofenceNotificationItem);
		// This id is read from the item itself, while processNotifications and
		// showNotificationPopup read it from the wrapped ProximityNotification.
		String notificationId =	geofenceNotificationItem.getNotificationId();
		PushNotification pushNotification=new PushNotification();
		pushNotification.setNotificationId(notificationId);
		Logger.log("I","NotificationId:"+notificationId);
		Beacon2 beacon = geofenceNotificationItem.getNotification().getBeacon();
		if(beacon != null){
			pushNotification.setBeaconId(beacon.getBeaconId());
		}else{
			pushNotification.setBeaconId("0");
		}

		Logger.log("I",jsonNotification);
		pushNotification.setJson(jsonNotification);

		pushNotification.setIsActive("Y");
		pushNotification.setIsViewedInHistory("F");
		if("Y".equalsIgnoreCase(proximityNotification.getIsProminent())) {
			pushNotification.setType("PROMINENT");
		}else{
			pushNotification.setType("NORMAL");
		}

		pushNotification.setNotificationType("GEOFENCE");
		pushNotification.setState("F");

		dbHelper.insertBeaconNotification(sqLiteDatabase, pushNotification);

		// store info for check msisdn info
		PushNotification pushNotification1 = dbHelper.getBeaconNotification(sqLiteDatabase, notificationId);
		Logger.log("I", pushNotification1.getId() + " == " + pushNotification1.getNotificationId());

		// The insert's result is not used, so the row is read back by notificationId to get its
		// database id, which keys this msisdn-check row holding the caller's msisdnCheck value.
		MsisdnCheck msisdnCheck1 = new MsisdnCheck();
		msisdnCheck1.setId(pushNotification1.getId());
		msisdnCheck1.setHasMsisdn(msisdnCheck);

		dbHelper.insertBeaconNotificationResponse(sqLiteDatabase, msisdnCheck1);
	}	
	
	public void processNotifications(ArrayList<GeofenceNotificationItem> geofenceNotificationItems,
			String msisdnCheck) {

		// This local DbHelper hides the field of the same name, and its transaction's db is passed
		// to every helper call, so all writes for one batch fall inside a single transaction.
		DbHelper dbHelper= new DbHelper(context);
		SQLiteDatabase db=dbHelper.beginTransaction();
		
		LinkedList<GeofenceNotificationItem> filteredNotifications=new LinkedList<GeofenceNotificationItem>();
		
		long currentTime=now();
		try{
			if(geofenceNotificationItems.size() > 0){
				
				for(GeofenceNotificationItem geofenceNotificationItem : geofenceNotificationItems){
					
					ProximityNotification proximityNotification= geofenceNotificationItem.getNotification();
					
					int timeout=proximityNotification.getRefreshTimeout();

					String notificationId=proximityNotification.getNotificationId();

					// Example: a refreshTimeout of 5 gives 5 * 60 * 1000 = 300000 ms; an id last
					// notified 240000 ms ago is skipped, and one notified 360000 ms ago passes.
					// The test is strictly greater, so exactly 300000 ms is still skipped.
					int minutesToMillis=timeout * 60 * 1000;
					
					long lastCheckedTimeStamp	= dbHelper.getLastNotifyTime(db, notificationId);
					// Any value other than -11 is treated as a previous notify time; -11 takes the
					// else branch, which keeps the item with no timeout check.
					if(lastCheckedTimeStamp != -11){
						
						if( (currentTime - lastCheckedTimeStamp) > minutesToMillis){
							// Example: arrivals N1, P1, N2, P2 queue as P2, P1, N1, N2, so the
							// head is prominent whenever any prominent item passed, and the latest
							// one leads.
							if(isProminent(proximityNotification)){
								//add to 0
								filteredNotifications.addFirst(geofenceNotificationItem);
							}else{
								//add to end
								filteredNotifications.addLast(geofenceNotificationItem);
							}
							
						}else{
							Logger.log("I","Inside time out");
						}
											
					}else{

						if(isProminent(proximityNotification)){
							//add to 0
							filteredNotifications.addFirst(geofenceNotificationItem);
						}else{
							//add to end
							filteredNotifications.addLast(geofenceNotificationItem);
						}
					}
				}

				if(filteredNotifications.size()>0){
					//Now store only the filtered notifications to push notification & check-msisdn tables
					for(GeofenceNotificationItem geofenceNotificationItem :filteredNotifications){
						// Storing happens before the enabled check, so passing items are saved
						// even when the popup is not shown.
						storeNotification(db,geofenceNotificationItem,msisdnCheck);
					}

					if(isGeofenceNotificationEnabled(db)){
						Logger.log("I", logPrefix + "going to show pop up geo notification");
						showNotificationPopup(db,filteredNotifications);
					}
				}
			}
			
			// Reached only when nothing above threw; an exception from storeNotification skips
			// this mark before the finally block ends the transaction.
			dbHelper.markTransactionSuccessful(db);

		}catch(Exception e){
			Logger.log("IB","ERR LIST: -->"+e.toString());
		}finally{
			// Runs after both success and failure, so the transaction begun at the top is always
			// closed.
			if(db != null)
				dbHelper.endTransaction(db);
		}
	}

	/**
	 * Posts a tray notification that opens NotificationActivity with the payload's extras.
	 * Prominent payloads carry IMG, UUID and CAPTION under notification id 1338, and all others
	 * carry NOTIFICATION_LIST under id 1337. Because the id is fixed per type, a new notification
	 * replaces the previous one of the same type.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void showSystemNotification(NotificationPayload payload) {
		if ("PROMINENT".equalsIgnoreCase(payload.getActivityType())) {
			// makeMainActivity builds an ACTION_MAIN intent aimed directly at
			// NotificationActivity.
			Intent ideaDealIntent = new Intent(Intent.makeMainActivity(new ComponentName(context, NotificationActivity.class)));
			ideaDealIntent.putExtra("ACTIVITY_TYPE", payload.getActivityType());

			// Priority 1 is PRIORITY_HIGH, and auto-cancel removes the entry once it is tapped.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("DApp")
					.setContentText(payload.getCaption())
					.setPriority(1).setAutoCancel(true);

			ideaDealIntent.putExtra("IMG",payload.getImage());
			ideaDealIntent.putExtra("UUID",payload.getUuid());
			ideaDealIntent.putExtra("CAPTION",payload.getCaption());

			// CLEAR_TASK together with NEW_TASK clears any existing task for the activity, so a
			// tap starts it fresh with these extras.
			ideaDealIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The request code matches the notification id, so each type keeps its own
			// PendingIntent, and FLAG_UPDATE_CURRENT updates it along with the replaced notification.
			PendingIntent pIntent = PendingIntent.getActivity(context, 1338, ideaDealIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pIntent);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			final int NOTIFICATION_ID = 1338;
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		} else {
			Intent ideaDealIntent = new Intent(Intent.makeMainActivity(new ComponentName(context, NotificationActivity.class)));
			ideaDealIntent.putExtra("ACTIVITY_TYPE", payload.getActivityType());

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("DApp")
					.setContentText(payload.getCaption())
					.setPriority(1).setAutoCancel(true);

			ideaDealIntent.putExtra("NOTIFICATION_LIST", payload.getNotificationIds());

			ideaDealIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pIntent = PendingIntent.getActivity(context, 1337, ideaDealIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pIntent);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			final int NOTIFICATION_ID = 1337;
			notificationManager.notify(NOTIFICATION_ID, builder.build());
		}
	}

	/**
	 * The general push-notification switch also decides whether geofence popups are shown; the
	 * result is only logged and returned.
	 */
	boolean isGeofenceNotificationEnabled(SQLiteDatabase db){

		boolean geofence_enabled = dbHelper.isPushNotificationOn(db);
		if(geofence_enabled){
			Logger.log("IB", "Geofence Notification enabled");
		}else {
			Logger.log("IB", "Geofence Notification not enabled");
		}
		return geofence_enabled;

	}

	/**
	 * The comparison ignores case, and any other value, including null, counts as not prominent.
	 */
	boolean isProminent(ProximityNotification proximityNotification){
		return "Y".equalsIgnoreCase(proximityNotification.getIsProminent());
	}

}
