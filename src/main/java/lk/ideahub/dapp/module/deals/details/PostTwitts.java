/*
 * Posts a deal to Twitter as a tweet with a picture, then closes itself. onCreate decodes the deal
 * from the DealsMapData extra and loadImage fetches its image with Volley. Success or failure of
 * that fetch then leads to checkTwitterLogin, which starts T4JTwitterLoginActivity when no account
 * is connected and otherwise goes straight to postTweet. TweetTask builds a twitter4j client from
 * the tokens in the twitter_oauth preferences and uploads the caption and saved image on a
 * background thread. It then shows a toast, records a DEAL_SHARE event on success and finishes the
 * activity.
 */
package lk.ideahub.dapp.module.deals.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.Event2;
import lk.ideahub.dapp.module.submit.EventCaptureTask;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class PostTwitts extends Activity {

	/**
	 * Static, so the preferences handle set in onCreate is shared by every instance and is read by
	 * TweetTask off the UI thread.
	 */
	private static SharedPreferences prefs;
	private Context context;
	private DealDetails2 deal;
	private LoadingDialog progressDialog;
	/**
	 * Set by the Volley success callback and left null when the download fails, in which case
	 * saveBitmapToFile uses the launcher icon.
	 */
	private Bitmap tweetImage;

	/**
	 * The deal caption is the whole tweet text, so this must only run after onCreate has set deal.
	 */
	void postTweet() {
		TweetTask task = new TweetTask();
		String status = deal.getDealCaption();
		task.execute(new String[] { status });
	}

	void loadImage(String imageURL) {
		// A max width and height of 0 ask Volley for the image at full decoded size, and the null
		// decode config leaves the bitmap format to the platform default.
		ImageRequest newRequest = new ImageRequest(imageURL, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				tweetImage = bitmap;
				checkTwitterLogin();
			}
		}, 0, 0, null, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Image load errors fall back to the default image
				checkTwitterLogin();
			}
		});

		/* Add to request queue */
		AppController.getInstance().getRequestQueue().add(newRequest);
	}

	/**
	 * Both Volley callbacks land here, so the login check waits until the image attempt has
	 * finished one way or the other.
	 */
	void checkTwitterLogin() {
		if (!T4JTwitterLoginActivity.isConnected(this)) {
			Logger.log("I", "NOT CONNECTED!");
			// When user not connected, open the login activity
			Intent i = new Intent(this, T4JTwitterLoginActivity.class);
			// Request code 1 is matched again in onActivityResult to pick up the login outcome.
			i.putExtra(
					"twitter_consumer_key",
					"YOUR_TWITTER_CONSUMER_KEY"); // Pass the consumer key
														// of the registered
														// Twitter app
			i.putExtra(
					"twitter_consumer_secret",
					"YOUR_TWITTER_CONSUMER_SECRET"); // Pass the consumer
															// secret of the
															// registered
															// Twitter app
			startActivityForResult(i, 1);

		} else {// User already connected
			Logger.log("I", "CONNECTED !");
			postTweet();
		}
	}

	/**
	 * Builds a one-element event list tagged DEAL_SHARE, with the deal id as its reference, and
	 * starts EventCaptureTask on it. Any failure is logged and swallowed, so the share flow still
	 * completes.
	 */
	void sendShareEvent(String referenceId) {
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

	void closeActivity() {
		this.finish();
	}

	/**
	 * Writes the chosen bitmap as a quality-100 JPEG to a fixed file name in internal storage,
	 * replacing the previous file, and returns it. On any error it closes the stream and returns
	 * null.
	 */
	File saveBitmapToFile() {
		FileOutputStream out = null;
		File file = null;
		try {
			
			// Falls back to the bundled launcher icon when no image was downloaded.
			Bitmap bmp = (tweetImage != null) ? tweetImage
					: BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			
			File filesDir = getFilesDir();
			file = new File(filesDir, "test" + ".jpg");
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.flush();
			out.close();

		} catch (Exception e) {
			Logger.log("I", "Error writing bitmap " + e);
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			return null;
		}
		return file;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("I", "ON ACTIVITY RESULT!");

		if (requestCode == 1) {
			Logger.log("I", "TWITTER LOGIN REQUEST CODE");
			// Result code 1 is logged as login success and triggers the tweet. Code 2 and any
			// other code, including a cancelled login, just finish the activity.
			switch (resultCode) {

			case 1:
				Logger.log("I", "TWITTER LOGIN SUCCESS");
				postTweet();
				break;

			case 2:
				Logger.log("I", "TWITTER LOGIN FAIL");
				closeActivity();
				break;

			default:
				closeActivity();
				break;
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		try {
			Gson gsonResponse = new Gson();
			String jsonString = getIntent().getStringExtra("DealsMapData");
			deal = gsonResponse.fromJson(jsonString, DealDetails2.class);

			// A missing extra makes fromJson return null, so the activity ends before any network
			// work starts.
			if (deal == null) {
				finish();
				return;
			}

		} catch (Exception e) {
			Logger.log("I", " Holder error " + e.toString());
			finish();
			return;
		}

		// Must be assigned before the tweet task runs, because TweetTask reads the OAuth tokens
		// from it.
		prefs = getApplicationContext().getSharedPreferences(
				"twitter_oauth", MODE_PRIVATE);

		loadImage(deal.getDealImage());
	}

	/**
	 * Raw AsyncTask whose arguments and result are cast to String[] and String. The cast in
	 * doInBackground holds because postTweet passes a String[] as the varargs array.
	 */
	class TweetTask extends AsyncTask {

		/**
		 * Returns the fixed success text, or twitter4j's error message on a TwitterException.
		 * showResult compares the result against that success text to decide the outcome.
		 */
		protected String tweetStatus(String... statuses) {
			// Update status
			Logger.log("I", "> " + statuses[0]);

			String status = statuses[0];
			
			String msgText = "Tweeted successfully";

			try {
				// configure consumer and AccessToken

				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
				builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");

				// Missing tokens default to empty strings rather than null.
				String access_token = prefs.getString(
						"oauth_token", "");
				String accessSecret = prefs.getString(
						"oauth_token_secret", "");
				AccessToken accessToken = new AccessToken(access_token,
						accessSecret);
				Twitter twitter = new TwitterFactory(builder.build())
						.getInstance(accessToken);

				StatusUpdate su = new StatusUpdate(status);

				// The image file is written here on the background thread, just before the upload.
				File strFile = saveBitmapToFile();

				su.setMedia(strFile);

				twitter4j.Status stat = twitter.updateStatus(su);
				Logger.log("I", "> " + stat.getText());
				msgText = "Tweeted successfully";
		
			} catch (TwitterException e) {
				Logger.log("I", "ERROR " + e.getMessage());
				// If this message is null, showResult displays Tweet failed instead.
				msgText = e.getErrorMessage();
				Logger.log("I", "MS: " + msgText);
			}

			return msgText;
		}

		/**
		 * Dismisses the dialog opened in onPreExecute, then on the UI thread turns the result into
		 * a toast. It records a share event only when the result equals the success text, and
		 * always closes the activity.
		 */
		protected void showResult(final String resultMsg) {
			progressDialog.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {
					boolean success = "Tweeted successfully".equals(resultMsg);
					String message = success ? "Deal was tweeted successfully"
							: (resultMsg != null ? resultMsg : "Tweet failed");

					Toast t = Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_SHORT);
					t.show();

					if (success)
						sendShareEvent(deal.getDealId());
					closeActivity();
				}
			});

		}

		@Override
		protected Object doInBackground(Object... params) {
			return tweetStatus((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created here on the UI thread and stored in the outer field so showResult can
			// dismiss it.
			progressDialog = LoadingDialog
					.show(context, "", "Please Wait....", true);
		}
	}
}
