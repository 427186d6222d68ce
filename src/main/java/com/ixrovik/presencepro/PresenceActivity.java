/*
 * Runs the app's main screen: a navigation drawer whose entries are mapped by selectItem to
 * fragments swapped into the frame container, with a custom action-bar title that shows a logo
 * only while the title is the activity's original one. onCreate builds the drawer and its footer,
 * picks the first fragment, then starts push registration, the geofencing services, the OOBE
 * marker request and device registration. Between onResume and onPause a single ResponseHandler is
 * registered with the singleton managers under TAG, and their replies arrive in onResponseSuccess
 * and onResponseFailure keyed by request id. Device registration (150) chains into cloud settings
 * (102), and a setup step value (200) can open the keypad dialog, which may launch a setup screen
 * built by setupStepIntent. Static fields keep the drawer position, pending activity result, title
 * and fragment manager across instances, and back presses away from home reach NavigationHandler
 * to return to position 0.
 */
package com.ixrovik.presencepro;

import static com.ixrovik.presencepro.PPApp.appSettings;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixrovik.presencepro.fragments.DevicesFragment;
import com.ixrovik.presencepro.fragments.FriendsFragment;
import com.ixrovik.presencepro.fragments.PresenceFragment;
import com.ixrovik.presencepro.fragments.RemoteControlFragment;
import com.ixrovik.presencepro.fragments.RuleGroupListFragment;
import com.ixrovik.presencepro.fragments.SettingsFragment;
import com.ixrovik.presencepro.fragments.StoreFragment;
import com.ixrovik.presencepro.fragments.PresenceNavigation;
import com.ixrovik.presencepro.dialogs.PPKeypadDialogFragment;
import com.ixrovik.presencepro.alarms.ValidationListener;
import com.ixrovik.presencepro.gcm.PPGcmListenerService;
import com.ixrovik.presencepro.gcm.PPRegistrationIntentService;
import com.ixrovik.presencepro.navdrawer.NavDrawerAdapter;
import com.ixrovik.presencepro.navdrawer.NavDrawerItem;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.util.WeakHandler;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;
import com.ixrovik.presencepro.views.camera.PPLocalCameraActivity;
import com.ixrovik.presencepro.views.devices.PPCameraScanActivity;
import com.ixrovik.presencepro.views.friends.PPFriendsFirstTimeActivity;
import com.ixrovik.presencepro.views.geofencing.PPBotGeofencingService;
import com.ixrovik.presencepro.views.geofencing.PPGeofencingService;
import com.ixrovik.presencepro.views.monitor.PPMonitorContactActivity;
import com.ixrovik.presencepro.views.monitor.PPMonitorInputCodeActivity;
import com.ixrovik.presencepro.views.monitor.PPMonitorLocationActivity;
import com.ixrovik.presencepro.views.monitor.PPMonitorPlaceContactActivity;
import com.ixrovik.presencepro.views.monitor.PPMonitorSettingActivity;
import com.ixrovik.presencepro.views.monitor.PPMonitorVerbalPwdActivity;
import com.ixrovik.presencepro.views.monitor.PPMonitorWelcomeActivity;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DataManager;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPDeviceRegistrationInfoModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ResponseListener so that responseHandler can pass manager replies back to
 * onResponseSuccess and onResponseFailure.
 */
public class PresenceActivity extends Activity implements ResponseListener {
    public static final String TAG = PresenceActivity.class.getSimpleName();
    /**
     * Each message's what value is a drawer position that handleMessage passes to selectItem.
     * getHandler hands this handler out so other code can ask for a drawer change.
     */
    public final NavigationHandler handler = new NavigationHandler(this);

    /**
     * Set to the newest instance in onCreate, before anything below reads it. The drawer click
     * listener, the geofencing service intents and the permission-result checks all use it.
     */
    public static Context context = null;
    /**
     * The drawer position chosen last. It is static, so a recreated activity still knows it.
     * onBackPressed checks it to choose between quitting and going home, and loadNavItems
     * re-checks that entry.
     */
    public static int currentPosition = 0;
    /**
     * onActivityResult stores every result it does not handle itself (any request code but 5) in
     * these three fields, and resetPendingResult sets them back to 0, 0 and null.
     */
    public static int pendingRequestCode = 0;
    public static int pendingResultCode = 0;
    public static Intent pendingResultData = null;
    /**
     * Set when permission request 2 returns and cleared by openLocalCamera once the camera screen
     * is started. Result 100 from the write-settings screen opens the camera only while it is
     * still set.
     */
    public static boolean needsLocalCamera = false;

    private static ActionBar actionBar = null;
    private static TextView titleView = null;
    private static ImageView titleLogo = null;
    /**
     * Filled in each time the drawer closes. Because it is static, a recreated activity shows this
     * title instead of the logo, unless the title is "Presence".
     */
    private static String savedTitle = null;

    /**
     * Time of the last back press that showed the quit toast; a second press on the home entry
     * within 2000 ms of it exits.
     */
    private static long lastBackPressTime = 0;

    public static FragmentManager fragmentManager = null;
    public static Fragment currentFragment = null;

    private CharSequence originalTitle;
    private CharSequence currentTitle;
    private String[] navTitles;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private ArrayList<NavDrawerItem> navItems;
    private NavDrawerAdapter navAdapter;

    /**
     * Created only by showKeypadDialog. onStart shows a fresh dialog only after one has already
     * been created, and only while it is not attached.
     */
    private PPKeypadDialogFragment keypadDialog;

