/*
 * Binds a list of device files, either videos or pictures, to RecyclerView rows. Each row shows a
 * thumbnail, a description, a relative and an absolute creation time, and its selection state. The
 * constructor reverses the model's file list in place, so rows run in the reverse of the received
 * order. Thumbnails load through the shared ImageLoader from a URL built from the server address,
 * the model's temp key and each file's id. Tapping a row flips the file's isSelected flag and
 * updates the list of SelectedItem records. It then reports the change to the callback, which
 * later binds read back.
 */
package com.ixrovik.presencepro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.callbacks.IPPRecoverVideoListCallback;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.models.PPDeviceFileDetailsModel;
import com.ixrovik.virtuoso.models.PPDeviceFileInfoModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RecoverVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Selection records in the order taps added them. This same list object is handed to the
     * callback on every change, so the receiver sees later additions and removals too.
     */
    private ArrayList<SelectedItem> selectedItems = new ArrayList<>();

    /**
     * Pairs an adapter position with its file at tap time; deselection finds records by this
     * position, not by the file.
     */
    public class SelectedItem {
        public int position = 0;
        public PPDeviceFileDetailsModel file = null;
    }

    private LayoutInflater inflater = null;
    private IPPRecoverVideoListCallback callback;
    private Context context = null;
    private PPDeviceFileInfoModel fileInfo = null;

    private List<PPDeviceFileDetailsModel> files = new ArrayList<>();

    private DisplayMetrics displayMetrics = null;

    /**
     * The holder most recently bound; onBindViewHolder works through this field instead of its
     * parameter.
     */
    private RecoverVideoViewHolder holder = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Loading, empty-URI and failure states all show the same placeholder. resetViewBeforeLoading
     * clears the previous image from a recycled row before the new one arrives.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.video_thumb)
            .showImageForEmptyUri(R.drawable.video_thumb)
            .showImageOnFail(R.drawable.video_thumb)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public RecoverVideoListAdapter(Context m_Context, PPDeviceFileInfoModel deviceFileInfoModel, IPPRecoverVideoListCallback ippRecoverVideoListCallback) {
        this.context = m_Context;
        this.fileInfo = deviceFileInfoModel;
        this.inflater = LayoutInflater.from(m_Context);
        this.callback = ippRecoverVideoListCallback;

        // files is the model's own fileList, not a copy, so the reverse below reorders the model's
        // list as well. Building a second adapter on the same model reverses it back to the
        // received order.
        files = deviceFileInfoModel.fileList;
        Collections.reverse(files);
    }


    @Override
    public int getItemCount() {
        return files.size() == 0 ? 0 : files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_recover_item_view, parent, false);
        return new RecoverVideoViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof RecoverVideoViewHolder){

            // Later steps in this method use the field, so it must be set first.
            this.holder = (RecoverVideoViewHolder)holder;

            // The context passed to the constructor must be an Activity, or this cast throws
            // ClassCastException on the first bind.
            displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Any progress dialog still up is closed as soon as a row binds.
            if (DialogHelper.isProgressShowing()) {
                DialogHelper.dismissProgress();
            }

            // Appended to the URL as the text "true" or "false".
            boolean isThumbnail = files.get(position).isThumbnail;

            if (files.get(position).isSelected) {
                this.holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                this.holder.selectedView.setVisibility(View.INVISIBLE);
            }

            if (files.get(position).isViewed) {
                this.holder.newView.setVisibility(View.GONE);
            } else {
                this.holder.newView.setVisibility(View.VISIBLE);
            }

            // Uses the first device info entry only; an empty deviceInfoList throws
            // IndexOutOfBoundsException here.
            this.holder.nameView.setText(files.get(position).deviceInfoList.get(0).sDescription);

            // With temp key k, file id 42 and isThumbnail true, this gives the server URL followed
            // by /espapi/cloud/json/files/k/42?thumbnail=true.
            String m_sUrl = PPApp.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + files.get(position).sId + "?thumbnail=" + isThumbnail;

            // Both stay null when parsing fails, and are then passed on as null to the ago label
            // and the date label.
            Date mDate = null;
            String formatTime = null;

            String pattern;

            // The quoted 'Z' is matched as a literal, so such strings are read with the formatter's
            // time zone set to UTC. The other pattern's z parses a zone name or offset from the
            // string itself.
            if (files.get(position).sCreationDate.contains("Z")) {
                pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            } else {
                pattern = "yyyy-MM-dd'T'HH:mm:ssz";
            }

            // This first parse only supplies the Date for the relative "ago" text; a
            // ParseException is printed and binding continues.
            try{
                SimpleDateFormat DateFormat = new SimpleDateFormat(pattern);
                if (pattern.endsWith("'Z'")) DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                mDate = DateFormat.parse(files.get(position).sCreationDate);
            }

            catch (ParseException e)
            {
                e.printStackTrace();
            }

            try{
                // Any hour format other than "12" is shown as 24-hour time
                if (PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()) != null && !PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()).equals("12"))
                {
                    // The string is parsed again with a fresh formatter. The output formatter uses
                    // the device's default zone, so a UTC 'Z' string is shown shifted into the
                    // local zone with that zone's name.
                    SimpleDateFormat DateFormat = new SimpleDateFormat(pattern);
                    if (pattern.endsWith("'Z'")) DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat DateOutputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                    Date date24= DateFormat.parse(files.get(position).sCreationDate);
                    formatTime = DateOutputFormat.format(date24);
                }
                else
                {
                    // A null time-format setting also lands here, since the branch above needs a
                    // non-null value other than "12".
                    SimpleDateFormat DateFormat = new SimpleDateFormat(pattern);
                    if (pattern.endsWith("'Z'")) DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // The zone name comes before the AM/PM marker in this layout.
                    SimpleDateFormat DateOutputFormat = new SimpleDateFormat("yyyy-MM-dd h:mm:ss z a");
                    Date date12 = DateFormat.parse(files.get(position).sCreationDate);
                    formatTime = DateOutputFormat.format(date12);
                }
            }

            catch (ParseException e)
            {
                e.printStackTrace();
            }

            // Type "1" gets the play icon and the incomplete badge when the file is incomplete.
            // Type "2" gets the picture tag and no play or badge. A null or other type leaves
            // these views as the reused row last had them.
            if (files.get(position).sType != null) {
                if (files.get(position).sType.equals("1")) {
                    this.holder.picTagView.setVisibility(View.INVISIBLE);
                    this.holder.playView.setVisibility(View.VISIBLE);

                    if (files.get(position).isIncomplete) {
                        this.holder.incompleteView.setVisibility(View.VISIBLE);
                    } else {
                        this.holder.incompleteView.setVisibility(View.INVISIBLE);
                    }

                }
                else if (files.get(position).sType.equals("2")) {

                    this.holder.picTagView.setVisibility(View.VISIBLE);
                    this.holder.picTagView.setText(context.getResources().getString(R.string.picture));
                    this.holder.playView.setVisibility(View.INVISIBLE);
                    this.holder.incompleteView.setVisibility(View.INVISIBLE);
                }
            }

            this.holder.agoView.setText(AppUtils.getTimeAgo(mDate, context));
            this.holder.dateView.setText(formatTime);

            // The position is stored as a tag so the shared click listener can find the file. Only
            // the wrapper has the listener attached.
            this.holder.thumbView.setTag(position);
            this.holder.wrapper.setTag(position);
            this.holder.wrapper.setOnClickListener(itemClickListener);

            this.holder.screenLayout.setBackgroundColor(Color.parseColor("#e8e8e8"));

            imageLoader.displayImage(m_sUrl, this.holder.thumbView, imageOptions);
        }
    }

    @Override
    public long getItemId(int position) {
        // sId must hold a decimal number; anything else throws NumberFormatException.
        return Long.valueOf(files.get(position).sId);
    }


    /**
     * One listener shared by all rows. The position comes from the view's tag as set at bind time,
     * and only taps on the wrapper view are handled.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            int m_id = v.getId();

            switch (m_id){
                case R.id.wrapper:

                    Logger.logDebug("PPRecoverVideoViewListAdapter", "SELECTED CHECK = " + files.get(pos).isSelected);

                    // Deselecting removes every record whose position matches this row and reports
                    // each removed record to the callback.
                    if (files.get(pos).isSelected == true) {

                        files.get(pos).isSelected = false;

                        if (selectedItems.size() > 0){

                            for(int i=0; i < selectedItems.size(); i++) {

                                if (selectedItems.get(i).position == pos) {
                                    SelectedItem unselectedData = new SelectedItem();

                                    unselectedData = selectedItems.get(i);
                                    selectedItems.remove(i);
                                    callback.onSelectionChanged(selectedItems, unselectedData);

                                    Logger.logDebug("PPRecoverVideoViewListAdapter", "Removed index = " + i);
                                    Logger.logDebug("PPRecoverVideoViewListAdapter", "Size after removed = " + selectedItems.size());
                                }
                            }
                        }

                    } else {
                        // Selecting appends a new record and reports the change with null as the
                        // removed item.
                        files.get(pos).isSelected = true;

                        SelectedItem selectedData = new SelectedItem();
                        selectedData.position = pos;
                        selectedData.file = files.get(pos);
                        selectedItems.add(selectedData);

                        callback.onSelectionChanged(selectedItems, null);
                    }

                    Logger.logDebug("PPRecoverVideoViewListAdapter", "Select image to recover position = " + pos);

                    break;
            }

        }
    };

    public class RecoverVideoViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView = null;
        private TextView agoView = null;
        private TextView dateView = null;
        private TextView selectedView = null;
        private TextView picTagView = null;

        private ImageView thumbView = null;
        private ImageView newView = null;
        private ImageView playView = null;
        private ImageView incompleteView = null;

        private LinearLayout wrapper = null;

        private RelativeLayout screenLayout = null;

        public RecoverVideoViewHolder(View itemView) {
            super(itemView);

            selectedView = (TextView) itemView.findViewById(R.id.tv_selected);

            nameView = (TextView)itemView.findViewById(R.id.tv_video_name);
            thumbView = (ImageView)itemView.findViewById(R.id.iv_video);
            playView = (ImageView)itemView.findViewById(R.id.iv_video_play);
            incompleteView = (ImageView)itemView.findViewById(R.id.iv_video_incomplete);
            newView = (ImageView)itemView.findViewById(R.id.iv_video_new);
            agoView = (TextView)itemView.findViewById(R.id.tv_video_ago);
            dateView = (TextView)itemView.findViewById(R.id.tv_video_date);
            picTagView = (TextView)itemView.findViewById(R.id.tv_video_pic_tag);
            screenLayout = (RelativeLayout)itemView.findViewById(R.id.rl_video_screen);

            wrapper = (LinearLayout)itemView.findViewById(R.id.wrapper);

        }
    }
}
