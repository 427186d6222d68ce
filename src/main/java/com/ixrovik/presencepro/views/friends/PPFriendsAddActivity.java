/*
 * Offers three ways to add a friend: from the phone's contacts, by search, or by scanning a code
 * with the camera. The contacts path asks for READ_CONTACTS where runtime permissions apply, shows
 * a loading label and, after a short delay, loads the contacts and opens the contacts list. The
 * scan path opens the camera scanner for a result and closes this screen when the scan returns OK.
 * Between onResume and onPause the activity also receives session responses, and a user-info
 * reply, whether success or failure, leads to goToMain.
 */
package com.ixrovik.presencepro.views.friends;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.devices.PPCameraScanActivity;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DataManager;
import com.ixrovik.virtuoso.session.SessionManager;

public class PPFriendsAddActivity extends Activity implements ResponseListener {
	private static final String logTag = PPFriendsAddActivity.class.getSimpleName();

    private Context context = null;
	private final ResponseHandler requestHandler = new ResponseHandler(this);
    private SessionManager serviceManager = SessionManager.getInstance();
    private CameraService contactsService = CameraService.getInstance();

    private RelativeLayout contactsRow = null;
    private RelativeLayout searchRow = null;
    private RelativeLayout scanRow = null;

    private TextView loadingText = null;
    private Button backButton = null;

