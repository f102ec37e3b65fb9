/*
 * Shown after a voucher purchase fails. Every way out of the screen (the toolbar arrow, the button
 * and the back key) sends a release request for the reservation id received as P_RES_ID. The
 * screen does not close on any of these directly; it closes only in handleResponse, whatever the
 * reply contains.
 */
package lk.ideahub.dapp.module.voucher;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.atlinkcom.mydeals.R;

import lk.ideahub.dapp.module.bean.payment.VoucherReleaseRequest;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.request.ApiRequestBuilder;
import lk.ideahub.framework.android.request.ServiceCaller;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONObject;

public class VoucherPurchaseFails extends AppCompatActivity implements View.OnClickListener {


    private Context context;
    /**
     * Reservation id from the P_RES_ID extra; null if the extra is absent, and sent as it is.
     */
    private String resId;

    /**
     * Builds the release request from resId and hands it to the service caller along with this
     * activity.
     */
    private void submitRetry() {
        VoucherReleaseRequest request = new VoucherReleaseRequest();
        request.setReserveId(resId);
        ServiceRequest serviceRequest = new ApiRequestBuilder().releaseVoucher(request);
        new ServiceCaller().callVoucherPurchaseFails(serviceRequest, VoucherPurchaseFails.this);
    }

    /**
     * The response is not inspected; any reply closes the screen.
     */
    public void handleResponse(JSONObject response) {
        try {
            finish();
        } catch (Exception e) {
            Logger.log("I", "handleRefresh error: " + e.toString());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voucher_purchase_fails);

        context = VoucherPurchaseFails.this;
        resId = getIntent().getStringExtra("P_RES_ID");

        // A toolbar failure is only logged, and the button below is still wired.
        try {
            //Toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            assert toolbar != null;
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRetry();
                }
            });
        } catch (Exception e) {
            Logger.log("I", "Tool bar error: " + e.toString());
        }

        Button orderButton = (Button) findViewById(R.id.btn_success);
        assert orderButton != null;
        orderButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_success:
                submitRetry();
                break;
        }
    }

    /**
     * super is not called, so the back key does not close the screen itself; like the other exits
     * it waits for handleResponse.
     */
    @Override
    public void onBackPressed() {
        submitRetry();
    }
}
