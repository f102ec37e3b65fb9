/*
 * Lists stored push, beacon and geofence notifications, lets the user open or delete them, and
 * switches BLE and push alerts on or off. On each resume, loadNotifications reads every stored row
 * inside one DbHelper transaction. It turns each row's JSON into a NotificationItem by its
 * notification type and fills the shared notifications list that the adapter shows. A tap either
 * deletes the row, or marks it read through markAsRead and starts a detail screen with a JSON
 * DealDetailsPayload. The CheckBox_Value preference holds delete mode, and statusReceiver is
 * registered only between onResume and onPause.
 */
package lk.ideahub.dapp.module.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.BeaconNotification;
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.Event2;
import lk.ideahub.dapp.module.bean.GeofenceNotificationItem;
import lk.ideahub.dapp.module.bean.ProximityNotification;
import lk.ideahub.dapp.module.deals.DealDetailsPayload;
import lk.ideahub.dapp.module.deals.details.DealDetailsOnNotification;
import lk.ideahub.dapp.module.deals.details.Message;
import lk.ideahub.dapp.module.push.PushNotificationEnableService;
import lk.ideahub.dapp.module.push.PushTableUpdater;
import lk.ideahub.dapp.module.submit.EventCaptureTask;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.ibeacon.BleNotificationTable;
import lk.ideahub.framework.android.model.DbHelper;
import lk.ideahub.framework.android.model.MsisdnCheck;
import lk.ideahub.framework.android.model.PushNotification;

import org.json.JSONObject;

public class NotificationHistoryActivity extends Activity {
  private final String logTag = getClass().getCanonicalName() + ": ";
  /**
   * Backing list for the adapter: it is cleared and refilled on every resume and shrunk by index
   * on delete, so each change must be followed by notifyDataSetChanged.
   */
  private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
  private NotificationHistoryAdapter adapter;
  private ListView listView;
  private LoadingDialog progressDialog;
  /**
   * Reassigned both in onCreate and at the start of every loadNotifications call; markAsRead,
   * deleteNotification and refreshToggles use whichever instance is current.
   */
  private DbHelper dbHelper;
  private Context context;
  private BroadcastReceiver statusReceiver;

  private RelativeLayout toggleButtonLayout;
  private ToggleButton bleToggle;
  private ToggleButton pushToggle;
  private RelativeLayout mainLayout;
  private RelativeLayout deleteLayout;

  private SharedPreferences prefs;

  /**
   * commit writes synchronously, so the item click listener can read the new delete-mode flag back
   * at once.
   */
  private void saveBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * Returns null instead of throwing on any parse failure, and loadNotifications logs such rows
   * and skips them.
   */
  JSONObject parseJson( String data ) {
    JSONObject parsedData = null;
    try {
      parsedData = new JSONObject( data );
    } catch( Exception error ) {
      Logger.log( "I", "Convert to json object fails " + error.toString() );
    }
    return parsedData;
  }

