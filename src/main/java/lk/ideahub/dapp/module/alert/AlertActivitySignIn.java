/*
 * Prompts the user to sign in. The sign-in view restarts the task at SignInActivity, and cancel
 * just closes the prompt. Back presses are ignored, and a sign-in popup analytics event is sent
 * when the screen is created.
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
import lk.ideahub.dapp.module.accounts.SignInActivity;
import lk.ideahub.framework.android.common.Logger;

public class AlertActivitySignIn extends Activity {
    private Context context;
        @Override
        public void onBackPressed() {
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_alert_sign_in);
            context = this;

            TextView btnSignIn = (TextView) findViewById(R.id.btn_sign_in);
            TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);

            //appflyer events
            try {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("Activity", "AlertSignIn");
                eventValue.put("Action", "Sign in pop up");
                DappUtils.trackEvent(context, "Alert_sign_in", eventValue);
            } catch (Exception ex) {
                Logger.log("I", "Error send appflyer data");
            }

            btnSignIn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent signInIntent = new Intent(AlertActivitySignIn.this, SignInActivity.class);
                    // CLEAR_TASK only works together with NEW_TASK. With both set, every activity
                    // in the current task finishes before SignInActivity starts, so back from
                    // sign-in does not return here or to earlier screens.
                    signInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(signInIntent);
                    finish();
                }

            });

            // Cancel returns to whatever screen launched the prompt and sets no result.
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }

            });
        }
    }
