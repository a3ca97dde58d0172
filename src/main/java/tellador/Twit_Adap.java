package tellador;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// SKELETON: to be written
public class Twit_Adap extends BaseAdapter {
	public Twit_Adap(Context c, ArrayList<String> feeds, ArrayList<String> feedname, ArrayList<String> feedtime, ArrayList<String> feedimage) {}
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public View getView(int p, View v, ViewGroup g) { return null; }
}
