/*
 * Shows a message from the "alertMessage" extra asking the user to switch on location and sends an
 * analytics event on creation. Confirm opens the system location settings and closes this alert.
 * No just closes it. Neither path returns a result to the caller.
 */
package lk.ideahub.dapp.module.alert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.HashMap;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.framework.android.common.Logger;

public class AlertActivityGps extends Activity {
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert_gps);
		context = this;
		
		TextView btnConfirm = (TextView) findViewById(R.id.btn_confirm);
		TextView btnNo = (TextView) findViewById(R.id.btn_no);
		TextView tvMessage = (TextView) findViewById(R.id.tv_message);
		
		Bundle dataBundle = getIntent().getExtras();
		String alertMessage = dataBundle.getString("alertMessage");
		
		tvMessage.setText(alertMessage);
		
		//appflyer events
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
	        eventValue.put("Activity", "AlertGps");
	        eventValue.put("Action", "Switch on gps");
	        DappUtils.trackEvent(context, "Alert_switch_on_gps", eventValue);
		} catch (Exception ex) {
			Logger.log("I", "Error send appflyer data");
		}
		
		btnConfirm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Finishing right after starting the settings screen means that returning from
				// settings lands on the screen that launched this alert, not on the alert itself.
				Intent viewIntent =	new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(viewIntent);
				finish();
			}
			
		});
		
		btnNo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}
}
