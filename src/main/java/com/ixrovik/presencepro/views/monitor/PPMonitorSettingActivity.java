package com.ixrovik.presencepro.views.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.manager.SupportCallHelper;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.presencepro.widget.PPMonitorRowView;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPCallCenterContactsModel;
import com.ixrovik.virtuoso.models.PPCallCenterModel;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPSMSSubscriberModel;
import com.ixrovik.virtuoso.models.appinfo.PPAppAccessesModel;
import com.ixrovik.virtuoso.models.appinfo.PPAppInstanceModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationLocationModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationUserModel;
import com.ixrovik.virtuoso.session.AppInstanceManager;
import com.ixrovik.virtuoso.session.BotQuestionManager;
import com.ixrovik.virtuoso.session.CallCenterManager;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.session.SmsSubscriberManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity displays the MyPlace Monitor Settings
 */

public class PPMonitorSettingActivity extends Activity implements ResponseListener {

    /**
     * MyPlace Monitor TAG
     */
    private static final String logTag = PPMonitorSettingActivity.class.getSimpleName();

    /**
     * Activity context
     */
    private Context context;

    /**
     * Layout used for refreshing data
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Manager classes
     */
    private SessionManager userInformationManager = SessionManager.getInstance();
    private SmsSubscriberManager smsSubscriberManager = SmsSubscriberManager.getInstance();
    private ParameterManager preferences = ParameterManager.getInstance();
    private AppInstanceManager appInstanceManager = AppInstanceManager.getInstance();
    private CallCenterManager callCenterManager = CallCenterManager.getInstance();
    private BotQuestionManager botQuestionManager = BotQuestionManager.getInstance();
    private ResponseHandler handler = new ResponseHandler(this);

    /**
     * Views from layout
     */
    private PPMonitorRowView locationRow;
    private PPMonitorRowView callTreeRow;
    private PPMonitorRowView smsRow;
    private PPMonitorRowView verbalPwdRow;
    private PPMonitorRowView numericCodeRow;
    private PPMonitorRowView duressCodeRow;
    private PPMonitorRowView permitIdRow;
    private PPMonitorRowView configPermissionRow;
    private PPMonitorRowView questionsRow;
    private View locationAlertIcon;
    private View contactAlertIcon;
    private View codesIcon;
    private View securitySettingView;

    /**
     * MyPlace Pro app instance
     */
    private PPAppInstanceModel appInstance = null;

    /**
     * Flag used to identify if there are missing contacts
     */
    private boolean missingContacts = false;

    /**
     * Messages presented to user in case there are steps missing
     * to complete the configuration
     */
    private String alertMessage = null;

    /**
     * Status applied to the app instance once its status update succeeds
     */
    private int pendingStatus;

