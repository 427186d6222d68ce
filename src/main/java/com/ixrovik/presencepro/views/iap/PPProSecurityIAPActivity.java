/*
 * Hosts the purchase screen for two service tiers, a video tier and a security tier, each selected
 * by tapping its tab or by a horizontal fling. In onResume it registers its handler with HubHelper
 * and SessionManager, then requests the software subscriptions. Response 238 sets userType and
 * switches between member and purchase layouts. It then requests a login by key, and response 111
 * closes the progress dialog. A plan tap stores pendingPlanType and opens a confirm dialog. A
 * positive answer either starts PPIAPWebViewActivity with plan ids or sends a subscription cancel,
 * answered by response 242.
 */
package com.ixrovik.presencepro.views.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.settings.PPSettingFeedbackActivity;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.HubHelper;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPServicePlanAmountModel;
import com.ixrovik.virtuoso.models.PPServicePlanModel;
import com.ixrovik.virtuoso.models.PPServicePlanPriceModel;
import com.ixrovik.virtuoso.models.PPServicePlanSubscriptionModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as the ResponseListener for both managers; all three response ids handled below come back
 * through onResponseSuccess and onResponseFailure.
 */
public class PPProSecurityIAPActivity extends Activity implements ResponseListener {
    /**
     * Serves both as a log tag and as the key under which uiHandler is registered and unregistered
     * with both managers.
     */
    private static String				logTag			= PPProSecurityIAPActivity.class.getSimpleName();

    private SwipeRefreshLayout			refreshLayout;
    private GestureDetector				gestureDetector;

    private ImageView					proVideoIcon	= null;
    private ImageView					proSecurityIcon	= null;
    private ImageView					proLogoIcon		= null;
    private ImageView					proVideoBadge	= null;
    private ImageView					spareIcon		= null;

    private TextView					getVideoText			= null;
    private TextView					choosePlanText			= null;
    private TextView					benefitText				= null;
    private TextView					gladToHaveText			= null;
    private TextView					weeklyPriceText			= null;
    private TextView					memberSinceText			= null;
    private TextView					monthlyPriceText		= null;
    private TextView					yearlyPriceText			= null;
    private TextView					securityPriceText		= null;

    private Button						cancelSubscriptionButton	= null;
    private Button						howToCancelButton	= null;
    private TextView					iosNoticeText		= null;

    /**
     * Price-type codes passed to getPriceLabel and getPaypalPlanId, and also switch keys for
     * pendingPlanType; securityPlanType and cancelPlanType are only switch keys, since the
     * security price is looked up with monthlyPlanType.
     */
    private final int		weeklyPlanType		= 1;
    private final int		monthlyPlanType		= 3;
    private final int		yearlyPlanType		= 4;
    private final int		securityPlanType	= 2;
    private final int		cancelPlanType		= 10;

    /**
     * Price labels filled by loadPlanPrices and reused in the confirmation messages; each stays
     * null until its tier's prices have been loaded.
     */
    private String sevenDayPrice		= null;
    private String monthlyPrice			= null;
    private String yearlyPrice			= null;
    private String securityPrice		= null;
    /**
     * Records which plan tile or cancel button opened the confirm dialog, because
     * dialogClickListener only receives the dialog and the button.
     */
    private int     pendingPlanType		= 0;
    /**
     * Set true once subscriptions have arrived or a refetch was started from onActivityResult, so
     * later onResume calls skip the request; nothing in this class sets it back to false.
     */
    private boolean subscriptionLoaded	= false;
    /**
     * First payment type found by getPaymentType; 0 when no subscription exists, and 1 makes
     * updateMembershipState show the notice and the how-to-cancel button in place of the cancel
     * button.
     */
    private int     paymentType         = 0;

    private LinearLayout		sevenDayLayout					= null;
    private LinearLayout		monthlyLayout					= null;
    private LinearLayout		yearlyLayout					= null;
    private LinearLayout		securityLayout					= null;
    private LinearLayout        callCenterLayout                = null;
    private LinearLayout        threeNumberLayout               = null;

    private RelativeLayout		loadingLayout					= null;
    private RelativeLayout		groupButtonLayout				= null;
    private RelativeLayout		securityButtonLayout			= null;

    private FrameLayout			proVideoFrame					= null;
    private FrameLayout			proSecurityFrame				= null;

    private Button				backButton					= null;

