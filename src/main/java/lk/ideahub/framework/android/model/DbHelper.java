/*
 * Wraps one SQLite database on Android that holds the last GPS fix, liked deals, beacon and push
 * notifications with their MSISDN check results, several on/off status flags, notification timing
 * rows and geofences. Its methods come in two styles. Those without a database parameter open a
 * writable handle themselves, close it in finally, and log failures while returning a default.
 * Those taking an SQLiteDatabase leave the handle open and rethrow failures as DatabaseException,
 * so they can run between beginTransaction, markTransactionSuccessful and endTransaction, which
 * hand out, commit and close the shared handle in that order. Each status table keeps a single row
 * keyed by id 1, replaced on every write.
 */
package lk.ideahub.framework.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import lk.ideahub.dapp.common.DateUtils;
import lk.ideahub.dapp.module.bean.Outlet;
import lk.ideahub.dapp.module.geofence.Geofence;
import lk.ideahub.framework.android.common.DatabaseException;
import lk.ideahub.framework.android.common.Logger;

/**
 * Read methods fetch columns by fixed cursor position, so they depend on the column order written
 * in createTables. Adding or reordering columns there means updating every getString/getInt index
 * below and raising DATABASE_VERSION so onUpgrade rebuilds the schema.
 */
public class DbHelper extends SQLiteOpenHelper {

	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
	private static final String DATABASE_NAME = "ihdappDb";

	/**
	 * recreateTables drops each of these table names and createTables builds each one, so a new
	 * table must be added to both lists.
	 */
	private static final String TABLE_DAPP = "table_dapp";
	private static final String TABLE_LIKE = "table_like";
	private static final String TABLE_BEACON_NOTIFICATION = "table_beacon_notification";
	private static final String TABLE_BEACON_NOTIFICATION_RESPONSE = "table_beacon_notification_response";
	private static final String TABLE_NOTIFICATION_STATUS = "table_notification_status";
	private static final String TABLE_PUSH_NOTIFICATION_STATUS = "table_push_notification_status";
	private static final String TABLE_MESSAGE_STATUS = "table_message_status";
	private static final String TABLE_NOTIFICATION_ACTIVITY_STATUS = "table_na_status";
	private static final String TABLE_NOTIFICATION_TMP = "table_notification_tmp";
	private static final String TABLE_LAST_NOTIFY = "table_last_notify";
	private static final String TABLE_GEOFENCE = "table_geofence";

	//for table_geofence
	private static final String KEY_GEOFENCE_ID = "geofence_id";
	/**
	 * The geofence table's primary key reuses KEY_ID. getGeofences reads these columns at
	 * positions 1 through 9, and KEY_GEOFENCE_TIME at position 10 is never read back.
	 */
	private static final String KEY_GEOFENCE_NAME = "name";
	private static final String KEY_GEOFENCE_DESCRIPTION = "description";
	private static final String KEY_GEOFENCE_IS_ACTIVE = "is_active";
	private static final String KEY_GEOFENCE_LATITUDE = "latitude";
	private static final String KEY_GEOFENCE_LONGITUDE = "longitude";
	private static final String KEY_GEOFENCE_RADIUS = "radius";
	private static final String KEY_GEOFENCE_DISTANCE = "distance";
	private static final String KEY_GEOFENCE_CREATED_TIME = "created_time";
	private static final String KEY_GEOFENCE_TIME = "time";


	// for table_last_notify
	private static final String KEY_LAST_NOTIFY_ID = "id";
	/**
	 * KEY_LAST_NOTIFY_TIME is declared INTEGER and holds the DateUtils.currentTimeMillis() value
	 * written by insertLastNotifyTime; getLastNotifyTime reads it at cursor position 2.
	 */
	private static final String KEY_LAST_NOTIFY_NOTIFICATION_ID = "notification_id";
	private static final String KEY_LAST_NOTIFY_TIME = "time";

	// for table_notification_tmp
	private static final String KEY_NOTIFICATION_TMP_ID = "id";
	/**
	 * notification_id is UNIQUE in table_notification_tmp, so inserting an id that is already
	 * present replaces its row instead of adding a second one.
	 */
	private static final String KEY_NOTIFICATION_TMP_NOTIFICATION_ID = "notification_id";
	private static final String KEY_NOTIFICATION_TMP_TIME = "time";

	/**
	 * Every write to a status table in this class uses id "1". Together with the UNIQUE id column,
	 * INSERT OR REPLACE keeps at most that one row per status table.
	 */
	private static final String KEY_PUSH_NOTIFICATION_STATUS_ID = "id";
	private static final String KEY_PUSH_NOTIFICATION_STATUS = "status";

	private static final String KEY_NOTIFICATION_STATUS_ID = "id";
	private static final String KEY_NOTIFICATION_STATUS = "status";

	private static final String KEY_MESSAGE_STATUS_ID = "id";
	private static final String KEY_MESSAGE_STATUS = "status";
	private static final String KEY_MESSAGE_STATUS_TIME = "time";

	private static final String KEY_NOTIFICATION_ACTIVITY_STATUS_ID = "id";
	private static final String KEY_NOTIFICATION_ACTIVITY_STATUS = "status";

	/**
	 * KEY_ID is shared: it is the single-row id of table_dapp and the autoincrement row id of the
	 * like, beacon notification and geofence tables.
	 */
	private static final String KEY_ID = "id";

	/**
	 * KEY_NOTIFICATION_ID is UNIQUE in table_beacon_notification and is the lookup key for most
	 * beacon reads and updates. KEY_ID there is the row id, used by
	 * updateBeaconNotificationStateById and deleteBeaconNotification.
	 */
	private static final String KEY_DEAL_ID = "deal_id";
	private static final String KEY_NOTIFICATION_ID = "notification_id";
	private static final String KEY_BEACON_NOTIFICATION_BEACON_ID = "beacon_id";
	private static final String KEY_BEACON_NOTIFICATION_JSON = "json";
	private static final String KEY_BEACON_NOTIFICATION_TYPE = "type";
	/**
	 * The viewed flag's column is named "state". The update methods write "T" into it, and
	 * getUnreadNotificationCount counts rows holding "F".
	 */
	private static final String KEY_BEACON_NOTIFICATION_IS_VIEWED = "state";
	private static final String KEY_NOTIFICATION_TIME = "time";
	private static final String KEY_BEACON_NOTIFICATION_IS_ACTIVE = "is_active";
	private static final String KEY_BEACON_NOTIFICATION_HISTORY_VIEW_STATUS = "history_view_state";
	private static final String KEY_BEACON_NOTIFICATION_NOTIFICATION_TYPE = "notification_type";


