/*
 * Background task that posts a batch of captured events to the event-capture endpoint.
 * doInBackground wraps the list given to the constructor in an EventSubscription, adds the saved
 * customer's id when one exists, builds the request and puts it on the shared Volley queue. The
 * task's own result is always null, and the outcome of the post only reaches the log through the
 * Volley callbacks.
 */
package lk.ideahub.dapp.module.submit;

import android.os.AsyncTask;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.net.URL;
import java.util.ArrayList;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.EventSubscription;
import lk.ideahub.dapp.module.bean.Event2;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class EventCaptureTask extends AsyncTask<URL, Integer, Long>{

    /**
     * Held by reference from the constructor and sent as it is, without a copy.
     */
    private ArrayList<Event2> events = null;


    public EventCaptureTask(ArrayList<Event2> events) {
        this.events = events;
    }

    @Override
    protected Long doInBackground(URL... params) {
        EventSubscription eventSubscription = new EventSubscription();
        eventSubscription.setEventList(events);
        Customer customer = DappUtils.getCustomerData(AppController.getInstance());
        // With no saved customer, the subscription is sent without a customer id.
        if (customer != null) {
            eventSubscription.setCustomerId(customer.getCustomerId());
        }

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        ServiceRequest request = apiRequestBuilder.eventCapture(eventSubscription);
        sendRequest(request);
        return null;
    }

    void sendRequest(ServiceRequest serviceRequest){

        final RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Responses and errors are logged and nothing else, so a failed batch is not resent from
        // here.
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, serviceRequest.getUrl(), serviceRequest.getBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.log("I","SUC "+response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I","Error ");
                // Failures are sorted the same way as in ValidateOtpActivity (timeout or no
                // connection, HTTP 500, any other status, no response), but here each case only
                // logs.
                if ((error instanceof TimeoutError ) || (error instanceof NoConnectionError)) {
                    Logger.log("I","Connection time out or no internet connection");

                } else {
                    NetworkResponse networkResponse = error.networkResponse;
                    if(networkResponse != null) {
                        Logger.log("I","Error code: "+networkResponse.statusCode);
                        switch (networkResponse.statusCode) {
                            case 500:
                                Logger.log("I","Error 500");

                                break;
                            default:
                                Logger.log("I","Error unknown");

                                break;
                        }
                    } else{
                        Logger.log("I","Error unexpected: ");
                    }
                }
            }
        });

        // Add the request to the RequestQueue.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                0,
                1,
                1f));
        // Queued after the retry policy is set, since Volley reads the policy when the request
        // runs.
        queue.add(request);




    }
}
