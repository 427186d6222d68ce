/*
 * Binds a list of device video and picture files, or a single intro video entry, into horizontal
 * RecyclerView rows, and routes row taps to a VideoListOperation that plays media, records user
 * and system action codes and pages in more files. Each bind fills the file name, the relative and
 * absolute creation time, the type tag, and the favourite and new badges, and loads a server
 * thumbnail through the shared Universal Image Loader. One click listener dispatches on the tapped
 * view's id and on the row position stored in that view's tag. Favourite toggles go to
 * DeviceHelper, and playback starts only when the player is idle. The options button opens a save,
 * delete or cancel dialog. Saving runs an AsyncTask that streams the file into an app-named folder
 * on external storage behind a progress dialog, which must be created before the task starts.
 */
package com.ixrovik.presencepro.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.VideoListOperation;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.network.ViewedFileUpdater;
import com.ixrovik.presencepro.widget.media.VideoPlayerStatus;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.models.PPDeviceFileDetailsModel;
import com.ixrovik.virtuoso.models.PPDeviceFileInfoModel;
import com.ixrovik.virtuoso.session.DeviceHelper;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideoPicsAdapter extends RecyclerView.Adapter<VideoPicsAdapter.ItemViewHolder> {
    /**
     * Rows bound outside display mode 2. The second constructor fills it with a copy of the
     * caller's list, and the first leaves it null, in which case getItemCount reports a single
     * row.
     */
    public List<PPDeviceFileDetailsModel> fileList;
    /**
     * Key placed in the playback URL path. The thumbnail and save URLs take their key from
     * DeviceHelper's file info instead.
     */
    public String tempKey = null;
    private String playUrl = null;
    private Context context = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DeviceHelper fileManager = null;
    /**
     * Last user action code. Each change is mirrored to VideoListOperation through setUserAction,
     * and favourite toggles also pass it to DeviceHelper.
     */
    private int userAction = 0;
    private int systemAction = 0;
    /**
     * Media type of the last tapped file, parsed from its sType. showDeleteConfirm reads this
     * field to pick its title, so the options button sets it before the dialog opens.
     */
    private int mediaType = 0;
    /**
     * Captured once. Below API 14, play taps skip the player-state check.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Recomputed in onBindViewHolder when paging fires, as VideoListOperation's offset plus its
     * count.
     */
    private int fetchOffset = 0;
    private int fetchCount = 0;
    private FrameLayout videoContainer = null;
    private ImageView thumbView = null;
    private ImageView playIcon = null;
    private RelativeLayout screenLayout = null;
    private PPDeviceFileDetailsModel selectedFile;
    /**
     * Holder passed to the latest onBindViewHolder call; hideNewBadge acts on it.
     */
    private VideoPicsAdapter.ItemViewHolder currentHolder;
    private DisplayMetrics displayMetrics;
    private AlertDialog.Builder dialogBuilder;
    private String managerTag = null;
    private LayoutInflater inflater;
    /**
     * Created fresh for each save in showOptionsDialog and set back to null by onSaveComplete.
     * DownloadTask.onPreExecute relies on it being assigned just before execute.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Display options used when loading thumbnails.
     */
    private DisplayImageOptions options = null;
    /**
     * One listener is shared by all rows. Each clickable view carries its adapter position as an
     * Integer tag, set in onBindViewHolder, and that tag selects the file.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        // This field lives as long as the listener and holds the file of the last tapped row.
        private PPDeviceFileDetailsModel selectedDetails;

        @Override
        public void onClick(View v) {
            // The tag must be an Integer position. Views are tagged in onBindViewHolder before
            // this listener is attached to them.
            int pos = (Integer) v.getTag();
            if(fileList != null) {
                selectedDetails = fileList.get(pos);
            }
            // Dispatches on the id of the clicked view. Every branch falls through to re-enabling
            // and refreshing the list at the end.
            switch (v.getId()) {
                case R.id.cb_video_fav:
                    CheckBox cb = (CheckBox) v;
                    // Favourite toggle: the box's new checked state is written to the row model
                    // and sent to DeviceHelper with action code 5 and the file id.
                    userAction = 5;
                    videoListOperation.setUserAction(userAction);
                    boolean isChecked = cb.isChecked();
                    // Kept on the row's file, which the delete path and the next bind read.
                    selectedDetails.isFavourite = isChecked;
                    fileManager.updateDeviceFile(managerTag,isChecked, selectedDetails.sId, userAction);
                    break;
                case R.id.rl_video_view:
                    // Intro row: the list is disabled and any current playback stopped before the
                    // intro video is played into the tapped container.
                    videoListOperation.setListEnabled(false);
                    videoListOperation.refreshList();
                    videoListOperation.stopPlayback();

                    // findViewById on a view that itself has this id returns that view, so
                    // videoContainer becomes the tapped frame.
                    videoContainer = (FrameLayout) v.findViewById(R.id.rl_video_view);
                    // Below API 14 the intro plays without consulting the player state.
                    if (sdkVersion < 14) {
                        if (videoListOperation.getDisplayMode() == 2) {
                            videoListOperation.playMedia(videoListOperation.getIntroVideoUrl(), 1, ".mp4", videoContainer);

                        }

                    } else {

                        // Starts the intro only when nothing is playing, paused, preparing or
                        // prepared, so a tap during playback does not restart it.
                        if (VideoPlayerStatus.currentState != VideoPlayerStatus.STATE_PLAYING && VideoPlayerStatus.currentState != VideoPlayerStatus.STATE_PAUSED
                                && VideoPlayerStatus.currentState != VideoPlayerStatus.STATE_PREPARING && VideoPlayerStatus.currentState != VideoPlayerStatus.STATE_PREPARED) {
                            if (videoListOperation.getDisplayMode() == 2) {
                                videoListOperation.playMedia(videoListOperation.getIntroVideoUrl(), 1, ".mp4", videoContainer);

                            }
                        }
                    }
                    break;
                // Tap on a file's screen area or thumbnail: the play icon is hidden and the
                // thumbnail background greyed before playback is requested in the row's video
                // container.
                case R.id.rl_video_screen:
                case R.id.iv_video:
                    videoListOperation.setListEnabled(false);
                    videoListOperation.refreshList();
                    videoListOperation.stopPlayback();
                    videoContainer = (FrameLayout) v.findViewById(R.id.rl_video_view);
                    thumbView = (ImageView) v.findViewById(R.id.iv_video);
                    playIcon = (ImageView) v.findViewById(R.id.iv_video_play);
                    playIcon.setVisibility(View.INVISIBLE);
                    if (thumbView != null) {
                        thumbView.setBackgroundColor(Color.parseColor("#e8e8e8"));
                    }
                    if (sdkVersion < 14) {


                        // The playback URL is the server URL, then /espapi/cloud/json/files/, then
                        // tempKey, a slash and the file id. For example, tempKey k1 and sId 42 end
                        // in /files/k1/42.
                        selectedFile = fileList.get(pos);
                        playUrl = PPApp.getServerUrl() + "/espapi/cloud/json/files/" + tempKey + "/" + selectedFile.sId;
                        userAction = 6;
                        videoListOperation.setUserAction(userAction);
                        // Type 1 is assumed when the file carries no sType.
                        mediaType = 1;

                        if (selectedFile.sType != null) {
                            mediaType = Integer.parseInt(selectedFile.sType);
                        }
                        videoListOperation.playMedia(playUrl, mediaType, selectedFile.sName, videoContainer);
                        // On old API levels an unviewed file is flagged as newly selected after
                        // playback has already been requested.
                        if (!selectedFile.isViewed) {
                            videoListOperation.setNewFileSelected(true);

                        }
                    } else {
                        // Same idle-player guard as the intro branch; with no list nothing
                        // happens.
                        if (VideoPlayerStatus.currentState != VideoPlayerStatus.STATE_PLAYING && VideoPlayerStatus.currentState != VideoPlayerStatus.STATE_PAUSED
                                && VideoPlayerStatus.currentState != VideoPlayerStatus.STATE_PREPARING && VideoPlayerStatus.currentState != VideoPlayerStatus.STATE_PREPARED) {
                            if (fileList != null) {
                                selectedFile = fileList.get(pos);
                                playUrl = PPApp.getServerUrl() + "/espapi/cloud/json/files/" + tempKey + "/" + selectedFile.sId;
                                Logger.logDebug("PPVideosPicsAdapter","play url 1 = "+playUrl);


                                userAction = 6;
                                videoListOperation.setUserAction(userAction);
                                if (selectedFile.sType != null) {
                                    mediaType = Integer.parseInt(selectedFile.sType);
                                }
                                // For an unviewed file, this branch hands the position, file and
                                // VideoListOperation to ViewedFileUpdater instead of calling
                                // playMedia. Only already-viewed files start playing directly
                                // here.
                                if (!selectedFile.isViewed) {
                                    videoListOperation.setNewFileSelected(true);
                                    new ViewedFileUpdater("PPVideoPicFragment",pos,selectedFile,videoListOperation);
                                } else {
                                    videoListOperation.setNewFileSelected(false);
                                    videoListOperation.playMedia(playUrl, mediaType, selectedFile.sName, videoContainer);
                                }
                            }

                        }
                    }
                    break;
                // Options button: mediaType is set from this row's sType, defaulting to 1, before
                // the dialog opens. showDeleteConfirm later reads that field for its title.
                case R.id.btn_video_option:
                    mediaType = 1;
                    if(selectedDetails.sType != null) {
                        mediaType = Integer.parseInt(selectedDetails.sType);
                    }
                    // Passes the whole list and the position, so the dialog looks up the file id
                    // only when an option is tapped.
                    showOptionsDialog(mediaType, fileList, pos, selectedDetails.isFavourite);
                    userAction = 10;
                    videoListOperation.setUserAction(userAction);
                    break;

            }
            // Runs after every case, so the list is re-enabled and refreshed even after the play
            // branches disabled it.
            videoListOperation.setListEnabled(true);
            videoListOperation.refreshList();
        }
    };
    private VideoListOperation videoListOperation;

    /**
     * <h2>DownloadTask()</h2>
     * Downloads a device file from the server into the app folder on external
     * storage while showing the download progress.
     */
    @SuppressWarnings("rawtypes")
    private class DownloadTask extends AsyncTask {

        /**
         * Set only after the target path passes the folder check. The cancel button and the catch
         * block delete it, and onSaveComplete toasts only when it is still set.
         */
        private File downloadedFile = null;
        /**
         * Name taken from the Content-Disposition header. onSaveComplete checks it for the word
         * video to choose the toast text.
         */
        private String fileName = null;

        @Override
        protected Object doInBackground(Object[] params) {
            // downloadFile returns null on every path, so success is judged by downloadedFile
            // rather than by this value.
            String img_url = downloadFile((String[]) params);
            return img_url;
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveComplete((String) result);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(Object[] values) {
            // Runs on the UI thread with the percentage string published by downloadFile.
            updateProgress((String[]) values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog must already be constructed here; showOptionsDialog creates it just
            // before execute.
            progressDialog.setMessage(context.getString(R.string.dlg_download_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);

            // Cancel button: dismisses the dialog, interrupts the task and removes any file
            // written so far.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // cancel(true) interrupts the worker thread, and AsyncTask then calls
                    // onCancelled instead of onPostExecute, so onSaveComplete does not run.
                    cancel(true);
                    if (downloadedFile != null) {
                        downloadedFile.delete();
                    }
                }
            });

            progressDialog.show();

        }

        /**
         * Background Thread
         */
        @SuppressWarnings("resource")
        protected String downloadFile(String... urlData) {
            HttpURLConnection c = null;
            try {
                URL url = new URL(urlData[0]);

                c = (HttpURLConnection) url.openConnection();
                c.setDoInput(true);
                c.connect();
                // Only a 200 response is saved. Any other code writes nothing, and onSaveComplete
                // then only dismisses the dialog.
                if (c.getResponseCode() == 200) {
                    int lenghtOfFile = c.getContentLength();

                    String disposition = c.getHeaderField("Content-Disposition");
                    // Takes the text after the first double quote and drops the last character.
                    // For example, attachment; filename="clip.mp4" yields clip.mp4.
                    fileName = disposition.substring(disposition.indexOf("\"") + 1, disposition.length() - 1);
                    if (!StringUtils.isEmpty(fileName)) {
                        // A name containing that brand word has it replaced by the app_name
                        // string.
                        if (fileName.contains("Presence")) {
                            fileName = fileName.replace("Presence", context.getString(R.string.app_name));
                        }
                    }
                    Logger.logDebug("test", "FileName = " + fileName);

                    // download the file
                    InputStream input = new BufferedInputStream(c.getInputStream(), 8192);
                    // Saves into a folder named after app_name at the external storage root. mkdir
                    // creates only that one level.
                    File directory = new File(Environment.getExternalStorageDirectory().toString() + "/" + context.getString(R.string.app_name));
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    File targetFile = new File(directory, fileName);
                    // The canonical path must lie inside the folder. A header name such as ../x
                    // resolves outside it, so the task throws and the catch block handles cleanup
                    // and dismissal.
                    if (!targetFile.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                        input.close();
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    downloadedFile = targetFile;
                    FileOutputStream output = new FileOutputStream(downloadedFile);

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    // Progress is cumulative bytes times 100 over the content length, in long
                    // arithmetic. For example, 512000 of 1024000 bytes publishes 50.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress(new String[]{"" + (int) ((total * 100) / lenghtOfFile)});
                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing files
                    output.close();
                    input.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("Error: ", e.getMessage());
                // A partly written file is removed, so onSaveComplete reports nothing as saved.
                if (downloadedFile != null) {
                    downloadedFile.delete();
                    downloadedFile = null;
                }
                progressDialog.dismiss();

            } finally {
                // The connection is released on success, on failure and on a non-200 response
                // alike.
                if (c != null) {
                    c.disconnect();
                }
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void updateProgress(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @SuppressWarnings("unused")
        protected void onSaveComplete(String file_url) {
            // Any exception from the dismissal is logged and ignored. The field is cleared in
            // finally, so the next save must create a new dialog.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                Logger.logError("PPVideosPicsAdapter", "Exeption" + e);

            } catch (Exception e) {
                Logger.logError("PPVideosPicsAdapter", "Exeption" + e);

            } finally {
                progressDialog = null;
            }

            // Toast wording depends on whether the file name contains video in any letter case.
            // The text shows the saved file's absolute path.
            if (downloadedFile != null) {
                if (fileName.toLowerCase().contains("video")) {
                    Toast.makeText(context, context.getString(R.string.saved_video) + " " + downloadedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(context, context.getString(R.string.saved_image) + " " + downloadedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Leaves fileList, fileManager and tempKey unset. With no list, getItemCount reports a single
     * row.
     */
    public VideoPicsAdapter(Context context, VideoListOperation videoListOperation  ) {
        this.context = context;
        this.inflater =  LayoutInflater.from(context);
        this.videoListOperation = videoListOperation;
    }

    /**
     * Copies detailsList into a new ArrayList, so later edits to the caller's list are not seen by
     * this adapter. tKey must be non-null, since new String(tKey) dereferences it.
     */
    public VideoPicsAdapter(Context context, List<PPDeviceFileDetailsModel> detailsList, String tKey, int actionTag, int syst, VideoListOperation listOps,
                             DeviceHelper fileManager, String mTag) {
        this.context = context;
        this.fileList = new ArrayList<>(detailsList);
        inflater =  LayoutInflater.from(context);
        this.tempKey = new String(tKey);
        this.userAction = actionTag;
        this.systemAction = syst;
        this.videoListOperation = listOps;
        this.fileManager = fileManager;
        this.managerTag = mTag;
    }

    @Override
    public VideoPicsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, intro or file, uses the same horizontal_item_view layout; viewType is only
        // logged.
        View view =inflater.inflate(R.layout.horizontal_item_view, parent, false);
        Logger.logDebug("PPVideosPicsAdapter","View type = "+viewType);
            return new VideoPicsAdapter.ItemViewHolder(view);

    }

    @Override
    public void onViewRecycled(VideoPicsAdapter.ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(VideoPicsAdapter.ItemViewHolder holder, final int position) {
        // Remembered for hideNewBadge.
        currentHolder=holder;
        // Screen metrics are read into a fresh object on every bind; the cast requires context to
        // be an Activity.
        displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Any progress shown through DialogHelper is dismissed once rows start binding.
        if (DialogHelper.isProgressShowing()) {

            DialogHelper.dismissProgress();

        }
        // Display mode 2 shows only the intro entry. Clicks go to viewContainer, and the new
        // badge, favourite box and options button are hidden.
        if(videoListOperation.getDisplayMode() == 2)
        {
                currentHolder.viewContainer.setTag(position);
                currentHolder.viewContainer.setOnClickListener(itemClickListener);
                currentHolder.nameText.setText(context.getString(R.string.getting_started_video));
                currentHolder.newIcon.setVisibility(View.GONE);
                currentHolder.favCheckBox.setVisibility(View.GONE);
                currentHolder.optionButton.setVisibility(View.GONE);
                currentHolder.screenContainer.setBackgroundColor(Color.parseColor("#e8e8e8"));

                // Uses the first intro thumbnail URL. A null array, a null entry or an empty
                // string falls back to the video_thumb drawable; otherwise buildThumbnailUrl
                // converts the URL.
                String[] gsThumbUrl = videoListOperation.getIntroThumbnailUrls();
                if (gsThumbUrl != null) {
                    if (gsThumbUrl[0] == null) {
                        currentHolder.viewContainer.setBackgroundResource(R.drawable.video_thumb);
                    } else {
                        if (gsThumbUrl[0].equals("")) {
                            currentHolder.viewContainer.setBackgroundResource(R.drawable.video_thumb);
                        } else {
                            imageLoader.displayImage(buildThumbnailUrl(gsThumbUrl[0]), currentHolder.thumbnail,options);
                        }
                    }
                } else {
                    currentHolder.viewContainer.setBackgroundResource(R.drawable.video_thumb);
                }

        }
        else
        {
            try {

                // Near the end of the list: ask for the next page of files
                if(getItemCount() - 20 == position && videoListOperation.getDisplayMode() != 3)
                {
                    fetchOffset = videoListOperation.getFetchOffset();
                    fetchCount = videoListOperation.getFetchCount();
                    // The next page offset is the current offset plus the page size; for example,
                    // 0 + 25 gives 25.
                    fetchOffset = fetchOffset+fetchCount;
                    videoListOperation.showLoading();
                    // System action 3 is passed to VideoListOperation alongside the loading
                    // indicator.
                    systemAction = 3;
                    videoListOperation.setSystemAction(systemAction);
                }

                // The row title is the description of the file's first device info entry.
                currentHolder.nameText.setText(fileList.get(position).deviceInfoList.get(0).sDescription);
                boolean isIncomplete = fileList.get(position).isIncomplete;
                boolean isThumbnail = fileList.get(position).isThumbnail;

                PPDeviceFileInfoModel m_DeviceFileInfoModel = fileManager.getDeviceFileInfo();

                // The thumbnail URL uses DeviceHelper's temp key and appends ?thumbnail= with the
                // file's isThumbnail flag. For example, it ends in /files/k1/42?thumbnail=true.
                String sThumbUrl = PPApp.getServerUrl() + "/espapi/cloud/json/files/" + m_DeviceFileInfoModel.sTempKey + "/" + fileList.get(position).sId + "?thumbnail=" + isThumbnail;
                Date date = null;
                String sInputFormat = null;
                // A creation date containing Z is parsed with a literal Z in UTC. Any other value
                // is parsed as carrying its own zone text.
                if (fileList.get(position).sCreationDate.contains("Z")) {
                    sInputFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                } else {
                    sInputFormat = "yyyy-MM-dd'T'HH:mm:ssz";
                }

                try {

                    SimpleDateFormat m_DateFormat = new SimpleDateFormat(sInputFormat);
                    if (sInputFormat.endsWith("'Z'")) {
                        m_DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    // A parse failure is only printed and leaves date null, and the relative-time
                    // label is then computed from null.
                    date = m_DateFormat.parse(fileList.get(position).sCreationDate);
                } catch (ParseException m_ParseException) {
                    m_ParseException.printStackTrace();
                }

                String formattedDate = null;
                try {

                    // Uses 12-hour output with am/pm when the user's time format is unset or
                    // equals 12; any other stored value gives 24-hour output. The output uses the
                    // device's default zone.
                    if (!(PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()) != null && !PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()).equals("12"))) {

                        SimpleDateFormat m_DateFormat = new SimpleDateFormat(sInputFormat);
                        if (sInputFormat.endsWith("'Z'")) {
                            m_DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h:mm:ss z a");
                        Date parsedDate = m_DateFormat.parse(fileList.get(position).sCreationDate);
                        formattedDate = sdf.format(parsedDate);
                    } else {

                        SimpleDateFormat m_DateFormat = new SimpleDateFormat(sInputFormat);
                        if (sInputFormat.endsWith("'Z'")) {
                            m_DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                        Date parsedDate = m_DateFormat.parse(fileList.get(position).sCreationDate);
                        formattedDate = sdf.format(parsedDate);
                    }
                } catch (ParseException m_ParseException) {
                    m_ParseException.printStackTrace();
                }

                // The relative time comes from AppUtils and the absolute time from the formatting
                // above.
                currentHolder.agoText.setText(AppUtils.getTimeAgo(date, context));
                currentHolder.dateText.setText(formattedDate);
                // The options button, favourite box and screen area get the position tag that the
                // click listener reads.
                currentHolder.optionButton.setTag(position);
                currentHolder.favCheckBox.setTag(position);
                currentHolder.screenContainer.setTag(position);
                currentHolder.optionButton.setOnClickListener(itemClickListener);
                currentHolder.favCheckBox.setOnClickListener(itemClickListener);
                currentHolder.screenContainer.setOnClickListener(itemClickListener);
                currentHolder.screenContainer.setBackgroundColor(Color.parseColor("#e8e8e8"));
                // Type 1 is a video and 2 a picture. Videos show the incomplete icon according to
                // isIncomplete. Pictures hide the play and incomplete icons and show the picture
                // tag. A null or other type leaves these views as the recycled row had them.
                if (fileList.get(position).sType != null) {
                    if (fileList.get(position).sType.equals("1")) {
                        // That means it is video
                        currentHolder.tagText.setVisibility(View.INVISIBLE);
                        if (fileList.get(position).isIncomplete) {
                            currentHolder.incompleteIcon.setVisibility(View.VISIBLE);
                        } else {
                            currentHolder.incompleteIcon.setVisibility(View.INVISIBLE);
                        }
                    } else if (fileList.get(position).sType.equals("2")) {
                        currentHolder.playButton.setVisibility(View.INVISIBLE);
                        currentHolder.incompleteIcon.setVisibility(View.INVISIBLE);
                        currentHolder.tagText.setVisibility(View.VISIBLE);
                        currentHolder.tagText.setText(context.getResources().getString(R.string.picture));
                    }
                }

                // The checkbox and new badge are set on every bind, so a recycled row does not
                // keep another file's state.
                if (fileList.get(position).isFavourite) {
                    currentHolder.favCheckBox.setChecked(true);
                } else {
                    currentHolder.favCheckBox.setChecked(false);
                }

                if (!fileList.get(position).isViewed) {
                    currentHolder.newIcon.setVisibility(View.VISIBLE);
                } else {
                    currentHolder.newIcon.setVisibility(View.GONE);
                }

                // Pre-loads the thumbnail. On success or failure, the callback replaces the shared
                // options with exact scaling, a video_thumb placeholder, and memory and disk
                // caching.
                imageLoader.loadImage(sThumbUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        Logger.logDebug("PPVideosPicsAdapter","onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        Logger.logDebug("PPVideosPicsAdapter","onLoadingFailed");
                        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
                                .showImageOnLoading(R.drawable.video_thumb).cacheInMemory(true).cacheOnDisk(true).build();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        Logger.logDebug("PPVideosPicsAdapter","onLoadingComplete");
                        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
                                .showImageOnLoading(R.drawable.video_thumb).cacheInMemory(true).cacheOnDisk(true).build();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        Logger.logDebug("PPVideosPicsAdapter","onLoadingCancelled");
                    }
                });

                // Uses whatever options hold at this moment. They stay null until a pre-load
                // callback has run, and later binds pick up the built options.
                imageLoader.displayImage(sThumbUrl, currentHolder.thumbnail, options);

            } catch (Exception e) {
                // Any failure while binding a file row is printed and leaves the row partly
                // filled.
                e.printStackTrace();
            }
        }

    }


    public void hideNewBadge(boolean status)
    {
      // Hides the new badge of the holder stored by the latest bind.
      ItemViewHolder holder=currentHolder;
        holder.newIcon.setVisibility(View.GONE);
    }

    @Override
    public long getItemId(int position) {
        // The intro row always has id 0, and file rows use their sId parsed as a long.
        if(videoListOperation.getDisplayMode() == 2)
        {
            return 0;
        }
        else
        {
            return Long.valueOf(fileList.get(position).sId);

        }
    }

    @Override
    public int getItemCount() {
        // Reports a single row when no list was given or in display mode 2; otherwise one row per
        // file.
        if(fileList != null && videoListOperation.getDisplayMode() != 2)
        {
            return fileList.size();
        }
        else{
            return 1;
        }
    }

    /**
     * Container of the last tapped play area, set by the click listener; it is null until such a
     * tap.
     */
    public FrameLayout getVideoContainer() {
        return videoContainer;
    }
    /**
     * Each created holder looks up its row views once; the ids belong to horizontal_item_view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public CheckBox favCheckBox = null;
        public ImageView newIcon = null;
        public TextView nameText = null;
        public FrameLayout viewContainer = null;
        public ImageView thumbnail = null;
        public ImageView playButton = null;
        public ImageView incompleteIcon = null;
        public TextView agoText = null;
        public TextView dateText = null;
        public TextView tagText = null;
        public Button optionButton = null;
        public RelativeLayout screenContainer = null;
        public TextView labelText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.labelText=(TextView)itemView.findViewById(R.id.text);

            favCheckBox = (CheckBox) itemView.findViewById(R.id.cb_video_fav);
            newIcon = (ImageView) itemView.findViewById(R.id.iv_video_new);
            nameText = (TextView) itemView.findViewById(R.id.tv_video_name);
            viewContainer = (FrameLayout) itemView.findViewById(R.id.rl_video_view);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_video);
            playButton = (ImageView) itemView.findViewById(R.id.iv_video_play);
            incompleteIcon = (ImageView) itemView.findViewById(R.id.iv_video_incomplete);
            agoText = (TextView) itemView.findViewById(R.id.tv_video_ago);
            dateText = (TextView) itemView.findViewById(R.id.tv_video_date);
            tagText = (TextView) itemView.findViewById(R.id.tv_video_pic_tag);
            optionButton = (Button) itemView.findViewById(R.id.btn_video_option);
            screenContainer = (RelativeLayout) itemView.findViewById(R.id.rl_video_screen);
        }

    }

    /**
     * Builds a YouTube mqdefault thumbnail address from the text after the first equals sign. For
     * example, watch?v=abc gives the id abc. With no equals sign, indexOf gives -1 and the whole
     * string is used.
     */
    private String buildThumbnailUrl(String sUrl)
    {
        int index = sUrl.indexOf("=");
        String sUrlPiece = sUrl.substring(index+1);
        String sThumbNailUrl = "http://img.youtube.com/vi/"+sUrlPiece+"/mqdefault.jpg";
        Logger.logDebug("PPVideosPicsAdapter","First time thumbnail URL = "+sThumbNailUrl);
        return sThumbNailUrl;
    }

    /**
     * Offers save, delete and cancel for the file at nIndex of detailsList, the row tapped.
     * mediaType 2 labels the save entry for an image and anything else for a video.
     * Row clicks are matched by label text, so the three labels must differ.
     */
    public void showOptionsDialog(final int mediaType,final List<PPDeviceFileDetailsModel> detailsList, final int nIndex, final boolean isfavorite) {

        // The dialog body is a list inflated from devicedialog_list, and tapping outside the
        // dialog cancels it.
        View v = LayoutInflater.from(context).inflate(R.layout.devicedialog_list, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);

        // Label order is save, delete, cancel. Clicks compare the tapped label against these same
        // strings.
        List<String> array = new ArrayList<String>();
        if (mediaType == 2) {
            array.add(context.getString(R.string.menu_image_save));
        } else {
            array.add(context.getString(R.string.menu_video_save));
        }
        array.add(context.getString(R.string.menu_video_delete));
        array.add(context.getString(R.string.menu_video_cancel));

        ListView listView = (ListView) v.findViewById(R.id.list_view);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.devicedialog_row, array) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row;
                Logger.logDebug("PPVideosPicsAdapter","DELETE INDET POSISTION = "+nIndex);
                final LabelHolder holder;
                // Device info is fetched for each row view, and its temp key builds the save URL.
                final PPDeviceFileInfoModel m_DeviceFileInfoModel = fileManager.getDeviceFileInfo();
                LayoutInflater inflater = (LayoutInflater) PPApp.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // When ListView passes a convertView, the row is reused and its TextView found
                // through the LabelHolder tag.
                if (convertView == null) {
                    row = inflater.inflate(R.layout.video_option_dialog_row, null);
                    holder = new LabelHolder();
                    holder.textView = (TextView) row.findViewById(R.id.tv_device);
                    row.setTag(holder);
                } else {
                    row = convertView;
                    holder = (LabelHolder) row.getTag();
                }
                holder.textView.setText(array.get(position));
                holder.textView.setSelected(true);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sSaveText = null;
                        if (mediaType == 2) {
                            sSaveText = context.getString(R.string.menu_image_save);
                        } else {
                            sSaveText = context.getString(R.string.menu_video_save);
                        }

                        // Without storage write permission, only the permission request with code
                        // 12 is made. The dialog stays open, and the user must tap again after
                        // granting.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);

                        } else {
                            // Save: a new ProgressDialog is assigned before execute, because
                            // onPreExecute configures and shows it.
                            if (array.get(position).equals(sSaveText)) {
                                String[] m_VideoData;
                                progressDialog = new ProgressDialog(context);
                                userAction = 11;
                                videoListOperation.setUserAction(userAction);
                                // The download URL is the server URL, then
                                // /espapi/cloud/json/files/, then the device temp key, a slash and
                                // the file's sId, with no thumbnail parameter.
                                String m_sUrl = PPApp.getServerUrl() + "/espapi/cloud/json/files/" +m_DeviceFileInfoModel.sTempKey + "/" + detailsList.get(nIndex).sId;
                                m_VideoData = new String[1];
                                m_VideoData[0] = m_sUrl;
                                new DownloadTask().execute(m_VideoData);
                            } else if (array.get(position).equals(context.getString(R.string.menu_video_delete))) {
                                try {
                                    userAction = 8;
                                    videoListOperation.setUserAction(userAction);
                                    // Confirmation is asked only for a favourite file; otherwise
                                    // the file is deleted at once.
                                    if (isfavorite) {
                                        showDeleteConfirm(detailsList, nIndex);
                                    } else {
                                        fileManager.deleteFile(managerTag,detailsList.get(nIndex).sId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (array.get(position).equals(context.getString(R.string.menu_video_cancel))) {


                                // Cancel only records action code 7 before the dialog closes.
                                userAction = 7;
                                videoListOperation.setUserAction(userAction);

                            }


                            // Closes the options dialog after any of the three choices once
                            // permission is held.
                            alert.dismiss();
                        }
                    }
                });


                return row;
            }

            class LabelHolder {
                TextView textView;
            }
        };
        listView.setAdapter(adapter);
        alert.show();
    }

    /**
     * The title is chosen by the mediaType field, which the options button tap set. The positive
     * button deletes the file through DeviceHelper, and the negative button only closes the
     * dialog.
     */
    private void showDeleteConfirm(final List<PPDeviceFileDetailsModel> detailsList,final int nIndex)
    {
        dialogBuilder = new AlertDialog.Builder(context);
        if (mediaType == 2) {
            dialogBuilder.setTitle(R.string.picture_fav_delete_confirmation_box_text);
        } else {
            dialogBuilder.setTitle(R.string.video_fav_delete_confirmation_box_text);
        }
        dialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the id at nIndex, read at confirm time from the list given to the
                // options dialog.
                fileManager.deleteFile(managerTag,detailsList.get(nIndex).sId);
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog confirmDialog = dialogBuilder.create();
        confirmDialog.show();
    }
}
