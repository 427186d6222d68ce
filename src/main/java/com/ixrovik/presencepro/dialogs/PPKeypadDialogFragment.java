/*
 * Shows a full-screen dialog where the user picks a security mode and confirms it by typing a
 * 4-digit code or the account password. On attach it registers one response handler with the
 * session and parameter managers and asks for parameters, so the stored codes are refreshed while
 * the user is still typing. The dialog's views are bound in onCreateDialog, and every tap goes
 * through one click listener. Mode rows open the entry panel. The fourth digit runs checkCode, and
 * the Okay button runs checkPassword. A match either asks the session for a mode change or, when a
 * validation listener is set, closes the dialog and tells the listener. A miss plays a voice,
 * shakes, vibrates, clears the entry and, from the third miss on, blocks input behind a progress
 * dialog for a growing delay. The three setters must be called before onCreateDialog, because that
 * method is the only one that reads them.
 */
package com.ixrovik.presencepro.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.ValidationListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.manager.SoundManager;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.AppSettings;

import java.util.List;

public class PPKeypadDialogFragment extends DialogFragment implements ResponseListener {
    /**
     * Key under which the handler is registered and unregistered with both managers, and the tag
     * passed with every request this dialog makes.
     */
    public static final String TAG = PPKeypadDialogFragment.class.getSimpleName();

    /**
     * Each mode has an icon view and a mask view. applyMode writes one glyph into the selected
     * mode's mask and another into all the rest, and tints the selected icon.
     */
    @BindView(R.id.iv_home) TextView m_ivHome;
    @BindView(R.id.iv_away) TextView m_ivAway;
    @BindView(R.id.iv_vacation) TextView m_ivVacation;
    @BindView(R.id.iv_sleep) TextView m_ivSleep;
    @BindView(R.id.iv_stay) TextView m_ivStay;
    @BindView(R.id.iv_test) TextView m_ivTest;
    @BindView(R.id.iv_home_mask) TextView m_ivHomeMask;
    @BindView(R.id.iv_away_mask) TextView m_ivAwayMask;
    @BindView(R.id.iv_vacation_mask) TextView m_ivVacationMask;
    @BindView(R.id.iv_sleep_mask) TextView m_ivSleepMask;
    @BindView(R.id.iv_stay_mask) TextView m_ivStayMask;
    @BindView(R.id.iv_test_mask) TextView m_ivTestMask;
    @BindView(R.id.tv_email) TextView m_tvEmail;
    @BindView(R.id.tv_okay) TextView m_tvOkay;
    @BindView(R.id.tv_mode_message) TextView m_tvModeMessage;
    @BindView(R.id.tv_home_sub) TextView m_tvHomeSub;
    @BindView(R.id.tv_away_sub) TextView m_tvAwaySub;
    @BindView(R.id.tv_vacation_sub) TextView m_tvVacationSub;
    @BindView(R.id.tv_sleep_sub) TextView m_tvSleepSub;
    @BindView(R.id.tv_stay_sub) TextView m_tvStaySub;
    @BindView(R.id.tv_test_sub) TextView m_tvTestSub;
    /**
     * Password entry panel. It is shown in place of the code panel whenever useCodeMode is false.
     */
    @BindView(R.id.keypad_layout_password)View m_KeypadLayoutPassword;

    /**
     * Digit keys. They all share keypadClickListener, which turns their view ids into the
     * characters handed to onKeyPressed.
     */
    @BindView(R.id.keypad_0) View m_tvKeypad0;
    @BindView(R.id.keypad_1) View m_tvKeypad1;
    @BindView(R.id.keypad_2) View m_tvKeypad2;
    @BindView(R.id.keypad_3) View m_tvKeypad3;
    @BindView(R.id.keypad_4) View m_tvKeypad4;
    @BindView(R.id.keypad_5) View m_tvKeypad5;
    @BindView(R.id.keypad_6) View m_tvKeypad6;
    @BindView(R.id.keypad_7) View m_tvKeypad7;
    @BindView(R.id.keypad_8) View m_tvKeypad8;
    @BindView(R.id.keypad_9) View m_tvKeypad9;
    @BindView(R.id.rl_home) LinearLayout m_rlHome;
    @BindView(R.id.rl_away) LinearLayout m_rlAway;
    @BindView(R.id.rl_vacation) LinearLayout m_rlVacation;
    @BindView(R.id.rl_sleep) LinearLayout m_rlSleep;
    @BindView(R.id.rl_stay) LinearLayout m_rlStay;
    @BindView(R.id.rl_test) LinearLayout m_rlTest;
    @BindView(R.id.rl_other_modes) View m_rlOtherModes;
    @BindView(R.id.keypad_layout_code)View m_KeypadLayoutCode;
    @BindView(R.id.keypad_layout) RelativeLayout m_KeypadLayout;
    @BindView(R.id.rl_more) View m_rlMore;
    @BindView(R.id.keypad_clear_icon) TextView m_KeypadClearIcon;
    @BindView(R.id.keypad_back_icon) TextView m_KeypadBackIcon;
    /**
     * Four indicator circles. updateCodeCircles fills as many of them as there are digits in
     * pinBuffer.
     */
    @BindView(R.id.tv_circle1) TextView m_tvCircle1;
    @BindView(R.id.tv_circle2) TextView m_tvCircle2;
    @BindView(R.id.tv_circle3) TextView m_tvCircle3;
    @BindView(R.id.tv_circle4) TextView m_tvCircle4;
    @BindView(R.id.keypad_clear) View m_tvKeypadClear;
    @BindView(R.id.keypad_back) View m_tvKeypadBack;
    @BindView(R.id.tv_keypad_toggle) TextView m_tvKeypadToggle;
    @BindView(R.id.layout_modes) LinearLayout m_LayoutModes;
    @BindView(R.id.iv_more) ImageView m_ivMore;
    @BindView(R.id.btn_back) ImageView m_btnBack;
    @BindView(R.id.et_password) TextView m_etPassword;

