/*
 * Static helpers that record the BLE notification status by inserting "ON" or "OFF" through
 * DbHelper, each inside its own transaction. Failures are logged and never rethrown, so callers
 * cannot tell whether the write succeeded.
 */
package lk.ideahub.framework.android.ibeacon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;

public class BleNotificationTable {
    /**
     * Sets the BLE notification status to "ON" in the database
     * @param context context
     */
    public static void enableBleNotifications(Context context) {
        Logger.log("I", "update db and change ble table");
        DbHelper db = new DbHelper(context);
        SQLiteDatabase database=db.beginTransaction();
        try {
            // Marking the transaction successful comes only after the insert returns, so an
            // exception leaves it unmarked when endTransaction runs.
            db.insertNotificationStatus(database, "ON");
            db.markTransactionSuccessful(database);
        }catch (Exception e){
            Logger.log("E", "Unable to update ble notification table error " + e.toString());
        }finally {
            // The transaction is ended only when beginTransaction returned a handle.
            if(database!=null) {
                db.endTransaction(database);
            }
        }
    }

    /**
     * Sets the BLE notification status to "OFF" in the database
     * @param context context
     */
    public static void disableBleNotifications(Context context) {
        Logger.log("I", "update db and change ble table");
        DbHelper db = new DbHelper(context);
        SQLiteDatabase database=db.beginTransaction();
        try {
            // Mirrors enableBleNotifications, inserting "OFF" with the same transaction rules.
            db.insertNotificationStatus(database, "OFF");
            db.markTransactionSuccessful(database);
        }catch (Exception e){
            Logger.log("E", "Unable to update ble notification table error " + e.toString());
        }finally {
            if(database!=null) {
                db.endTransaction(database);
            }
        }
    }
}
