/*
 * Walks from the home screen through the social screen to the mail form, types the three fields,
 * and checks that Send starts a chooser wrapping an ACTION_SEND intent that carries exactly those
 * values.
 */
package com.brilevio.andorid.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brilevio.andorid.catprep.AppTestRunner;
import com.brilevio.andorid.catprep.Host;
import com.brilevio.andorid.catprep.MainActivity;
import com.brilevio.andorid.catprep.R;
import com.brilevio.andorid.catprep.Social;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SendEmailActivityTest {

	@Test
	public void sendOffersAMailChooserWithTheTypedAddressSubjectAndText() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_social).performClick();
		// Each screen is reached only by the click on the one before it, so these steps must keep
		// this order.
		Social social = Host.next(home);
		social.findViewById(R.id.soc_mail).performClick();
		SendEmailActivity mail = Host.next(social);
		((EditText) mail.findViewById(R.id.editTextTo)).setText("friend@example.com");
		((EditText) mail.findViewById(R.id.editTextSubject)).setText("Study with me");
		((EditText) mail.findViewById(R.id.editTextMessage)).setText("Try the practice sets.");
		mail.findViewById(R.id.buttonSend).performClick();

		// getNextStartedActivity takes the next intent off Robolectric's queue of started
		// activities, so the chooser must be the first activity the mail screen started.
		Intent chooser = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		// getStringArrayExtra gives null for a plain String extra, so this fails unless the
		// address was put in as a one-element array.
		assertArrayEquals(new String[] { "friend@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Study with me", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Try the practice sets.", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
