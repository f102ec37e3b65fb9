/*
 * Asks whether to turn on Bluetooth and reports the choice to the activity that started it for a
 * result. Yes returns code -11 and no or back returns -12. The no path also disables BLE
 * notifications through BleNotificationTable before returning. An analytics event is sent on
 * creation, and any failure there is caught and logged so the screen still appears.
 */
package lk.ideahub.dapp.module.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.HashMap;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.ibeacon.BleNotificationTable;

public class AlertActivityBluetooth extends Activity {
    private Context context;

        @Override
        public void onBackPressed() {
            // Back returns the same -12 code as tapping no but leaves BLE notification settings
            // untouched, so a caller cannot tell the two apart by result alone.
            Intent outIntent = new Intent ();
            setResult(-12, outIntent);
            finish();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_alert_bluetooth);
            context = this;

            TextView btnYes = (TextView) findViewById(R.id.btn_yes);
            TextView btnNo = (TextView) findViewById(R.id.btn_no);

            btnYes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent outIntent = new Intent ();
                    // Only the yes result carries the DATA_BLE_OK_CLICKED extra with the value OK.
                    // Both -12 paths return an empty intent.
                    outIntent.putExtra("DATA_BLE_OK_CLICKED", "OK");
                    setResult(-11, outIntent);
                    finish();
                }

            });

            btnNo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BleNotificationTable.disableBleNotifications(AlertActivityBluetooth.this);
                    Intent outIntent = new Intent ();
                    setResult(-12, outIntent);
                    finish();
                }

            });

            //appflyer events
            try {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("Activity", "AlertTurnOnBluetooth");
                eventValue.put("Action", "Notify");
                DappUtils.trackEvent(context, "Alert_switch_on_bluetooth", eventValue);
            } catch (Exception ex) {
                Logger.log("I", "Error send appflyer data");
            }
        }
    }
