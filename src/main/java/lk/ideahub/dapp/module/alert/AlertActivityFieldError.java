/*
 * Shows the message from the "alertMessage" extra using the alert_error layout and closes, with no
 * result, when the confirm view is tapped.
 */
package lk.ideahub.dapp.module.alert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

public class AlertActivityFieldError extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_error);

        TextView tvConfirm = (TextView) findViewById(R.id.btn_confirm);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);

        // Callers must put an alertMessage extra in the intent. With no extras at all, getExtras()
        // returns null and the getString call fails.
        Bundle dataBundle = getIntent().getExtras();
        String alertMessage = dataBundle.getString("alertMessage");

        tvMessage.setText(alertMessage);

        tvConfirm.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }

        });

    }
}
