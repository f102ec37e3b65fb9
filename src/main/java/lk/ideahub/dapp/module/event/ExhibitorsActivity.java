/*
 * Lists the exhibitors of the event passed as intent_args_event and opens ExhibitorDetailsActivity
 * for a tapped row. The adapter is built only when the event has at least one exhibitor, and a
 * tracking event is sent in that case; with none the list gets no adapter and stays empty. The
 * click handler and ExhibitorsAdapter both index the same exhibitors list by row position.
 */
package lk.ideahub.dapp.module.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.module.bean.event.Event;
import lk.ideahub.dapp.module.bean.event.Exhibitor;
import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.common.Logger;

public class ExhibitorsActivity extends AppCompatActivity {
    private static final String TAG = ExhibitorsActivity.class.getSimpleName();

    private Event event;
    private ListView listView;
    private ExhibitorsAdapter adapter;
    /**
     * Taken straight from the event and read by the click handler; it must be an ArrayList for the
     * cast when the adapter is built.
     */
    private List<Exhibitor> exhibitors;

    FontHelper textStyler = new FontHelper();

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        DappUtils.applyTypeface(findViewById(R.id.title), textStyler.getRegularTypeface(this));

        event = getIntent().getParcelableExtra("intent_args_event");
        listView = (ListView) findViewById(R.id.listViewExhibitor);
        // The event extra is read without a null check, so the caller must supply it.
        exhibitors = event.getExhibitorList();
        if (exhibitors != null && exhibitors.size() > 0) {
            adapter = new ExhibitorsAdapter(this, (ArrayList<Exhibitor>) exhibitors);
            listView.setAdapter(adapter);
            // Tracking failures are caught and logged so they never stop the list from showing.
            try {
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put("Activity", "Exhibitors");
                attributes.put("Action", "List");
                DappUtils.trackEvent(context, "Listing_exhibitors", attributes);
            } catch (Exception e) {
                Logger.log("I", "Error send appflyer data");
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight to the exhibitors list, the same index getView
                // uses.
                Exhibitor exhibitor = exhibitors.get(position);
                Intent intent = new Intent(ExhibitorsActivity.this, ExhibitorDetailsActivity.class);
                intent.putExtra("intent_args_exhibitor", exhibitor);
                startActivity(intent);
            }
        });
    }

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

    /**
     * Inflates row_exhibitor views and reuses them through a ViewHolder kept in the row's tag, so
     * view lookup and typeface setup run only when a new row is created.
     */
    class ExhibitorsAdapter extends BaseAdapter {
        private ArrayList<Exhibitor> exhibitors;
        private final LayoutInflater inflater;

        public ExhibitorsAdapter(Context context, ArrayList<Exhibitor> exhibitors) {
            this.exhibitors = exhibitors;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of failing.
            return exhibitors != null ? exhibitors.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Exhibitor; the click handler reads from the list
            // itself and never calls this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_exhibitor, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.textViewExhibitor);
                holder.stallText = (TextView) convertView.findViewById(R.id.textViewStall);

                DappUtils.applyTypeface(holder.nameText, textStyler.getBoldTypeface(ExhibitorsActivity.this));
                DappUtils.applyTypeface(holder.stallText, textStyler.getRegularTypeface(ExhibitorsActivity.this));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Exhibitor exhibitor = exhibitors.get(position);
            holder.nameText.setText(exhibitor.getName());

            // An empty stall, or the text null in any case, is hidden with INVISIBLE so every row
            // keeps the same height; the text is still formatted, so a hidden row may hold the
            // template filled with null.
            String stall = exhibitor.getStall();
            if (DappUtils.isNotEmpty(stall) && !stall.equalsIgnoreCase("null")) {
                holder.stallText.setVisibility(View.VISIBLE);
            } else {
                holder.stallText.setVisibility(View.INVISIBLE);
            }
            holder.stallText.setText(String.format(getString(R.string.template_stalls), stall));
            return convertView;
        }

        /**
         * Caches the two text views of one row so a recycled row skips findViewById.
         */
        class ViewHolder {
            TextView nameText;
            TextView stallText;
        }
    }

}
