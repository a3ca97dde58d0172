package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Stands in for the phone's contacts provider (ContactsContract), which Robolectric lacks. It
 * holds the contacts of social/contacts.json (name, e-mail addresses) and answers queries on
 * Contacts.CONTENT_URI (one row per contact) and Email.CONTENT_URI (one row per address, with its
 * contact's name) with the caller's projection and a "column [ASC|DESC]" sort order. Read-only,
 * like a phone book the app only reads; a selection it does not take is refused.
 */
public class ContactsStandIn extends ContentProvider {

	private static final int CONTACTS = 1, EMAILS = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
	}

	private final List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> emails = new ArrayList<Map<String, Object>>();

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
				Map<String, Object> contact = new TreeMap<String, Object>();
				contact.put(ContactsContract.Contacts._ID, (long) i + 1);
				contact.put(ContactsContract.Contacts.DISPLAY_NAME, person.getString("name"));
				contacts.add(contact);
				JSONArray addresses = person.getJSONArray("emails");
				for (int j = 0; j < addresses.length(); j++) {
					Map<String, Object> email = new TreeMap<String, Object>();
					email.put(Email._ID, (long) emails.size() + 1);
					email.put(Email.CONTACT_ID, contact.get(ContactsContract.Contacts._ID));
					email.put(ContactsContract.Contacts.DISPLAY_NAME, person.getString("name"));
					email.put(Email.MIMETYPE, Email.CONTENT_ITEM_TYPE);
					email.put(Email.ADDRESS, addresses.getString(j));
					email.put(Email.TYPE, Email.TYPE_HOME);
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
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH || selection != null) {
			throw new IllegalArgumentException("not answered here: " + uri + " where " + selection);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(match == CONTACTS ? contacts : emails);
		if (sortOrder != null) {
			final String[] order = sortOrder.trim().split("\\s+");
			Collections.sort(rows, (a, b) -> {
				int c = String.valueOf(a.get(order[0])).compareToIgnoreCase(String.valueOf(b.get(order[0])));
				return order.length > 1 && order[1].equalsIgnoreCase("DESC") ? -c : c;
			});
		}
		String[] columns = projection != null ? projection : rows.isEmpty() ? new String[0]
				: rows.get(0).keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				if (!row.containsKey(columns[i])) {
					throw new IllegalArgumentException("no column " + columns[i] + " in " + uri);
				}
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		int match = MATCHER.match(uri);
		return match == CONTACTS ? ContactsContract.Contacts.CONTENT_TYPE : match == EMAILS ? Email.CONTENT_TYPE : null;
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