  /**
   * Appends one NotificationItem per stored row whose JSON parses and whose notification type is
   * PUSH, BEACON or GEOFENCE; rows of any other type add nothing. The list is not cleared here, so
   * the caller must clear it first, as onResume does, or items repeat.
   */
  void loadNotifications() {

    dbHelper = new DbHelper( this );
    SQLiteDatabase db = dbHelper.beginTransaction();

    try {
      ArrayList<PushNotification> list = dbHelper.getBeaconNotifications( db );

      for ( int x = 0; x < list.size(); x++ ) {
        PushNotification notification = list.get( x );

        Logger.log( "I", "===============" );
        Logger.log( "I", "ID: " + String.valueOf( notification.getId() ) );
        Logger.log( "I", "NID: " + notification.getNotificationId() );
        Logger.log( "I", "BID: " + notification.getBeaconId() );
        Logger.log( "I", "JSO: " + notification.getJson() );
        Logger.log( "I", "TYP: " + notification.getType() );
        Logger.log( "I", "STA: " + notification.getState() );
        Logger.log( "I", "NOT_TYPE: " + notification.getNotificationType() );

        String state = notification.getState();
        JSONObject json = parseJson( notification.getJson() );
        String notType = notification.getType();
        String notificationType = notification.getNotificationType();
        String id = String.valueOf( notification.getId() );
        // The history state is updated for every row before its JSON is checked, so rows skipped
        // below still get the update.
        dbHelper.updateNotificationHistoryState( db, notification.getNotificationId() );

        // Each branch deserializes the same JSON with Gson into the bean for its type and stores
        // only that one bean on the item, so the tap handler must read it back by the same type.
        if( json != null ) {
          if( "PUSH".equals( notificationType ) ) {
            Gson gson = new Gson();
            Type dealPayloadType = new TypeToken<Deal>(){}.getType();
            Deal d = gson.fromJson( json.toString(), dealPayloadType );
            // The response record is looked up by the numeric row id turned into a string, the
            // same id the item keeps for marking and deleting.
            MsisdnCheck msisdn = dbHelper.readBeaconNotificationResponse( db, id );

            Logger.log( "I", "---------------" );
            Logger.log( "I", "BNRID: " + String.valueOf( msisdn.getId() ) );
            Logger.log( "I", "MSISD: " + msisdn.getHasMsisdn() );

            NotificationItem not = new NotificationItem();
            not.setDeal( d );
            not.setMsisdn( msisdn.getHasMsisdn() );
            not.setNotificationId( id );
            not.setType( notType );
            not.setNotificationType( notificationType );
            // A state of T in either case gives true and any other value gives false; for example
            // "t" gives true and "F" gives false.
            if( state.equalsIgnoreCase( "T" ) ) {
              not.setStatus( true );
            } else {
              not.setStatus( false );
            }
            notifications.add( not );

          } else if( "BEACON".equals( notificationType ) ) {
            Gson gson = new Gson();
            Type dealPayloadType = new TypeToken<BeaconNotification>(){}.getType();
            BeaconNotification b = gson.fromJson( json.toString(), dealPayloadType );
            MsisdnCheck msisdn = dbHelper.readBeaconNotificationResponse( db, id );

            Logger.log( "I", "---------------" );
            Logger.log( "I", "BNRID: " + String.valueOf( msisdn.getId() ) );
            Logger.log( "I", "MSISD: " + msisdn.getHasMsisdn() );

            NotificationItem not = new NotificationItem();
            not.setBeacon( b );
            not.setMsisdn( msisdn.getHasMsisdn() );
            not.setNotificationId( id );
            not.setType( notType );
            not.setNotificationType( notificationType );
            if( state.equalsIgnoreCase( "T" ) ) {
              not.setStatus( true );
            } else {
              not.setStatus( false );
            }
            notifications.add( not );

          } else if( "GEOFENCE".equals( notificationType ) ) {
            Gson gson = new Gson();
            Type dealPayloadType = new TypeToken<GeofenceNotificationItem>(){}.getType();
            GeofenceNotificationItem g = gson.fromJson( json.toString(), dealPayloadType );
            MsisdnCheck msisdn = dbHelper.readBeaconNotificationResponse( db, id );

            Logger.log( "I", "---------------" );
            Logger.log( "I", "BNRID: " + String.valueOf( msisdn.getId() ) );
            Logger.log( "I", "MSISD: " + msisdn.getHasMsisdn() );

            NotificationItem not = new NotificationItem();
            not.setGeofence( g );
            not.setMsisdn( msisdn.getHasMsisdn() );
            not.setNotificationId( id );
            not.setType( notType );
            not.setNotificationType( notificationType );
            if( state.equalsIgnoreCase( "T" ) ) {
              not.setStatus( true );
            } else {
              not.setStatus( false );
            }
            notifications.add( not );

          }
        } else {
          Logger.log( "I", "JOB is null" );
        }
      }

      // Reached only when every row was handled without throwing; an exception ends the loop early
      // and keeps the items added up to that point.
      dbHelper.markTransactionSuccessful( db );

    } catch( Exception error ) {
      Logger.log( "I", "Get notification data error " + error.toString() );
    } finally {
      if( db != null ) {
        dbHelper.endTransaction( db );
      }
    }

  }