    private final SessionManager sessionManager = SessionManager.getInstance();
    private final ParameterManager preferenceStore = ParameterManager.getInstance();
    /**
     * Built with this fragment as its listener. It is registered with both managers, and it also
     * runs the delayed lockoutResetTask, so lockout timers and server replies are delivered on the
     * same handler.
     */
    private final ResponseHandler responseHandler = new ResponseHandler(this);
    private SoundManager soundPlayer = SoundManager.getInstance();
    private boolean modeChanged = false;
    /**
     * selectedMode and modeIndex hold the same choice as a name and as an index from 0 to 5, in
     * the order given on setModeCode. submitMode and updateKeypadPrompt read only the index.
     */
    private String selectedMode = "HOME";
    private Context context;
    private Dialog dialog = null;
    private int modeIndex = 0;
    /**
     * Digits typed so far, never more than four. It is created in registerListeners, so it exists
     * before any key can be pressed.
     */
    private StringBuilder pinBuffer;
    /**
     * True shows the 4-digit code panel and false shows the password panel. Only toggleKeypadType
     * changes it.
     */
    private boolean useCodeMode = true;
    /**
     * Number of rejected entries so far. scheduleLockout increments it and derives the lockout
     * delay from it.
     */
    private int lockoutCount = 0;
    private ValidationListener validationListener = null;
    private boolean setupMode = false;
    /**
     * -1 means no mode code was given. onCreateDialog copies only values of zero or more into
     * modeIndex.
     */
    private int modeCode = -1;
    /**
     * Posted on responseHandler by scheduleLockout. It hides the progress dialog that blocks
     * input, which ends the lockout.
     */
    private Runnable lockoutResetTask = new Runnable() {
        @Override
        public void run() {
            DialogHelper.dismissProgress();
        }
    };

    /**
     * Stores the context that shakeView and the lockout progress dialog need, then registers with
     * the managers. This happens before onCreateDialog, so the parameter request is already in
     * flight when the keypad appears.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        registerListeners();
    }

    /**
     * Both managers register the handler under TAG, which is how unregisterListeners finds it
     * again. The null check keeps digits already typed if onAttach runs again on the same
     * instance.
     */
    private void registerListeners() {
        sessionManager.registerHandler(responseHandler, TAG);
        preferenceStore.registerHandler(responseHandler, TAG);
        preferenceStore.requestParameters(TAG);

        if (pinBuffer == null) {
            pinBuffer = new StringBuilder();
        }
    }

    /**
     * Called from onDestroyView so that the managers stop delivering replies to a fragment that no
     * longer has views.
     */
    private void unregisterListeners() {
        sessionManager.unregisterHandler(TAG);
        preferenceStore.unregisterHandler(TAG);
    }

