package com.garmerex.gdpc.lib.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Reads the people linked to monitored locations from the phone rows of the contacts provider.
 * A contact's internal id is its phone row id; its contact id is the id of the person.
 */
public class ContactManager
{
    /**
     * The order matters: query reads the columns by index 0, 1 and 2 as internal id, contact id
     * and name.
     */
    private static final String[] PROJECTION = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME};

    private static ContactManager instance;

    public static ContactManager getInstance()
    {
        if (instance == null) {
            instance = new ContactManager();
        }

        return instance;
    }

    /**
     * @param uri a phone row, as the contact picker returns it
     * @return the contact, or null when the row cannot be read
     */
    public Contact getContactFromUri(Context context, Uri uri)
    {
        return query(context, uri, null, null);
    }

    /**
     * @param internalId the phone row id kept for a location
     * @return the contact, or null when the row is gone or cannot be read
     */
    public Contact getContactFromId(Context context, String internalId)
    {
        // The id is passed as a bound argument and is never spliced into the selection.
        return query(context, Phone.CONTENT_URI, Phone._ID + " = ?", new String[]{internalId});
    }

    private Contact query(Context context, Uri uri, String selection, String[] selectionArgs)
    {
        // Reading rows other than the picked one needs READ_CONTACTS, which may not be granted.
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, null)) {
            // The cursor can be null when the provider is unavailable. Only the first row is used.
            if (cursor != null && cursor.moveToFirst()) {
                return new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
        } catch (Exception e) {
            Log.e("ContactManager", "Cannot read contact " + uri, e);
        }

        return null;
    }

    /**
     * Lombok generates getInternalId, getContactId and getName.
     */
    @Getter
    @AllArgsConstructor
    public static class Contact
    {
        private final String internalId;
        private final String contactId;
        private final String name;
    }
}
