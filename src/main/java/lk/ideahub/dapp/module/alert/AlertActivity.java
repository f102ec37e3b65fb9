/*
 * Shows a title-less message screen whose text comes from the launching intent's "alertMessage"
 * extra. Tapping the confirm view only finishes the activity and sets no result.
 */
package lk.ideahub.dapp.module.alert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

public class AlertActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, because the platform
		// rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert);
		
		TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		TextView tvMessage = (TextView) findViewById(R.id.tv_message);
		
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
