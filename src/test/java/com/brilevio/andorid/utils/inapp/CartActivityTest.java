package com.brilevio.andorid.utils.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevio.andorid.catprep.Host;
import com.brilevio.andorid.catprep.MainActivity;
import com.brilevio.andorid.catprep.R;
import com.brilevio.andorid.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.ServiceStandIn;

@RunWith(com.brilevio.andorid.catprep.AppTestRunner.class)
public class CartActivityTest {

	/**
	 * Waits until the list has an adapter, then renders every row and joins the group texts, each
	 * followed by ';', giving "A;B;" for two groups A and B.
	 */
	private static String groups(CartActivity cart) {
		ListView list = cart.findViewById(R.id.cart_list);
		Host.until(() -> list.getAdapter() != null);
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			sb.append(((TextView) a.getView(i, null, list).findViewById(R.id.cart_group)).getText()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void theTileListsTheGroupsAndABuyAnswersUnpaid() throws Exception {
		ServiceStandIn service = ServiceStandIn.start();
		// The service base, user and session go into Constants before MainActivity is built and
		// before the direct call below, which builds its URL from them.
		Constants.url = service.url();
		Constants.uid = "1";
		Constants.sid = service.session("1");
		JSONArray served = new JSONObject(Utils.getJSONString(Constants.url + "PaperSet.svc/GetGroupPurchase?Exam=CAT&UserID=1&SessionId="
				+ Constants.sid)).getJSONArray("GetGroupPurchaseResult");
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < served.length(); i++) {
			expected.append(served.getJSONObject(i).getString("SubCategoryName")).append(';');
		}
		// At least two groups are needed because the buy below clicks the row at index 1.
		assertTrue(served.length() > 1);

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_buy).performClick();
		// Only the two clear flags are kept by the mask, so other flags the app adds to the intent
		// do not fail the test.
		int flags = shadowOf(home).peekNextStartedActivity().getFlags();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		CartActivity cart = Host.next(home);
		assertEquals(expected.toString(), groups(cart));

		ListView list = cart.findViewById(R.id.cart_list);
		list.getAdapter().getView(1, null, list).findViewById(R.id.cart_buy).performClick();
		TextView status = cart.findViewById(R.id.cart_status);
		Host.until(() -> status.getText().toString().contains("did not go through"));
		assertEquals("The purchase of " + served.getJSONObject(1).getString("SubCategoryName")
				+ " did not go through. Nothing was unlocked.", status.getText().toString());
	}
}
