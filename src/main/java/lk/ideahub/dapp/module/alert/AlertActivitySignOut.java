/*
 * Confirms sign-out by showing the stored phone number in international form. On yes it sends a
 * sign-out analytics event, clears user data through DappUtils and restarts the task at
 * SignInActivity. No closes the dialog and leaves the user signed in. Back is ignored.
 */
package lk.ideahub.dapp.module.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.HashMap;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.accounts.SignInActivity;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.framework.android.common.Logger;

public class AlertActivitySignOut extends Activity {
    private Context context;

        @Override
        public void onBackPressed() {
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_alert_sign_out);
            context = this;

            TextView btnYes = (TextView) findViewById(R.id.btn_yes);
            TextView btnNo = (TextView) findViewById(R.id.btn_no);

            TextView tvMessage = (TextView) findViewById(R.id.tv_message);

            // With no stored customer, the message keeps the layout's default text and the number
            // formatting below is skipped.
            Customer customerObj = DappUtils.getCustomerData(context);

            if (customerObj != null) {
                String subscriberMsisdn1 = customerObj.getPhone1();
                Logger.log("I", subscriberMsisdn1);
                // The ISO country code of the current network is passed so
                // DappUtils.getInternationalMobileNumber can format the stored number. The message
                // reads "You are signed in as <number>. Are you sure you want to sign-out ?".
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String countryCode = tm.getNetworkCountryIso();
                String signOutAlertMsg = "You are signed in as " + DappUtils.getInternationalMobileNumber(subscriberMsisdn1, countryCode)
                        + ". Are you sure you want to sign-out ?";
                tvMessage.setText(signOutAlertMsg);
            }

            btnYes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //appflyer events
                    try {

                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("Activity", "SignOut");
                        eventValue.put("Action", "Exit");
                        DappUtils.trackEvent(context, "Sign_out", eventValue);
                    } catch (Exception ex) {
                        Logger.log("I", "Error send appflyer data");
                    }
                    // Runs before SignInActivity is started, so the sign-in screen opens only
                    // after clearUserData has completed.
                    DappUtils.clearUserData(context);

                    Intent signInIntent = new Intent(context, SignInActivity.class);
                    // NEW_TASK with CLEAR_TASK finishes every activity left from the signed-in
                    // session, so back from sign-in cannot reach them.
                    signInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(signInIntent);
                    finish();
                }

            });

            btnNo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }

            });
        }
    }
