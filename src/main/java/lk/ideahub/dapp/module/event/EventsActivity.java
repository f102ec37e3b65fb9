/*
 * Shows a pull-to-refresh list of events, seeded from an intent extra and extended from the
 * server. Pulls, the filter button and the keyboard's search action all reach loadEvents, which
 * fills an EventSearchRequest and picks the search or list endpoint; sendRequest posts it through
 * the shared Volley queue, and a successful reply goes to handleEventList3. That method appends
 * results to events and notifies the adapter. events and eventCount are shared by the paging math,
 * the click handler and the adapter, and most failures end as a toast or an AlertActivity screen.
 */
package lk.ideahub.dapp.module.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.atlinkcom.mydeals.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.common.LocationHelper;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.bean.event.Event;
import lk.ideahub.dapp.module.bean.event.EventResponseData;
import lk.ideahub.dapp.module.bean.event.EventResponseParser;
import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.GpsLocation;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity {
    private static final String TAG = EventsActivity.class.getSimpleName();

    private FontHelper textStyler = new FontHelper();

    private PullToRefreshListView eventList;
    private Button filterButton;
    private EditText filterInput;
    private EventListAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Handed to the adapter in onCreate and read by the click handler to map a row to an Event; it
     * grows from the intent seed and handleEventList3, and performSearch clears it.
     */
    private ArrayList<Event> events = new ArrayList<Event>();
    /**
     * Count of loaded events, used as the start of the next page when pulling from the end; set in
     * onCreate and after a page arrives with items, not when performSearch clears the list.
     */
    private int eventCount = 0;
    private Context context;

    private ImageLoader imageLoader;

    /**
     * Gets the event ids.
     *
     * @param events the events
     * @return the event ids
     */
    private List<String> getEventIds(ArrayList<Event> events) {
        // Collects each event's commercial id as a string, in list order, so the server knows
        // which events are already on screen.
        List<String> currentIds = new ArrayList<String>();
        for (Iterator<Event> iterator = events.iterator(); iterator.hasNext(); ) {
            Event e = (Event) iterator.next();
            currentIds.add(String.valueOf(e.getCommercialEventId()));
        }
        return currentIds;
    }

    /**
     * Fills the request with the page bounds, ids, filter text and the location from
     * LocationHelper. Non-empty searchText picks the search endpoint, null or empty text the plain
     * list; callers trim first, so a filter of only spaces counts as empty.
     */
    private void loadEvents(int pageStart, int pageEnd, List<String> currentIds, String searchText) {

        EventSearchRequest eventSearchRequest = new EventSearchRequest();
        eventSearchRequest.setPageStart(String.valueOf(pageStart));
        eventSearchRequest.setPageEnd(String.valueOf(pageEnd));
        eventSearchRequest.setCurrentIdList(currentIds);
        eventSearchRequest.setSearchText(searchText);
        GpsLocation gpsLocation = LocationHelper.getLocation(this);
        eventSearchRequest.setLatitude(gpsLocation.getLati());
        eventSearchRequest.setLongitude(gpsLocation.getLongi());

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();

        ServiceRequest serviceRequest = null;
        if(searchText!=null && !searchText.isEmpty()) {
            serviceRequest = apiRequestBuilder.eventSearch(eventSearchRequest);
        } else {
            serviceRequest = apiRequestBuilder.eventList(eventSearchRequest);
        }
        sendRequest(serviceRequest, "");
    }


    /**
     * Posts the request's URL and body as JSON on the app-wide Volley queue; Volley delivers both
     * listeners on the main thread, so they touch views directly.
     */
    private void sendRequest(ServiceRequest serviceRequest, String eventType) {

        RequestQueue req = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(),
                serviceRequest.getBody(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "success " + response.toString());
                dismissLoading();
                handleEventList3(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "error ");
                dismissLoading();
                // Stops the pull indicator on failure too, so the list leaves its refreshing
                // state.
                eventList.onRefreshComplete();
                // Timeouts and lost connectivity get the no-network message; a 500, any other
                // status or no response at all gets the generic unknown-error message.
                if (volleyError instanceof TimeoutError || volleyError instanceof com.android.volley.NoConnectionError) {
                    Log.i(TAG, "Connection time out or no internet connection");
                    showError(getString(R.string.error_event_error_no_network));
                } else if (volleyError.networkResponse != null) {
                    Log.i(TAG, "Error code: " + volleyError.networkResponse.statusCode);
                    switch (volleyError.networkResponse.statusCode) {
                        default:
                            Log.i(TAG, "Error unknown");
                            showError(getString(R.string.error_event_error_unknown));
                            break;
                        case 500:
                            Log.i(TAG, "Error 500");
                            showError(getString(R.string.error_event_error_unknown));
                            break;
                    }
                } else {
                    Log.i(TAG, "Error unexpected: ");
                    showError(getString(R.string.error_event_error_unknown));
                }
            }
        });

        // A 0 ms initial timeout, at most one retry and a backoff multiplier of 1.0 replace
        // Volley's default retry policy for this request.
        int socketTimeout = 0;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        jsonReq.setRetryPolicy(policy);
        req.add(jsonReq);
    }


    /**
     * Appends parsed events to the current list for either pull direction. A null parse result
     * opens the no-network alert, a null or empty event list shows a no-events toast, and a parser
     * exception is only logged. The dialog is dismissed in finally and the indicator stopped
     * afterwards, so both happen whichever branch runs.
     */
    private void handleEventList3(JSONObject responseJob) {
        Log.d(TAG, "handleEventList() called with: " + "responseJob = [" + responseJob + "]");

        EventResponseParser parser = new EventResponseParser();
        try {
            EventResponseData parseData = parser.parse(responseJob);
            if (parseData != null) {
                ArrayList<Event> parsedEvents = (ArrayList<Event>)parseData.getEvents();
                if (parsedEvents != null) {
                    if (parsedEvents.size() > 0) {
                        Log.i(TAG, "events:" + parsedEvents);

                        events.addAll(parsedEvents);
                        // Example: 20 loaded plus 15 received sets eventCount to 35, so the next
                        // pull from the end asks for 35 to 54.
                        eventCount = events.size();
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_event), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_no_event), Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.i(TAG, "Switching screens error ");
                showAlert(getString(R.string.error_event_error_no_network));
            }
        } catch (Exception e) {
            Log.e(TAG, "handle events error: ", e);
        } finally {
            dismissLoading();
        }
        eventList.onRefreshComplete();
    }


    /**
     * Clears the shown events first, then asks for page 0 to 19 with no current ids, since nothing
     * is on screen; an empty box reloads the unfiltered first page.
     */
    private void performSearch() {

        String filterText = filterInput.getText().toString().trim();
        events.clear();
        adapter.notifyDataSetChanged();
        loadEvents(Integer.parseInt("0"), Integer.parseInt("19"), null, filterText);
    }


    /**
     * Dismiss loading dialog
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Show error
     */
    void showError(String msg) {
        dismissLoading();
        showAlert(msg);
    }

    /**
     * Show alert.
     *
     * @param msg the msg
     */
    void showAlert(String msg) {
        // The message travels as the alertMessage extra; this screen stays underneath in the back
        // stack.
        Intent alert = new Intent(this, AlertActivity.class);
        alert.putExtra("alertMessage", msg);
        startActivity(alert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        context = this;
        // A missing toolbar or drawable is only logged so the screen still opens; the back arrow
        // finishes this activity.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            assert toolbar != null;
            Drawable leftArrow = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationIcon(leftArrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            Logger.log("I", "Tool bar error " + e);
        }

        DappUtils.applyTypeface(findViewById(R.id.layout_root), textStyler.getRegularTypeface(this));

        eventList = (PullToRefreshListView) findViewById(R.id.listView);
        filterButton = (Button) findViewById(R.id.button_filter);
        filterInput = (EditText) findViewById(R.id.input_filter);

        PullToRefreshBase.Mode currentMode = eventList.getMode();
        // Flips the list's mode: BOTH becomes PULL_FROM_START and any other mode becomes BOTH.
        eventList.setMode(currentMode == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);

        // Events from the previous screen form the first page; without the extra the list starts
        // empty until a pull.
        ArrayList<Event> intentEvents = getIntent().getParcelableArrayListExtra("intent_args_events");
        if (intentEvents != null) {
            events.addAll(intentEvents);
        }

        imageLoader = AppController.getInstance().getImageLoader();
        adapter = new EventListAdapter(this, events, imageLoader);
        eventList.setAdapter(adapter);

        eventCount = events.size();

        eventList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // getCurrentMode tells which end was pulled. The top always asks for 0 to 19; the
                // bottom asks from eventCount to eventCount plus 19, e.g. 0 to 19 when nothing is
                // loaded. Both send every loaded id.
                PullToRefreshBase.Mode mode = eventList.getCurrentMode();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                List<String> currentIds = getEventIds(events);
                String filterText = filterInput.getText().toString().trim();
                if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                    int pageStart = Integer.parseInt("0");
                    int pageEnd = Integer.parseInt("19");
                    loadEvents(pageStart, pageEnd, currentIds, filterText);
                } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                    int pageStart = eventCount;
                    int pageEnd = eventCount + Integer.parseInt("19");
                    loadEvents(pageStart, pageEnd, currentIds, filterText);
                }
            }
        });

        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick() called with: " + "parent = [" + parent + "], view = [" + view + "], position = [" + position + "], id = [" + id + "]");

                // Looks up by the row id the list reports, not by position, and passes the event
                // to EventDetailsActivity as a parcelable extra.
                Event e = events.get((int) id);
                Intent eventDetails = new Intent(EventsActivity.this, EventDetailsActivity.class);
                eventDetails.putExtra("intent_args_event", e);
                startActivity(eventDetails);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        filterInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search, Go and Done all run the search; other actions return false so default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

    }

}
