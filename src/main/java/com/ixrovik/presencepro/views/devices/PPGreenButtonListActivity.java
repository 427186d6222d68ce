/*
 * Shows the supported third-party applications flagged bGreenButton and opens a web view for the
 * one tapped. onResume registers the handler and requests supported apps only while no adapter
 * exists, so a successful list is kept across later resumes. Reply 280 filters the manager's list
 * into greenButtonApps and builds a new adapter. Each row shows the app name, a fixed sign-in
 * label and an icon loaded from the server URL joined to the app's icon path.
 */
package com.ixrovik.presencepro.views.devices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.widget.image.LoadingDialog;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.ThirdPartyAppManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.models.PPThirdpartyApplicationsModel;

import java.util.ArrayList;

public class PPGreenButtonListActivity extends Activity implements ResponseListener {

	/**
	 * Key for registering and unregistering this screen's handler and tag on the request.
	 */
	private static final String TAG = PPGreenButtonListActivity.class
			.getSimpleName();
	private ListView listView = null;
	private GreenButtonAdapter adapter = null;
	/**
	 * allApps is replaced by the manager's list on each 280 reply; greenButtonApps holds the
	 * filtered subset the adapter shows.
	 */
	private ArrayList<PPThirdpartyApplicationsModel> allApps = null;
	private ArrayList<PPThirdpartyApplicationsModel> greenButtonApps = null;
	private final CameraService sessionManager = CameraService.getInstance();
	private final ThirdPartyAppManager thirdPartyManager = ThirdPartyAppManager
			.getInstance();
	private final ResponseHandler requestHelper = new ResponseHandler(this);
	private Button backButton = null;

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Acts only when the tapped view is the back button.
			if (v == backButton) {

				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.green_button_list);

		initViews();
		// Registration lasts the activity's lifetime and is undone in onDestroy.
		sessionManager.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Handler registration lasts only while the screen is resumed.
		thirdPartyManager.unregisterHandler(TAG);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered before the request so the reply reaches onResponseSuccess.
		thirdPartyManager.registerHandler(requestHelper, TAG);
		// adapter stays null until a 280 reply succeeds, so after a failure the next resume
		// requests the list again.
		if (adapter == null) {
			thirdPartyManager.requestSupportedApps(TAG);
		}
	}

	@Override
	protected void onDestroy() {
		sessionManager.unregister(this);
		super.onDestroy();
	}

	private void initViews() {

		listView = (ListView) findViewById(R.id.lv_greenbutton_utility);
		listView.setOnItemClickListener(itemClickListener);
		backButton = (Button) findViewById(R.id.btnback);
		backButton.setOnClickListener(backClickListener);
		// Starts with empty lists so the first reply can clear and fill them.
		allApps = new ArrayList<PPThirdpartyApplicationsModel>();
		greenButtonApps = new ArrayList<PPThirdpartyApplicationsModel>();

	}

	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object arg3, String arg4) {

		// Any reply, whatever its id, closes an open progress dialog.
		if (DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}

		switch (reqid) {

		case 280: {
			allApps = thirdPartyManager.getSupportedApps();
			// Cleared before refilling so repeated replies don't duplicate rows.
			greenButtonApps.clear();

			for (PPThirdpartyApplicationsModel item : allApps) {
				// Only flagged apps are kept; five supported apps with two flagged give two rows.
				if (item.bGreenButton)
					greenButtonApps.add(item);
			}

			// A new adapter wraps the same greenButtonApps list on each reply.
			adapter = new GreenButtonAdapter(this, greenButtonApps);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			Logger.logDebug(TAG, "REQ_PUT_UPDATE_DEVICE SUCCESS");
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object arg3, String arg4) {

		Message msg = requestHelper.obtainMessage(reqid, arg1, arg2, arg3);

		switch (reqid) {

		case 280: {

			// Failure is only logged; the list stays as it was.
			Logger.logError(TAG,
					"REQ_GET_SUPPORTED_THIRD_PARTY_APPS FAILURE");
		}
			break;

		default:
			break;
		}

		msg.recycle();
	}

	private class GreenButtonAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;
		private ArrayList<PPThirdpartyApplicationsModel> apps = null;
		public LoadingDialog imageLoader;

		public GreenButtonAdapter(Context context, ArrayList<PPThirdpartyApplicationsModel> m_ThirdPartyAppsArrayList) {

			this.context = context;
			this.apps = m_ThirdPartyAppsArrayList;
			inflater = LayoutInflater.from(this.context);
			// Each adapter creates its own image loader for row icons.
			imageLoader = new LoadingDialog(this.context);
		}

		@Override
		public int getCount() {

			return apps.size();
		}

		@Override
		public Object getItem(int position) {

			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row returns id 0; the click listener looks items up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			{
				View m_View = convertView;
				ViewHolder m_ViewHolder;
				// A row is inflated only when no recycled view is offered; its holder is cached in
				// the view tag for reuse.
				if (m_View == null) {
					m_View = inflater.inflate(
							R.layout.green_button_list_row, null);

					// Configure the view holder
					m_ViewHolder = new ViewHolder();
					m_ViewHolder.nameText = (TextView) m_View
							.findViewById(R.id.tv_title);
					m_ViewHolder.signInText = (TextView) m_View
							.findViewById(R.id.tv_sign_in);
					m_ViewHolder.thumbView = (ImageView) m_View
							.findViewById(R.id.iv_london_hydro_thumb);

					m_View.setTag(m_ViewHolder);

				} else {
					m_ViewHolder = (ViewHolder) m_View.getTag();
				}

				// update row text and icon
				PPThirdpartyApplicationsModel thirdPartyApps = apps.get(position);
				m_ViewHolder.nameText.setText(thirdPartyApps.sName);
				m_ViewHolder.signInText
						.setText(getString(R.string.sign_into_green_button));
				// The icon address is the server base URL joined to the app's icon path.
				m_ViewHolder.iconUrl = PPApp.getServerUrl()
						+ thirdPartyApps.sIcon;

				if (m_ViewHolder.iconUrl != null) {
					imageLoader.displayImage(m_ViewHolder.iconUrl, m_ViewHolder.thumbView);
				}

				return m_View;
			}
		}

		private class ViewHolder {
			private TextView nameText = null;
			private TextView signInText = null;
			private ImageView thumbView = null;
			private String iconUrl = null;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listView, View itemView,
				int position, long id) {

			try {
				// Takes the tapped model from the list and passes its name and id to the web view
				// as "title" and "id".
				PPThirdpartyApplicationsModel thirdpartyApps = (PPThirdpartyApplicationsModel) listView
						.getItemAtPosition(position);
				Intent intent = new Intent(PPGreenButtonListActivity.this,
						PPThirdpartyApplicationsWebViewActivity.class);

				Bundle BundleInfo = new Bundle();
				BundleInfo.putString("title", thirdpartyApps.sName);
				BundleInfo.putString("id", thirdpartyApps.sId);
				intent.putExtras(BundleInfo);
				startActivity(intent);

			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	};

}
