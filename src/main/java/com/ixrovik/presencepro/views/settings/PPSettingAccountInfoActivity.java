/*
 * Shows and edits the signed-in user's account: e-mail, first and last name, phone, time zone,
 * 12/24-hour time format, anonymous messaging and password. initViews binds the views and wires
 * one shared click listener and per-field watchers. It then registers the shared ResponseHandler
 * with the session, parameter and hub managers and asks for the user info. Replies arrive in
 * onResponseSuccess and onResponseFailure, keyed by request ID, and chain further requests: user
 * info, then the user-time property, then software subscriptions. Saving runs saveAccountInfo,
 * then validatePasswords, then requestUpdateUserInfo, and a successful reply copies the edited
 * values into PPApp.appSettings and may sign in again or log out.
 */
package com.ixrovik.presencepro.views.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;
import com.ixrovik.presencepro.views.rules.PPRuleTimeZoneActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import com.ixrovik.virtuoso.models.PPUserModel;
import com.ixrovik.virtuoso.session.HubHelper;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Acts as its own ResponseListener: the ResponseHandler is built with this activity, and replies
 * are handled in onResponseSuccess or onResponseFailure with the request ID, two int arguments and
 * a result object.
 */
public class PPSettingAccountInfoActivity extends Activity implements ResponseListener {
    /**
     * Serves as the log tag, as the key under which the handler is registered and unregistered
     * with each manager, and as the caller tag passed on every request.
     */
    private static final String logTag = PPSettingAccountInfoActivity.class.getSimpleName();
    private PPUserInfoModel userInfoModel;
    private LinearLayout backgroundLayout;
    /**
     * The anonymous dialog is kept so the update reply can cancel it if it is still showing.
     */
    private AlertDialog.Builder anonymousDialogBuilder;
    private AlertDialog anonymousDialog;
    /**
     * Matches any text of at least eight characters other than line breaks. For example,
     * "abcdefgh" passes and the seven-character "abc1234" fails; eight spaces pass here but are
     * then rejected by isBlank in validatePasswords.
     */
    private Pattern passwordPattern = Pattern.compile("^.{8,}$");
    private RelativeLayout emailLayout = null;
    private RelativeLayout firstNameLayout = null;
    private RelativeLayout lastNameLayout = null;
    private RelativeLayout passwordLayout = null;
    private RelativeLayout newPasswordLayout = null;
    private RelativeLayout oldPasswordLayout = null;
    private RelativeLayout againPasswordLayout = null;
    private RelativeLayout emailCancelLayout = null;
    private RelativeLayout firstNameCancelLayout = null;
    private RelativeLayout lastNameCancelLayout = null;
    private RelativeLayout phoneNumberCancelLayout = null;
    private RelativeLayout timezoneLayout = null;
    private RelativeLayout timeFormatLayout = null;
    private RelativeLayout messagingLayout = null;
    private RelativeLayout phoneNumberLayout = null;
    private LinearLayout newPasswordContainer = null;
    private EditText emailEdit = null;
    private EditText firstNameEdit = null;
    private EditText lastNameEdit = null;
    private EditText phoneNumberEdit = null;
    private EditText oldPasswordEdit = null;
    private EditText newPasswordEdit = null;
    private EditText againPasswordEdit = null;
    private TextView timeFormatText = null;
    private TextView timezoneText = null;
    private TextView messagingStatusText = null;
    private Button cancelButton = null;
    private Button saveButton = null;
    private ToggleButton anonymousToggle = null;
    private ToggleButton dialogAnonymousToggle = null;
    private TextView emailIcon = null;
    private TextView firstNameIcon = null;
    private TextView lastNameIcon = null;
    private TextView phoneNumberIcon = null;
    private TextView timezoneIcon = null;
    private TextView timeFormatIcon = null;
    private TextView passwordIcon = null;
    private ImageView emailCancelImage = null;
    private ImageView firstNameCancelImage = null;
    private ImageView lastNameCancelImage = null;
    private ImageView phoneNumberCancelImage = null;
    /**
     * These Strings mirror the edit boxes; e-mail, names and passwords are re-read from the boxes
     * at save time, but phoneNumber is not.
     */
    private String againPassword = null;
    private String oldPassword = null;
    private String newPassword = null;
    private String userEmail = null;
    /**
     * E-mail as loaded by showUserInfo, or empty when the server had none. It stays null until
     * that reply arrives, so a save made before then treats any e-mail as changed and validates
     * it.
     */
    private String originalEmail = null;
    private String firstName = null;
    private String lastName = null;
    private String phoneNumber = null;
    private String timezoneId = null;
    /**
     * Sent as the anonymous value; stays null until one of the two anonymous toggles is clicked,
     * which sets it to "true" or "false".
     */
    private String anonymous = null;
    private PPUserModel userModel = null;
    /**
     * saveAccountInfo does nothing while this is true.
     */
    private boolean updating = false;
    /**
     * Set when the password row is tapped; while false, validatePasswords skips every password
     * rule and sends the profile directly.
     */
    private boolean passwordEditing = false;
    /**
     * One handler instance shared by the session, parameter and hub managers; it is registered in
     * initViews and onResume and removed in onPause, each time under logTag.
     */
    private final ResponseHandler handler = new ResponseHandler(this);
    private final SessionManager sessionManager = SessionManager.getInstance();
    private final ParameterManager parameterManager = ParameterManager.getInstance();
    private final HubHelper hubHelper = HubHelper.getInstance();
    /**
     * Index of the choice in the time-format dialog, 0 for 12-hour and 1 for 24-hour. The dialog
     * changes it live as the user picks, and savedTimeFormatIndex keeps the last value applied by
     * setTimeFormat so Cancel can restore it.
     */
    private int timeFormatIndex = 0;
    private int savedTimeFormatIndex = 0;
    /**
     * Set to this activity in onCreate; used where an inner class needs a Context.
     */
    private Context context = null;
    /**
     * One listener serves every clickable row and button and tells them apart by identity. It is
     * also attached to the toggle inside the dialog built by showAnonymousDialog.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View view) {
            // Tapping the password row swaps it for the old, new and repeat boxes, focuses the
            // old-password box and opens the keyboard on it. From then on validatePasswords
            // applies the password rules. The other account rows stay hidden until a successful
            // update reply shows them again.
            if (view == PPSettingAccountInfoActivity.this.passwordLayout) {
                PPSettingAccountInfoActivity.this.passwordLayout.setVisibility(View.GONE);
                PPSettingAccountInfoActivity.this.newPasswordContainer.setVisibility(View.VISIBLE);
                PPSettingAccountInfoActivity.this.oldPasswordEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) PPSettingAccountInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(PPSettingAccountInfoActivity.this.oldPasswordEdit, 0);
                PPSettingAccountInfoActivity.this.passwordEditing = true;
                PPSettingAccountInfoActivity.this.setAccountRowsVisible(false);
            } else if (view == PPSettingAccountInfoActivity.this.cancelButton) {
                // Cancel closes the screen without sending anything; edits held only in the boxes
                // are dropped.
                PPSettingAccountInfoActivity.this.finish();
            } else if (view == PPSettingAccountInfoActivity.this.saveButton) {
                PPSettingAccountInfoActivity.this.saveAccountInfo();
            } else if (view == PPSettingAccountInfoActivity.this.emailCancelLayout) {
                // Clearing the text also fires the e-mail TextWatcher, which hides the clear icon
                // as well. The box is then read back, so userEmail becomes the empty string.
                PPSettingAccountInfoActivity.this.emailEdit.setText("");
                PPSettingAccountInfoActivity.this.userEmail = PPSettingAccountInfoActivity.this.emailEdit.getText().toString();
                Logger.logDebug(PPSettingAccountInfoActivity.logTag, "UserMail = " + PPSettingAccountInfoActivity.this.userEmail);
                PPSettingAccountInfoActivity.this.emailCancelImage.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) PPSettingAccountInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(PPSettingAccountInfoActivity.this.emailEdit, 0);
            } else if (view == PPSettingAccountInfoActivity.this.firstNameCancelLayout) {
                // Each clear button empties its box; that box's TextWatcher then sets the matching
                // String to empty.
                PPSettingAccountInfoActivity.this.firstNameEdit.setText("");
                PPSettingAccountInfoActivity.this.firstNameCancelImage.setVisibility(View.GONE);
            } else if (view == PPSettingAccountInfoActivity.this.lastNameCancelLayout) {
                PPSettingAccountInfoActivity.this.lastNameEdit.setText("");
                PPSettingAccountInfoActivity.this.lastNameCancelImage.setVisibility(View.GONE);
            } else if (view == PPSettingAccountInfoActivity.this.phoneNumberCancelLayout) {
                PPSettingAccountInfoActivity.this.phoneNumberEdit.setText("");
                PPSettingAccountInfoActivity.this.phoneNumberCancelImage.setVisibility(View.GONE);
            } else if (view == PPSettingAccountInfoActivity.this.timeFormatLayout) {
                PPSettingAccountInfoActivity.this.showTimeFormatDialog();
            } else if (view == PPSettingAccountInfoActivity.this.timezoneLayout) {
                // Opens the time-zone picker with the session's current time-zone ID.
                // onActivityResult handles the answer and checks only the result code, not the
                // request code 1111.
                Intent it = new Intent(PPSettingAccountInfoActivity.this.context, PPRuleTimeZoneActivity.class);
                it.putExtra("setting_timezone", true);
                it.putExtra("timezoneId", PPSettingAccountInfoActivity.this.sessionManager.getUserInfo().stimezoneId);
                PPSettingAccountInfoActivity.this.startActivityForResult(it, 1111);
            } else if (view == PPSettingAccountInfoActivity.this.anonymousToggle) {
                // Any click on the toggle saves at once with the new anonymous value through the
                // full saveAccountInfo path. An invalid changed e-mail, or a failing password rule
                // while the password boxes are open, stops that save.
                if (PPSettingAccountInfoActivity.this.anonymousToggle.isChecked()) {
                    PPSettingAccountInfoActivity.this.anonymous = "true";
                    PPSettingAccountInfoActivity.this.saveAccountInfo();
                } else {
                    PPSettingAccountInfoActivity.this.anonymous = "false";
                    PPSettingAccountInfoActivity.this.saveAccountInfo();
                }
            } else if (view == PPSettingAccountInfoActivity.this.messagingLayout) {
                // The messaging row opens a dialog with its own toggle, preset from the session's
                // anonymous flag.
                PPSettingAccountInfoActivity.this.showAnonymousDialog();
            } else if (view == PPSettingAccountInfoActivity.this.dialogAnonymousToggle) {
                // The dialog toggle saves the same way; on success the 122 reply closes this
                // dialog.
                if (PPSettingAccountInfoActivity.this.dialogAnonymousToggle.isChecked()) {
                    PPSettingAccountInfoActivity.this.anonymous = "true";
                    PPSettingAccountInfoActivity.this.saveAccountInfo();
                } else {
                    PPSettingAccountInfoActivity.this.anonymous = "false";
                    PPSettingAccountInfoActivity.this.saveAccountInfo();
                }
            }
        }
    };
    /**
     * Does nothing; the dialog dismisses itself when its negative button is pressed.
     */
    DialogInterface.OnClickListener emptyDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_account_info);
        this.context = this;
        // initViews does all the wiring and starts the first user-info request, so it must run
        // after setContentView.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters from all three managers under logTag, so this screen is not their reply
        // target while it is not in front.
        this.sessionManager.unregisterHandler(logTag);
        this.parameterManager.unregisterHandler(logTag);
        this.hubHelper.unregisterHandler(logTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on return, including after the time-zone picker closes.
        this.sessionManager.registerHandler(this.handler, logTag);
        this.parameterManager.registerHandler(this.handler, logTag);
        this.hubHelper.registerHandler(this.handler, logTag);
    }

    /**
     * Every lookup here is dereferenced at once, so the layout must already be set.
     */
    public void initViews() {
        // One transformation instance masks all three password boxes.
        PasswordTransformationMethod PassWtm = new PasswordTransformationMethod();
        this.emailLayout = (RelativeLayout) findViewById(R.id.layout_accountinfo_mail);
        this.emailEdit = (EditText) findViewById(R.id.et_account_email);
        // Pre-fills the stored e-mail so the box is not empty while the user-info request is
        // pending; showUserInfo replaces it when the server sends a non-empty name.
        this.emailEdit.setText(PPApp.appSettings.getUserEmail());
        // Puts the cursor after the pre-filled text.
        this.emailEdit.setSelection(this.emailEdit.length());
        this.firstNameLayout = (RelativeLayout) findViewById(R.id.layout_accountinfo_firstname);
        this.firstNameEdit = (EditText) findViewById(R.id.et_account_firstname);
        this.lastNameLayout = (RelativeLayout) findViewById(R.id.layout_accountinfo_lastname);
        this.lastNameEdit = (EditText) findViewById(R.id.et_account_lastname);
        this.phoneNumberLayout = (RelativeLayout) findViewById(R.id.layout_accountinfo_phonenumber);
        this.phoneNumberEdit = (EditText) findViewById(R.id.et_account_phonenumber);
        this.timeFormatLayout = (RelativeLayout) findViewById(R.id.layout_accountinfo_timeformat);
        this.timeFormatLayout.setBackgroundResource(R.drawable.list_bg_bottom);
        this.timezoneLayout = (RelativeLayout) findViewById(R.id.layout_accountinfo_timezone);
        this.timezoneLayout.setBackgroundResource(R.drawable.list_bg_top);
        this.messagingStatusText = (TextView) findViewById(R.id.tv_messaging_status);
        this.timeFormatText = (TextView) findViewById(R.id.tv_account_timeformat);
        this.timezoneText = (TextView) findViewById(R.id.tv_account_timezone);
        this.passwordLayout = (RelativeLayout) findViewById(R.id.layout_accountinfo_pw);
        this.passwordLayout.setBackgroundResource(R.drawable.list_bg_top_bottom);
        this.oldPasswordLayout = (RelativeLayout) findViewById(R.id.layout_old_pw);
        this.oldPasswordEdit = (EditText) findViewById(R.id.et_old_pw);
        this.oldPasswordEdit.setHint(R.string.account_old_pw);
        this.oldPasswordEdit.setTransformationMethod(PassWtm);
        // The password input type, together with the transformation, keeps the text masked and
        // tells the keyboard that this is a password box.
        this.oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.newPasswordLayout = (RelativeLayout) findViewById(R.id.layout_new_pw);
        this.newPasswordEdit = (EditText) findViewById(R.id.et_new_pw);
        this.newPasswordEdit.setHint(R.string.account_new_pw);
        this.newPasswordEdit.setTransformationMethod(PassWtm);
        this.newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.againPasswordLayout = (RelativeLayout) findViewById(R.id.layout_again_pw);
        this.againPasswordEdit = (EditText) findViewById(R.id.et_again_pw);
        this.againPasswordEdit.setHint(R.string.account_again_pw);
        this.againPasswordEdit.setTransformationMethod(PassWtm);
        this.againPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.emailCancelLayout = (RelativeLayout) findViewById(R.id.layout_email_cancel);
        this.emailCancelImage = (ImageView) findViewById(R.id.iv_email_cancel);
        this.firstNameCancelLayout = (RelativeLayout) findViewById(R.id.layout_firstname_cancel);
        this.lastNameCancelLayout = (RelativeLayout) findViewById(R.id.layout_lastname_cancel);
        this.phoneNumberCancelLayout = (RelativeLayout) findViewById(R.id.layout_phonenumber_cancel);
        this.messagingLayout = (RelativeLayout) findViewById(R.id.layout_accountinfo_messaging);
        this.messagingLayout.setBackgroundResource(R.drawable.list_bg_top_bottom);
        this.firstNameCancelImage = (ImageView) findViewById(R.id.iv_firstname_cancel);
        this.lastNameCancelImage = (ImageView) findViewById(R.id.iv_lastname_cancel);
        this.phoneNumberCancelImage = (ImageView) findViewById(R.id.iv_phonenumber_cancel);
        this.emailIcon = (TextView) findViewById(R.id.iv_email);
        // Icons are glyphs drawn with an icon font: each TextView gets the typeface and the glyph
        // code looked up by the same name.
        this.emailIcon.setTypeface(IconFonts.fontLoader.getTypeface("envelope", -1));
        this.emailIcon.setText(IconFonts.fontLoader.getIconCode("envelope", -1));
        this.firstNameIcon = (TextView) findViewById(R.id.iv_firstname);
        this.firstNameIcon.setTypeface(IconFonts.fontLoader.getTypeface("address-card", -1));
        this.firstNameIcon.setText(IconFonts.fontLoader.getIconCode("address-card", -1));
        this.lastNameIcon = (TextView) findViewById(R.id.iv_lastname);
        this.lastNameIcon.setTypeface(IconFonts.fontLoader.getTypeface("address-card", -1));
        this.lastNameIcon.setText(IconFonts.fontLoader.getIconCode("address-card", -1));
        this.phoneNumberIcon = (TextView) findViewById(R.id.iv_phonenumber);
        this.phoneNumberIcon.setTypeface(IconFonts.fontLoader.getTypeface("phone", -1));
        this.phoneNumberIcon.setText(IconFonts.fontLoader.getIconCode("phone", -1));
        this.timezoneIcon = (TextView) findViewById(R.id.iv_timezone);
        this.timezoneIcon.setTypeface(IconFonts.fontLoader.getTypeface("timezone", -1));
        this.timezoneIcon.setText(IconFonts.fontLoader.getIconCode("timezone", -1));
        this.timeFormatIcon = (TextView) findViewById(R.id.iv_timeformat);
        this.timeFormatIcon.setTypeface(IconFonts.fontLoader.getTypeface("time-format", -1));
        this.timeFormatIcon.setText(IconFonts.fontLoader.getIconCode("time-format", -1));
        this.passwordIcon = (TextView) findViewById(R.id.iv_pw);
        this.passwordIcon.setTypeface(IconFonts.fontLoader.getTypeface("lock", -1));
        this.passwordIcon.setText(IconFonts.fontLoader.getIconCode("lock", -1));
        this.anonymousToggle = (ToggleButton) findViewById(R.id.tb_anonymous_messaging);
        this.cancelButton = (Button) findViewById(R.id.btncancel);
        this.cancelButton.setOnClickListener(this.clickListener);
        this.firstNameCancelLayout.setOnClickListener(this.clickListener);
        this.lastNameCancelLayout.setOnClickListener(this.clickListener);
        this.phoneNumberCancelLayout.setOnClickListener(this.clickListener);
        this.messagingLayout.setOnClickListener(this.clickListener);
        this.timezoneLayout.setOnClickListener(this.clickListener);
        this.timeFormatLayout.setOnClickListener(this.clickListener);
        this.saveButton = (Button) findViewById(R.id.btnsave);
        this.emailCancelLayout.setOnClickListener(this.clickListener);
        this.saveButton.setOnClickListener(this.clickListener);
        this.passwordLayout.setOnClickListener(this.clickListener);
        this.anonymousToggle.setOnClickListener(this.clickListener);
        // The single password row starts visible; the container with the three password boxes is
        // shown only after a tap on that row.
        this.passwordLayout.setVisibility(View.VISIBLE);
        this.newPasswordContainer = (LinearLayout) findViewById(R.id.layout_new_pasword);
        this.userInfoModel = new PPUserInfoModel();
        this.userModel = new PPUserModel();
        // On the keyboard's Next action, puts the cursor at the end of the first-name text and
        // copies the e-mail into userEmail. Returning false lets the keyboard go on with its
        // default handling, such as moving focus.
        this.emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    PPSettingAccountInfoActivity.this.firstNameEdit.setSelection(PPSettingAccountInfoActivity.this.firstNameEdit.length());
                    PPSettingAccountInfoActivity.this.userEmail = PPSettingAccountInfoActivity.this.emailEdit.getText().toString();
                    Logger.logDebug(PPSettingAccountInfoActivity.logTag, "UserMail = " + PPSettingAccountInfoActivity.this.userEmail);
                }
                return false;
            }
        });
        // Keeps userEmail in step with every edit and shows the clear icon only while the box has
        // text.
        this.emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PPSettingAccountInfoActivity.this.userEmail = PPSettingAccountInfoActivity.this.emailEdit.getText().toString();
                if (PPSettingAccountInfoActivity.this.userEmail != null) {
                    if (PPSettingAccountInfoActivity.this.userEmail.equals("")) {
                        PPSettingAccountInfoActivity.this.emailCancelImage.setVisibility(View.GONE);
                    } else {
                        PPSettingAccountInfoActivity.this.emailCancelImage.setVisibility(View.VISIBLE);
                    }
                }
                Logger.logDebug(PPSettingAccountInfoActivity.logTag, "Count = " + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The Next handlers copy their box into its String. saveAccountInfo re-reads the names
        // anyway, so these copies matter only for values used before a save.
        this.firstNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    PPSettingAccountInfoActivity.this.firstName = PPSettingAccountInfoActivity.this.firstNameEdit.getText().toString();
                    Logger.logDebug(PPSettingAccountInfoActivity.logTag, "FirstName = " + PPSettingAccountInfoActivity.this.firstName);
                }
                return false;
            }
        });
        this.lastNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    PPSettingAccountInfoActivity.this.lastName = PPSettingAccountInfoActivity.this.lastNameEdit.getText().toString();
                    Logger.logDebug(PPSettingAccountInfoActivity.logTag, "LastName = " + PPSettingAccountInfoActivity.this.lastName);
                }
                return false;
            }
        });
        this.phoneNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    PPSettingAccountInfoActivity.this.phoneNumber = PPSettingAccountInfoActivity.this.phoneNumberEdit.getText().toString();
                    Logger.logDebug(PPSettingAccountInfoActivity.logTag, "Phone number = " + PPSettingAccountInfoActivity.this.phoneNumber);
                }
                return false;
            }
        });
        // Copies the old password on any editor action, not only Next; validatePasswords re-reads
        // all three password boxes regardless.
        this.oldPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                PPSettingAccountInfoActivity.this.oldPassword = PPSettingAccountInfoActivity.this.oldPasswordEdit.getText().toString();
                return false;
            }
        });
        this.newPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                PPSettingAccountInfoActivity.this.newPassword = PPSettingAccountInfoActivity.this.newPasswordEdit.getText().toString();
                return false;
            }
        });
        this.againPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The repeat password is copied only on Done, the last box's action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PPSettingAccountInfoActivity.this.againPassword = PPSettingAccountInfoActivity.this.againPasswordEdit.getText().toString();
                }
                return false;
            }
        });
        // Keeps firstName current and shows the clear icon only while the box has text; lastName
        // below works the same way.
        this.firstNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PPSettingAccountInfoActivity.this.firstName = PPSettingAccountInfoActivity.this.firstNameEdit.getText().toString();
                if (PPSettingAccountInfoActivity.this.firstName != null) {
                    if (PPSettingAccountInfoActivity.this.firstName.equals("")) {
                        PPSettingAccountInfoActivity.this.firstNameCancelImage.setVisibility(View.GONE);
                    } else {
                        PPSettingAccountInfoActivity.this.firstNameCancelImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.lastNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PPSettingAccountInfoActivity.this.lastName = PPSettingAccountInfoActivity.this.lastNameEdit.getText().toString();
                if (PPSettingAccountInfoActivity.this.lastName != null) {
                    if (PPSettingAccountInfoActivity.this.lastName.equals("")) {
                        PPSettingAccountInfoActivity.this.lastNameCancelImage.setVisibility(View.GONE);
                    } else {
                        PPSettingAccountInfoActivity.this.lastNameCancelImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // phoneNumber is not re-read at save time, so this watcher is what keeps the sent value
        // current. It stays null if the box never changes, for example when showUserInfo found no
        // phone and the user typed nothing.
        this.phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PPSettingAccountInfoActivity.this.phoneNumber = PPSettingAccountInfoActivity.this.phoneNumberEdit.getText().toString();
                if (PPSettingAccountInfoActivity.this.phoneNumber != null) {
                    if (PPSettingAccountInfoActivity.this.phoneNumber.equals("")) {
                        PPSettingAccountInfoActivity.this.phoneNumberCancelImage.setVisibility(View.GONE);
                    } else {
                        PPSettingAccountInfoActivity.this.phoneNumberCancelImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.backgroundLayout = (LinearLayout) findViewById(R.id.ll_background);
        // In developer mode the whole screen background takes the developer-mode color.
        if (PPApp.appSettings.isDeveloperMode()) {
            this.backgroundLayout.setBackgroundResource(R.color.developer_mode);
        }
        // Registered here as well as in onResume, so the request just below already has a
        // receiver.
        this.sessionManager.registerHandler(this.handler, logTag);
        this.parameterManager.registerHandler(this.handler, logTag);
        this.hubHelper.registerHandler(this.handler, logTag);
        // Starts the chain: its reply fills the boxes in showUserInfo, which then leads to the
        // user-time property request.
        this.sessionManager.requestUserInfo(logTag, null, null);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Cancel and finishes without saving.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's RESULT_TIMEZONE code is acted on; the chosen ID comes from the
        // TIMEZONE extra and overwrites the device default read just before.
        if (resultCode == PPRuleTimeZoneActivity.RESULT_TIMEZONE) {
            this.timezoneId = TimeZone.getDefault().getID();
            this.timezoneId = IntentExtras.getStringExtra(data, "TIMEZONE");
            Logger.logDebug(logTag, "Timezone ID = " + this.timezoneId);
            // Android delivers this result before onResume, while the handler is still
            // unregistered from onPause. Registering again here lets the location-update reply
            // reach this screen.
            this.sessionManager.registerHandler(this.handler, logTag);
            updateTimezone();
        }
    }

    /**
     * Reads e-mail and names from their boxes and validates the e-mail only when it differs from
     * originalEmail, then hands off to validatePasswords. A failing e-mail check shows an error
     * alert and sends nothing.
     */
    private void saveAccountInfo() {
        if (!this.updating) {
            this.userEmail = this.emailEdit.getText().toString();
            this.firstName = this.firstNameEdit.getText().toString();
            this.lastName = this.lastNameEdit.getText().toString();
            // A changed e-mail address must be a valid one
            if (!this.userEmail.equals(this.originalEmail)) {
                if (!this.userEmail.replace(" ", "").replace("\n", "").equals("") && Patterns.EMAIL_ADDRESS.matcher(this.userEmail).matches()) {
                    validatePasswords();
                } else {
                    showAlert(getString(R.string.empty_email), getString(R.string.title_error));
                }
            } else {
                validatePasswords();
            }
        }
    }

    /**
     * Reads the three password boxes and applies the first matching rule of a chain. Each rule
     * either shows an error or sends the update; if none matches, nothing happens.
     */
    private void validatePasswords() {
        this.againPassword = this.againPasswordEdit.getText().toString();
        Logger.logDebug(logTag, "FirstName = " + this.firstName);
        Logger.logDebug(logTag, "LastName = " + this.lastName);
        Logger.logDebug(logTag, "before = " + PPApp.appSettings.getUserEmail());
        this.oldPassword = this.oldPasswordEdit.getText().toString();
        this.newPassword = this.newPasswordEdit.getText().toString();
        // Outside password editing the profile is sent straight away, and the password in the JSON
        // is whatever the repeat box holds.
        if (!this.passwordEditing) {
            DialogHelper.showProgress(this, false);
            requestUpdateUserInfo();
        } else if (this.oldPassword != null && !this.oldPassword.equals(PPApp.appSettings.getUserPassword()) && !this.oldPassword.isEmpty()) {
            if (isBlank(this.oldPassword)) {
                showAlert(getString(R.string.user_account_data_error), getString(R.string.title_error));
            } else {
                showAlert(getString(R.string.password_not_correct), getString(R.string.title_error));
            }
        } else if (this.oldPassword.isEmpty() && !this.newPassword.isEmpty() && !this.againPassword.isEmpty()) {
            showErrorDialog(getString(R.string.provide_current_password));
        } else if (this.newPassword != null && !this.newPassword.equals(this.againPassword) && !this.newPassword.isEmpty()) {
            showAlert(getString(R.string.password_not_match), getString(R.string.title_error));
        } else if (!this.passwordPattern.matcher(this.newPassword).matches() && this.passwordEditing) {
            showErrorDialog(getString(R.string.pw_empty_message));
        } else if (this.newPassword != null && this.againPassword != null && this.newPassword.equals(this.againPassword) && this.oldPassword.equals(PPApp.appSettings.getUserPassword())) {
            if (!isBlank(this.newPassword) && !isBlank(this.againPassword)) {
                DialogHelper.showProgress(this, false);
                requestUpdateUserInfo();
            } else {
                showAlert(getString(R.string.user_account_data_error), getString(R.string.title_error));
            }
        }
    }

    /**
     * Builds the update body from the mirrored fields and sends it, with the old password, through
     * saveUserInfo; case 122 handles the reply logged as this update.
     */
    private void requestUpdateUserInfo() {
        try {
            JSONObject jsonObj = new JSONObject();
            // username always carries the current box text, and password carries the repeat box.
            jsonObj.put("username", this.userEmail);
            jsonObj.put("password", this.againPassword);
            jsonObj.put("firstName", this.firstName);
            jsonObj.put("lastName", this.lastName);
            // email is added only when it is non-empty and differs from originalEmail.
            if (!this.userEmail.isEmpty() && !this.userEmail.equals(this.originalEmail)) {
                jsonObj.put("email", this.userEmail);
            }
            jsonObj.put("phone", this.phoneNumber);
            // anonymous is null here unless a toggle was clicked.
            jsonObj.put("anonymous", this.anonymous);
            // the cloud checks the change against the current password
            this.cancelButton.setEnabled(false);
            this.sessionManager.saveUserInfo(logTag, PPApp.appSettings.getUserId(), this.oldPassword, jsonObj);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Copies the values just sent into PPApp.appSettings and the session's user info, so other
     * screens see them without another fetch. Both names are written in every case, empty ones as
     * empty, while the e-mail is stored only when non-empty.
     */
    private void applyUpdatedUserInfo() {
        Logger.logDebug(logTag, "REQ_UPDATE_USER_INFO SUCCESS");
        Logger.logDebug(logTag, "after = " + PPApp.appSettings.getUserEmail());
        if (!this.userEmail.isEmpty()) {
            PPApp.appSettings.setUserEmail(this.userEmail);
        }
        if (!this.firstName.isEmpty()) {
            PPApp.appSettings.setUserFirstName(this.firstName);
            this.sessionManager.getUserInfo().sUserFirstName = this.firstName;
            Logger.logDebug(logTag, "updated FirstName = " + this.firstName);
        }
        if (!this.lastName.isEmpty()) {
            PPApp.appSettings.setUserLastName(this.lastName);
            this.sessionManager.getUserInfo().sUserLastName = this.lastName;
            Logger.logDebug(logTag, "updated LastName = " + this.lastName);
        }
        if (this.firstName.isEmpty()) {
            PPApp.appSettings.setUserFirstName(this.firstName);
            this.sessionManager.getUserInfo().sUserFirstName = "";
        }
        if (this.lastName.isEmpty()) {
            PPApp.appSettings.setUserLastName(this.lastName);
            this.sessionManager.getUserInfo().sUserLastName = "";
        }
        // A non-empty repeat password becomes the stored password and marks it as updated.
        if (!this.againPassword.isEmpty()) {
            PPApp.appSettings.setUserPassword(this.againPassword);
            PPApp.appSettings.setPasswordUpdated(true);
        }
        Logger.logDebug(logTag, "UserEmail =" + PPApp.appSettings.getUserEmail());
    }

    /**
     * Stores the e-mail and repeat password as the login credentials, marks the user logged in and
     * clears the password-updated flag that applyUpdatedUserInfo set.
     */
    private void saveLoginInfo() {
        PPApp.appSettings.setUserEmail(this.userEmail);
        PPApp.appSettings.setLoggedIn(true);
        PPApp.appSettings.setPasswordUpdated(false);
        PPApp.appSettings.setUserPassword(this.againPassword);
    }

    @Override
    public void onResponseSuccess(int requestId, int firstArg, int secondArg, Object result, String tag) {
        // The Message is taken from the handler only to carry the result; it is never sent and is
        // recycled at the end.
        Message msg = this.handler.obtainMessage(requestId, firstArg, secondArg, result);
        switch (requestId) {
            // 110: stores the credentials and fetches the user info again.
            case 110:
                saveLoginInfo();
                this.sessionManager.requestUserInfo(logTag, null, null);
                Logger.logDebug(logTag, "REQ_PUT_UPDATE_USER_INFO SUCCESS");
                break;
            // 121, logged as the user-info fetch: fills the boxes, then requests the user-time
            // property.
            case 121:
                showUserInfo();
                this.parameterManager.requestUserProperty(logTag, "user-time");
                Logger.logDebug(logTag, "REQ_GET_USER_INFO SUCCESS");
                break;
            // 122, the update reply: the progress dialog and any open anonymous dialog are closed
            // before the new values are stored.
            case 122:
                DialogHelper.dismissProgress();
                if (this.anonymousDialog != null && this.anonymousDialog.isShowing()) {
                    this.anonymousDialog.cancel();
                }
                applyUpdatedUserInfo();
                // A new password signs in again; a changed e-mail address signs out
                if (!this.newPassword.isEmpty() && !this.againPassword.isEmpty()) {
                    // Signs in with the current e-mail and the new password when both new boxes
                    // match.
                    if (this.newPassword.equals(this.againPassword)) {
                        this.sessionManager.requestLogin(logTag, this.userEmail, this.newPassword, "-1");
                    }
                } else if (!this.userEmail.isEmpty() && !this.originalEmail.isEmpty() && !this.userEmail.equals(this.originalEmail)) {
                    logout();
                }
                // The reset below restores the rows hidden when the password row was tapped,
                // closes the password boxes and re-enables Cancel.
                showAlert(getString(R.string.update_message), getString(R.string.updated));
                hideKeyboard();
                setAccountRowsVisible(true);
                this.passwordLayout.setVisibility(View.VISIBLE);
                this.newPasswordContainer.setVisibility(View.GONE);
                this.cancelButton.setEnabled(true);
                Logger.logDebug(logTag, "REQ_PUT_UPDATE_USER_INFO SUCCESS");
                break;
            // 126, logged as the location update, for example after updateTimezone: fetches the
            // user info again so showUserInfo shows the new zone.
            case 126:
                this.sessionManager.requestUserInfo(logTag, null, null);
                Logger.logDebug(logTag, "REQ_PUT_UPDATE_LOCATION SUCCESS");
                break;
            // 200: the result is read as the time-format string for setTimeFormat, then software
            // subscriptions are requested.
            case 200: {
                String format = (String) msg.obj;
                setTimeFormat(format);
                this.hubHelper.requestSoftwareSubscriptions(logTag);
                break;
            }
            // 203, logged as a user-property update such as the time-format save: requests
            // user-time again so setTimeFormat refreshes the label.
            case 203:
                this.parameterManager.requestUserProperty(logTag, "user-time");
                Logger.logDebug(logTag, "REQ_PUT_UPDATE_USER_PROPERTY SUCCESS");
                break;
            default:
                break;
        }
        // Returns the Message to the pool; it must not be used after this.
        msg.recycle();
    }

    @Override
    public void onResponseFailure(int requestId, int firstArg, int secondArg, Object result, String tag) {
        Message msg = this.handler.obtainMessage(requestId, firstArg, secondArg, result);
        // Most failures only log; only cases 121 and 122 change the screen.
        switch (requestId) {
            case 110:
                Logger.logError(logTag, "REQ_PUT_UPDATE_USER_INFO FAILURE");
                break;
            case 121:
                // secondArg 2 on the user-info fetch shows the matching AppUtils message as a long
                // toast (duration 1 is Toast.LENGTH_LONG), opens sign-in and closes this screen.
                if (secondArg == 2) {
                    String errorMsg = AppUtils.getErrorMessage(secondArg);
                    Toast.makeText(PPApp.appContext, errorMsg, 1).show();
                    Intent i = new Intent(PPApp.appContext, PPRegisterOrSigninActivity.class);
                    startActivity(i);
                    finish();
                }
                Logger.logError(logTag, "REQ_GET_USER_INFO FAILURE");
                break;
            case 122:
                // Failure also ends the busy state and re-enables Cancel, so the user can edit and
                // save again.
                DialogHelper.dismissProgress();
                this.cancelButton.setEnabled(true);
                if (secondArg == 2) {
                    Intent i = new Intent(PPApp.appContext, PPRegisterOrSigninActivity.class);
                    startActivity(i);
                    finish();
                } else if (secondArg == 20 && result != null) {
                    String sMessage = result.toString();
                    showAlert(sMessage, null);
                }
                Logger.logError(logTag, "REQ_PUT_UPDATE_USER_INFO FAILURE");
                break;
            case 126:
                Logger.logError(logTag, "REQ_PUT_UPDATE_LOCATION FAILURE");
                break;
            case 201:
                Logger.logError(logTag, "REQ_GET_USER_PROPERTIES FAILURE");
                break;
            case 203:
                Logger.logError(logTag, "REQ_PUT_UPDATE_USER_PROPERTY FAILURE");
                break;
            default:
                break;
        }
        msg.recycle();
    }

    /**
     * Copies the session's user info into the screen. setText fires each box's TextWatcher, so the
     * String fields and clear icons update as a side effect. An empty server value leaves its box
     * as it was and shows the clear icon, except for the phone, whose icon goes INVISIBLE and
     * keeps its space.
     */
    private void showUserInfo() {
        if (this.sessionManager.getUserInfo().sUserInfoName != null && !this.sessionManager.getUserInfo().sUserInfoName.equals("")) {
            this.emailEdit.setText(this.sessionManager.getUserInfo().sUserInfoName);
            // originalEmail becomes the baseline that saveAccountInfo and the update reply compare
            // against to decide whether the e-mail changed.
            this.originalEmail = this.sessionManager.getUserInfo().sUserInfoName;
        } else {
            this.emailCancelImage.setVisibility(View.VISIBLE);
            this.originalEmail = "";
        }
        if (this.sessionManager.getUserInfo().sUserFirstName != null && !this.sessionManager.getUserInfo().sUserFirstName.equals("")) {
            this.firstNameEdit.setText(this.sessionManager.getUserInfo().sUserFirstName);
        } else {
            this.firstNameCancelImage.setVisibility(View.VISIBLE);
        }
        if (this.sessionManager.getUserInfo().sUserLastName != null && !this.sessionManager.getUserInfo().sUserLastName.equals("")) {
            this.lastNameEdit.setText(this.sessionManager.getUserInfo().sUserLastName);
        } else {
            this.lastNameCancelImage.setVisibility(View.VISIBLE);
        }
        if (this.sessionManager.getUserInfo().sPhoneNumber != null && !this.sessionManager.getUserInfo().sPhoneNumber.equals("")) {
            this.phoneNumberEdit.setText(this.sessionManager.getUserInfo().sPhoneNumber);
        } else {
            this.phoneNumberCancelImage.setVisibility(View.INVISIBLE);
        }
        if (this.sessionManager.getUserInfo().stimezoneId != null) {
            this.timezoneText.setText(this.sessionManager.getUserInfo().stimezoneId);
        }
        // setChecked does not fire the click listener, so refreshing the toggle here does not
        // trigger a save.
        if (this.sessionManager.getUserInfo().bAnonymous) {
            this.anonymousToggle.setChecked(true);
            this.messagingStatusText.setText(this.context.getResources().getString(R.string.anonymous_messaging_anonymous));
        } else {
            this.anonymousToggle.setChecked(false);
            this.messagingStatusText.setText(this.context.getResources().getString(R.string.anonymous_messaging_public));
        }
    }

    /**
     * Builds a fresh dialog on each tap and keeps it in anonymousDialog so the 122 success reply
     * can close it.
     */
    private void showAnonymousDialog() {
        this.anonymousDialogBuilder = new AlertDialog.Builder(this.context);
        View viewDialog = LayoutInflater.from(this.context).inflate(R.layout.layout_anonymous_messaging_dialog, null);
        // The toggle is looked up in the inflated dialog view, not the activity, and shares
        // clickListener with the screen.
        this.dialogAnonymousToggle = (ToggleButton) viewDialog.findViewById(R.id.tb_anonymous_setting);
        this.dialogAnonymousToggle.setOnClickListener(this.clickListener);
        if (this.sessionManager.getUserInfo().bAnonymous) {
            this.dialogAnonymousToggle.setChecked(true);
        } else {
            this.dialogAnonymousToggle.setChecked(false);
        }
        this.anonymousDialogBuilder.setView(viewDialog);
        this.anonymousDialogBuilder.setNegativeButton(android.R.string.cancel, this.emptyDialogListener);
        this.anonymousDialog = this.anonymousDialogBuilder.create();
        this.anonymousDialog.show();
    }

    /**
     * Maps the format to the label and index and writes it back locally: "24" gives 24-hour and
     * index 1, while null, "12" or any other text give 12-hour and index 0. savedTimeFormatIndex
     * then records it as the value Cancel returns to.
     */
    private void setTimeFormat(String format) {
        if (format == null) {
            this.timeFormatText.setText(R.string.twelve_hour);
            this.timeFormatIndex = 0;
            PPApp.appSettings.setTimeFormat(PPApp.appSettings.getUserId(), "12");
        } else if (format.equals("24")) {
            this.timeFormatText.setText(R.string.twenty_four_hour);
            this.timeFormatIndex = 1;
            PPApp.appSettings.setTimeFormat(PPApp.appSettings.getUserId(), "24");
        } else {
            this.timeFormatText.setText(R.string.twelve_hour);
            this.timeFormatIndex = 0;
            PPApp.appSettings.setTimeFormat(PPApp.appSettings.getUserId(), "12");
        }
        this.savedTimeFormatIndex = this.timeFormatIndex;
    }

    /**
     * Picking a row only moves timeFormatIndex. Save pushes "12" or "24" to the user-time property
     * and to local settings, and Cancel restores savedTimeFormatIndex. The label is not set here;
     * it changes when setTimeFormat next runs.
     */
    private void showTimeFormatDialog() {
        AlertDialog.Builder formatDialogBuilder = new AlertDialog.Builder(this.context);
        String item1 = getString(R.string.twelve_hour);
        String item2 = getString(R.string.twenty_four_hour);
        formatDialogBuilder.setTitle(R.string.select_time_format);
        String[] items = new String[]{item1, item2};
        // The second argument preselects the current index, so the dialog opens on the applied
        // format.
        formatDialogBuilder.setSingleChoiceItems(items, this.timeFormatIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                PPSettingAccountInfoActivity.this.timeFormatIndex = whichButton;
                Logger.logDebug(PPSettingAccountInfoActivity.logTag, "whichButton = " + whichButton);
            }
        }).setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Logger.logDebug(PPSettingAccountInfoActivity.logTag, "ok whichButton = " + PPSettingAccountInfoActivity.this.timeFormatIndex);
                // The list has only the two entries 0 and 1, so one of these branches runs on each
                // Save.
                if (PPSettingAccountInfoActivity.this.timeFormatIndex == 0) {
                    PPSettingAccountInfoActivity.this.parameterManager.updateUserProperty(PPSettingAccountInfoActivity.logTag, "user-time", "12");
                    PPApp.appSettings.setTimeFormat(PPApp.appSettings.getUserId(), "12");
                } else if (PPSettingAccountInfoActivity.this.timeFormatIndex == 1) {
                    PPSettingAccountInfoActivity.this.parameterManager.updateUserProperty(PPSettingAccountInfoActivity.logTag, "user-time", "24");
                    PPApp.appSettings.setTimeFormat(PPApp.appSettings.getUserId(), "24");
                }
            }
        }).setNegativeButton(R.string.alert_common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                PPSettingAccountInfoActivity.this.timeFormatIndex = PPSettingAccountInfoActivity.this.savedTimeFormatIndex;
            }
        });
        formatDialogBuilder.show();
    }

    /**
     * Sends {"timezone":{"id":<timezoneId>}} as a location update; the 126 success case then
     * fetches the user info again, which refreshes the time-zone label.
     */
    private void updateTimezone() {
        JSONObject locationJSON = new JSONObject();
        JSONObject locationTimezoneJSON = new JSONObject();
        try {
            locationTimezoneJSON.put("id", this.timezoneId);
            locationJSON.put("timezone", locationTimezoneJSON);
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        this.sessionManager.requestLocationUpdate(locationJSON);
    }

    /**
     * True only for a non-null string that is empty or all whitespace after trim: "" and "  " are
     * blank, while "a " and null are not.
     */
    public boolean isBlank(String sCheck) {
        return sCheck != null && sCheck.trim().isEmpty();
    }

    /**
     * Untitled message with one dismiss button; setCancelable(false) keeps the back key from
     * closing it.
     */
    private void showErrorDialog(String sMessage) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(sMessage).setCancelable(false)
                .setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Same as showErrorDialog but with the OK label and an optional title, left out when stitle is
     * null.
     */
    private void showAlert(String sMessage, String stitle) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(sMessage).setCancelable(false)
                .setPositiveButton(getString(R.string.alert_common_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = alt_bld.create();
        if (stitle != null) {
            alert.setTitle(stitle);
        }
        alert.show();
    }

    /**
     * Runs only when the activity handles configuration changes itself instead of being recreated.
     * It sets the title bar to 52 dp in landscape (orientation 2) and 54 dp in portrait
     * (orientation 1).
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout m_rlTitleBar = (RelativeLayout) findViewById(R.id.rl_setting_account_titlebar);
        // The height is changed on the title bar's existing layout params object.
        LinearLayout.LayoutParams titleCtr = (LinearLayout.LayoutParams) m_rlTitleBar.getLayoutParams();
        new PasswordTransformationMethod();
        if (newConfig.orientation == 2) {
            titleCtr.height = AppUtils.dpToPx(this, 52.0d);
        } else if (newConfig.orientation == 1) {
            titleCtr.height = AppUtils.dpToPx(this, 54.0d);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the keyboard through the focused view's window token; HIDE_NOT_ALWAYS leaves it open
     * if it was shown with SHOW_FORCED.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows or hides the seven account rows together, the password row included; the messaging row
     * is not touched.
     */
    private void setAccountRowsVisible(boolean bVisible) {
        if (bVisible) {
            this.emailLayout.setVisibility(View.VISIBLE);
            this.firstNameLayout.setVisibility(View.VISIBLE);
            this.lastNameLayout.setVisibility(View.VISIBLE);
            this.phoneNumberLayout.setVisibility(View.VISIBLE);
            this.timezoneLayout.setVisibility(View.VISIBLE);
            this.timeFormatLayout.setVisibility(View.VISIBLE);
            this.passwordLayout.setVisibility(View.VISIBLE);
        } else {
            this.emailLayout.setVisibility(View.GONE);
            this.firstNameLayout.setVisibility(View.GONE);
            this.lastNameLayout.setVisibility(View.GONE);
            this.phoneNumberLayout.setVisibility(View.GONE);
            this.timezoneLayout.setVisibility(View.GONE);
            this.timeFormatLayout.setVisibility(View.GONE);
            this.passwordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the signed-in flags and the first name, stops the app's services and clears user
     * data, then opens sign-in and finishes this screen; the update reply calls it when the e-mail
     * changed.
     */
    private void logout() {
        PPApp.appSettings.setLoggedIn(false);
        PPApp.appSettings.setUserFirstName(null);
        PPApp.appSettings.setSessionActive(false);
        PPApp.appSettings.setServiceActive(false);
        PPApp.appSettings.setSyncActive(false);
        PPApp.appSettings.setLoggedOut(true);
        PPApp.stopServices();
        AppUtils.clearUserData();
        Intent i = new Intent(this.context, PPRegisterOrSigninActivity.class);
        startActivity(i);
        finish();
    }
}
