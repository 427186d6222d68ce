package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.devices.PPLocationSpaceModel;
import com.ixrovik.virtuoso.models.storybook.PPGetDeviceCategory;
import com.ixrovik.virtuoso.models.storybook.Story;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The storybook add-device flow: the device catalogue of a category (910), the pairing stories of
 * a device model (911), and the spaces (rooms) of a location with the devices put in them
 * (912-916).
 */
public class StoryManager extends BaseManager {

    private static StoryManager instance = null;

    private final List<PPGetDeviceCategory> categories = new ArrayList<PPGetDeviceCategory>();
    private final List<Story> stories = new ArrayList<Story>();
    private final List<PPLocationSpaceModel> cachedSpaces = new ArrayList<PPLocationSpaceModel>();
    private PPLocationSpaceModel createdSpace = null;

    private StoryManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static StoryManager getInstance() {
        synchronized (StoryManager.class) {
            if (instance == null) {
                instance = new StoryManager();
            }
        }
        return instance;
    }

    /**
     * The catalogue of a category ("presence", "myplace", "default"); locationId -1 and a null
     * language ask for the whole catalogue in English.
     */
    public void requestDevices(String tag, String category, int locationId, String lang) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("category", category);
        jsonObj.put("locationId", locationId);
        jsonObj.put("lang", lang);
        jsonObj.put("TAG", tag);
        requestManager.sendGet(910, jsonObj, categories);
    }

    public List<PPGetDeviceCategory> getCategories() {
        return categories;
    }

    /**
     * Loads the stories of a device model, which getStory then returns by id; storyType 0 asks
     * for all of them.
     */
    public void requestStories(String tag, String brand, String modelId, int storyType, String category, int locationId, String lang) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("brand", brand);
        jsonObj.put("modelId", modelId);
        jsonObj.put("storyType", storyType);
        jsonObj.put("category", category);
        jsonObj.put("locationId", locationId);
        jsonObj.put("lang", lang);
        jsonObj.put("TAG", tag);
        requestManager.sendGet(911, jsonObj, stories);
    }

    /**
     * The story of that id of the model whose stories were last loaded, or null.
     */
    public Story getStory(int id) {
        for (Story story : stories) {
            if (story.getId() == id) {
                return story;
            }
        }
        return null;
    }

    public void requestLocationSpaces(int locationId, String tag) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("locationId", locationId);
        jsonObj.put("TAG", tag);
        requestManager.sendGet(912, jsonObj, cachedSpaces);
    }

    /**
     * Names the rooms by kind: names[i] is the room of type i + 1. A kind the location has no
     * space of yet is listed as a room to create (id -1), and a space without a name takes the
     * name of its kind.
     */
    public void setRoomNames(String[] names) {
        for (int i = 0; i < names.length; i++) {
            PPLocationSpaceModel room = null;
            for (PPLocationSpaceModel space : cachedSpaces) {
                if (space.getType() == i + 1) {
                    room = space;
                    break;
                }
            }
            if (room == null) {
                room = new PPLocationSpaceModel(i + 1);
                cachedSpaces.add(room);
            }
            if (room.getName() == null || room.getName().isEmpty()) {
                room.setName(names[i]);
            }
        }
    }

    public List<PPLocationSpaceModel> getCachedSpaces() {
        return cachedSpaces;
    }

    public void removeCachedSpace(int spaceId) {
        for (Iterator<PPLocationSpaceModel> it = cachedSpaces.iterator(); it.hasNext(); ) {
            if (it.next().getId() == spaceId) {
                it.remove();
            }
        }
    }

    /**
     * Creates the space in the cloud; the reply sets the id of the given model, which
     * getCreatedSpaceId then returns.
     */
    public void createSpace(int locationId, PPLocationSpaceModel space, String tag) {
        createdSpace = space;
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("locationId", locationId);
        jsonObj.put("name", space.getName());
        jsonObj.put("type", space.getType());
        jsonObj.put("TAG", tag);
        requestManager.sendPost(916, jsonObj, space);
    }

    public int getCreatedSpaceId() {
        return createdSpace != null ? createdSpace.getId() : -1;
    }

    public void addDeviceToSpace(int locationId, String deviceId, int spaceId, String tag) {
        requestManager.sendPut(913, spaceDevice(locationId, deviceId, spaceId, tag));
    }

    public void removeDeviceFromSpace(int locationId, String deviceId, int spaceId, String tag) {
        requestManager.sendDelete(914, spaceDevice(locationId, deviceId, spaceId, tag));
    }

    public void deleteSpace(int locationId, int spaceId, String tag) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("locationId", locationId);
        jsonObj.put("spaceId", spaceId);
        jsonObj.put("TAG", tag);
        requestManager.sendDelete(915, jsonObj);
    }

    private static JSONObject spaceDevice(int locationId, String deviceId, int spaceId, String tag) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("locationId", locationId);
        jsonObj.put("deviceId", deviceId);
        jsonObj.put("spaceId", spaceId);
        jsonObj.put("TAG", tag);
        return jsonObj;
    }
}
