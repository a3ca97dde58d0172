/*
 * Tests the news list and detail screens against a freshly started service. setUp fetches the news
 * for exam 2 directly through Utils.getJSONString into items, which then serves as the expected
 * data. item reads one field, and plain strips tags and whitespace from a description so it
 * compares with rendered text. One test opens News from Home, checks every row and then opens one
 * row's detail. The other opens News_Activity at the last item and steps with the arrows to check
 * wrap-around.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.inapp.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class NewsTest {
	private JSONArray items;

	@Before
	public void setUp() throws Exception {
		ServiceStandIn service = ServiceStandIn.start();
		Constants.url = service.url();
		// The screens read the static uid and sid, so they are set before any activity is built;
		// the session comes from the service for user 1.
		Constants.uid = "1";
		Constants.sid = service.session("1");
		items = new JSONObject(Utils.getJSONString(Constants.url + "News.svc/GetExamNews?ExamId=2&SessionId="
				+ Constants.sid)).getJSONArray("GetExamNewsResult");
	}

	private String item(int i, String key) {
		return items.optJSONObject(i).optString(key);
	}

	/** The item's description as plain text, whitespace left out. */
	private String plain(int i) {
		// The pattern <[^>]*> removes each HTML tag; whitespace is dropped on both sides of the
		// comparison because rendered spacing need not match the source.
		return item(i, "Description").replaceAll("<[^>]*>", "").replaceAll("\\s", "");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean image(View v, int id) {
		return ((ImageView) v.findViewById(id)).getDrawable() != null;
	}

	@Test
	public void listShowsEachItemAndARowOpensItsDetail() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_news).performClick();
		News news = Host.next(home);
		ListView list = news.findViewById(R.id.lst_news);
		int n = items.length();
		assertTrue(n >= 3);
		Host.until(() -> list.getAdapter() != null);
		// Each row is built by the adapter with no recycled view rather than read from the list's
		// children, so rows outside the visible area are checked too.
		View[] rows = new View[n];
		for (int i = 0; i < n; i++) {
			rows[i] = list.getAdapter().getView(i, null, list);
		}
		// Row images load asynchronously, so the test waits until every row's ImageView has a
		// drawable.
		Host.until(() -> {
			for (View row : rows) {
				if (!image(row, R.id.img_news)) {
					return false;
				}
			}
			return true;
		});
		for (int i = 0; i < n; i++) {
			assertEquals(item(i, "NewsName"), text(rows[i], R.id.txt_news_header));
			assertEquals(item(i, "NewsDate"), text(rows[i], R.id.txt_news_time));
			assertEquals(plain(i), text(rows[i], R.id.txt_news_desc).replaceAll("\\s", ""));
		}
		// performItemClick needs a laid-out child; position 1 opens the second item, whose header
		// and image are then awaited.
		Host.until(() -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(1), 1, 0);
		News_Activity detail = Host.next(news);
		Host.until(() -> detail.txt_header.getText().toString().equals(item(1, "NewsName"))
				&& detail.img_news.getDrawable() != null);
		assertEquals(plain(1), detail.txt_desc.getText().toString().replaceAll("\\s", ""));
	}

	@Test
	public void nextAndPreviousWrapAroundAtBothEnds() {
		int last = items.length() - 1;
		// pos is passed as a string extra holding the index into the news list.
		News_Activity a = (News_Activity) Host.open(new Intent(RuntimeEnvironment.getApplication(),
				News_Activity.class).putExtra("pos", String.valueOf(last)));
		Host.until(() -> a.txt_header.getText().toString().equals(item(last, "NewsName")));
		// From the last item, right wraps to 0, left wraps back to last, left again goes to
		// last-1, and right returns to last; with three items the shown indexes are 0, 2, 1, 2.
		int[] steps = { R.id.img_rigt, R.id.img_left, R.id.img_left, R.id.img_rigt };
		int[] shown = { 0, last, last - 1, last };
		for (int i = 0; i < steps.length; i++) {
			a.findViewById(steps[i]).performClick();
			assertEquals(item(shown[i], "NewsName"), a.txt_header.getText().toString());
			assertEquals(plain(shown[i]), a.txt_desc.getText().toString().replaceAll("\\s", ""));
		}
	}
}
