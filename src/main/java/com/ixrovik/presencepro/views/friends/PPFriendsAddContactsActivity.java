/*
 * Lets the user check device contacts, or enter an e-mail address on a separate screen, and invite
 * them as friends. Checked contacts collect in the contacts field, and the two Done buttons show
 * only while it is non-empty. Done first sends the checked e-mail addresses through the friends
 * manager. When the add-friends request succeeds, the same routine runs again to open an SMS
 * composer for contacts that have only a phone number, and the friends list is requested. When
 * that list arrives, the friend matching the last recorded e-mail is opened. The response handler
 * and SMS receiver are registered only between onResume and onPause.
 */
package com.ixrovik.presencepro.views.friends;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.ContactsAdapter;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DataManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPContactModel;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;

import java.util.ArrayList;
import java.util.List;

public class PPFriendsAddContactsActivity extends Activity implements ResponseListener {
	private static final String TAG = PPFriendsAddContactsActivity.class.getSimpleName();

	private final FriendsManager friendsManager = FriendsManager.getInstance();
	private final DataManager dataManager = DataManager.getInstance();
	/**
	 * Wraps this activity as the ResponseListener; it is registered with the friends manager under
	 * TAG in onResume.
	 */
	private final ResponseHandler responseHandler = new ResponseHandler(this);

	private EditText nameField = null;
	private TextView emptyText = null;
	private ListView contactList = null;
	private View manualHeader = null;

	public Button doneButton = null;
	public Button footerDoneButton = null;
	public Button backButton = null;
	public Button manualAddButton = null;

	private RelativeLayout cancelLayout = null;

	private ContactsAdapter adapter = null;
	/**
	 * Static, so it is shared by every instance; it holds the adapter's row count as of the last
	 * initViews or onResume.
	 */
	static private int contactCount = 0;

	private Context context;
	/**
	 * Checked contacts, in the order they were checked; they drive the Done buttons and both
	 * invite loops.
	 */
	private ArrayList<PPContactModel> contacts;
	
	/**
	 * Stays false until the add-friends request succeeds; sendInvites uses it to choose the e-mail
	 * stage or the SMS stage.
	 */
	private boolean friendsPosted = false;
	
	/**
	 * Last e-mail queued for invitation or entered manually; openFriendInfo looks the new friend
	 * up by it.
	 */
	private String lastEmail;
	
	/**
	 * Built on first use and reused for every SMS sent by this instance.
	 */
	private StringBuilder smsBody = null;

	private static String smsSendAction = "SMS_SEND_ACTIOIN";
	
	/**
	 * Limits the SMS receiver to one toast per activity instance.
	 */
	private boolean smsSent = false;
	
	private SMSReceiver smsReceiver;
	
