/*
 * Follows a Twitter share from start to end. Share starts PostTwitts, and PostTwitts asks
 * T4JTwitterLoginActivity for a result. The login screen loads the authorize page in a WebView and
 * finishes once the callback URL is followed. PostTwitts then tweets the deal caption and reports
 * a DEAL_SHARE event. The login screen stores the access token in the "twitter_oauth" preferences,
 * and PostTwitts skips sign-in when a token and secret are already stored there. The login
 * finishes with code 1 after an allowed callback and 2 after a denied one.
 */
package lk.ideahub.dapp.module.deals.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackendServer;
import lk.ideahub.dapp.TestApp;

/**
 * Twitter sharing: Share hands the deal to PostTwitts, which signs in through T4JTwitterLoginActivity
 * (twitter4j pointed at the backend stand-in by src/test/resources/twitter4j.properties) and tweets it.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    @Test
    public void signsInOnTwitterThenTweetsTheDeal() throws Exception {
        PostTwitts post = fromShare();
        ShadowActivity.IntentForResult signIn = awaitSignIn(post);
        // PostTwitts passes its consumer key to the sign-in screen as an extra.
        assertEquals("YOUR_TWITTER_CONSUMER_KEY", signIn.intent.getStringExtra("twitter_consumer_key"));

        // The for-result intent is started as a real activity, so its WebView flow runs.
        T4JTwitterLoginActivity login = (T4JTwitterLoginActivity) TestApp.start(signIn.intent);
        // The WebView is the first child of the login screen's content root.
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // The authorize URL is loaded only after the request token comes back from the server, so
        // the test waits for a loaded URL.
        TestApp.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10_000);
        assertEquals("http://api.example/oauth/authorize?oauth_token=request-token", shadowOf(web).getLastLoadedUrl());

        // Twitter's page sends the browser back to the callback once the user allows the app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "t4j-callback://twitter?oauth_token=request-token&oauth_verifier=v1");
        TestApp.idleUntil(login::isFinishing, 10_000);
        // The access token is saved before the login finishes with code 1.
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("1001-access-token", RuntimeEnvironment.getApplication()
                .getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE).getString("oauth_token", null));

        // The login's result is handed back to PostTwitts by hand, because the two activities were
        // started separately.
        shadowOf(post).receiveResult(signIn.intent, shadowOf(login).getResultCode(), null);
        TestApp.idleUntil(post::isFinishing, 10_000);
        // The server recorded exactly one tweet, the deal's caption.
        assertEquals(Collections.singletonList("20% off large pizzas"), backend.server.tweets());
        assertEquals("Deal was tweeted successfully", ShadowToast.getTextOfLatestToast());
        // The share event can arrive after the toast, so it is awaited on its own.
        TestApp.idleUntil(() -> !backend.server.capturedEvents().isEmpty(), 10_000);
        BackendServer.CapturedEvent shared = backend.server.capturedEvents().get(0);
        assertEquals("DEAL_SHARE 101", shared.actionCode + " " + shared.referenceId);
    }

    @Test
    public void signedInTweetsAtOnceAndADeniedSignInTweetsNothing() throws Exception {
        PostTwitts post = fromShare();
        ShadowActivity.IntentForResult signIn = awaitSignIn(post);
        T4JTwitterLoginActivity login = (T4JTwitterLoginActivity) TestApp.start(signIn.intent);
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // A callback carrying "denied" instead of a verifier ends the login with code 2.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "t4j-callback://twitter?denied=request-token");
        TestApp.idleUntil(login::isFinishing, 10_000);
        assertEquals(2, shadowOf(login).getResultCode());
        shadowOf(post).receiveResult(signIn.intent, 2, null);
        // PostTwitts finishes as soon as it gets code 2, without tweeting.
        assertTrue(post.isFinishing());

        // commit() writes the token synchronously, so the next PostTwitts finds it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE).edit()
                .putString("oauth_token", "1001-access-token").putString("oauth_token_secret", "access-secret").commit();
        PostTwitts signedIn = fromShare();
        TestApp.idleUntil(signedIn::isFinishing, 10_000);
        // No sign-in was requested, so the stored token was used.
        assertNull(shadowOf(signedIn).getNextStartedActivityForResult());
        // Still only one tweet, because the denied attempt posted none.
        assertEquals(Collections.singletonList("20% off large pizzas"), backend.server.tweets());
    }

    /** Opens Share with a deal as DealDetails hands it on and follows its Twitter button. */
    private static PostTwitts fromShare() throws Exception {
        DealDetails2 deal = new DealDetails2();
        deal.setDealId("101");
        deal.setDealCaption("20% off large pizzas");
        deal.setDealImage("http://deals.example/images/upload/d-0101-pizza/food.png");
        Activity share = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), Share.class)
                .putExtra("DealsMapData", new Gson().toJson(deal)));
        // Share starts PostTwitts from this click; it is then followed with TestApp.
        share.findViewById(R.id.btn_twitter).performClick();
        // Robolectric lists every start among the starts for a result too.
        shadowOf(share).getNextStartedActivityForResult();
        return TestApp.follow(share);
    }

    /** PostTwitts loads the deal's image first, then asks for the sign-in. */
    private static ShadowActivity.IntentForResult awaitSignIn(PostTwitts post) {
        // Peeking does not consume the intent, so the wait leaves it in place for the next line to
        // take.
        TestApp.idleUntil(() -> shadowOf(post).peekNextStartedActivityForResult() != null, 10_000);
        ShadowActivity.IntentForResult signIn = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(T4JTwitterLoginActivity.class.getName(), signIn.intent.getComponent().getClassName());
        return signIn;
    }
}
