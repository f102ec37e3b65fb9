/*
 * Lets the user share a deal, passed as JSON in the DealsMapData extra, on Facebook or Twitter
 * from a title-less dialog layout. The Facebook button sends an analytics hit and shows a feed
 * dialog at once if the active session is open. If not, it opens a session whose status callback
 * shows the dialog once the state becomes opened. The Twitter button serialises the deal again and
 * starts PostTwitts with it. UiLifecycleHelper receives the activity's create, resume, pause,
 * save-state and activity-result calls so the Facebook session follows the activity lifecycle.
 */
package lk.ideahub.dapp.module.deals.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.atlinkcom.mydeals.R;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;

import java.net.URL;
import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.Event2;
import lk.ideahub.dapp.module.submit.EventCaptureTask;
import lk.ideahub.framework.android.common.Logger;

public class Share extends Activity {

	private Context context;
	private DealDetails2 deal;
	private Button facebookButton, twitterButton;

	/**
	 * Created in onCreate, and must exist before onResume, onPause, onSaveInstanceState or
	 * onActivityResult run, since each of them forwards to it.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * Fills the feed parameters from the deal: the caption as name, the validity as caption, the
	 * description, and the image as picture, plus a fixed store link. It uses the active session,
	 * so it belongs after that session is open.
	 */
	private void showFeedDialog() {

		Bundle params = new Bundle();
		params.putString("name", deal.getDealCaption());
		params.putString("caption", deal.getDealValidity());
		params.putString("description", deal.getDealDescription());
		params.putString("link", "https://play.google.com/store/apps/details?id=com.atlinkcom.mydeals");
		params.putString("picture", deal.getDealImage());

		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// With no error, a present post_id means the story was posted, and a
						// missing one is treated as a cancel by the user. Every branch finishes
						// the activity, and only a successful post records a DEAL_SHARE event.
						if (error == null) {
							// When the story is posted, show a success
							// message.
							final String postId = values.getString("post_id");
							

							if (postId != null) {
								
								Toast.makeText(Share.this,
										"Successfully posted on your wall",
										Toast.LENGTH_SHORT).show();
								
								sendShareEvent(deal.getDealId());
								closeActivity();
							} else {
								// User clicked the Cancel button
								Toast.makeText(getApplicationContext(),
										"Publish cancelled", Toast.LENGTH_SHORT)
										.show();
								closeActivity();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(getApplicationContext(),
									"Publish cancelled", Toast.LENGTH_SHORT)
									.show();
							closeActivity();
						} else {
							// Generic, ex: network error
							Toast.makeText(getApplicationContext(),
									"Error posting story", Toast.LENGTH_SHORT)
									.show();
							closeActivity();
						}
					}

				}).build();
		feedDialog.show();
	}


	
	void closeActivity(){
		this.finish();
	}
	
	/**
	 * Records the same single DEAL_SHARE event as PostTwitts: one Event2 with the deal id as its
	 * reference goes to EventCaptureTask, and failures are only logged.
	 */
	void sendShareEvent(String referenceId){
		try {
			ArrayList<Event2> eventList = new ArrayList<Event2>();
			Event2 event = new Event2();
			event.setEventTypeActionCode("DEAL_SHARE");
			event.setReferenceId(referenceId);	
			eventList.add(event);
			new EventCaptureTask(eventList).execute(new URL[0]);
		} catch (Exception e) {
			Logger.log("I", "Event capture error: ");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Facebook helper complete any login or dialog flow started from this activity;
		// the callback here only logs the outcome.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
						Logger.log("I", String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
						Logger.log("I", "Success!");
					}
				});
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert_share);

		context = this;

		try {
			Gson gsonResponse = new Gson();
			String jsonString = getIntent().getStringExtra("DealsMapData");
			DealDetails2 _deal = gsonResponse.fromJson(jsonString, DealDetails2.class);

			if (_deal != null) {
				deal = _deal;
			} else {
				finish();
			}

		} catch (Exception e) {
			Logger.log("I", "Deal category error: " + e.toString());
		}

		facebookButton = (Button) findViewById(R.id.btn_fb);
		twitterButton = (Button) findViewById(R.id.btn_twitter);

		// No status callback is given to the helper; the callback that shows the dialog is passed
		// to openActiveSession when the button is clicked.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		// Runs on each session state change, and shows the dialog only once the state is opened,
		// so closed or failed logins do nothing here.
		Session.StatusCallback callback = new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (state.isOpened()) {
					showFeedDialog();
				}
			}
		};

		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DappUtils.sendAnalyticsHit("Deal", "Share-FB",
						deal.getDealCaption());

				// An already open session skips login. Otherwise openActiveSession, with login UI
				// allowed, may show the login screen, and the callback above shows the dialog
				// afterwards.
				if (Session.getActiveSession() != null
						&& Session.getActiveSession().isOpened()) {
					showFeedDialog();
					Logger.log("I", "22222");
				} else {
					Session.openActiveSession(Share.this, true, callback);
					Logger.log("I", "111111111111");
				}
			}
		});
		
		twitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The deal is serialised under the same DealsMapData key that PostTwitts reads in
				// onCreate. This activity stays open beneath PostTwitts.
				Gson gsonResponse = new Gson();
				String results = gsonResponse.toJson(deal);
				
				DappUtils.sendAnalyticsHit("Deal", "Share-TW",
						deal.getDealCaption());
				
				Intent i = new Intent(Share.this, PostTwitts.class);
				i.putExtra("DealsMapData", results);
				startActivity(i);
				
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

}
