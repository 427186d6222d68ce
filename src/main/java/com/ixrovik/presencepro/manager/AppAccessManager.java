/*
 * Keeps one shared view of which devices this app may access, built from data held by the
 * app-instance and device singletons. Callers register a Handler and ask for app instances and
 * device types. Once those arrive, loadAppInstance picks the instance whose bundle contains this
 * app's bundle id, attaches the device types and rebuilds deviceItems. Each item is a device whose
 * type is among those types and that has a real description, and it is marked enabled only when a
 * matching access entry is not excluded. setAccessExcluded sends a one-entry access update for
 * that instance back through the app-instance service.
 */
package com.ixrovik.presencepro.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.appinfo.PPAppAccessesModel;
import com.ixrovik.virtuoso.models.appinfo.PPAppDeviceTypesModel;
import com.ixrovik.virtuoso.models.appinfo.PPAppInstanceModel;
import com.ixrovik.virtuoso.session.AppInstanceManager;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.presencepro.views.monitor.items.DeviceMonitorItem;

import java.util.ArrayList;
import java.util.List;

public class AppAccessManager
{
    /**
     * Created lazily under the class lock in getInstance; the two service fields below are taken
     * from their own singletons when this object is built.
     */
    private static AppAccessManager instance=null;
    private AppInstanceManager appService=AppInstanceManager.getInstance();
    private DeviceManager deviceService=DeviceManager.getInstance();

    /**
     * Stays null until loadAppInstance finds a matching bundle, so loadAppInstance must succeed
     * before isSupportedType or setAccessExcluded is called.
     */
    private PPAppInstanceModel appInstance;

    /**
     * One list reused for the object's lifetime: buildDeviceItems clears and refills it, and
     * getDeviceItems hands out this same list, so callers see later rebuilds.
     */
    private List<DeviceMonitorItem> deviceItems=new ArrayList<>();

    private AppAccessManager(){
    }


    /**
     * AppAccessManager.getInstance()
     * Ensures Singleton of the class/object.
     */
    public static AppAccessManager getInstance(){
        synchronized(AppAccessManager.class){
            if(instance==null){
                instance=new AppAccessManager();
            }
        }
        return instance;
    }


    public void registerHandler(Handler handler, String id){
        appService.registerHandler(handler, id);
    }

    public void unregisterHandler(String id){
        appService.unregisterHandler(id);
    }

    public void sendRequest(String id){
        appService.requestAppInstances(id);
    }

    /**
     * Asks the service for device types, which loadAppInstance later attaches to the chosen
     * instance.
     */
    public void requestAccesses(String id){
        appService.requestDeviceTypes(id);
    }

    public void loadAppInstance(){
        List<PPAppInstanceModel> instances=appService.getAppInstances();
        // First match wins, and the test is a substring check, so a bundle "a.b.app.extra" matches
        // a bundle id "a.b.app". appInstance is not reset first, so an earlier match stays when
        // none is found now.
        for(PPAppInstanceModel instance : instances){
            if(instance.bundle!=null && instance.bundle.contains(AppUtils.bundleId)){
                appInstance=instance;
                break;
            }
        }
        if(appInstance==null)
            return;
        // A missing type list becomes empty, so isSupportedType then rejects every device and the
        // item list ends up empty.
        appInstance.deviceTypeModels=appService.getDeviceTypes();
        if(appInstance.deviceTypeModels==null)
            appInstance.deviceTypeModels=new ArrayList<>();
        buildDeviceItems();
    }


    private void buildDeviceItems(){
        List<PPDeviceInfoModel> devices=deviceService.getDevices();
        deviceItems.clear();
        for(PPDeviceInfoModel device : devices){
            // Skips devices whose type is not among the instance's device types, and those whose
            // description is empty or is the literal text "null".
            if(isSupportedType(device.nDeviceType) && !TextUtils.isEmpty(device.sDescription) && !device.sDescription.equals("null")){
                DeviceMonitorItem item=new DeviceMonitorItem();
                item.deviceId=device.sDeviceId;
                item.deviceType=device.nDeviceType;
                item.state=deviceService.getDeviceState(device.sDeviceId);
                item.category=device.nDeviceCategory;
                item.description=device.sDescription;
                item.iconKey=IconFonts.fontLoader.getIconNameForType(device.nDeviceType);

                // The reason text comes from the service's record for this device type; without a
                // record the item keeps its default.
                PPAppDeviceTypesModel deviceType=appService.getDeviceType(device.nDeviceType);
                if(deviceType!=null){
                    item.reason=deviceType.reason;
                }

                item.enabled=isDeviceEnabled(device.sDeviceId);
                deviceItems.add(item);
            }
        }
    }

    /**
     * Only the first access entry with this device id counts. A device with no entry, or no
     * instance or access list at all, is shown disabled.
     */
    private boolean isDeviceEnabled(String deviceId){
        boolean enabled=false;
        if(appInstance!=null && appInstance.models!=null){
            for(PPAppAccessesModel access : appInstance.models){
                if(access.deviceId!=null && access.deviceId.equals(deviceId)){
                    enabled=!access.excluded;
                    break;
                }
            }
        }
        return enabled;
    }


    /**
     * Returns the first access entry whose device id equals the given one, or null when none
     * matches; entries with a null id are skipped.
     */
    public PPAppAccessesModel findAccessModel(String deviceId){
        if(appInstance!=null && appInstance.models!=null){
            for(PPAppAccessesModel access : appInstance.models){
                if(access.deviceId!=null && access.deviceId.equals(deviceId)){
                    return access;
                }
            }
        }
        return null;
    }


    /**
     * Linear scan of the current instance's device types, matching by id.
     */
    public boolean isSupportedType(int deviceType){
        boolean issupported=false;
        for(PPAppDeviceTypesModel type : appInstance.deviceTypeModels){
            if(deviceType==type.id){
                issupported=true;
                break;
            }
        }
        return issupported;
    }

    /**
     * The flag is inverted before encoding, so enabled true writes excluded "false". The single
     * entry is wrapped as {"app": {"access": [entry]}} and sent for the current instance id.
     */
    public void setAccessExcluded(String requestId, PPAppAccessesModel access, boolean enabled){
        String json="{\"app\": {\"access\": [%s]}}";
        StringBuilder sb=new StringBuilder();
        sb.append(String.format(json, buildAccessJson(access, !enabled)));
        appService.updateAppInstance(requestId, appInstance.appInstanceId, -1, sb.toString());
    }


    public List<DeviceMonitorItem> getDeviceItems(){
        return deviceItems;
    }


    /**
     * Builds one access object by hand and quotes every value as a string. For example, category
     * 3, device "d1" and excluded true give {"category":"3","deviceId":"d1","excluded":"true"};
     * with an empty device id the deviceId pair is left out.
     */
    private String buildAccessJson(PPAppAccessesModel access, boolean excluded){
        StringBuilder sb=new StringBuilder();
        String categoryFormat="{\"category\":\"%d\"";
        sb.append(String.format(categoryFormat, access.category));
        sb.append(",");
        if(!TextUtils.isEmpty(access.deviceId)){
            String deviceFormat="\"deviceId\":\"%s\"";
            sb.append(String.format(deviceFormat, access.deviceId));
            sb.append(",");
        }
        sb.append("\"excluded\":\"");
        sb.append(excluded);
        sb.append("\"}");
        return sb.toString();
    }


}
