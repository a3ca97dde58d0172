/*
 * Shows the groups a user can buy and passes a Buy on to the store. onCreate records the screen
 * view, reads the saved profile if needed, wires back and settings, and starts Group_Async with
 * the user and session ids. Group_Async fetches the list off the UI thread, fills three parallel
 * lists whose index i describes one group, and only then installs Cart_Adapter over them. A row's
 * Buy calls buy with the row position, which reads that same index from the lists, passes the
 * group id to BillingStandIn and writes the store's answer to the status line.
 */
package com.brilevio.andorid.utils.inapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevio.andorid.catprep.MainActivity;
import com.brilevio.andorid.catprep.R;
import com.brilevio.andorid.catprep.settings;
import com.brilevio.andorid.utils.Constants;
import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingStandIn;

/**
 * The market place: lists the purchase groups (PaperSet.svc/GetGroupPurchase) the user can buy,
 * and a Buy on a row asks the store to charge for that group. The store's answer is shown in the
 * status line; an unpaid purchase unlocks nothing.
 */
public class CartActivity extends Activity {

	/**
	 * These three lists stay in step: each JSON entry appends to all three in one pass, so index i
	 * names one group in each.
	 */
	ArrayList<String> CategoryName = new ArrayList<String>();
	ArrayList<String> SubCategoryName = new ArrayList<String>();
	ArrayList<String> SubCategoryID = new ArrayList<String>();
	ListView lst_cart;
	TextView txt_status;
	Tracker t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);
		t = ((AnalyticsTracker) getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("MarketPlace");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (Constants.uid == "0")
			Constants.Read(this);

		lst_cart = (ListView) findViewById(R.id.cart_list);
		txt_status = (TextView) findViewById(R.id.cart_status);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts MainActivity explicitly before finishing, so leaving always lands on home
				// with a left slide rather than on whatever screen was below.
				back();
				finish();
			}
		});
		img_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder().setCategory("MarketPlace").setAction("Click").setLabel("Settings").build());
				startActivity(new Intent(CartActivity.this, settings.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		// Exam is fixed at CAT; the user and session ids are taken as they stand after the profile
		// read above.
		new Group_Async().execute(Constants.url + "PaperSet.svc/GetGroupPurchase?Exam=CAT&UserID="
				+ Constants.uid + "&SessionId=" + Constants.sid);
	}

	class Group_Async extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CartActivity.this);
			pDialog.setMessage("Loading...");
			// The user can dismiss the dialog with back while the fetch goes on, which is why
			// onPostExecute checks isShowing before dismissing.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			// getJSONString turns any failure into "", so errors reach onPostExecute as empty
			// text.
			return Utils.getJSONString(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// An empty answer shows a toast and leaves the list without an adapter.
			if (result == null || result.length() == 0) {
				Toast.makeText(CartActivity.this, "No Services", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				// E.g.
				// {"GetGroupPurchaseResult":[{"CategoryName":"Quant","SubCategoryName":"Algebra","SubCategoryID":"7"}]}
				// adds one row showing Quant / Algebra whose Buy sends "7". A parse error ends the
				// loop, but the adapter below is still installed over whatever was added.
				JSONArray array = new JSONObject(result).getJSONArray("GetGroupPurchaseResult");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = array.getJSONObject(i);
					CategoryName.add(ob.getString("CategoryName"));
					SubCategoryName.add(ob.getString("SubCategoryName"));
					SubCategoryID.add(ob.getString("SubCategoryID"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter is set only after the lists are filled; its count follows
			// SubCategoryName.
			lst_cart.setAdapter(new Cart_Adapter());
		}
	}

	class Cart_Adapter extends ArrayAdapter<String> {
		Cart_Adapter() {
			// Backing the adapter with SubCategoryName makes getCount the number of groups.
			super(CartActivity.this, R.layout.cart_row, SubCategoryName);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A fresh row is inflated every time, ignoring the recycled view, so each row's Buy
			// listener is bound to its own position.
			View row = getLayoutInflater().inflate(R.layout.cart_row, parent, false);
			((TextView) row.findViewById(R.id.cart_category)).setText(CategoryName.get(position));
			((TextView) row.findViewById(R.id.cart_group)).setText(SubCategoryName.get(position));
			((Button) row.findViewById(R.id.cart_buy)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The captured position indexes all three lists inside buy.
					buy(position);
				}
			});
			return row;
		}
	}

	/** Asks the store to charge for the group at position and shows its answer. */
	void buy(final int position) {
		t.send(new HitBuilders.EventBuilder().setCategory("MarketPlace").setAction("Buy").setLabel(SubCategoryName.get(position)).build());
		txt_status.setText("Asking the store to charge for " + SubCategoryName.get(position) + "...");
		// The store is given the group's SubCategoryID as product id; the callback reports that id
		// and whether it was paid.
		BillingStandIn.purchase(SubCategoryID.get(position), new BillingStandIn.OnPurchaseFinished() {
			@Override
			public void onPurchaseFinished(String productId, boolean paid) {
				Log.v("CartActivity", "purchase " + productId + " paid:" + paid);
				// Either way only the status text changes; nothing is unlocked here.
				if (paid) {
					txt_status.setText("Payment received for " + SubCategoryName.get(position) + ".");
				} else {
					txt_status.setText("The purchase of " + SubCategoryName.get(position)
							+ " did not go through. Nothing was unlocked.");
				}
			}
		});
	}

	public void back() {
		startActivity(new Intent(CartActivity.this, MainActivity.class));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onStop() {
		// Paired with reportActivityStart in onStart so analytics sees when the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
}