    /**
     * The title feature must be requested before setContentView, as Android requires.
     * ButterKnife.bind must come after setContentView, because only then do the bound views exist.
     * Every bound field is null until this method has run.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.keypad);

        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ButterKnife.bind(this, dialog);

        // Glyphs come from the icon-font loader by name. The clear key and all the mask views use
        // the type-0 font with fixed glyphs instead.
        m_KeypadBackIcon.setTypeface(IconFonts.fontLoader.getTypeface("backward", -1));
        m_KeypadBackIcon.setText(IconFonts.fontLoader.getIconCode("backward", -1));
        m_KeypadClearIcon.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));
        m_KeypadClearIcon.setText("\uea35");

        m_tvKeypadToggle.setTypeface(IconFonts.fontLoader.getTypeface("key-circle", -1));
        m_tvKeypadToggle.setText(IconFonts.fontLoader.getIconCode("key-circle", -1));

        m_ivHome.setTypeface(IconFonts.fontLoader.getTypeface("home", -1));
        m_ivHome.setText(IconFonts.fontLoader.getIconCode("home", -1));
        m_ivHomeMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

        m_ivAway.setTypeface(IconFonts.fontLoader.getTypeface("away", -1));
        m_ivAway.setText(IconFonts.fontLoader.getIconCode("away", -1));
        m_ivAwayMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

        m_ivVacation.setTypeface(IconFonts.fontLoader.getTypeface("vacation", -1));
        m_ivVacation.setText(IconFonts.fontLoader.getIconCode("vacation", -1));
        m_ivVacationMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

        m_ivSleep.setTypeface(IconFonts.fontLoader.getTypeface("sleep", -1));
        m_ivSleep.setText(IconFonts.fontLoader.getIconCode("sleep", -1));
        m_ivSleepMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

        m_ivStay.setTypeface(IconFonts.fontLoader.getTypeface("stay", -1));
        m_ivStay.setText(IconFonts.fontLoader.getIconCode("stay", -1));
        m_ivStayMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

        m_ivTest.setTypeface(IconFonts.fontLoader.getTypeface("test", -1));
        m_ivTest.setText(IconFonts.fontLoader.getIconCode("test", -1));
        m_ivTestMask.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));


        m_tvKeypad0.setOnClickListener(keypadClickListener);
        m_tvKeypad1.setOnClickListener(keypadClickListener);
        m_tvKeypad2.setOnClickListener(keypadClickListener);
        m_tvKeypad3.setOnClickListener(keypadClickListener);
        m_tvKeypad4.setOnClickListener(keypadClickListener);
        m_tvKeypad5.setOnClickListener(keypadClickListener);
        m_tvKeypad6.setOnClickListener(keypadClickListener);
        m_tvKeypad7.setOnClickListener(keypadClickListener);
        m_tvKeypad8.setOnClickListener(keypadClickListener);
        m_tvKeypad9.setOnClickListener(keypadClickListener);
        m_tvKeypadBack.setOnClickListener(keypadClickListener);
        m_tvKeypadClear.setOnClickListener(keypadClickListener);
        m_tvKeypadToggle.setOnClickListener(keypadClickListener);
        m_tvOkay.setOnClickListener(keypadClickListener);
        m_btnBack.setOnClickListener(keypadClickListener);

        // Shows the signed-in account's email, which is the account whose password checkPassword
        // compares against.
        m_tvEmail.setText(AppController.getInstance().getSettings().getUserEmail());

        m_rlTest.setVisibility(View.VISIBLE);
        m_rlHome.setOnClickListener(keypadClickListener);
        m_rlAway.setOnClickListener(keypadClickListener);
        m_rlSleep.setOnClickListener(keypadClickListener);
        m_rlVacation.setOnClickListener(keypadClickListener);
        m_rlStay.setOnClickListener(keypadClickListener);
        m_rlTest.setOnClickListener(keypadClickListener);

        m_rlMore.setOnClickListener(keypadClickListener);
        m_btnBack.setOnClickListener(keypadClickListener);

        // The session's current mode decides the first message, the highlighted row and the
        // starting modeIndex.
        String state = sessionManager.getCurrentMode();
        showModeMessage(state);
        applyMode(state);
        showSubLabels();

        // As a validator the keypad opens on the code (or, in setup mode, the password) entry
        // for the mode code it was given.
        if (validationListener != null) {
            // A given mode code overrides the index set by applyMode, so the prompt names the
            // requested mode. For example, with the session at HOME and setModeCode(3), applyMode
            // sets 0, this line sets 3, and the prompt asks for perimeter arming.
            if (modeCode >= 0) {
                modeIndex = modeCode;
            }
            // The toggle flips useCodeMode from its starting value of true to false, so setup mode
            // opens straight on the password panel.
            if (setupMode) {
                toggleKeypadType();
            }
            // Hides the mode list and shows the entry panel at once. Without a listener, the list
            // stays visible until a mode row is tapped.
            refreshKeypad();
        }

        return dialog;
    }

    /**
     * Setup of the monitoring service: no code may exist yet, so the account password is asked.
     */
    public void setSetupMode() {
        // Takes effect only if called before the dialog is created.
        setupMode = true;
    }

    /**
     * The mode the prompt names: 0 home, 1 away, 2 vacation, 3 sleep, 4 stay, 5 test.
     */
    public void setModeCode(int modeCode) {
        // The value is not range-checked. An index above 5 falls into the HOME branches of
        // submitMode and updateKeypadPrompt.
        this.modeCode = modeCode;
    }

    /**
     * With a listener the keypad only checks the code or password and tells the listener,
     * instead of changing the mode itself.
     */
    public void setValidationListener(ValidationListener listener) {
        this.validationListener = listener;
    }

    /**
     * With a listener, the dialog is closed and then the listener is told. Without one, submitMode
     * sends a request, and the dialog stays open until a success reply for request 127 closes it.
     */
    private void acceptCode() {
        if (validationListener != null) {
            dismissDialog();
            validationListener.onValidated();
        } else {
            submitMode();
        }
    }