    private AlertDialog.Builder alertBuilder		= null;
    /**
     * One of "Pro Video", "Pro Security" or "Free User"; it is read from the launch intent and
     * rewritten by each successful subscriptions response, and it stays null when the intent
     * carries no extras.
     */
    private String userType				= null;

    /**
     * The same handler instance is registered with both managers in onResume under logTag.
     */
    private final ResponseHandler	uiHandler	= new ResponseHandler(this);
    private final HubHelper planManager		= HubHelper.getInstance();
    private final SessionManager subscriptionManager = SessionManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        // Created before initViews so the scroll view listener below can forward touches to it.
        gestureDetector = new GestureDetector(this, new FlingGestureListener());
        setContentView(R.layout.activity_pro_security_iap);

        initViews();

        ScrollView scroll = (ScrollView)this.findViewById(R.id.sv_main);
        scroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning the detector's result lets the scroll view keep its own scrolling for
                // any event the detector does not claim.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Turns a horizontal fling into the same tab change as tapping a tab, and also refreshes the
     * member or purchase layout for that tier.
     */
    public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,

                               float velocityY) {

            try {

                // A fling that drifts more than 250 pixels vertically is treated as a scroll and
                // ignored.
                if (Math.abs(e1.getY() - e2.getY()) > 250) {
                    return false;
                }

                // Start X minus end X above 120 with horizontal speed above 200 is a left swipe to
                // the security tab, e.g. 400 to 200 gives 200; the mirrored test below selects the
                // video tab.
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pro_security), Toast.LENGTH_SHORT).show();
                    proVideoIcon.setVisibility(View.INVISIBLE);
                    proSecurityIcon.setVisibility(View.VISIBLE);

                    // Only a security subscriber counts as a member on the security tab, so a
                    // video subscriber still sees the security plan and its price.
                    if(userType.equals("Pro Security"))
                    {
                        updateMembershipState(true);
                    }
                    else
                    {
                        showProSecurityPanel();
                        loadPlanPrices("Pro Security");
                    }

                } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.title_activity_get_pro_video), Toast.LENGTH_SHORT).show();
                    proVideoIcon.setVisibility(View.VISIBLE);
                    proSecurityIcon.setVisibility(View.INVISIBLE);

                    // Either subscription counts as membership on the video tab.
                    if(userType.equals("Pro Video") || userType.equals("Pro Security"))
                    {
                        updateMembershipState(true);
                    }
                    else {
                        showProVideoPanel();
                        loadPlanPrices("Pro Video");
                    }
                }
            } catch (Exception e) {
            }
            // Any swipe that does not return early above reports the fling as consumed, even one
            // that is too short or too slow to change tab.
            return true;
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {

        // The logged names identify 238 as the subscriptions fetch, 242 as the subscription cancel
        // and 111 as the login-key request.
        switch(reqid) {
            case 238:
                // Type 1 is stored as "Pro Video" and type 2 as "Pro Security"; any other value is
                // stored as "Free User".
                if(planManager.getSubscriptionType() == 1)
                {
                    userType = "Pro Video";
                    if(proVideoIcon.getVisibility() == View.VISIBLE) {
                        updateMembershipState(true);
                        memberSinceText.setText(getResources().getString(R.string.member_since) + " " + formatMemberSince(Long.parseLong(getSubscriptionStartMs("Pro Video"))));
                    }
                    else{
                        // A video subscriber on the security tab is still offered the security
                        // plan, so the purchase panel and its price are shown.
                        showProSecurityPanel();
                        loadPlanPrices("Pro Security");
                    }
                }
                else if(planManager.getSubscriptionType() == 2)
                {
                    userType = "Pro Security";
                    updateMembershipState(true);
                    // The member-since text is built from the first subscription's start time,
                    // parsed from a string into milliseconds.
                    memberSinceText.setText(getResources().getString(R.string.member_since) + " " + formatMemberSince(Long.parseLong(getSubscriptionStartMs("Pro Security"))));
                }
                else {
                    // Non-members get the purchase panel for whichever tab is currently showing,
                    // and the price labels are refreshed from the newly loaded plans.
                    userType = "Free User";

                    updateMembershipState(false);

                    if (proVideoIcon.getVisibility() == View.VISIBLE) {
                        showProVideoPanel();
                        loadPlanPrices("Pro Video");
                    } else {
                        showProSecurityPanel();
                        loadPlanPrices("Pro Security");
                    }
                }

                // Both lines run after the layout updates above, so updateMembershipState in this
                // pass still sees the previous paymentType.
                subscriptionLoaded = true;
                paymentType = getPaymentType();

                // Chains the login-key request; its 111 response, not this one, dismisses the
                // progress dialog shown in onResume and stops the pull-to-refresh spinner.
                subscriptionManager.requestLoginByKey(logTag, null, null, null);
                Logger.logDebug(logTag, "REQ_GET_SOFTWARE_SUBSCRIPTIONS SUCCESS");

                break;
            case 242:
                if( DialogHelper.isProgressShowing())
                    DialogHelper.dismissProgress();

                Toast.makeText(this, getResources().getString(R.string.cancel_subscription_success), Toast.LENGTH_LONG).show();

                // Result code 3202 tells the caller that the cancel succeeded before this screen
                // closes.
                setResult(3202);
                finish();
                Logger.logDebug(logTag, "REQ_DELETE_CANCEL_SUBSCRIPTION SUCCESS");
                break;
            case 111:
                if( DialogHelper.isProgressShowing())
                    DialogHelper.dismissProgress();

                refreshLayout.setRefreshing(false);

                Logger.logDebug(logTag, "REQ_GET_LOGIN_KEY SUCCESS");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        // Takes a message from the handler's pool with the response fields; it is recycled at the
        // end of this method.
        Message msg = uiHandler.obtainMessage(reqid, arg1, arg2, result);
        switch (reqid) {
            case 242:
                if (DialogHelper.isProgressShowing())
                    DialogHelper.dismissProgress();

                Logger.logError(logTag, "REQ_DELETE_CANCEL_SUBSCRIPTION FAILURE");
                break;
            // A failed subscriptions fetch is only logged; the layouts keep whatever state
            // onResume or the last success set.
            case 238:
                Logger.logError(logTag, "REQ_GET_SOFTWARE_SUBSCRIPTIONS FAILURE");
                break;
            case 111:
                if (DialogHelper.isProgressShowing())
                    DialogHelper.dismissProgress();

                // A failed login-key request closes this screen after dismissing the progress
                // dialog.
                finish();
                refreshLayout.setRefreshing(false);

                Logger.logDebug(logTag, "REQ_GET_LOGIN_KEY FAILURE");

                break;
            default:
                break;
        }
        msg.recycle();
    }

    //use this function to retrieve all view resource
    private void initViews()
    {
        // Binds every view, attaches the shared clickListener, which already exists because field
        // initializers run before onCreate, and sets the first layout from the intent's userType.
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.sr_pro_iap);

        proVideoIcon = (ImageView)findViewById(R.id.iv_pro_video);
        proSecurityIcon = (ImageView)findViewById(R.id.iv_pro_security);
        gladToHaveText= (TextView)findViewById(R.id.tv_glad_to_have);

        proLogoIcon = (ImageView)findViewById(R.id.iv_presence_pro_logo);

        loadingLayout = (RelativeLayout)findViewById(R.id.rl_tv_loading);

        getVideoText = (TextView)findViewById(R.id.tv_get_video);

        choosePlanText = (TextView)findViewById(R.id.tv_choose_plan);

        benefitText = (TextView)findViewById(R.id.tv_benefit_pro);
        memberSinceText = (TextView)findViewById(R.id.tv_member_since);

        groupButtonLayout = (RelativeLayout)findViewById(R.id.rl_btn_group);
        securityButtonLayout = (RelativeLayout) findViewById(R.id.rl_btn_security);

        proVideoFrame = (FrameLayout) findViewById(R.id.fl_pro_video);
        proVideoFrame.setOnClickListener(clickListener);
        proSecurityFrame = (FrameLayout) findViewById(R.id.fl_pro_security);
        proSecurityFrame.setOnClickListener(clickListener);

        // Looks up the same view id as proVideoIcon, and the next line binds proSecurityIcon a
        // second time.
        proVideoBadge = (ImageView)findViewById(R.id.iv_pro_video);
        proSecurityIcon = (ImageView)findViewById(R.id.iv_pro_security);

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        cancelSubscriptionButton = (Button)findViewById(R.id.btn_cancel_subscription);
        cancelSubscriptionButton.setOnClickListener(clickListener);

        howToCancelButton = (Button)findViewById(R.id.btn_how_to_cancel);
        howToCancelButton.setOnClickListener(clickListener);

        callCenterLayout = (LinearLayout)findViewById(R.id.ll_call_center);
        threeNumberLayout = (LinearLayout)findViewById(R.id.ll_three_number);

        sevenDayLayout = (LinearLayout)findViewById(R.id.ll_seven_day);
        monthlyLayout = (LinearLayout) findViewById(R.id.ll_monthly);
        yearlyLayout = (LinearLayout) findViewById(R.id.ll_yearly);
        securityLayout = (LinearLayout) findViewById(R.id.ll_security);

        sevenDayLayout.setOnClickListener(clickListener);
        monthlyLayout.setOnClickListener(clickListener);
        yearlyLayout.setOnClickListener(clickListener);
        securityLayout.setOnClickListener(clickListener);

        weeklyPriceText = (TextView) findViewById(R.id.tv_weekly);
        monthlyPriceText = (TextView) findViewById(R.id.tv_monthly);
        yearlyPriceText = (TextView) findViewById(R.id.tv_yearly);
        securityPriceText = (TextView) findViewById(R.id.tv_security);

        iosNoticeText = (TextView) findViewById(R.id.tv_notice_iosuser);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // userType is read only when the intent has extras; with none, it keeps its null value.
        if (bundle != null) {
            userType = IntentExtras.getStringExtra(intent, "userType");
            Logger.logDebug(logTag,"userType = "+userType);

            if(userType.equals("Pro Video") || userType.equals("Pro Security"))
            {
                updateMembershipState(true);
            }
            else
            {
                updateMembershipState(false);
            }
        }

        // Pull-to-refresh refetches the subscriptions, and the spinner is stopped by the 111
        // response chained from the 238 success.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                planManager.requestSoftwareSubscriptions(logTag);
            }
        });
    }

    //helper function
    private void showProVideoPanel()
    {
        // Sets only the texts and the two button groups for the video tier; unlike
        // showProSecurityPanel it leaves the member views' visibility unchanged.
        callCenterLayout.setVisibility(View.GONE); //hide call center panel
        threeNumberLayout.setVisibility(View.GONE); //hide three number panel

        getVideoText.setText(getResources().getString(R.string.get_presence_video));
        choosePlanText.setText(getResources().getString(R.string.choose_plan_pass));
        groupButtonLayout.setVisibility(View.VISIBLE);
        securityButtonLayout.setVisibility(View.GONE);

        benefitText.setText(getResources().getString(R.string.benefit_of_pro));
    }

    /**
     * Hides the member views and the video plan buttons, then shows the single security plan
     * button together with the call center and three-number panels.
     */
    private void showProSecurityPanel()
    {
        gladToHaveText.setVisibility(View.GONE);
        getVideoText.setVisibility(View.VISIBLE);
        proLogoIcon.setVisibility(View.GONE);
        choosePlanText.setVisibility(View.VISIBLE);
        groupButtonLayout.setVisibility(View.GONE);
        securityButtonLayout.setVisibility(View.VISIBLE);
        memberSinceText.setVisibility(View.GONE);
        cancelSubscriptionButton.setVisibility(View.GONE);

        callCenterLayout.setVisibility(View.VISIBLE);
        threeNumberLayout.setVisibility(View.VISIBLE);

        getVideoText.setText(getResources().getString(R.string.get_pro_security));
        choosePlanText.setText(getResources().getString(R.string.subscription_us));

        benefitText.setText(getResources().getString(R.string.benefit_of_pro_security));
    }

    /**
     * Pro members see the welcome text, logo, member-since line and a way to cancel, with every
     * plan button hidden; others see the plan buttons for the video tier. Both branches hide the
     * loading view.
     */
    private void updateMembershipState(boolean isPro)
    {
        if(isPro)//pro member
        {
            gladToHaveText.setVisibility(View.VISIBLE);
            getVideoText.setVisibility(View.GONE);
            proLogoIcon.setVisibility(View.VISIBLE);
            groupButtonLayout.setVisibility(View.GONE);
            securityButtonLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            choosePlanText.setVisibility(View.GONE);
            memberSinceText.setVisibility(View.VISIBLE);
            cancelSubscriptionButton.setVisibility(View.VISIBLE);

            // Overrides the visible cancel button set above: payment type 1 gets the notice text
            // and the how-to-cancel button, and any other type gets the direct cancel button.
            if(paymentType == 1)
            {
                cancelSubscriptionButton.setVisibility(View.GONE);
                iosNoticeText.setVisibility(View.VISIBLE);
                howToCancelButton.setVisibility(View.VISIBLE);
            }else
            {
                cancelSubscriptionButton.setVisibility(View.VISIBLE);
                iosNoticeText.setVisibility(View.GONE);
                howToCancelButton.setVisibility(View.GONE);
            }
        }
        else{
            gladToHaveText.setVisibility(View.GONE);
            getVideoText.setVisibility(View.VISIBLE);
            proLogoIcon.setVisibility(View.GONE);
            choosePlanText.setVisibility(View.VISIBLE);
            memberSinceText.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            groupButtonLayout.setVisibility(View.VISIBLE);
            securityButtonLayout.setVisibility(View.GONE);
            cancelSubscriptionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Caches each price label for the confirmation dialogs and shows it in the matching tile; any
     * type string other than "Pro Video" loads the security price.
     */
    private void loadPlanPrices(String type)
    {
        if(type.equals("Pro Video"))
        {
            sevenDayPrice = getPriceLabel("Pro Video",weeklyPlanType);
            weeklyPriceText.setText(sevenDayPrice);
            monthlyPrice = getPriceLabel("Pro Video",monthlyPlanType);
            monthlyPriceText.setText(monthlyPrice);
            yearlyPrice = getPriceLabel("Pro Video",yearlyPlanType);
            yearlyPriceText.setText(yearlyPrice);
        }else
        {//pro security service
            // The security price is stored under price type 3 (monthlyPlanType), not under
            // securityPlanType.
            securityPrice = getPriceLabel("Pro Security",monthlyPlanType);
            securityPriceText.setText(securityPrice);
        }
    }

    /**
     * Scans every plan named sTypeCategory and returns the PayPal id of the first price entry of
     * type ntype that has no App Store id; it returns null if none is found.
     */
    private String getPaypalPlanId(String sTypeCategory,int ntype)
    {
        String paypalId = null;
        final List<PPServicePlanModel> softwarePlanLits = planManager.getServicePlans(); //get service plan list
        for(PPServicePlanModel currentPlanModel: softwarePlanLits)
        {
            if(currentPlanModel.getServiceName() == null )
                continue;

            if(!currentPlanModel.getServiceName().equals(sTypeCategory))
                continue;

            if(currentPlanModel.getPriceList() == null)
                continue;

            for(PPServicePlanPriceModel currentPriceModel: currentPlanModel.getPriceList()) {
                if (currentPriceModel.getType() != ntype)
                    continue;

                // Entries that carry an App Store id are skipped, and the search goes on through
                // the rest of the prices and plans.
                if (currentPriceModel.getAppleStoreId() == null) {
                    Logger.logDebug(logTag, "GET Paypal ID = " + currentPriceModel.getPaypalId());
                    paypalId = currentPriceModel.getPaypalId();
                    return paypalId;
                }
            }
        }
        return paypalId;
    }

    /**
     * Returns the service plan id of the first plan named sType, or 0 when none matches, which the
     * dialog sends on as the string "0".
     */
    private int getServicePlanId(String sType)
    {
        int serviceId = 0;
        final List<PPServicePlanModel> softwarePlanLits = planManager.getServicePlans(); //get service plan list
        for(PPServicePlanModel currentPlanModel: softwarePlanLits)
        {
            if(currentPlanModel.getServiceName() == null )
                continue;

            if(currentPlanModel.getServiceName().equals(sType)) {
                Logger.logDebug(logTag, "GET Service ID = " + currentPlanModel.getServicePlanId());
                serviceId = currentPlanModel.getServicePlanId();
                break;
            }
        }
        return serviceId;
    }

    /**
     * Returns the start time string of the first subscription in the first plan named sType that
     * has one; plans with a null or empty subscription list are passed over, and null comes back
     * if none qualifies.
     */
    private String getSubscriptionStartMs(String sType)
    {
        String startDateMs = null;
        final List<PPServicePlanModel> softwarePlanLits = planManager.getServicePlans(); //get service plan list
        for(PPServicePlanModel currentPlanModel: softwarePlanLits)
        {
            if(currentPlanModel.getServiceName() == null )
                continue;

            if(!currentPlanModel.getServiceName().equals(sType))
                continue;

            if(currentPlanModel.getSubscriptionList() == null)
                continue;

            if(currentPlanModel.getSubscriptionList().size() <= 0 )
                continue;

            // Only the first subscription is read; the break after the loop then stops the search
            // at this plan.
            for(PPServicePlanSubscriptionModel currentSubscriptionModel:currentPlanModel.getSubscriptionList())
            {
                Logger.logDebug(logTag, "GET Start date MS= " + currentSubscriptionModel.getStartDateMs());
                startDateMs = currentSubscriptionModel.getStartDateMs();
                break;
            }
            break;
        }
        return startDateMs;
    }

    /**
     * Builds a label from the first amount of the first price entry of the given type in a plan
     * named sTypeCategory, e.g. symbol "$" and value "4.99" give "$4.99"; it returns null when
     * nothing matches.
     */
    private String getPriceLabel(String sTypeCategory,int type)
    {
        final List<PPServicePlanModel> softwarePlanLits = planManager.getServicePlans(); //get service plan list
        for(PPServicePlanModel currentPlanModel: softwarePlanLits)
        {
            if(currentPlanModel.getServiceName() == null )
                continue;

            if(!currentPlanModel.getServiceName().equals(sTypeCategory))
                continue;

            if(currentPlanModel.getPriceList() == null)
                continue;

            if(currentPlanModel.getPriceList().size() <=0)
                continue;

            for(PPServicePlanPriceModel currentPriceModel: currentPlanModel.getPriceList())
            {
                if(currentPriceModel.getType() != type)
                    continue;

                if(currentPriceModel.getamountModelArrayList() == null)
                    continue;

                if(currentPriceModel.getamountModelArrayList().size() <= 0)
                    continue;

                // The loop returns on its first element, so any further amounts in the list are
                // never used.
                for(PPServicePlanAmountModel currentAmountModel: currentPriceModel.getamountModelArrayList()){
                    Logger.logDebug(logTag, "GET Price = " + currentAmountModel.getCurrencySymbol() + currentAmountModel.getValue());
                    return currentAmountModel.getCurrencySymbol() + currentAmountModel.getValue();
                }

            }
        }
        return null;
    }

    /**
     * Formats as the full month name, a two-digit day, a comma and a four-digit year, using the
     * default locale and time zone.
     */
    private String formatMemberSince(Long ms) {
        Date date = new Date(ms);

        String sMonth = new SimpleDateFormat("MMMM").format(date);
        String sDate = new SimpleDateFormat("dd").format(date);
        String sYear = new SimpleDateFormat("yyyy").format(date);

        Logger.logDebug(logTag,"month = " + sMonth + "sDate = "+sDate + "sYear = " + sYear);

        return sMonth + " " + sDate + ", " + sYear;
    }

    /**
     * Walks the plans in list order and takes the payment type of the first subscription of the
     * first plan named "Pro Video" or "Pro Security" whose subscription list is non-empty; it
     * returns 0 if there is none.
     */
    private int getPaymentType()
    {
        int value = 0;
        final List<PPServicePlanModel> softwarePlanLits = planManager.getServicePlans(); //get service plan list

        for(PPServicePlanModel currentPlanModel: softwarePlanLits)
        {
            // A matching plan with a null or empty subscription list continues the scan rather
            // than ending it, so a later plan of either name can still supply the value.
            if (currentPlanModel.getServiceName() != null && currentPlanModel.getServiceName().equals("Pro Video")) {
                if(currentPlanModel.getSubscriptionList() == null)
                    continue;

                if(currentPlanModel.getSubscriptionList().size() <= 0 )
                    continue;

                for(PPServicePlanSubscriptionModel currentSubscriptionModel:currentPlanModel.getSubscriptionList())
                {
                    Logger.logDebug(logTag, "GET PRO_VIDEO Payment type = " + currentSubscriptionModel.getPaymentType());
                    value = currentSubscriptionModel.getPaymentType();
                    break;
                }

                break;
            }
            else if(currentPlanModel.getServiceName() != null && currentPlanModel.getServiceName().equals("Pro Security")){
                if(currentPlanModel.getSubscriptionList() == null)
                    continue;

                if(currentPlanModel.getSubscriptionList().size() <= 0 )
                    continue;

                for(PPServicePlanSubscriptionModel currentSubscriptionModel:currentPlanModel.getSubscriptionList())
                {
                    Logger.logDebug(logTag, "GET PRO_SECURITY Payment type = " + currentSubscriptionModel.getPaymentType());
                    value = currentSubscriptionModel.getPaymentType();
                    break;
                }

                break;
            }
        }
        return value;
    }

    /**
     * Unregistering here, paired with registering in onResume, keeps responses from reaching the
     * UI while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        planManager.unregisterHandler(logTag);
        subscriptionManager.unregisterHandler(logTag);
    }

    /**
     * Handlers must be registered before the request is sent so that its response reaches
     * onResponseSuccess.
     */
    @Override
    protected void onResume() {
        super.onResume();
        planManager.registerHandler(uiHandler, logTag);
        subscriptionManager.registerHandler(uiHandler, logTag);

        // The first resume fetches subscriptions behind a progress dialog and shows a provisional
        // layout from the intent's userType until response 238 replaces it.
        if(!subscriptionLoaded) {
            planManager.requestSoftwareSubscriptions(logTag);
            DialogHelper.showProgress(this, false);

            if(userType.equals("Pro Video") || userType.equals("Pro Security"))
            {
                updateMembershipState(true);
            }
            else
            {
                updateMembershipState(false);
            }
        }
    }

    /**
     * Runs before onResume when this screen returns from the purchase page started with request
     * code 3116.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 3117 starts a new fetch; setting the flag first keeps the following onResume from
        // sending a second one.
        if(resultCode == 3117)
        {
            subscriptionLoaded = true;
            planManager.requestSoftwareSubscriptions(logTag);
            DialogHelper.showProgress(this, false);
        }
    }

    /**
     click listener for the plan, cancel and navigation views
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Each tap is checked against every view in turn; the tab frames only switch panels, the
        // plan tiles and cancel button open a confirm dialog, and the remaining buttons navigate
        // away.
        @Override
        public void onClick(View v) {

            // Tapping a tab changes only the panel, not the member layout or the cached prices;
            // those follow a fling or a subscriptions response.
            if(v == proVideoFrame) {
                proVideoIcon.setVisibility(View.VISIBLE);
                proSecurityIcon.setVisibility(View.INVISIBLE);
                showProVideoPanel();
            }

            if(v == proSecurityFrame) {
                proVideoIcon.setVisibility(View.INVISIBLE);
                proSecurityIcon.setVisibility(View.VISIBLE);
                showProSecurityPanel();
            }

            // Each plan tile records its code in pendingPlanType before showing the dialog, so the
            // positive button knows which plan to buy.
            if(v == sevenDayLayout) {
                pendingPlanType = weeklyPlanType;

                alertBuilder = new AlertDialog.Builder(PPProSecurityIAPActivity.this);
                alertBuilder.setTitle(getString(R.string.confirm_iap));
                // The message includes the cached price label for the tile, which is still null if
                // prices have not been loaded yet.
                alertBuilder.setMessage(getString(R.string.buy_pro_video)+ " " + getString(R.string.seven_day_pass) + " for " + sevenDayPrice + "?");
                alertBuilder.setPositiveButton(R.string.buy_positive, dialogClickListener);
                alertBuilder.setNegativeButton(R.string.cancel, dialogClickListener);
                AlertDialog typeWeeklyDiag = alertBuilder.create();
                typeWeeklyDiag.show();
            }

            if(v == monthlyLayout) {
                pendingPlanType = monthlyPlanType;

                alertBuilder = new AlertDialog.Builder(PPProSecurityIAPActivity.this);
                alertBuilder.setTitle(getString(R.string.confirm_iap));
                alertBuilder.setMessage(getString(R.string.buy_pro_video) + " " + getString(R.string.monthly_pass) + " for " + monthlyPrice + "?");
                alertBuilder.setPositiveButton(R.string.buy_positive, dialogClickListener);
                alertBuilder.setNegativeButton(R.string.cancel, dialogClickListener);
                AlertDialog typeMonthlyDiag = alertBuilder.create();
                typeMonthlyDiag.show();
            }

            if(v == yearlyLayout) {
                pendingPlanType = yearlyPlanType;

                alertBuilder = new AlertDialog.Builder(PPProSecurityIAPActivity.this);
                alertBuilder.setTitle(getString(R.string.confirm_iap));
                alertBuilder.setMessage(getString(R.string.buy_pro_video)+ " " + getString(R.string.yearly_pass) + " for " + yearlyPrice + "?");
                alertBuilder.setPositiveButton(R.string.buy_positive, dialogClickListener);
                alertBuilder.setNegativeButton(R.string.cancel, dialogClickListener);
                AlertDialog typeYearlyDiag = alertBuilder.create();
                typeYearlyDiag.show();
            }

            if(v == securityLayout) {
                pendingPlanType = securityPlanType;

                alertBuilder = new AlertDialog.Builder(PPProSecurityIAPActivity.this);
                alertBuilder.setTitle(getString(R.string.confirm_iap));
                alertBuilder.setMessage(getString(R.string.pro_security) + " "+getString(R.string.monthly_pass) +" for " + securityPrice + "?");
                alertBuilder.setPositiveButton(R.string.buy_positive, dialogClickListener);
                alertBuilder.setNegativeButton(R.string.cancel, dialogClickListener);
                AlertDialog typeSecurityDiag = alertBuilder.create();
                typeSecurityDiag.show();
            }

            // Reuses the confirm dialog path with cancelPlanType, so the cancel request is only
            // sent after a positive answer.
            if(v == cancelSubscriptionButton) {
                pendingPlanType = cancelPlanType;

                alertBuilder = new AlertDialog.Builder(PPProSecurityIAPActivity.this);
                alertBuilder.setTitle(getString(R.string.title_activity_ppcancel_subscription_acitivity));
                alertBuilder.setMessage(getString(R.string.cancel_subscription_message));
                alertBuilder.setPositiveButton(R.string.positive, dialogClickListener);
                alertBuilder.setNegativeButton(R.string.negative, dialogClickListener);
                AlertDialog cancelDiag = alertBuilder.create();
                cancelDiag.show();
            }

            // Opens the feedback screen with action "problem" in place of a direct cancel.
            if(v == howToCancelButton) {
                Intent it = new Intent(PPProSecurityIAPActivity.this, PPSettingFeedbackActivity.class);
                it.putExtra("action", "problem");
                startActivity(it);
            }

            // The result code reports the current userType to the caller: 3119 for "Pro Video",
            // 3120 for "Pro Security", and 3200 for any other value.
            if(v == backButton)
            {
                if(userType.equals("Pro Video"))
                    setResult(3119);
                else if(userType.equals("Pro Security"))
                    setResult(3120);
                else
                    setResult(3200);

                finish();
            }
        }
    };

    /**
     * Shared by every confirm dialog; only the positive button acts, and the switch on
     * pendingPlanType picks what to do.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (DialogInterface.BUTTON_POSITIVE == which) {
                // Purchases open the web view with the service plan id as a string plus the PayPal
                // plan id for the chosen price type, under request code 3116.
                Intent it = new Intent(PPProSecurityIAPActivity.this, PPIAPWebViewActivity.class);
                switch(pendingPlanType)
                {
                    case weeklyPlanType:
                        it.putExtra("planId",Integer.toString(getServicePlanId("Pro Video")));
                        it.putExtra("paypalPlanId",getPaypalPlanId("Pro Video",weeklyPlanType));
                        startActivityForResult(it, 3116);
                        break;
                    case monthlyPlanType:
                        it.putExtra("planId",Integer.toString(getServicePlanId("Pro Video")));
                        it.putExtra("paypalPlanId",getPaypalPlanId("Pro Video",monthlyPlanType));
                        startActivityForResult(it, 3116);
                        break;
                    case yearlyPlanType:
                        it.putExtra("planId",Integer.toString(getServicePlanId("Pro Video")));
                        it.putExtra("paypalPlanId",getPaypalPlanId("Pro Video",yearlyPlanType));
                        startActivityForResult(it, 3116);
                        break;
                    // The security purchase looks up its PayPal id with price type 3, matching the
                    // label that loadPlanPrices shows.
                    case securityPlanType:
                        it.putExtra("planId",Integer.toString(getServicePlanId("Pro Security")));
                        it.putExtra("paypalPlanId",getPaypalPlanId("Pro Security",monthlyPlanType));
                        startActivityForResult(it, 3116);
                        break;
                    case cancelPlanType: {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            // Any userType other than "Pro Video" cancels the "Pro Security" plan;
                            // the progress dialog shown next is dismissed by the 242 response,
                            // whether it succeeds or fails.
                            if (userType.equals("Pro Video"))
                                planManager.cancelSubscription(logTag, Integer.toString(planManager.getSubscribedPlanId("Pro Video")));
                            else//Pro Security
                                planManager.cancelSubscription(logTag, Integer.toString(planManager.getSubscribedPlanId("Pro Security")));

                            DialogHelper.showProgress(PPProSecurityIAPActivity.this, false);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };
}
