/*
 * Asks a user who already has an account whether to go to sign-in. Yes opens SignInActivity as the
 * root of a fresh task, and no just closes the prompt.
 */
package lk.ideahub.dapp.module.alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import lk.ideahub.dapp.module.accounts.SignInActivity;

public class AlertActivityAlreadySignedUp extends Activity {

        /**
         * Left empty, so the back key does nothing and the user can only leave by tapping yes or
         * no.
         */
        @Override
        public void onBackPressed() {
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_alert_already_signed_up);

            TextView btnYes = (TextView) findViewById(R.id.btn_yes);
            TextView btnNo = (TextView) findViewById(R.id.btn_no);

            btnYes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent signInIntent = new Intent(AlertActivityAlreadySignedUp.this, SignInActivity.class);
                    // NEW_TASK combined with CLEAR_TASK finishes every activity in the current
                    // task before sign-in starts, so back from the sign-in screen cannot return to
                    // this alert or to the screens behind it.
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
