/*
 * Uses the same layout and "alertMessage" extra as AlertActivity but is meant to be started for a
 * result. Tapping confirm returns RESULT_OK so the caller knows the message was acknowledged.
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

public class AlertActivityForResult extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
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
				// The intent sent back is empty, so only the RESULT_OK code carries meaning.
				// Leaving with back instead gives the default RESULT_CANCELED.
				Intent outIntent = new Intent ();
				setResult(RESULT_OK, outIntent);
				finish();
			}
			
		});
		
	}
}
