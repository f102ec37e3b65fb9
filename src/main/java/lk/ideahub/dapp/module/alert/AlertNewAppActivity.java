/*
 * Tells the user a new app version exists. The confirm view, handled by this activity's own
 * onClick, sends an ACTION_VIEW intent for storeUrl and closes. The no view just closes. An
 * analytics event is sent on creation, and its errors are caught and logged.
 */
package lk.ideahub.dapp.module.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.HashMap;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.framework.android.common.Logger;

public class AlertNewAppActivity extends Activity implements OnClickListener{

    private Context context;
    private String storeUrl = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
    void openStore() {

    	String urlToDisplay = storeUrl;
    	
		if (!urlToDisplay.startsWith("https://") && !urlToDisplay.startsWith("http://")){
			urlToDisplay = "http://" + urlToDisplay;
		}

		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToDisplay));
		startActivity(myIntent);
		finish();
	}
	@Override
	public void onClick(View v) {
		// Only the confirm view uses this listener, because the no view has its own anonymous one.
		// The default branch therefore never acts.
		switch (v.getId()) {
			case R.id.btn_confirm:
				openStore();
				break;
			default:
				break;
		}
	} 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_new_app);
        context = this;
        TextView btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        assert btnConfirm != null;
		btnConfirm.setOnClickListener(this);
		
		TextView btnNo = (TextView) findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
		
		//appflyer events
        try {

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("Activity", "AlertNewAppVersion");
            eventValue.put("Action", "Notify");
            DappUtils.trackEvent(context, "Alert_new_app_version", eventValue);
        } catch (Exception ex) {
            Logger.log("I", "Error send appflyer data");
        }
	}
}
