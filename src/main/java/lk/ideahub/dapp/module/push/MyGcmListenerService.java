/*
 * Receives downstream GCM messages and, when push is enabled in the local database, posts a
 * notification that opens Categories with the message's deal id list. onMessageReceived parses the
 * data and applies the check, and showNotification builds the tap intent and the notification.
 */
package lk.ideahub.dapp.module.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.atlinkcom.mydeals.R;
import com.google.android.gms.gcm.GcmListenerService;

import lk.ideahub.dapp.module.categories.Categories;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;

import org.json.JSONArray;

public class MyGcmListenerService extends GcmListenerService {

    // Handle the notification and invoke the notification manager
    private void showNotification(final String msg, final String jsonArr) {
        final Intent intent = new Intent(this, Categories.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("OriginScreen", 11);
        intent.putExtra("dealIdListGCM", jsonArr);

        // Math.random() is in [0,1), so the request code is 0 to 99; for example, 0.537 gives 53.
        // With FLAG_UPDATE_CURRENT, a pending intent matching an existing one with the same code
        // has its extras replaced by the new deal list.
        final int requestCode = (int) (Math.random() * 100);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("DApp")
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id, so each new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(1339 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {

        Logger.log("I", "---- MSG RECEIVED ----");

        final String message = data.getString("message");
        final String jsonStr = data.getString("dealIdList");

        Logger.log("I", "From: " + from);
        Logger.log("I", "Message: " + message);

        // If dealIdList fails to parse as a JSON array, the exception is logged and no
        // notification is shown; the array is turned back into a string to travel as an intent
        // extra.
        try {
            final JSONArray jsonArray = new JSONArray(jsonStr);
            Logger.log("I", "List size: " + jsonArray.toString());

            final DbHelper dbHelper = new DbHelper(getApplicationContext());
            if (dbHelper.isPushNotificationEnabled()) {
                showNotification(message, jsonArray.toString());
            }
        } catch (Exception ex) {
            Logger.log("E", "Error: " + ex.toString());
        }
    }
}
