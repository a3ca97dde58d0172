/*
 * Exercises the social hub opened from the home tile. It covers the badge list and its unlocked
 * and locked tabs as they follow the user's results, the badge list's behaviour on an error reply
 * or offline, and how back from Badge and from mail starts the hub again. It also covers referring
 * a phone contact by a prefilled mail, including the contacts-permission flow. setUp signs in as
 * user 1 through the static Constants.uid and Constants.sid, loads contacts through
 * ContactsStandIn.install, and grants READ_CONTACTS. Tests change that state where they need to.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.SendEmailActivity;
import com.brilevio.andorid.utils.inapp.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ContactsStandIn;
import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class SocialTest {
	private ServiceStandIn service;

	@Before
	public void setUp() {
		service = ServiceStandIn.start();
		Constants.url = service.url();
		Constants.uid = "1";
		// The session id comes from the service for uid 1; the screens read both static fields
		// when they call it.
		Constants.sid = service.session("1");
		ContactsStandIn.install();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	/** Home's social tile, then the hub's entry with that id: the screen it opens. */
	static <T extends android.app.Activity> T open(int entry) {
		// A fresh home screen is built on each call, so every test starts the hub from a clean
		// back stack.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_social).performClick();
		Social social = Host.next(home);
		social.findViewById(entry).performClick();
		// T is inferred from the caller's variable, so asking for the wrong screen type fails with
		// ClassCastException at the assignment.
		return Host.next(social);
	}

	private static String[] rows(ListView list, int id) {
		ListAdapter a = list.getAdapter();
		String[] out = new String[a.getCount()];
		for (int i = 0; i < out.length; i++) {
			// Passing null as convertView inflates every row anew, so rows that are off screen are
			// read too; id picks which TextView's text goes into the result.
			out[i] = ((TextView) a.getView(i, null, list).findViewById(id)).getText().toString();
		}
		return out;
	}

	@Test
	public void badgesShowTheUnlockedOnesAndTheButtonsSwitchByTheUsersResults() throws Exception {
		// a user of our own with one result: 3 of 8 marks (38%) in paper 2101
		String email = "badges" + System.nanoTime() + "@example.com";
		// Registers a new user through a plain GET, then reads back the ProfileID the service
		// assigned, so this test's badges depend only on the result submitted below.
		Utils.getJSONString(Constants.url + "UserRegistration.svc/SaveReg?Id=0&Name=Badge&Email=" + email + "&PWD=pw1");
		Constants.uid = service.user(email).getString("ProfileID");
		Constants.sid = service.session(Constants.uid);
		// The paper answer JSON goes into the query string unencoded, and it submits two answers
		// under the new uid and session.
		Utils.getJSONString(Constants.url + "OngoingTest.svc/FreeExam?Text={\"PaperSet\":{\"PaperSetid\":\"2101\",\"UserID\":\""
				+ Constants.uid + "\",\"ItemCollection\":[{\"ID\":\"210101\",\"Ans\":\"E\"},{\"ID\":\"210102\",\"Ans\":\"C\"}]}}&SessionId="
				+ Constants.sid);

		Badge badge = open(R.id.soc_badge);
		ListView list = badge.findViewById(R.id.custom_list);
		// The progress dialog is created during the load, so the wait needs it both to exist and
		// to be closed again.
		Host.until(() -> list.getAdapter() != null && badge.pDialog != null && !badge.pDialog.isShowing());
		String[] unlocked = { "First Step" };
		assertArrayEquals(unlocked, rows(list, R.id.badge_row_name));
		assertEquals("Submit your first practice test", rows(list, R.id.badge_row_desc)[0]);
		ImageView img = list.getAdapter().getView(0, null, list).findViewById(R.id.badge_row_img);
		// The badge image arrives asynchronously, so the test waits until the row's drawable holds
		// a real bitmap.
		Host.until(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null);

		// Both tabs fill the same ListView, so switching tabs and rereading rows checks that the
		// adapter is replaced each time.
		badge.findViewById(R.id.locked).performClick();
		assertArrayEquals(new String[] { "Half Way", "Top Scorer", "Regular" }, rows(list, R.id.badge_row_name));
		badge.findViewById(R.id.unlocked).performClick();
		assertArrayEquals(unlocked, rows(list, R.id.badge_row_name));
	}

	@Test
	public void badgeTabsShowNoRowsWhenTheServiceAnswersAnErrorOrOffline() {
		// an address the service does not know: it answers an error, not the badge lists
		Constants.url = service.url() + "old/";
		Badge failed = open(R.id.soc_badge);
		ListView list = failed.findViewById(R.id.custom_list);
		Host.until(() -> !failed.pDialog.isShowing());
		// An error reply still leaves an adapter in place, just with no rows.
		assertEquals(0, list.getAdapter().getCount());
		failed.findViewById(R.id.locked).performClick();
		assertEquals(0, list.getAdapter().getCount());

		PracticeTest.offline();
		Badge offline = open(R.id.soc_badge);
		// Offline, switching through both tabs must still leave the list empty.
		offline.findViewById(R.id.locked).performClick();
		offline.findViewById(R.id.unlocked).performClick();
		assertEquals(0, ((ListView) offline.findViewById(R.id.custom_list)).getAdapter().getCount());
	}

	@Test
	public void badgeAndMailBackReopenTheHubWhichDoesNotStayUnderThem() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_social).performClick();
		Social social = Host.next(home);
		social.findViewById(R.id.soc_badge).performClick();
		// The hub finishes itself when it opens Badge, so back from Badge has to start a new
		// Social instead of revealing an old one.
		assertTrue(social.isFinishing());
		Badge badge = Host.next(social);
		Host.until(() -> badge.pDialog != null && !badge.pDialog.isShowing());
		badge.onBackPressed();
		assertTrue(badge.isFinishing());
		Social again = Host.next(badge);

		again.findViewById(R.id.soc_mail).performClick();
		assertTrue(again.isFinishing());
		SendEmailActivity mail = Host.next(again);
		mail.findViewById(R.id.cancel).performClick();
		assertTrue(mail.isFinishing());
		// Cancelling mail likewise starts a new hub.
		assertTrue(Host.next(mail) instanceof Social);
	}

	@Test
	public void referAContactListsContactsWithMailAndPrefillsTheMail() {
		ReferPhoneContact refer = open(R.id.soc_contact);
		ListView list = refer.findViewById(R.id.refer_list);
		// by name, one row per address; Ben Ortiz has none
		assertArrayEquals(new String[] { "Asha Rao", "Chen Li", "Chen Li", "Dana White" }, rows(list, android.R.id.text1));
		assertArrayEquals(new String[] { "asha.rao@example.com", "chen.li@example.org", "chen@example.net", "dana.white@example.com" },
				rows(list, android.R.id.text2));

		// Position 3 is Dana White's row; a null view is enough because only the position is used.
		list.performItemClick(null, 3, 3);
		SendEmailActivity mail = Host.next(refer);
		assertEquals("dana.white@example.com", ((EditText) mail.findViewById(R.id.editTextTo)).getText().toString());
		mail.onBackPressed();
		// Back from mail starts the refer screen again.
		assertTrue(Host.next(mail) instanceof ReferPhoneContact);
	}

	@Test
	public void withoutContactsPermissionItAsksListsNothingAndLoadsOnceGranted() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
		ReferPhoneContact refer = open(R.id.soc_contact);
		ListView list = refer.findViewById(R.id.refer_list);
		// With the permission denied, opening the screen must request exactly READ_CONTACTS.
		assertArrayEquals(new String[] { Manifest.permission.READ_CONTACTS }, shadowOf(refer).getLastRequestedPermission().requestedPermissions);
		String[] perm = { Manifest.permission.READ_CONTACTS };
		refer.onRequestPermissionsResult(1, perm, new int[] { PackageManager.PERMISSION_DENIED });
		// Refusal leaves the list without an adapter and shows the allow-access hint instead.
		assertEquals(null, list.getAdapter());
		assertTrue(((TextView) refer.findViewById(R.id.refer_empty)).getText().toString().contains("Allow access"));

		// The grant is applied first so that the reload triggered by the result can read the four
		// contact rows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		refer.onRequestPermissionsResult(1, perm, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(4, list.getAdapter().getCount());
	}
}
