package tellador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevio.andorid.catprep.AppTestRunner;
import com.brilevio.andorid.catprep.Host;
import com.brilevio.andorid.catprep.MainActivity;
import com.brilevio.andorid.catprep.R;
import com.brilevio.andorid.catprep.Social;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.SocialStandIn;

@RunWith(AppTestRunner.class)
public class FbTwActivityTest {
	private Fb_Tw_Activity feeds;
	private ListView list;

	@Before
	public void setUp() {
		SocialStandIn.start();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_social).performClick();
		Social social = Host.next(home);
		social.findViewById(R.id.soc_feeds).performClick();
		feeds = Host.next(social);
		list = feeds.findViewById(R.id.lst);
	}

	/**
	 * Renders every row of the current adapter and reads the TextView with the given id, giving
	 * one string per row in list order.
	 */
	private String[] column(int id) {
		ListAdapter a = list.getAdapter();
		String[] out = new String[a.getCount()];
		for (int i = 0; i < out.length; i++) {
			out[i] = ((TextView) a.getView(i, null, list).findViewById(id)).getText().toString();
		}
		return out;
	}

	private void facebook() {
		// Both parts of the condition matter: the adapter type shows which tab filled the list,
		// and the closed dialog shows that its load has ended.
		Host.until(() -> list.getAdapter() instanceof FB_Adap && !feeds.pDialogf.isShowing());
		// newest first: story or message, and the date
		assertArrayEquals(new String[] { "New word list: 50 words that often appear in verbal sections.",
				"Example Company added 3 new photos to the album Study Meet-up.",
				"Mock test 4 is out: 60 questions, 120 minutes. Try it before Sunday!",
				"Tip of the week: read the passage questions first, then the passage & its title." }, column(R.id.stat));
		assertArrayEquals(new String[] { "2026-07-31", "2026-07-30", "2026-07-28", "2026-07-24" }, column(R.id.stat_tim));
	}

	private void twitter() {
		feeds.findViewById(R.id.twit_btn).performClick();
		Host.until(() -> list.getAdapter() instanceof Twit_Adap && !feeds.pDialog.isShowing());
		// the page's own tweets and its retweet, not another user's
		assertArrayEquals(new String[] { "Progress reports now show your accuracy per section & per week.",
				"RT @studybuddy: Forty minutes a day beats four hours on Sunday.",
				"Practice set 12 is live: data interpretation with full solutions." }, column(R.id.twit_text));
		assertArrayEquals(new String[] { "@examplecompany", "@examplecompany", "@examplecompany" }, column(R.id.twit_name));
		assertArrayEquals(new String[] { "Jul 31", "Jul 29", "Jul 27" }, column(R.id.twit_time));
		// time, name and image hold this timeline's tweets only
		assertArrayEquals(new int[] { 3, 3, 3 }, new int[] { feeds.feedtime.size(), feeds.feedname.size(), feeds.feedimage.size() });
	}

	@Test
	public void showsFacebookPostsThenTheTwitterTabShowsTweets() {
		facebook();
		twitter();
		View row = list.getAdapter().getView(0, null, list);
		ImageView img = row.findViewById(R.id.twit_img);
		// The row is rendered before its image arrives, so the test waits for a decoded bitmap
		// before checking its width of 48.
		Host.until(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null);
		assertEquals(48, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void switchingTabsAgainShowsTheSameRowsOnce() {
		facebook();
		// Facebook again while its posts show: the rows on screen stay put until the new list replaces them
		ListAdapter shown = list.getAdapter();
		feeds.findViewById(R.id.FB_btn).performClick();
		// Polls for up to 10 seconds while the old adapter is still set, idling the main looper on
		// each turn so posted work can run; through that whole time the old adapter must keep its
		// 4 rows.
		for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == shown && System.currentTimeMillis() < end;) {
			assertEquals(4, shown.getCount());
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Facebook, Twitter, Facebook, Twitter in turn: every reload must give the same rows, once
		// each.
		facebook();
		twitter();
		feeds.findViewById(R.id.FB_btn).performClick();
		facebook();
		twitter();
	}
}
