/*
 * Collects one e-mail address to add as a friend and returns it to the caller as an activity
 * result. A cancel area is visible only while the field has text and clears the field when tapped.
 * Adding trims the input, checks it with PPFriendsAddSearchActivity.isValidEmail, and rejects the
 * user's own address from app settings. Otherwise it returns the address under
 * PPC_RESULT_FRIEND_ADD_MANUALLY with RESULT_OK; each rejection shows a centred toast.
 */
package com.ixrovik.presencepro.views.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;

public class PPFriendsAddEmailActivity extends Activity {

	private EditText searchField;
	private RelativeLayout cancelLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_add_by_email);
		
		searchField = (EditText) findViewById(R.id.et_search);
		cancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel);
		
		cancelLayout.setVisibility(View.GONE);
		
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() != 0) {
					cancelLayout.setVisibility(View.VISIBLE);
				} else {
					cancelLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchField.setText("");
			}
		});
		
	}
	
	public void onEmailAddClicked(View view) {
		String email = searchField.getText().toString().trim();
		
		// Adding your own email address is not allowed.
		if (PPFriendsAddSearchActivity.isValidEmail(email)) {
			if(email != null && email.equals(PPApp.appSettings.getUserEmail())) {
				String sMsg = getString(R.string.friends_search_user_yourself);
				showMessage(sMsg);
			} else {
				Intent intent = new Intent();
				
				intent.putExtra("PPC_RESULT_FRIEND_ADD_MANUALLY", email);
				setResult(RESULT_OK, intent);
				
				finish();
			}
		} else {
			String sMsg = getString(R.string.wrong_email_id);
			showMessage(sMsg);
		}
	}

	public void onEmailBackClicked(View view) {
		// Finishes without setResult, so the caller receives RESULT_CANCELED and adds nothing.
		finish();
	}

	private void showMessage(String message) {
		// Show an error message.
		Toast bread = Toast.makeText(PPFriendsAddEmailActivity.this, message, Toast.LENGTH_SHORT);
		bread.setGravity(Gravity.CENTER, 0, 0);

		// The default toast view is a LinearLayout whose first child is the message TextView;
		// text toasts have no view from Android 11 on, and are shown unstyled.
		LinearLayout linearLayout = (LinearLayout) bread.getView();
		if (linearLayout != null) {
		linearLayout.setBackgroundResource(R.drawable.bg_round_light_rect_ns); 
		
		// The first child is taken as the message text, which is centred, black and set to 25 in
		// the default scaled-pixel unit.
		TextView messageTextView = (TextView) linearLayout.getChildAt(0);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setTextColor(this.getResources().getColor(R.color.black));
		messageTextView.setTextSize(25);
		}
		bread.show();
	}

}