	/**
	 * Key of table_beacon_notification_response, written from MsisdnCheck.getId() and matched
	 * against a notification id by both response read methods.
	 */
	private static final String KEY_NOTIFICATION_RESPONSE_ID = "notification_response_id";
	private static final String KEY_BEACON_NOTIFICATION_HAS_MSISDN = "has_msisdn";

	/**
	 * table_dapp columns. lat and longi hold text, not numbers. time defaults to
	 * CURRENT_TIMESTAMP, but insertLocationInfo always supplies DateUtils.currentTimestamp()
	 * instead.
	 */
	private static final String KEY_LAT = "lat";
	private static final String KEY_LONG = "longi";
	private static final String KEY_TIME = "time";// insertion time
	private static final String KEY_GPS_TIME = "time_gps";
	private static final String KEY_SPEED = "speed";


    public DbHelper(Context context) {
        // SQLiteOpenHelper opens the file lazily on the first getWritableDatabase call, which is
        // when onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Builds every table and seeds the default status rows in one pass on a brand-new database
    	// file.
    	createTables(db);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Upgrading does not migrate data. recreateTables drops every table and rebuilds it, so
    	// likes, notifications, geofences and stored flags are lost, and the flags return to their
    	// seeded defaults whenever DATABASE_VERSION rises.
    	Logger.log("I", "*********** on update was called ***********");
    	// Drop older table if existed
      recreateTables(db);
    }