	/**
	 * Only chooses the empty-list text in initViews, which runs from onCreate, so there it is
	 * still false.
	 */
	private boolean allAdded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_add_contacts);
		
		context = this;
		
		contacts = new ArrayList<PPContactModel>();
		
		initViews();
	}
	
	public void initViews() {
		nameField = (EditText) findViewById(R.id.et_name);
		cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);
		cancelLayout.setVisibility(View.GONE);

		emptyText = (TextView) findViewById(R.id.tv_all_added_contact);
		contactList = (ListView) findViewById(R.id.lv_contacts);
		
		backButton = (Button) findViewById(R.id.btn_back);
		doneButton = (Button) findViewById(R.id.btn_done);
		cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);
		
		doneButton.setVisibility(View.GONE);

		manualHeader = getLayoutInflater().inflate(R.layout.friends_add_manul_header, null);
		View footer = getLayoutInflater().inflate(R.layout.friends_add_done_footer, null);

		// Header and footer are added before setAdapter, which older ListView versions require.
		contactList.addHeaderView(manualHeader);
		contactList.addFooterView(footer);

		manualAddButton = (Button) manualHeader.findViewById(R.id.btn_manual_add);
		footerDoneButton = (Button) footer.findViewById(R.id.btn_done2);
		
		backButton.setOnClickListener(clickListener);
		manualAddButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
		footerDoneButton.setOnClickListener(clickListener);
        cancelLayout.setOnClickListener(clickListener);

		adapter = new ContactsAdapter(context, new ContactsAdapter.ContactCheckListener() {
			@Override
			public void onContactChecked(PPContactModel contact) {
				// Reads bChecked to add or remove the contact (removal is by equality), then shows
				// both Done buttons only while at least one contact is checked.
				if(contact.bChecked) {
					contacts.add(contact);
				} else {
					contacts.remove(contact);
				}
				
				doneButton.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
				footerDoneButton.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
		
		contactList.setAdapter(adapter);

		// The adapter's count excludes the ListView header and footer. With zero rows the whole
		// list is hidden, including the manual-add header, and the empty text is shown.
		contactCount = adapter.getCount();
		if(contactCount > 0) {
			contactList.setVisibility(View.VISIBLE);
		} else {
			contactList.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			
			if(allAdded) {
				emptyText.setText(getResources().getString(R.string.contacts_all_added));
			} else {
				emptyText.setText(getResources().getString(R.string.contact_empty));
			}
		}

		nameField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering is asynchronous, so visibility is set in the completion callback from
				// adapter.hasResults(). Empty text instead clears the filter at once and restores
				// the list.
				if (s != null && s.length() != 0) {
					adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
						
						@Override
						public void onFilterComplete(int count) {
							if (adapter.hasResults()) {
								contactList.setVisibility(View.VISIBLE);
								emptyText.setVisibility(View.GONE);
							} else {
								contactList.setVisibility(View.GONE);
								emptyText.setVisibility(View.VISIBLE);
								emptyText.setText(getResources().getString(R.string.cannot_find_contact));
							}							
						}
					});
					
				} else {
					cancelLayout.setVisibility(View.GONE);
					
					emptyText.setVisibility(View.GONE);
					contactList.setVisibility(View.VISIBLE);
					adapter.clearFilter();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_manual_add: {
				// Open manual e-mail entry
				Intent intent = new Intent(PPFriendsAddContactsActivity.this, PPFriendsAddEmailActivity.class);
				// Request code 257 must match the check in onActivityResult.
				startActivityForResult(intent, 257);
			}	
			break;
			case R.id.btn_done:
			case R.id.btn_done2:
				// Send invites
				doneButton.setClickable(false);
				footerDoneButton.setClickable(false);
				sendInvites();
			break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.layout_cancel:
				nameField.setText("");
				emptyText.setVisibility(View.GONE);
				contactList.setVisibility(View.VISIBLE);
				adapter.clearFilter();
				break;
			}
		}

	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered on every resume and removed in onPause under the same TAG, so responses reach
		// this screen only while it is in the foreground.
		friendsManager.registerHandler(responseHandler, TAG);
		
		contactCount = adapter.getCount();
		
		IntentFilter smsFilter = new IntentFilter(smsSendAction);
		// The receiver is created once and re-registered on each resume; onPause unregisters it,
		// so the two calls must stay paired.
		if(smsReceiver == null) {
			smsReceiver = new SMSReceiver();			
		}

		registerReceiver(smsReceiver, smsFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		friendsManager.unregisterHandler(TAG);

		unregisterReceiver(smsReceiver);
	}

	private void sendEmailInvites() {
		List<String> emailInvites = new ArrayList<String>();
		
		// Only non-empty e-mails are sent, and lastEmail ends as the last one in check order. For
		// example, A(a@x), B(phone only), C(c@x) gives [a@x, c@x] and lastEmail c@x. With no
		// e-mails, the SMS stage runs immediately.
		for(PPContactModel model:contacts) {
			if(!model.sEmail.isEmpty()) {
				emailInvites.add(model.sEmail);
				lastEmail = model.sEmail;
			}
		}
		
		if(emailInvites.size() > 0) {
			friendsManager.sendEmailInvites(TAG, emailInvites);
		} else {
			sendSmsInvites();
		}
	}
	
	private void sendSmsInvite(String phoneNumber) {
		
		if(smsBody == null) {
			// The body is the prefix string followed by the signed-in user's e-mail, built once.
			smsBody = new StringBuilder();
			smsBody.append(getString(R.string.friends_SMS_body_prefix));
			smsBody.append(SessionManager.getInstance().getUserInfo().sUserEmail);
	    }
		
		try {
	        // ACTION_SENDTO with an smsto: URI opens an SMS app prefilled with the body; any
	        // exception, such as no app to handle it, is only printed.
	        Uri smsToUri = Uri.parse("smsto:" + phoneNumber);

	        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
	        intent.putExtra("sms_body", smsBody.toString());
	        startActivity(intent);
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
		
		// Closes this screen after each composer launch, even when launching failed.
		finish();
	}
	
	private void sendSmsInvites() {
		for(PPContactModel model:contacts) {
			if(model.bChecked) {
				// Contacts that have an e-mail were already covered by the e-mail stage, so only
				// checked phone-only contacts get an SMS.
				if(model.sEmail.isEmpty() && !model.sPhone.isEmpty()) {
					sendSmsInvite(model.sPhone);
				}
			}
		}
		
		dataManager.clearContacts();
	}

	private void sendInvites() {
		allAdded = true;
		
		// The first call sends e-mails; once the add-friends response has arrived, the call goes
		// on to the SMS stage.
		if(!friendsPosted) {
			sendEmailInvites();
		} else {
			sendSmsInvites();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(Activity.RESULT_OK == resultCode && 257 == requestCode) {
			// The extra key must match the one PPFriendsAddEmailActivity puts. The address becomes
			// a new adapter row and the lookup target for openFriendInfo.
			String email = data.getStringExtra("PPC_RESULT_FRIEND_ADD_MANUALLY");
			adapter.addContact(email);
			lastEmail = email;
		}
	}

	/**
	 * Called when a friends request finished successfully.
	 */
	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result,String tag) {
		switch (reqid) {
		case 290: // REQ_POST_ADD_FRIENDS
			// Sets the flag before calling sendInvites so that it takes the SMS stage.
			// sendSmsInvites may already call finish(), and the friends list is still requested
			// afterwards.
			friendsPosted = true;
			sendInvites();
			friendsManager.requestFriends(TAG, "true");
			Logger.logDebug(TAG, "REQ_POST_ADD_FRIENDS SUCCESS");
			break;
			
		case 291: // REQ_GET_FRIENDS
			Logger.logDebug(TAG, "REQ_GET_FRIENDS SUCCESS");
			// Runs after the refreshed list arrives, so the lookup by lastEmail sees the newly
			// added friend.
			openFriendInfo();
			break;
			
		default: 
			Logger.logError(TAG,"Unknown message in FRIENDS ADD CONTACT server communications handler.");
			break;
		}
	}
	
	/**
	 * Called when a friends request failed.
	 */
	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result,String tag) {
		switch (reqid) {
		case 290: // REQ_POST_ADD_FRIENDS
			doneButton.setClickable(true);
			footerDoneButton.setClickable(true);
			Logger.logError(TAG, "REQ_POST_ADD_FRIENDS ERROR");
			break;
			
		case 291: // REQ_GET_FRIENDS
			Logger.logDebug(TAG, "REQ_GET_FRIENDS ERROR");
			break;
			
		default: 
			Logger.logError(TAG,"Unknown message in FRIENDS ADD CONTACT server communications handler.");
			break;
		}
	}
	
	private void openFriendInfo() {
		PPFriendsInfoModel newFriend = friendsManager.getFriendByEmail(lastEmail);
		// Selects the friendship before starting the info screen, which is also passed the name
		// and e-mail as extras.
		FriendsManager.getInstance().selectFriend(newFriend.getFriendshipID());
		
		Intent friendIntent = new Intent(context, PPFriendInfoActivity.class);
		friendIntent.putExtra("name", newFriend.getFullName());
		friendIntent.putExtra("email", newFriend.getEmail());
		
		startActivity(friendIntent);
		
		finish();
	}
	
	public class SMSReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// getResultCode() is the result code set by the sender of the broadcast; RESULT_OK
			// gives the success toast and any other code the failure toast.
			if(intent.getAction().equals(smsSendAction) && !smsSent) {
				smsSent = true;
				
				try {
					
					switch(getResultCode()) {
						
						case Activity.RESULT_OK:
							Toast.makeText(getApplicationContext(), PPFriendsAddContactsActivity.this.getString(R.string.friends_send_sms_success), Toast.LENGTH_LONG).show();
							break;
							
						default:
							Toast.makeText(getApplicationContext(), PPFriendsAddContactsActivity.this.getString(R.string.friends_send_sms_failed), Toast.LENGTH_LONG).show();
					}
				} catch(Exception e) {
					e.getStackTrace();
				}
			}
		}
	}
	
}
