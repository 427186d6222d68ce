package com.ixrovik.presencepro.storybook.views.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.storybook.StorybookState;
import com.ixrovik.presencepro.views.devices.PPThirdpartyApplicationsWebViewActivity;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.StoryManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ways into the storybook flow: the legacy catalogue's products without a screen of their
 * own, and a maker's authorization page (jobs A1, A12, A13, A14).
 */
@Config(qualifiers = "w480dp-h1280dp") // the whole catalogue on screen
public class StorybookEntryTest extends AppTestBase {

    private DeviceManager devices;

    @Before
    public void signIn() {
        StorybookState.category = "presence";
        DeviceManager.clearInstance(); // the device list of an earlier test's user
        signUp("entry@example.com", "Secret123!");
        devices = DeviceManager.getInstance();
    }

    @Test
    public void legacyCatalogueOpensTheStorybookForAProductWithoutItsOwnScreen() {
        final com.ixrovik.presencepro.views.devices.PPAddDeviceActivity legacy =
                launch(com.ixrovik.presencepro.views.devices.PPAddDeviceActivity.class);
        waitUntil("the products", () -> shows(legacy.getWindow().getDecorView(), "Add an Entry Sensor"));

        rowWith((ViewGroup) legacy.findViewById(R.id.lv_add_device), "Add an Entry Sensor").performClick();
        assertEquals(PPAddDeviceActivity.class.getName(), nextScreen(legacy).getComponent().getClassName());
    }

    @Test
    public void aLinkedModelOpensItsMakersAuthorizationPage() {
        PPAddDeviceActivity catalogue = defaultCatalogue();

        rowWith((ViewGroup) catalogue.findViewById(R.id.rv_devices), "Cloud light").performClick();
        Intent next = nextScreen(catalogue);
        assertEquals(PPThirdpartyApplicationsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cloud light", next.getStringExtra("title"));
        assertEquals("101", next.getStringExtra("id"));
        assertEquals(10036, next.getIntExtra("EVO_DEVICE_TYPE", -1));
    }

    @Test
    public void aFailedAuthorizationShowsTheFailureStoryAndCloseGoesOnToTheLinkedStory() {
        PPAddDeviceActivity catalogue = defaultCatalogue();
        rowWith((ViewGroup) catalogue.findViewById(R.id.rv_devices), "Cloud light").performClick();
        PPThirdpartyApplicationsWebViewActivity web = launch(PPThirdpartyApplicationsWebViewActivity.class, nextScreen(catalogue));

        WebView page = web.findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().onPageFinished(page, cloud.url() + "/auth/done?resultCode=14&resultCodeMessage=Denied");
        Intent next = nextScreen(web);
        assertEquals(PPDeviceOauthFailedActivity.class.getName(), next.getComponent().getClassName());
        PPDeviceOauthFailedActivity failed = launch(PPDeviceOauthFailedActivity.class, next);
        assertTrue(shows(failed.getWindow().getDecorView(), "Cloud light not found"));

        failed.findViewById(R.id.btn_right).performClick();
        next = nextScreen(failed);
        assertEquals(PPDeviceOauthSuccessActivity.class.getName(), next.getComponent().getClassName());
        PPDeviceOauthSuccessActivity linked = launch(PPDeviceOauthSuccessActivity.class, next);
        assertTrue(shows(linked.getWindow().getDecorView(), "Cloud light linked"));
    }

    @Test
    public void aSuccessfulAuthorizationOpensNoFailureStory() {
        PPAddDeviceActivity catalogue = defaultCatalogue();
        rowWith((ViewGroup) catalogue.findViewById(R.id.rv_devices), "Cloud light").performClick();
        PPThirdpartyApplicationsWebViewActivity web = launch(PPThirdpartyApplicationsWebViewActivity.class, nextScreen(catalogue));

        WebView page = web.findViewById(R.id.webview);
        shadowOf(page).getWebViewClient().onPageFinished(page, cloud.url() + "/auth/done?resultCode=0&resultCodeMessage=Authorized+successfully");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(web.isFinishing());
    }

    @Test
    public void linkedStoryPollsUntilTheLinkedDeviceAppears() {
        PPAddDeviceActivity catalogue = defaultCatalogue();
        rowWith((ViewGroup) catalogue.findViewById(R.id.rv_devices), "Cloud light").performClick();
        nextScreen(catalogue);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PPDeviceOauthSuccessActivity.launch(caller, StoryManager.getInstance().getStory(20));
        PPDeviceOauthSuccessActivity linked = launch(PPDeviceOauthSuccessActivity.class, nextScreen(caller));

        register("light-1", "10036"); // the maker's cloud brings the light in
        Intent next = nextScreen(linked);
        assertEquals(PPDeviceConnectedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("light-1", next.getStringExtra("EVO_DEVICE_ID"));
        assertEquals(10036, next.getIntExtra("EVO_DEVICE_TYPE", -1));
    }

    // ---- helpers ------------------------------------------------------------------------------------

    /** The catalogue switched to the "default" category, where the linked models are. */
    private PPAddDeviceActivity defaultCatalogue() {
        final PPAddDeviceActivity catalogue = launch(PPAddDeviceActivity.class);
        final View root = catalogue.getWindow().getDecorView();
        waitUntil("the catalogue", () -> shows(root, "Entry sensor"));
        catalogue.findViewById(R.id.btn_right).performClick();
        waitUntil("the myplace catalogue", () -> "myplace".equals(StorybookState.category) && shows(root, "Entry sensor"));
        catalogue.findViewById(R.id.btn_right).performClick();
        waitUntil("the default catalogue", () -> shows(root, "Cloud light"));
        return catalogue;
    }

    private void register(String deviceId, String productId) {
        devices.registerDevice("test", deviceId, productId);
        assertTrue(await(devices, "test").ok());
    }

    private View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