    /**
     * Highlights the row for a mode name and sets selectedMode and modeIndex to match. A null or
     * unknown name matches no branch and changes nothing. HOME and AWAY sit in the top two rows,
     * so their branches collapse the extra section under the more row. The other four modes live
     * in that section, so their branches expand it and hide the more row.
     */
    private void applyMode(String state) {
        if ( "HOME".equals(state) ) {
            selectedMode = "HOME";
            modeIndex = 0;
            m_ivHomeMask.setText("\uea88");
            m_ivHome.setTextColor(getResources().getColor(R.color.light_blue));
            m_ivAwayMask.setText("\uea89");
            m_ivAway.setTextColor(getResources().getColor(R.color.white));
            m_ivVacationMask.setText("\uea89");
            m_ivVacation.setTextColor(getResources().getColor(R.color.white));
            m_ivStayMask.setText("\uea89");
            m_ivStay.setTextColor(getResources().getColor(R.color.white));
            m_ivSleepMask.setText("\uea89");
            m_ivSleep.setTextColor(getResources().getColor(R.color.white));
            m_ivTestMask.setText("\uea89");
            m_ivTest.setTextColor(getResources().getColor(R.color.white));
            // The selected row gets a light background. The rows at the ends of the list use
            // drawables with rounded top or bottom corners.
            m_rlHome.setBackgroundResource(R.drawable.bg_round_light_rect_top);
            m_rlAway.setBackgroundResource(R.drawable.list_modes_bg);
            // The more row stays visible with its down arrow while the extra modes stay collapsed.
            m_rlMore.setVisibility(View.VISIBLE);
            m_rlMore.setBackgroundResource(R.drawable.bg_round_modes_rect_bottom);
            m_ivMore.setImageResource(R.drawable.more_options_down);
            m_rlOtherModes.setVisibility(View.GONE);

        } else if ( "AWAY".equals(state) ) {
            selectedMode = "AWAY";
            modeIndex = 1;
            m_ivHomeMask.setText("\uea89");
            m_ivHome.setTextColor(getResources().getColor(R.color.white));
            m_ivAwayMask.setText("\uea88");
            m_ivAway.setTextColor(getResources().getColor(R.color.light_blue));
            m_ivVacationMask.setText("\uea89");
            m_ivVacation.setTextColor(getResources().getColor(R.color.white));
            m_ivStayMask.setText("\uea89");
            m_ivStay.setTextColor(getResources().getColor(R.color.white));
            m_ivSleepMask.setText("\uea89");
            m_ivSleep.setTextColor(getResources().getColor(R.color.white));
            m_ivTestMask.setText("\uea89");
            m_ivTest.setTextColor(getResources().getColor(R.color.white));
            m_rlHome.setBackgroundResource(R.drawable.bg_round_modes_rect_top);
            m_rlAway.setBackgroundResource(R.drawable.list_bg);
            m_rlMore.setVisibility(View.VISIBLE);
            m_rlMore.setBackgroundResource(R.drawable.bg_round_modes_rect_bottom);
            m_ivMore.setImageResource(R.drawable.more_options_down);
            m_rlOtherModes.setVisibility(View.GONE);

        } else if ( "VACATION".equals(state) ) {
            selectedMode = "VACATION";
            modeIndex = 2;
            m_ivHomeMask.setText("\uea89");
            m_ivHome.setTextColor(getResources().getColor(R.color.white));
            m_ivAwayMask.setText("\uea89");
            m_ivAway.setTextColor(getResources().getColor(R.color.white));
            m_ivVacationMask.setText("\uea88");
            m_ivVacation.setTextColor(getResources().getColor(R.color.light_blue));
            m_ivStayMask.setText("\uea89");
            m_ivStay.setTextColor(getResources().getColor(R.color.white));
            m_ivSleepMask.setText("\uea89");
            m_ivSleep.setTextColor(getResources().getColor(R.color.white));
            m_ivTestMask.setText("\uea89");
            m_ivTest.setTextColor(getResources().getColor(R.color.white));
            m_rlHome.setBackgroundResource(R.drawable.bg_round_modes_rect_top);
            m_rlAway.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlVacation.setBackgroundResource(R.drawable.list_bg);
            m_rlStay.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlSleep.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlTest.setBackgroundResource(R.drawable.bg_round_modes_rect_bottom);
            // VACATION lives in the extra section, so that section is shown and the more row is
            // hidden, keeping the highlighted row on screen.
            m_rlMore.setVisibility(View.GONE);
            m_rlOtherModes.setVisibility(View.VISIBLE);

        } else if ( "SLEEP".equals(state) ) {
            selectedMode = "SLEEP";
            modeIndex = 3;
            m_ivHomeMask.setText("\uea89");
            m_ivHome.setTextColor(getResources().getColor(R.color.white));
            m_ivAwayMask.setText("\uea89");
            m_ivAway.setTextColor(getResources().getColor(R.color.white));
            m_ivVacationMask.setText("\uea89");
            m_ivVacation.setTextColor(getResources().getColor(R.color.white));
            m_ivStayMask.setText("\uea89");
            m_ivStay.setTextColor(getResources().getColor(R.color.white));
            m_ivSleepMask.setText("\uea88");
            m_ivSleep.setTextColor(getResources().getColor(R.color.light_blue));
            m_ivTestMask.setText("\uea89");
            m_ivTest.setTextColor(getResources().getColor(R.color.white));
            m_rlHome.setBackgroundResource(R.drawable.bg_round_modes_rect_top);
            m_rlAway.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlVacation.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlStay.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlSleep.setBackgroundResource(R.drawable.list_bg);
            m_rlTest.setBackgroundResource(R.drawable.bg_round_modes_rect_bottom);
            m_rlMore.setVisibility(View.GONE);
            m_rlOtherModes.setVisibility(View.VISIBLE);

        } else if ( "STAY".equals(state) ) {
            selectedMode = "STAY";
            modeIndex = 4;
            m_ivHomeMask.setText("\uea89");
            m_ivHome.setTextColor(getResources().getColor(R.color.white));
            m_ivAwayMask.setText("\uea89");
            m_ivAway.setTextColor(getResources().getColor(R.color.white));
            m_ivVacationMask.setText("\uea89");
            m_ivVacation.setTextColor(getResources().getColor(R.color.white));
            m_ivStayMask.setText("\uea88");
            m_ivStay.setTextColor(getResources().getColor(R.color.light_blue));
            m_ivSleepMask.setText("\uea89");
            m_ivSleep.setTextColor(getResources().getColor(R.color.white));
            m_ivTestMask.setText("\uea89");
            m_ivTest.setTextColor(getResources().getColor(R.color.white));
            m_rlHome.setBackgroundResource(R.drawable.bg_round_modes_rect_top);
            m_rlAway.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlVacation.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlStay.setBackgroundResource(R.drawable.list_bg);
            m_rlSleep.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlTest.setBackgroundResource(R.drawable.bg_round_modes_rect_bottom);
            m_rlMore.setVisibility(View.GONE);
            m_rlOtherModes.setVisibility(View.VISIBLE);

        } else if ( "TEST".equals(state) ) {
            selectedMode = "TEST";
            modeIndex = 5;
            m_ivHomeMask.setText("\uea89");
            m_ivHome.setTextColor(getResources().getColor(R.color.white));
            m_ivAwayMask.setText("\uea89");
            m_ivAway.setTextColor(getResources().getColor(R.color.white));
            m_ivVacationMask.setText("\uea89");
            m_ivVacation.setTextColor(getResources().getColor(R.color.white));
            m_ivStayMask.setText("\uea89");
            m_ivStay.setTextColor(getResources().getColor(R.color.white));
            m_ivSleepMask.setText("\uea89");
            m_ivSleep.setTextColor(getResources().getColor(R.color.white));
            m_ivTestMask.setText("\uea88");
            m_ivTest.setTextColor(getResources().getColor(R.color.light_blue));
            m_rlHome.setBackgroundResource(R.drawable.bg_round_modes_rect_top);
            m_rlAway.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlVacation.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlStay.setBackgroundResource(R.drawable.list_modes_bg);
            m_rlSleep.setBackgroundResource(R.drawable.list_modes_bg);
            // TEST is the last row, so its highlight uses the light variant of the rounded-bottom
            // drawable.
            m_rlTest.setBackgroundResource(R.drawable.bg_round_light_rect_bottom);
            m_rlMore.setVisibility(View.GONE);
            m_rlOtherModes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterListeners();
    }

    /**
     * Routes every click by view id. Digits go to onKeyPressed as '0' to '9', the clear key as 'X'
     * and the back key as '<'.
     */
    View.OnClickListener keypadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.keypad_0:
                    onKeyPressed('0');
                    break;
                case R.id.keypad_1:
                    onKeyPressed('1');
                    break;
                case R.id.keypad_2:
                    onKeyPressed('2');
                    break;
                case R.id.keypad_3:
                    onKeyPressed('3');
                    break;
                case R.id.keypad_4:
                    onKeyPressed('4');
                    break;
                case R.id.keypad_5:
                    onKeyPressed('5');
                    break;
                case R.id.keypad_6:
                    onKeyPressed('6');
                    break;
                case R.id.keypad_7:
                    onKeyPressed('7');
                    break;
                case R.id.keypad_8:
                    onKeyPressed('8');
                    break;
                case R.id.keypad_9:
                    onKeyPressed('9');
                    break;
                case R.id.keypad_clear:
                    onKeyPressed('X');
                    break;
                case R.id.keypad_back:
                    onKeyPressed('<');
                    break;
                case R.id.tv_keypad_toggle:
                    toggleKeypadType();
                    break;
                // Okay checks only the password. The code panel is checked automatically when the
                // fourth digit arrives.
                case R.id.tv_okay:
                    checkPassword();
                    break;
                // Tapping the mode that is already selected does nothing. Otherwise the name and
                // index are updated and the entry panel opens with a prompt for the new mode. The
                // row highlight set by applyMode is left as it was.
                case R.id.rl_home:
                    if( selectedMode.equals("HOME") == false ) {
                        selectedMode = "HOME";
                        modeIndex = 0;
                        modeChanged = true;
                        refreshKeypad();
                    }
                    break;
                case R.id.rl_stay:
                    if( selectedMode.equals("STAY") == false ) {
                        selectedMode = "STAY";
                        modeIndex = 4;
                        modeChanged = true;
                        refreshKeypad();
                    }
                    break;
                case R.id.rl_sleep:
                    modeChanged = true;
                    if( selectedMode.equals("SLEEP") == false ) {
                        selectedMode = "SLEEP";
                        modeIndex = 3;
                        refreshKeypad();
                    }
                    break;
                case R.id.rl_vacation:
                    if( selectedMode.equals("VACATION") == false ) {
                        selectedMode = "VACATION";
                        modeIndex = 2;
                        modeChanged = true;
                        refreshKeypad();
                    }
                    break;
                case R.id.rl_away:
                    if( selectedMode.equals("AWAY") == false ) {
                        selectedMode = "AWAY";
                        modeIndex = 1;
                        modeChanged = true;
                        refreshKeypad();
                    }
                    break;
                case R.id.rl_test:
                    if( selectedMode.equals("TEST") == false ) {
                        selectedMode = "TEST";
                        modeIndex = 5;
                        modeChanged = true;
                        refreshKeypad();
                    }
                    break;

                // Expands or collapses the extra mode rows and flips the arrow to match.
                case R.id.rl_more:
                    if( m_rlOtherModes.getVisibility() == View.VISIBLE) {
                        m_rlOtherModes.setVisibility(View.GONE);
                        m_ivMore.setImageResource(R.drawable.more_options_down);
                    }
                    else {
                        m_rlOtherModes.setVisibility(View.VISIBLE);
                        m_ivMore.setImageResource(R.drawable.more_options_up);
                    }
                    break;
                // Closes the dialog without sending any request.
                case R.id.btn_back:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Picks the title by how armed the mode is: VACATION shares AWAY's title, and STAY shares
     * SLEEP's. TEST, null or an unknown name leaves the text as it was. updateKeypadPrompt later
     * overwrites this text when the entry panel opens.
     */
    private void showModeMessage(String state) {
        if ( "HOME".equals(state) ) {
            m_tvModeMessage.setText(getString(R.string.modes_disarmed_title));
        }
        else if ( "AWAY".equals(state) ) {
            m_tvModeMessage.setText(getString(R.string.modes_fullarmed_title));
        }

        else if ( "VACATION".equals(state) ) {
            m_tvModeMessage.setText(getString(R.string.modes_fullarmed_title));
        }
        else if ( "SLEEP".equals(state) ) {
            m_tvModeMessage.setText(getString(R.string.modes_partarmed_title));
        }

        else if ( "STAY".equals(state) ) {
            m_tvModeMessage.setText(getString(R.string.modes_partarmed_title));
        }
    }

    /**
     * Shows the subtitle under five mode rows. The TEST subtitle's visibility is left as the
     * layout sets it.
     */
    private void showSubLabels() {
        m_tvHomeSub.setVisibility(View.VISIBLE);
        m_tvAwaySub.setVisibility(View.VISIBLE);
        m_tvVacationSub.setVisibility(View.VISIBLE);
        m_tvSleepSub.setVisibility(View.VISIBLE);
        m_tvStaySub.setVisibility(View.VISIBLE);
    }

    /**
     * Writes a code to local settings only when it is non-null, non-empty and different from the
     * stored one. isCodeMatch falls back to these saved values when the parameter store has none.
     * Example: numeric "1234" with "1234" already stored causes no write, and an empty duress
     * value keeps whatever duress code was saved before.
     */
    public static void saveCodes(String numeric, String duress) {
        AppSettings prefs = AppController.getInstance().getSettings();
        String nc = prefs.getNumericCode();
        String dc = prefs.getDuressCode();

        if (numeric != null && numeric.isEmpty() == false && numeric.equals(nc) == false) {
            prefs.setNumericCode(numeric);
        }
        if (duress != null && duress.isEmpty() == false && duress.equals(dc) == false) {
            prefs.setDuressCode(duress);
        }
    }

    /**
     * Request 201 copies the numeric and duress codes from the parameter store into local
     * settings. Request 127 closes the dialog, which is the only way it closes after submitMode.
     * Any other id is logged as an error.
     */
    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 201:
                String pc = preferenceStore.getPreference("ppc.api.numericCode");
                String dc = preferenceStore.getPreference("ppc.api.duressCode");
                saveCodes(pc, dc);
                Logger.logDebug(TAG, "REQ_GET_USER_PROPERTIES SUCCESS");
                break;

            case 127:
                dismissDialog();
                Logger.logDebug(TAG, "REQ_POST_CHANGE_SCENE_AT_LOCATION SUCCESS");
                break;

            default:
                Logger.logError(TAG, "Unhandled success result: " + reqid);
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 201:
                // using the last set numericCode
                Logger.logError(TAG, "REQ_GET_USER_PROPERTIES FAILURE");
                break;
            // A failed mode change shakes the keypad, which also clears the typed code, and leaves
            // the dialog open for another try. It does not count towards the lockout.
            case 127:
                Logger.logDebug(TAG, "REQ_POST_CHANGE_SCENE_AT_LOCATION FAILURE");
                shakeView(m_KeypadLayout);
                break;
            default:
                Logger.logError(TAG, "Failed on server call: " + reqid);
                break;
        }
    }

    /**
     * Folds the six modes shown into four requested ones: VACATION is requested as AWAY and SLEEP
     * as STAY. Any index not listed, including 0, requests HOME.
     */
    private void submitMode() {
        switch (modeIndex) {
            case 1: // AWAY
            case 2: // VACATION
                sessionManager.requestModeChange(TAG, "AWAY");
                break;
            case 3: // SLEEP
            case 4: // STAY
                sessionManager.requestModeChange(TAG, "STAY");
                break;
            case 5: // TEST
                sessionManager.requestModeChange(TAG, "TEST");
                break;
            default: // HOME
                sessionManager.requestModeChange(TAG, "HOME");
                break;
        }
    }

    /**
     * Plays the incorrect-code voice, then shakes the keypad, which also clears the code and its
     * circles, and then counts the miss towards the lockout.
     */
    private void rejectCode()
    {
            soundPlayer.enqueueSound("voices/incorrectcode_en.mp3");
            shakeView(m_KeypadLayout);
            scheduleLockout();
    }

    /**
     * Builds the candidates from the pin list plus the numeric and duress codes. Each code is
     * taken from the parameter store first and from local settings when the store's value is null
     * or empty. A typed duress code is accepted exactly like the numeric code. Null candidates are
     * skipped. Example: if the store has no numeric code and local settings hold "4321", typing
     * "4321" returns true.
     */
    private boolean isCodeMatch() {
        String tc = pinBuffer.toString();
        String pc = preferenceStore.getPreference("ppc.api.numericCode");
        String dc = preferenceStore.getPreference("ppc.api.duressCode");
        List<String> lstPins = preferenceStore.getPinList();

        AppSettings prefs = AppController.getInstance().getSettings();
        if (pc == null || pc.isEmpty()) {
            pc = prefs.getNumericCode();
        }
        if (dc == null || dc.isEmpty()) {
            dc = prefs.getDuressCode();
        }

        lstPins.add(pc);
        lstPins.add(dc);

        for (String sPin : lstPins) {
            if (sPin != null && sPin.equals(tc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when pinBuffer reaches four digits.
     */
    private void checkCode() {
        if( isCodeMatch() )
            acceptCode();
        else
            rejectCode();
    }

    /**
     * An empty typed password and an empty saved password both reject, so empty input can never
     * match. A non-empty password must match exactly, including case. A rejection clears the code
     * buffer through shakeView but leaves the typed password in its field.
     */
    private void checkPassword() {
        AppSettings prefs = AppController.getInstance().getSettings();
        String sPass = m_etPassword.getText().toString();
        String userPass = prefs.getUserPassword();
        if (sPass == null || sPass.length() == 0) {
            rejectCode();
        } else if (userPass == null || userPass.length() == 0) {
            rejectCode();
        } else if (userPass.equals(sPass)) {
            acceptCode();
        } else {
            rejectCode();
        }
    }

    /**
     * Fills one circle per digit held. pinBuffer never exceeds four, so every possible length has
     * a case.
     */
    private void updateCodeCircles()
    {
        switch( pinBuffer.length() ) {
            case 0:
                m_tvCircle1.setBackgroundResource(R.drawable.bg_white_outline_circle);
                m_tvCircle2.setBackgroundResource(R.drawable.bg_white_outline_circle);
                m_tvCircle3.setBackgroundResource(R.drawable.bg_white_outline_circle);
                m_tvCircle4.setBackgroundResource(R.drawable.bg_white_outline_circle);
                break;
            case 1:
                m_tvCircle1.setBackgroundResource(R.drawable.bg_white_circle);
                m_tvCircle2.setBackgroundResource(R.drawable.bg_white_outline_circle);
                m_tvCircle3.setBackgroundResource(R.drawable.bg_white_outline_circle);
                m_tvCircle4.setBackgroundResource(R.drawable.bg_white_outline_circle);
                break;
            case 2:
                m_tvCircle1.setBackgroundResource(R.drawable.bg_white_circle);
                m_tvCircle2.setBackgroundResource(R.drawable.bg_white_circle);
                m_tvCircle3.setBackgroundResource(R.drawable.bg_white_outline_circle);
                m_tvCircle4.setBackgroundResource(R.drawable.bg_white_outline_circle);
                break;
            case 3:
                m_tvCircle1.setBackgroundResource(R.drawable.bg_white_circle);
                m_tvCircle2.setBackgroundResource(R.drawable.bg_white_circle);
                m_tvCircle3.setBackgroundResource(R.drawable.bg_white_circle);
                m_tvCircle4.setBackgroundResource(R.drawable.bg_white_outline_circle);
                break;
            case 4:
                m_tvCircle1.setBackgroundResource(R.drawable.bg_white_circle);
                m_tvCircle2.setBackgroundResource(R.drawable.bg_white_circle);
                m_tvCircle3.setBackgroundResource(R.drawable.bg_white_circle);
                m_tvCircle4.setBackgroundResource(R.drawable.bg_white_circle);
                break;
        }
    }

    /**
     * Plays the click sound for every key, including the 'X' sent by shakeView. '<' drops the last
     * digit and does nothing on an empty buffer. 'X' empties the buffer. A digit is appended only
     * while fewer than four are held. Whenever the length ends at four, the code is checked. For
     * example, after "12", pressing 5 and then 7 gives "1257", and the 7 triggers checkCode. A
     * digit pressed while four are already held is not stored, but it runs the check again on the
     * same four.
     */
    private void onKeyPressed(Character key)
    {
        soundPlayer.playSound("voices/key_click.mp3");
        switch (key) {
            case '<':
                int iLength = pinBuffer.length();
                if( iLength > 0 )
                    pinBuffer.setLength(iLength - 1);
                break;
            case 'X':
                pinBuffer.setLength(0);
                break;
            default:
                if (pinBuffer.length() != 4) {
                    pinBuffer.append(key);
                }
                break;
        }
        updateCodeCircles();
        if( pinBuffer.length() == 4 ) {
            checkCode();
        }
    }

    /**
     * Hides the mode list and shows the toggle and the panel matching useCodeMode, then rewrites
     * the prompt. The toggle's glyph is left unchanged.
     */
    private void refreshKeypad() {

        m_LayoutModes.setVisibility(View.GONE);
        m_tvKeypadToggle.setVisibility(View.VISIBLE);
        if( useCodeMode ) {
            m_KeypadLayoutPassword.setVisibility(View.GONE);
            m_KeypadLayoutCode.setVisibility(View.VISIBLE);
        }
        else {
            m_KeypadLayoutCode.setVisibility(View.GONE);
            m_KeypadLayoutPassword.setVisibility(View.VISIBLE);
        }
        updateKeypadPrompt();
    }

    /**
     * Swaps the panels and the toggle glyph, then rewrites the prompt so it says code or password
     * to match. Nothing typed is cleared.
     */
    private void toggleKeypadType() {
        if( useCodeMode ) {
            useCodeMode = false;
            m_tvKeypadToggle.setText("\uea83");
            m_KeypadLayoutCode.setVisibility(View.GONE);
            m_KeypadLayoutPassword.setVisibility(View.VISIBLE);
        }
        else {
            useCodeMode = true;
            m_tvKeypadToggle.setText("\uea82");
            m_KeypadLayoutCode.setVisibility(View.VISIBLE);
            m_KeypadLayoutPassword.setVisibility(View.GONE);
        }
        updateKeypadPrompt();
    }

    /**
     * Inserts the localized word for code or password into a message chosen by modeIndex. The
     * indices are grouped the same way as in submitMode, so the prompt describes the request that
     * will be sent.
     */
    private void updateKeypadPrompt() {
        String sType;
        if( this.useCodeMode ) sType = this.getString(R.string.general_code);
        else sType = this.getString(R.string.general_password);
        switch (modeIndex) {
            case 1: // AWAY
            case 2: // VACATION
                m_tvModeMessage.setText(this.getString(R.string.mode_keypad_arm, sType));
                break;
            case 3: // SLEEP
            case 4: // STAY
                m_tvModeMessage.setText(this.getString(R.string.mode_keypad_perimeter_arm, sType));
                break;
            case 5: // TEST
                m_tvModeMessage.setText(this.getString(R.string.mode_keypad_system_test, sType));
                break;
            default: // HOME
                m_tvModeMessage.setText(this.getString(R.string.mode_keypad_disarm, sType));
                break;
        }
    }

    /**
     * The pre-increment makes the first rejection count 1. The first two misses are free. The
     * third starts a 5-second lockout. From the fourth miss on, each lockout lasts (n - 3) * 2 + 5
     * seconds; for example, the tenth miss gives 7 * 2 + 5 = 19 seconds. Each lockout shows the
     * progress dialog and posts lockoutResetTask to hide it once the delay ends.
     */
    private void scheduleLockout() {
        int wrongAttemptCount = ++lockoutCount;
        int lockDelay = -1;

        switch (wrongAttemptCount) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                lockDelay = 5;
                DialogHelper.showProgress(context, false);
                responseHandler.postDelayed(lockoutResetTask, lockDelay * 1000L);
                break;
            default:
                lockDelay = (wrongAttemptCount - 3) * 2 + 5; // 7, 9, 11, 13...
                DialogHelper.showProgress(context, false);
                responseHandler.postDelayed(lockoutResetTask, lockDelay * 1000);
                break;
        }
    }

    /**
     * dialog is null until onCreateDialog has run, so the check guards against early calls.
     */
    private void dismissDialog()
    {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Used both for wrong entries and for failed mode requests. It loads the shake animation with
     * the application context, vibrates, and finally sends 'X' through onKeyPressed, which empties
     * pinBuffer, plays a click and resets the circles.
     */
    public void shakeView(View v) {

        final Animation shake = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.shake);
        v.startAnimation(shake);

        // Vibrate for 500 milliseconds
        Vibrator v2 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v2.vibrate(500);

        onKeyPressed('X');
    }

}
