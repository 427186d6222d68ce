/*
 * Shows one friend's name and email above a list of devices that can be shared with them, and
 * offers edit, next, block and delete actions. The friend comes from the email extra when one is
 * given, otherwise from FriendsManager's current friend. Each resume registers one ResponseHandler
 * with both FriendsManager and DeviceManager under TAG and requests friends and the device list.
 * onPause unregisters it, and replies come back to onResponseSuccess or onResponseFailure keyed by
 * request id. Block and delete share one confirmation listener, told apart by the action field,
 * and their success replies close the screen. The next button opens PPFriendInfoSharingActivity
 * once FriendsManager holds a non-empty device selection.
 */
package com.ixrovik.presencepro.views.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.FriendsInfoAdapter;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.widget.image.LoadingDialog;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.models.PPSharedDeviceModel;

public class PPFriendInfoActivity extends Activity implements ResponseListener {

    private static final String TAG = PPFriendInfoActivity.class.getSimpleName();

    private TextView nameText, emailText;
    private ListView shareDevicesList;
    private FriendsInfoAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Context context;

    private Button backButton, editButton, nextButton, blockButton, deleteButton;

    /**
     * Starts as the manager's current friend and is replaced by the email lookup when an email
     * extra is given; the block, delete and adapter code read its friendship id.
     */
    PPFriendsInfoModel friend = null;

    private final FriendsManager friendsManager = FriendsManager.getInstance();

    private final DeviceManager deviceService = DeviceManager.getInstance();
    /**
     * Routes server replies for this activity into onResponseSuccess and onResponseFailure; it is
     * attached to both managers under TAG only while the activity is resumed.
     */
    private final ResponseHandler responseHandler = new ResponseHandler(this);
    /**
     * Flipped by the edit button and reset after moving to the sharing screen; it governs the edit
     * button text and whether next is visible.
     */
    public boolean editing = false;
    public boolean editFlag = false;
    public LoadingDialog loadingDialog;

