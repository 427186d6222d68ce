/*
 * Base fragment that opens camera screens after a short delay, through one Handler whose pending
 * posts are all dropped in onDestroy. startLocalCamera waits until the network is up, then calls
 * the subclass hook onCameraReady and opens the local camera activity with a display name.
 * startLastCamera reopens the last viewed device and picks the viewer from the stored device type.
 */
package com.ixrovik.presencepro.views.devices;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.views.camera.PPLocalCameraActivity;
import com.ixrovik.presencepro.views.camera.PPLocalViewerActivity;
import com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.viewer.PPAlfaProIPCameraViewerActivity;
import com.ixrovik.virtuoso.AppUtils;

public abstract class CameraLaunchFragment extends Fragment {
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment, normally the main thread; every runnable below, including its
     * getActivity and startActivity calls, runs there.
     */
    private Handler handler = new Handler();

    protected void startLocalCamera() {
        // The first check runs 500 ms after the call; each pass through the loop body ends in a
        // break, so one run makes a single check and any further check comes from the repost.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rechecks connectivity every 5 seconds (a fresh post each time) until the local
                // camera activity has been started.
                while (true) {
                    if (AppUtils.isNetworkAvailable()) {
                        // Subclass hook, called on the handler thread just before the intent is
                        // built, once per successful check.
                        onCameraReady();

                        Intent i = new Intent(getActivity(), PPLocalCameraActivity.class);
                        Bundle b = new Bundle();
                        String locationName = PPApp.appSettings.getLocalCameraName();
                        // getLocalCameraName must not return null. The name falls back in order:
                        // local camera name, then the name cached under "ppc.cameraName::" + device
                        // id, then the device name.
                        if (locationName.isEmpty()) {
                            locationName = PPApp.appSettings.getString("ppc.cameraName::" + AppUtils.getDeviceId(PPApp.appContext));
                        }
                        if (locationName == null || locationName.isEmpty()) {
                            locationName = AppUtils.getDefaultDeviceName();
                        }

                        // STATE 1 marks a local camera launch; startLastCamera sends STATE 2 for a
                        // remote viewer.
                        b.putInt("STATE", 1);
                        b.putString("desc", locationName);
                        i.putExtras(b);
                        startActivity(i);
                        break;
                    } else {
                        // Offline: checked again in 5 seconds, without holding up the main thread.
                        handler.postDelayed(this, 5 * 1000);
                        break;
                    }
                }
            }
        }, 500);
    }

    protected void startLastCamera() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String strDevice_id = PPApp.appSettings.getLastDeviceId();
                String strDevice_desc = PPApp.appSettings.getLastDeviceDesc();
                int strDevice_type = PPApp.appSettings.getLastDeviceType();

                // With no stored id, or with no network when the runnable fires, nothing is
                // started and nothing is retried.
                if (strDevice_id != null && AppUtils.isNetworkAvailable()) {
                    Intent i;
                    int type = 0;
                    String deviceId = strDevice_id;
                    String desc = strDevice_desc;

                    // 7001, 7002 and 7000 open the one IP camera viewer and pass the type
                    // on. Any other value opens PPLocalViewerActivity with type 0 and resets the
                    // viewer mode to 0.
                    if (strDevice_type == 7001) {
                        i = new Intent(getActivity(), PPAlfaProIPCameraViewerActivity.class);
                        type = strDevice_type;
                    } else if (strDevice_type == 7002) {
                        i = new Intent(getActivity(), PPAlfaProIPCameraViewerActivity.class);
                        type = strDevice_type;
                    } else if(strDevice_type == 7000){
                        i = new Intent(getActivity(), PPAlfaProIPCameraViewerActivity.class);
                        type = strDevice_type;
                    }else {
                        i = new Intent(getActivity(), PPLocalViewerActivity.class);
                        PPApp.appSettings.setViewerMode(0);
                    }
                    Bundle b = new Bundle();
                    b.putInt("STATE", 2);
                    b.putString("DEVICE_ID", deviceId);
                    b.putString("desc", desc);
                    // Stays 0 for the local viewer; for 7000 to 7002 it carries the stored type.
                    b.putInt("type", type);

                    i.putExtras(b);
                    startActivity(i);
                }

            }
        }, 1000);
        // Runs at once, before the delayed runnable, so the flag reflects connectivity at call
        // time; this file only ever clears it.
        if (!AppUtils.isNetworkAvailable()) {
            PPApp.appSettings.setCameraAvailable(false);
        }
    }


    @Override
    public void onDestroy() {
        // A null token removes every pending runnable and message, so a queued retry cannot call
        // getActivity or startActivity after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected abstract void onCameraReady();

    protected abstract void onCameraUnavailable();
}
