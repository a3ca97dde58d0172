/*
 * Feeds a ListView from two parallel string lists, one row per index, showing each status text
 * beside its time. getCount takes the length of the status list, so the time list must be at least
 * as long or getView throws IndexOutOfBoundsException. Rows are inflated once and then recycled
 * through a ViewHolders tag that keeps their two TextViews.
 */
package tellador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilevio.andorid.catprep.R;

import java.util.ArrayList;

public class FB_Adap extends BaseAdapter {
	Context con;
	ArrayList<String> FB_stat = new ArrayList<String>();
	ArrayList<String> FB_stat_tim = new ArrayList<String>();

	public FB_Adap(Context c, ArrayList<String> fd, ArrayList<String> ft) {
		con = c;
		FB_stat = fd;
		FB_stat_tim = ft;

	}

	@Override
	public int getCount() {

		return FB_stat.size();
	}

	/**
	 * getItem and getItemId carry no data; rows are bound by position in getView only.
	 */
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolders viwhold;

		if (convertview == null) {
			LayoutInflater inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertview = inflater.inflate(R.layout.fb_adap, null);
			viwhold = new ViewHolders();
			viwhold.stat = (TextView) convertview.findViewById(R.id.stat);
			viwhold.stat_tim = (TextView) convertview
					.findViewById(R.id.stat_tim);
			convertview.setTag(viwhold);
		} else {
			viwhold = (ViewHolders) convertview.getTag();
		}
		viwhold.stat.setText(FB_stat.get(position));
		viwhold.stat_tim.setText(FB_stat_tim.get(position));
		return convertview;
	}

	class ViewHolders {
		TextView stat, stat_tim;

	}

}