    AlertDialog.Builder dialogBuilder;
    /**
     * Set to 1 by the block button and to 2 by the delete button before that button's dialog
     * shows, so the shared dialogListener knows which request to send on the positive button.
     */
    private int action = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.friends_info);
        // Kept for dialogs and intents built inside the listeners, where this refers to the
        // listener rather than the activity.
        context = this;

        initViews();
    }

    public void initViews(){


        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.sr_friend_info);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pull to refresh only re-requests the device list; the spinner is stopped when the
            // 151 reply arrives.
            @Override
            public void onRefresh() {
                deviceService.requestDeviceList(TAG);
            }
        });
        shareDevicesList = (ListView)findViewById(R.id.lv_share_devices_info);
        View header = getLayoutInflater().inflate(R.layout.friends_info_header, null);
        View footer = getLayoutInflater().inflate(R.layout.friends_info_footer, null);
        // Header and footer are each added at most once, and before any adapter is set, since the
        // adapter is only attached when the device list arrives.
        if(shareDevicesList.getHeaderViewsCount() == 0){
            shareDevicesList.addHeaderView(header);
        }
        
        if(shareDevicesList.getFooterViewsCount() == 0){
            shareDevicesList.addFooterView(footer);
        }

        nameText = (TextView)findViewById(R.id.tv_friend_name);
        emailText = (TextView)findViewById(R.id.tv_friend_email);

        editButton = (Button)findViewById(R.id.btn_edit);
        editButton.setOnClickListener(clickListener);

        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        blockButton = (Button)findViewById(R.id.btn_block_friend);
        blockButton.setOnClickListener(clickListener);

        deleteButton = (Button)findViewById(R.id.btn_delete_friend);
        deleteButton.setOnClickListener(clickListener);

        Intent intent = getIntent();
        // The bundle only decides which branch runs; the name and email are read from the intent
        // through IntentExtras.
        Bundle bundle = getIntent().getExtras();
        // Default friend, used when no extras are passed or when the extras hold no email.
        friend = friendsManager.getCurrentFriend();

        if (bundle != null) {
            String sFriendName = IntentExtras.getStringExtra(intent,"name");
            if (sFriendName != null && !sFriendName.isEmpty()) {
                nameText.setText(sFriendName);
            }
            String email = IntentExtras.getStringExtra(intent,"email");
            if (email != null && !email.isEmpty()) {
                emailText.setText(email);
                friend = friendsManager.getFriendByEmail(email);
            }
        }
        else {
            // Without extras, the current friend must be non-null.
            nameText.setText(friend.getFullName());
            emailText.setText(friend.getEmail());
        }

        friendsManager.initSharing();

        loadingDialog = new LoadingDialog(this);

        // Built from the devices cached now and the friend's friendship id, so friend must be
        // non-null here; it is attached to the list in onResponseSuccess for 151.
        adapter = new FriendsInfoAdapter(context,R.layout.friends_info_row,deviceService.getDevices(),friend.getFriendshipID());
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id)
            {
                case R.id.btn_back:{
                    finish();
                    break;
                }
                case R.id.btn_block_friend: {
                    action = 1;

                    dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setIcon(R.drawable.ic_friends);
                    dialogBuilder.setTitle(getString(R.string.friends_block_friend) + "?");
                    dialogBuilder.setMessage(getString(R.string.friends_block_confirmation_message));
                    dialogBuilder.setPositiveButton(R.string.positive, dialogListener);
                    dialogBuilder.setNegativeButton(R.string.negative, dialogListener);

                    AlertDialog blockDiag = dialogBuilder.create();
                    blockDiag.show();

                    Logger.logDebug(TAG, "block friend dialogue");
                    break;
                }
                case R.id.btn_delete_friend: {
                    action = 2;

                    dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setIcon(R.drawable.ic_friends);
                    dialogBuilder.setTitle(getString(R.string.friends_delete_friend) + "?");
                    dialogBuilder.setMessage(getString(R.string.friends_delete_confirmation_message));
                    dialogBuilder.setPositiveButton(R.string.positive, dialogListener);
                    dialogBuilder.setNegativeButton(R.string.negative, dialogListener);

                    AlertDialog deleteDiag = dialogBuilder.create();
                    deleteDiag.show();
                    Logger.logDebug(TAG, "delete friend dialogue");
                    break;
                }
                case R.id.btn_edit: {
                    // Drops any earlier device selection whenever edit mode is entered or left.
                    if (friendsManager.getSelectedDevices() != null && !friendsManager.getSelectedDevices().isEmpty()) {
                        friendsManager.clearSelectedDevices();
                    }
                    if (editing){
                        editing = false;
                        editButton.setText(getString(R.string.edit));
                        nextButton.setVisibility(View.GONE);
                    }
                    else {
                        editing = true;
                        editButton.setText(getString(R.string.cancel));
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                case R.id.btn_next: {
                    // A null selection list does nothing, an empty one prompts the user to pick a
                    // device, and otherwise the sharing screen opens.
                    if (friendsManager.getSelectedDevices() != null) {
                        if (friendsManager.getSelectedDevices().isEmpty()) {
                            dialogBuilder = new AlertDialog.Builder(context);
                            dialogBuilder.setTitle(getString(R.string.friends_select_device_title));
                            dialogBuilder.setMessage(getString(R.string.friends_select_device));
                            dialogBuilder.setPositiveButton(R.string.alert_common_okay, dialogListener);

                            AlertDialog selectDeviceDiag = dialogBuilder.create();
                            selectDeviceDiag.show();
                            Logger.logDebug(TAG, "select device to share dialogue");
                        } else {
                            Intent i = new Intent(context, PPFriendInfoSharingActivity.class);
                            context.startActivity(i);
                            // Edit mode is left right after the sharing screen is launched, and
                            // onRestart clears the selection when the user comes back.
                            if (editing) {
                                editing = false;
                                editButton.setText(getString(R.string.edit));
                                nextButton.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int btn) {
            // Only the positive button acts; the negative button and dismissal do nothing.
            if (DialogInterface.BUTTON_POSITIVE == btn) {

                switch (action)
                {
                    case 1:
                        // One delete request per shared device is sent first, then the block
                        // request, without waiting for the deletes to finish.
                        removeAllSharedDevices();

                        friendsManager.blockFriend(TAG, friend.getFriendshipID(), true);
                        // Not dismissed on a 296 success; finish leads to onPause, which closes
                        // it.
                        DialogHelper.showProgress(context, true);
                        break;
                    case 2:
                        // Delete is only sent when a friend is set; without one, the positive
                        // button does nothing.
                        if(friend != null){
                            friendsManager.deleteFriend(TAG, friend.getFriendshipID());
                            DialogHelper.showProgress(context, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // hooks for the server messages handler
        friendsManager.registerHandler(responseHandler, TAG);
        deviceService.registerHandler(responseHandler, TAG);

        // Friends and the device list are requested on every resume, after the handlers are
        // registered so that the replies reach this activity.
        friendsManager.requestFriends(TAG, "true");

        deviceService.requestDeviceList(TAG);

        // Stays up until the 151 reply, any failure reply or onPause closes it.
        DialogHelper.showProgress(context, true);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Replies that arrive after unregistering are not handled here, so the dialog is closed
        // now instead of in onResponseSuccess or onResponseFailure.
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();

        friendsManager.unregisterHandler(TAG);
        deviceService.unregisterHandler(TAG);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Runs when the user returns from another screen, such as the sharing screen started by
        // next, and drops any device selection left over from before.
        if (friendsManager.getSelectedDevices() != null && !friendsManager.getSelectedDevices().isEmpty()) {
            friendsManager.clearSelectedDevices();
        }
    }

    private void removeAllSharedDevices(){
        // Does nothing when no friend is set or the friend has no device list; an empty
        // m_OwnDevices sends no requests.
        if(friend != null && friend.m_OwnDevices != null) {
            for (PPSharedDeviceModel device : friend.m_OwnDevices) {
                friendsManager.deleteSharedDevice(TAG, friend.getFriendshipID(), device.getDeviceID());
            }
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch(reqid){
            // Replies for 291 and 294 need no action here.
            case 291: // REQ_GET_FRIENDS
                break;
            case 294: // REQ_DELETE_SHARED_DEVICE
                break;
            case 292: { // REQ_PUT_UPDATE_FRIENDSHIP
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                finish();
                break;
            }
            case 293:{ // REQ_DELETE_FRIENDSHIP
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                finish();
                break;
            }
            case 296: // REQ_BLOCK_FRIEND
                finish();
                break;

            // Every device list reply, whether from resume or pull to refresh, stops both
            // spinners, refreshes the adapter's data and re-attaches it to the list.
            case 151: { // REQ_GET_DEVICE_LIST
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                adapter.setDevices(deviceService.getDevices());
                shareDevicesList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                Logger.logError(TAG, "Unknown message in FRIENDS INFO server communications handler.");
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        // Any failure closes the progress dialog, whatever the request id; the failure is only
        // logged and the screen stays open.
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        switch(reqid){
            case 294:
                Logger.logError(TAG,"REQ_DELETE_SHARED_DEVICE ERROR");
                break;
            case 292:
                Logger.logError(TAG,"REQ_PUT_UPDATE_FRIENDSHIP ERROR");
                break;
            case 293:
                Logger.logError(TAG,"REQ_DELETE_FRIENDSHIP ERROR");
                break;
            case 296:
                Logger.logError(TAG,"REQ_BLOCK_FRIEND ERROR");
                break;

            case 291:
                // Error getting friends list
                Logger.logError(TAG,"REQ_GET_FRIENDS ERROR");
                break;
            case 151:
                Logger.logError(TAG,"REQ_GET_DEVICE_LIST ERROR");
                break;
            default:

               Logger.logError(TAG, "Unknown message in FRIENDS INFO server communications handler.");
                break;
        }
    }


}
