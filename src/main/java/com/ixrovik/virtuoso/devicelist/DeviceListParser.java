/*
 * Turns a device-list JSON response into a flat list of rows, with separator rows between groups.
 * parse binds the JSON to a PPDeviceGetListModel and hands its devices to buildDeviceList.
 * buildDeviceList sorts the devices and copies each into a PPDeviceInfoModel. It then routes each
 * row by type and category into head groups, sub-devices, special buckets or the local camera
 * slot, and appends everything to the caller's list in a fixed section order. addCategorySeparator
 * maps a category number to a header row, and three comparators set the order inside sections. A
 * run also writes shared state: a fallback date in AppSettings, ignored device ids, and
 * DeviceManager's local camera fields.
 */
package com.ixrovik.virtuoso.devicelist;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppResources;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceGetListModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeAttributeModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.settings.AppSettings;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the target list in a field between parse and its helpers, so the helpers always write to
 * whatever list the latest parse call was given; each parse clears and refills that list in place.
 */
@SuppressWarnings("unchecked")
public class DeviceListParser implements DeviceListCallback
{

    /**
     * Supplies the server URL, the current user's stored device id, the fallback date and the
     * ignore list used while building rows.
     */
    AppSettings settings = AppController.getInstance().getSettings();
    /**
     * Caller-owned output list, taken from obj[0] on each parse and filled in place;
     * buildDeviceList, addCategorySeparator's callers and addIfNamed all append here.
     */
    List<PPDeviceInfoModel> devices;


    /**
     * Expects obj[0] to be a List of PPDeviceInfoModel; no other entry of obj is read. Returns
     * true only when the JSON bound to a non-null model and the whole build finished without
     * throwing.
     */
    @Override
    public boolean parse(JSONObject jso, Object[] obj)
    {
        // Have to get lists from object
        devices = (List<PPDeviceInfoModel>) obj[0];

        if(devices != null)
        {
            // Cleared before parsing, so a failed parse leaves no stale rows; an exception thrown
            // partway through buildDeviceList leaves only the rows appended so far.
            devices.clear();
        }

        try
        {
            // Goes through the JSON text so fastjson can bind the untyped JSONObject to the typed
            // model class.
            PPDeviceGetListModel jsonObject = JSON.parseObject(jso.toString(), PPDeviceGetListModel.class);


            if(jsonObject != null)
            {
                // Device list received
                List<PPDeviceModel> deviceList = jsonObject.getDevices();
                // A non-null model with a null device list still returns true, with the output
                // list left empty.
                buildDeviceList(deviceList);
                return true;
            }

        }
        catch(Exception ex)
        {
            // Any exception, including one raised while sorting or building rows, ends in a false
            // return.
            ex.printStackTrace();
        }
        catch(OutOfMemoryError e)
        {// Ran out of memory
            // Only requests a collection; whatever rows were already appended stay in the list and
            // false is returned.
            Runtime.getRuntime().gc();
        }
        return false;
    }

    /**
     * Nested scan over orphans and heads: an orphan joins every head whose device id equals its
     * proxy id, and an orphan with no matching head gets no row at all. children is created only
     * on the first match, so a head with no sub-devices keeps null children, which buildDeviceList
     * uses to tell parents apart.
     */
    private void attachChildren(List<PPDeviceInfoModel> orphans, List<DeviceGroup> heads)
    {
        // Build list of device children, e.g. sub-devices
        for (PPDeviceInfoModel orphan : orphans)
        {
            for (DeviceGroup head : heads)
            {
                if (head.device.sDeviceId.equals(orphan.sProxyId))
                {
                    if (head.children == null)
                        head.children = new ArrayList<PPDeviceInfoModel>();
                    head.children.add(orphan);
                }
            }
        }
    }

