/*
 * Walks the user through a device setup story as swipeable pages, then starts the pairing route
 * that the story's pairing type selects. The Story reaches the activity through a static cache:
 * the intent carries only the cache key. PageAdapter builds each page from its HTML, an optional
 * QR bitmap and a bottom button, and the button's action type routes to onNextPressed,
 * handlePageAction or openWifiSetup. Device responses arrive through a ResponseHandler that is
 * registered with DeviceManager between onResume and onPause. Successes with ids 171 and 151 keep
 * posting 5-second device list queries until a paired or new device is reported, and then
 * navigateAfterPairing hands off and finishes.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.R2;
import com.ixrovik.presencepro.storybook.StorybookNavigator;
import com.ixrovik.presencepro.storybook.StorybookState;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.virtuoso.PPIndicatorBar;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.storybook.Page;
import com.ixrovik.virtuoso.models.storybook.Story;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.StoryManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.settings.SoftLruCache;
import com.ixrovik.virtuoso.util.html.HtmlTemplateUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

@SuppressWarnings({"ConstantConditions", "TryWithIdenticalCatches"})
public class PPDeviceOOBEActivity extends PPBaseCompatActivity implements ResponseListener {
    // Also used as the handler registration key with DeviceManager and as the tag passed to
    // setParameter and requestDeviceList.
    private static final String TAG = PPDeviceOOBEActivity.class.getSimpleName();

    // Static, so it outlives any single instance. launch stores the Story here, and initViews
    // looks it up by the Long key taken from the intent.
    private static SoftLruCache<Story> storyRegistry = new SoftLruCache<>();

    // The extra name "StorybookStoryModel" must match the one initViews reads, or the new screen
    // finishes at once.
    public static void launch(Context context, Story story) {
        Long id = storyRegistry.addValue(story);

        Intent intent = new Intent(context, PPDeviceOOBEActivity.class);
        intent.putExtra("StorybookStoryModel", id);
        context.startActivity(intent);
    }

    // Assigned by PPDeviceOOBEActivity_ViewBinding from R.id.vp_install.
    @BindView(R2.id.vp_install)
    ViewPager m_InstallVP;

    @BindView(R2.id.ib_indicator)
    PPIndicatorBar m_Indicator;

    private PageAdapter pageAdapter;
    private Story story;
    // Set to true only in openWifiSetup, for pairing type 32, and never reset.
    // navigateAfterPairing uses it to choose between the Wi-Fi paired device and the activated
    // device.
    private boolean usesWifiPairing;

    // Both tasks are created lazily and reused, so each schedule call reposts the same Runnable
    // object. onDestroy clears them by removing all of the handler's callbacks.
    private Runnable permitJoiningTask = null;
    private Runnable deviceQueryTask = null;

    // Delivers DeviceManager responses to onResponseSuccess and onResponseFailure, and also runs
    // this screen's delayed tasks.
    private final ResponseHandler handler = new ResponseHandler(this);
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    private final CameraService listenerManager = CameraService.getInstance();

    @Override
    protected View.OnClickListener createRightClickListener() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_storybook_device_storybook_flow;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initViews() {
        // If the extra is missing or the key is no longer in storyRegistry, story stays null and
        // the screen finishes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("StorybookStoryModel")) {
            story = storyRegistry.getValue(bundle.getLong("StorybookStoryModel"));
        }
        if (story == null) {
            finish();
            return;
        }

        setTitleText(story.getTitle());

        // The indicator has one dot per story page, and the page change listener below keeps it on
        // the selected page.
        m_Indicator.setIndicators(story.getPages().size());
        m_Indicator.setCurrentIndicator(0);
        pageAdapter = new PageAdapter(this);
        // setPages keeps the story's own list rather than a copy, so a bitmap that generateQrCode
        // sets on a Page is seen by the adapter.
        pageAdapter.setPages(story.getPages());
        m_InstallVP.setAdapter(pageAdapter);
        m_InstallVP.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                m_Indicator.setCurrentIndicator(position);
            }
        });

        // Paired with unregister in onDestroy.
        listenerManager.register(this);

        // Send cloud a pairing mode request
        if (story.getPairingType() == 8) {
            // The parameter request goes out after a 1000 ms delay through the handler, not
            // immediately.
            schedulePermitJoining();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the handler is registered under TAG only while the activity is
        // resumed.
        deviceManager.registerHandler(handler, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceManager.unregisterHandler(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending permit-joining or device query task so neither runs after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        listenerManager.unregister(this);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String errDesc) {
        switch (reqid) {
            case 171:
                Toast.makeText(this, "Pair command sent, wait for response.", Toast.LENGTH_SHORT).show();
                // Starts device list polling 5 seconds after the pair command succeeds.
                scheduleDeviceQuery();

                Logger.logDebug(TAG, "REQ_PUT_SEND_COMMAND");
                break;

            case 151:
                // If no new devices are available to us, schedule a device list update
                if (deviceManager.getWifiPairedDevice() == null && !deviceManager.hasNewDevices()) {
                    // Each empty result reposts the 5-second query, so polling continues until a
                    // device is reported or the handler is removed.
                    scheduleDeviceQuery();
                } else { // Otherwise, navigate
                    navigateAfterPairing();
                }

                Logger.logDebug(TAG, "=========== SUCCESS");
                break;

            default:
                break;
        }
    }

    // Failures are not handled, so a failed device list request does not post another query.
    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String errDesc) {

    }

    // Moves one page forward. On the last page it acts by pairing type instead: for example, with
    // 3 pages and current item 2, 2 < 2 is false and the type branch runs. Type 1 opens the camera
    // scan, and type 4 opens device setup with the OAuth app id passed as a string. Type 8 only
    // shows a toast, because permit joining was already sent from initViews. Other types do
    // nothing.
    private void onNextPressed() {
        if (m_InstallVP.getCurrentItem() < (pageAdapter.getCount() - 1)) {
            m_InstallVP.setCurrentItem(m_InstallVP.getCurrentItem() + 1);
        } else {
            if (story.getPairingType() == 1) {
                startActivity(new Intent(this, PPCameraScanActivity.class));
            } else if (story.getPairingType() == 4) {
                StorybookNavigator.getInstance().openDeviceSetup(this,
                        story.getTitle(),
                        String.valueOf(story.getOauthAppId()),
                        story.getDeviceType());
            } else if (story.getPairingType() == 8) {
                Toast.makeText(this, "Your gateway is trying to pair the device, please wait a moment.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Only action style 2 does anything, and that opens the connect-failed screen. The same style
    // gives the button its transparent look in instantiateItem.
    private void handlePageAction(Page item) {
        if (item.getActionStyle() == 2) {
            showConnectFailed();
        }
    }

    // The result comes back in onActivityResult under request code 4132, which must match the
    // check there.
    private void openWifiSetup() {
        if (story.getPairingType() == 32) {
            usesWifiPairing = true;
        }
        Intent intent = new Intent(this, PPDeviceChooseWifiActivity.class);
        intent.putExtra("EVO_DEVICE_PAIR_TYPE", story.getPairingType());
        intent.putExtra("EVO_DEVICE_TYPE", String.valueOf(story.getDeviceType()));

        startActivityForResult(intent, 4132);
    }

    // If story 2 exists, it opens the connected screen for the chosen device. If story 2 is
    // missing, it opens installation story 4 with this story's device type copied onto it.
    // finish() runs on every branch, even when no device or story was found.
    private void navigateAfterPairing() {
        Story successStory = StoryManager.getInstance().getStory(2);
        if (successStory != null) {
            PPDeviceInfoModel device;
            if (usesWifiPairing) {
                device = deviceManager.getWifiPairedDevice();
            } else {
                device = deviceManager.getActivatedDevice();
            }
            if (device != null) {
                // Writes the device's location and space settings into static StorybookState
                // before the connected screen starts.
                StorybookState.selectedIndex = device.nLocationId;
                StorybookState.changed = device.bEnableMultiSpaces;
                StorybookState.locations = device.getDeviceSpaces();
                PPDeviceConnectedActivity.start(this, successStory, device.sDeviceId, device.nDeviceType);
            } else {
                Toast.makeText(this, "Sorry, we don't find any new device", Toast.LENGTH_LONG).show();
            }
        } else {
            Story story = StoryManager.getInstance().getStory(4);
            if (story != null) {
                story.setDeviceType(this.story.getDeviceType());
                PPDeviceInstallationActivity.start(this, story);
            }
        }
        finish();
    }

    // Story 3 comes from StoryManager and is changed in place with this story's pairing type,
    // device type and name. If it is absent nothing happens.
    private void showConnectFailed() {
        Story staticStory = StoryManager.getInstance().getStory(3);

        if (staticStory != null) {
            staticStory.setPairingType(story.getPairingType());
            staticStory.setDeviceType(story.getDeviceType());
            staticStory.setDeviceName(story.getDeviceName());
            PPDeviceConnectFailedActivity.start(this, staticStory);
        }
    }

    // Called only for pairing type 8, from initViews.
    private void schedulePermitJoining() {
        if (permitJoiningTask == null) {
            permitJoiningTask = new Runnable() {
                public void run() {
                    sendPermitJoining(true);
                }
            };
        }
        handler.postDelayed(permitJoiningTask, 1000);
    }

    // Here it is only called with true. The location comes from StorybookState.selectedLocationId,
    // which must be set before the task fires.
    private void sendPermitJoining(boolean join) {
        String value = join ? "true" : "false";

        Logger.logDebug(TAG, "REQ_PUT_DEVICE_PARAMETER: PAIRING SENT");

        deviceManager.setParameter(TAG, "permitJoining", value, StorybookState.selectedLocationId);
    }

    // The Runnable only issues the request. The response comes back through onResponseSuccess with
    // id 151, which decides whether to post again.
    private void scheduleDeviceQuery() {
        if (deviceQueryTask == null) {
            deviceQueryTask = new Runnable() {
                public void run() {
                    deviceManager.requestDeviceList(TAG);
                }
            };
        }
        handler.postDelayed(deviceQueryTask, 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request 4132 are handled. Other results and codes are
        // ignored.
        if (RESULT_OK == resultCode) {
            if (requestCode == 4132) {
                String qr = data.getStringExtra("QRCode");
                // For type 32, the returned code is drawn onto the next page and the pager
                // advances to it. notifyDataSetChanged then rebuilds the pages, because the
                // neighbouring page view was already built without the bitmap.
                if (story.getPairingType() == 32) {
                    Page item = pageAdapter.getPage(m_InstallVP.getCurrentItem() + 1);
                    generateQrCode(qr, item);

                    onNextPressed();
                    pageAdapter.notifyDataSetChanged();
                }
                // The device query is posted for any successful Wi-Fi setup result, not only for
                // type 32.
                scheduleDeviceQuery();
            }
        }
    }

    // Renders a 480x480 QR code with zero margin into an ARGB bitmap stored on the page. Pixels
    // are laid out row by row at index y*width+x. For example, with width 480, the pixel at x=5,
    // y=2 goes to index 965. If encoding fails, the stack trace is printed and the page bitmap is
    // left unchanged.
    private void generateQrCode(String qr, Page item) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix result = writer.encode(qr, BarcodeFormat.QR_CODE, 480, 480, hints);
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            item.setBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    // Page views are kept on a stack when the pager drops them and are reused for later pages.
    private class PageAdapter extends PagerAdapter {
        private List<Page> pages = new ArrayList<>();

        private LayoutInflater inflater;
        private Stack<View> recycledViews = new Stack<>();

        public PageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public Page getPage(int position) {
            return pages.get(position);
        }

        /**
         * POSITION_NONE marks every page as stale on notifyDataSetChanged, so instantiateItem runs
         * again and picks up new bitmaps.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void setPages(List<Page> items) {
            this.pages = items;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the page key, so identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // The removed view goes onto the stack that obtainView takes from first.
            recycledViews.push(view);
        }

        /**
         * A view may come from another page, so every property is reset on each call: button
         * colours, text, QR visibility, click listener and HTML. This keeps the previous page's
         * state from showing through.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = obtainView();
            final Page item = pages.get(position);

            ImageView qrCodeIV = (ImageView) view.findViewById(R.id.iv_qrcode);
            final WebView detailWV = (WebView) view.findViewById(R.id.wv_oobe_detail);
            final TextView buttonTV = (TextView) view.findViewById(R.id.tv_bottom);

            String actionDesc = item.getActionDesc();
            if (item.getActionStyle() == 2) {
                buttonTV.setBackgroundResource(R.color.color_transprent);
                buttonTV.setTextColor(getResources().getColor(R.color.people_power_green));
            } else {
                buttonTV.setTextColor(getResources().getColor(R.color.dark_blue));
                buttonTV.setBackgroundResource(R.drawable.btn_selector_green);
            }

            // A null or empty description falls back to the Next label.
            if (TextUtils.isEmpty(actionDesc)) {
                buttonTV.setText(R.string.button_next);
            } else {
                buttonTV.setText(actionDesc);
            }

            if (item.getBitmap() != null) {
                qrCodeIV.setImageBitmap(item.getBitmap());
                qrCodeIV.setVisibility(View.VISIBLE);
            } else {
                qrCodeIV.setVisibility(View.GONE);
            }

            buttonTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only action types 0, 1 and 6 react. Any other type leaves the button without
                    // effect.
                    switch (item.getActionType()) {
                        case 0:
                            onNextPressed();
                            break;
                        case 1:
                            handlePageAction(item);
                            break;

                        case 6:
                            openWifiSetup();
                            break;

                        default:
                            break;
                    }
                }
            });

            String html = HtmlTemplateUtils.applyTemplate(PPDeviceOOBEActivity.this, "content_template.html", item.getHtmlContent());
            // With the android_asset base URL, relative references in the templated HTML resolve
            // against the app's assets.
            detailWV.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

            container.addView(view);
            return view;
        }

        private View obtainView() {
            View view;
            if (recycledViews.isEmpty()) {
                // Inflated without a parent; instantiateItem attaches it with addView.
                view = inflater.inflate(R.layout.view_storybook_flow, null, false);
            } else {
                view = recycledViews.pop();
            }
            return view;
        }
    }

}
