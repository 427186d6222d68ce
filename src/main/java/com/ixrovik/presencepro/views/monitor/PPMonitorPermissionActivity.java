/*
 * Lists the app's device access entries in a pull-to-refresh ListView, each with a checkbox, above
 * a footer whose Continue button closes the screen. Loading is a chain of responses:
 * loadPermissions shows progress and sends the first request, a 900 success asks for the accesses,
 * and a 901 success loads the app instance, builds or refreshes the adapter and clears the
 * progress. A checkbox change comes back through onPermissionChanged, which sends
 * setAccessExcluded, and its outcome arrives as 902. Handlers are registered under logTag only
 * between onResume and onPause.
 */
package com.ixrovik.presencepro.views.monitor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.PermissionDeviceAdapter;
import com.ixrovik.presencepro.manager.AppAccessManager;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.appinfo.PPAppAccessesModel;

public class PPMonitorPermissionActivity extends Activity implements PermissionDeviceAdapter.PermissionChangeListener, ResponseListener {
    private static final String logTag = PPMonitorPermissionActivity.class.getSimpleName();

    @BindView(R.id.lv_devices)
    ListView m_lvDevices;

    @BindView(R.id.sr_devices)
    SwipeRefreshLayout m_svLayout;

    private PermissionDeviceAdapter adapter;
    private AppAccessManager permissionManager = AppAccessManager.getInstance();
    private ResponseHandler handler = new ResponseHandler(this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_permissions);

        // Must run before the bound fields are used below.
        ButterKnife.bind(this);

        View header = LayoutInflater.from(this).inflate(R.layout.permission_device_list_header, null);
        View footer = LayoutInflater.from(this).inflate(R.layout.permission_device_list_footer, null);
        Button continueBtn = (Button) footer.findViewById(R.id.btn_permission_continue);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // The header and footer are added here, before refreshAdapter sets any adapter on the
        // list.
        m_lvDevices.addHeaderView(header);
        m_lvDevices.addFooterView(footer);

        m_svLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                m_svLayout.setRefreshing(false);
                loadPermissions();
            }
        });

        loadPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        permissionManager.registerHandler(handler, logTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        permissionManager.unregisterHandler(logTag);
    }

    public void onMonitorPermissionsBackClicked(View view) {
        finish();
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 900:
                // 900 is the first step of the load chain; the accesses it requests arrive as 901.
                permissionManager.requestAccesses(logTag);
                break;

            case 901:
                // The app instance is loaded before the adapter is built or reloaded, so the list
                // reads current data; progress and the swipe spinner end only here.
                permissionManager.loadAppInstance();
                refreshAdapter();
                hideProgress();
                m_svLayout.setRefreshing(false);
                break;

            case 902:
                // A 902 that arrives before the first 901 finds no adapter and is ignored.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        // A failed exclusion change tells the user and reloads the list so the checkboxes show the
        // saved state; any other failure only hides the progress.
        if (reqid == 902) {
            Toast.makeText(this, "The change could not be saved.", Toast.LENGTH_SHORT).show();
            loadPermissions();
            return;
        }
        hideProgress();
    }

    private void showProgress() {
        // Any open progress dialog is dismissed first so that only one is shown.
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        DialogHelper.showProgress(this, false);
    }

    private void hideProgress() {
        DialogHelper.dismissProgress();
    }

    private void loadPermissions() {
        showProgress();
        permissionManager.sendRequest(logTag);
    }

    private void refreshAdapter() {
        // The first 901 creates the adapter and attaches it; later loads reuse it through
        // reloadDevices.
        if (adapter == null) {
            adapter = new PermissionDeviceAdapter(this);
            adapter.setPermissionListener(this);
            m_lvDevices.setAdapter(adapter);
        } else {
            adapter.reloadDevices();
        }
    }

    @Override
    public void onPermissionChanged(int position, boolean isChecked, PPAppAccessesModel accessesModel) {
        // The item is updated before the request, so the checkbox keeps its new state before 902
        // arrives; a failure reloads the list.
        adapter.getAccessItem(position).enabled = isChecked;
        permissionManager.setAccessExcluded(logTag, accessesModel, isChecked);
    }
}
