/*
 * Uploads queued pairs of thumbnail and video one at a time on a background worker thread,
 * retrying failed steps. enqueue stores a pair, and the worker waits until it is idle and the
 * queue has an entry. processVideo then reads the thumbnail at the head and sends it as request
 * 800. A successful thumbnail reply opens the video with a FileChunker and sends chunks as request
 * 801, one per successful reply, until none remain; then the files are deleted, the entry removed
 * and the worker resumed. Failures either resume the worker, which restarts the same entry from
 * its thumbnail, or park it with markRetry until the next enqueue.
 */
package com.ixrovik.presencepro.views.camera.upload;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.util.FileChunker;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.util.WeakHandler;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.models.PPDeviceUploadFileModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoUploader
{
    private final static String TAG = VideoUploader.class.getSimpleName();

    /**
     * videoPath holds the thumbnail path taken from the queue head and is the key for queue
     * lookups. videoId holds the matching video path that getVideoPath returns.
     */
    private String videoPath, videoId;
    private FileChunker chunkReader;
    /**
     * duration is looked up in the queue under the video path. fileId is copied from the thumbnail
     * model and sent with every later chunk.
     */
    private int duration, fileId;
    /**
     * Reset to 0 by uploadFirstChunk and pre-incremented for each later chunk.
     */
    private int chunkIndex = 0;

    private final Handler thumbHandler = new ThumbnailUploadHandler(this);
    private final Handler videoHandler = new ChunkUploadHandler(this);
    private RequestManager thumbUploader = new RequestManager(thumbHandler);
    private RequestManager videoUploader = new RequestManager(videoHandler);

    private PPDeviceUploadFileModel videoModel, thumbModel;
    private UploadQueue queue;
    private UploadWorker worker;
    /**
     * Handler callbacks call resume on the worker to release the next upload, or the retry of the
     * current one.
     */
    private Thread workerThread;

    /**
     * Starts the worker thread at once. With the queue empty, it blocks in waitIfBusy until the
     * first enqueue.
     */
    public VideoUploader()
    {
        videoModel = new PPDeviceUploadFileModel();
        thumbModel = new PPDeviceUploadFileModel();
        queue = new FileUploadQueue();
        worker = new UploadWorker();
        workerThread = new Thread(worker);
        workerThread.start();
    }

    /**
     * Sets the stop flag first, then interrupts, so a worker blocked in wait returns, sees the
     * flag and leaves run.
     */
    public void stop()
    {
        worker.setStopped(true);
        workerThread.interrupt();
    }

    public void enqueue(String thumbPath, String path, int second)
    {
        // Emptiness is read before inserting, so only the first entry wakes the worker. Later
        // entries are picked up when the current upload finishes and calls resume. Under the
        // worker's lock, so the worker can't take the entry before this wake-up, which would then
        // start the same file a second time.
        synchronized (worker) {
            boolean isEmpty = queue.isEmpty();
            queue.putVideoPath(thumbPath, path);
            queue.putDuration(path, second);

            if (isEmpty || worker.isRetrying())
                worker.resume();
        }
    }

    /**
     * Runs on the worker thread, with path being the thumbnail at the queue head. The entry stays
     * queued while it uploads; only completion or giving up removes it, which is how a resumed
     * worker retries the same file.
     */
    private void processVideo(String path) {
        try
        {
            byte[] thumbData = readFile(path);
            videoPath = path;
            videoId = queue.getVideoPath(videoPath);
            duration = queue.getDuration(videoId);
            uploadThumbnail(thumbData);
        } catch (IOException e1)
        {
            e1.printStackTrace();
            Logger.logError(TAG, "Thumbnail Error: " + e1.getLocalizedMessage());
            // A thumbnail that can't be read drops its entry and resumes the worker, so one bad
            // file doesn't hold up the queue.
            String video = queue.getVideoPath(path);
            queue.removeThumbnailPath(path);
            queue.removeVideoPath(video);
            worker.resume();
        }
    }

    /**
     * Called by the thumbnail handler with the video path. A missing video file drops the entry
     * and moves the worker on to the next one.
     */
    private void openChunkReader(String path)
    {
        try
        {
            if (!TextUtils.isEmpty(path)) {
                chunkReader = new FileChunker(path);
            }
            uploadFirstChunk();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            queue.removeThumbnailPath(videoPath);
            queue.removeVideoPath(videoId);
            worker.resume();
        }
    }

    private  class UploadWorker implements Runnable
    {
        /**
         * busy is set when an entry starts and cleared by resume. retrying marks a worker parked
         * after repeated failures, which enqueue checks so it can wake it.
         */
        private boolean stopped, busy, retrying;

        public UploadWorker()
        {
            stopped = false;
            busy = false;
            retrying = false;
        }

        public void setStopped(boolean isStop)
        {
            stopped = isStop;
        }

        /**
         * Waits only if an upload is running or nothing is queued. A resume that comes while the
         * worker is still running is not lost: busy is already false, so the next call skips the
         * wait.
         */
        public synchronized void waitIfBusy() {
            if (busy || queue.isEmpty())
            {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // woken by stop()
                }
            }
        }

        /**
         * Called when an entry finishes, is dropped, or should be tried again. Callers that give
         * up on an entry remove it first, so resuming without removing it restarts the same file.
         */
        public synchronized void resume() {
            retrying = false;
            busy = false;
            notify();
        }

        /**
         * Leaves busy set, so the worker keeps waiting; only a resume, reached from enqueue
         * through isRetrying, releases it.
         */
        public void markRetry()
        {
            retrying = true;
        }

        public boolean isRetrying()
        {
            return retrying;
        }

        @Override
        public void run()
        {
            while (!stopped)
            {
                waitIfBusy();
                if (stopped)
                    break;

                // After a wake-up with an empty queue, the peek returns null and the loop waits
                // again.
                String data = queue.peekThumbnailPath();
                if (data != null)
                {
                    // Set before processVideo, so a wake-up that comes without a resume makes the
                    // worker wait instead of starting the head entry a second time.
                    busy = true;
                    processVideo(data);
                }
            }
        }
    }

    /**
     * Sends the thumbnail as code 800 with a fixed duration of "60", whatever the queued duration
     * is.
     */
    private void uploadThumbnail(byte[] m_data) {
        String m_sDeviceId = PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId());
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("EspToken", PPApp.appSettings.getAuthToken());
            jsonObj.put("proxyId", m_sDeviceId);
            jsonObj.put("deviceId", m_sDeviceId);
            jsonObj.put("duration", "60");
            jsonObj.put("ext", "mp4");
            jsonObj.put("incomplete", true);
            jsonObj.put("thumbnail", true);
            jsonObj.put("TAG", TAG);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        thumbUploader.uploadFile(800, jsonObj, thumbModel, m_data);
    }

    private  static class ThumbnailUploadHandler extends WeakHandler<VideoUploader>
    {
        /**
         * Counts thumbnail failures across files and is reset only by a successful thumbnail
         * reply.
         */
        private int retryCount;

        public ThumbnailUploadHandler(VideoUploader owner)
        {
            super(owner);
            retryCount = 0;
        }

        @Override
        public void handleMessage(Message m_msg)
        {
            VideoUploader wkRef = getOwner();
            switch (m_msg.what) {
                case 800:
                    if (m_msg.arg1 == 1)
                    {
                        retryCount = 0;
                        // videoPath holds the thumbnail path, so this lookup gives the video file
                        // to chunk.
                        wkRef.openChunkReader(wkRef.queue.getVideoPath(wkRef.videoPath));
                        Logger.logDebug(TAG, "REQ_POST_DEVICE_FILE_THUMBNAIL_UPLOADED");
                    } else // error logging
                    {
                        // Pre-increment: failures 1 to 4 resume the worker and resend the same
                        // thumbnail, and the fifth parks it. The count isn't reset when parked, so
                        // after that every failure parks at once until a thumbnail succeeds.
                        if (++retryCount < 5)
                            wkRef.worker.resume();
                        else
                            wkRef.worker.markRetry();

                        Logger.logError(TAG, "REQ_POST_DEVICE_FILE_THUMBNAIL_ERROR");
                    }
                    break;
            }
        }
    }

    /**
     * Reads the first chunk and sends it as code 801, with newFileId set to the thumbnail's
     * fileRef.
     */
    private void uploadFirstChunk() {
        chunkIndex = 0;
        String m_sDeviceId = PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId());

        try {
            fileId = thumbModel.fileRef;
            byte[] datas;

            datas = chunkReader.readBytes2();
            // chunks left after this one: the file is not complete yet
            boolean incomplete = chunkReader.getChunkCount() > 0;

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("EspToken", PPApp.appSettings.getAuthToken());
            jsonObj.put("proxyId", m_sDeviceId);
            jsonObj.put("deviceId", m_sDeviceId);
            jsonObj.put("duration", "" + duration );
            jsonObj.put("rotate", "0");
            jsonObj.put("ext", "mp4");
            jsonObj.put("incomplete", incomplete);
            jsonObj.put("thumbnail", false);
            jsonObj.put("newFileId", fileId);
            jsonObj.put("TAG", TAG);
            videoUploader.uploadFile(801, jsonObj, videoModel, datas);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A read error is posted to the chunk handler as a failed reply, so it goes through
            // the same retry counting as a failed upload.
            videoHandler.obtainMessage(801, 0, 0).sendToTarget();
        }
    }

    /**
     * Sends a later chunk with fileId and the next index. Only ChunkUploadHandler calls it, after
     * a successful reply.
     */
    public void uploadNextChunk() {
        String m_sDeviceId = PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId());
        try {
            byte[] datas;

            datas = chunkReader.readBytes2();
            // chunks left after this one: the file is not complete yet
            boolean incomplete = chunkReader.getChunkCount() > 0;

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("EspToken", PPApp.appSettings.getAuthToken());
            jsonObj.put("fileId", fileId);
            jsonObj.put("proxyId", m_sDeviceId);
            jsonObj.put("index", ++chunkIndex);
            jsonObj.put("incomplete", incomplete);
            jsonObj.put("thumbnail", false);
            jsonObj.put("TAG", TAG);
            videoUploader.uploadFile(801, jsonObj, videoModel, datas);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            videoHandler.obtainMessage(801, 0, 0).sendToTarget();
        }
    }

    private  static class ChunkUploadHandler extends WeakHandler<VideoUploader>
    {
        /**
         * Counts chunk failures across files and is reset only when a file completes.
         */
        private int retryCount;

        public ChunkUploadHandler(VideoUploader owner)
        {
            super(owner);
            retryCount =0;
        }

        @Override
        public void handleMessage(Message m_msg)
        {
            VideoUploader wkRef = getOwner();
            switch (m_msg.what) {
                case 801:
                    if (m_msg.arg1 == 1)
                    {
                        // Counts the chunks not yet read; 0 means the chunk just confirmed was the
                        // last one.
                        int numberOfChunk = wkRef.chunkReader.getChunkCount();

                        if (numberOfChunk != 0)
                        {
                            Logger.logDebug(TAG, "Number of chunk != 0");
                            wkRef.uploadNextChunk();
                        } else {
                            //remove thumbnail
                            wkRef.deleteFile(wkRef.videoPath);

                            //remove video
                            wkRef.chunkReader.deleteFile();

                            PPApp.appSettings.onVideoUploaded();

                            // The entry is removed only now, after the last chunk is confirmed;
                            // resume then lets the worker take the next head entry.
                            wkRef.queue.removeThumbnailPath(wkRef.videoPath);
                            wkRef.queue.removeVideoPath(wkRef.videoId);
                            retryCount = 0;
                            wkRef.worker.resume();
                        }
                        Logger.logDebug(TAG, "REQ_POST_DEVICE_FILE_UPLOADED");
                    } else
                    {
                        // Post-increment: the first two failures restart the file from its
                        // thumbnail, and the third parks the worker. The count resets when a file
                        // completes.
                        if (retryCount++ < 2)
                            wkRef.worker.resume();
                        else
                            wkRef.worker.markRetry();
                    }
                    break;
            }
        }
    }

    // ====================  File I/O ====================
    private byte[] readFile(String path) throws IOException
    {
        // A missing file throws here, before the try, and processVideo drops that entry.
        FileInputStream fisFile = new FileInputStream(path);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads in 1024-byte blocks; an empty file gives an empty array, and the stream is closed
        // in the finally block even if a read throws.
        byte[] data = new byte[1024];

        byte[] toReturn;
        try {
            int read;
            while ((read = fisFile.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, read);
            }

            toReturn = buffer.toByteArray();
            buffer.flush();
            buffer.close();
        } finally {
            fisFile.close();
        }

        return toReturn;
    }

    /**
     * Deletes the file only if it exists and ignores whether the delete succeeded. A null path
     * would make the File constructor throw a NullPointerException.
     */
    private void deleteFile(String path)
    {
        File deleteFile = new File(path);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }
}
