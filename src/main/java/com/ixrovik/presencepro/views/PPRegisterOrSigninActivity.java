/*
 * Shows a launch screen with sign-in, registration and server-URL-setting entries over a looping,
 * square-sized intro video. Touch gestures change hidden settings: five taps reveal the
 * URL-setting entry, and a two-finger pinch toggles developer mode. Developer mode swaps the
 * logos, hides registration and writes the developer server URL into both PPApp and
 * PPApp.appSettings. onResume reads that shared server URL back to choose what is visible, so the
 * two methods must agree on the same URL strings. The video's playback position is kept across
 * instance-state saves, and child screens are started with request codes 2, 3 and 4, which
 * onActivityResult handles.
 */
package com.ixrovik.presencepro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.IconFonts;

public class PPRegisterOrSigninActivity extends Activity {

    private static final String TAG = PPRegisterOrSigninActivity.class.getSimpleName();
	/**
	 * Set during a two-finger move and consumed, then cleared, on the next pointer-up or up event,
	 * so one pinch toggles developer mode at most once.
	 */
	private boolean zoomDetected = false;
    /**
     * touchMode is 0 with no gesture, 1 after the first finger goes down and 2 once a second
     * finger is down; tapCount counts every ACTION_DOWN since the last onResume.
     */
    int startX = 0, startY = 0, tapCount = 0, touchMode = 0;
    int downX = 0, moveX = 0, downY = 0, moveY = 0;
    private int savedPosition = 0;
    
    /**
     * Finger distances in pixels; lastSpacing is the reference a pinch is measured from and moves
     * down each time a pinch step is detected.
     */
    float lastSpacing = 1.0f;
    float newSpacing  = 1.0f;
    
	private RelativeLayout signInLayout, urlSettingLayout;
	private ImageView developerLogo, presenceLogo;
	private Button newUserButton;
	
	//video
	private VideoView videoView = null;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private int screenWidth  = 0;
	private int screenHeight = 0;
    private float videoAspectRatio = 0; 
    
