/*
 * Records the push notification setting as ON or OFF through DbHelper. Each method wraps the
 * single write in its own transaction on a newly created helper.
 */
package lk.ideahub.dapp.module.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;

public class PushTableUpdater {
	
	public static void enablePush(Context appContext) {
		Logger.log("I", "update db and change push table");
		DbHelper dbHelper = new DbHelper(appContext);
		SQLiteDatabase db = dbHelper.beginTransaction();
		
		// The transaction is marked successful only after insertPushNotificationStatus returns. An
		// exception skips that mark and is logged but not rethrown, so callers cannot tell whether
		// the change was stored.
		try {
			dbHelper.insertPushNotificationStatus(db, "ON");
			dbHelper.markTransactionSuccessful(db);
			
		} catch(Exception e) {
			Logger.log("E", "Unable to update notification table error " + e.toString());
			
		} finally {
			if(db!=null) {
				dbHelper.endTransaction(db);
			}
		}
	}
	
	public static void disablePush(Context appContext) {
		Logger.log("I", "update db and change push table");
		DbHelper dbHelper = new DbHelper(appContext);
		SQLiteDatabase db = dbHelper.beginTransaction();
		
		try {
			// Mirrors enablePush but stores OFF.
			dbHelper.insertPushNotificationStatus(db, "OFF");
			dbHelper.markTransactionSuccessful(db);
			
		} catch(Exception e) {
			Logger.log("E", "Unable to update notification table error " + e.toString());
			
		} finally {
			if(db!=null) {
				dbHelper.endTransaction(db);
			}
		}
	}
}
