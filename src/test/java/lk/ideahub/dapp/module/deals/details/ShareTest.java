/*
 * Opens Share with a deal serialized by Gson under "DealsMapData" and checks where its two buttons
 * lead. The Facebook button starts the Facebook SDK's LoginActivity for a result. The Twitter
 * button starts PostTwitts carrying the same deal JSON. Parsing that JSON back shows that the id
 * and caption arrive intact.
 */
package lk.ideahub.dapp.module.deals.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import lk.ideahub.dapp.TestApp;

/** Share, an entry point of its own (nothing in the app starts it), opened with a deal under "DealsMapData". */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    @Test
    public void facebookHandsOverToFacebookLoginAndTwitterOpensPostTwittsWithTheDeal() throws Exception {
        Activity share = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), Share.class)
                .putExtra("DealsMapData", new Gson().toJson(deal())));

        share.findViewById(R.id.btn_fb).performClick();
        ShadowActivity.IntentForResult login = shadowOf(share).getNextStartedActivityForResult();
        // The login is started for a result, so it is taken from the for-result queue.
        assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());

        share.findViewById(R.id.btn_twitter).performClick();
        Intent twitter = shadowOf(share).getNextStartedActivity();
        assertEquals(PostTwitts.class.getName(), twitter.getComponent().getClassName());
        // The Twitter intent carries the deal as JSON under the same key, so it is parsed back
        // into DealDetails2.
        DealDetails2 sent = new Gson().fromJson(twitter.getStringExtra("DealsMapData"), DealDetails2.class);
        assertEquals("101", sent.getDealId());
        assertEquals("20% off large pizzas", sent.getDealCaption());
    }

    /** The deal as DealDetails hands it on (DealDetails2). */
    private static DealDetails2 deal() {
        // Id, caption, description, validity and image are filled in; only the id and caption are
        // checked afterwards.
        DealDetails2 deal = new DealDetails2();
        deal.setDealId("101");
        deal.setDealCaption("20% off large pizzas");
        deal.setDealDescription("Get 20% off any large pizza, dine-in or takeaway.");
        deal.setDealValidity("Valid till 2035-12-31");
        deal.setDealImage("http://deals.example/images/upload/d-0101-pizza/food.png");
        return deal;
    }
}
