package com.garmerex.gdpc.main.hzd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts in the tests (Robolectric has no contacts provider): one person, Ann Lee (contact 3), with
 * one phone row, 7, found by its URI (as the contact picker hands it back) or by its id
 */
public class Contacts extends ContentProvider
{
	public static final String PHONE_ROW = "7";

	/**
	 * Puts the contacts on the device
	 */
	public static void install()
	{
		// Registered under the contacts authority, so ContactsContract queries reach this
		// provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The row has three values, so a projection of any other length makes addRow throw.
		MatrixCursor cursor = new MatrixCursor(projection);
		// The phone row matches by the URI's last segment or by the first selection argument.
		// Every other query gets an empty cursor.
		if (PHONE_ROW.equals(uri.getLastPathSegment()) || (selectionArgs != null && PHONE_ROW.equals(selectionArgs[0])))
		{
			cursor.addRow(new Object[]{PHONE_ROW, "3", "Ann Lee"});
		}
		return cursor;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