    /**
     * Output order is: the category 6 block, parent groups each followed by their sorted children,
     * the remaining heads grouped by category, the type 1021 block, the other-devices block, then
     * the local camera. Nothing is appended when deviceList is null.
     */
    private void buildDeviceList(List<PPDeviceModel> deviceList)
    {
        if(deviceList != null)
        {
            List<DeviceGroup> heads = new ArrayList<DeviceGroup>();
            List<PPDeviceInfoModel> orphans = new ArrayList<PPDeviceInfoModel>();
            PPDeviceInfoModel localCameraDevice = null;
            boolean isLocal = false;

            // Collections.sort is stable, so the second sort decides the final order and this
            // first one only settles pairs the type sort leaves tied at zero, such as two devices
            // of one type with an empty name, or presence devices whose names give the same
            // number.
            Collections.sort(deviceList, new DeviceModelComparator());
            Collections.sort(deviceList, new DeviceTypeComparator());

            // Rows of types 1020, 4203 and 4204, shown under the 30000 separator.
            List<PPDeviceInfoModel> otherDevices = new ArrayList<PPDeviceInfoModel>();
            // Rows of type 1021, shown under the 14999 separator.
            List<PPDeviceInfoModel> oldMeters  = new ArrayList<PPDeviceInfoModel>();

            for(PPDeviceModel deviceModel : deviceList)
            {
                // Each server device becomes a fresh row model, with its fields copied one by one.
                PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel();
                deviceInfoModel.sDeviceId = deviceModel.getId();
                deviceInfoModel.nDeviceType = deviceModel.getType();
                deviceInfoModel.nDeviceCategory = deviceModel.getTypeCategory();
                deviceInfoModel.nGoalId = deviceModel.getGoalId();
                deviceInfoModel.nLocationId = deviceModel.getLocationId();
                deviceInfoModel.sDescription = deviceModel.getDesc();
                deviceInfoModel.sLastDataReceivedDate = deviceModel.getLastDataReceivedDate();

                String date = deviceModel.getLastMeasureDate();
                deviceInfoModel.sLastMeasureDate = deviceModel.getLastMeasureDate();
                // An undated device gets a shared fallback time: the first one stores the current
                // time in settings, and every later undated device, in this parse or a later one,
                // reuses that stored value. Example: the first undated device seen at time T
                // stores T, and one parsed a minute later also gets T.
                if (TextUtils.isEmpty(date))
                {
                    long lastDateFound = AppController.getInstance().getSettings().getDefaultDateTime();
                    if(0L == lastDateFound)
                    {
                        deviceInfoModel.lastMeasureDateMs = System.currentTimeMillis();
                        AppController.getInstance().getSettings().setDefaultDateTime(deviceInfoModel.lastMeasureDateMs);
                    }
                    else
                        deviceInfoModel.lastMeasureDateMs = lastDateFound;
                }
                else
                    deviceInfoModel.lastMeasureDateMs = deviceModel.getLastMeasureDateMs();

                deviceInfoModel.sLastDate = deviceModel.getLastMeasureDate();
                deviceInfoModel.bConnected = deviceModel.isConnected();
                deviceInfoModel.bNewDevice = deviceModel.isNewDevice();
                deviceInfoModel.bShared = deviceModel.isShared();
                deviceInfoModel.sProxyId = deviceModel.getProxyId();
                // The device's web page: its product's page on the server, as the developer pages
                // are built (PPDeviceWebViewActivity), without the temporary key
                deviceInfoModel.sDeviceDetailURL = settings.getServerUrl() + "/products/" + deviceInfoModel.nDeviceType
                        + "/?locationId=" + deviceInfoModel.nLocationId + "&id=" + deviceInfoModel.sDeviceId + "&header=false&footer=false";
                deviceInfoModel.lastConnectedDateMs = deviceModel.getLastConnectedDateMs();
                // setDeviceSpaces is only called with a non-null list.
                if(deviceModel.getSpaces() != null)
                    deviceInfoModel.setDeviceSpaces(deviceModel.getSpaces());

                // Only when IconFonts.appName is "myplace" is the list icon read from the type
                // attributes; otherwise the server's icon field is copied, so at most one of
                // sDeviceListIcon and sIcon is set here.
                if(IconFonts.appName.equals("myplace"))
                {
                    List<PPDeviceTypeAttributeModel> typeAttributes = deviceModel.getTypeAttributes();

                    if(typeAttributes != null && typeAttributes.size() > 0)
                    {
                        for(PPDeviceTypeAttributeModel deviceTypeAttributeModel : typeAttributes)
                        {
                            // The first attribute with this name wins; later ones are not read.
                            if(deviceTypeAttributeModel.getName().equals("deviceListIcon"))
                            {
                                deviceInfoModel.sDeviceListIcon = deviceTypeAttributeModel.getValue();
                                break;
                            }
                        }
                    }
                }
                else
                {
                    deviceInfoModel.sIcon = deviceModel.getIcon();
                }

                // If it's a new device, default the name
                if(deviceInfoModel.bNewDevice)
                {
                    // getDefaultName returns null for unmapped types, so those devices keep the
                    // server description.
                    String defaultName = getDefaultName(deviceInfoModel.nDeviceType);
                    if(!StringUtils.isEmpty(defaultName))
                        deviceInfoModel.sDescription = defaultName;
                }

                List<PPDeviceParameterModel> parameters = deviceModel.getParameters();
                if(parameters != null && parameters.size() > 0)
                {
                    // Only non-empty parameter lists are passed on.
                    deviceInfoModel.addDeviceParameters(parameters);
                }

                // The camera registered for this device gets its own category
                String defaultDevice = settings.getDeviceId(settings.getUserId());
                // Matches only type 23 whose id equals the device id stored for the current user;
                // the match is published through DeviceManager's static fields and its name saved
                // to the location prefs.
                if(deviceInfoModel.nDeviceType == 23 && deviceInfoModel.sDeviceId.equals(defaultDevice))
                {
                    localCameraDevice = deviceInfoModel;
                    // isLocal keeps this row out of heads and orphans below, so it appears only
                    // once, in the final block.
                    isLocal = true;
                    deviceInfoModel.bLocalCamera = true;
                    DeviceManager.localCamera = deviceInfoModel;
                    DeviceManager.noLocalCamera = false;

                    IconFonts.LocationPrefs.setLocalCameraName(deviceInfoModel.sDescription);
                }

                // Type routing: 1004 is passed to the settings ignore list and gets no row; 1021
                // goes to the old-meters block; 1020, 4203 and 4204 go to the other-devices block;
                // 4202 gets no row; every other type goes on to the head and orphan split.
                if(deviceInfoModel.nDeviceType == 1004)
                    settings.ignoreDevice(deviceInfoModel.sDeviceId);

                else if(deviceInfoModel.nDeviceType == 1021)
                    oldMeters.add(deviceInfoModel);

                else if(deviceInfoModel.nDeviceType == 1020)
                    otherDevices.add(deviceInfoModel);

                else if(deviceInfoModel.nDeviceType == 4204)
                    otherDevices.add(deviceInfoModel);

                else if(deviceInfoModel.nDeviceType == 4203)
                    otherDevices.add(deviceInfoModel);

                else if(deviceInfoModel.nDeviceType != 4202)
                {
                    // Sub-device types are not added to the list
                    if(!isLocal && !isSubDeviceType(deviceInfoModel.nDeviceType))
                    {
                        // A row with a proxy id waits as an orphan for its parent, unless
                        // isTedType accepts its type or its category is in the lighting or locks
                        // range or is 19000; those are listed as their own heads even with a proxy
                        // id.
                        if(deviceInfoModel.sProxyId != null && !isTedType(deviceInfoModel.nDeviceType) && !isLightingCategory(deviceInfoModel.nDeviceCategory) && !isSecurityCategory(deviceInfoModel.nDeviceCategory) && !isLocksCategory(deviceInfoModel.nDeviceCategory))
                            orphans.add(deviceInfoModel);
                        else
                            heads.add(new DeviceGroup(deviceInfoModel));
                    }
                    // Reset here so the flag set for the local camera never affects the next
                    // device.
                    isLocal = false;
                }
            }

            if(localCameraDevice == null)
            {
                // Set true on a miss and false on a hit, so after each parse it reflects only that
                // parse.
                DeviceManager.noLocalCamera = true;
            }

            // Attach sub devices to their parent in heads
            attachChildren(orphans, heads);

            // Remove camera for another heads/orphans
            List<PPDeviceInfoModel> cameraList = new ArrayList<PPDeviceInfoModel>();
            // Walks backward so remove(i) does not shift the indices still to be visited; the
            // cameras are collected in reverse and sorted again below.
            for (int i = heads.size() - 1; i >= 0; i--)
            {
                DeviceGroup head = (DeviceGroup) heads.get(i);
                if (head.device.nDeviceCategory == 6)
                {
                    cameraList.add(head.device);
                    heads.remove(i);
                }
            }

            if (cameraList.size() > 0)
            {
                // Category 6 maps to the separator_remote_cameras header, and this block always
                // comes first.
                addCategorySeparator(6, devices);
                Collections.sort(cameraList, new DeviceInfoComparator());
                devices.addAll(cameraList);
            }

            // First find everything with children and get them added to list in sorted order
            for (int i = heads.size()-1; i >= 0; i--)
            {
                DeviceGroup head = (DeviceGroup)heads.get(i);
                // Because the walk is backward, parents are appended in reverse of the sorted head
                // order, so with the descending-type sort the lowest type comes first.
                if (head.children != null)
                {
                    // Found a parent, check name
                    head.device.bSeparator = true;
                    // bSeparator with an empty title makes the parent itself act as the group
                    // header row.
                    head.device.sListTitle = "";
                    // A parent with a null description gets no row, but its children are still
                    // appended below.
                    addIfNamed(head.device, devices);

                    // Add sub-devices
                    Collections.sort(head.children, new DeviceInfoComparator());
                    devices.addAll(head.children);

                    // Removed so the category grouping below does not list it a second time.
                    heads.remove(i);
                }
                else if((head.device.nDeviceType == 10031
                        || head.device.nDeviceType == 32
                        || (head.device.nDeviceType == 31 && head.children == null)))
                {
                    // Found a parent, check name
                    head.device.bSeparator = true;
                    head.device.sListTitle = "";
                    // Presence types with no children also become header rows, with nothing under
                    // them.
                    addIfNamed(head.device, devices);

                    heads.remove(i);
                }
            }

            // Next build up list of devices to add, build lists of devices in each category
            Map<Integer, List<PPDeviceInfoModel>> deviceMap = new HashMap<Integer, List<PPDeviceInfoModel>>();
            for (DeviceGroup head : heads)
            {
                // Heads are added in list order, so each category list keeps the sorted order.
                List<PPDeviceInfoModel> list = (List<PPDeviceInfoModel>) deviceMap.get(head.device.nDeviceCategory);
                if (list == null)
                    list = new ArrayList<PPDeviceInfoModel>();

                list.add(head.device);
                deviceMap.put(head.device.nDeviceCategory, list);

            }

            // Add the devices of each category under its separator
            for (Map.Entry<Integer, List<PPDeviceInfoModel>> entry : deviceMap.entrySet())
            {
                // Blocks come in HashMap iteration order over the category keys, which the map
                // does not tie to numeric order.
                addCategorySeparator(entry.getKey(), devices);
                devices.addAll(entry.getValue());
            }

            if(oldMeters.size() > 0)
            {
                // 14999 falls in the separator_meters range of addCategorySeparator.
                addCategorySeparator(14999, devices);
                devices.addAll(oldMeters);
            }

            if(otherDevices.size() > 0)
            {
                // Exactly 30000 selects the separator_other_devices header.
                addCategorySeparator(30000, devices);
                devices.addAll(otherDevices);
            }

            // Finally add special category for local device
            if (localCameraDevice != null)
            {
                // Appended last, so the local camera is always the final row when present.
                addCategorySeparator(1000000, devices);
                devices.add(localCameraDevice);
            }

        }
    }

