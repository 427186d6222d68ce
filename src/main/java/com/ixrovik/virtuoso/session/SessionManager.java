/*
 * Keeps the signed-in user's session as one lazily created instance. It owns a request manager
 * that is built with this object as its listener, and it holds the model objects and lists that
 * each request method hands to that manager as response targets. Each request method builds a JSON
 * body that carries the caller's TAG and sends it under a fixed numeric request id.
 * onResponseSuccess updates session state for a few ids (mode, login key, loaded flags, saved
 * coordinates) and then forwards every result to listeners, as onResponseFailure also does.
 * clearInstance cancels outstanding requests and drops the instance, so the next getInstance
 * starts again from new, empty models.
 */
package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppResources;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPCountryInfoModel;
import com.ixrovik.virtuoso.models.PPLoginByKeyModel;
import com.ixrovik.virtuoso.models.PPNotificationsModel;
import com.ixrovik.virtuoso.models.PPOperationTokenModel;
import com.ixrovik.virtuoso.models.PPSceneChangeResultModel;
import com.ixrovik.virtuoso.models.PPTermsOfServiceModel;
import com.ixrovik.virtuoso.models.PPUIScreenModel;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import com.ixrovik.virtuoso.models.PPUserInfoServiceModel;
import com.ixrovik.virtuoso.models.PPUserModel;
import com.ixrovik.virtuoso.models.PPUserTotalsModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationBadgeModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationLocationModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationOrganizationModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationServiceModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SessionManager
  extends BaseManager
  implements ResponseListener
{
  private static final String logTag = SessionManager.class.getSimpleName();
  private static SessionManager instance = null;
  
  /**
   * These strings are resolved once, when the class is first loaded, from the application context,
   * so AppController must already have a context by then. These seven strings are the only texts
   * that getCurrentModeName and getModeReadable return.
   */
  public static final String modeHomeReadable = AppController.getInstance().getContext().getString(AppResources.StringIds.mode_home_readable);
  public static final String modeAwayReadable = AppController.getInstance().getContext().getString(AppResources.StringIds.mode_away_readable);
  public static final String modeVacationReadable = AppController.getInstance().getContext().getString(AppResources.StringIds.mode_vacation_readabale);
  public static final String modeStayReadable = AppController.getInstance().getContext().getString(AppResources.StringIds.mode_stay_readable);
  public static final String modeSleepReadable = AppController.getInstance().getContext().getString(AppResources.StringIds.mode_sleep_readable);
  public static final String modeTestReadable = AppController.getInstance().getContext().getString(AppResources.StringIds.mode_test_readable);
  public static final String modeUnknownReadable = AppController.getInstance().getContext().getString(AppResources.StringIds.rules_mode_unknown);
  
  /**
   * This field is public and can also be replaced through setSceneChangeResult. requestModeChange
   * passes whichever object is held at call time as the response target for id 127.
   */
  public PPSceneChangeResultModel sceneChangeResult;
  
  /**
   * Response target for login (id 110) and sign-up (id 120).
   */
  private PPUserModel userModel;
  private PPUserInfoModel userInfo = null;
  private PPOperationTokenModel operationToken = null;
  private PPUserInformationUserModel userInformationUser = null;
  private List<PPUserInformationLocationModel> locations = null;
  private List<PPUserInformationServiceModel> services = null;
  private List<PPUserInformationBadgeModel> badges = null;
  private List<PPUserInformationOrganizationModel> organizations = null;
  private List<PPCountryInfoModel> countryInfoList = null;
  private List<PPTermsOfServiceModel> termsOfService = null;
  private PPUserTotalsModel userTotals = null;
  /**
   * Response target for login by key; after id 111 succeeds, its key is stored as the temp key in
   * settings.
   */
  private PPLoginByKeyModel loginByKeyModel = null;
  private List<PPUIScreenModel> uiScreens = null;
  private List<PPNotificationsModel> notifications = null;
  
  /**
   * Both flags go from false to true only inside onResponseSuccess, and only clearInstance resets
   * them, so a failed request leaves them unchanged.
   */
  private boolean userInfoLoaded = false;
  private boolean dataLoaded = false;
  
  /**
   * Until setMode runs (user info with the location's mode, or a mode change), getCurrentModeName
   * returns the unknown text and getCurrentModeCode returns 0.
   */
  private String currentMode = "UNKNOWN";
  /**
   * Holds the location given to the latest requestModeChange, in the caller's case. The id 127
   * success handler upper-cases it and passes it to setMode. Only one value is held, so
   * overlapping mode changes both apply the latest location.
   */
  private String pendingLocation = "UNKNOWN";
  
  private SessionManager()
  {
    initModels();
  }
  
  /**
   * Creates the instance under the class lock, so concurrent first calls build only one. After
   * clearInstance, the next call constructs a new instance with empty models, mode UNKNOWN and
   * both flags false.
   */
  public static SessionManager getInstance()
  {
    synchronized (SessionManager.class)
    {
      if (instance == null) {
        instance = new SessionManager();
      }
    }
    return instance;
  }
  
  /**
   * requestManager and requestParams are inherited fields. Every model and list starts non-null
   * here, so getters return empty objects rather than null until clearInstance.
   */
  private void initModels()
  {
    requestManager = new RequestManager(new ResponseHandler(this));
    requestParams = new HashMap(2);
    userModel = new PPUserModel();
    loginByKeyModel = new PPLoginByKeyModel();
    userTotals = new PPUserTotalsModel();
    userInfo = new PPUserInfoModel();
    sceneChangeResult = new PPSceneChangeResultModel();
    userInformationUser = new PPUserInformationUserModel();
    operationToken = new PPOperationTokenModel();
    locations = new java.util.ArrayList();
    services = new java.util.ArrayList();
    badges = new java.util.ArrayList();
    organizations = new java.util.ArrayList();
    countryInfoList = new java.util.ArrayList();
    termsOfService = new java.util.ArrayList();
    
    uiScreens = new java.util.ArrayList();
    notifications = new java.util.ArrayList();
  }
  
  /**
   * Cancels pending requests first, then empties the lists in place and nulls the models. Anyone
   * still holding a list from the old instance sees it empty afterwards. Does nothing when no
   * instance exists.
   */
  public static void clearInstance()
  {
    if (instance != null)
    {
      instance.requestManager.cancelAll();
      instance.requestParams.clear();
      

      instance.userInfoLoaded = false;
      instance.dataLoaded = false;
      
      instance.sceneChangeResult = null;
      instance.userModel = null;
      instance.loginByKeyModel = null;
      instance.userInfo = null;
      instance.userTotals = null;
      instance.userInformationUser = null;
      instance.locations.clear();
      instance.locations = null;
      instance.services.clear();
      instance.services = null;
      instance.badges.clear();
      instance.badges = null;
      instance.organizations.clear();
      instance.organizations = null;
      instance.countryInfoList.clear();
      instance.countryInfoList = null;
      instance.termsOfService.clear();
      instance.termsOfService = null;
      
      instance.notifications.clear();
      instance.notifications = null;
      
      // The manager is released only after its requests are cancelled, and then its reference is
      // dropped.
      instance.requestManager.release();
      instance.requestManager = null;
      instance.requestParams = null;
      
      instance = null;
    }
  }
  
  /**
   * Writes coordinates only when both are non-zero. For example, latitude 0.0 with longitude 8.5
   * is skipped entirely, which leaves the previously saved pair in place. Both values go under the
   * key from getLocationKey.
   */
  private void saveLocationPrefs()
  {
    if ((userInfo != null) && (userInfo.dLatitude != 0.0D) && (userInfo.dLongitude != 0.0D))
    {
      IconFonts.LocationPrefs.saveLongitude(IconFonts.LocationPrefs.getLocationKey(), userInfo.dLongitude);
      IconFonts.LocationPrefs.saveLatitude(IconFonts.LocationPrefs.getLocationKey(), userInfo.dLatitude);
    }
  }
  
  /**
   * Empties and nulls the two lists inside userInfo; afterwards every has...Service check returns
   * false, because each skips a null list. Requires userInfo to be non-null, as it is between
   * construction and clearInstance.
   */
  public void clearUserInfoLists()
  {
    if (userInfo.userInfoServiceList != null)
    {
      userInfo.userInfoServiceList.clear();
      userInfo.userInfoServiceList = null;
    }
    if (userInfo.userAuthModelList != null)
    {
      userInfo.userAuthModelList.clear();
      userInfo.userAuthModelList = null;
    }
  }
  
  @Override
  public void onResponseSuccess(int reqid, int arg1, int arg2, Object responseDataObject, String tag)
  {
    // Results are matched by the request id each request method sends: 111 from requestLoginByKey,
    // 121 from requestUserInfo, 127 from requestModeChange, 246 from requestSyncData. Ids without a case are still forwarded
    // to listeners below.
    switch (reqid)
    {
    case 121: 
      // userInfoLoaded goes true only after a non-empty sUserInfoLoEvent and stays true until
      // clearInstance; that event, the location's mode, is the current mode.
      if ((userInfo.sUserInfoLoEvent != null) && (!userInfo.sUserInfoLoEvent.isEmpty())) {
        userInfoLoaded = true;
        setMode(userInfo.sUserInfoLoEvent);
      }
      // Coordinates are saved whether or not the mode event was present.
      saveLocationPrefs();
      break;
    case 111: 
      // The key is read from loginByKeyModel, the same object requestLoginByKey passed as the
      // target.
      AppController.getInstance().getSettings().setTempKey(loginByKeyModel.key);
      break;
    case 127: 
      // Example: requestModeChange(tag, "vacation") stored "vacation"; here it becomes VACATION,
      // and setMode maps it to AWAY.
      setMode(pendingLocation.toUpperCase());
      break;
    case 246: 
      // Set on any successful sync; nothing here inspects userTotals.
      dataLoaded = true;
    }
    // Forward the result to the registered listeners
    notifyListeners(reqid, arg1, arg2, responseDataObject, tag);
  }
  
  @Override
  public void onResponseFailure(int reqid, int arg1, int arg2, Object responseDataObject, String tag)
  {
    // Failures change no session state: flags, mode and pendingLocation stay as they were, and
    // listeners receive the same arguments.
    notifyListeners(reqid, arg1, arg2, responseDataObject, tag);
  }
  
  /**
   * Getters return the live objects that requests fill, not copies, so a caller sees later
   * responses written into the same list or model.
   */
  public List<PPCountryInfoModel> getCountryInfoList()
  {
    return countryInfoList;
  }
  
  public PPUserInformationUserModel getUserInformationUser()
  {
    return userInformationUser;
  }
  
  /**
   * This is the same object that requestUserInfo and requestLocations pass as their target.
   */
  public PPUserInfoModel getUserInfo()
  {
    return userInfo;
  }
  
  public PPOperationTokenModel getOperationToken()
  {
    return operationToken;
  }
  
  public PPUserTotalsModel getUserTotals()
  {
    return userTotals;
  }
  
  public List<PPUIScreenModel> getUIScreens()
  {
    return uiScreens;
  }
  
  public List<PPTermsOfServiceModel> getTermsOfService()
  {
    return termsOfService;
  }
  
  public List<PPUserInformationLocationModel> getLocations()
  {
    return locations;
  }
  
  public List<PPNotificationsModel> getNotifications()
  {
    return notifications;
  }
  
  /**
   * Returns true only for a service named exactly ProVideo whose amount parses to a positive int.
   * An amount of "2" gives true, while "0" or "-1" is skipped. An amount of "abc" prints a stack
   * trace, and the loop moves on to the next entry.
   */
  public boolean hasProVideoService()
  {
    if ((userInfo.userInfoServiceList != null) && (userInfo.userInfoServiceList.size() > 0))
    {
      Iterator localIterator = userInfo.userInfoServiceList.iterator();
      while (localIterator.hasNext())
      {
        PPUserInfoServiceModel m_PPUserInfoServiceModel = (PPUserInfoServiceModel)localIterator.next();
        if ((m_PPUserInfoServiceModel.sUserServiceName != null) && (m_PPUserInfoServiceModel.sUserServiceName.equals("ProVideo")) && (m_PPUserInfoServiceModel.sUserServiceAmount != null)) {
          try
          {
            int serviceAmount = Integer.parseInt(m_PPUserInfoServiceModel.sUserServiceAmount);
            if (serviceAmount > 0) {
              return true;
            }
          }
          catch (NumberFormatException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Works like hasProVideoService, but accepts any name containing Avantguard, so "Avantguard
   * Plus" with amount "1" counts.
   */
  public boolean hasAvantguardService()
  {
    if ((userInfo.userInfoServiceList != null) && (!userInfo.userInfoServiceList.isEmpty()))
    {
      Iterator localIterator = userInfo.userInfoServiceList.iterator();
      while (localIterator.hasNext())
      {
        PPUserInfoServiceModel m_PPUserInfoServiceModel = (PPUserInfoServiceModel)localIterator.next();
        if ((m_PPUserInfoServiceModel.sUserServiceName != null) && (m_PPUserInfoServiceModel.sUserServiceName.contains("Avantguard")) && (m_PPUserInfoServiceModel.sUserServiceAmount != null)) {
          try
          {
            int serviceAmount = Integer.parseInt(m_PPUserInfoServiceModel.sUserServiceAmount);
            if (serviceAmount > 0) {
              return true;
            }
          }
          catch (NumberFormatException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    return false;
  }
  
  public boolean hasProSecurityService()
  {
    if ((userInfo.userInfoServiceList != null) && (!userInfo.userInfoServiceList.isEmpty()))
    {
      // The name searched for depends on IconFonts.appName: for myplace it is MyPlace, otherwise
      // ProSecurity. Either way it is matched as a substring with a positive parsed amount.
      String serviceName = "ProSecurity";
      if (IconFonts.appName.equals("myplace")) {
        serviceName = "MyPlace";
      }
      Iterator localIterator = userInfo.userInfoServiceList.iterator();
      while (localIterator.hasNext())
      {
        PPUserInfoServiceModel m_PPUserInfoServiceModel = (PPUserInfoServiceModel)localIterator.next();
        if ((m_PPUserInfoServiceModel.sUserServiceName != null) && (m_PPUserInfoServiceModel.sUserServiceName.contains(serviceName)) && (m_PPUserInfoServiceModel.sUserServiceAmount != null)) {
          try
          {
            int serviceAmount = Integer.parseInt(m_PPUserInfoServiceModel.sUserServiceAmount);
            if (serviceAmount > 0) {
              return true;
            }
          }
          catch (NumberFormatException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    return false;
  }
  
  public boolean isUserInfoLoaded()
  {
    return userInfoLoaded;
  }
  
  public boolean isDataLoaded()
  {
    return dataLoaded;
  }
  
  /**
   * The checks run in a fixed order and the first match wins. isHomeMode comes first and also
   * accepts sleep names, and isAwayMode accepts vacation names, so those reach the home and away
   * texts. With mode UNKNOWN no check matches, and the unknown text is returned.
   */
  public String getCurrentModeName()
  {
    String location;
    if (isHomeMode(currentMode)) {
      location = modeHomeReadable;
    } else if (isAwayMode(currentMode)) {
      location = modeAwayReadable;
    } else if (isVacationMode(currentMode)) {
      location = modeVacationReadable;
    } else if (isSleepMode(currentMode)) {
      location = modeSleepReadable;
    } else if (isStayMode(currentMode)) {
      location = modeStayReadable;
    } else if (isTestMode(currentMode)) {
      location = modeTestReadable;
    } else {
      location = modeUnknownReadable;
    }
    return location;
  }
  
  public String getCurrentMode()
  {
    return currentMode;
  }
  
  /**
   * Maps by order: TEST gives 5, AWAY or VACATION gives 1, STAY gives 4, and anything else,
   * including HOME and UNKNOWN, gives 0. Substring matches count, so "STAY_TEST" gives 5, because
   * the test check runs first.
   */
  public int getCurrentModeCode()
  {
    int mode = 0;
    if (isTestMode(currentMode)) {
      mode = 5;
    } else if ((isAwayMode(currentMode)) || (isVacationMode(currentMode))) {
      mode = 1;
    } else if (isStayMode(currentMode)) {
      mode = 4;
    }
    return mode;
  }
  
  public boolean isHomeMode(String mode)
  {
    // Uses a case-insensitive substring match, so "home", "AtHome" and "sleep" all count. mode
    // must not be null, because toLowerCase is called on it.
    return ("HOME".equalsIgnoreCase(mode)) || (mode.toLowerCase().contains("HOME".toLowerCase())) || ("SLEEP".equalsIgnoreCase(mode)) || (mode.toLowerCase().contains("SLEEP".toLowerCase()));
  }
  
  public boolean isAwayMode(String mode)
  {
    // Also counts vacation names; for example, "Vacation" gives true. mode must not be null.
    return ("AWAY".equalsIgnoreCase(mode)) || (mode.toLowerCase().contains("AWAY".toLowerCase())) || ("VACATION".equalsIgnoreCase(mode)) || (mode.toLowerCase().contains("VACATION".toLowerCase()));
  }
  
  public boolean isVacationMode(String mode)
  {
    // Returns false for any input; vacation names are matched by isAwayMode instead.
    return false;
  }
  
  public boolean isSleepMode(String mode)
  {
    // Returns false for any input; sleep names are matched by isHomeMode instead.
    return false;
  }
  
  public boolean isStayMode(String mode)
  {
    // Uses a case-insensitive substring match; "stay" and "NightStay" both give true.
    return ("STAY".equalsIgnoreCase(mode)) || (mode.toLowerCase().contains("STAY".toLowerCase()));
  }
  
  public boolean isTestMode(String mode)
  {
    return ("TEST".equalsIgnoreCase(mode)) || (mode.toLowerCase().contains("TEST".toLowerCase()));
  }
  
  /**
   * Compares exactly and case-sensitively, and StringUtils.equals accepts null. Only TEST, AWAY,
   * VACATION and STAY are recognised, and VACATION is stored as AWAY. Anything else, including
   * null, "away" or "SLEEP", becomes HOME, so after any call currentMode is one of four values.
   */
  public void setMode(String location)
  {
    if (StringUtils.equals(location, "TEST")) {
      currentMode = "TEST";
    } else if ((StringUtils.equals(location, "AWAY")) || (StringUtils.equals(location, "VACATION"))) {
      currentMode = "AWAY";
    } else if (StringUtils.equals(location, "STAY")) {
      currentMode = "STAY";
    } else {
      currentMode = "HOME";
    }
  }
  
  /**
   * The text comes from currentMode alone, and eventName is not read. Because setMode stores only
   * four values, the result is the test, away, stay or home text.
   */
  public String getModeReadable(String eventName)
  {
    String sMode;
    if (StringUtils.equals(currentMode, "TEST")) {
      sMode = modeTestReadable;
    } else {
      if ((StringUtils.equals(currentMode, "AWAY")) || (StringUtils.equals(currentMode, "VACATION"))) {
        sMode = modeAwayReadable;
      } else {
        if (StringUtils.equals(currentMode, "STAY")) {
          sMode = modeStayReadable;
        } else {
          sMode = modeHomeReadable;
        }
      }
    }
    return sMode;
  }
  
  public PPSceneChangeResultModel getSceneChangeResult()
  {
    return sceneChangeResult;
  }
  
  public void setSceneChangeResult(PPSceneChangeResultModel result)
  {
    sceneChangeResult = result;
  }
  
  /**
   * Asks for devices, files, rules and friends, each with the string "true". The result goes into
   * userTotals, and success sets dataLoaded.
   */
  public void requestSyncData(String tag)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("devices", "true");
      jsonObj.put("files", "true");
      jsonObj.put("rules", "true");
      jsonObj.put("friends", "true");
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(246, jsonObj, userTotals);
  }
  
  public void requestModeChange(String tag, String location)
  {
    // location must not be null, because it is upper-cased below. currentMode is not changed here;
    // it changes only when id 127 succeeds, so a failed change keeps the old mode.
    pendingLocation = location;
    
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("locationId", IconFonts.LocationPrefs.getLocationId());
      jsonObj.put("eventName", location.toUpperCase());
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendPost(127, jsonObj, sceneChangeResult);
  }
  
  /**
   * Username, password and expiry go into the request body. Id 110 has no case in
   * onResponseSuccess, so a successful login changes no session state here.
   */
  public void requestLogin(String tag, String username, String pwd, String expiry)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("username", username);
      jsonObj.put("password", pwd);
      jsonObj.put("expiry", expiry);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(110, jsonObj, userModel);
  }
  
  /**
   * After success, the key returned into loginByKeyModel is written to settings as the temp key.
   */
  public void requestLoginByKey(String tag, String keytype, String clientid, String expiry)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("clientId", clientid);
      jsonObj.put("keyType", keytype);
      jsonObj.put("expiry", expiry);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(111, jsonObj, loginByKeyModel);
  }
  
  /**
   * No response target is passed, and no session state is cleared here; clearInstance does that.
   */
  public void requestLogout(String tag)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(112, jsonObj);
  }
  
  /**
   * Without userinfo, the email is used as both username and email, and the app name is added.
   * With userinfo, TAG is written into the caller's own object, which is then sent as is. Either
   * way, token goes along with the post under id 120.
   */
  public void requestSignUp(String tag, String email, String pwd, String token, JSONObject userinfo)
  {
    if (userinfo == null)
    {
      JSONObject jsonObj = new JSONObject();
      try
      {
        jsonObj.put("username", email);
        jsonObj.put("password", pwd);
        jsonObj.put("email", email);
        jsonObj.put("TAG", tag);
        
        jsonObj.put("appName", IconFonts.appName);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      requestManager.sendPost(120, jsonObj, userModel, token);
    }
    else
    {
      userinfo.put("TAG", tag);
      requestManager.sendPost(120, userinfo, userModel, token);
    }
  }
  
  /**
   * A new operationToken replaces the old one before each request, so values from an earlier token
   * are not kept in the object that getOperationToken returns.
   */
  public void requestOperationToken(String tag, String tokenType)
  {
    JSONObject jsonObj = new JSONObject();
    if (operationToken != null)
    {
      operationToken = null;
      operationToken = new PPOperationTokenModel();
    }
    try
    {
      jsonObj.put("tokenType", tokenType);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(297, jsonObj, operationToken);
  }
  
  public void requestUserInfo(String tag, String userid, String organizationid)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("userId", userid);
      jsonObj.put("organizationId", organizationid);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    // When id 121 succeeds, onResponseSuccess reads sUserInfoLoEvent from this same userInfo
    // object to set the mode and the loaded flag.
    requestManager.sendGet(121, jsonObj, userInfo);
  }
  
  /**
   * Uses the same userInfo target as requestUserInfo, but id 141 has no case in onResponseSuccess,
   * so the mode, the flag and the saved coordinates stay as they were.
   */
  public void requestLocations(String tag)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(141, jsonObj, userInfo);
  }
  
  /**
   * One response fills five targets: the user model and the locations, services, badges and
   * organizations lists held in this session.
   */
  public void requestUserData(String tag, String userid, String organizationid)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("userId", userid);
      jsonObj.put("organizationId", organizationid);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(140, jsonObj, userInformationUser, locations, services, badges, organizations);
  }
  
  /**
   * userId is left out when null or empty, while password is always sent, as an empty string when
   * none is given. userinfoJson goes under data unchanged.
   */
  public void saveUserInfo(String tag, String userid, String password, JSONObject userinfoJson)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      if ((userid != null) && (!userid.isEmpty())) {
        jsonObj.put("userId", userid);
      }
      if ((password != null) && (!password.isEmpty())) {
        jsonObj.put("password", password);
      } else {
        jsonObj.put("password", "");
      }
      jsonObj.put("data", userinfoJson);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendPut(122, jsonObj);
  }
  
  /**
   * Sends the caller's JSON unchanged, with no TAG added; requestLocationUpdate does the same as a
   * put under id 126.
   */
  public void requestLocationAdd(JSONObject locationJson)
  {
    requestManager.sendPost(125, locationJson);
  }
  
  public void requestLocationUpdate(JSONObject locationJson)
  {
    requestManager.sendPut(126, locationJson);
  }
  
  /**
   * The signature id is read from the settings entry presence-tos, not passed in by the caller.
   */
  public void requestTermsOfService(String tag)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("signatureId", AppController.getInstance().getSettings().getString("presence-tos"));
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendPut(134, jsonObj);
  }
  
  public void requestTermsList(String tag)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    // The response fills termsOfService, the list returned by getTermsOfService.
    requestManager.sendGet(135, jsonObj, termsOfService);
  }
  
  public void requestCountryList(String tag)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    // The response fills countryInfoList, the list returned by getCountryInfoList.
    requestManager.sendGet(139, jsonObj, countryInfoList);
  }
  
  /**
   * appName and version are sent as given; the response fills uiScreens, the list returned by
   * getUIScreens.
   */
  public void requestUIScreens(String tag, String appName, String version)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("appName", appName);
      jsonObj.put("version", version);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(245, jsonObj, uiScreens);
  }
  
  /**
   * The email is sent as the username, forward is the fixed value p, and brand is the app name.
   */
  public void requestPasswordReset(String tag, String sEmail)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("username", sEmail);
      jsonObj.put("forward", "p");
      jsonObj.put("brand", IconFonts.appName);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(131, jsonObj);
  }
  
  public void requestVerification(String tag, String type)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("type", type);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendPut(133, jsonObj);
  }
  
  /**
   * The dates are passed through as the caller's strings; the response fills notifications, the
   * list returned by getNotifications.
   */
  public void requestNotifications(String tag, String startDate, String endDate)
  {
    JSONObject jsonObj = new JSONObject();
    try
    {
      jsonObj.put("startDate", startDate);
      jsonObj.put("endDate", endDate);
      jsonObj.put("TAG", tag);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    requestManager.sendGet(909, jsonObj, notifications);
  }
}
