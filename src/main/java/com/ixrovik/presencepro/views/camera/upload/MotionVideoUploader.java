/*
 * Uploads one recorded motion clip to the server, first its thumbnail and then the video in
 * chunks, and reports the result to an UploadListener. setMedia reads the thumbnail and sends it
 * as request 800. When the thumbnail handler sees success, it opens the video with a FileChunker
 * and sends the first chunk as request 801. If the thumbnail model holds a nonzero fileRef, it
 * also posts the motion parameters as request 700. Each successful 801 reply sends the next chunk
 * until none remain; then both files are deleted, the upload is recorded in the app settings and
 * onUploadCompleted is called, while any failed step calls onUploadFailed.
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
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.models.PPDeviceUploadFileModel;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.settings.MotionParamsParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MotionVideoUploader
{
    /**
     * Sent as the TAG entry of every request body and used for the log lines.
     */
    private final static String TAG = MotionVideoUploader.class.getSimpleName();

    private UploadListener listener;
    private String videoPath, thumbnailPath;
    private FileChunker chunkReader;
    /**
     * duration stays -1 until setMedia succeeds and is sent as text in the first chunk. fileId is
     * copied from the thumbnail model's fileRef in uploadFirstChunk and sent with every later
     * chunk.
     */
    private int duration = -1, fileId = 0;
    /**
     * Counts the chunks after the first. uploadFirstChunk resets it to 0 and uploadNextChunk
     * pre-increments it, so the second chunk goes out with index 1 and the third with index 2.
     */
    private int chunkIndex = 0;

    /**
     * Each RequestManager is built on its own handler, and that handler's switch matches the
     * request code given to uploadFile: 800 for the thumbnail, 801 for the chunks.
     */
    private final Handler thumbHandler = new MotionThumbnailHandler(this);
    private final Handler videoHandler = new MotionUploadHandler(this);
    private RequestManager thumbUploader = new RequestManager(thumbHandler);
    private RequestManager videoUploader = new RequestManager(videoHandler);

    /**
     * thumbModel goes along with the thumbnail upload, and its fileRef is later read as the file
     * id for the video chunks and for the motion parameters.
     */
    private PPDeviceUploadFileModel videoModel, thumbModel;

    public MotionVideoUploader(UploadListener actor)
    {
        this.listener = actor;
        videoModel = new PPDeviceUploadFileModel();
        thumbModel = new PPDeviceUploadFileModel();
    }

    public String getThumbnailPath()
    {
        return thumbnailPath;
    }

    public String getVideoPath()
    {
        return videoPath;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setThumbnailPath(String path)
    {
        thumbnailPath = path;
    }

    /**
     * Starts the whole upload. openVideo and the chunk methods run later from the thumbnail
     * handler, using the paths and duration stored here.
     */
    public void setMedia(String picPath, String path, int second)
    {
        try
        {
            // The thumbnail is read before any field changes. If reading fails, nothing is sent,
            // the earlier paths and duration stay, and the listener is told the upload failed.
            byte[] thumbData = readFile(picPath);
            uploadThumbnail(thumbData);
            thumbnailPath = picPath;
            videoPath = path;
            duration = second;
        } catch (IOException e1)
        {
            e1.printStackTrace();
            Logger.logError(TAG, "Thumbnail Error: " + e1.getLocalizedMessage());
            listener.onUploadFailed();
        }
    }

    /**
     * Called by the thumbnail handler after a successful thumbnail reply. uploadFirstChunk catches
     * every exception, so a FileNotFoundException here can only come from the FileChunker
     * constructor, meaning the video file is missing.
     */
    public void openVideo()
    {
        try
        {
            // An empty path leaves chunkReader as it was, null if never set. The broad catch in
            // uploadFirstChunk then reports the failure to the listener.
            if (!TextUtils.isEmpty(videoPath))
                chunkReader = new FileChunker(videoPath);
            uploadFirstChunk();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            listener.onUploadFailed();
        }
    }

    /**
     * Posts the motion parameters as code 700. mediaType is "0" for a captured image and "1"
     * otherwise, and fileRef names the uploaded file. If a JSONException stops the build, the
     * request is still sent with whatever was set and an empty parameter list.
     */
    public void requestMotionParams(boolean isCaptureImage, String refFilId)
    {
        ArrayList<JSONObject> m_MotionParamsList = new ArrayList<>();
        JSONObject jsonObjForParams = new JSONObject();
        JSONObject jsonObjForPro = new JSONObject();

        String sDeviceId = PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId());

        try
        {
            jsonObjForPro.put("HostName", ServerConfig.getInstance().getServerUrl());
            jsonObjForPro.put("Port", ServerConfig.getInstance().getServerPort());
            jsonObjForPro.put("EspToken", PPApp.appSettings.getAuthToken());
            jsonObjForPro.put("DeviceId", sDeviceId);
            jsonObjForPro.put("Type", "motion");

            jsonObjForParams.put("videoCount", PPApp.appSettings.getVideoCount());
            jsonObjForParams.put("deviceModel", "" + AppUtils.getDeviceModel());
            jsonObjForParams.put("mediaType", (isCaptureImage ? "0" : "1"));
            jsonObjForParams.put("fileRef", refFilId);
            jsonObjForPro.put("TAG", TAG);

            m_MotionParamsList = MotionParamsParser.toParamsList(jsonObjForParams);
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        // The reply comes to the thumbnail handler, which has no case for 700, so nothing in this
        // class reacts to it.
        thumbUploader.putParams(700, jsonObjForPro, m_MotionParamsList);
    }

    /**
     * Sends the thumbnail bytes as code 800 with a fixed duration of "60" and incomplete set to
     * true, whatever the clip's real duration.
     */
    public void uploadThumbnail(byte[] m_data)
    {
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

    /**
     * Resets chunkIndex, reads the first chunk and sends it as code 801. newFileId carries the
     * thumbnail's fileRef, which ties the video to that record.
     */
    public void uploadFirstChunk()
    {
        chunkIndex = 0;
        String m_sDeviceId = PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId());

        try
        {
            fileId = thumbModel.fileRef;
            byte[] datas;

            datas = chunkReader.readBytes2();
            // chunks left after this one: the file is not complete yet
            boolean incomplete = chunkReader.getChunkCount() > 0;

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("EspToken", PPApp.appSettings.getAuthToken());
            jsonObj.put("proxyId", m_sDeviceId);
            jsonObj.put("deviceId", m_sDeviceId);
            jsonObj.put("duration", "" + duration);
            jsonObj.put("rotate", "0");
            jsonObj.put("ext", "mp4");
            jsonObj.put("incomplete", incomplete);
            jsonObj.put("thumbnail", false);
            jsonObj.put("newFileId", fileId);
            jsonObj.put("TAG", TAG);
            videoUploader.uploadFile(801, jsonObj, videoModel, datas);

        } catch (JSONException e)
        {
            e.printStackTrace();
            listener.onUploadFailed();
        } catch (IOException e)
        {
            e.printStackTrace();
            listener.onUploadFailed();
        } catch (Exception e)
        {
            e.printStackTrace();
            listener.onUploadFailed();
        }
    }

    /**
     * Sends a later chunk with fileId and the next index instead of the device and format fields
     * used for the first chunk. Only the video handler calls it, after the previous chunk's reply
     * succeeds.
     */
    public void uploadNextChunk()
    {
        String m_sDeviceId = PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId());
        try
        {
            byte[] datas;

            datas = chunkReader.readBytes2();
            // chunks left after this one: the file is not complete yet
            boolean incomplete = chunkReader.getChunkCount() > 0;

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("EspToken", PPApp.appSettings.getAuthToken());
            jsonObj.put("fileId", fileId);
            jsonObj.put("proxyId", m_sDeviceId);
            // With three chunks, the indexes are 0 for the first (implicit), then 1 and 2.
            jsonObj.put("index", ++chunkIndex);
            jsonObj.put("incomplete", incomplete);
            jsonObj.put("thumbnail", false);
            jsonObj.put("TAG", TAG);
            videoUploader.uploadFile(801, jsonObj, videoModel, datas);
        } catch (JSONException e)
        {
            e.printStackTrace();
            listener.onUploadFailed();
        } catch (IOException e)
        {
            e.printStackTrace();
            listener.onUploadFailed();
        }
    }

    /**
     * Handles the thumbnail reply, where arg1 == 1 means success, and starts the video phase.
     */
    private static class MotionThumbnailHandler extends WeakHandler<MotionVideoUploader>
    {
        public MotionThumbnailHandler(MotionVideoUploader owner)
        {
            super(owner);
        }

        @Override
        public void handleMessage(Message m_msg)
        {
            MotionVideoUploader wkRef = getOwner();

            switch (m_msg.what)
            {
                case 800:
                    if (m_msg.arg1 == 1)
                    {
                        // The video upload starts before the motion parameters are requested, so a
                        // zero fileRef skips only the parameter request, not the video.
                        wkRef.openVideo();

                        if (wkRef.thumbModel.fileRef != 0)
                            wkRef.requestMotionParams(false, String.valueOf(wkRef.thumbModel.fileRef));

                        Logger.logDebug(TAG, "REQ_POST_DEVICE_FILE_THUMBNAIL_UPLOADED");
                    } else // error logging
                    {
                        wkRef.listener.onUploadFailed();
                        Logger.logError(TAG, "REQ_POST_DEVICE_FILE_THUMBNAIL_ERROR");
                    }
                    break;

            }
        }
    }

    /**
     * Drives the chunk loop: each successful 801 reply sends the next chunk until the chunker
     * reports none left.
     */
    private static class MotionUploadHandler extends WeakHandler<MotionVideoUploader>
    {
        public MotionUploadHandler(MotionVideoUploader owner)
        {
            super(owner);
        }

        @Override
        public void handleMessage(Message m_msg)
        {
            MotionVideoUploader wkRef = getOwner();
            switch (m_msg.what)
            {
                case 801:
                    if (m_msg.arg1 == 1)
                    {
                        // getChunkCount is read after readBytes2, so it counts the chunks not yet
                        // read; 0 means the chunk just confirmed was the last one.
                        int numberOfChunk = wkRef.chunkReader.getChunkCount();

                        if (numberOfChunk != 0)
                        {
                            wkRef.uploadNextChunk();
                        } else
                        {
                            // Cleanup runs only once the last chunk is confirmed. A null
                            // thumbnailPath would make the File constructor throw a
                            // NullPointerException.
                            wkRef.deleteFile(wkRef.thumbnailPath);
                            wkRef.chunkReader.deleteFile();
                            PPApp.appSettings.onVideoUploaded();
                            wkRef.listener.onUploadCompleted();
                        }
                        Logger.logDebug(TAG, "REQ_POST_DEVICE_FILE_UPLOADED");
                    } else
                    {
                        // A failed chunk reply ends the upload with onUploadFailed, and no further
                        // chunks are sent.
                        wkRef.listener.onUploadFailed();
                    }
                    break;
            }
        }
    }

    // ====================  File I/O ====================
    private byte[] readFile(String path) throws IOException
    {
        // Opened outside the try: a missing file throws FileNotFoundException here, with nothing
        // open yet to close, and setMedia catches it as an IOException.
        FileInputStream fisFile = new FileInputStream(path);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads in 1024-byte blocks; an empty file gives an empty array.
        byte[] data = new byte[1024];

        byte[] toReturn;
        try
        {
            int read;
            while ((read = fisFile.read(data, 0, data.length)) != -1)
            {
                buffer.write(data, 0, read);
            }

            toReturn = buffer.toByteArray();
            buffer.flush();
            buffer.close();
        } finally
        {
            // Runs even if a read throws, so the input stream is always closed.
            fisFile.close();
        }

        return toReturn;
    }

    /**
     * Deletes the file only if it exists and ignores whether the delete succeeded.
     */
    private void deleteFile(String path)
    {
        File deleteFile = new File(path);
        if (deleteFile.exists())
        {
            deleteFile.delete();
        }
    }
}