    private TextView contactsIcon = null;
    private TextView searchIcon = null;
    private TextView scanIcon = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_add);

        context = this;

        contactsService.register(this);

        initViews();
	}

    // ==================
    // Initialization
    // ==================

    public void initViews(){
        contactsRow = (RelativeLayout) findViewById(R.id.rl_contacts);
        contactsRow.setBackgroundResource(R.drawable.list_bg_top_bottom);
        searchRow = (RelativeLayout) findViewById(R.id.rl_search);
        searchRow.setBackgroundResource(R.drawable.list_bg_top_bottom);
        scanRow = (RelativeLayout) findViewById(R.id.rl_scan);
        scanRow.setBackgroundResource(R.drawable.list_bg_top_bottom);

        backButton = (Button) findViewById(R.id.btn_back);
        loadingText = (TextView) findViewById(R.id.tv_loading_contacts);

        contactsIcon = (TextView) findViewById(R.id.iv_contacts);
        contactsIcon.setTypeface(IconFonts.fontLoader.getTypeface("address-book", -1));
        contactsIcon.setText( IconFonts.fontLoader.getIconCode("address-book", -1) );

        searchIcon = (TextView) findViewById(R.id.iv_search);
        searchIcon.setTypeface(IconFonts.fontLoader.getTypeface("address-book", -1));
        searchIcon.setText( IconFonts.fontLoader.getIconCode("search", -1) );

        scanIcon = (TextView) findViewById(R.id.iv_scan);
        scanIcon.setTypeface(IconFonts.fontLoader.getTypeface("qrcode", -1));
        scanIcon.setText( IconFonts.fontLoader.getIconCode("qrcode", -1) );

        backButton.setOnClickListener(clickListener);
        contactsRow.setOnClickListener(clickListener);
        searchRow.setOnClickListener(clickListener);
        scanRow.setOnClickListener(clickListener);
    }

    // ==================
    // Activity Methods
    // ==================

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // ==========================
    // Verifying Activity Status
    // ==========================

    @Override
    protected void onResume() {
        super.onResume();
        // The tag passed here must match the one given to unregisterHandler in onPause, so that
        // the pause removes this registration.
        serviceManager.registerHandler(requestHandler, logTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        serviceManager.unregisterHandler(logTag);
    }

    @Override
    protected void onRestart() { //invoked when returning from any other activity.
        super.onRestart();

        // Hide the loading label if it is still shown.
        if (loadingText.getVisibility() == View.VISIBLE) {
            loadingText.setVisibility(View.GONE);
        }
    }

    // ==============
    // Click Events
    // ==============

    View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()){
                case R.id.btn_back:
                    finish();
                    break;
                        
                case R.id.rl_contacts:
                        // Before Android 6.0 permissions are granted at install, so the runtime
                        // check is skipped. Request code 4 links the user's answer to
                        // onRequestPermissionsResult, which then runs the same label-and-delay
                        // steps.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.READ_CONTACTS}, 4);
                            } else { // Function allowed, we can do what was needed here.
                                loadingText.setVisibility(View.VISIBLE);
                                // The 500 ms delay lets the loading label be drawn before
                                // openContactsTask runs.
                                requestHandler.postDelayed(openContactsTask, 500);
                            }
                        } else { // No need for permission lookup.
                            loadingText.setVisibility(View.VISIBLE);
                            requestHandler.postDelayed(openContactsTask, 500);
                        }

                    break;

                case R.id.rl_search:

                    Intent s_Intent = new Intent(context, PPFriendsAddSearchActivity.class);
                    startActivity(s_Intent);

                    break;

                case R.id.rl_scan:

                    Intent m_CamIntent = new Intent(context, PPCameraScanActivity.class);
                    m_CamIntent.putExtra("Friends", true);
                    // Request code 1 is the one onActivityResult checks before closing this
                    // screen.
                    startActivityForResult(m_CamIntent, 1);

                    break;

				default: break;
			}
		}
	};

    /**
     * Calls DataManager's loadContacts before starting the contacts screen, so the screen opens
     * only after that call returns. The loading label stays visible until onRestart hides it when
     * the user comes back.
     */
    private Runnable openContactsTask = new Runnable() {
        @Override
        public void run() {
            DataManager.getInstance().loadContacts(true);

            Intent c_IntentContacts = new Intent(context, PPFriendsAddContactsActivity.class);
            startActivity(c_IntentContacts);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled scan, keeps this screen open.
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned friend code waits in FriendsFragment.pendingScan; the friends tab adds the
        // friend when it shows again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    // ===========================
    // General Activity Features
    // ===========================

    private void goToMain() {
        serviceManager.unregisterHandler(logTag);
        if (PPApp.appSettings.isPresenceActivityRunning()) {
            finish();
        }
        else {
            // Bundle Data
            final Intent m_PresenceActivity = new Intent(this, PresenceActivity.class);
            final Bundle m_DataBundle = new Bundle();
            m_DataBundle.putInt("position", 5);
            m_PresenceActivity.putExtras(m_DataBundle);
            startActivity(m_PresenceActivity);
        }
    }

	// =========================
	// ResponseListener Methods
	// =========================

	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object rConn,
			String extra) {
        // Success and failure of the user-info request both end in goToMain; on failure a message
        // dialog is shown first.
        switch (reqid) {
            case 121: // user info
                DialogHelper.showProgress(this, false);
                Logger.logDebug(logTag,"REQ_USER_INFO SUCCESS");

                goToMain();
                break;

            default:
                Logger.logError(logTag,"Unknown message in FIRST TIME FRIENDS server communications handler.");
		    break;
        }
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object rConn,
			String extra) {
        switch(reqid){

            case 121: // user info
                DialogHelper.showProgress(this,false);
                Dialogs.showMessageDialog(this, "REQ_USER_INFO ERROR", null);
                Logger.logError(logTag,"REQ_USER_INFO ERROR");

                goToMain();
                break;

            default:
                Logger.logError(logTag,"Unknown message in FIRST TIME FRIENDS server communications handler.");
                break;
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grant is rechecked with checkSelfPermission rather than read from grantResults. A
        // denial does nothing and leaves the user on this screen. Code 2 opens the scanner the
        // same way the scan row does.
        switch (requestCode) {
            case 4: { // read contacts
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                    loadingText.setVisibility(View.VISIBLE);
                    requestHandler.postDelayed(openContactsTask, 500);

                } // end if permission allowed

                break;
            }
            case 2: { // camera
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    Intent m_CamIntent = new Intent(context, PPCameraScanActivity.class);
                    m_CamIntent.putExtra("Friends", true);
                    startActivityForResult(m_CamIntent, 1);
                }
                break;
            }
        } // end switch for request code check
    } // end onRequestPermissionsResult
}
