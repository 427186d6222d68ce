package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.PPDynamicUrlSettingActivity;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;

import java.util.List;

/**
 * 서버 목록 Adapter 클래스
 */
public class CloudUrlAdapter extends ArrayAdapter<PPConnectionSettingsModel> {
    private static final String TAG = CloudUrlAdapter.class.getSimpleName();
    /**
     * Used both to inflate rows and, in click listeners, as a PPDynamicUrlSettingActivity, so
     * constructing the adapter with any other context makes a click throw ClassCastException.
     */
    private Context context;

    public CloudUrlAdapter(Context context, int resource, List<PPConnectionSettingsModel> objects) {
        super(context, resource, objects);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PPConnectionSettingsModel item = getItem(position);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never reused, so the server
        // rows added below always go into an empty container.
        View v = vi.inflate(R.layout.dynamic_url_row, null);

        LinearLayout llClouds = (LinearLayout) v.findViewById(R.id.ll_clouds);
        TextView tvCloudName = (TextView) v.findViewById(R.id.tv_cloud_title);
        tvCloudName.setText(item.getName());

        String lastHost = "";
        View vwServerRow = null;

        for (PPServerInformationModel server : item.getServerInformation()) {

            final   String sHost = server.getHost();

            // A host gets a row only when it differs from the host just before it, so only
            // adjacent repeats collapse: hosts a, a, b, a give rows a, b, a.
            if (!lastHost.equals(sHost)) {

                lastHost = sHost;

                vwServerRow = vi.inflate(R.layout.dynamic_url_row_server, null);
                TextView tvServerURL = (TextView) vwServerRow.findViewById(R.id.tv_server);
                tvServerURL.setText(sHost);
                vwServerRow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String url = "https://" + sHost;
                        PPDynamicUrlSettingActivity parent = (PPDynamicUrlSettingActivity) context;
                        parent.selectServerUrl(url);
                    }
                });
                llClouds.addView(vwServerRow);
            }
        }

        // After the loop, vwServerRow is the last row added, which gets the bottom background; it
        // stays null when the setting has no servers.
        if(vwServerRow != null) {
            vwServerRow.setBackgroundResource(R.drawable.selector_bottom);
        }

        return v;
    }
}
