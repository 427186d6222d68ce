package com.ixrovik.presencepro.views.iap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.session.HubHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pro plans: prices of an unpaid user, buying opens the purchase page, which leaves the plan unpaid. */
public class ProSecurityIAPTest extends AppTestBase {

    @Test
    public void buyingOpensThePurchasePageAndThePlanStaysUnpaid() {
        signUp("fay@example.com", "secret-pass");
        PPApp.startServices();
        final PPProSecurityIAPActivity plans = launch(PPProSecurityIAPActivity.class, new Intent().putExtra("userType", "Free User"));
        final TextView monthly = (TextView) plans.findViewById(R.id.tv_monthly);
        waitUntil("the monthly price", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return monthly.getText().length() > 0;
            }
        });
        plans.findViewById(R.id.ll_monthly).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult buy = shadowOf(plans).getNextStartedActivityForResult();
        assertEquals(PPIAPWebViewActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(3116, buy.requestCode);
        assertNotNull(buy.intent.getStringExtra("planId"));
        assertNotNull(buy.intent.getStringExtra("paypalPlanId"));

        PPIAPWebViewActivity page = launch(PPIAPWebViewActivity.class, buy.intent);
        page.onBackPressed();
        assertEquals(PPIAPWebViewActivity.RESULT_PURCHASE_PAGE_CLOSED, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());

        HubHelper.getInstance().requestSoftwareSubscriptions("check");
        assertTrue(await(HubHelper.getInstance(), "check").ok());
        assertEquals(0, HubHelper.getInstance().getSubscriptionType());
    }
}
