/*
 * Shows the comments of one deal, lets the customer post a new one, and hands the number of
 * comments posted here back to the caller when the screen closes. onCreate reads the deal from a
 * JSON intent extra, fetches the first page (positions 0 to 19) through sendFetchRequest, and
 * wires pull-from-start to reload that page and pull-from-end to append the next one. Every
 * request is a Volley POST on the shared AppController queue, and each response handler rebuilds
 * or extends the shared comments list that the CommentAdapter displays. The canSubmit flag blocks
 * a second post until the add request or a following list fetch ends, and loadedCount records how
 * many comments are held so the next page starts after them.
 */
package lk.ideahub.dapp.module.deals.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.alert.AlertActivity;
import lk.ideahub.dapp.module.alert.AlertActivityFieldError;
import lk.ideahub.dapp.module.bean.CommentAddParser;
import lk.ideahub.dapp.module.bean.CommentAddResponse;
import lk.ideahub.dapp.module.bean.CommentParser;
import lk.ideahub.dapp.module.bean.Comment;
import lk.ideahub.dapp.module.bean.Customer;
import lk.ideahub.dapp.module.bean.DealCommentRequest;
import lk.ideahub.dapp.module.bean.DealCommentsPageRequest;
import lk.ideahub.dapp.module.bean.DealCommentsResponse;
import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.common.LoadingDialog;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class CommentMain extends Activity implements View.OnClickListener {

    private EditText commentInput;
    private TextView submitButton;
    /**
     * Created only in handleInitialListResponse; the refresh and load-more handlers merely notify
     * it, so they skip the redraw while it is still null.
     */
    private CommentAdapter adapter;
    private Context context;
    private String dealId;
    private String dealCaption;
    /**
     * Taken from the deal's customer id and sent as the customer id of every page request and
     * every new comment.
     */
    private String dealRef;
    /**
     * Backing list shared with the adapter: cleared and refilled on the first load and on refresh,
     * appended to on load more.
     */
    private LinkedList<Comment> comments;
    private PullToRefreshListView listView;
    private boolean returnedFromAdd = false;
    private LoadingDialog loadingDialog;
    /**
     * Set to the size of comments after each load that changes the list, and used as the start
     * position of the next pull-from-end page.
     */
    private int loadedCount = 0;
    /**
     * Counts only comments posted successfully while this screen is open, starting at 0, not the
     * deal's total; it is returned to the caller as "cmtCount".
     */
    private int commentCount = 0;
    /**
     * Cleared when a post starts and set again by every handler that can end a post or a list
     * fetch, so repeated taps cannot send duplicate comments.
     */
    private boolean canSubmit = true;

    /**
     * Called only after the server reports a successful add.
     */
    private void incrementCommentCount() {
        try {
            commentCount++;
        } catch (Exception ex) {
            Logger.log("I", "Update cmt count error " + ex.toString());
        }
    }

    /**
     * Validates the typed text, then builds a DealCommentRequest with the customer's first name as
     * author and sends it through sendAddRequest; the reply arrives in handleAddResponse or the
     * add error listener.
     */
    private void submitComment() {
        Customer customer = DappUtils.getCustomerData(context);
        String author = customer.getFirstName();
        Resources resources = this.getResources();
        String commentText = commentInput.getText().toString();

        // Text made only of spaces, such as "   ", trims to length 0 and opens the field-error
        // alert instead of sending anything.
        if (commentText.trim().length() == 0) {
            Intent intent = new Intent(context, AlertActivityFieldError.class);
            intent.putExtra("alertMessage", resources.getString(R.string.error_invalid_cmt));
            startActivity(intent);

        } else {
            // A tap while a post is still pending does nothing, because canSubmit stays false
            // until the request ends.
            if (canSubmit) {
                canSubmit = false;
                // The dialog is passed on to sendAddRequest so whichever handler ends the request
                // can dismiss it.
                loadingDialog = LoadingDialog.show(context, "", "Please Wait....", true);
                DappUtils.sendAnalyticsHit("Deal", "Comment-Add", dealCaption);

                // DO API REQ
                DealCommentRequest commentRequest = new DealCommentRequest();
                commentRequest.setDealId(dealId);
                commentRequest.setAuthor(author);
                commentRequest.setCommentText(commentText);
                commentRequest.setCustomerId(dealRef);
                ServiceRequest serviceRequest = new ApiRequestBuilder().addDealComment(commentRequest);
                sendAddRequest(serviceRequest, loadingDialog);
            }
        }
    }

    /**
     * Requests the first page of comments through sendFetchRequest, whose success handler builds a
     * new adapter over the result.
     */
    private void loadComments() {
        DealCommentsPageRequest pageRequest = new DealCommentsPageRequest();
        pageRequest.setDealId(dealId);
        pageRequest.setPageStart("0");
        pageRequest.setPageEnd("19");
        pageRequest.setCustomerId(dealRef);

        ServiceRequest serviceRequest = new ApiRequestBuilder().dealComments(pageRequest);
        sendFetchRequest(serviceRequest);
    }

    /**
     * Returns the number of comments posted here to the caller with RESULT_OK; both the back key
     * and the toolbar arrow leave through this method.
     */
    private void finishWithCount() {
        Intent data = new Intent();
        data.putExtra("cmtCount", commentCount);
        setResult(RESULT_OK, data);
        finish();
    }

    void showAlert(String message) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("alertMessage", message);
        startActivity(intent);
    }

    /**
     * Used by the add and first-fetch error paths: it closes the dialog when one is given and
     * re-enables posting before showing the message.
     */
    void showAlertAndReset(String message, LoadingDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        canSubmit = true;
        showAlert(message);
    }

    /**
     * Reloads the first page for pull-from-start and after a result with request code 1; the
     * response replaces the list in handleRefreshResponse.
     */
    void sendListRequest(ServiceRequest req) {
        RequestQueue reqQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                req.getUrl(), req.getBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Ends the pull indicator on both success and error; without it the refresh header
                // would stay visible.
                listView.onRefreshComplete();
                Logger.log("I", "SUC " + response.toString());
                handleRefreshResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                Logger.log("I", "Error ");
                // Timeout and no-connection errors get the network message, an HTTP 500 gets the
                // server message, and any other status or a missing network response gets the
                // unknown-error message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_cmt_list_error_no_network));
                } else {
                    NetworkResponse nwResponse = error.networkResponse;
                    if (nwResponse != null) {
                        Logger.log("I", "Error code: " + nwResponse.statusCode);
                        switch (nwResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_cmt_list_error_server));
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_cmt_list_error_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_cmt_list_error_unknown));
                    }
                }
            }
        });
        // DefaultRetryPolicy here has an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1.0; the same policy is set on all four requests.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);
        reqQueue.add(jsonObjReq);
    }

    /**
     * Posts a new comment; success goes to handleAddResponse, and every error branch calls
     * showAlertAndReset so the dialog closes and canSubmit is set back to true.
     */
    void sendAddRequest(ServiceRequest req, final LoadingDialog ld) {
        RequestQueue reqQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                req.getUrl(), req.getBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.log("I", "SUC " + response.toString());
                handleAddResponse(response, ld);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error2 ");
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlertAndReset(context.getString(R.string.error_cmt_add_error_no_network), ld);
                } else {
                    NetworkResponse nwResponse = error.networkResponse;
                    if (nwResponse != null) {
                        Logger.log("I", "Error code: " + nwResponse.statusCode);
                        switch (nwResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showAlertAndReset(context.getString(R.string.error_cmt_add_error_server), ld);
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showAlertAndReset(context.getString(R.string.error_cmt_add_error_unknown), ld);
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlertAndReset(context.getString(R.string.error_cmt_add_error_unknown), ld);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                Customer customer = DappUtils.getCustomerData(context);
                if (customer != null) {
                    String phone = customer.getPhone1();
                    if (phone != null) {
                        headers.put("msisdn", phone);
                    }
                }
                Logger.log("I", "Headers :" + headers.toString());
                return headers;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);
        reqQueue.add(jsonObjReq);
    }

    /**
     * Replaces the whole list with the first page from a pull-from-start or post-result reload.
     */
    void handleRefreshResponse(JSONObject jsonObject) {
        try {
            CommentParser parser = new CommentParser();
            DealCommentsResponse response = parser.parse(jsonObject);
            if (response != null) {
                ArrayList<Comment> commentArray = response.getDealComments();
                if (commentArray != null) {
                    // An empty page leaves the current comments on screen rather than clearing
                    // them.
                    if (commentArray.size() > 0) {
                        comments.clear();
                        comments.addAll(commentArray);

                        if (adapter != null) {
                            Logger.log("I", "Refresh adapter class ");
                            // loadedCount follows the new size, e.g. 20 comments after a reload
                            // means the next load-more asks from 20.
                            loadedCount = comments.size();
                            adapter.notifyDataSetChanged();
                            Logger.log("I", "Array Size " + String.valueOf(loadedCount));
                        } else {
                            Logger.log("I", "Current adapter is null ");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Parse failures are only logged; the list keeps its previous contents.
            Logger.log("I", "handleRefreshDealList error: " + ex.toString());
        }
    }

    /**
     * Handles the server reply to a new comment: on a "success" status, compared without case, it
     * records a tracking event, clears the input, counts the post and reloads the first page;
     * otherwise it shows an alert.
     */
    void handleAddResponse(JSONObject jsonObject, LoadingDialog ld) {
        try {
            CommentAddParser parser = new CommentAddParser();
            CommentAddResponse response = parser.parse(jsonObject);

            if (response != null) {
                if (response.getStatus().equalsIgnoreCase("success")) {
                    Logger.log("I", "Return to previous");

                    //-----APPSFLYER
                    try {
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("Activity", "CommentAdd");
                        eventValue.put("Action", "Comment");
                        eventValue.put("Category", "Deal");
                        eventValue.put("DealCaption", dealCaption);
                        DappUtils.trackEvent(context, "Comment_deal_owner", eventValue);
                    } catch (Exception e) {
                        Logger.log("I", "Error send appflyer data");
                    }

                    commentInput.setText("");
                    // The count is raised only here, so a failed or rejected post never changes
                    // the value returned to the caller.
                    incrementCommentCount();
                    // Reloading goes through sendFetchRequest, which builds a fresh adapter so the
                    // new comment appears with the current page.
                    loadComments();
                } else {
                    // COMMENT ADD FAILURE
                    showAlert(context.getString(R.string.error_cmt_add_error_failure));
                }
            } else {
                Logger.log("I", "Switching screens error ");
                showAlert(context.getString(R.string.error_cmt_add_error_unknown));
            }
        } catch (Exception ex) {
            // Any exception during parsing or status checking, including a null status, ends here
            // with the unknown-error alert.
            Logger.log("I", "handleCommentAddActivity error: " + ex.toString());
            showAlert(context.getString(R.string.error_cmt_add_error_unknown));
        } finally {
            if (ld != null) ld.dismiss();
            canSubmit = true;
        }
    }

    /**
     * Fetches the page after the comments already held, for pull-from-end; the response is
     * appended in handleLoadMoreResponse.
     */
    void sendLoadMoreRequest(ServiceRequest req) {
        RequestQueue reqQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                req.getUrl(), req.getBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                listView.onRefreshComplete();
                Logger.log("I", "SUC " + response.toString());
                handleLoadMoreResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                Logger.log("I", "Error ");
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlert(context.getString(R.string.error_cmt_list_error_no_network));
                } else {
                    NetworkResponse nwResponse = error.networkResponse;
                    if (nwResponse != null) {
                        Logger.log("I", "Error code: " + nwResponse.statusCode);
                        switch (nwResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showAlert(context.getString(R.string.error_cmt_list_error_server));
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showAlert(context.getString(R.string.error_cmt_list_error_unknown));
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlert(context.getString(R.string.error_cmt_list_error_unknown));
                    }
                }
            }
        });
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);
        reqQueue.add(jsonObjReq);
    }

    /**
     * Appends a further page to the list, so earlier comments stay in place above the new ones.
     */
    void handleLoadMoreResponse(JSONObject jsonObject) {
        try {
            CommentParser parser = new CommentParser();
            DealCommentsResponse response = parser.parse(jsonObject);
            if (response != null) {
                ArrayList<Comment> commentArray = response.getDealComments();
                if (commentArray != null) {
                    // An empty page, such as one asked for past the last comment, changes nothing,
                    // so loadedCount keeps its value and the next pull asks for the same range.
                    if (commentArray.size() > 0) {
                        comments.addAll(commentArray);

                        if (adapter != null) {
                            Logger.log("I", "Refresh adapter class ");
                            loadedCount = comments.size();
                            adapter.notifyDataSetChanged();
                            Logger.log("I", "Array Size " + String.valueOf(loadedCount));
                        } else {
                            Logger.log("I", "Current adapter is null ");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("I", "handleLoadMoreDealList error: " + ex.toString());
        }
    }

    /**
     * Handles the first page: it fills the list, creates the adapter and attaches it to the list
     * view, which is the only place the adapter is made.
     */
    void handleInitialListResponse(JSONObject jsonObject, LoadingDialog ld) {
        try {
            CommentParser parser = new CommentParser();
            DealCommentsResponse dealsResponse = parser.parse(jsonObject);
            if (dealsResponse != null) {
                ArrayList<Comment> commentArray = dealsResponse.getDealComments();
                // A null comment array leaves the previous list and adapter untouched; an empty
                // array still creates an adapter over an empty list.
                if (commentArray != null) {
                    comments.clear();
                    comments.addAll(commentArray);
                    adapter = new CommentAdapter(this, comments);
                    listView.setAdapter(adapter);
                    loadedCount = comments.size();
                } else {
                    Logger.log("I", "No comments found ");
                }
            } else {
                Logger.log("I", "Getting cmt list fails ");
            }
        } catch (Exception ex) {
            Logger.log("I", "handCommentListResponse error " + ex.toString());
        } finally {
            // Closes the dialog if one was passed and re-enables posting, whether or not parsing
            // succeeded.
            if (ld != null) ld.dismiss();
            canSubmit = true;
        }
    }

    /**
     * Fetches the first page for onCreate and after a successful post; success goes to
     * handleInitialListResponse with no dialog, and errors go through showAlertAndReset so posting
     * is re-enabled.
     */
    void sendFetchRequest(ServiceRequest req) {
        RequestQueue reqQueue = AppController.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                req.getUrl(), req.getBody(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.log("I", "SUC " + response.toString());
                handleInitialListResponse(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("I", "Error ");
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Logger.log("I", "Connection time out or no internet connection");
                    showAlertAndReset(context.getString(R.string.error_cmt_list_error_no_network), null);
                } else {
                    NetworkResponse nwResponse = error.networkResponse;
                    if (nwResponse != null) {
                        Logger.log("I", "Error code: " + nwResponse.statusCode);
                        switch (nwResponse.statusCode) {
                            case 500:
                                Logger.log("I", "Error 500");
                                showAlertAndReset(context.getString(R.string.error_cmt_list_error_server), null);
                                break;
                            default:
                                Logger.log("I", "Error unknown");
                                showAlertAndReset(context.getString(R.string.error_cmt_list_error_unknown), null);
                                break;
                        }
                    } else {
                        Logger.log("I", "Error unexpected: ");
                        showAlertAndReset(context.getString(R.string.error_cmt_list_error_unknown), null);
                    }
                }
            }
        }) {
            // Same headers as the add request: JSON content type and, when available, the
            // customer's phone as "msisdn".
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                Customer customer = DappUtils.getCustomerData(context);
                if (customer != null) {
                    String phone = customer.getPhone1();
                    if (phone != null) {
                        headers.put("msisdn", phone);
                    }
                }
                Logger.log("I", "Headers :" + headers.toString());
                return headers;
            }
        };
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);
        reqQueue.add(jsonObjReq);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                Logger.log("I", " In result ok");
                returnedFromAdd = true;
                DealCommentsPageRequest pageRequest = new DealCommentsPageRequest();
                pageRequest.setDealId(dealId);
                pageRequest.setPageStart("0");
                pageRequest.setPageEnd("19");
                pageRequest.setCustomerId(dealRef);

                ServiceRequest serviceRequest = new ApiRequestBuilder().dealComments(pageRequest);
                sendListRequest(serviceRequest);
            }
            if (resultCode == RESULT_CANCELED) {
                Logger.log("I", " In no result");
            }
        } else {
            Logger.log("I", " In valid result");
        }
    }

    @Override
    public void onBackPressed() {
        finishWithCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment:
                submitComment();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_main);
        context = this;

        // Toolbar setup errors are swallowed so the rest of the screen still loads.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishWithCount();
                }
            });
        } catch (Exception ex) {
            //DO NTHING
        }

        comments = new LinkedList<Comment>();
        listView = (PullToRefreshListView) findViewById(R.id.lv_comments);
        submitButton = (TextView) findViewById(R.id.btn_comment);
        submitButton.setOnClickListener(this);
        commentInput = (EditText) findViewById(R.id.et_comment);

        TextView title = (TextView) findViewById(R.id.title);
        FontHelper fontHelper = new FontHelper();

        submitButton.setTypeface(fontHelper.getButtonTypeface(this));
        commentInput.setTypeface(fontHelper.getRegularTypeface(this));
        title.setTypeface(fontHelper.getRegularTypeface(this));
        // Flips the mode: BOTH becomes PULL_FROM_START, and any other mode becomes BOTH, which
        // enables pulling from either end.
        listView.setMode(listView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
                : PullToRefreshBase.Mode.BOTH);

        Gson gson = new Gson();
        String dealDetails = getIntent().getStringExtra("DealsDealDetails");
        // The deal arrives as a JSON string extra; a missing extra gives a null deal and the else
        // branch finishes the activity.
        DealDetails2 loadedDeal = gson.fromJson(dealDetails, DealDetails2.class);

        if (loadedDeal != null) {
            dealId = loadedDeal.getDealId();
            dealCaption = loadedDeal.getDealCaption();
            dealRef = loadedDeal.getCustomerId();

            // The first fetch is sent before the refresh listener is attached, so the list is
            // already loading when pulling becomes possible.
            loadComments();

            try {
                listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The current mode tells which end the user pulled, choosing between
                        // reloading the first page and loading the next one.
                        PullToRefreshBase.Mode mode = listView.getCurrentMode();

                        // Blanks the "last updated" text shown in the pull header.
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel("");

                        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                            DealCommentsPageRequest pageRequest = new DealCommentsPageRequest();
                            pageRequest.setDealId(dealId);
                            pageRequest.setPageStart("0");
                            pageRequest.setPageEnd("19");
                            pageRequest.setCustomerId(dealRef);

                            ServiceRequest serviceRequest = new ApiRequestBuilder().dealComments(pageRequest);
                            sendListRequest(serviceRequest);
                        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
                            // The next window starts at the number of comments held: with 20
                            // loaded, start is 20 and end is 20 + 19 = 39.
                            int start = loadedCount;
                            int end = loadedCount + Integer.parseInt("19");

                            DealCommentsPageRequest pageRequest = new DealCommentsPageRequest();
                            pageRequest.setDealId(dealId);
                            pageRequest.setPageStart(String.valueOf(start));
                            pageRequest.setPageEnd(String.valueOf(end));
                            pageRequest.setCustomerId(dealRef);

                            ServiceRequest serviceRequest = new ApiRequestBuilder().dealComments(pageRequest);
                            sendLoadMoreRequest(serviceRequest);
                        }
                    }
                });
            } catch (Exception ex) {
                Logger.log("I", "Error " + ex.toString());
            }
        } else {
            // Without deal details there is no deal id to query, so the screen closes instead of
            // showing an empty list.
            finish();
        }
    }
}
