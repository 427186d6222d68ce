package com.ixrovik.virtuoso.models.appinfo;

import java.util.List;

/**
 * Class that represents an app instance information model.
 */
public class PPAppInstanceModel {

    /**
     * Name of the app instance.
     */
    public String name;

    /**
     * The bundle name.
     */
    public String bundle;

    /**
     * The App Instance ID.
     */
    public int appInstanceId;

    /**
     * Property 'status'.
     */
    public int status;

    /**
     * Property 'models'.
     */
    public List<PPAppAccessesModel> models;

    /**
     * Property 'deviceTypeModels'.
     */
    public List<PPAppDeviceTypesModel> deviceTypeModels;

}
