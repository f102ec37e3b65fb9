/*
 * Greets a newly signed-up user by first name, sends a welcome analytics event and closes when
 * confirm is tapped. Back presses are ignored, so the confirm view is the only way out.
 */
package lk.ideahub.dapp.module.alert;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.HashMap;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.framework.android.common.Logger;

public class AlertActivityNewSignUp extends Activity {
    private Context context;
        @Override
        public void onBackPressed() {
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_alert_new_sign_up);
            context = this;

            //appflyer events
            try {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("Activity", "AlertWelcome");
                eventValue.put("Action", "Welcome to DApp alert");
                DappUtils.trackEvent(context, "Alert_welcome_to_dapp", eventValue);
            } catch (Exception ex) {
                Logger.log("I", "Error send appflyer data");
            }

            TextView tvHeader = (TextView) findViewById(R.id.tv_header);
            TextView tvConfirm = (TextView) findViewById(R.id.btn_confirm);
            TextView tvMessage = (TextView) findViewById(R.id.tv_message);

            // Customer data is read through DappUtils. If none is stored, the header keeps
            // whatever text the layout defines.
            Customer customerObj = DappUtils.getCustomerData(this);

            if (customerObj != null) {
                String subscriberMsisdn1 = customerObj.getFirstName();
                // For example, a stored first name "anna" gives "Welcome " followed by whatever
                // DappUtils.capitalize returns for "anna", and a null first name falls back to a
                // plain "Welcome".
                if (subscriberMsisdn1 != null) {
                    tvHeader.setText("Welcome " + DappUtils.capitalize(subscriberMsisdn1));
                } else {
                    tvHeader.setText("Welcome");
                }
            }

            tvConfirm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }

            });

        }
    }
