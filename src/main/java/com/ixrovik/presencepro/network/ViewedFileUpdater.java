/*
 * Reports one device file as updated to the server from a background thread, starting as soon as
 * the object is built. Each constructor stores its arguments and immediately starts an
 * UpdateFileTask on the shared thread pool. The task calls DeviceHelper.updateDeviceFile with the
 * tag and the file's sId, then notifies the listener if one was given.
 */
package com.ixrovik.presencepro.network;

import android.os.AsyncTask;

import com.ixrovik.presencepro.alarms.VideoListOperation;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.models.PPDeviceFileDetailsModel;
import com.ixrovik.virtuoso.session.DeviceHelper;

public class ViewedFileUpdater {

    /**
     * The DeviceHelper instance is fetched when the updater is created and used later from the
     * background task.
     */
    private DeviceHelper fileManager = DeviceHelper.getInstance();
    private PPDeviceFileDetailsModel fileDetails;
    private int position = 0;
    private UpdateFileTask updateTask;
    private VideoListOperation listener;
    private String tag = null;

    public ViewedFileUpdater(String tag, int position, PPDeviceFileDetailsModel fileDetails) {
        this.position = position;
        this.fileDetails = fileDetails;
        this.tag = tag;
        updateTask = new UpdateFileTask();
        // THREAD_POOL_EXECUTOR lets several updaters run at the same time instead of queuing on
        // the serial executor that execute() uses.
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Logger.logDebug("PPVideoPicViewedFileUpdate", "PPVideoPicViewedFileUpdate");
    }

    /**
     * Same as the other constructor, plus a listener that is told when the update call returns.
     */
    public ViewedFileUpdater(String tag, int position, PPDeviceFileDetailsModel fileDetails, VideoListOperation listener) {
        this.position = position;
        this.fileDetails = fileDetails;
        this.tag = tag;
        this.listener = listener;
        updateTask = new UpdateFileTask();
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Logger.logDebug("PPVideoPicViewedFileUpdate", "PPVideoPicViewedFileUpdate");
    }


    private class UpdateFileTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return updateInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onUpdated(result);
        }

        protected Void updateInBackground(Void... params) {
            Logger.logDebug("PPVideoPicViewedFileUpdate", "doInBackground REQ_PUT_DEVICE_FILE_UPDATE");

            // The call's result is not checked. The listener is then called on the background
            // thread, not the main thread, and always with false.
            fileManager.updateDeviceFile(tag, true, fileDetails.sId, 6);
            if (listener != null) {
                listener.onFileUpdated(false);
            }

            return (null);
        }

        protected void onUpdated(Void result) {
            super.onPostExecute(result);
            if (updateTask != null) {
                // The task has already completed here, so cancel only marks it; clearing the field
                // drops the last reference the updater holds.
                updateTask.cancel(true);
                updateTask = null;
            }
        }
    }
}
