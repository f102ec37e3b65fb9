/*
 * Screen opened from a push notification that lists the deals it carried under the "Hot Deals"
 * title. onCreate parses the "CategoriesDeals" extra with Gson into DealListData and shows its
 * list through DealsAdapter. Opening a deal, by a tap or automatically when exactly one deal
 * arrived, follows the same steps each time. Those steps mark the deal's notification as viewed in
 * DbHelper, send a DEAL_VIEW event, serialize a DealDetailsPayload and start DealDetails with it.
 * context and dealStore are set before initToolbar, which needs context; initToolbar in turn binds
 * the views that the parsing step uses.
 */
package lk.ideahub.dapp.module.deals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.Event2;
import lk.ideahub.dapp.module.deals.details.DealDetails;
import lk.ideahub.dapp.module.deals.details.DealListData;
import lk.ideahub.dapp.module.submit.EventCaptureTask;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;

public class DealsOnPush extends Activity {

    private ListView listView;
    /**
     * deals holds the parsed list that the adapter and click handler index; cachedDeals is a
     * separate copy filled in onCreate.
     */
    private ArrayList<Deal> deals, cachedDeals = new ArrayList<>();
    private DealsAdapter dealsAdapter;
    private Intent intent;
    private TextView categoryText;
    private Context context;
    private DbHelper dealStore;
    private ImageLoader imageLoader;
    private String categoryName;

    /**
     * initialize toolbar
     */
    private void initToolbar() {

        // A toolbar failure is only logged; the title and list views below are still bound.
        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });


        } catch (Exception e) {
            Logger.log("I", "Error setting tool bar " + e.toString());
        }

        categoryText = (TextView) findViewById(R.id.tv_categoryText);
        listView = (ListView) findViewById(R.id.listView);
        // The title text also becomes each payload's dealCategory, so changing it changes what
        // DealDetails receives.
        categoryText.setText("Hot Deals");

    }

    /**
     * update viewed state of the Notification
     *
     * @param dealId deal id
     */
    void markDealViewed(String dealId) {

        // The update runs inside a DbHelper transaction. It is marked successful only if the
        // update does not throw, and it is ended in finally whenever a database was returned.
        SQLiteDatabase db = dealStore.beginTransaction();

        try {

            Logger.log("I", "update view state of deal:" + dealId);

            // The deal id is passed as the notification id that identifies which notification row
            // to update.
            dealStore.updateBeaconNotificationStateByNotificationId(db, dealId);

            dealStore.markTransactionSuccessful(db);

        } catch (Exception e) {
            Logger.log("I", "update db error " + e.toString());
        } finally {

            if (db != null) {
                dealStore.endTransaction(db);
            }

        }
    }

    /**
     * fire the events on Deal Click
     *
     * @param dealId deal id
     */
    void sendDealEvent(String dealId) {

        try {
            // A single DEAL_VIEW event, with the deal id as its reference, is handed to
            // EventCaptureTask.
            ArrayList<Event2> eventList = new ArrayList<Event2>();
            Event2 eventLog = new Event2();
            eventLog.setEventTypeActionCode("DEAL_VIEW");
            eventLog.setReferenceId(dealId);
            // event log for  DEAL_VIEW
            eventList.add(eventLog);
            new EventCaptureTask(eventList).execute();
        } catch (Exception e) {
            Logger.log("I", "Event capture error: ");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deals_on_push);

        // Must be assigned before initToolbar, which uses context to load the back-arrow drawable.
        context = this;
        dealStore = new DbHelper(context);

        initToolbar();

        try {

            Map<String, Object> eventParamValues = new HashMap<String, Object>();

            eventParamValues.put("Activity", "DealListOnPush");
            eventParamValues.put("Action", "List");

            // Tracking failures are only logged and do not block loading the list.
            DappUtils.trackEvent(context, "View_deal_list_on_push_notification", eventParamValues);

        } catch (Exception e) {
            Logger.log("I", "Error send appflyer data");
        }

        try {
            String data = getIntent().getStringExtra("CategoriesDeals");
            // A missing extra gives a null string, for which Gson returns null, so the null check
            // below covers it.
            DealListData dealListData = new Gson().fromJson(data, DealListData.class);
            imageLoader = AppController.getInstance().getImageLoader();

            if (dealListData != null && dealListData.getArrayList() != null) {
                deals = dealListData.getArrayList();
                // This value is passed through unchanged as the payload's hasMsisdn.
                categoryName = dealListData.getHasMsisdn();
            } else {
                finish();
            }

            cachedDeals.clear();
            // cachedDeals is cleared before filling, so it holds exactly the current deals.
            cachedDeals.addAll(deals);

            dealsAdapter = new DealsAdapter(DealsOnPush.this, deals, imageLoader);
            listView.setAdapter(dealsAdapter);

            // With exactly one deal, the list is skipped: details open directly and this screen
            // finishes, so Back does not return to a one-row list.
            if (deals.size() == 1) {

                Deal dealMarked = deals.get(0);

                if (dealMarked != null) {
                    markDealViewed(dealMarked.getDealId());

                    DealDetailsPayload payload = new DealDetailsPayload();
                    payload.setDeal(deals.get(0));
                    payload.setHasMsisdn(categoryName);
                    payload.setDealCategory(categoryText.getText().toString());

                    String json = new Gson().toJson(payload);

                    // event log for  DEAL_VIEW
                    sendDealEvent(deals.get(0).getDealId());

                    intent = new Intent(DealsOnPush.this, DealDetails.class);
                    intent.putExtra("DealsDealDetails", json);
                    startActivity(intent);

                    finish();
                } else {
                    finish();
                }
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    Logger.log("I", "position " + String.valueOf(position));

                    // The id equals the position because DealsAdapter.getItemId returns the
                    // position.
                    int selectedPosition = (int) id;

                    Deal dealMarked = deals.get(selectedPosition);

                    if (dealMarked != null) {
                        markDealViewed(dealMarked.getDealId());
                    }

                    DealDetailsPayload payload = new DealDetailsPayload();
                    payload.setDeal(deals.get(selectedPosition));
                    payload.setHasMsisdn(categoryName);
                    payload.setDealCategory(categoryText.getText().toString());

                    String json = new Gson().toJson(payload);

                    // event log for  DEAL_VIEW
                    sendDealEvent(deals.get(selectedPosition).getDealId());

                    // Unlike the single-deal path, this screen stays open, so Back returns to the
                    // list.
                    intent = new Intent(DealsOnPush.this, DealDetails.class);
                    intent.putExtra("DealsDealDetails", json);
                    startActivity(intent);

                }
            });

        } catch (Exception e) {

            // Any failure while parsing or setting up the list is logged, leaving the screen with
            // whatever was bound before it.
            Logger.log("E", "Parse deal list error " + e.toString());

        }

    }

    @Override
    protected void onResume() {
        // No extra work on resume; the list is built only once, in onCreate.
        super.onResume();

    }


}
