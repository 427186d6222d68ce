/*
 * Shows a story's pages as swipeable installation steps in a ViewPager, with an indicator bar that
 * follows the selected page. The story does not travel inside the intent: start puts it in a
 * static cache and passes only the key, and initViews reads it back by that key. Each page's
 * bottom button moves to the next page. On the last page it instead opens a device setup screen,
 * using a bundle built from the device that matches the story's device type. Picture pages launch
 * the camera with a temp file as the output target, and the result is drawn into the shared
 * photoView with Picasso.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.StorybookNavigator;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.virtuoso.PPIndicatorBar;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.IconFonts.LocationPrefs;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.settings.SoftLruCache;
import com.ixrovik.virtuoso.util.html.HtmlTemplateUtils;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;
import com.ixrovik.virtuoso.models.storybook.Page;
import com.ixrovik.virtuoso.models.storybook.Story;
import com.ixrovik.virtuoso.session.DeviceManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class PPDeviceInstallationActivity extends PPBaseCompatActivity {
  /**
   * Stores stories by Long key between start and initViews. A lookup that returns null makes
   * initViews finish the activity.
   */
  private static SoftLruCache<Story> storyIds = new SoftLruCache<Story>();

  @BindView(R.id.ib_indicator)
  PPIndicatorBar m_Indicator;
  @BindView(R.id.vp_install)
  ViewPager m_InstallVP;

  /**
   * Registered at the end of initViews and unregistered in onDestroy. On the last page,
   * advanceOrSubmit calls finishActivities on it.
   */
  private final CameraService dataManager = CameraService.getInstance();
  private StepPagerAdapter pagerAdapter;
  private Story story;
  /**
   * Shared camera target. Both instantiateItem and photoClickListener write it, and
   * onActivityResult loads the photo into whichever view was set last.
   */
  private ImageView photoView;
  /**
   * Set just before the camera is launched, and read back in onActivityResult. It stays null if
   * the file could not be created.
   */
  private File photoFile;
  /**
   * One listener instance is shared by every picture page's photo area.
   */
  private View.OnClickListener photoClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The tapped page's image view gets the photo; the pager also builds its neighbours' views.
      photoView = (ImageView) view.findViewById(R.id.iv_photo);
      dispatchCameraIntent();
    }
  };

  /**
   * The intent carries only the Long key under "StorybookStoryModel"; initViews uses the same name
   * to look the story up.
   */
  public static void start(Context context, Story story) {
    Long key = storyIds.addValue(story);
    Intent intent = new Intent(context, PPDeviceInstallationActivity.class);
    intent.putExtra("StorybookStoryModel", key);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_storybook_device_storybook_flow;
  }

  @Override
  protected View.OnClickListener createRightClickListener() {
    return null;
  }

  @Override
  protected String getTitleText() {
    return null;
  }

  @Override
  protected void initViews() {
    Bundle bundle = getIntent().getExtras();

    // If the extras or the key are missing, story stays null and the activity finishes before any
    // view is set up. Every later method therefore relies on story being non-null.
    if (bundle != null && bundle.containsKey("StorybookStoryModel")) {
      this.story = storyIds.getValue(bundle.getLong("StorybookStoryModel"));
    }
    if (story == null) {
      finish();
      return;
    }

    setTitleText(story.getTitle());
    // One indicator per page, starting at index 0. The page-change listener below keeps the
    // indicator in step as the user swipes.
    m_Indicator.setIndicators(story.getPages().size());
    m_Indicator.setCurrentIndicator(0);

    pagerAdapter = new StepPagerAdapter(this);
    pagerAdapter.setPages(story.getPages());

    m_InstallVP.setAdapter(pagerAdapter);
    m_InstallVP.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        m_Indicator.setCurrentIndicator(position);
      }
    });

    dataManager.register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dataManager.unregister(this);
  }

  /**
   * On the last page (for example item 2 of 3, since the count minus one is 2), this finishes
   * activities and opens setup; on any other page it moves forward one page. If no device of the
   * story's type exists, nothing opens after finishActivities.
   */
  private void advanceOrSubmit() {
    if (m_InstallVP.getCurrentItem() == pagerAdapter.getCount() - 1) {
      dataManager.finishActivities();

      PPDeviceInfoModel deviceInfoModel = DeviceManager.getInstance().getDeviceByType(story.getDeviceType());
      PPDeviceTypeModel deviceTypeModel = new PPDeviceTypeModel(this);

      if (deviceInfoModel != null) {
        Bundle deviceSetupBundle = new Bundle();
        // Device type 15 loads its setup pages from the bundled assets; every other type uses the
        // location's base URL.
        if (story.getDeviceType() == 15) {
          deviceSetupBundle.putString("baseUrl", "file:///android_asset/html/products/");
        } else {
          deviceSetupBundle.putString("baseUrl", LocationPrefs.getBaseUrl());
        }
        deviceSetupBundle.putString("deviceType", Integer.toString(story.getDeviceType()));
        // Location id and device type are sent as strings, while category, goal and last measure
        // date keep their numeric types.
        deviceSetupBundle.putString("locationId", deviceInfoModel.nLocationId + "");
        deviceSetupBundle.putString("deviceId", deviceInfoModel.sDeviceId);
        deviceSetupBundle.putString("icon", deviceInfoModel.sIcon);
        deviceSetupBundle.putInt("deviceTypeCategory", deviceInfoModel.nDeviceCategory);
        deviceSetupBundle.putInt("goalId", deviceInfoModel.nGoalId);
        deviceSetupBundle.putLong("lastMeasureDateMs", deviceInfoModel.lastMeasureDateMs);

        // A device with no description gets the generic unnamed-device title.
        if (deviceInfoModel.sDescription != null) {
          deviceSetupBundle.putString("deviceTitle", deviceInfoModel.sDescription);
        } else {
          deviceSetupBundle.putString("deviceTitle", getString(R.string.unnamed_device));
        }

        Logger.logDebug("pullToUpate", "onclick::::onRefreshComplete");

        // supportsLocalDeviceUI chooses between the two setup screens. The boolean passed to
        // openThermostatSetup is false only for type 10037.
        if (deviceTypeModel.supportsLocalDeviceUI(deviceInfoModel.nDeviceType)) {
          StorybookNavigator.getInstance().openSetup(this, deviceSetupBundle);
        } else {
          StorybookNavigator.getInstance().openThermostatSetup(this, deviceSetupBundle,
                                                               deviceInfoModel.nDeviceType != 10037);
        }
      }

    } else {
      m_InstallVP.setCurrentItem(m_InstallVP.getCurrentItem() + 1);
    }
  }

  /**
   * Builds the prefix "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_". createTempFile then adds
   * a unique part and ".jpg", so two shots in the same second still get different files. An
   * IOException goes to the caller.
   */
  private File createImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "JPEG_" + timeStamp + "_";
    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    File image = File.createTempFile(imageFileName,
                                     ".jpg",
                                     storageDir
                                     );

    return image;
  }

  private void dispatchCameraIntent() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // If no app handles the capture intent, nothing happens and the tap has no visible effect.
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      // Create the File where the photo should go
      try {
        photoFile = createImageFile();
      } catch (IOException ex) {
        // Error occurred while creating the File
        photoFile = null;

      }
      // Continue only if the File was successfully created
      if (photoFile != null) {
        // The file is shared through the FileProvider authority. With EXTRA_OUTPUT set, the camera
        // writes the full photo to photoFile, so onActivityResult reads the file rather than the
        // returned intent.
        Uri photoURI = FileProvider.getUriForFile(this,
                                         "com.ixrovik.presencepro.storybook.fileprovider",
                                         photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // The request code 4132 must match the check in onActivityResult.
        startActivityForResult(takePictureIntent, 4132);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled capture or any other request code leaves the image view unchanged.
    if (requestCode == 4132 && resultCode == RESULT_OK) {
      Picasso.with(this)
          .load(photoFile)
          .centerCrop()
          .fit()
          .into(photoView);
    }
  }

  /**
   * Views are recycled through a stack: destroyItem pushes each removed view and obtainView pops
   * one before inflating a new one. setPages keeps the list it is given rather than copying it.
   */
  private class StepPagerAdapter extends PagerAdapter {
    private List<Page> pages = new ArrayList<Page>();
    private Stack<View> recycledViews = new Stack<View>();
    private LayoutInflater inflater;

    public StepPagerAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    public void setPages(List<Page> pages) {
      this.pages = pages;
    }

    @Override
    public int getCount() {
      return pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      // instantiateItem returns the page view itself, so identity comparison is enough here.
      return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      View view = (View) object;
      container.removeView(view);
      // A recycled view keeps its old text, colours, visibility and listeners. instantiateItem
      // resets these for the page it is reused for.
      recycledViews.push(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = obtainView();
      final Page item = pages.get(position);

      View photoRL = view.findViewById(R.id.rl_photo);
      TextView photoTV = (TextView) view.findViewById(R.id.tv_photo);
      // Overwritten each time a page is built, including off-screen neighbours.
      photoView = (ImageView) view.findViewById(R.id.iv_photo);
      // Icon-font type 22 supplies the camera glyph shown in the photo area.
      photoTV.setTypeface(IconFonts.fontLoader.getTypefaceForType(22));
      photoTV.setText(IconFonts.fontLoader.getIconCodeForType("camera", 22));

      WebView detailWV = (WebView) view.findViewById(R.id.wv_oobe_detail);

      TextView bottomTV = (TextView) view.findViewById(R.id.tv_bottom);
      // The colours are reset before the action-type switch because a recycled view may still
      // carry case 2's styling.
      bottomTV.setTextColor(getResources().getColor(R.color.color_white));
      bottomTV.setBackgroundResource(R.color.normal_button_bg);

      String actionTitle = item.getActionDesc();
      // A null or empty action description falls back to the standard Next label.
      if (TextUtils.isEmpty(actionTitle)) {
        bottomTV.setText(R.string.button_next);
      } else {
        bottomTV.setText(actionTitle);
      }

      if ("picture".equals(item.getStyle())) {
        photoRL.setVisibility(View.VISIBLE);
        photoRL.setOnClickListener(photoClickListener);
      } else {
        photoRL.setVisibility(View.GONE);
      }

      // Action type 2 styles the button as plain primary-coloured text. Type 3 shows the photo
      // area even when the page style is not "picture".
      switch (item.getActionType()) {
        case 2:
          bottomTV.setTextColor(getResources().getColor(R.color.colorPrimary));
          bottomTV.setBackgroundResource(R.color.color_transprent);
          break;
        case 3:
          photoRL.setVisibility(View.VISIBLE);
          photoRL.setOnClickListener(photoClickListener);
          break;
        default:
          break;
      }

      bottomTV.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Only action types 0 and 1 advance; tapping the button on any other type does nothing.
          switch (item.getActionType()) {
            case 0:
            case 1:
              advanceOrSubmit();
              break;
            default:
              break;
          }
        }
      });

      String html =
          HtmlTemplateUtils.applyTemplate(PPDeviceInstallationActivity.this,
                                                     "content_template.html",
                                                     item.getHtmlContent());
      // The template output is loaded with the assets folder as its base URL, so relative
      // references in the HTML resolve against bundled assets.
      detailWV.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

      // The same view is added to the container and returned, which is what isViewFromObject
      // compares against.
      container.addView(view);
      return view;
    }

    private View obtainView() {
      View view;
      if (recycledViews.isEmpty()) {
        // Inflated without a parent; instantiateItem attaches it with container.addView.
        view = inflater.inflate(R.layout.view_storybook_flow, null, false);
      } else {
        view = recycledViews.pop();
      }
      return view;
    }
  }
}