  /**
   * Each flag is read in its own try block, so a failing BLE read still lets the push toggle
   * refresh; on a failure, that toggle keeps its previous checked state.
   */
  void refreshToggles() {

    boolean status = false;
    try {
      status = dbHelper.isNotificationEnabled();
      bleToggle.setChecked( status );
      Logger.log( "I", logTag + "BLE status " + status );
    } catch( Exception error ) {
      Logger.log( "I", "check notification status error " + error.toString() );
    }

    status = false;
    try {
      status = dbHelper.isPushNotificationEnabled();
      pushToggle.setChecked( status );
      Logger.log( "I", logTag + "PUSH status " + status );
    } catch( Exception error ) {
      Logger.log( "I", "check notification status error " + error.toString() );
    }

  }

  /**
   * Flags one notification row as read in its own transaction, using the dbHelper field, which
   * onCreate must already have set.
   */
  void markAsRead( String nid ) {
    SQLiteDatabase db = dbHelper.beginTransaction();

    try {
      dbHelper.updateBeaconNotificationStateById( db, nid );
      dbHelper.markTransactionSuccessful( db );
    } catch( Exception error ) {
      Logger.log( "I", "update db error " + error.toString() );
    } finally {
      if( db != null ) {
        dbHelper.endTransaction( db );
      }
    }

  }

