/*
 * Shows the floor plan image of the event passed as intent_args_event and records a view of it.
 * The image URL comes from buildLogoImageUrl with the event's uuid and floor plan image name, and
 * the CustomNetworkImageView loads it through the shared Volley ImageLoader. Image loading and
 * tracking each sit in their own try block, so a failure in either is logged and the screen stays
 * open.
 */
package lk.ideahub.dapp.module.event;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.toolbox.ImageLoader;
import com.atlinkcom.mydeals.R;

import java.util.HashMap;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.common.image.CustomNetworkImageView;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.event.Event;
import lk.ideahub.framework.android.common.Logger;

public class FloorPlanActivity extends AppCompatActivity {
    public static final String TAG = FloorPlanActivity.class.getSimpleName();
    private Context context;

    private Event event;
    private CustomNetworkImageView floorPlanImage;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_plan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        floorPlanImage = (CustomNetworkImageView) findViewById(R.id.imageViewFloorPlan);
        // The event extra is read without a null check, so the caller must supply it.
        event = getIntent().getParcelableExtra("intent_args_event");
        imageLoader = AppController.getInstance().getImageLoader();

        String logoImageUrl = DappUtils.buildLogoImageUrl(event.getUuid(), event.getFloorPlanImage());
        try {
            floorPlanImage.setImageUrl(logoImageUrl, imageLoader);
        } catch (Exception e) {
            Log.e(TAG, "event floor image loading error ", e);
        }

        try {
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("Activity", "FloorPlan");
            attributes.put("Action", "View");
            // The attributes include the event name, so each tracked floor plan view is tied to
            // its event.
            attributes.put("EventName", event.getName());
            DappUtils.trackEvent(context, "View_floor_plan", attributes);
        } catch (Exception e) {
            Logger.log("I", "Error send appflyer data");
        }
    }

    /**
     * The up button arrives as android.R.id.home and behaves like back; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean bool;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                bool = true;
                break;
            default:
                bool = super.onOptionsItemSelected(menuItem);
                break;
        }
        return bool;
    }
}