    private boolean active;
    private Button signOutButton = null;
    private TextView emailView = null;
    private TextView proIconView = null;
    /**
     * Index into the sign-out dialog's two items: 0 signs out this device only, 1 signs out every
     * device through a server logout.
     */
    private int signOutChoice = 0;

    private List<PPConnectionSettingsModel> connectionSettings = null;

    /**
     * Built with this activity as its listener. The same handler is registered under TAG with
     * every manager below, so every reply comes into one place.
     */
    private ResponseHandler responseHandler = new ResponseHandler(this);
    private SessionManager userManager = SessionManager.getInstance();
    /**
     * The Account manager.
     */
    private DataManager dataManager = DataManager.getInstance();
    /**
     * The Device manager.
     */
    private DeviceManager deviceManager = DeviceManager.getInstance();
    /**
     * The Parameters manager.
     */
    private ParameterManager preferencesManager = ParameterManager.getInstance();
    /**
     * The Server config.
     */
    private ServerConfig connectionManager = ServerConfig.getInstance();

    private Bundle intentExtras = null;
    private long lastTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Has to be set before the geofencing code at the end of onCreate builds its intents from
        // it.
        context = this;
        fragmentManager = this.getFragmentManager();
        // originalTitle is never changed afterwards. updateTitleVisibility compares currentTitle
        // against it to decide between the logo and the text title.
        currentTitle = originalTitle = getTitle();
        // Indexed by position. selectItem and loadNavItems read indices up to 10, and loadNavItems
        // reads 9 or 10 only for users with a pro service.
        navTitles = getResources().getStringArray(R.array.nav_drawer_items);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.list_slidermenu);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emailFooterView = inflater.inflate(R.layout.layout_drawer_footer, null, false);

        // On older platform versions a ListView only accepts a footer before its adapter is set,
        // so the footer is added before loadNavItems sets the adapter. Later adapter swaps keep
        // the footer. It is not selectable, so a tap on it is not taken for a drawer entry.
        drawerList.addFooterView(emailFooterView, null, false);
        // The footer holds the sign-out button, the user's name or email, and the pro icon, which
        // updateUserInfo fills in later.
        signOutButton = (Button) emailFooterView.findViewById(R.id.btn_sign_out);
        emailView = (TextView) emailFooterView.findViewById(R.id.tv_user_email);
        proIconView = (TextView) emailFooterView.findViewById(R.id.iv_pro_icon);

        // Hidden until updateUserInfo finds the pro video service.
        proIconView.setVisibility(View.GONE);
        proIconView.setTypeface(IconFonts.fontLoader.getTypeface("get-pro", -1));
        proIconView.setText(IconFonts.fontLoader.getIconCode("get-pro", -1));
        signOutButton.setOnClickListener(signOutClickListener);

        // Sets the adapter only after the footer has been added, and fills the entries whose
        // indices the DrawerItemClickListener positions rely on.
        loadNavItems();
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        connectionSettings = new ArrayList<PPConnectionSettingsModel>();

        // May be null when the theme has no action bar, so every call on it is guarded. The drawer
        // toggle's onDrawerClosed uses it unguarded.
        actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ic_drawer);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.dark_blue)));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The default title is turned off and replaced by this custom layout, which provides
            // the ab_title text and title_logo views looked up next.
            actionBar.setCustomView(R.layout.action_bar);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        titleView = (TextView) findViewById(R.id.ab_title);
        titleLogo = (ImageView) findViewById(R.id.title_logo);

        // Restores a title saved by an earlier instance, hiding the logo. "Presence" counts as the
        // home title, so in that case the logo stays.
        if (savedTitle != null && !savedTitle.equals("Presence")) {
            titleLogo = (ImageView) findViewById(R.id.title_logo);
            titleLogo.setVisibility(View.GONE);
            titleView.setText(savedTitle);
            titleView.setVisibility(View.VISIBLE);
        }

        // Both accessibility descriptions are the app name. The toggle also gets first chance at
        // action-bar item taps in onOptionsItemSelected.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name,
                R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                actionBar.setTitle(currentTitle);
                titleView.setText(currentTitle);
                invalidateOptionsMenu();
                // Stored in the static field so that an activity recreated later can show the same
                // title from onCreate.
                savedTitle = currentTitle.toString();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                // The list is rebuilt on every opening, so the badge counts and the pro entry
                // reflect the latest settings and services.
                loadNavItems();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        intentExtras = this.getIntent().getExtras();
        // A launch intent with a "position" extra opens that drawer entry directly. Otherwise a
        // fresh start opens home (0), and when saved state exists no fragment is chosen, because
        // the fragment manager restores the previous one.
        if (intentExtras != null && intentExtras.containsKey("position")) {
            currentPosition = intentExtras.getInt("position");
            selectItem(currentPosition);
        } else if (savedInstanceState == null) {
            currentPosition = 0;
            selectItem(0);
        }


        // GCM registration is started only when Play Services reports success; on any error
        // checkPlayServices just logs.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, PPRegistrationIntentService.class);
            startService(intent);
        }

        fetchOobeMarker();

        // The bot geofencing service is always started, carrying an extra that says whether
        // geofencing is enabled. The plain geofencing service is stopped or started to match the
        // user's app setting.
        Intent intentBotGeofencingService = new Intent(context, PPBotGeofencingService.class);
        // app settings first, then Location services
        if (appSettings.isGeofencingEnabled(appSettings.getUserId()) == false) {
            intentBotGeofencingService.putExtra(PPBotGeofencingService.EXTRA_BOT_GEOFENCING_STATE_NOTIFY, PPBotGeofencingService.GEOFENCING_DISABLED);
            context.stopService(new Intent(context, PPGeofencingService.class));
        } else {
            // requestPermissions is asynchronous, so the geofencing service is started below
            // without waiting for the user's answer.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            intentBotGeofencingService.putExtra(PPBotGeofencingService.EXTRA_BOT_GEOFENCING_STATE_NOTIFY, PPBotGeofencingService.GEOFENCING_ENABLED);
            context.startService(new Intent(context, PPGeofencingService.class));
        }
        startService(intentBotGeofencingService);

        // Reset the GCM notification area
        PPGcmListenerService.resetNotificationArea(context, 0);
        // Posts request 150 unless the user has already named the device; its reply is handled in
        // onResponseSuccess.
        registerDeviceName();
    }

    public Handler getHandler() {
        return this.handler;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When user info is not loaded yet, the handler is registered so that reply 121 runs
        // updateUserInfo later; otherwise the footer is filled at once. userManager is registered
        // again below under the same TAG in either case.
        if(!userManager.isUserInfoLoaded())
        {
            userManager.registerHandler(responseHandler, TAG);
        }
        else
        {
            updateUserInfo();
        }

        preferencesManager.registerHandler(responseHandler, TAG);
        this.dataManager.registerHandler(responseHandler, TAG);
        this.deviceManager.registerHandler(responseHandler, TAG);
        this.userManager.registerHandler(responseHandler, TAG);
        // Called only after preferencesManager has registered the handler, so the refreshed
        // parameters can be delivered to this screen.
        this.preferencesManager.refreshParameters(TAG);
        this.connectionManager.registerHandler(responseHandler, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every manager registered in onResume is unregistered here, so no reply reaches a paused
        // screen.
        this.userManager.unregisterHandler(TAG);
        this.preferencesManager.unregisterHandler(TAG);
        this.dataManager.unregisterHandler(TAG);
        this.deviceManager.unregisterHandler(TAG);
        this.connectionManager.unregisterHandler(TAG);
        active = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the app reports that the session needs refreshing, the keypad is shown again with
        // index 8 and no reverification. Since 8 is not below 7, setup mode stays off, and
        // validating launches nothing.
        if (PPApp.getInstance(this).shouldRefreshSession()) {
            if (keypadDialog != null && !keypadDialog.isAdded()) {
                if (AppController.getInstance().getSettings().isIdentityEnabled()) {
                    showKeypadDialog(8, false);
                }
            }
        }
    }

    /**
     * Builds a new list and adapter on every call. The order of the entries matches the selectItem
     * cases: 0–8 are fixed, and a pro entry, when present, sits at index 9.
     */
    private void loadNavItems() {
        navItems = new ArrayList<NavDrawerItem>();
        navAdapter = new NavDrawerAdapter(getApplicationContext(), navItems);
        drawerList.setAdapter(navAdapter);

        navItems.add(new NavDrawerItem(navTitles[0], "presence"));
        navItems.add(new NavDrawerItem(navTitles[1], "phone-alert"));
        // Badge counts are stored per user under the keys "4" (video), "3" (media) and "5"
        // (friends). For example, a video count of 3 adds the video entry with the badge text "3",
        // while 0 or less adds it without a badge.
        int newVideoCount = appSettings.getBadgeCount(Integer.toString(4), appSettings.getUserId());
        if (newVideoCount > 0) {
            String videoCountText = Integer.toString(newVideoCount);
            navItems.add(new NavDrawerItem(navTitles[2], "video", true, videoCountText));
        } else {
            navItems.add(new NavDrawerItem(navTitles[2], "video"));
        }

        int newMediaCount = appSettings.getBadgeCount(Integer.toString(3), appSettings.getUserId());
        if (newMediaCount > 0) {
            String mediaCountText = Integer.toString(newMediaCount);
            navItems.add(new NavDrawerItem(navTitles[3], "film", true, mediaCountText));
        } else {
            navItems.add(new NavDrawerItem(navTitles[3], "film"));
        }

        navItems.add(new NavDrawerItem(navTitles[4], "rules"));
        int newFriendCount = appSettings.getBadgeCount(Integer.toString(5), appSettings.getUserId());
        if (newFriendCount > 0) {
            String friendCountText = Integer.toString(newFriendCount);
            navItems.add(new NavDrawerItem(navTitles[5], "friends", true, friendCountText));
        } else {
            navItems.add(new NavDrawerItem(navTitles[5], "friends"));
        }
        navItems.add(new NavDrawerItem(navTitles[6], "shopping-cart"));
        navItems.add(new NavDrawerItem(navTitles[7], "cog"));
        navItems.add(new NavDrawerItem(navTitles[8], "faq"));
        // When a user has both services, the Avantguard check wins, so the title comes from
        // navTitles[10]. Tapping this entry calls selectItem(9), which starts the setup flow
        // instead of showing a fragment.
        if (userManager.hasAvantguardService()) {
            navItems.add(new NavDrawerItem(navTitles[10], "get-pro"));
        } else if (userManager.hasProSecurityService()) {
            navItems.add(new NavDrawerItem(navTitles[9], "get-pro"));
        }
        // Marks the current entry again in the new adapter, so the drawer highlight survives the
        // rebuild.
        drawerList.setItemChecked(currentPosition, true);
    }

    private void updateTitleVisibility() {
        if (currentTitle.equals(originalTitle)) {
            titleLogo.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            titleLogo.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;

        // Request 5 is the friends first-time screen launched from the drawer. If it succeeds, the
        // friends entry is selected again; otherwise the highlight is re-checked and the drawer is
        // closed.
        switch (requestCode) {
            case 5: {
                handled = true;

                if (resultCode == RESULT_OK) {
                    selectItem(5);
                } else {
                    drawerList.setItemChecked(currentPosition, true);
                    drawerList.setSelection(currentPosition);
                    drawerLayout.closeDrawer(drawerList);
                }
            }
            break;

        }

        // Request 100 is the system write-settings screen opened by requestWriteSettings. The
        // camera opens whenever it was awaited, whatever the result code, and the result is also
        // kept in the pending fields.
        if (!handled) {
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingResultData = data;

            if(requestCode == 100)
            {
                Logger.logDebug(TAG, "ACTION_MANAGE_SETTINGS Mange Setting is done");
                if(needsLocalCamera == true)
                    openLocalCamera();
            }
        }
    }

    /**
     * True only when the first name and the last name are both non-null and non-empty; the friends
     * entry uses it to decide whether to open the first-time screen.
     */
    private boolean hasUserName() {
        return userManager.getUserInfo().sUserFirstName != null
                && userManager.getUserInfo().sUserLastName != null
                && !userManager.getUserInfo().sUserFirstName.isEmpty()
                && !userManager.getUserInfo().sUserLastName.isEmpty();
    }

    /**
     * Clears the stored result that onActivityResult keeps for codes it does not handle.
     */
    public static void resetPendingResult() {
        pendingRequestCode = 0;
        pendingResultCode = 0;
        pendingResultData = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The settings item is inflated but kept hidden; onOptionsItemSelected still consumes it
        // if it is ever tapped.
        menu.findItem(R.id.action_settings).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home icon, opening or closing the drawer; other items go to the
        // switch below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.action_settings:
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Maps a drawer position to a fragment. Position 0 is home (remote control or presence, by
     * setting), 1 is remote control with its notification, 8 is settings opened to the FAQ, and 9
     * runs the setup flow without a fragment. Any position without a case leaves the fragment
     * null.
     */
    private void selectItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0: {
                if (appSettings.isRemoteControlHome()) {
                    fragment = new RemoteControlFragment();
                } else {
                    fragment = new PresenceFragment();
                }
            }
            break;
            case 1: {
                fragment = new RemoteControlFragment();

                Bundle data = new Bundle();
                data.putBoolean("ShowNotification", true);
                fragment.setArguments(data);

            }
            break;
            case 2: {
                fragment = new DevicesFragment();
            }
            break;
            case 3: {
                fragment = new PresenceNavigation();
            }
            break;
            case 4: {
                fragment = new RuleGroupListFragment();
            }
            break;
            case 5: {
                fragment = new FriendsFragment();
            }
            break;
            case 6: {
                fragment = new StoreFragment();
            }
            break;
            case 7: {
                fragment = new SettingsFragment();
            }
            break;
            case 8: {
                fragment = new SettingsFragment();

                Bundle data = new Bundle();
                data.putBoolean("ShowFAQ", true);
                fragment.setArguments(data);
            }
            break;
            case 9: {
                drawerLayout.closeDrawer(drawerList);

                // The stored OOBE step picks the setup screen. With identity enabled and the
                // keypad last used more than 5 × 60 × 1000 = 300000 ms ago, the keypad must be
                // passed first, and validating it launches the step. Otherwise the step starts at
                // once.
                int stepNo = AppController.getInstance().getSettings().getOobeStep();
                if (AppController.getInstance().getSettings().isIdentityEnabled()) {
                    long keypadLastEnteredTime = AppController.getInstance().getSettings().getKeypadLastEnteredTime();
                    long now = System.currentTimeMillis();
                    long timeElapse = now - keypadLastEnteredTime;
                    if (timeElapse > 5 * 60 * 1000) {
                        showKeypadDialog(stepNo, true);
                    } else {
                        startSetupStep(stepNo);
                    }
                } else {
                    startSetupStep(stepNo);
                }
            }
            break;
        }

        // Recorded even when no fragment was made (as for 9 or 10), so back handling and the
        // drawer highlight follow the last choice.
        currentPosition = position;

        if (fragment != null) {
            currentFragment = fragment;

            // commitAllowingStateLoss lets a transaction go through after the activity has saved
            // its state. Plain commit throws IllegalStateException in that case.
            if (appSettings.isStateLossAllowed()) {
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            }

            drawerList.setItemChecked(position, true);
            drawerList.setSelection(position);

            // Find the index of the FAQ entry among the drawer titles
            int faqIndex;
            // Walks the titles up to the second-to-last one, skipping empty ones, and stops at the
            // first that equals the FAQ string. If none matches, faqIndex ends at length − 1.
            for (faqIndex = 0; faqIndex < navTitles.length - 1; ++faqIndex) {
                if (StringUtils.isEmpty(navTitles[faqIndex]) == true) {
                    continue;
                }
                if (navTitles[faqIndex].equals(getString(R.string.faq))) {
                    break;
                }
            }

            // Positions 1 and the FAQ position reuse the fragment of the entry before them, so
            // they take that entry's title too. For example, position 1 gets navTitles[0], and an
            // FAQ at 8 gets navTitles[7].
            if ((position == 1) || (position == faqIndex)) {
                setTitle(navTitles[position - 1]);
            } else {
                setTitle(navTitles[position]);
            }

            updateTitleVisibility();
            drawerLayout.closeDrawer(drawerList);
        } else {
            Logger.logError("PresenceActivity", "Error in creating fragment");
        }
    }

    /**
     * Overridden so that every title change reaches both the built-in action-bar title and the
     * custom ab_title view; titleView is static and is guarded for the time before onCreate looks
     * it up.
     */
    @Override
    public void setTitle(CharSequence title) {
        currentTitle = title;

        actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(currentTitle);
        }

        if (titleView != null) {
            titleView.setText(currentTitle);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after the restored state is applied, so the drawer indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // On home, back has to be pressed twice within 2000 ms to quit. Presses at 0 ms and 1500
        // ms exit, while presses at 0 ms and 2500 ms show the toast a second time and restart the
        // window.
        if (currentPosition == 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this, R.string.backkey_to_quit, Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        } else {
            // Away from home, back does not leave the activity. Message 0 goes to
            // NavigationHandler, which later calls selectItem(0) to show home.
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.sendToTarget();
        }
    }

    /**
     * Adds or removes the pro entry without rebuilding the list. A size below 10 means only the
     * nine fixed entries are present, and a size above 9 means the pro entry sits at index 9 and
     * can be removed.
     */
    public void refreshProItem() {
        if (userManager.hasAvantguardService()) {
            if (navItems.size() < 10) {
                navItems.add(new NavDrawerItem(navTitles[10], "\uea2f"));
                if (navAdapter != null) {
                    navAdapter.notifyDataSetChanged();
                }
            }
        } else if (userManager.hasProSecurityService()) {
            if (navItems.size() < 10) {
                navItems.add(new NavDrawerItem(navTitles[9], "\uea2f"));
                if (navAdapter != null) {
                    navAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (navItems.size() > 9) {
                navItems.remove(9);
                if (navAdapter != null) {
                    navAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void showSignOutDialog() {
        // The selection starts at item 0 each time the dialog opens, so signOutChoice is reset to
        // match, and an earlier choice does not carry over.
        String[] signOutItems = new String[]{getString(R.string.this_device), getString(R.string.all_device)};
        signOutChoice = 0;

        AlertDialog.Builder LogOutBuilder = new AlertDialog.Builder(this);

        LogOutBuilder.setTitle(R.string.sign_out)
                .setSingleChoiceItems(signOutItems, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        signOutChoice = whichButton;
                        Logger.logDebug(TAG, "whichButton = " + signOutChoice);
                    }
                })

                // Set the action buttons
                .setPositiveButton(R.string.alert_common_okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Logger.logDebug(TAG, "ok whichButton = " + signOutChoice);
                        // Both choices first ask the server to delete the push registration
                        // (request 179), then apply the sign-out; Cancel does nothing.
                        if (signOutChoice == 0 || signOutChoice == 1) {
                            dataManager.deleteNotificationRegistration(TAG);
                            applySignOutChoice();
                        }
                    }
                })

                .setNegativeButton(R.string.alert_common_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

        LogOutBuilder.show();
    }

    /**
     * A field initializer, so it already exists when onCreate attaches it to the footer's sign-out
     * button.
     */
    View.OnClickListener signOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_sign_out:
                    showSignOutDialog();
                    break;
            }
        }
    };

    /**
     * Shows the user info name if it is present, otherwise the email. When both are null, the
     * earlier text stays. The pro icon follows the pro video service.
     */
    private void updateUserInfo() {
        if (userManager.getUserInfo() != null) {
            if (userManager.getUserInfo().sUserInfoName != null) {
                emailView.setText(userManager.getUserInfo().sUserInfoName);
            } else if (userManager.getUserInfo().sUserEmail != null) {
                emailView.setText(userManager.getUserInfo().sUserEmail);
            }
            if (userManager.hasProVideoService()) {
                proIconView.setVisibility(View.VISIBLE);
            } else {
                proIconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String sTag) {
        switch (reqid) {
            // Reply to the all-devices logout that applySignOutChoice sent; the local sign-out and
            // restart happen only after the server confirms.
            case 112: { // logout
                userManager.unregisterHandler(TAG);
                DialogHelper.dismissProgress();
                Logger.logDebug(TAG, "REQ_LOGOUT RES_SUCCESS");
                logoutAndRestart();
            }
            break;

            case 500: { // device default parameter
                appSettings.setDefaultParametersSet(true);
                Logger.logDebug(TAG, "REQ_SET_DEVICE_DEFAULT_PARAMETER SUCCESS:::::::: ");
            }
            break;

            case 179: { // GCM delete
                Logger.logDebug(TAG, "REQ_DELETE_GCM RES_SUCCESS");
            }
            break;

            // Once the footer is filled, userManager stops delivering to this screen until
            // onResume registers it again.
            case 121: { // user info
                updateUserInfo();
                userManager.unregisterHandler(TAG);
            }
            break;

            // Stores the returned auth token and builds the device id as UUID + "::" + user id;
            // for example UUID "abc" and user 42 give "abc::42". Cloud settings for that same id
            // are then requested, and their reply comes in as 102.
            case 150: { // device registration
                PPDeviceRegistrationInfoModel t_DeviceInfo = deviceManager.getDeviceRegistrationInfo();

                Logger.logDebug(TAG, "UserName = " + appSettings.getUserEmail() + " UUID = " + AppUtils.getDeviceUuid(this));
                Logger.logDebug(TAG, "UserID = " + appSettings.getUserId() + " UUID = " + AppUtils.getDeviceUuid(this));
                Logger.logDebug(TAG, "ESP Auth Token received");
                appSettings.setAuthToken(t_DeviceInfo.sAuthToken);
                appSettings.setDeviceId(appSettings.getUserId(), AppUtils.getDeviceUuid(this) + "::" + appSettings.getUserId());
                appSettings.setDeviceRegistered(true);
                Logger.logDebug(TAG, "DEVICE REGISTRATION SUCCESS");

                String sDeviceId = AppUtils.getDeviceUuid(this) + "::" + appSettings.getUserId();
                // Get Cloud Settings
                connectionManager.requestCloudSettings(TAG, sDeviceId, null);
            }
            break;

            case 102: { // cloud settings
                connectionSettings = connectionManager.getConnectionSettings();

                for (int count = 0; count < connectionSettings.size(); count++) {
                    for (int serverInfoCount = 0; serverInfoCount < connectionSettings.get(count).getServerInformation().size(); serverInfoCount++) {
                        if (((PPServerInformationModel) connectionSettings.get(count).getServerInformation().get(serverInfoCount)).getType().equals("deviceio")) {
                            String sSSL = "false";
                            String sHostName = "";
                            String sPortNum = "";

                            if (((PPServerInformationModel) connectionSettings.get(count).getServerInformation().get(serverInfoCount)).getSsl().equalsIgnoreCase("true")) {
                                sSSL = "true";
                                sHostName = "https://" + ((PPServerInformationModel) connectionSettings.get(count).getServerInformation().get(serverInfoCount)).getHost();
                            } else {
                                sSSL = "false";
                                sHostName = "http://" + ((PPServerInformationModel) connectionSettings.get(count).getServerInformation().get(serverInfoCount)).getHost();
                            }

                            sPortNum = ((PPServerInformationModel) connectionSettings.get(count).getServerInformation().get(serverInfoCount)).getPort();
                            appSettings.setDeviceIoHost(sHostName);
                            appSettings.setDeviceIoPort(sPortNum);
                            appSettings.setDeviceIoSsl(sSSL);
                            Logger.logDebug(TAG, "device io,  sHostName = " + sHostName);
                            Logger.logDebug(TAG, "device io,  sPortNum = " + sPortNum);
                            Logger.logDebug(TAG, "device io,  sSSL = " + sSSL);
                        }
                    }
                }
                Logger.logDebug(TAG, "REQ_GET_CLOUD_SETTINGS SUCCESS");
            }
            break;

            // The payload is parsed as a decimal int; a user with no setup step yet has none. The
            // keypad re-verification, which launches the step once validated, is requested only
            // for steps below 8.
            case 200: { // setup step value
                // The message is built here only to read obj, the setup step sent as a string.
                Message msg = responseHandler.obtainMessage(reqid, arg1, arg2, obj);
                String sPopularValue = (String) msg.obj;
                if (StringUtils.isEmpty(sPopularValue)) {
                    break;
                }
                int val = Integer.valueOf(sPopularValue);

                // Stored before the checks below, so selectItem(9) reads this step later even when
                // no keypad is shown.
                AppController.getInstance().getSettings().setOobeStep(val);
                // The keypad is skipped when this is a configured monitor device. It also needs
                // the Avantguard service and identity enabled. For example, step 3 asks for
                // reverification, so validating it launches step 3.
                if (!(appSettings.isMonitorConfigured() && AppUtils.isMonitorDevice(context))
                        && userManager.hasAvantguardService()) {
                    if(AppController.getInstance().getSettings().isIdentityEnabled())
                    {
                        showKeypadDialog(val, val < 8);
                    }
                }
            }
            break;

        }
    }

    /**
     * Makes a new dialog on every call and keeps it in keypadDialog for onStart. Setup mode is
     * turned on only for indices below 7, and the mode code comes from the session's current mode.
     */
    private void showKeypadDialog(int index, boolean bNeedReverify) {
        int action = SessionManager.getInstance().getCurrentModeCode();

        keypadDialog = new PPKeypadDialogFragment();
        if (index < 7) {
            keypadDialog.setSetupMode();
        }
        keypadDialog.setModeCode(action);
        final boolean bReverify = bNeedReverify;
        final int finalIndex = index;
        keypadDialog.setValidationListener(new ValidationListener() {

            @Override
            public void onValidated() {

                // Only dialogs created with reverification launch a setup step after validation;
                // for the others, validating just closes the keypad.
                if (bReverify) {
                    startSetupStep(finalIndex);
                }
            }
        });
        keypadDialog.show(getFragmentManager(), "PPMonitorKeypadDialogFragment");
    }


    /**
     * Clears the login, registration, session, API key and default-parameter flags, then the
     * user's info, and marks the user as logged out. After stopping services and clearing user
     * data, it opens the sign-in screen and finishes this one.
     */
    private void logoutAndRestart() {
        appSettings.setLoggedIn(false);
        appSettings.setDeviceRegistered(false);
        appSettings.setSessionActive(false);
        appSettings.setApiKey(null);
        appSettings.setDefaultParametersSet(false);

        userManager.clearUserInfoLists();
        appSettings.setLoggedOut(true);

        PPApp.stopServices();
        AppUtils.clearUserData();

        Intent intent = new Intent(PresenceActivity.this,
                PPRegisterOrSigninActivity.class);
        startActivity(intent);
        finish();
    }

    private void applySignOutChoice() {
        // Choice 0 signs out on this device alone, without waiting for any server reply.
        if (signOutChoice == 0) {
            // make sure that on this device we got signout
            logoutAndRestart();
        }

        if (signOutChoice == 1) {
            // The visible fragment is removed before the server logout, and the handler is
            // registered again so that reply 112 is delivered here.
            fragmentManager.beginTransaction().remove(currentFragment).commit();

            userManager.registerHandler(responseHandler, TAG);
            userManager.requestLogout(TAG);
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String sTag) {
        // A message is taken from the pool only to carry the reply fields; it is recycled at the
        // end of this method and must not be used after that.
        Message msg = responseHandler.obtainMessage(reqid, arg1, arg2, obj);

        switch (reqid) {
            case 112: { // logout
                userManager.unregisterHandler(TAG);
                DialogHelper.dismissProgress();
                // A null payload shows generic alert 4. A wrong-API-key payload also opens sign-in
                // and finishes. In every case the message alert is shown afterwards.
                if (msg.obj == null) {
                    DialogHelper.showAlert(this, 4);
                } else {
                    if (msg.obj.equals(getResources().getString(R.string.wrong_api_key))) {
                        Intent t_IntentSignIn = new Intent(this, PPRegisterOrSigninActivity.class);
                        startActivity(t_IntentSignIn);
                        finish();
                    }
                }
                DialogHelper.showMessageAlert(this, msg);
                Logger.logError(TAG, "REQ_REGISTER ERROR");
            }
            break;

            case 179: { // GCM delete
                // Failing to delete the push registration always leaves this screen for sign-in.
                // The wrong-API-key path goes straight there; the other path first clears the
                // login, registration, session and API-key flags.
                if((msg.obj != null) && (msg.obj.equals(getResources().getString(R.string.wrong_api_key)))) {
                    Intent t_IntentSignIn = new Intent(this, PPRegisterOrSigninActivity.class);
                    startActivity(t_IntentSignIn);
                    finish();
                } else {
                    if(msg.arg2 == RequestManager.ERROR_HTTP) {
                        Logger.logError(TAG, "REQ_DELETE_GCM ERROR");
                    }
                    appSettings.setLoggedIn(false);
                    appSettings.setDeviceRegistered(false);
                    appSettings.setSessionActive(false);
                    appSettings.setApiKey(null);

                    Intent intent = new Intent(this, PPRegisterOrSigninActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            break;

            // Treated like success: the footer is filled with whatever info is present, and the
            // handler is dropped.
            case 121: { // user info
                updateUserInfo();
                userManager.unregisterHandler(TAG);
            }
            break;

            case 500: { // device default parameter
                Logger.logError(TAG, "REQ_SET_DEVICE_DEFAULT_PARAMETER FAIL");
            }
            break;
        }
        msg.recycle();
    }


    /**
     * The footer was added as not selectable and there is no header, so list positions match entry
     * indices. Positions above 10 are clamped to 10, which has no selectItem case.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position > 10)
                position = 10;
            PresenceActivity.currentPosition = position;
            selectItem(position);

            // First time after registration, check for all information:
            if ((position == 5) && !hasUserName()) {
                Intent m_FirstTime = new Intent(context, PPFriendsFirstTimeActivity.class);
                startActivityForResult(m_FirstTime, 5);
            }

        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. Resolvable and unsupported errors both return false after
        // a log, and no resolution dialog is shown.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Logger.logDebug(TAG, "Google Play Services APK not found");
            } else {
                Logger.logDebug(TAG, "This device is not supported.");
                return false;
            }
            return false;
        }
        return true;
    }

    private void fetchOobeMarker() {
        // The reply comes back through the preferences manager's handler, which onResume registers
        // under TAG.
        preferencesManager.requestUserProperty(TAG, "user-proSecurity.OOBEMarker");
    }

    private void startSetupStep(int index) {
        // Whether the user has the Avantguard service decides which screens the call-center
        // branches of setupStepIntent pick.
        startActivity(setupStepIntent(this, index, userManager.hasAvantguardService()));
    }

    /**
     * The screen of a setup step (the monitoring screens hand on with it too); withCallCenter is
     * whether the user has the monitoring service's call center.
     */
    public static Intent setupStepIntent(Context context, int index, boolean withCallCenter) {

        // Maps a setup step to its screen. 0 is welcome, 1 is location, 6 is the verbal password
        // and 7 is code entry. Steps 2–4 open contact slots 0, 1 and 2 when there is a call
        // center; without one, 2 opens the place contact screen and 3–4 open code entry. Step 5
        // and anything unmatched open the monitor settings screen.
        Intent intent = new Intent();
        switch (index) {
            case 0: {
                intent.setClass(context, PPMonitorWelcomeActivity.class);
            }
            break;

            case 1: {
                intent.putExtra("PLACE_KEY_IS_SETUP", true);
                intent.setClass(context, PPMonitorLocationActivity.class);
            }
            break;

            case 2: {
                intent.putExtra("PLACE_KEY_IS_SETUP", true);
                intent.putExtra("PLACE_KEY_INDEX_CONTACT", 0);
                intent.setClass(context,
                        withCallCenter
                                ? PPMonitorContactActivity.class
                                : PPMonitorPlaceContactActivity.class);
            }
            break;

            case 3: {
                intent.putExtra("PLACE_KEY_IS_SETUP", true);
                if (withCallCenter) {
                    intent.putExtra("PLACE_KEY_INDEX_CONTACT", 1);
                    intent.setClass(context, PPMonitorContactActivity.class);
                } else {
                    intent.putExtra("PLACE_KEY_IS_SETUP", true);
                    intent.putExtra("PLACE_KEY_INPUT_CODE", 1);
                    intent.setClass(context, PPMonitorInputCodeActivity.class);
                }
            }
            break;

            case 4: {
                intent.putExtra("PLACE_KEY_IS_SETUP", true);

                if (withCallCenter) {
                    intent.putExtra("PLACE_KEY_INDEX_CONTACT", 2);
                    intent.setClass(context, PPMonitorContactActivity.class);
                } else {
                    intent.putExtra("PLACE_KEY_IS_SETUP", true);
                    intent.putExtra("PLACE_KEY_INPUT_CODE", 1);
                    intent.setClass(context, PPMonitorInputCodeActivity.class);
                }
            }
            break;

            case 6: {
                intent.putExtra("PLACE_KEY_IS_SETUP", true);
                intent.setClass(context, PPMonitorVerbalPwdActivity.class);
            }
            break;

            case 7: {
                intent.putExtra("PLACE_KEY_IS_SETUP", true);
                intent.putExtra("PLACE_KEY_INPUT_CODE", 1);
                intent.setClass(context, PPMonitorInputCodeActivity.class);
            }
            break;

            default: {
                intent.setClass(context, PPMonitorSettingActivity.class);
            }
            break;
        }
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The camera is marked as awaited and the write-settings check runs whatever the grant
            // results are; the camera itself opens from requestWriteSettings or from result 100.
            case 2: {//check WRITE_SETTINGS permission, Request for Local Camera
                needsLocalCamera = true;
                requestWriteSettings();
                break;
            }
            // The permission is read again here instead of from grantResults. Once it is granted,
            // the user is prompted if the app has no stored "Location" consent; otherwise
            // geofencing is turned on.
            case 7: {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (!appSettings.isPermissionAllowed(appSettings.getUserId(), "Location")) {
                        SettingsFragment.geofencingPrompt();
                    } else {
                        SettingsFragment.enableGeofencing(false);
                    }
                }
                break;
            }
            case 8: {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    SettingsFragment.toggleGeofencing(true);
                }
                break;
            }
            // Only a granted camera permission marks the scan as started and opens the scan
            // screen; a denial does nothing.
            case 11: {//Camera Access, Request to scan camera
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    appSettings.setCameraScanStarted(true);
                    Intent t_CameraScanActivity = new Intent(context, PPCameraScanActivity.class);
                    startActivity(t_CameraScanActivity);
                }
                break;
            }
        }
    }


    private void requestWriteSettings() {
        // Only from API 23 (M) on does the write-settings permission exist, so below that nothing
        // happens. If writing is not allowed, a toast explains and the system screen opens, and
        // its result is code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(this);
            if (canWrite == false) {
                Toast.makeText(this, getString(R.string.setting_brightness), Toast.LENGTH_LONG).show();
                Intent manageIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivityForResult(manageIntent, 100); //ACTION_MANAGE_SETTINGS = 100
            } else {
                if (needsLocalCamera) {
                    openLocalCamera();
                }
            }
        }
    }

    /**
     * The camera name comes from the local camera setting, then the name cached under
     * "ppc.cameraName::" + device id, then the default device name.
     */
    private void openLocalCamera() {
        Intent m_LocalCameraActivity = new Intent(context, PPLocalCameraActivity.class);
        Bundle m_DataBundle = new Bundle();

        String cameraName = "";
        if (appSettings.getLocalCameraName().isEmpty() == false) {
            cameraName = appSettings.getLocalCameraName();
        } else {
            // Get cached device name
            cameraName = appSettings.getString("ppc.cameraName::" + AppUtils.getDeviceId(this));
        }

        if(cameraName == null || cameraName.isEmpty()) {
            cameraName = AppUtils.getDefaultDeviceName();
        }

        // The camera screen gets state 1 and the chosen name under "desc"; the flag is cleared
        // after the launch, so a later result 100 does not reopen the camera.
        m_DataBundle.putInt("STATE", 1);
        m_DataBundle.putString("desc", cameraName);
        m_LocalCameraActivity.putExtras(m_DataBundle);

        startActivity(m_LocalCameraActivity);
        // Reset request and go locally to Camera Room
        needsLocalCamera = false;
    }

    /**
     * Skipped once the user has named the device. The registration reply arrives as request 150.
     */
    private  void registerDeviceName() {
        if (appSettings.isDeviceNameSetByUser()) {
            // Do nothing if this has been set by user
        } else {
            // The cached camera name is registered if one exists; otherwise the default device
            // name is used.
            if (appSettings.getString("ppc.cameraName::" + AppUtils.getDeviceId(this)) != null) {
                String sLocalCameraName = appSettings.getString("ppc.cameraName::" + AppUtils.getDeviceId(this));
                deviceManager.registerDevice(TAG, "23", "N", sLocalCameraName);
            } else {
                deviceManager.registerDevice(TAG, "23", "N", AppUtils.getDefaultDeviceName());
            }
        }
    }

    /**
     * Only messages 0–7 and 9 switch the owner's drawer entry; 8 and any other value are logged as
     * unknown. The default label comes first, but Java still matches the case labels first.
     */
    private static class NavigationHandler extends WeakHandler<PresenceActivity> {
        public NavigationHandler(PresenceActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(final Message msg) {
            PresenceActivity activity = getOwner();

            switch (msg.what) {
                default: {
                    Logger.logError(TAG, "Unknown message in NAVIGATION handler.");
                }
                break;

                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9: {
                    activity.selectItem(msg.what);
                }
            }
        }
    }

}
