/*
 * Fetches dashboard data in the background and announces when it is ready. onHandleIntent builds
 * an AppInfo with a fixed app id and type and turns it into a ServiceRequest through
 * ApiRequestBuilder.dashboard. It then posts that request on the app-wide Volley queue. On success
 * the JSON is parsed into a Dashboard, re-serialized with Gson into a DatedJsonRecord stamped with
 * the current time, and saved with DappUtils.saveDashboardData. The broadcast
 * "DApp_dash_update_action" is sent after the save. Network errors and parse failures are only
 * logged, and nothing is broadcast in those cases.
 */
package lk.ideahub.dapp.module.categories;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.Date;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.AppInfo;
import lk.ideahub.dapp.module.bean.Dashboard;
import lk.ideahub.dapp.module.bean.DashboardParser;
import lk.ideahub.dapp.module.bean.DatedJsonRecord;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class DashboardInfoService extends IntentService {

    public DashboardInfoService() {
        super("DashboardInfoService");
    }

    private void sendDashboardInfo(JSONObject response) {

        Logger.log("I", "Sending dash board info bc");

        try {
            DashboardParser dashboardParser = new DashboardParser();
            // Any exception from parsing, saving or broadcasting lands in the catch below, so a
            // bad response simply produces no broadcast.
            Dashboard dashboard = dashboardParser.parse(response);

            DatedJsonRecord dash = new DatedJsonRecord();
            dash.setJsonObject(new Gson().toJson(dashboard));
            dash.setDate(new Date());

            // Saving comes before the broadcast because the intent carries no extras; receivers
            // must read the freshly saved record from storage.
            DappUtils.saveDashboardData(getApplicationContext(), dash);

            Intent dashboardBC = new Intent();
            dashboardBC.setAction("DApp_dash_update_action");
            // CATEGORY_DEFAULT is added so that receivers whose filters declare that category
            // match this action.
            dashboardBC.addCategory(Intent.CATEGORY_DEFAULT);
            sendBroadcast(dashboardBC);

        } catch (Exception e) {
            Logger.log("I", "send bc error " + e);
        }

    }

    void requestDashboardInfo(ServiceRequest svcRequest) {

        // onHandleIntent returns as soon as the request is queued; the listeners below run later
        // on Volley's delivery path, not on the service's worker thread.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsonObReq = new JsonObjectRequest(Request.Method.POST,
                svcRequest.getUrl(), svcRequest.getBody(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log("I", "SUC " + response.toString());
                        sendDashboardInfo(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError itself is not logged, only a fixed marker.
                Logger.log("I", "Error ");
            }
        });

        // Set retry policy, then add the request to the request queue
        jsonObReq.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1f));

        // Queuing starts the request asynchronously; the result is handled only through the two
        // listeners above.
        queue.add(jsonObReq);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.log("I", "---------- Loading Dashboard -----------");

        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("V1");
        appInfo.setAppType("android");

        ServiceRequest request = new ApiRequestBuilder().dashboard(appInfo);
        requestDashboardInfo(request);

    }
}
