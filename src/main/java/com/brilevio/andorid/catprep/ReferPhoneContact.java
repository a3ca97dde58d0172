/*
 * onCreate sets up back, settings and the list. The contacts then load either straight away or, on
 * API 23 and up without the permission, after the user answers the request. loadContacts fills
 * contacts from the e-mail data rows and wraps it in a SimpleAdapter, so a list position indexes
 * contacts directly.
 */
package com.brilevio.andorid.catprep;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brilevio.andorid.utils.SendEmailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the phone's contacts that have an e-mail address, one row per address. Tapping one opens
 * SendEmailActivity with the address in the extra "a"; that screen's back returns here.
 */
public class ReferPhoneContact extends Activity {

	ListView lst;
	TextView empty;
	/**
	 * Each map holds "name" and "mail", and the maps are in the list's row order, which the click
	 * handler relies on.
	 */
	ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_contact);

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReferPhoneContact.this, settings.class));
			}
		});

		lst = (ListView) findViewById(R.id.refer_list);
		empty = (TextView) findViewById(R.id.refer_empty);
		// The empty view shows in place of the list while it has no rows, and its text is changed
		// below to say why.
		lst.setEmptyView(empty);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ReferPhoneContact.this, SendEmailActivity.class);
				i.putExtra("a", contacts.get(position).get("mail"));
				// SendEmailActivity's back opens a new ReferPhoneContact.
				finish();
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		// Below API 23 the permission is granted at install, so the list loads at once.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			// onCreate ends without a list here; onRequestPermissionsResult loads it once the
			// answer comes.
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
		} else {
			loadContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			empty.setText("Allow access to your contacts to refer one of them.");
		}
	}

	void loadContacts() {
		// Cleared first, so a second load does not repeat rows.
		contacts.clear();
		// The e-mail data table has one row per address, so a contact with two addresses appears
		// twice. Rows are sorted by display name.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS },
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("name", c.getString(0));
					row.put("mail", c.getString(1));
					contacts.add(row);
				}
			} finally {
				c.close();
			}
		}
		// Set only after the query, so this text shows only when the load found no addresses.
		empty.setText("No contact has an e-mail address.");
		lst.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
				new String[] { "name", "mail" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