    /**
     * Accepts types 1000 to 1003 and 1005; 1004 never reaches this check because the routing
     * branch sends it to the ignore list first.
     */
    private boolean isTedType(int nType)
    {
        switch (nType)
        {
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1005:
            {
                return true;
            }
	    }
	    return false;
    }
    /**
     * Types 500 to 503 never get a row, whether or not they have a proxy id.
     */
    private boolean isSubDeviceType(int nType)
    {
        switch (nType)
        {
            case 500:
            case 501:
            case 502:
            case 503:
            {
                return true;
            }

        }
        return false;
    }
    private boolean isLightingCategory(int nType)
    {
        // Category range 11000 to 11999 inclusive; the parameter receives a category, not a type.
        return((nType > 10999) && (nType <= 11999));
    }
    private boolean isLocksCategory(int nType)
    {
        // Category range 12000 to 12999 inclusive, the same range that gets the separator_locks
        // header.
        return((nType > 11999) && (nType <= 12999));
    }
    private boolean isSecurityCategory(int nType)
    {
        // Only the single value 19000 counts, not the whole 19000 to 19999 security header range.
        switch (nType)
        {
            case 19000:
            {
                return(true);
            }
        }
        return(false);
    }

	/**
	 * Branches are tested top to bottom, so each <= test covers from just above the previous
	 * bound. Example: 14999 fails <= 13999 and lands on separator_meters; 9000 gets
	 * separator_environmental, while 9001 gets separator_health. Values from 28000 to 29999, and
	 * above 30000 other than 1000000, add no row and return the separator_unknown text. Returns
	 * the header text of the row added; callers here ignore it.
	 */
	public String addCategorySeparator(int nTypeCategory, List<PPDeviceInfoModel> devices)
	{
		Context mContext = IconFonts.context;
		// Default header text, returned unchanged when no branch matches.
		String sHeader = mContext.getString(AppResources.StringIds.separator_unknown);
		if (nTypeCategory == 0)
		{
			// Each branch appends one row built from the header string and true, and sets sHeader
			// to that same string.
			PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_unknown), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_unknown);
		}
		else if (nTypeCategory == 1)
		{
			PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_meter), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_meter);
		}
		else if (nTypeCategory == 2)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_monster), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_monster);
		}

		else if (nTypeCategory == 3)
		{
			PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_solar), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_solar);
		}
		else if (nTypeCategory == 4)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_thermostats), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_thermostats);
		}
		else if (nTypeCategory == 5)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_locks), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_locks);
		}
		else if (nTypeCategory == 6)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_remote_cameras), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_remote_cameras);
		}
		else if (nTypeCategory == 7)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_videos), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_videos);
		}
		else if (nTypeCategory <= 999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_miscellaneous), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_miscellaneous);
		}
		else if (nTypeCategory <= 1999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_admin_tools), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_admin_tools);
		}
		else if (nTypeCategory <= 2999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_alarms), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_alarms);
		}
		else if (nTypeCategory <= 3999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_analytics), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_analytics);
		}

		else if (nTypeCategory <= 4999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_safety), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_safety);
		}
		else if (nTypeCategory <= 5999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_audio), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_audio);
		}
		else if (nTypeCategory <= 6999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_cameras), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_cameras);
		}
		else if (nTypeCategory <= 7999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_climate_control), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_climate_control);
		}

		else if (nTypeCategory <= 8999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_displays), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_displays);
		}
		else if (nTypeCategory <= 9000)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_environmental), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_environmental);
		}
		else if (nTypeCategory <= 10999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_health), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_health);
		}
		else if (nTypeCategory <= 11999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_lighting), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_lighting);
		}
		else if (nTypeCategory <= 12999)
		{
            // Shares the separator_locks text with category 5; this range matches isLocksCategory.
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_locks), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_locks);
		}
		else if (nTypeCategory <= 13999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_media), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_media);
		}

		else if (nTypeCategory <= 14999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_meters), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_meters);
		}
		else if (nTypeCategory <= 15999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_perimeter_monitoring), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_perimeter_monitoring);
		}

		else if (nTypeCategory <= 16999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_remote_control), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_remote_control);
		}
		else if (nTypeCategory <= 17999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_robotics), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_robotics);
		}

		else if (nTypeCategory <= 18999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_routers_gateway), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_routers_gateway);
		}
		else if (nTypeCategory <= 19999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_security), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_security);
		}

		else if (nTypeCategory <= 20999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_sensors), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_sensors);
		}
        else if (nTypeCategory <= 21999)
        {
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_shades), true);
            devices.add(deviceInfoModel);
            sHeader = mContext.getString(AppResources.StringIds.separator_shades);
        }
		else if (nTypeCategory <= 22999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_social), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_social);
		}
		else if (nTypeCategory <= 23999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_switches), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_switches);
		}

		else if (nTypeCategory <= 24999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_toys), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_toys);
		}
		else if (nTypeCategory <= 25999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_transportation), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_transportation);
		}
		else if (nTypeCategory <= 26999)
		{
            // Shares the separator_videos text with category 7.
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_videos), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_videos);
		}
        else if (nTypeCategory <= 18000)
        {
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_other_gateway), true);
            devices.add(deviceInfoModel);
            sHeader = mContext.getString(AppResources.StringIds.separator_videos);
        }
		else if (nTypeCategory <= 27999)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_water), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_water);
		}
		else if (nTypeCategory == 30000)
		{
            PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_other_devices), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_other_devices);
		}
		else if (nTypeCategory == 1000000)
		{
			PPDeviceInfoModel deviceInfoModel = new PPDeviceInfoModel(mContext.getString(AppResources.StringIds.separator_this_camera), true);
	        devices.add(deviceInfoModel);
			sHeader = mContext.getString(AppResources.StringIds.separator_this_camera);
		}
		return sHeader;
	}

	/**
	 * Skips only a null description; an empty string still produces a row.
	 */
	public void addIfNamed(PPDeviceInfoModel deviceInfoModel, List<PPDeviceInfoModel> devices)
	{
		// Always adds to the parsed device list
		if (deviceInfoModel.sDescription != null)
			this.devices.add(deviceInfoModel);
	}

	/**
	 * Orders two devices only when they share category and type and both have names; any other
	 * pair compares equal and is left to the type sort that follows.
	 */
	private class DeviceModelComparator implements Comparator<PPDeviceModel>
	{
		public int compare(PPDeviceModel left, PPDeviceModel right)
		{
			return compareDevices(left, right);
		}

        public int compareDevices(PPDeviceModel lDevice, PPDeviceModel rDevice)
		{
			int nResult = 0;
			try
			{
				// If same type, then sort on name
				if (lDevice.getTypeCategory() == rDevice.getTypeCategory() && lDevice.getType() == rDevice.getType() && !StringUtils.isEmpty(lDevice.getDesc()) && !StringUtils.isEmpty(rDevice.getDesc()))
				{
					// Names that match after removing digits, ignoring case, are ordered by their
					// digits read as one number. For "Sensor 2" against "Sensor 10" this gives 2 -
					// 10 = -8, so Sensor 2 comes first, where a plain string compare would put
					// Sensor 10 first.
					String lPrefix = lDevice.getDesc().replaceAll("\\d", "");
					String rPrefix = rDevice.getDesc().replaceAll("\\d", "");
					if(lPrefix.equalsIgnoreCase(rPrefix))
					{
						// same prefix, check numbers
						int lNumber = extractNumber(lDevice.getDesc());
						int rNumber = extractNumber(rDevice.getDesc());
						// Both numbers are non-negative ints, so this difference cannot overflow.
						nResult = lNumber - rNumber;
					}
					else
						nResult = lDevice.getDesc().compareTo(rDevice.getDesc());
				}
			}
			catch (Exception e)
			{
				// A NumberFormatException from extractNumber on a very long digit run lands here,
				// and the pair compares equal.
				e.printStackTrace();
			}
			return nResult;
		}
	}
	
	/**
	 * Sets the main order: higher type number first, names ascending within one type, and presence
	 * types handled as described below.
	 */
	private class DeviceTypeComparator implements Comparator<PPDeviceModel>
	{
		public int compare(PPDeviceModel left, PPDeviceModel right)
		{
			return compareByType(left, right);
		}

		public int compareByType(PPDeviceModel lhs, PPDeviceModel rhs)
		{
			int result;

            // Two presence types compare only by the number in their names, highest first, so
            // "Gateway 3" comes before "Gateway 1". A presence type against any other type falls
            // through to the type compare, where all presence types rank as type 10031.
            if (isPresenceType(lhs.getType()) && isPresenceType(rhs.getType()))
            {
                String leftDesc = lhs.getDesc();
                String rightDesc = rhs.getDesc();

                int lNumber = extractNumber(leftDesc);
                int rNumber = extractNumber(rightDesc);

                // A name with no digits counts as 0, so it sorts after every numbered presence
                // device.
                result =  rNumber - lNumber;
            }
            else
            {
				// Example: presence type 32 on the left against type 10035 on the right gives
				// 10035 - 10031 = 4, so the 10035 device comes first, while a 9003 device would
				// come after.
				int lType = isPresenceType(lhs.getType()) ? 10031 : lhs.getType();
				int rType = isPresenceType(rhs.getType()) ? 10031 : rhs.getType();
				result = rType - lType;
				// Same type with an empty or null name on either side stays tied; the name compare
				// is case-sensitive.
				if (result == 0 && !StringUtils.isEmpty(lhs.getDesc()) && !StringUtils.isEmpty(rhs.getDesc()))
					result = lhs.getDesc().compareTo(rhs.getDesc());
			}
			return result;
		}
	}

    /**
     * Same rule as the type sort, on converted rows: higher type first, then case-sensitive name;
     * used for the category 6 block and for each parent's children.
     */
    private class DeviceInfoComparator implements Comparator<PPDeviceInfoModel>
    {
        public int compare(PPDeviceInfoModel left, PPDeviceInfoModel right)
        {
            return compareInfos(left, right);
        }

        public int compareInfos(PPDeviceInfoModel lhs, PPDeviceInfoModel rhs)
        {
            int result = rhs.nDeviceType - lhs.nDeviceType;
            if(result == 0 && !StringUtils.isEmpty(lhs.sDescription) && !StringUtils.isEmpty(rhs.sDescription))
                result = lhs.sDescription.compareTo(rhs.sDescription);
            return result;
        }
    }

	/**
	 * Pairs a head row with the sub-device rows that name it as their proxy.
	 */
	private class DeviceGroup
	{
		public PPDeviceInfoModel device = null;
		/**
		 * Stays null until attachChildren finds a match; non-null marks the head as a parent.
		 */
		public List<PPDeviceInfoModel> children = null;

		public DeviceGroup(PPDeviceInfoModel device)
		{
			this.device = device;
		}
	}

    /**
     * Digits are joined from wherever they appear, so "Room 2 Sensor 10" gives 210. A name with no
     * digits, or no name at all (a gateway added by its code), gives 0. A digit run too large for an
     * int makes parseInt throw NumberFormatException.
     */
    private int extractNumber(String s)
    {
        String numbersOnly= s == null ? "" : s.replaceAll("\\D","");
        return numbersOnly.isEmpty() ? 0 : Integer.parseInt(numbersOnly);
    }

    /**
     * These three types rank together as 10031 when sorted against other types, and become header
     * rows even without children.
     */
    private boolean isPresenceType(int type)
    {
        return (type == 10031)
                || (type == 32)
                || (type == 31);
    }

    /**
     * Looks up a string resource name for a few types; 9003 and 10034 share one string. Returns
     * null for any other type.
     */
    private String getDefaultName(int nType)
    {
        // Uses AppController's context, while addCategorySeparator reads its strings through
        // IconFonts.context.
        Context context = AppController.getInstance().getContext();
        String sDefaultName = null;

        switch(nType)
        {
            case 9003:
                sDefaultName = context.getString(AppResources.StringIds.device_name_humidity_temp_sensor);
                break;

            case 9004:
                sDefaultName = context.getString(AppResources.StringIds.device_name_humidity_temp_light_sensor);
                break;

            case 10014:
                sDefaultName = context.getString(AppResources.StringIds.device_name_entry_sensor);
                break;

            case 10017:
                sDefaultName = context.getString(AppResources.StringIds.device_name_water_sensor);
                break;

            case 10019:
                sDefaultName = context.getString(AppResources.StringIds.device_name_touch_sensor);
                break;

            case 10031:
                sDefaultName = context.getString(AppResources.StringIds.device_name_presence_gateway);
                break;

            case 10033:
                sDefaultName = context.getString(AppResources.StringIds.device_name_temperature_sensor);
                break;

            case 10034:
                sDefaultName = context.getString(AppResources.StringIds.device_name_humidity_temp_sensor);
                break;

            case 10035:
                sDefaultName = context.getString(AppResources.StringIds.device_name_smart_plug);
                break;

            case 10036:
                sDefaultName = context.getString(AppResources.StringIds.device_name_smart_led);
                break;

            case 10038:
                sDefaultName = context.getString(AppResources.StringIds.device_name_motion_sensor);
                break;

            default:
                break;
        }

        return(sDefaultName);
    }
}
