/*
 * Shows a notification message with its deal image: onCreate reads a DealDetailsPayload from the
 * "BeaconNotification" JSON extra and puts its message in the text view. It then has loadDealImage
 * fetch the picture through the app's shared Volley ImageLoader. A missing payload or any error
 * while reading it closes the screen.
 */
package lk.ideahub.dapp.module.deals.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.atlinkcom.mydeals.R;
import com.google.gson.Gson;

import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.deals.DealDetailsPayload;
import lk.ideahub.framework.android.common.Logger;

public class Message extends Activity {

    private TextView messageText;
    private NetworkImageView dealImage;

    /**
     * Builds the image URL from a fixed upload path plus the uuid and image name; NetworkImageView
     * loads it in the background, and failures here are only logged.
     */
    void loadDealImage(String uuid, String image) {

        try {
            String imgUrl = "http://deals.example/images/upload/" + uuid + "/" + image;

            Logger.log("I", "Image Url " + imgUrl);


            ImageLoader imgLoader = AppController.getInstance().getImageLoader();
            dealImage.setImageUrl(imgUrl, imgLoader);
        } catch (Exception ex) {
            Logger.log("I", "Load deal/voucher image fails: " + ex.toString());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message);

        messageText = (TextView) findViewById(R.id.tv_msg);
        dealImage = (NetworkImageView) findViewById(R.id.iv_deal);

        try {
            String message = getIntent().getStringExtra("BeaconNotification");
            Gson gson = new Gson();
            DealDetailsPayload deal = gson.fromJson(message, DealDetailsPayload.class);

            if (deal != null) {
                String messageBody = deal.getMessage();
                messageText.setText(messageBody);
                loadDealImage(deal.getUuid(), deal.getImage());


            } else {
                finish();
            }
        } catch (Exception ex) {
            Logger.log("I", "Message activity error: " + ex.toString());
            finish();
        }
    }
}
