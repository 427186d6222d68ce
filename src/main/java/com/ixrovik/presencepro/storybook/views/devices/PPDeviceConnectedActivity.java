/*
 * Shows the first page of a storybook once a device has connected. The done button opens the
 * name-edit screen in setup mode, passing on the device id and type this screen was launched with.
 * As on the failure screen, the story travels through a static cache keyed by a Long id, so start
 * is the way to launch it.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.SoftLruCache;
import com.ixrovik.virtuoso.util.html.HtmlTemplateUtils;
import com.ixrovik.virtuoso.models.storybook.Story;

public class PPDeviceConnectedActivity extends PPBaseCompatActivity {
    private static SoftLruCache<Story> storyCache = new SoftLruCache<>();

    @BindView(R.id.wv_oobe_detail)
    WebView m_detailWV;
    @BindView(R.id.tv_done)
    TextView m_DoneTV;

    private Story story;
    private String deviceId;
    private int deviceType;

    /**
     * Registered with this activity in initViews and unregistered in onDestroy.
     */
    private final CameraService notifier = CameraService.getInstance();

    public static void start(Context context, Story story, String deviceId, int deviceType) {
        Long storyId = storyCache.addValue(story);
        Intent intent = new Intent(context, PPDeviceConnectedActivity.class);
        intent.putExtra("StorybookStoryModel", storyId);
        intent.putExtra("EVO_DEVICE_ID", deviceId);
        intent.putExtra("EVO_DEVICE_TYPE", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_storybook_device_storybook_single;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected View.OnClickListener createRightClickListener() {
        return null;
    }

    @Override
    protected void initViews() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("StorybookStoryModel")) {
            story = storyCache.getValue(extras.getLong("StorybookStoryModel"));
            // The id and type are read only when the story id is present; a missing type extra
            // reads as 0.
            deviceId = extras.getString("EVO_DEVICE_ID");
            deviceType = extras.getInt("EVO_DEVICE_TYPE");
        }

        // A missing story, or one no longer in the cache, closes the screen before the views are
        // filled.
        if (story == null) {
            finish();
            return;
        }
        setTitleText(story.getTitle());

        String content = HtmlTemplateUtils.applyTemplate(this, "content_template.html", story.getPages().get(0).getHtmlContent());
        m_detailWV.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);

        m_DoneTV.setText(R.string.button_next);
        notifier.register(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        notifier.unregister(this);
    }

    @OnClick(R.id.tv_done)
    public void onDoneClicked(View view) {
        // This screen stays open underneath. The name editor receives the device id, the type and
        // a flag that marks the setup flow.
        Intent intent = new Intent(this, PPDeviceNameEditActivity.class);
        intent.putExtra("EVO_DEVICE_ID", deviceId);
        intent.putExtra("EVO_DEVICE_TYPE", deviceType);
        intent.putExtra("EVO_DEVICE_IS_OOBE", true);
        startActivity(intent);
    }
}
