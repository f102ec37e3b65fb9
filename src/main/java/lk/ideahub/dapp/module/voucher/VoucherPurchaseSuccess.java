/*
 * Confirms a successful voucher purchase; the toolbar arrow, the button and the back key all just
 * close the screen.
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

import lk.ideahub.framework.android.common.Logger;

public class VoucherPurchaseSuccess extends AppCompatActivity implements View.OnClickListener {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_voucher_purchase_success);

        context = VoucherPurchaseSuccess.this;

        // A toolbar failure is only logged, and the button below is still wired.
        try {
            //Toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            assert toolbar != null;
            toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            Logger.log("I", "Tool bar error: " + e.toString());
        }

        Button orderButton = (Button) findViewById(R.id.btn_success);
        assert orderButton != null;
        orderButton.setOnClickListener(this);
    }

    /**
     * Single exit shared by the button and the back key.
     */
    private void closeScreen() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_success:
                closeScreen();
                break;
        }
    }

    @Override
    public void onBackPressed() {
      // Replaces the default back handling with closeScreen, which ends in the same finish call.
      closeScreen();
    }
}
