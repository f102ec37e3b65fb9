/*
 * Shows a confirmation screen whose title, subtitle and message come from intent extras. The done
 * button, the toolbar back arrow and the device back key all close it with finish().
 */
package lk.ideahub.dapp.module.voucher;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import lk.ideahub.framework.android.common.Logger;

public class ActivitySuccess extends AppCompatActivity implements View.OnClickListener {

	private TextView title, subTitle, message;
	private Context context;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_success:
				closeScreen();
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android accepts window feature requests
		// only before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_success);

		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.subtitle);
		message = (TextView) findViewById(R.id.message);

		// A missing extra gives null, which the TextView shows as empty text.
		String salutation = getIntent().getStringExtra("key_title");
		String subTitleString = getIntent().getStringExtra("key_sub_title");
		String messageString = getIntent().getStringExtra("key_message");

		title.setText(salutation);
		subTitle.setText(subTitleString);
		message.setText(messageString);
		
		context = this;
		
		// A failure to find the toolbar or set its icon is only logged, and the screen stays
		// usable through the button and the back key.
		try {
			Toolbar toolBar = (Toolbar)findViewById(R.id.toolbar);  
			assert toolBar != null;
			toolBar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
			toolBar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			
		} catch (Exception e) {
			Logger.log("I", "Tool bar error: " + e.toString());
		}
		
		Button btnSuccess = (Button) findViewById(R.id.btn_success);
		assert btnSuccess != null;
		btnSuccess.setOnClickListener(this);

	}

	/**
	 * Closes the screen.
	 */

	private void closeScreen() {
		finish();
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}
}
