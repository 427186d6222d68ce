package com.ixrovik.presencepro.views.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationLocationModel;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the state of the monitored location. Returns result code 3207 with the extras "state"
 * (name), "stateId", "timezone" and "countryId" (the country of the user's location, 1 if none
 * is known).
 */
public class PPStateSelectActivity extends Activity {

    public static final int RESULT_STATE_SELECTED = 3207;

    private final List<String[]> states = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_state_select);

        // each item: name|id|timezone
        List<String> names = new ArrayList<String>();
        for (String item : getResources().getStringArray(R.array.monitor_states)) {
            String[] parts = item.split("\\|");
            states.add(parts);
            names.add(parts[0]);
        }

        ListView list = (ListView) findViewById(R.id.lv_states);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] state = states.get(position);
                Intent data = new Intent();
                data.putExtra("state", state[0]);
                data.putExtra("stateId", Integer.parseInt(state[1]));
                data.putExtra("timezone", state[2]);
                data.putExtra("countryId", getCountryId());
                setResult(RESULT_STATE_SELECTED, data);
                finish();
            }
        });
    }

    public void onStateBackClicked(View view) {
        finish();
    }

    private int getCountryId() {
        List<PPUserInformationLocationModel> locations = SessionManager.getInstance().getLocations();
        if (locations != null && !locations.isEmpty()
                && locations.get(0).getUserInformationLocationCountryModel() != null
                && locations.get(0).getUserInformationLocationCountryModel().getId() > 0) {
            return locations.get(0).getUserInformationLocationCountryModel().getId();
        }
        return 1;
    }
}