    /**
     * Get the Question App Instance ID
     */
    private String questionsInstanceId;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_settings);

        TextView monitorTitleTV = (TextView) findViewById(R.id.tv_monitor_title);

        context = this;

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_monitor_settings_layout);

        locationAlertIcon = findViewById(R.id.iv_location_alert);
        contactAlertIcon = findViewById(R.id.iv_contact_alert);
        codesIcon = findViewById(R.id.iv_codes);
        securitySettingView = findViewById(R.id.tv_security_setting);

        locationRow = (PPMonitorRowView) findViewById(R.id.rv_location_layout);
        callTreeRow = (PPMonitorRowView) findViewById(R.id.rv_calltree_layout);
        smsRow = (PPMonitorRowView) findViewById(R.id.rv_sms_layout);
        verbalPwdRow = (PPMonitorRowView) findViewById(R.id.rv_verbal_pwd);
        numericCodeRow = (PPMonitorRowView) findViewById(R.id.rv_numberic_code);
        duressCodeRow = (PPMonitorRowView) findViewById(R.id.rv_duress_code);
        permitIdRow = (PPMonitorRowView) findViewById(R.id.rv_permit_id);
        configPermissionRow = (PPMonitorRowView) findViewById(R.id.rv_config_permission);
        questionsRow = (PPMonitorRowView) findViewById(R.id.rv_questions);

        configureRows();
    }


    /**
     * Called when the activity is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Add activity to managers
        userInformationManager.registerHandler(handler, logTag);
        smsSubscriberManager.registerHandler(handler, logTag);
        appInstanceManager.registerHandler(handler, logTag);
        callCenterManager.registerHandler(handler, logTag);
        preferences.registerHandler(handler, logTag);
        botQuestionManager.registerHandler(handler, logTag);

        //Load data
        userInformationManager.requestUserData(logTag, null, null);
        showLoading();
    }


    /**
     * Called when the activity is paused
     */
    @Override
    protected void onPause() {
        super.onPause();

        //Remove activity from manager classes
        userInformationManager.unregisterHandler(logTag);
        smsSubscriberManager.unregisterHandler(logTag);
        appInstanceManager.unregisterHandler(logTag);
        callCenterManager.unregisterHandler(logTag);
        preferences.unregisterHandler(logTag);
        botQuestionManager.unregisterHandler(logTag);
    }


    /**
     * This method defines the view of every layout item depending if
     * the user is subscribed to the professional monitoring service, it also defines functionality of
     * items performed when the user scrolls down the list
     */
    private void configureRows() {
        boolean isProSecurity = userInformationManager.hasAvantguardService();

        if(isProSecurity) {
            callTreeRow.setVisibility(View.VISIBLE);
            verbalPwdRow.setVisibility(View.VISIBLE);
            permitIdRow.setVisibility(View.VISIBLE);
            // The rounded-bottom background goes on the last visible row of the codes group:
            // permit id for professional security, duress code otherwise.
            duressCodeRow.setBackgroundResource(R.drawable.bg_rect_light_blue_ns);
            permitIdRow.setBackgroundResource(R.drawable.bg_round_light_rect_bottom);
        } else {
            callTreeRow.setVisibility(View.GONE);
            verbalPwdRow.setVisibility(View.GONE);
            permitIdRow.setVisibility(View.GONE);
            duressCodeRow.setBackgroundResource(R.drawable.bg_round_light_rect_bottom);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showLoading();
                // Pull to refresh restarts the whole load sequence from user information.
                userInformationManager.requestUserData(logTag, null, null);
            }
        });

        locationRow.setIconText("geofencing");
        callTreeRow.enableInformation();
        smsRow.enableInformation();

        locationRow.setTexts(getResources().getString(R.string.place_monitor_your_location), "");
        callTreeRow.setTexts(getResources().getString(R.string.place_monitor_call_tree), "");
        smsRow.setTexts(getResources().getString(R.string.place_monitor_group_text), "");

        verbalPwdRow.setIconText("lock");
        verbalPwdRow.setTexts(getResources().getString(R.string.place_monitor_verbal_password), "");

        numericCodeRow.setIconText("key");
        numericCodeRow.setTexts(getResources().getString(R.string.place_monitor_numeric_code), "");

        duressCodeRow.setIconText("key");
        duressCodeRow.setTexts(getResources().getString(R.string.place_monitor_duress_code), "");

        permitIdRow.setIconText("file-alt");
        permitIdRow.setTexts(getResources().getString(R.string.place_monitor_permit_id), "");

        configPermissionRow.setIconText("wifi");
        configPermissionRow.setTexts(getResources().getString(R.string.place_monitor_configure_permissions), "");

        questionsRow.setIconText("wifi");
        questionsRow.setTexts(getResources().getString(R.string.place_monitor_questions), "");
    }

    /**
     * Action called when the users taps on Your MyPlace Location
     *
     * @param v The view that the click came from
     */
    public void onMonitorLocationClicked(View v) {
        Intent i = new Intent(this, PPMonitorLocationActivity.class);
        startActivity(i);
    }

    /**
     * Action called when the users taps on call tree
     *
     * @param v The view that the click came from
     */
    public void onMonitorCallTreeClicked(View v) {
        Intent i = new Intent(this, PPMonitorCallTreeActivity.class);
        startActivity(i);
    }

    /**
     * Action called when the users taps on group text message
     *
     * @param v The view that the click came from
     */
    public void onMonitorSMSClicked(View v) {
        Intent i = new Intent(this, PPMonitorGroupTextActivity.class);
        startActivity(i);
    }

    /**
     * Action called when the users taps on verbal password
     *
     * @param v The view that the click came from
     */
    public void onMonitorVerbalClicked(View v) {
        Intent i = new Intent(this, PPMonitorVerbalPwdActivity.class);
        startActivity(i);
    }

    /**
     * Action called when the users taps on permit id
     *
     * @param v The view that the click came from
     */
    public void onMonitorPermitIdClicked(View v) {
        Intent i = new Intent(this, PPMonitorPermitIdActivity.class);
        startActivity(i);
    }

    /**
     * Action called when the users taps on Numeric Code or Duress Code
     *
     * @param v The view that the click came from
     */
    public void onMonitorInputCodeClicked(View v) {
        Intent i = new Intent(this, PPMonitorInputCodeActivity.class);
        // Only the numeric code row sends 1; any other view, the duress row included, sends 2.
        int code =  (v.getId() ==  R.id.rv_numberic_code) ? 1 : 2;
        i.putExtra("PLACE_KEY_INPUT_CODE", code);
        startActivity(i);
    }

    /**
     * Action called when the users taps on Permission
     *
     * @param v The view that the click came from
     */
    public void onMonitorPermissionsClicked(View v) {
        Intent i = new Intent(this, PPMonitorPermissionActivity.class);
        startActivity(i);
    }

    /**
     * Action called when the user taps on Questions
     *
     * @param v The view that the click came from
     */
    public void onMonitorQuestionsClicked(View v) {
        Intent i = new Intent(this, PPMonitorQuestionsActivity.class);
        // questionsInstanceId stays null until refreshQuestions finds the questions instance.
        i.putExtra("BOT_QUESTION_INSTANCE_ID", questionsInstanceId);
        startActivity(i);
    }

    /**
     * Action called when the users taps on SAVE
     *
     * @param v The view that the click came from
     */
    public void onMonitorSaveClicked(View v) {
        validateAndSave();
    }

    /**
     * Action called when the users taps on FAQ
     *
     * @param v The view that the click came from
     */
    public void onMonitorSettingFAQClicked(View v) {
        Intent i = new Intent(this, PPSettingFaqActivity.class);
        startActivity(i);
    }

    /**
     * Method called when a backend call succeeds
     *
     * @param what  Tag identifying the active method
     * @param arg1  Additional data that can be passed to identify the request
     * @param arg2  Additional data that can be passed to identify the request
     * @param obj   The object returned from server
     * @param tag   Log tag passed to backend
     */
    @Override
    public void onResponseSuccess(int what, int arg1, int arg2, Object obj, String tag) {
        // The switch drives the load sequence started in onResume. Each success case refreshes the
        // rows for the data just received and then issues the next request, so a refresh can
        // depend on data fetched by an earlier case. A failure anywhere ends the sequence and
        // leaves the later rows unrefreshed.
        switch (what) {

            case 140:
                refreshLocation();
                smsSubscriberManager.requestSubscribers(logTag, (ArrayList) null);
                break;

            case 905:
                // refreshContacts must run before refreshCallTree, because the call tree only
                // hides the shared contact alert icon when missingContacts is false.
                refreshContacts();
                // Only professional security users fetch the call center. For others the sequence
                // goes straight to parameters, so refreshCallTree never runs for them.
                if(userInformationManager.hasAvantguardService()) {
                    callCenterManager.requestCallCenter(logTag);
                } else {
                    preferences.requestParameters(logTag);
                }
                break;

            case 136:
                refreshCallTree();
                preferences.requestParameters(logTag);
                break;

            case 201:
                // For professional security users refreshCodes reads the call center code word, so
                // it relies on the call center loaded earlier in the sequence.
                refreshCodes();
                appInstanceManager.requestAppInstances(logTag);
                break;

            case 901:
                // loadAppInstance must run before refreshPermissions, which hides the permission
                // rows while appInstance is null. This case ends the success sequence, hence the
                // hideLoading.
                loadAppInstance();
                refreshPermissions();
                refreshQuestions();
                hideLoading();
                break;

            case 902:
                if(appInstance != null) {
                    // The requested status is applied to the local copy only after the server
                    // accepts it, and validateAndSave then runs again against the new status.
                    appInstance.status = pendingStatus;
                    hideLoading();
                    validateAndSave();
                }
                break;

            case 900:
                appInstanceManager.requestDeviceTypes(logTag);
                break;

            case 192:
                refreshQuestionsVisibility();
                break;

            case 203:
                hideLoading();

                // When the validateAndSave that wrote the marker found something missing, the user
                // sees that alert and the screen stays open instead of the step being marked
                // complete.
                if(alertMessage != null) {
                    showAlertDialog(alertMessage);
                    break;
                }
                // The local step becomes 9 only after the server accepted the marker, so the next
                // completeStep closes the screen directly.
                AppController.getInstance().getSettings().setOobeStep(9);
                finish();
                break;
        }
    }


    /**
     * Method called when an error is presented during a backend call
     *
     * @param what  Tag identifying the active method
     * @param arg1  Additional data that can be passed to identify the request
     * @param arg2  Additional data that can be passed to identify the request
     * @param obj   The object returned from server
     * @param tag   Log tag passed to backend
     */
    @Override
    public void onResponseFailure(int what, int arg1, int arg2, Object obj, String tag) {
        // Any failure hides loading and shows the object's text. No further request is issued, so
        // the load sequence stops here.
        final Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        hideLoading();

        if (msg.obj != null) {
            String sMsg = msg.obj.toString();
            if (sMsg != null) {
                Toast.makeText(PPMonitorSettingActivity.this, sMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Method updates the GUI with the current Location data
     */
    private void refreshLocation() {
        List<PPUserInformationLocationModel> locations = userInformationManager.getLocations();
        String locationData = "";

        if(locations != null && !locations.isEmpty()) {
            // Only the first location is shown.
            PPUserInformationLocationModel l = locations.get(0);

            String address1 = l.getAddress1();
            String address2 = l.getAddress2();

            if(!TextUtils.isEmpty(address1)) {
                locationData = address1;

                // address2 is appended only when address1 is present, so "A" and "B" give "A, B".
                // An address with only address2 counts as not set.
                if(!TextUtils.isEmpty(address2)) {
                    locationData += ", " + address2;
                }
            }
        }


        if(TextUtils.isEmpty(locationData)) {
            locationAlertIcon.setVisibility(View.VISIBLE);
            locationRow.setBottomText(getResources().getString(R.string.place_monitor_not_set));
            locationRow.setAlert(true);
        } else {
            locationAlertIcon.setVisibility(View.GONE);
            locationRow.setTopText(locationData);
            locationRow.setBottomText(null);
            locationRow.setAlert(false);
        }
    }

    /**
     * Method updates the GUI with the current SMS Subscribers list
     */
    private void refreshContacts() {
        List<PPSMSSubscriberModel> subscriberModels = smsSubscriberManager.getSubscribers();
        int count = 0;

        // A null subscriber list counts as zero subscribers and raises the missing-contact alert.
        if(subscriberModels != null) {
            count = subscriberModels.size();
        }

        smsRow.setInformation(String.valueOf(count));

        if(count == 0) {
            // missingContacts is read later by refreshCallTree to decide whether the shared
            // contact icon may be hidden.
            missingContacts = true;
            contactAlertIcon.setVisibility(View.VISIBLE);
            smsRow.setBottomText(getResources().getString(R.string.place_monitor_miss_contact));
            smsRow.setAlert(true);
        } else {
            missingContacts = false;
            contactAlertIcon.setVisibility(View.GONE);
            smsRow.setBottomText(null);
            smsRow.setAlert(false);
        }
    }

    /**
     * Method updates the GUI with MyPlace Pro Security Codes
     */
    private void refreshCodes() {
        String pc = preferences.getPreference("ppc.api.numericCode");

        // For users without professional security a numeric code alone clears the codes icon.
        // Professional security users also need the verbal password, checked below.
        if(!TextUtils.isEmpty(pc)) {
            if(!userInformationManager.hasAvantguardService()) {
                codesIcon.setVisibility(View.GONE);
            }

            // The mask has a fixed length whatever the stored code is.
            numericCodeRow.setBottomText("****");
            numericCodeRow.setAlert(false);
            numericCodeRow.setBackgroundResource(R.drawable.bg_rect_light_blue_ns);
        } else {
            codesIcon.setVisibility(View.VISIBLE);
            numericCodeRow.setBottomText(getResources().getString(R.string.place_monitor_not_set));
            numericCodeRow.setAlert(true);
        }

        String dc = preferences.getPreference("ppc.api.duressCode");

        // The duress code is optional: an empty value shows "not set" but raises no alert and
        // leaves the codes icon alone.
        if(!TextUtils.isEmpty(dc)) {
            duressCodeRow.setBottomText("****");
        } else {
            duressCodeRow.setBottomText(getResources().getString(R.string.place_monitor_not_set));
        }

        if(userInformationManager.hasAvantguardService()) {
            String vpwd = callCenterManager.getCallCenter().getCodeWord();

            if(!TextUtils.isEmpty(vpwd)) {
                verbalPwdRow.setBottomText("******");
                verbalPwdRow.setAlert(false);
            } else {
                codesIcon.setVisibility(View.VISIBLE);
                verbalPwdRow.setBottomText(getResources().getString(R.string.place_monitor_not_set));
                verbalPwdRow.setAlert(true);
            }

            // Professional security users need both the numeric code and the verbal password
            // before the codes icon hides. The branch above may have shown it even with a numeric
            // code set.
            if(!TextUtils.isEmpty(pc) && !TextUtils.isEmpty(vpwd)) {
                codesIcon.setVisibility(View.GONE);
            }

            permitIdRow.setBottomText(callCenterManager.getCallCenter().getPermitId());
        }
    }

    /**
     * Method updates the GUI with the current Call Tree data
     */
    private void refreshCallTree() {
        int numCallTree = 0;
        PPUserInformationUserModel userModel = userInformationManager.getUserInformationUser();

        // The account holder counts as one call tree entry when a first name is set. For example,
        // a named user plus two call center contacts shows 3.
        if(userModel != null && !TextUtils.isEmpty(userModel.getFirstName())) {
            numCallTree++;
        }

        PPCallCenterModel ccm = callCenterManager.getCallCenter();

        if(ccm != null) {
            ArrayList<PPCallCenterContactsModel> contactsModelArrayList = ccm.getCallCenterContactsModelArrayList();

            if(contactsModelArrayList != null && !contactsModelArrayList.isEmpty()) {
                numCallTree += contactsModelArrayList.size();
            }
        }

        callTreeRow.setInformation(String.valueOf(numCallTree));

        if(numCallTree == 0) {
            contactAlertIcon.setVisibility(View.VISIBLE);
            callTreeRow.setBottomText(getResources().getString(R.string.place_monitor_miss_contact));
            callTreeRow.setAlert(true);
        } else {
            // contactAlertIcon is shared with the group text row, so it stays visible while
            // refreshContacts has found no subscribers.
            if(!missingContacts) {
                contactAlertIcon.setVisibility(View.GONE);
            }
            callTreeRow.setBottomText(null);
            callTreeRow.setAlert(false);
        }
    }


    /**
     * Method responsible to set the permission view
     */
    private void refreshPermissions() {
        // Without the monitoring app instance the permission settings are hidden
        if (appInstance == null ) {
            securitySettingView.setVisibility(View.GONE);
            configPermissionRow.setVisibility(View.GONE);

        } else {
            List<PPDeviceInfoModel> deviceModels = DeviceManager.getInstance().getDevices();
            List<PPDeviceInfoModel> accessDeviceModels = new ArrayList<PPDeviceInfoModel>();
            PPAppAccessesModel model = null;

            for(PPDeviceInfoModel deviceModel : deviceModels) {
                model = getAccessForDevice(deviceModel.sDeviceId);
                // A device is listed only when it has an access entry that is not excluded and a
                // usable description. The literal text "null" counts as no description.
                if(model != null && !model.excluded) {
                    if(!TextUtils.isEmpty(deviceModel.sDescription) && !deviceModel.sDescription.equals("null")) {
                        accessDeviceModels.add(deviceModel);
                    }
                }
            }

            int numDevices = accessDeviceModels.size();

            // With no listed devices the bottom text is left as it was.
            if(numDevices > 0) {
                String permissionsTxt;

                // One device shows its description, exactly two show "A & B", and three or more
                // show the count through place_monitor_permissions_manage.
                if(numDevices == 1) {
                    permissionsTxt = accessDeviceModels.get(0).sDescription;
                } else if(numDevices < 3) {
                    permissionsTxt = String.format("%s & %s", accessDeviceModels.get(0).sDescription, accessDeviceModels.get(1).sDescription);
                } else {
                    permissionsTxt = String.format(getResources().getString(R.string.place_monitor_permissions_manage), numDevices);
                }
                configPermissionRow.setBottomText(permissionsTxt);
            }
        }
    }

    /**
     * Method to updated question rows
     */
    private void refreshQuestions(){
        PPAppInstanceModel appInstanceModel = appInstanceManager.getAppInstance("com.ppc.Questions");

        if(appInstanceModel != null){
            // The id is kept for onMonitorQuestionsClicked. Row visibility is decided later, when
            // the questions response arrives.
            questionsInstanceId = String.valueOf(appInstanceModel.appInstanceId);
            botQuestionManager.requestQuestions(logTag, questionsInstanceId);
        } else {
            questionsRow.setVisibility(View.GONE);
        }
    }

    /**
     * Method to display questions row
     */
    private void refreshQuestionsVisibility(){
        if(botQuestionManager.getQuestions() != null && !botQuestionManager.getQuestions().isEmpty()){
            questionsRow.setVisibility(View.VISIBLE);
            // The permission row drops its rounded-bottom background because it is no longer the
            // last row shown.
            configPermissionRow.setBackgroundResource(R.drawable.bg_rect_light_blue_ns);
        } else {
            questionsRow.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the PPAppAccessesModel item for a required deviceId
     *
     * @param deviceId The deviceId that we need the access model
     */
    public PPAppAccessesModel getAccessForDevice(String deviceId){
        if(appInstance == null || appInstance.models == null){
            return null;
        }

        // The first entry with a matching device id wins. The method returns null when there is no
        // app instance or no entries.
        for(PPAppAccessesModel model : appInstance.models){
            if(model.deviceId != null && model.deviceId.equals(deviceId)){
                return model;
            }
        }

        return null;
    }


    /**
     * Method to show the progress dialog
     */
    private void showLoading() {
        // Any open progress dialog is dismissed first, so only one is ever showing.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }

        DialogHelper.showProgress(PPMonitorSettingActivity.this, false);
    }


    /**
     * Method to hide the progress dialog
     */
    private void hideLoading() {
        // The swipe spinner is stopped as well, so a pull to refresh ends together with the
        // dialog.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
    }


    /**
     * Finds the MyPlace Pro app instance and loads its device types
     */
    private void loadAppInstance() {
        List<PPAppInstanceModel> models = appInstanceManager.getAppInstances();

        for(PPAppInstanceModel model : models) {
            // The bundle is matched by substring, and the first matching instance is used.
            if(model.bundle != null && model.bundle.contains(AppUtils.bundleId)) {
                appInstance = model;
                break;
            }
        }

        if(appInstance != null) {
            appInstance.deviceTypeModels = appInstanceManager.getDeviceTypes();

            // A null device type list becomes an empty one so that later code can iterate over it.
            if(appInstance.deviceTypeModels == null) {
                appInstance.deviceTypeModels = new ArrayList<>();
            }
        }
    }


    /**
     * Check if all SETTINGS are completed and save configuration
     */
    private void validateAndSave() {
        // alertMessage is a field rather than a local because the response to the marker write
        // reads it after the asynchronous call returns.
        alertMessage = null; // Reset Alert Message
        int oobeStep = AppController.getInstance().getSettings().getOobeStep();
        boolean needAddCallCenterContact = AppController.getInstance().getSettings().isAddCallCenterContactNeeded();

        // Both dialog outcomes clear this flag before calling validateAndSave again, so the dialog
        // appears once and the second pass goes on to validation.
        if(needAddCallCenterContact) {
            confirmContactSetup();
        } else {
            if(userInformationManager.hasAvantguardService()) {
                String alertTitle = getResources().getString(R.string.place_professional_monitoring);
                // The alert icons double as the completion state. Their visibility, set by the
                // refresh methods, decides whether each section counts as done, so changing when
                // an icon shows also changes what a save accepts.
                boolean isLocationOk = locationAlertIcon.getVisibility() == View.GONE;
                boolean isContactsOk = contactAlertIcon.getVisibility() == View.GONE;
                boolean isCodesOk = codesIcon.getVisibility() == View.GONE;

                // Only the first missing item is reported, in this order: location or contacts,
                // then call tree contacts, then codes. Users without professional security never
                // get an alert message here.
                if(!isLocationOk || !isContactsOk) {
                    alertMessage = getResources().getString(R.string.place_monitor_setting_user_alert);
                }

                if(alertMessage == null) { //check if the call tree has a contact
                    PPCallCenterModel callCenterModel = callCenterManager.getCallCenter();

                    if(callCenterModel != null) {
                        ArrayList<PPCallCenterContactsModel> contactsCallContentList = callCenterModel.getCallCenterContactsModelArrayList();

                        // A call center with a null or empty contact list counts the same as no
                        // call center at all.
                        if(contactsCallContentList == null || contactsCallContentList.size() < 1){
                            alertMessage = getResources().getString(R.string.place_monitor_setting_contact_alert);
                        }
                    } else{
                        alertMessage = getResources().getString(R.string.place_monitor_setting_contact_alert);
                    }
                }

                if(alertMessage == null && !isCodesOk) {
                    alertMessage = getResources().getString(R.string.place_monitor_setting_codes_alert);
                }

            }
            else {
                String alertTitle = getResources().getString(R.string.place_your_security_monitoring);
            }

            List<PPDeviceInfoModel> deviceModels = DeviceManager.getInstance().getDevices();

            // Without the monitoring app instance no marker is written; the screen either shows
            // the alert or closes.
            if(appInstance == null) {
                if(alertMessage != null) {
                    showAlertDialog(alertMessage);
                }
                else {
                    finish();
                }
            } else {
                if(appInstance.status != 1) {
                    int deviceCount = DeviceManager.getInstance().getDeviceCount();

                    if(deviceModels != null && !deviceModels.isEmpty() && deviceCount > 1) {
                        if(appInstance.status == 0) {
                            boolean hasEnabledModel = false;

                            if(appInstance.models != null) {
                                for(PPAppAccessesModel model : appInstance.models) {
                                    if(model.category == 4 && model.trigger == true && model.read == true) {
                                        hasEnabledModel = true;
                                    }
                                }
                            }

                            if(hasEnabledModel) {
                                showLoading();
                                pendingStatus = 1;
                                appInstanceManager.updateAppInstance(logTag, appInstance.appInstanceId, 1, null);
                                return;
                            }

                            oobeStep = 8;
                        }
                    } else if(appInstance.status == 2) {
                        oobeStep = 8;
                    } else {
                        oobeStep = 8;
                    }
                } else if(appInstance.status == 2) {
                    oobeStep = 8;
                }

                // The marker is written only when something is missing and the step is neither 0
                // nor 9; the response to that write then shows the alert. Otherwise completeStep
                // marks the setup finished.
                if(alertMessage != null && oobeStep != 9 && oobeStep != 0) {
                    showLoading();
                    preferences.updateUserProperty(logTag, "user-proSecurity.OOBEMarker", String.valueOf(oobeStep));
                } else{
                    completeStep();
                }
            }
        }
    }


    /**
     * Updates user progress
     */
    private void completeStep() {
        int step = AppController.getInstance().getSettings().getOobeStep();

        // Step 9 is written to the server unless the local setting already holds 9, in which case
        // the screen just closes.
        if(step != 9) {
            showLoading();
            preferences.updateUserProperty(logTag, "user-proSecurity.OOBEMarker", String.valueOf(9));
        } else{
            finish();
        }
    }


    /**
     * Displays a confirmation window
     */
    private void confirmContactSetup() {
        Dialogs.showAddContactDialog(PPMonitorSettingActivity.this, userInformationManager.hasAvantguardService(), new Dialogs.ConfirmCallback() {
            @Override
            public void onConfirm() {
                callSupportNumbers();
            }

            @Override
            public void onCancel() {
                AppController.getInstance().getSettings().setAddCallCenterContactNeeded(false);
                validateAndSave();
            }
        });
    }


    /**
     * Sets the information required for call support numbers
     */
    private void callSupportNumbers() {
        SupportCallHelper.getInstance().addContact(PPMonitorSettingActivity.this, "MyPlace Pro Monitoring", "18005550100");
        SupportCallHelper.getInstance().addContact(PPMonitorSettingActivity.this, "MyPlace Technical Support", "18005550199");
        // The flag is cleared before revalidating so the add-contact dialog does not come back.
        AppController.getInstance().getSettings().setAddCallCenterContactNeeded(false);
        validateAndSave();
    }


    /**
     * Display and error alert dialog with a custom message
     *
     * @param message Custom message to be displayed
     */
    private void showAlertDialog(String message) {
        // Cancel leaves the screen open so the user can finish the settings; Quit closes it
        // without saving anything further.
        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogTheme).setTitle(R.string.place_monitor_setting_sensors_alert_title).setMessage(message).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create();
        alertDialog.show();
    }
}