  /**
   * The BLE toggle row is shown only on API 18 (JELLY_BEAN_MR2) or later, the first level with
   * Bluetooth Low Energy support.
   */
  void showBleOptions() {
    try {
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
        Logger.log( "I", "BLE LE enable device" );
        toggleButtonLayout.setVisibility( View.VISIBLE );
      } else {
        toggleButtonLayout.setVisibility( View.GONE );
      }
    } catch( Exception error ) {
      Logger.log( "E", "Cannot enable ble options " + error.toString() );
    }
  }

  /**
   * Removes only the database row; the caller must also drop the matching list item and refresh
   * the adapter.
   */
  void deleteNotification( String id ) {
    SQLiteDatabase db = dbHelper.beginTransaction();
    try {
      dbHelper.deleteBeaconNotification( db, id );
      dbHelper.markTransactionSuccessful( db );
    } catch( Exception error ) {
      Logger.log( "E", "Unable to delete notification table error " + error.toString() );
    } finally {
      if( db != null ) {
        dbHelper.endTransaction( db );
      }
    }
  }

  /**
   * Removes any system notifications currently shown under these two fixed ids whenever an entry
   * is deleted from the history.
   */
  void cancelNotifications() {
    NotificationManager nMgr = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
    nMgr.cancel( 1338 );
    nMgr.cancel( 1337 );
  }

  /**
   * Sends one DEAL_VIEW event for the given reference id through EventCaptureTask, passing an
   * empty URL array to execute; errors are logged without detail and never reach the caller.
   */
  void trackDealView( String referenceID ) {
    try {
      ArrayList<Event2> param = new ArrayList<Event2>();
      Event2 event = new Event2();
      event.setEventTypeActionCode( "DEAL_VIEW" );
      event.setReferenceId( referenceID );
      param.add( event );
      new EventCaptureTask( param ).execute( new URL[0] );
    } catch( Exception error ) {
      Logger.log( "I", "Event capture error: " );
    }
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // Must run before setContentView, because Android rejects window features requested after
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView( R.layout.activity_notification_history );

    context = this;

    listView = ( ListView ) findViewById( R.id.lv_notification );

    toggleButtonLayout = ( RelativeLayout ) findViewById( R.id.toggleButton_lay );
    bleToggle = ( ToggleButton ) findViewById( R.id.toggleButton );
    pushToggle = ( ToggleButton ) findViewById( R.id.toggleButtonPush );

    ImageButton deleteImage = (ImageButton ) findViewById(R.id.imgBtnDelete);
    ImageButton deleteImage2 = (ImageButton ) findViewById(R.id.imgBtnDelete2);

    mainLayout = ( RelativeLayout ) findViewById( R.id.linerMain );
    deleteLayout = ( RelativeLayout ) findViewById( R.id.linerMainDelete );

    // Starts in normal mode, with the main header shown and the delete header hidden.
    mainLayout.setVisibility( View.VISIBLE );
    deleteLayout.setVisibility( View.INVISIBLE );

    dbHelper = new DbHelper( context );
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The preference outlives the activity, so every creation resets it and the screen never opens
    // in delete mode.
    saveBoolean("CheckBox_Value", false);

    Map<String, Object> screen = new HashMap<String, Object>();
    try {

      screen.put("Activity", "History");
      screen.put("Action", "View");

      DappUtils.trackEvent(context, "Notification_history_view", screen);
    }
    catch (Exception e){
      Logger.log( "I", "Error send appflyer data" );
    }

    // Mirrors the result of push registration onto the toggle; a broadcast without a status extra
    // unchecks it.
    statusReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive( Context context, Intent intent ) {
        boolean status = intent.getBooleanExtra( "status", false );
        pushToggle.setChecked( status );
      }
    };

    // Enters delete mode only when the list has items, and redraws the adapter so the rows can
    // reflect the new flag.
    deleteImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (notifications.size()>0){
          saveBoolean("CheckBox_Value", true);
          mainLayout.setVisibility( View.INVISIBLE );
          deleteLayout.setVisibility( View.VISIBLE );
          adapter.notifyDataSetChanged();
        }

      }
    });

    // Leaves delete mode, restoring the normal header and redrawing the rows.
    deleteImage2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveBoolean("CheckBox_Value", false);
        mainLayout.setVisibility( View.VISIBLE );
        deleteLayout.setVisibility( View.INVISIBLE );
        adapter.notifyDataSetChanged();
      }
    });

    listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

        boolean checkbox_value = prefs.getBoolean("CheckBox_Value", false);

        // In delete mode a tap removes the notification; otherwise it opens it
        if (checkbox_value){
          cancelNotifications();
          // The row id is used as the list index, so it must equal the item's position for the
          // remove below to drop the same item that was deleted.
          String notId = notifications.get( ( int ) id ).getNotificationId();
          deleteNotification( notId );
          notifications.remove( (int) id );
          adapter.notifyDataSetChanged();

          // Leaves delete mode by itself once the last item is gone, because the delete button
          // will not enter it for an empty list.
          if (notifications.size()<1){
            saveBoolean("CheckBox_Value", false);
            mainLayout.setVisibility( View.VISIBLE );
            deleteLayout.setVisibility( View.INVISIBLE );
          }

        } else {
          // The dialog is dismissed in the finally block, so it closes whether a screen starts or
          // an error is logged.
          progressDialog = LoadingDialog.show( context, "", "Please Wait....", true );
          try {
            NotificationItem item = notifications.get( ( int ) id );
            String notType = item.getNotificationType();
            String msisdn = item.getMsisdn();
            String nid = item.getNotificationId();

            // A PUSH item carries its deal directly, so it always opens deal details with an empty
            // message and image and records a deal view.
            if( "PUSH".equals( notType ) ) {
              markAsRead( nid );
              Intent intent = new Intent( NotificationHistoryActivity.this, DealDetailsOnNotification.class );

              DealDetailsPayload payload = new DealDetailsPayload();
              payload.setDeal( item.getDeal() );
              payload.setHasMsisdn( msisdn );
              payload.setMessage( "" );
              payload.setImage( "" );
              payload.setReturnType( 0 );

              Gson g = new Gson();
              String json = g.toJson( payload );

              trackDealView(payload.getDeal().getDealId());

              intent.putExtra( "BeaconNotification", json );
              startActivity( intent );

            } else if( "BEACON".equals( notType ) ) {

              BeaconNotification beaconNotification = item.getBeacon();
              ProximityNotification pn = beaconNotification.getNotification();
              Deal dealInfo = pn.getDeal();

              // The row is marked read before the target screen is chosen, so it counts as read
              // whether or not the notification carries a deal.
              markAsRead( nid );

              // Without a deal, the Message screen gets the text, image and uuid instead; no
              // deal-view event is sent because there is no deal id.
              if( dealInfo == null ) {
                Intent intent = new Intent( NotificationHistoryActivity.this, Message.class );

                DealDetailsPayload payload = new DealDetailsPayload();
                payload.setDeal( null );
                payload.setHasMsisdn( msisdn );
                payload.setMessage( pn.getMessage() );
                payload.setImage( pn.getImage() );
                payload.setUuid( pn.getUuid() );

                Gson g = new Gson();
                String json = g.toJson( payload );

                intent.putExtra( "BeaconNotification", json );
                startActivity( intent );

              } else {

                Intent intent = new Intent( NotificationHistoryActivity.this, DealDetailsOnNotification.class );

                DealDetailsPayload payload = new DealDetailsPayload();
                payload.setDeal( dealInfo );
                payload.setHasMsisdn( msisdn );
                payload.setMessage( pn.getMessage() );
                payload.setImage( pn.getImage() );
                payload.setReturnType( 0 );

                Gson g = new Gson();
                String json = g.toJson( payload );

                trackDealView(payload.getDeal().getDealId());

                intent.putExtra( "BeaconNotification", json );
                startActivity( intent );

              }

            } else if( "GEOFENCE".equals( notType ) ) {

              // Geofence items follow the same rules as beacons, but their ProximityNotification
              // comes from the geofence bean.
              GeofenceNotificationItem geofenceNotificationItem = item.getGeofence();
              ProximityNotification pn = geofenceNotificationItem.getNotification();
              Deal dealInfo = geofenceNotificationItem.getNotification().getDeal();

              markAsRead( nid );

              if( dealInfo == null ) {
                Intent intent = new Intent( NotificationHistoryActivity.this, Message.class );

                DealDetailsPayload payload = new DealDetailsPayload();
                payload.setDeal( null );
                payload.setHasMsisdn( msisdn );
                payload.setMessage( pn.getMessage() );
                payload.setImage( pn.getImage() );
                payload.setUuid( pn.getUuid() );

                Gson g = new Gson();
                String json = g.toJson( payload );

                intent.putExtra( "BeaconNotification", json );
                startActivity( intent );

              } else {

                Intent intent = new Intent( NotificationHistoryActivity.this, DealDetailsOnNotification.class );

                DealDetailsPayload payload = new DealDetailsPayload();
                payload.setDeal( dealInfo );
                payload.setHasMsisdn( msisdn );
                payload.setMessage( pn.getMessage() );
                payload.setImage( pn.getImage() );
                payload.setReturnType( 0 );

                Gson g = new Gson();
                String json = g.toJson( payload );

                trackDealView(payload.getDeal().getDealId());

                intent.putExtra( "BeaconNotification", json );
                startActivity( intent );

              }

            }

          } catch( Exception error ) {
            Logger.log( "I", "error " + error.toString() );
          } finally {
            progressDialog.dismiss();
          }
        }

      }
    } );

    // The toggle's checked state after the tap decides the action: checked enables BLE
    // notifications, unchecked disables them.
    bleToggle.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        if( bleToggle.isChecked() ) {
          Logger.log( "I", "ON selected enable BLE notification" );
          BleNotificationTable.enableBleNotifications( context );
        } else {
          Logger.log( "I", "OFF selected dissable BLE notification" );
          BleNotificationTable.disableBleNotifications( context );
        }
      }
    } );

    pushToggle.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        // Turning push on only starts PushNotificationEnableService; the toggle's final state
        // comes later from the broadcast that statusReceiver handles.
        if( pushToggle.isChecked() ) {
          Logger.log( "I", "ON selected enable push notification" );

          Intent intent = new Intent(context, PushNotificationEnableService.class);
          startService(intent);

        } else {
          Logger.log( "I", "OFF selected dissable push notification" );
          PushTableUpdater.disablePush( context );
          // Forces the toggle off so it matches the disabled state even before any broadcast
          // arrives.
          pushToggle.setChecked( false );
        }
      }
    } );

  }

  @Override
  protected void onPause() {
    // Unregisters here to pair with the registration in onResume, so the receiver is only active
    // while the screen is in front.
    if( statusReceiver != null ) {
      LocalBroadcastManager.getInstance( this ).unregisterReceiver( statusReceiver );
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    showBleOptions();

    // Clears first because loadNotifications only appends; without this, every resume would
    // duplicate the history.
    notifications.clear();
    loadNotifications();
    // The adapter is created only once the list has items, so a screen opened with an empty
    // history has no adapter until a later resume finds rows.
    if( adapter == null ) {

      if( notifications.size() > 0 ) {
        adapter = new NotificationHistoryAdapter( this, notifications, prefs );
        listView.setAdapter( adapter );
      }
    } else {
      adapter.notifyDataSetChanged();
    }

    refreshToggles();
    // Registered on every resume, matching the unregister in onPause, so push status changes
    // update the toggle only while the screen is visible.
    LocalBroadcastManager.getInstance( this ).registerReceiver( statusReceiver, new IntentFilter( "lk.ideahub.dapp.module.push.reg.complete.bc" ) );
  }

}
