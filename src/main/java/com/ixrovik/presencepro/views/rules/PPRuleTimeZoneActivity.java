package com.ixrovik.presencepro.views.rules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixrovik.presencepro.R;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Lists the time zones; the one tapped is returned with result 2124 in the extra "TIMEZONE".
 * The extra "timezoneId" marks the current one.
 */
public class PPRuleTimeZoneActivity extends Activity {

    public static final int RESULT_TIMEZONE = 2124;

    private List<String> timezoneIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_timezone);

        timezoneIds = Arrays.asList(TimeZone.getAvailableIDs());
        ListView timezoneList = (ListView) findViewById(R.id.lv_timezones);
        timezoneList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        timezoneList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, timezoneIds));

        String currentId = getIntent().getStringExtra("timezoneId");
        int current = currentId == null ? -1 : timezoneIds.indexOf(currentId);
        if (current >= 0) {
            timezoneList.setItemChecked(current, true);
            timezoneList.setSelection(current);
        }

        timezoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("TIMEZONE", timezoneIds.get(position));
                setResult(RESULT_TIMEZONE, data);
                finish();
            }
        });

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
