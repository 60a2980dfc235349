package com.brinotro.chocolateime.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider, which is outside the program: the contacts inserted
 * into ContactsContract.Contacts, which a query answers with their display names.
 */
public class ContactsProvider extends ContentProvider {
	private final List<String> names = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order are ignored, so every inserted name comes back,
		// unlike the platform provider, which filters and sorts.
		MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME});
		for (String name : names) {
			cursor.addRow(new Object[] {name});
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		names.add(values.getAsString(ContactsContract.Contacts.DISPLAY_NAME));
		return ContentUris.withAppendedId(uri, names.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
