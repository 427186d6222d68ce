package com.ixrovik.virtuoso.session;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPContactModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This device's push registration at the server, and the phone's contacts offered for friend
 * invites.
 */
public class DataManager extends BaseManager {

    private static DataManager instance = null;

    private final List<PPContactModel> contacts = new ArrayList<PPContactModel>();

    private DataManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static DataManager getInstance() {
        synchronized (DataManager.class) {
            if (instance == null) {
                instance = new DataManager();
            }
        }
        return instance;
    }

    /**
     * Stops the server sending notifications to this device, the first step of a sign-out (179).
     */
    public void deleteNotificationRegistration(String tag) {
        JSONObject params = new JSONObject();
        params.put("deviceId", AppController.getInstance().getUniqueId());
        params.put("TAG", tag);
        requestManager.sendDelete(179, params);
    }

    /**
     * Reads the address book (needs READ_CONTACTS): one entry per contact with a name and an email
     * or phone number. Already loaded contacts are kept unless reload is set.
     */
    public void loadContacts(boolean reload) {
        if (!reload && !contacts.isEmpty()) {
            return;
        }
        contacts.clear();
        Map<Long, PPContactModel> byId = new LinkedHashMap<Long, PPContactModel>();
        Cursor cursor = AppController.getInstance().getContext().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1},
                ContactsContract.Data.MIMETYPE + " IN (?, ?)",
                new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                ContactsContract.Data.DISPLAY_NAME);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            PPContactModel contact = byId.get(cursor.getLong(0));
            if (contact == null) {
                contact = new PPContactModel();
                contact.sName = cursor.getString(1) != null ? cursor.getString(1) : "";
                byId.put(cursor.getLong(0), contact);
            }
            String value = cursor.getString(3) != null ? cursor.getString(3) : "";
            if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
                if (contact.sEmail.isEmpty()) {
                    contact.sEmail = value;
                }
            } else if (contact.sPhone.isEmpty()) {
                contact.sPhone = value;
            }
        }
        cursor.close();
        contacts.addAll(byId.values());
    }

    public List<PPContactModel> getContacts() {
        return contacts;
    }

    public void clearContacts() {
        contacts.clear();
    }
}
