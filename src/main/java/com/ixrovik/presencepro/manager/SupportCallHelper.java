package com.ixrovik.presencepro.manager;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.ixrovik.presencepro.util.Logger;

import java.util.ArrayList;

/**
 * Puts the monitoring service's phone numbers into the phone book, so the user recognises their
 * calls.
 */
public class SupportCallHelper {
    private static final String TAG = SupportCallHelper.class.getSimpleName();

    private static SupportCallHelper instance = null;

    private SupportCallHelper() {
    }

    public static SupportCallHelper getInstance() {
        synchronized (SupportCallHelper.class) {
            if (instance == null) {
                instance = new SupportCallHelper();
            }
        }
        return instance;
    }

    /**
     * Adds a contact with that name and phone number through the contacts provider (needs
     * WRITE_CONTACTS). Returns false if the provider refused it.
     */
    public boolean addContact(Context context, String name, String phone) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Logger.logError(TAG, "Could not add contact " + name + ": " + e);
            return false;
        }
    }
}