    /**
     * Tracked separately from the resources so that onConfigurationChanged can update it before
     * resizeVideo reads it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
	
	private Context context = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The window feature must be requested before setContentView, otherwise Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    setContentView(R.layout.rl_register_signin);
	    
	    context = this;
	    
	    
	    signInLayout   = (RelativeLayout)findViewById(R.id.rl_sign_in);
	    
	    newUserButton  = (Button)        findViewById(R.id.btn_new_user);
	    urlSettingLayout  = (RelativeLayout)        findViewById(R.id.rl_url_setting);
	    TextView settingIcon = (TextView)findViewById(R.id.iv_url_setting);
	    settingIcon.setTypeface(IconFonts.fontLoader.getTypeface("cog",Color.WHITE));
	    settingIcon.setText(IconFonts.fontLoader.getIconCode("cog", Color.WHITE));
	    
	    videoView      = (VideoView)       findViewById(R.id.vv_launch_video);
	    developerLogo  = (ImageView)       findViewById(R.id.iv_presence_developer_logo);
	    presenceLogo   = (ImageView)       findViewById(R.id.iv_presence_logo);
	    
	    signInLayout.setOnClickListener(buttonClickListener);
	    newUserButton.setOnClickListener(buttonClickListener);
	    urlSettingLayout.setOnClickListener(buttonClickListener);
	    
	    // Read before initVideo so that the prepared listener's resizeVideo call picks the correct
	    // branch.
	    orientation = getResources().getConfiguration().orientation;
	    
	    updateScreenSize();
	    
	    initVideo();
	}
	
	private void updateScreenSize() {
        Point ptSize = new Point();
        // getRealSize, on API 17 and above, includes areas covered by system bars; older devices
        // only offer getSize, which excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealSize(ptSize);
        } else {
            getWindowManager().getDefaultDisplay().getSize(ptSize);
        }
        
        screenWidth = ptSize.x;
        screenHeight = ptSize.y;
	}
	
	private void initVideo() {
		try {
		    videoView.setMediaController(null);
		    // Builds an android.resource URI from the package name and the raw resource id. A
		    // failure here is only logged, and the listener below is still attached.
		    videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.apphoveranimation));
		} catch (Exception e) {
		    Logger.logError(TAG, e.getMessage());
		    e.printStackTrace();
		}

		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    @Override
		    public void onPrepared(MediaPlayer mp) {
		        videoWidth  = mp.getVideoWidth();
		        videoHeight = mp.getVideoHeight();
		        // Float division keeps the fraction; for example, 640 by 480 gives 1.333.
		        videoAspectRatio = (float)videoWidth / videoHeight;
		        
		        resizeVideo();

		        mp.setLooping(true);
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
		        }
		        
		        // Plays from savedPosition, which is 0 on first launch or the value restored from
		        // the saved state, so playback continues after recreation.
		        videoView.seekTo(savedPosition);
		        videoView.start();
		    }
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);

	    // Store current position.
	    savedPosition = videoView.getCurrentPosition();
	    // The position is saved under the key "Position", which onRestoreInstanceState reads back.
	    savedInstanceState.putInt("Position", savedPosition);
	    videoView.pause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // Get saved position.
	    savedPosition = savedInstanceState.getInt("Position");
	    // Also stored in savedPosition because the video may not be prepared yet; onPrepared seeks
	    // again.
	    videoView.seekTo(savedPosition);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Restarts the five-tap count each time the screen returns to the foreground.
	    tapCount = 0;
	    
	    if (videoView != null && !videoView.isPlaying()) {
	        videoView.resume();
	    }
    
	    // The developer URL switches to developer branding with the setting entry shown. The
	    // production URL hides the entry but keeps its space (INVISIBLE). Any other URL, or none,
	    // shows it.
	    if (PPApp.getServerUrl() != null && PPApp.getServerUrl().equals("https://developer.server.example")) {
	        newUserButton.setVisibility(View.GONE);
	        developerLogo.setVisibility(View.VISIBLE);
	        presenceLogo.setVisibility(View.GONE);
	        urlSettingLayout.setVisibility(View.VISIBLE);
	    } else if (PPApp.getServerUrl() != null && PPApp.getServerUrl().equals("https://production.server.example")){
	        urlSettingLayout.setVisibility(View.INVISIBLE);
	    } else {
	        urlSettingLayout.setVisibility(View.VISIBLE);
	    }
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index so multi-touch actions match the constants below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int)event.getX();
                downY = (int)event.getY();
                
                tapCount ++;
                
                // Only the fifth down reveals the entry; later taps leave it as is.
                if(tapCount == 5){
                	urlSettingLayout.setVisibility(View.VISIBLE);
                	Logger.logDebug(TAG, "Setting icon VISIBLE");
                }
                
                Logger.logDebug(TAG, "ACTION_DOWN");
            	touchMode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    moveX = (int)event.getX();
                    moveY = (int)event.getY();
                    
                    // Moves under 20 pixels on either axis are ignored; larger ones shift the
                    // reference point so drags are logged in steps.
                    if (Math.abs(moveX-downX) > 20 || Math.abs(moveY-downY) > 20) {
                        downX = moveX;
                        downY = moveY;
                        Logger.logDebug(TAG, "ACTION_MOVE DRAG");
                    }
                } else if (touchMode == 2) {
                        newSpacing = getFingerSpacing(event);
                        
                        // Only the fingers moving closer counts: from 400 to 240 pixels is a drop
                        // of 160, which is over 150, so a zoom is recorded and 240 becomes the new
                        // reference.
                        if (lastSpacing - newSpacing > 150f) { //to detect distance between fingers
                            lastSpacing = newSpacing;
                            zoomDetected = true; //received zoom
                            Logger.logDebug(TAG, "ACTION_MOVE ZOOM");
                        }
                }
                break;
               
            // Without a break, ACTION_UP falls into the ACTION_POINTER_UP handling, so even a
            // single-finger tap re-applies the current mode and server URL below.
            case MotionEvent.ACTION_UP:
                Logger.logDebug(TAG, "ACTION_UP="+lastSpacing);
            case MotionEvent.ACTION_POINTER_UP:
                Logger.logDebug(TAG, "ACTION_POINTER_UP");
                
                // On a two-finger gesture the pointer-up arrives first and clears zoomDetected, so
                // the following ACTION_UP does not toggle the mode a second time.
                if (zoomDetected) {
                    if (! PPApp.appSettings.isDeveloperMode()) {
                    	PPApp.appSettings.setDeveloperMode(true);
                    } else {
                        PPApp.appSettings.setDeveloperMode(false);
                    }
                }
                
                if (PPApp.appSettings.isDeveloperMode()) {
                	newUserButton.setVisibility(View.GONE);
                    developerLogo.setVisibility(View.VISIBLE);
                    presenceLogo.setVisibility(View.GONE);
                    
                    // The developer URL is written to PPApp and to appSettings, so onResume sees
                    // developer mode as active.
                    PPApp.setServerUrl("https://developer.server.example", this);
                    PPApp.appSettings.setServerUrl(PPApp.getServerUrl());
                    
                    // The explanatory dialog appears only the first time developer mode is turned
                    // on; the shown flag is then stored.
                    if(!PPApp.appSettings.isDeveloperModeMessageShown()){
                    	showAlertDialog(getString(R.string.developer_mode_message),getString(R.string.developer_mode_title));
                    	PPApp.appSettings.setDeveloperModeMessageShown(true);
                    }
                } else {
                    newUserButton.setVisibility(View.VISIBLE);
                    developerLogo.setVisibility(View.GONE);
                    presenceLogo.setVisibility(View.VISIBLE);
                    
                    // A stored server URL wins unless it is null or equals the developer URL;
                    // otherwise the app falls back to production.
                    if (PPApp.appSettings.getServerUrl() != null && !PPApp.appSettings.getServerUrl().equals("https://developer.server.example") ) {
                    	PPApp.setServerUrl(PPApp.appSettings.getServerUrl(), this);
                        Logger.logDebug(TAG, "Current server URL == "+ PPApp.getServerUrl());
                    } else  {
                    	PPApp.setServerUrl("https://production.server.example", this);
                        Logger.logDebug(TAG, "Current server URL = "+ PPApp.getServerUrl());
                    }
                    // Writing the chosen URL back means a null stored value becomes the production
                    // URL from now on.
                    PPApp.appSettings.setServerUrl(PPApp.getServerUrl());
                }
                
                Logger.logDebug(TAG, "Current server URL === "+ PPApp.getServerUrl());
 
                // Resetting here ends every gesture, whether one or two fingers lifted.
                touchMode  = 0;
                zoomDetected = false;
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                // Both spacings start at the same distance, so a move must first bring the fingers
                // closer by more than 150 pixels.
                newSpacing = getFingerSpacing(event);
                lastSpacing = getFingerSpacing(event);
                break;
        }

        return true;
    }
	
	/**
	 * Straight-line distance between pointers 0 and 1, so the event must carry at least two
	 * pointers.
	 */
	private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
	
