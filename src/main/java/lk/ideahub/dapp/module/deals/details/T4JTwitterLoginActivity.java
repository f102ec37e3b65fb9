/*
 * Runs Twitter's OAuth sign-in inside a WebView. Network calls run on new threads, and every
 * outcome returns to the UI thread through finishWithResult. requestToken is set by the first
 * thread and read by the second, which starts only after the authorization page built from that
 * token has redirected to the callback.
 */
package lk.ideahub.dapp.module.deals.details;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lk.ideahub.framework.android.common.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in for PostTwitts: gets a request token, shows Twitter's authorization page, takes
 * the oauth_verifier from the callback URL and trades it for an access token, which is kept in the
 * "twitter_oauth" preferences. Answers result 1 on success and 2 on failure.
 */
public class T4JTwitterLoginActivity extends Activity {

	/**
	 * This value is sent as the OAuth callback and is also the prefix that
	 * shouldOverrideUrlLoading matches, so the two uses must stay the same string.
	 */
	private static final String CALLBACK_URL = "t4j-callback://twitter";

	private Twitter twitter;
	private RequestToken requestToken;
	private WebView webView;

	/**
	 * Only checks that a non-empty oauth_token is stored, without contacting Twitter. A missing
	 * key gives null and an empty string gives false.
	 */
	public static boolean isConnected(Context context) {
		String token = context.getSharedPreferences("twitter_oauth", MODE_PRIVATE).getString("oauth_token", null);
		return token != null && token.length() > 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Catching the callback stops the WebView from loading the custom-scheme URL,
				// since returning true means the page is not loaded. Any other URL returns false
				// and loads normally.
				if (url.startsWith(CALLBACK_URL)) {
					getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				return false;
			}
		});

		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(getIntent().getStringExtra("twitter_consumer_key"));
		builder.setOAuthConsumerSecret(getIntent().getStringExtra("twitter_consumer_secret"));
		twitter = new TwitterFactory(builder.build()).getInstance();

		// getOAuthRequestToken does network I/O, so it runs off the UI thread. loadUrl is then
		// posted back to the UI thread, because the WebView is used only there.
		new Thread(new Runnable() {
			public void run() {
				try {
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl(requestToken.getAuthorizationURL());
						}
					});
				} catch (Exception e) {
					Logger.log("I", "Twitter request token error " + e);
					// finishWithResult posts to the UI thread, so it can be called from this
					// worker.
					finishWithResult(2);
				}
			}
		}).start();
	}

	private void getAccessToken(final String verifier) {
		// A denied sign-in comes back without oauth_verifier.
		if (verifier == null) {
			finishWithResult(2);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					// commit writes synchronously, which is acceptable on this worker thread. It
					// also puts the token on disk before result 1 reaches the caller, so
					// isConnected is already true by then.
					getSharedPreferences("twitter_oauth", MODE_PRIVATE).edit()
							.putString("oauth_token", accessToken.getToken())
							.putString("oauth_token_secret", accessToken.getTokenSecret())
							.commit();
					finishWithResult(1);
				} catch (Exception e) {
					Logger.log("I", "Twitter access token error " + e);
					finishWithResult(2);
				}
			}
		}).start();
	}

	private void finishWithResult(final int resultCode) {
		runOnUiThread(new Runnable() {
			public void run() {
				setResult(resultCode);
				finish();
			}
		});
	}
}
