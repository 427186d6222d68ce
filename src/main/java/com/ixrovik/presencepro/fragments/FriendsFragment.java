/*
 * Shows the user's friends in a swipe-to-refresh ListView, with a header, a footer that holds a QR
 * code of the user's email, a button to add friends and a row that opens the blocked list. onStart
 * registers a ResponseHandler with FriendsManager and builds the views. onStop unregisters the
 * handler and clears its queue, which stops both the delayed QR render and the periodic refresh.
 * Server replies come back through onResponseSuccess and onResponseFailure, keyed by integer
 * request ids; they reload the adapter, the add button and the blocked row. A code placed in the
 * static pendingScan field is turned into an email invite by onRefresh, and handleNewFriend then
 * opens that friend's info page or shows a dialog.
 */
package com.ixrovik.presencepro.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.FriendsListAdapter;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.friends.PPFriendInfoActivity;
import com.ixrovik.presencepro.views.friends.PPFriendsAddActivity;
import com.ixrovik.presencepro.views.friends.PPFriendsBlockedActivity;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        ResponseListener {
    private static final String TAG = FriendsFragment.class.getSimpleName();
    /**
     * The host activity used by the click listeners and toasts. It is set in onStart.
     */
    private Context activity = null;

    /**
     * Taken from getView in onStart and read by initViews, so initViews must run after onStart has
     * set it.
     */
    private View rootView = null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Static, so it is shared by every instance. onRefresh overwrites it with the decoded email
     * that follows "t=", and handleNewFriend sets it back to null.
     */
    public static String pendingScan = null;
    /**
     * Takes this fragment as its listener. It also runs the QR and refresh runnables, so
     * removeCallbacksAndMessages in onStop cancels those too.
     */
    private final ResponseHandler handler = new ResponseHandler(this);
    private final FriendsManager friendsManager = FriendsManager.getInstance();
    private final SessionManager userSession = SessionManager.getInstance();
    private LayoutInflater inflater = null;
    /**
     * Created once and then reused, so every post queues the same instance and
     * removeCallbacks(this) can drop any copy of it.
     */
    private Runnable refreshTask = null;

    private ListView            friendsList         = null;
    private FriendsListAdapter  friendsAdapter      = null;
    private Button              addFriendsButton    = null;
    private RelativeLayout      blockedFriendsLayout= null;


    private ImageView           qrCodeView          = null;
    private String              qrContent           = "";
    /**
     * Cache of the rendered QR code; showQrCode encodes only while this is null.
     */
    private Bitmap              qrBitmap            = null;


    private int badgeCount = 0;

    public FriendsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // store the inflater
        this.inflater = inflater;
        // return the layout
        return inflater.inflate(R.layout.friends_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // no options menu
        setHasOptionsMenu(false);

        // store the root view
        this.rootView = getView();

        // store the activity
        activity = getActivity();

        // add handler
        friendsManager.registerHandler(handler, TAG);

        // create the views
        initViews();

        // badge type of the friends notifications
        String veri = Integer.toString(5);

        // The count is read per user id under the badge type "5".
        badgeCount = PPApp.appSettings.getBadgeCount(veri, PPApp.appSettings.getUserId());

        // Only a non-zero count sends the request and zeroes the local count, so a clear badge
        // makes no server call.
        if(badgeCount != 0) {
            userSession.requestVerification(TAG, veri);
            // immediately reset client-side badge count
            PPApp.appSettings.setBadgeCount(veri, 0, PPApp.appSettings.getUserId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        friendsManager.unregisterHandler(TAG);
        // A null token removes every pending message and runnable on this handler, both the 1.5 s
        // QR post and the queued refresh task.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Init the views
     */
    public void initViews() {
        // initViews runs on each onStart, so the listeners, the adapter and the refresh loop are
        // set up again every time the fragment starts.
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.sr_friends_layout);

        friendsList = (ListView)rootView.findViewById(R.id.lv_friends);

        View header = inflater.inflate(R.layout.friends_fragment_header, null);
        View footer = inflater.inflate(R.layout.friends_show_code, null);

        // The ListView keeps its header and footer across restarts; these checks stop a second
        // copy being added on a later onStart.
        if(friendsList.getHeaderViewsCount() == 0) {
            friendsList.addHeaderView(header);
        }
        if(friendsList.getFooterViewsCount() == 0) {
            friendsList.addFooterView(footer);
        }

        // initialize the qr code imageview
        qrCodeView = (ImageView)rootView.findViewById(R.id.iv_qr_code);

        addFriendsButton = (Button)rootView.findViewById(R.id.btn_add_friends);

        blockedFriendsLayout = (RelativeLayout)rootView.findViewById(R.id.rl_blocked_friends);
        blockedFriendsLayout.setBackgroundResource(R.drawable.list_bg_top_bottom);

        blockedFriendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PPFriendsBlockedActivity.class);
                activity.startActivity(intent);
            }
        });

        addFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PPFriendsAddActivity.class);
                activity.startActivity(intent);
            }
        });

        // set up the friends list adapter
        friendsAdapter = new FriendsListAdapter(activity, R.layout.friends_list_row, friendsManager.getFriends());
        friendsList.setAdapter(friendsAdapter);

        refreshLayout.setOnRefreshListener(this);

        // build the QR code content
        Uri qrData = Uri.parse("presence://").buildUpon().appendQueryParameter("connect", userSession.getUserInfo().sUserEmail).build();
        qrContent = qrData.toString();
        // Drawing waits 1.5 s and runs through the handler, so it is dropped if onStop clears the
        // queue first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showQrCode();
            }
        }, 1500);

        // immediately fetch the list
        onRefresh();

        // schedule a refresh in 10 seconds to update friends list
        scheduleRefresh(10000);
    }

    /**
     * Logic for onRefresh
     */
    @Override
    public void onRefresh() {
        // The static field is copied once, so the null check and the parsing see the same value.
        final String pending = pendingScan;
        if(pending != null) {
            String userEmail = "";
            if(pending.contains("t=")) {
                userEmail = pending.substring(pending.indexOf("t=") + 2);
                pendingScan = userEmail = Uri.decode(userEmail);

                // continue with server communications
                List<String> emails = new ArrayList<String>(1);
                emails.add(userEmail);
                // While a scan is pending no list request is sent; the reply to this invite (290)
                // restarts the refresh task instead.
                friendsManager.sendEmailInvites(TAG, emails);
            }
            else {
                // it is a bad scan
                Toast.makeText(activity, getString(R.string.bad_qr_scan_friends),  Toast.LENGTH_LONG).show();
            }
        }
        else {
            // With no scan pending, the full list is requested under a progress dialog. The dialog
            // is dismissed when any list response or failure arrives.
            friendsManager.requestFriends(TAG, "true");
            DialogHelper.showProgress(activity, true);
        }
    }

    /**
     * Schedule silent friends list refresh
     *
     * @param delay delay in milliseconds
     */
    public void scheduleRefresh(int delay) {
        // The task sends a request and then calls scheduleRefresh(10000), so once posted the list
        // reloads every 10 s until onStop clears the queue. It first calls removeCallbacks(this),
        // which drops any other queued copy. Because of that, the extra post from
        // scheduleRefresh(0) after an invite merges back into a single loop instead of starting a
        // second one.
        if(refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // perform the request
                        friendsManager.requestFriends(TAG, "true");

                        // remove myself from the handler queue
                        handler.removeCallbacks(this);

                        // schedule another refresh
                        scheduleRefresh(10000);

                    } catch (Exception e) {
                        // Any error in one pass is logged and skips the re-post, which ends the
                        // silent loop until scheduleRefresh is called again.
                        e.printStackTrace();
                        Logger.logError(TAG, "ERROR ON SILENT REFRESH!");
                    }
                }
            };
        }

        // schedule delayed refresh for the list
        handler.postDelayed(refreshTask, delay);
    }

    /**
     * Open user info page
     */
    public void handleNewFriend() {
        // This runs after every list response, but it acts only while a decoded scan email is
        // pending.
        final String pending = pendingScan;
        if(pending != null) {
            // get info module
            PPFriendsInfoModel newFriend = friendsManager.getFriendByEmail(pendingScan);
            final String sFriendEmail = pending;

            // The field is cleared before the branches, so each scan is handled once, even when no
            // friend matches.
            pendingScan = null;
            Intent i;
            if(newFriend != null) {
                // The friendship is selected in the manager before the info activity starts; the
                // activity gets only the name and email as extras.
                FriendsManager.getInstance().selectFriend(newFriend.getFriendshipID());
                // show the new friend's info
                i = new Intent(activity, PPFriendInfoActivity.class);
                i.putExtra("name", newFriend.getFullName());
                i.putExtra("email", newFriend.getEmail());
                Logger.logDebug(TAG, "Friend full name = " + newFriend.getFullName());
                Logger.logDebug(TAG, "Friend email = " + newFriend.getEmail());
                activity.startActivity(i);
            }
            else if(newFriend == null && sFriendEmail.equals(PPApp.appSettings.getUserEmail())) {
                showExistingFriendDialog();
            }
        }
    }

    private void showExistingFriendDialog() {
        // The dialog cannot be cancelled, so only the OK button closes it. The button's empty
        // listener leaves that to the default dismissal.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
        alt_bld.setMessage(R.string.existing_friend)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.alert_common_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     *  Updates the blocked friends visibility on the friends page
     */
    public void updateBlockedVisibility() {
        // GONE rather than INVISIBLE, so a hidden row takes no space in the header.
        if(friendsManager.hasBlockedFriends()) {
            blockedFriendsLayout.setVisibility(View.VISIBLE);
        }
        else {
            blockedFriendsLayout.setVisibility(View.GONE);
        }
    }

    public void showQrCode() {
        try {
            // Encoding runs only once per fragment instance; later calls reuse the cached bitmap.
            if(qrBitmap == null) {
                // size of the qr code in pixels
                int QRCodeWidth = 480;
                int QRCodeHeight = 480;

                QRCodeWriter newWriter = new QRCodeWriter();
                // encoding hints
                EnumMap<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                // A margin of 0 removes the quiet-zone border, so the code fills the whole 480×480
                // area.
                hints.put(EncodeHintType.MARGIN, 0);
                // encode the content into a bit matrix
                BitMatrix result = newWriter.encode(qrContent, BarcodeFormat.QR_CODE,
                        QRCodeWidth, QRCodeHeight, hints);
                // grab the width and height
                int widthDim = result.getWidth();
                int heightDim = result.getHeight();

                // create the pixels
                int[] pixels = new int[widthDim * heightDim];
                for (int h = 0; h < heightDim; h++) {
                    // Pixels are stored row by row: (w, h) goes to h*width + w. For example, row
                    // 2, column 5 at width 480 is index 965.
                    int offset = h * widthDim;
                    for (int w = 0; w < widthDim; w++) {
                        pixels[offset + w] = result.get(w, h) ?
                                Color.BLACK : Color.WHITE;
                    }
                }

                // now create the bitmap
                qrBitmap = Bitmap.createBitmap(widthDim, heightDim, Bitmap.Config.ARGB_8888);
                // The stride equals widthDim because rows are packed with no padding.
                qrBitmap.setPixels(pixels, 0, widthDim, 0, 0,
                        widthDim, heightDim);
            }

            // now show it in the image view
            qrCodeView.setImageBitmap(qrBitmap);
        }
        catch (WriterException e) {
            // If encoding fails, qrBitmap stays null and the image view is left unchanged, so the
            // next call tries again.
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        try {
            switch(reqid) {
                // REQ_POST_ADD_FRIENDS
                case 290:
                    // An invite reply (290) stops the swipe spinner and runs the refresh task at
                    // once; the task then removes its other queued copy, so the 10 s cycle
                    // continues as one.
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);

                    // restart silent refresh
                    scheduleRefresh(0);
                    Logger.logDebug(TAG, "REQ_POST_ADD_FRIENDS RES_SUCCESS");
                    break;

                // friends list updates
                case 291:
                case 292:
                case 293:
                case 294:
                case 296:
                    // The progress dialog is the one from onRefresh. After the adapter reloads,
                    // handleNewFriend can find a newly added friend by email.
                    if (DialogHelper.isProgressShowing()) {
                        DialogHelper.dismissProgress();
                    }
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);

                    // reload the adapter
                    friendsAdapter.setFriends(friendsManager.getFriends());
                    friendsAdapter.notifyDataSetChanged();

                    // handle any new friend scans
                    handleNewFriend();

                    // update visibility by here
                    updateBlockedVisibility();

                    // now update the button here with the total
                    if (friendsManager.getFriendsCount() >= 10) {
                        // With 10 or more friends the add button is dimmed to half opacity and
                        // disabled; with 9 it stays enabled at full opacity.
                        addFriendsButton.setAlpha(0.5f);
                        addFriendsButton.setEnabled(false);
                    }
                    else {
                        addFriendsButton.setAlpha(1.0f);
                        addFriendsButton.setEnabled(true);
                    }

                    Logger.logDebug(TAG, "RES_SUCCESS");
                    break;

                // REQ_PUT_RESET_BADGES
                case 133:
                    Logger.logDebug(TAG, "REQ_PUT_RESET_BADGES SUCCESS");
                    break;

                default:
                    Logger.logError(TAG, "Unknown message in FIRST TIME FRIENDS server communications handler.");
                    break;
            }
        }
        catch (Exception e) {
            // An exception in any branch is logged and swallowed, so later responses are still
            // delivered.
            e.printStackTrace();

            Logger.logError(TAG, "ERROR ON RESULT SUCCESS HANDLING!");
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {

        try {
            // The progress dialog is dismissed for every request id, before the switch.
            if (DialogHelper.isProgressShowing())
                DialogHelper.dismissProgress();

            switch(reqid) {
                // friends list updates
                case 291:
                case 292:
                case 293:
                case 294:
                case 296:
                    // On a list failure the current adapter data is kept; only the spinner stops.
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                    Logger.logError(TAG, "FRIENDS UPDATE FAILURE");
                    break;

                // REQ_POST_ADD_FRIENDS
                case 290:
                    Logger.logError(TAG, "REQ_POST_ADD_FRIENDS FAILURE");
                    break;


                // REQ_PUT_RESET_BADGES
                case 133:
                    Logger.logError(TAG, "REQ_PUT_RESET_BADGES FAILURE");
                    break;

                default:
                    Logger.logError(TAG, "Unknown message in FIRST TIME FRIENDS server communications handler.");
                    break;
            }

        }
        catch (Exception e) {
            e.printStackTrace();

            Logger.logError(TAG, "ERROR ON RESULT FAILURE HANDLING!");
        }

    }
}