    private void showAlertDialog(String sMessage,String stitle){
    	AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
    	// The dialog cannot be cancelled by back or outside taps; the OK button only dismisses it.
    	alt_bld.setMessage(sMessage).setCancelable(
    		false).setPositiveButton(getString(R.string.alert_common_okay),
    		new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    		return;
         }
    	});
 
    	AlertDialog alert = alt_bld.create();
    	alert.setTitle(stitle);
    	alert.show();
    }
    
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each target opens its screen with its own request code (2 sign-in, 3 register, 4 URL
            // setting), which onActivityResult switches on.
            switch (v.getId()) {
                case R.id.rl_sign_in:
                	Intent i = new Intent(PPRegisterOrSigninActivity.this, PPSignInActivity.class);
                    startActivityForResult(i, 2);
                    break;
                case R.id.btn_new_user:
                	Intent registerIntent = new Intent(PPRegisterOrSigninActivity.this, PPRegisterActivity.class);
                    startActivityForResult(registerIntent, 3);
                    break;
                	
                case R.id.rl_url_setting:
                	Intent urlSettingIntent = new Intent(PPRegisterOrSigninActivity.this, PPDynamicUrlSettingActivity.class);
                    startActivityForResult(urlSettingIntent, 4);
                    break;
            }
        }
    };
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    //resizes the videoview
    public void resizeVideo() {
        // In portrait the video is square with a 40 dp margin overall: width 1080 pixels at
        // density 3 gives 360 dp minus 40, 320 dp, so 960 by 960 pixels.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            
            final float scale = dm.density;
            
          //**********MAKE SURE LOOK OKAY ON DEFFERENT SCREEN****************
            int videoSize = (int)(screenWidth/scale - 40);
            
            int defaultSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                    videoSize, dm);
            
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            
            lp.height = defaultSize;
            lp.width = defaultSize;
            
            videoView.setLayoutParams(lp);
            videoView.requestLayout();
        } else {
            // In landscape the square side equals the full screen width, so the view can be taller
            // than the screen.
            int scaledWidth = screenWidth;
            int scaledHeight = scaledWidth;
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            
            lp.height = scaledHeight;
            lp.width = scaledWidth;
            
            videoView.setLayoutParams(lp);
            videoView.requestLayout();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        orientation = newConfig.orientation;
        
        // The screen size is re-read before resizing because width and height swap with the new
        // orientation.
        updateScreenSize();
        resizeVideo();
    }
    
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {  
	        case 2:
	        	Logger.logDebug(TAG, "SIGN IN RESULT RECEIVED.");
	        	// Cancelling sign-in or registration closes this screen too; other result codes
	        	// keep it open.
	        	if (resultCode == RESULT_CANCELED) {
	        		finish();
	        	}
	            break;
	        case 3:  
	        	Logger.logDebug(TAG, "REGISTRATION RESULT RECEIVED.");
	        	if (resultCode == RESULT_CANCELED) {
	        		finish();
	        	}
	            break;  
	        case 4:  
	        	Logger.logDebug(TAG, "URL SETTING RESULT RECEIVED.");
	            // No handling is needed here, since onResume re-reads the server URL when this
	            // screen returns.
	            break;  
	        default:
	        	Logger.logError(TAG, "INVALID SIGN-IN/REGISTER RESULT RECEIVED.");
	            break;
        }
    }
}
