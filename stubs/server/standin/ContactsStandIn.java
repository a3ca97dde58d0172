/*
 * Loads one row per address in onCreate and answers any Email.CONTENT_URI query with all of them,
 * because selection and selectionArgs are ignored, whereas the platform provider filters by them.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Stands in for the phone's contacts provider (ContactsContract), which Robolectric lacks. It
 * holds the contacts of social/contacts.json (name, e-mail addresses) and answers the query that
 * ReferPhoneContact makes: Email.CONTENT_URI, one row per address with its contact's name, in the
 * caller's projection, sorted by the column that the sort order names. Read-only, like a phone
 * book the app only reads.
 */
public class ContactsStandIn extends ContentProvider {

	private final List<Map<String, String>> emails = new ArrayList<Map<String, String>>();

	/** Registers the stand-in for ContactsContract.AUTHORITY in the running Robolectric test. */
	public static void install() {
		Robolectric.buildContentProvider(ContactsStandIn.class).create(ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		try {
			InputStream in = ContactsStandIn.class.getClassLoader().getResourceAsStream("social/contacts.json");
			JSONArray people = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < people.length(); i++) {
				JSONObject person = people.getJSONObject(i);
				JSONArray addresses = person.getJSONArray("emails");
				for (int j = 0; j < addresses.length(); j++) {
					Map<String, String> email = new HashMap<String, String>();
					email.put(ContactsContract.Contacts.DISPLAY_NAME, person.getString("name"));
					email.put(Email.ADDRESS, addresses.getString(j));
					emails.add(email);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("social/contacts.json", e);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!Email.CONTENT_URI.equals(uri)) {
			throw new IllegalArgumentException("not answered here: " + uri);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(emails);
		// Only the first word of the sort order is used, so a trailing DESC still sorts ascending,
		// ignoring case, unlike the platform provider.
		final String column = sortOrder.trim().split("\\s+")[0];
		rows.sort((a, b) -> a.get(column).compareToIgnoreCase(b.get(column)));
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, String> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return Email.CONTENT_URI.equals(uri) ? Email.CONTENT_TYPE : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only contacts");
	}
}
