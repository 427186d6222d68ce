/*
 * Binds firmware update jobs to rows showing the device description, the current and target
 * firmware as "current >> target", and a status label. An arrow is shown only for jobs whose
 * status code is 1. getView reuses a recycled row through the view holder kept in its tag, and
 * maps the numeric status to a string resource.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.devices.PPFirmwareJobModel;

import java.util.List;

/**
 * 펌웨어 업데이트 리스트 Adapter 클래스
 */
public class FirmwareJobAdapter extends ArrayAdapter {

    public static final String TAG = FirmwareJobAdapter.class.getSimpleName();
    /**
     * Used to inflate rows and to look up the status strings.
     */
    private Context context = null;

    public FirmwareJobAdapter(Context context, int textViewResourceId, List<PPFirmwareJobModel> firmwardJobList) {
        super(context, textViewResourceId, firmwardJobList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vwView = convertView;
        FirmwareViewHolder vhHolder = null;

        // A recycled row already carries the holder that was set in its tag when it was first
        // inflated below.
        if (convertView != null) {

            vhHolder = (FirmwareViewHolder) vwView.getTag();

        } else {
            vhHolder = new FirmwareViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vwView = vi.inflate(R.layout.settings_firmware_jobs_row, null);

            vhHolder.deviceView = (TextView) vwView.findViewById(R.id.tv_device);
            vhHolder.versionsView = (TextView) vwView.findViewById(R.id.tv_versions);
            vhHolder.statusView = (TextView) vwView.findViewById(R.id.tv_status);
            vhHolder.arrowView = (ImageView) vwView.findViewById(R.id.img_arrow);
            vwView.setTag(vhHolder);

        }

        // Any exception while binding, such as a job with no device, is printed, and the row is
        // returned blank.
        try {

            // The adapter is raw-typed, so items come back as Object and are cast to the job type
            // passed to the constructor.
            PPFirmwareJobModel job = (PPFirmwareJobModel) this.getItem(position);
            vhHolder.deviceView.setText(job.getDevice().getDesc());
            vhHolder.versionsView.setText(job.getCurrentFirmware() + " >> " + job.getFirmware());
            // Stays empty for a status code outside 0 to 4, so such a row shows no label.
            String sStatus = "";

            // Every case sets the arrow's visibility, because a recycled row may still show the
            // arrow from an earlier job; only code 1 shows it.
            switch (job.getStatus()) {

                case 0:
                    sStatus = context.getString(R.string.firmware_status_finished);
                    vhHolder.arrowView.setVisibility(View.GONE);
                    break;
                case 1:
                    sStatus = context.getString(R.string.firmware_status_available);
                    vhHolder.arrowView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    sStatus = context.getString(R.string.firmware_status_approved);
                    vhHolder.arrowView.setVisibility(View.GONE);
                    break;
                case 3:
                    sStatus = context.getString(R.string.firmware_status_declined);
                    vhHolder.arrowView.setVisibility(View.GONE);
                    break;
                case 4:
                    sStatus = context.getString(R.string.firmware_status_started);
                    vhHolder.arrowView.setVisibility(View.GONE);
                    break;
                default:
                    vhHolder.arrowView.setVisibility(View.GONE);
                    break;
            }

            vhHolder.statusView.setText(sStatus);

        } catch (Exception e) {

            e.printStackTrace();
            vhHolder.deviceView.setText("");
            vhHolder.versionsView.setText("");
            vhHolder.statusView.setText("");
            vhHolder.arrowView.setVisibility(View.GONE);
        }

        return vwView;
    }

    /**
     * Holds the four views of one row and is stored as that row's tag.
     */
    public class FirmwareViewHolder {

        TextView deviceView;
        TextView versionsView;
        TextView statusView;
        ImageView arrowView;
    }

}
