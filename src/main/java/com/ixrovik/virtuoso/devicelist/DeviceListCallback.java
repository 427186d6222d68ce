package com.ixrovik.virtuoso.devicelist;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads a reply that needs more than field copying into the targets of its request.
 */
public interface DeviceListCallback {

    /**
     * Returns false when the reply could not be read.
     */
    boolean parse(JSONObject reply, Object[] targets);
}
