/*
 * Shows one storybook page for a device that failed to connect, asks the service once to permit
 * joining, and then polls until the device is connected before moving on to the next storybook.
 * The Story is passed through a static cache keyed by a Long id carried in the intent, so the
 * screen is launched through start. Two seconds after setup, pairing is scheduled. Replies to
 * request 151 either advance the flow or queue another device-list request five seconds later, and
 * a command reply also queues one. A page with action type 7 shows a button that opens a support
 * contact dialog, and the title-bar button advances immediately.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.DialogHelper;
import com.ixrovik.presencepro.storybook.StorybookState;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.session.StoryManager;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.settings.SoftLruCache;
import com.ixrovik.virtuoso.util.html.HtmlTemplateUtils;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.storybook.Page;
import com.ixrovik.virtuoso.models.storybook.Story;

import java.util.Locale;

public class PPDeviceConnectFailedActivity extends PPBaseCompatActivity implements ResponseListener {
    private static final String TAG = PPDeviceConnectFailedActivity.class.getSimpleName();
    /**
     * Static, so the story is still there between the start call and the new activity; the intent
     * carries only the Long id that addValue returns.
     */
    private static SoftLruCache<Story> storyCache = new SoftLruCache<>();

    @BindView(R.id.wv_oobe_detail)
    WebView m_detailWV;
    @BindView(R.id.tv_done)
    TextView m_DoneTV;

    private Story be;
    private Page page;

    /**
     * Both runnables are created once, on first use, and reused, so every schedule call posts the
     * same object.
     */
    private Runnable pairingRunnable = null;
    private Runnable statusRunnable = null;

    /**
     * Receives the service's replies and is also used to post the delayed pairing and status
     * runnables; onDestroy clears its queue.
     */
    private final ResponseHandler handler = new ResponseHandler(this);
    private final DeviceManager service = DeviceManager.getInstance();

    /**
     * Stores the story in the cache and launches this activity with the returned id.
     */
    public static void start(Context context, Story story) {
        Long storyId = storyCache.addValue(story);
        Intent intent = new Intent(context, PPDeviceConnectFailedActivity.class);
        intent.putExtra("StorybookStoryModel", storyId);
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
        // The title-bar button, labelled Close, calls proceedToNextStep, which picks the next
        // storybook before finishing.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceedToNextStep();
            }
        };
    }

    @Override
    protected String getRightButtonText() {
        return getString(R.string.button_close);
    }

    @Override
    protected void initViews() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("StorybookStoryModel")) {
            be = storyCache.getValue(extras.getLong("StorybookStoryModel"));
        }

        // Missing extras, or a cache lookup that returns null, end the screen here before any page
        // or view is touched.
        if (be == null) {
            finish();
            return;
        }
        setTitleText(be.getTitle());

        // Only the first page is shown; an empty page list would throw at this point.
        page = be.getPages().get(0);
        String content = HtmlTemplateUtils.applyTemplate(this, "content_template.html", page.getHtmlContent());
        m_detailWV.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);

        // Action type 7 is the only case that shows the done button, with the page's action text
        // as its label.
        if (page.getActionType() == 7) {
            m_DoneTV.setVisibility(View.VISIBLE);
            m_DoneTV.setText(page.getActionDesc());
        } else {
            m_DoneTV.setVisibility(View.GONE);
        }

        // Pairing begins two seconds after setup, and schedulePairing adds another second before
        // the request is sent.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                schedulePairing();
            }
        }, 2000);
    }

    @OnClick(R.id.tv_done)
    public void onDoneClicked(View view) {
        if (page.getActionType() == 7) {
            showContactDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered under TAG so the service delivers its replies here while the screen is in the
        // foreground.
        service.registerHandler(handler, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();

        service.unregisterHandler(TAG);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending pairing and status runnables so none of them fires after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showContactDialog() {
        String[] items = {"Email", "Website"};
        String title = String.format(getString(R.string.contact_support_message), be.getDeviceName());

        DialogHelper.showListDialogByTitle(this, items, title, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int whichButton) {
                // The indices follow the items array, where 0 is Email and 1 is Website; the
                // dialog is dismissed in either case.
                switch (whichButton) {
                    case 0:
                        emailSupport();
                        break;
                    case 1:
                        openSupportWebsite();
                        break;
                }

                dialog.dismiss();
            }
        });
    }

    private void emailSupport() {
        // The body is filled with the story's device name and the signed-in user's email address.
        String body = String.format("I've having trouble adding my %s to my account.\nMy username is '%s'.\n\nThe device model id is '%s'.",
                be.getDeviceName(), SessionManager.getInstance().getUserInfo().sUserEmail, be.getDeviceName());

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I am having trouble adding a device.");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.setData(Uri.parse("mailto:support@vendor.example"));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.choose_email_client)));
    }

    private void openSupportWebsite() {
        // The help URL path ends with the device's language code, for example en or de.
        Uri uri = Uri.parse(String.format("https://help.vendor.example/hc/%s", Locale.getDefault().getLanguage()));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(webIntent);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 151:
                // A connected device advances the flow; otherwise another check is queued, so
                // polling continues until the service reports a connection or the activity is
                // destroyed.
                if (service.isDeviceConnected())
                    proceedToNextStep();
                else
                    scheduleStatusCheck();
                Logger.logDebug(TAG, "=========== SUCCESS");
                break;

            // REQ_PUT_SEND_COMMAND
            case 171:
                scheduleStatusCheck();
                Logger.logDebug(TAG, "REQ_PUT_SEND_COMMAND");
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 151:
                // A failed request is retried on the same five-second schedule.
                scheduleStatusCheck();
                break;
        }
    }

    private void proceedToNextStep() {
        // Story 2 is tried first and story 4 only if it is absent; if neither exists, nothing is
        // started but the screen still finishes.
        Story nextStoryBook = StoryManager.getInstance().getStory(2);

        if (nextStoryBook != null) {
            PPDeviceInfoModel m = service.getActivatedDevice();
            // Without an activated device, the next screen gets an empty id and the story's own
            // device type. Otherwise the device's location, multi-space flag and spaces are first
            // copied into the shared StorybookState.
            if (m == null)
                PPDeviceConnectedActivity.start(this, nextStoryBook, "", be.getDeviceType());
            else {
                StorybookState.selectedIndex = m.nLocationId;
                StorybookState.changed = m.bEnableMultiSpaces;
                StorybookState.locations = m.getDeviceSpaces();
                PPDeviceConnectedActivity.start(this, nextStoryBook, m.sDeviceId, m.nDeviceType);
            }
        } else {
            nextStoryBook = StoryManager.getInstance().getStory(4);
            if (nextStoryBook != null) {
                nextStoryBook.setDeviceType(be.getDeviceType());
                PPDeviceInstallationActivity.start(this, nextStoryBook);
            }
        }

        // Runs in every branch, so this screen does not stay on the back stack after it advances.
        finish();
    }

    /**
     * Sends permitJoining = true after a short delay.
     */
    private void schedulePairing() {
        if (pairingRunnable == null) {
            pairingRunnable = new Runnable() {
                @Override
                public void run() {
                    setPermitJoining(true);
                }
            };
        }
        handler.postDelayed(pairingRunnable, 1000);
    }

    private void setPermitJoining(boolean pair) {
        String param = pair ? "true" : "false";
        Logger.logDebug(TAG, "REQ_PUT_DEVICE_PARAMETER: PAIRING SENT");
        // The request targets the location held in StorybookState.selectedLocationId.
        service.setParameter(TAG, "permitJoining", param, StorybookState.selectedLocationId);
    }

    private void scheduleStatusCheck() {
        if (statusRunnable == null) {
            statusRunnable = new Runnable() {
                @Override
                public void run() {
                    service.requestDeviceList(TAG);
                }
            };
        }
        // Each call queues one device-list request five seconds ahead.
        handler.postDelayed(statusRunnable, 5000);
    }
}
