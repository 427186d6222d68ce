package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.CloudTestBase;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPDeviceFileDetailsModel;
import com.ixrovik.virtuoso.models.PPDeviceUploadFileModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import org.junit.Test;

import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ParameterAndFilesTest extends CloudTestBase {

    @Test
    public void propertyWrittenIsReadBack() {
        signUp("pia@example.com", "secret-password");
        ParameterManager parameters = ParameterManager.getInstance();

        parameters.updateUserProperty("props", "user-time", "24");
        assertEquals(1, await(parameters, "props").arg1);
        parameters.requestUserProperty("props", "user-time");
        assertEquals("24", await(parameters, "props").obj);
        parameters.requestParameters("props");
        assertEquals(1, await(parameters, "props").arg1);
        assertEquals("24", parameters.getPreference("ppc.api.user-time"));
    }

    @Test
    public void uploadedFileIsListedThenDeleted() {
        signUp("fay@example.com", "secret-password");
        Recorder recorder = new Recorder();
        RequestManager uploader = new RequestManager(new ResponseHandler(recorder));
        PPDeviceUploadFileModel model = new PPDeviceUploadFileModel();
        uploader.uploadFile(800, upload("deviceId", "cam::1", "ext", "mp4", "incomplete", true, "thumbnail", true), model, new byte[]{1, 2});
        assertEquals(1, await(recorder).arg1);
        recorder.last = null;
        uploader.uploadFile(801, upload("deviceId", "cam::1", "newFileId", model.fileRef, "incomplete", false, "thumbnail", false), model, new byte[]{3});
        assertEquals(1, await(recorder).arg1);

        DeviceHelper files = DeviceHelper.getInstance();
        files.requestFileList("files", "2", "false", "0", null, null);
        assertEquals(1, await(files, "files").arg1);
        assertEquals(1, files.getDeviceFileInfo().fileList.size());
        PPDeviceFileDetailsModel file = files.getDeviceFileInfo().fileList.get(0);
        assertEquals(String.valueOf(model.fileRef), file.sId);
        assertFalse(file.isIncomplete);

        files.deleteFile("files", file.sId);
        assertEquals(1, await(files, "files").arg1);
        files.requestFileList("files", "2", "false", "0", null, null);
        assertEquals(1, await(files, "files").arg1);
        assertTrue(files.getDeviceFileInfo().fileList.isEmpty());
    }

    @Test
    public void cloudSettingsGiveTheDeviceIoHost() {
        signUp("sam@example.com", "secret-password");
        ServerConfig config = ServerConfig.getInstance();

        config.requestCloudSettings("settings", "phone::1", null);
        assertEquals(1, await(config, "settings").arg1);
        URI cloudUrl = URI.create(cloud.url());
        assertEquals("http://" + cloudUrl.getHost(), config.getServerUrl());
        assertEquals(String.valueOf(cloudUrl.getPort()), config.getServerPort());
    }

    private static JSONObject upload(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        json.put("TAG", "upload");
        return json;
    }
}
