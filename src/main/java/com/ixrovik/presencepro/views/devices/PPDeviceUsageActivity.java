/*
 * Shows a device usage screen whose three text views use a font loaded from assets. Tapping
 * anywhere on the layout clears the app's show-device-usage setting and closes the screen. When
 * onConfigurationChanged reports portrait or landscape, it re-inflates the layout and rebinds the
 * views through initViews, so the fields always point at the current views.
 */
package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;

public class PPDeviceUsageActivity extends Activity 
{

	private TextView usageOneView =null;
	private TextView usageTwoView =null;
	private TextView usageThreeView =null;
	
	private LinearLayout deviceUsageLayout =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_usage);
		initViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{ 
			// Re-inflating lets any orientation-specific variant of device_usage take effect;
			// initViews must follow because the old view references are now stale.
			setContentView(R.layout.device_usage);
			initViews();
	    }
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			setContentView(R.layout.device_usage);
			initViews();
	    }		
	}	
	
	/**
	 * Both orientation branches do the same work. For any other orientation value the fonts are
	 * not set, but the click listener is still attached.
	 */
	public void initViews()
	{
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{	
			usageOneView =(TextView)findViewById(R.id.tv_usage_one);
			usageTwoView =(TextView)findViewById(R.id.tv_usage_two);
			usageThreeView =(TextView)findViewById(R.id.tv_usage_three);

			Typeface exoFont = Typeface.createFromAsset(this.getAssets(), "rabiohead.ttf");
			usageOneView.setTypeface(exoFont);
			
			Typeface apParagraphTypeFace=Typeface.createFromAsset(this.getAssets(), "rabiohead.ttf");	
			usageTwoView.setTypeface(apParagraphTypeFace);
			
			Typeface descriptionTypeFace=Typeface.createFromAsset(this.getAssets(), "rabiohead.ttf");	
			usageThreeView.setTypeface(descriptionTypeFace);
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			usageOneView =(TextView)findViewById(R.id.tv_usage_one);
			usageTwoView =(TextView)findViewById(R.id.tv_usage_two);
			usageThreeView =(TextView)findViewById(R.id.tv_usage_three);

			Typeface exoFont = Typeface.createFromAsset(this.getAssets(), "rabiohead.ttf");
			usageOneView.setTypeface(exoFont);
		
			Typeface apParagraphTypeFace=Typeface.createFromAsset(this.getAssets(), "rabiohead.ttf");	
			usageTwoView.setTypeface(apParagraphTypeFace);		
			
			Typeface descriptionTypeFace=Typeface.createFromAsset(this.getAssets(), "rabiohead.ttf");	
			usageThreeView.setTypeface(descriptionTypeFace);
		}	
		
		deviceUsageLayout =(LinearLayout)findViewById(R.id.layout_device_usage);
		deviceUsageLayout.setOnClickListener(layoutClickListener);
	}
	
	/**
	 * Initialised with the instance, before onCreate, so it already exists when initViews attaches
	 * it.
	 */
	View.OnClickListener layoutClickListener =new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{			
			// Compares against the current layout field, which initViews refreshes after each
			// re-inflation.
			if(v == deviceUsageLayout)
			{
				PPApp.appSettings.setShowDeviceUsage(false);
			
				Logger.logDebug("PPDeviceUsageActivity", "finish");
				finish();
			}
		}
	};

}