    /**
     * Returns only rows whose is_active is 'Y', mapped by column position in createTables' order.
     * An empty table yields an empty list. A query failure is logged and returns whatever rows
     * were collected before it.
     */
    public ArrayList<Geofence> getGeofences() {
		ArrayList<Geofence> geofences = new ArrayList<Geofence>();
		// Geofences with any other is_active value stay stored but are never returned by this
		// query.
		String selectQuery = "SELECT  * FROM " + TABLE_GEOFENCE + " WHERE " + KEY_GEOFENCE_IS_ACTIVE + "='Y'" ;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
            db = this.getWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			Geofence geofence = null;
			// Each row becomes a new Geofence; the log line repeats the geofence_id at position 1
			// for tracing.
			while(cursor.moveToNext()) {
				geofence = new Geofence();
				geofence.setId(cursor.getString(0)); //id
				geofence.setGeofenceId(cursor.getString(1)); //geofence_id
				geofence.setName(cursor.getString(2)); //name
				geofence.setDescription(cursor.getString(3)); //description
				geofence.setIsActive(cursor.getString(4)); //is_active
				geofence.setLatitude(cursor.getString(5)); //latitude
				geofence.setLongitude(cursor.getString(6)); //longitude
				geofence.setRadius(cursor.getString(7)); //radius
				geofence.setDistance(cursor.getString(8)); //distance
				geofence.setCreatedTime(cursor.getString(9)); //created_time
				geofences.add(geofence);
				Logger.log("I", "BD get data GF_ID:"+cursor.getString(1));
			}
		}
		catch (Exception e){
			Logger.log("E", "getAllFromGeofence " + e.toString());
		}
		finally{
			// The two handles are closed in separate try blocks, so a failure closing one still
			// lets the other close.
			if(db!=null){
				try{
					db.close();
				}
				catch(Exception e){
					Logger.log("E", "getAllFromGeofence " + e.toString());
				}
			}
			if(cursor!=null){
				try{
					cursor.close();// kill cursor
				}
				catch(Exception e){
					Logger.log("E", "getAllFromGeofence" + e.toString());
				}
			}
		}
		return geofences;
	}
	/**
	 * Clears every geofence row inside the caller's handle. A failure surfaces as
	 * DatabaseException, so the caller can skip markTransactionSuccessful and let endTransaction
	 * roll the whole transaction back.
	 */
	public void deleteGeofences(SQLiteDatabase db) {
		try {
			db.delete(TABLE_GEOFENCE, null, null);
			Logger.log("I", "delete data from geofence");
		}
		catch (Exception e) {
			throw new DatabaseException("addToTable geofence error: " + e.toString());
		}
	}
	/**
	 * When the geofence carries an Outlet, the outlet's latitude and longitude are stored in place
	 * of the geofence's own. Because geofence_id is UNIQUE, inserting a known id replaces the old
	 * row, which gives it a new autoincrement id and a fresh time value.
	 */
	public void insertGeofence(SQLiteDatabase db, Geofence geofence) {
        try {
			String id = geofence.getGeofenceId();
			String name = geofence.getName();
			String des = geofence.getDescription();
			String isActive = geofence.getIsActive();
			String lat, lon;
			Outlet outlet = geofence.getOutlet();
			if(outlet==null){
				lat = geofence.getLatitude();
				lon = geofence.getLongitude();
			}
			else {
				lat = outlet.getLatitude();
				lon = outlet.getLongitude();
			}
			String radius = geofence.getRadius();
			String distance = geofence.getDistance();
			String createdTime = geofence.getCreatedTime();

	        // Values are bound as parameters in the same order as the column list. The tenth,
	        // time, is the insertion timestamp from DateUtils.currentTimestamp().
	        db.execSQL("INSERT OR REPLACE INTO " + TABLE_GEOFENCE +
                    " (" + KEY_GEOFENCE_ID + "," + KEY_GEOFENCE_NAME + "," + KEY_GEOFENCE_DESCRIPTION +
					"," + KEY_GEOFENCE_IS_ACTIVE + "," + KEY_GEOFENCE_LATITUDE +
					"," + KEY_GEOFENCE_LONGITUDE + "," + KEY_GEOFENCE_RADIUS +
					"," + KEY_GEOFENCE_DISTANCE + "," + KEY_GEOFENCE_CREATED_TIME +
					"," + KEY_GEOFENCE_TIME + ") " +
					"VALUES (?,?,?,?,?,?,?,?,?,?)",
                    new String[]{id, name, des, isActive, lat, lon,
							radius, distance, createdTime, DateUtils.currentTimestamp()});
		}
		catch (Exception e) {
			throw new DatabaseException("addToTable geofence error: " + e.toString());
		}
    }

	/**
	 * Keeps only the latest fix: the id is always "1" and table_dapp.id is UNIQUE, so each call
	 * replaces the previous row. It opens and closes its own handle and only logs failures, so
	 * callers cannot tell whether the write happened.
	 */
	public void insertLocationInfo(GpsLocation location) {

		SQLiteDatabase db = null;

		try {
            db = this.getWritableDatabase();

				db.execSQL(
						"INSERT OR REPLACE INTO " + TABLE_DAPP + " (" + KEY_ID
                                + "," + KEY_SPEED + "," + KEY_LAT + ","
                                + KEY_LONG + "," + KEY_GPS_TIME + "," + KEY_TIME + ")" + " " +
                                "VALUES (?,?,?,?,?,?)",
                        new String[]{"1", location.getSpeed(), location.getLati(),
                                location.getLongi(), location.getGpsTime(), DateUtils.currentTimestamp()});

		}
		catch (Exception e) {
			Logger.log("E", "addToTable error: " + e.toString());
		}
		finally{
			try{
				if(db!=null)
					db.close();
			}
			catch(Exception e){
				Logger.log("E", "addToTable error: " + e.toString());
			}
		}
	}

    /**
     * deal_id has no UNIQUE constraint in table_like, so OR REPLACE never finds a conflict and
     * each call adds a row. isDealLiked only checks that at least one row matches.
     */
    public void insertLike(String deal_id) {

        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            db.execSQL("INSERT OR REPLACE INTO " + TABLE_LIKE + " (" + KEY_DEAL_ID + ")" + " VALUES (?)",
                    new String[] {deal_id});

        } catch (Exception e) {
            Logger.log("E", "addToTable error: " + e.toString());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                Logger.log("E", "addToTable error: " + e.toString());
            }
        }
    }

    /**
     * check whether a deal has been liked
     * @param dealId deal id
     * @return true if the deal is stored in the like table
     */
    public boolean isDealLiked(String dealId) {
        String selectQuery = "SELECT * FROM " + TABLE_LIKE + " WHERE " + KEY_DEAL_ID + "=?";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean liked = false;

        try {
            db = this.getWritableDatabase();
            // String.valueOf on a null dealId yields the text "null", which is then bound as the
            // search value.
            cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(dealId) });
            String likedDealId = null;
            // The loop keeps the deal_id at position 1 of the last matching row. Any match equals
            // the bound id and is therefore non-null, so liked is true whenever at least one row
            // exists for the id.
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                likedDealId = cursor.getString(1);
                Logger.log("I", "id : " + id + " dealIdLiked:" + likedDealId);
            }
            liked = likedDealId != null;
        } catch (Exception e) {
            Logger.log("E", "getAllFromLocationInfo " + e.toString());
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                Logger.log("E", "get deal like state " + e.toString());
            }
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                Logger.log("E", "get deal like state " + e.toString());
            }
        }
        return liked;
    }

	/**
	 * Returns null when table_dapp is empty. With at most one row (id 1) the loop runs once at
	 * most, and a read failure is logged rather than thrown.
	 */
	public GpsLocation getLocationInfo() {

        String selectQuery = "SELECT  * FROM " + TABLE_DAPP;

        Cursor cursor = null;
        GpsLocation location = null;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                location = new GpsLocation();

                location.setId(cursor.getString(0));// id = 1
                location.setSpeed(cursor.getString(1));// speed
                location.setLati(cursor.getString(2));// lat
                location.setLongi(cursor.getString(3));// longi
                location.setGpsTime(cursor.getString(4));// time_gps
                location.setTime(cursor.getString(5));// updated time
            }

        }

        catch (Exception e) {
            Logger.log("E", "getAllFromLocationInfo " + e.toString());
        } finally {

            try {
                if (db != null)
                    db.close(); // Closing database connection

            } catch (Exception e) {
                Logger.log("E", "getAllFromLocationInfo "+ e.toString());
            }
            try {
                if (cursor != null)
                    cursor.close();// kill cursor
            } catch (Exception e) {
                Logger.log("E", "getAllFromLocationInfo error:"
                        + e.toString());
            }
        }
        return location;
	}
	   /**
	    * Starts the shared unit of work. The returned handle must be passed to the db-taking
	    * methods, then to markTransactionSuccessful, and finally to endTransaction, which is where
	    * it gets closed. If getWritableDatabase or beginTransaction fails, the exception
	    * propagates to the caller.
	    */
	   public SQLiteDatabase beginTransaction() {
	        SQLiteDatabase db = this.getWritableDatabase();
	        db.beginTransaction();
	        return db;
	    }
	    /**
	     * Must be called before endTransaction; without it, endTransaction rolls everything back.
	     * Errors here are logged, not thrown, so a failed mark shows up only as a rollback.
	     */
	    public void markTransactionSuccessful(SQLiteDatabase db) {
	        try {
	            if (db != null)
	                db.setTransactionSuccessful();

	        }

	        catch (Exception e) {
	            Logger.log("E",
	                    "Error handling setTransactionSuccessful: " + e.toString());
	        }

	    }
	    /**
	     * Commits or rolls back depending on whether markTransactionSuccessful ran, then closes
	     * the handle even if ending the transaction failed. A null handle makes the call do
	     * nothing.
	     */
	    public void endTransaction(SQLiteDatabase db) {
	        try {
	            if (db != null) {
	                db.endTransaction();
	            }
	        }

	        catch (Exception e) {
	            Logger.log("E", "Error in ending transaction " + e.toString());
	        } finally {
	            try {
	                if (db != null) {
	                    db.close();
	                }
	            } catch (Exception e) {
	                Logger.log("E", "Error in closing database " + e.toString());
	            }
	        }
	    }

	    /**
	     * Drops all eleven tables, then creates them again with the default status rows. IF EXISTS
	     * lets it run on a database missing some of the tables. Any failure is only logged, so a
	     * caller cannot tell whether the schema was rebuilt.
	     */
	    public void recreateTables(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DAPP);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIKE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEACON_NOTIFICATION);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEACON_NOTIFICATION_RESPONSE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_STATUS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUSH_NOTIFICATION_STATUS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE_STATUS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_ACTIVITY_STATUS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_TMP);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_NOTIFY);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCE);
			// Create tables again
			createTables(db);
		} catch (Exception e) {
			Logger.log("E", "deleteTable: " + e.toString());
		}
	}


	/**
	 * Column order in each statement fixes the cursor positions used by the read methods. Tables
	 * with an AUTOINCREMENT id put it first, so their data columns start at position 1.
	 */
	private void createTables(SQLiteDatabase db) {
		String CREATE_DAPP_TABLE = "CREATE TABLE " + TABLE_DAPP + "("
                + KEY_ID + " INTEGER UNIQUE," + KEY_SPEED + " TEXT," + KEY_LAT + " TEXT,"
                + KEY_LONG + " TEXT," + KEY_GPS_TIME + " TEXT,"
				+ KEY_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
		// notification_type is declared without a type, so SQLite gives it no type affinity.
		// is_active holds 'Y' for rows the queries show, and state holds the 'F'/'T' viewed flag.
		String CREATE_BEACON_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_BEACON_NOTIFICATION + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_NOTIFICATION_ID + " INTEGER UNIQUE,"
				+ KEY_BEACON_NOTIFICATION_BEACON_ID + " INTEGER,"
				+ KEY_BEACON_NOTIFICATION_JSON + " TEXT,"
				+ KEY_BEACON_NOTIFICATION_TYPE + " TEXT,"
                + KEY_BEACON_NOTIFICATION_IS_VIEWED + " TEXT,"
				+ KEY_NOTIFICATION_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ KEY_BEACON_NOTIFICATION_IS_ACTIVE + " TEXT,"
				+ KEY_BEACON_NOTIFICATION_HISTORY_VIEW_STATUS + " TEXT,"
				+ KEY_BEACON_NOTIFICATION_NOTIFICATION_TYPE + ")";

		// This table has no separate row id: position 0 is notification_response_id and position 1
		// is has_msisdn, matching the reads in the two response getters.
		String CREATE_BEACON_NOTIFICATION_RESPONSE_TABLE = "CREATE TABLE " + TABLE_BEACON_NOTIFICATION_RESPONSE + "("
                + KEY_NOTIFICATION_RESPONSE_ID + " INTEGER UNIQUE,"
                + KEY_BEACON_NOTIFICATION_HAS_MSISDN + " TEXT )";

		String CREATE_NOTIFICATION_STATUS_TABLE = "CREATE TABLE "
				+ TABLE_NOTIFICATION_STATUS + "(" + KEY_NOTIFICATION_STATUS_ID
                + " INTEGER UNIQUE," + KEY_NOTIFICATION_STATUS + " TEXT  )";

		String CREATE_PUSH_NOTIFICATION_STATUS_TABLE = "CREATE TABLE "
				+ TABLE_PUSH_NOTIFICATION_STATUS + "("
                + KEY_PUSH_NOTIFICATION_STATUS_ID + " INTEGER UNIQUE,"
                + KEY_PUSH_NOTIFICATION_STATUS + " TEXT  )";

		String CREATE_MESSAGE_STATUS_TABLE = "CREATE TABLE "
				+ TABLE_MESSAGE_STATUS + "(" + KEY_MESSAGE_STATUS_ID
                + " INTEGER UNIQUE," + KEY_MESSAGE_STATUS + " TEXT,"
				+ KEY_MESSAGE_STATUS_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                + "  )";

		String CREATE_NOTIFICATION_ACTIVITY_STATUS_TABLE = "CREATE TABLE "
				+ TABLE_NOTIFICATION_ACTIVITY_STATUS + "("
                + KEY_NOTIFICATION_ACTIVITY_STATUS_ID + " INTEGER UNIQUE,"
                + KEY_NOTIFICATION_ACTIVITY_STATUS + " TEXT" + " )";

		String CREATE_NOTIFICATION_TMP_TABLE = "CREATE TABLE "
				+ TABLE_NOTIFICATION_TMP + "(" + KEY_NOTIFICATION_TMP_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_NOTIFICATION_TMP_NOTIFICATION_ID + " INTEGER UNIQUE,"
				+ KEY_NOTIFICATION_TMP_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                + " )";
		// time is INTEGER here, not DATETIME. It holds the millisecond value written by
		// insertLastNotifyTime and is read back with getLong.
		String CREATE_LAST_NOTIFY_TABLE = "CREATE TABLE "
				+ TABLE_LAST_NOTIFY + "(" + KEY_LAST_NOTIFY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_LAST_NOTIFY_NOTIFICATION_ID + " INTEGER UNIQUE,"
				+ KEY_LAST_NOTIFY_TIME + " INTEGER"
                + " )";

		String CREATE_GEOFENCE_TABLE = "CREATE TABLE "
				+ TABLE_GEOFENCE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_GEOFENCE_ID + " INTEGER UNIQUE,"
				+ KEY_GEOFENCE_NAME + " TEXT,"
				+ KEY_GEOFENCE_DESCRIPTION + " TEXT,"
				+ KEY_GEOFENCE_IS_ACTIVE + " TEXT,"
				+ KEY_GEOFENCE_LATITUDE + " TEXT,"
				+ KEY_GEOFENCE_LONGITUDE + " TEXT,"
				+ KEY_GEOFENCE_RADIUS + " TEXT,"
				+ KEY_GEOFENCE_DISTANCE + " TEXT,"
				+ KEY_GEOFENCE_CREATED_TIME + " TEXT,"
				+ KEY_GEOFENCE_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP"
				+"  )";

		db.execSQL(CREATE_DAPP_TABLE);
		// table_like is created inline; its deal_id is plain TEXT with no UNIQUE constraint.
		db.execSQL("CREATE TABLE "
				+ TABLE_LIKE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_DEAL_ID + " TEXT "
				+" )");
		db.execSQL(CREATE_BEACON_NOTIFICATION_TABLE);
		db.execSQL(CREATE_BEACON_NOTIFICATION_RESPONSE_TABLE);
		db.execSQL(CREATE_NOTIFICATION_STATUS_TABLE);
		db.execSQL(CREATE_PUSH_NOTIFICATION_STATUS_TABLE);
		db.execSQL(CREATE_MESSAGE_STATUS_TABLE);
		db.execSQL(CREATE_NOTIFICATION_ACTIVITY_STATUS_TABLE);
		db.execSQL(CREATE_NOTIFICATION_TMP_TABLE);
		db.execSQL(CREATE_LAST_NOTIFY_TABLE);
		db.execSQL(CREATE_GEOFENCE_TABLE);

		// Seeds the single-row defaults: prominent messages OFF, notification activity OFF, push
		// ON. table_notification_status is left empty, and its readers treat an empty table as ON.
		replaceMessageStatus(db, "OFF");// default is off when created
		insertNaStatus(db, "OFF");
		insertPushNotificationStatus(db, "ON");
	}

	/**
	 * Upserts by the UNIQUE notification_id. A repeated id replaces the whole row, including its
	 * state and history flags, with the values in the PushNotification. The new row gets a new
	 * autoincrement id and the current time.
	 */
	public void insertBeaconNotification(SQLiteDatabase db, PushNotification notification) {
		String notificationId;
		String jsonObject;
		String beaconId;
		String type;
		String state;
		String isActive;
		 String historyViewStatus;
		String notificationType;
		try {

			notificationId = notification.getNotificationId();// notification id
			beaconId = notification.getBeaconId();
			jsonObject = notification.getJson();
			type = notification.getType();
			state = notification.getState();
			isActive = notification.getIsActive();
			historyViewStatus = notification.getIsViewedInHistory();
			notificationType = notification.getNotificationType();
			// Nine bound values follow the column list order exactly. The fourth is the insertion
			// time, not a value taken from the notification.
			db.execSQL("INSERT OR REPLACE INTO " + TABLE_BEACON_NOTIFICATION +
					" (" + KEY_NOTIFICATION_ID + "," + KEY_BEACON_NOTIFICATION_BEACON_ID +
					"," + KEY_BEACON_NOTIFICATION_JSON + "," + KEY_NOTIFICATION_TIME + "," + KEY_BEACON_NOTIFICATION_TYPE +
					"," + KEY_BEACON_NOTIFICATION_IS_VIEWED + "," + KEY_BEACON_NOTIFICATION_IS_ACTIVE+ "," + KEY_BEACON_NOTIFICATION_HISTORY_VIEW_STATUS+"," + KEY_BEACON_NOTIFICATION_NOTIFICATION_TYPE + ")"+
					" VALUES (?,?,?,?,?,?,?,?,?)",
                    new String[] { notificationId, beaconId, jsonObject,
							DateUtils.currentTimestamp(), type, state, isActive,
                            historyViewStatus, notificationType });
		} catch (Exception e) {
			throw new DatabaseException("addToTable beacon notification error: " + e.toString());
		}
	}

    /**
     * Stores the MSISDN check result keyed by String.valueOf(response.getId()). A second result
     * for the same id replaces the first because notification_response_id is UNIQUE.
     */
    public void insertBeaconNotificationResponse(SQLiteDatabase db, MsisdnCheck response) {
		String id;
		String hasMsisdn;
        try {
			id = String.valueOf(response.getId()); // notification id
			hasMsisdn = response.getHasMsisdn();
			db.execSQL(
					"INSERT OR REPLACE INTO " + TABLE_BEACON_NOTIFICATION_RESPONSE + " (" + KEY_NOTIFICATION_RESPONSE_ID
                            + "," + KEY_BEACON_NOTIFICATION_HAS_MSISDN + ")" + " VALUES (?,?)",
                    new String[] { id, hasMsisdn });
        } catch (Exception e) {
            throw new DatabaseException("addToTable beacon notification response error: " + e.toString());
		}
    }
	/**
	 * Every id in one call shares a single insertTime taken before the loop, so the whole batch is
	 * stamped with one moment. An empty array writes nothing. A failure part way through throws
	 * after earlier ids are already written, so undoing them is left to the caller's transaction.
	 */
	public void insertNotificationTmp(SQLiteDatabase db, String[] notificationIds) {
		try {
			String insertTime = DateUtils.currentTimestamp();
			for(int i=0; i< notificationIds.length; i++) {
				db.execSQL(
						"INSERT OR REPLACE INTO " + TABLE_NOTIFICATION_TMP + " (" + KEY_NOTIFICATION_TMP_NOTIFICATION_ID
								+ "," + KEY_NOTIFICATION_TMP_TIME + ")" + " VALUES (?,?)",
						new String[] { notificationIds[i], insertTime });//insert time now
			}
		} catch (Exception e) {
			throw new DatabaseException("addToTable TableNotificationTmp error: " + e.toString());
		}
	}
	/**
	 * Deletes one row per id. An id that is not present is skipped silently because delete simply
	 * matches no rows.
	 */
	public void deleteNotificationTmp(SQLiteDatabase db, String[] notificationIds) {
		try {
			for(int i=0; i< notificationIds.length; i++) {
				db.delete(TABLE_NOTIFICATION_TMP,
						KEY_NOTIFICATION_TMP_NOTIFICATION_ID + "=?",
						new String[] { notificationIds[i] });
			}
		} catch (Exception e) {
			throw new DatabaseException("addToTable TableNotificationTmp error: " + e.toString());
		}
	}

    /**
     * Writes the single notification status row (id 1). isNotificationOn and isNotificationEnabled
     * return false only for a case-insensitive "OFF" and true for anything else.
     */
    public void insertNotificationStatus(SQLiteDatabase db, String s) {
		try {
			db.execSQL("INSERT OR REPLACE INTO " + TABLE_NOTIFICATION_STATUS
					+ " (" + KEY_NOTIFICATION_STATUS_ID + "," + KEY_NOTIFICATION_STATUS
					+ ")" + " VALUES (?,?)", new String[] { "1", s });
		}
		catch (Exception e) {
			throw new DatabaseException("addToTable error: " + e.toString());
		}
	}

    /**
     * Writes the single push status row read back by isPushNotificationOn and
     * isPushNotificationEnabled; the new value is logged on every call.
     */
    public void insertPushNotificationStatus(SQLiteDatabase db, String s) {
        try {
			Logger.log("I", "Push notification status change to " + s);
            db.execSQL(
					"INSERT OR REPLACE INTO " + TABLE_PUSH_NOTIFICATION_STATUS + " (" + KEY_PUSH_NOTIFICATION_STATUS_ID
                            + "," + KEY_PUSH_NOTIFICATION_STATUS + ")" + " VALUES (?,?)",
                    new String[] { "1", s });
        } catch (Exception e) {
            throw new DatabaseException("addToTable error: " + e.toString());
        }
    }

    /**
     * Writes the single notification activity row. Unlike the push flag, isNaStatusOn treats any
     * value other than ON as off.
     */
    public void insertNaStatus(SQLiteDatabase db, String s) {
        try {
            db.execSQL(
                    "INSERT OR REPLACE INTO " + TABLE_NOTIFICATION_ACTIVITY_STATUS + " (" + KEY_NOTIFICATION_ACTIVITY_STATUS_ID
                            + "," + KEY_NOTIFICATION_ACTIVITY_STATUS + ")" + " VALUES (?,?)",
                    new String[] { "1", s });
        } catch (Exception e) {
            throw new DatabaseException("addToTable notification activity error: " + e.toString());
        }
    }

	/**
	 * Starts from "ON", so an empty table reads as enabled, and the loop keeps the last row's
	 * status at position 1. Only a case-insensitive "OFF" returns false: "Off" gives false, while
	 * "YES" falls through to true.
	 */
	public boolean isPushNotificationOn(SQLiteDatabase db) {
		String selectQuery = "SELECT * FROM " + TABLE_PUSH_NOTIFICATION_STATUS;

		String s = "ON";
		try {
			Cursor cursor = db.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				s = cursor.getString(1);
			}
			// The handle belongs to the caller and is not closed here.
			cursor.close();
		} catch (Exception e) {
			// DatabaseException is thrown without a throws clause, so it is unchecked. It
			// propagates out of the caller's transaction block, letting the caller skip the
			// commit.
			throw new DatabaseException("getAllFromPushNotification " + e.toString());
		}
		if (s.equalsIgnoreCase("ON")) {
			return true;
		} else if (s.equalsIgnoreCase("OFF")) {
			return false;
		}
		return true;
	}

	/**
	 * check notification status within an open db
	 * @param db SQLite db object
	 * @return false only if the status in db is "OFF"
	 */
	public boolean isNotificationOn(SQLiteDatabase db) {
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION_STATUS;

		// The "ON" default makes an empty table, as left by createTables, read as enabled. A
		// case-insensitive "OFF" is the only value that disables it.
		String s = "ON";
		try {
			Cursor cursor = db.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				s = cursor.getString(1);
			}
			cursor.close();
		} catch (Exception e) {
			throw new DatabaseException("getAllFromNotification " + e.toString());
		}
		if (s.equalsIgnoreCase("ON")) {
			return true;
		} else if (s.equalsIgnoreCase("OFF")) {
			return false;
		}
		return true;
	}

	/**
	 * Records the DateUtils.currentTimeMillis() value as text into the INTEGER column, where
	 * SQLite's integer affinity stores it as a number. notification_id is UNIQUE, so each call
	 * replaces the previous time for that id.
	 */
	public void insertLastNotifyTime(SQLiteDatabase db, String notificationId) {
		try {
			db.execSQL(
					"INSERT OR REPLACE INTO " + TABLE_LAST_NOTIFY + " ("
                            + KEY_LAST_NOTIFY_NOTIFICATION_ID
                            + "," + KEY_LAST_NOTIFY_TIME + ")" + " VALUES (?,?)",
                    new String[] { notificationId, String.valueOf(DateUtils.currentTimeMillis()) });
		}
		catch (Exception e) {
			throw new DatabaseException("addToTable addToTableLastNotify error: " + e.toString());
		}
	}

	/**
	 * Returns the value at position 2 for the id, or -11 when no row matches. The query text is
	 * logged before it runs.
	 */
	public long getLastNotifyTime(SQLiteDatabase db, String notificationId) {
		long last = -11;
		String selectQuery = "SELECT * FROM " + TABLE_LAST_NOTIFY + " WHERE "+ KEY_LAST_NOTIFY_NOTIFICATION_ID + "=?";

		Logger.log("I", selectQuery);
		try {
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(notificationId) });
			while (cursor.moveToNext()) {
				last = cursor.getLong(2);
			}
			cursor.close();
		} catch (Exception e) {
			throw new DatabaseException("addToTable getLastNotifyTime error: " + e.toString());
		}
		return last;
	}
	/**
	 * Same single-row write as replaceMessageStatus, but on its own handle: it opens and closes
	 * the database and logs failures instead of throwing, which suits callers that hold no handle
	 * of their own.
	 */
	public void insertMessageStatus(String s) {
		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();

			db.execSQL("INSERT OR REPLACE INTO " + TABLE_MESSAGE_STATUS
					+ " (" + KEY_MESSAGE_STATUS_ID + "," + KEY_MESSAGE_STATUS + "," + KEY_MESSAGE_STATUS_TIME
					+ ")" + " VALUES (?,?,?)", new String[] { "1", s, DateUtils.currentTimestamp() });
		}

		catch (Exception e) {
			Logger.log("E", "addToTable message error: " + e.toString());
		} finally {

			try {
				if (db != null)
					db.close(); // Closing database connection
			} catch (Exception e) {
				Logger.log("E", "deleteTable " + e.toString());
			}
		}
	}

	/**
	 * Writes id 1 with the status and the current timestamp inside the caller's handle.
	 * createTables uses it to seed OFF, and a failure throws DatabaseException.
	 */
	public void replaceMessageStatus(SQLiteDatabase db, String s) {

		try {

			db.execSQL("INSERT OR REPLACE INTO " + TABLE_MESSAGE_STATUS
					+ " (" + KEY_MESSAGE_STATUS_ID + "," + KEY_MESSAGE_STATUS
                    + "," + KEY_MESSAGE_STATUS_TIME + ")" + " VALUES (?,?,?)",
                    new String[] { "1", s, DateUtils.currentTimestamp() });
		}

		catch (Exception e) {
			throw new DatabaseException("addToTable message error: " + e.toString());
		}

	}

	// return the dealpop up notification status
	public boolean isProminentMessageEnabled(SQLiteDatabase db) {

		String selectQuery = "SELECT * FROM " + TABLE_MESSAGE_STATUS;

		// Defaults to "OFF", so an empty table reads as disabled, and only a case-insensitive "ON"
		// in the last row returns true. Position 2 is the time the status was written, logged
		// alongside it.
		String s = "OFF";
		try {
			Cursor cursor = db.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				s = cursor.getString(1);
				Logger.log("IB", "Prominent msg info: " + s + " " + cursor.getString(2));
			}
			cursor.close();
		} catch (Exception e) {
			throw new DatabaseException("getAllFromDealPopNotification " + e.toString());
		}
		return s.equalsIgnoreCase("ON") ? true : false;
	}

	/**
	 * check db notification status
	 * @return true if status is ON or unknown, false only if notification
	 * status in db is "OFF"
	 */
	public boolean isNotificationEnabled() {
		// Self-contained variant of isNotificationOn. It opens and closes its own handle and, on
		// any read failure, logs it and falls back to the "ON" default instead of throwing.
		SQLiteDatabase db = null;
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION_STATUS;

		String s = "ON";
		try {
            db = this.getWritableDatabase();
            Logger.log("I", selectQuery);
			Cursor cursor = db.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				s = cursor.getString(1);
			}
			cursor.close();
		} catch (Exception e) {
			Logger.log("E", "checkNotificationStatus " + e.toString());
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
				Logger.log("E", "checkNotificationStatus " + e.toString());
            }
        }
		if (s.equalsIgnoreCase("ON")) {
			return true;
		} else if (s.equalsIgnoreCase("OFF")) {
			return false;
		}
		return true;
	}

	/**
	 * check push notification and GEOFENCE db status
	 * @return true if status is ON or unknown, false only if push status
	 * in db is "OFF"
	 */
	public boolean isPushNotificationEnabled() {
		// Same decision as isPushNotificationOn, on its own handle. A read failure leaves s at
		// "ON", so errors report push as enabled. Each outcome is logged.
		String selectQuery = "SELECT * FROM " + TABLE_PUSH_NOTIFICATION_STATUS;

		String s = "ON";
		SQLiteDatabase db = null;
		try {
            db = this.getWritableDatabase();
            Logger.log("I", selectQuery);
			Cursor cursor = db.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				s = cursor.getString(1);
            }
			cursor.close();
		} catch (Exception e) {
			Logger.log("E", "checkPushGeofenceNotificationStatus " + e.toString());
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
				Logger.log("E", "checkPushGeofenceNotificationStatus " + e.toString());
            }
		}

		if (s.equalsIgnoreCase("ON")) {
			Logger.log("I", "push status in db is ON");
			return true;
		} else if (s.equalsIgnoreCase("OFF")) {
			Logger.log("I", "push status in db is OFF");
			return false;
		}
		Logger.log("I", "push status in db is unknown return ON");
		return true;
	}

	/**
	 * check notification activity status
	 * @param db SQLite db object
	 * @return true only if the status in db is "ON"
	 */
	public boolean isNaStatusOn(SQLiteDatabase db) {
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION_ACTIVITY_STATUS;

		// The "ON" default only matters for an empty table. createTables seeds "OFF", so a fresh
		// database reads as off until insertNaStatus writes "ON".
		String s = "ON";
		try {
			Cursor cursor = db.rawQuery(selectQuery, null);
			while (cursor.moveToNext()) {
				s = cursor.getString(1);
				Logger.log("IB", "NI: " + s);
			}
			cursor.close();
		} catch (Exception e) {
			throw new DatabaseException( "NotificationActivityForeground error " + e.toString());
		}

		return s.equalsIgnoreCase("ON");
	}

	/**
	 * update as personal notification read
	 * @param db SQLite object
	 * @param id row id
	 * @return updated status
     */
	public int updateBeaconNotificationStateById(SQLiteDatabase db, String id) {
		// Matches on the row id (KEY_ID), not notification_id, and sets both the viewed and
		// history flags to "T". It returns the number of rows changed, which is 0 or 1 because the
		// row id is a primary key, and 0 for an unknown id.
		int updateCount = 0;

		try {
			ContentValues cv = new ContentValues();
			cv.put(KEY_BEACON_NOTIFICATION_IS_VIEWED, "T");
			cv.put(KEY_BEACON_NOTIFICATION_HISTORY_VIEW_STATUS, "T");

			updateCount = db.update(TABLE_BEACON_NOTIFICATION, cv,
					KEY_ID + " = ?", new String[] { String.valueOf(id) });

		} catch (Exception e) {
			throw new DatabaseException("updateBeaconNotificationState " + e.toString());
		}

		return updateCount;
	}

	/**
	 * update as personal notification read
	 * @param db SQLite object
	 * @param id notification id
	 * @return updated status
     */
	public int updateBeaconNotificationStateByNotificationId(SQLiteDatabase db, String id) {
		// Same flag change as updateBeaconNotificationStateById, but keyed by the UNIQUE
		// notification_id, so it also changes at most one row.
		int updateCount = 0;

		try {
			ContentValues cv = new ContentValues();
			cv.put(KEY_BEACON_NOTIFICATION_IS_VIEWED, "T");
			cv.put(KEY_BEACON_NOTIFICATION_HISTORY_VIEW_STATUS, "T");

			updateCount = db.update(TABLE_BEACON_NOTIFICATION, cv,
					KEY_NOTIFICATION_ID + " = ?", new String[] { String.valueOf(id) });

		} catch (Exception e) {
			throw new DatabaseException("updateBeaconNotificationState " + e.toString());
		}

		return updateCount;
	}
	/**
	 * mark notification as viewed in history
	 *
	 * @return updated row count
	 */
	public int updateNotificationHistoryState(SQLiteDatabase db, String notificationId) {
		// Sets only the history flag and leaves state untouched. The row still stops counting as
		// unread, because getUnreadNotificationCount needs both flags to be "F".
		int updateCount = 0;

		try {
			ContentValues cv = new ContentValues();
			cv.put(KEY_BEACON_NOTIFICATION_HISTORY_VIEW_STATUS, "T");

			updateCount = db.update(TABLE_BEACON_NOTIFICATION, cv,
					KEY_NOTIFICATION_ID + "=?", new String[] { notificationId });

		} catch (Exception e) {
			throw new DatabaseException("updateTable updateNotificationHistoryStatus: " + e.toString());
		}
		return updateCount;
	}

	// get all notifications
	public ArrayList<PushNotification> getBeaconNotifications(SQLiteDatabase db) {

		// Returns active rows only. Sorting state ascending puts "F" (unviewed) before "T"
		// (viewed), so an unread row always precedes a read one; within each group, time descends.
		ArrayList<PushNotification> notifications = new ArrayList<PushNotification>();
        // Show only active and sort by latest notification, also we want to
        // show the seen notification also
		String selectQuery = "SELECT  * FROM " + TABLE_BEACON_NOTIFICATION + " WHERE "
                + KEY_BEACON_NOTIFICATION_IS_ACTIVE + "='" + "Y' ORDER BY "
				+ KEY_BEACON_NOTIFICATION_IS_VIEWED + " ASC, "
                + KEY_NOTIFICATION_TIME + " DESC";
		try {
			Logger.log("I", selectQuery);
			Cursor cursor = db.rawQuery(selectQuery, null);
			PushNotification tableBeaconNotification = null;
			while (cursor.moveToNext()) {
				tableBeaconNotification = new PushNotification();
				// Positions follow createTables' order for this table. The row id is read as an
				// int and the rest as strings.
				tableBeaconNotification.setId(cursor.getInt(0));
				tableBeaconNotification.setNotificationId(cursor.getString(1));
				tableBeaconNotification.setBeaconId(cursor.getString(2));
				tableBeaconNotification.setJson(cursor.getString(3));
				tableBeaconNotification.setType(cursor.getString(4));
				tableBeaconNotification.setState(cursor.getString(5));// viewed
																		// or
																		// not
				tableBeaconNotification.setTime(cursor.getString(6));
				tableBeaconNotification.setIsActive(cursor.getString(7));

				// history view status
				tableBeaconNotification.setIsViewedInHistory(cursor.getString(8));
				tableBeaconNotification.setNotificationType(cursor.getString(9));

				notifications.add(tableBeaconNotification);
			}
			cursor.close();
		}

		catch (Exception e) {
			throw new DatabaseException("getAllFromBeaconNotification " + e.toString());
		}

		return notifications;
	}

	// get notifications by notification ids
	public ArrayList<PushNotification> getBeaconNotificationsByIds(String[] ints) {

		// Builds one "?" per id so every id is bound rather than concatenated: for {"4","7","9"},
		// ids becomes "?,?,?" and args {"4","7","9"}. The handle is opened before the try, so a
		// failure to open propagates. Query failures are logged and return the rows read so far.
		ArrayList<PushNotification> notifications = new ArrayList<PushNotification>();
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String ids = "";
			int size = ints.length;
			// one bound placeholder per id
			String[] args = new String[size];
			// A single id takes this branch. Two or more take the loop, which appends "?," for
			// each id except the last, which gets a bare "?".
			if(size == 1){
				ids = "?";
				args[0] = String.valueOf(ints[0]);
			}
			if(size>1) {
				for (int i = 0; i < size; i++) {
					args[i] = String.valueOf(ints[i]);
					if (i == size - 1) {
						ids += "?";
					} else {
						ids += "?,";
					}
				}
			}
			String selectQuery = "SELECT  * FROM " + TABLE_BEACON_NOTIFICATION + " WHERE "
	                + KEY_NOTIFICATION_ID + " IN ("+ ids + ")" + " ORDER BY "
					+ KEY_BEACON_NOTIFICATION_IS_VIEWED + " ASC";
			Logger.log("IB", selectQuery);
			Cursor cursor = db.rawQuery(selectQuery, args);
			PushNotification pn = null;
			while (cursor.moveToNext()) {
				pn = new PushNotification();
				pn.setId(cursor.getInt(0));
				pn.setNotificationId(cursor.getString(1));
				pn.setBeaconId(cursor.getString(2));
				pn.setJson(cursor.getString(3));
				pn.setType(cursor.getString(4));
				pn.setState(cursor.getString(5));// viewed or not
				pn.setTime(cursor.getString(6));
				pn.setIsActive(cursor.getString(7));

				// history view status
		    	pn.setIsViewedInHistory(cursor.getString(8));
				pn.setNotificationType(cursor.getString(9));

				notifications.add(pn);
			}
			cursor.close();
		}

		catch (Exception e) {
			Logger.log("E", "getAllFromBeaconNotification " + e.toString());
		} finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
				Logger.log("E", "addToTable error: " + e.toString());
            }
		}
		return notifications;
	}

	// get beacon plus notification
    public PushNotification getBeaconNotification(SQLiteDatabase db, String notificationId) {
    	// Returns null when no row has this notification_id. Because the column is UNIQUE, the
    	// loop sets the result at most once.
    	PushNotification tableBeaconNotification = null;
        String selectQuery = "SELECT  * FROM " + TABLE_BEACON_NOTIFICATION + " WHERE "
                + KEY_NOTIFICATION_ID + "=?";
		
		try {
			Logger.log("I", selectQuery);
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(notificationId) });
			while (cursor.moveToNext()) {
				tableBeaconNotification = new PushNotification();
				tableBeaconNotification.setId(cursor.getInt(0));
				tableBeaconNotification.setNotificationId(cursor.getString(1));
				tableBeaconNotification.setBeaconId(cursor.getString(2));
				tableBeaconNotification.setJson(cursor.getString(3));
				tableBeaconNotification.setType(cursor.getString(4));
				tableBeaconNotification.setState(cursor.getString(5));// viewed
																		// or
																		// not
				tableBeaconNotification.setTime(cursor.getString(6));
				tableBeaconNotification.setIsActive(cursor.getString(7));

				// history view status
				tableBeaconNotification.setIsViewedInHistory(cursor.getString(8));
				tableBeaconNotification.setNotificationType(cursor.getString(9));
			}
			cursor.close();
		}

		catch (Exception e) {
			throw new DatabaseException("getAllFromBeaconNotification " + e.toString());
		}
    	return tableBeaconNotification;
    }

    /**
     * get the notification count of user not seen
     *
     * @return get unread notification count
     */
	public int getUnreadNotificationCount() {

		SQLiteDatabase db = null;
		int count = 0;
		// get only active message history status false
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_BEACON_NOTIFICATION + " WHERE "
                + KEY_BEACON_NOTIFICATION_IS_ACTIVE + "='Y' AND "
				+ KEY_BEACON_NOTIFICATION_IS_VIEWED + "='" + "F' AND "
				+ KEY_BEACON_NOTIFICATION_HISTORY_VIEW_STATUS + "='F'";
		// A row counts as unread only when is_active is 'Y' and both the state and history flags
		// are 'F'. Any failure is logged and the method returns 0.
		try {
			db = this.getWritableDatabase();
            Logger.log("I", selectQuery);
			Cursor cursor = db.rawQuery(selectQuery, null);
			cursor.moveToFirst();
			// COUNT(*) always yields exactly one row, so moveToFirst lands on it. The count and
			// column check keeps the 0 default if the cursor were empty.
			if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}

		catch (Exception e) {
			Logger.log("E", "getUnreadNotificationCount " + e.toString());
		} finally {
			try{
				if(db!=null)
					db.close();
			}
			catch(Exception e){
				Logger.log("E", "deleteTable " + e.toString());
			}
		}

		return count;
	}

    /**
     * get beacon notification response for beacon notification
     *
     * @param notificationId
     *            notification id
     * @return notification response
     */
    public MsisdnCheck getBeaconNotificationResponse(String notificationId) {
        // Opens its own handle outside the try, so a failure to open propagates. A missing row
        // returns null, and query errors are logged and also give null.
        MsisdnCheck response = null;

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_BEACON_NOTIFICATION_RESPONSE
                + " WHERE " + KEY_NOTIFICATION_RESPONSE_ID + "=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(notificationId) });
            // notification_response_id is UNIQUE, so at most one row matches and response is
            // either built once or stays null.
            while (cursor.moveToNext()) {
                response = new MsisdnCheck();
                response.setId(cursor.getInt(0));
                response.setHasMsisdn(cursor.getString(1));
            }
            cursor.close();

        }

        catch (Exception e) {
            Logger.log("E", "addToTable error: " + e.toString());
        } finally {

            try {
                if (db != null)
                    db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.log("E", "addToTable error: " + e.toString());
            }

        }
        return response;
    }

    /**
     * get beacon notification response within an open db
     *
     * @param db SQLite object
     * @param notificationId notification id
     * @return notification response
     */
    public MsisdnCheck readBeaconNotificationResponse(SQLiteDatabase db, String notificationId) {
        // In-transaction variant of getBeaconNotificationResponse. It uses the caller's handle,
        // leaves it open, and throws DatabaseException instead of logging.
        MsisdnCheck response = null;

        String selectQuery = "SELECT  * FROM " + TABLE_BEACON_NOTIFICATION_RESPONSE
                + " WHERE " + KEY_NOTIFICATION_RESPONSE_ID + "=?";
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(notificationId) });
            while (cursor.moveToNext()) {
                response = new MsisdnCheck();
                response.setId(cursor.getInt(0));
                response.setHasMsisdn(cursor.getString(1));
            }
            cursor.close();
        } catch (Exception e) {
            throw new DatabaseException("getAllFromBeaconNotification Response " + e.toString());
        }
        return response;
    }

	/**
	 * delete personal notification
	 *
	 * @param db
	 *            SQLite object
	 * @param id
	 *            notification id
     */
	public void deleteBeaconNotification(SQLiteDatabase db, String id) {
		try {
			// The same id value is matched against the notification row's KEY_ID and against
			// notification_response_id in the response table. Each delete returns its removed-row
			// count, which is logged and may be 0.
			int deletionStatus = db.delete(TABLE_BEACON_NOTIFICATION,
                    KEY_ID + " = ?", new String[] { String.valueOf(id) });
			Logger.log("I", "TABLE_BEACON_NOTIFICATION deletion status:" + deletionStatus);
			deletionStatus = db.delete(TABLE_BEACON_NOTIFICATION_RESPONSE,
					KEY_NOTIFICATION_RESPONSE_ID + " = ?", new String[] { String.valueOf(id) });
			Logger.log("I", "TABLE_BEACON_NOTIFICATION deletion status:" + deletionStatus);
		}
		catch(Exception e){
			throw new DatabaseException("updateBeaconNotificationState " + e.toString());
		}

	}

}
