/*
 * Collects the exam year, the degree of interest and the country of interest, stores them in
 * static fields on Constants, and opens Reg_6. A spinner offers four fixed degree choices. With an
 * "edit" extra, the three fields are prefilled from Constants. Skip clears all three values and
 * moves on.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;

import java.util.ArrayList;

public class Reg_5 extends Activity {
	EditText edt_year, edt_count_int;
	Spinner spin_deg;
	ArrayList<String> deg_arr = new ArrayList<String>();
	ArrayAdapter<String> deg_adap;
	CustomTextView txt_skip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_5);

		ImageView img_reg_next = (ImageView) findViewById(R.id.img_reg_next);
		ImageView img_reg_back = (ImageView) findViewById(R.id.img_reg_back);
		edt_year = (EditText) findViewById(R.id.edt_ex_yr);
		spin_deg = (Spinner) findViewById(R.id.spin_deg_interest);
		edt_count_int = (EditText) findViewById(R.id.edt_country_inter);
		txt_skip = (CustomTextView) findViewById(R.id.txt_skip);

		deg_arr.add("UG");
		deg_arr.add("PG");
		deg_arr.add("CERTIFICATION");
		deg_arr.add("DIPLOMA");

		// Each call inflates a new row with a centred hint and passes it to super.getView as the
		// view to reuse. The base adapter then fills in the degree text, so the hint shows only
		// when that text is empty.
		deg_adap = new ArrayAdapter<String>(Reg_5.this,
				android.R.layout.simple_spinner_dropdown_item,
				android.R.id.text1, deg_arr) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = View.inflate(Reg_5.this,
						android.R.layout.simple_spinner_dropdown_item, null);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setHint("Degree Interested In");
				tv.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);

				return super.getView(position, v, parent);
			}
		};

		spin_deg.setAdapter(deg_adap);

		if (getIntent().hasExtra("edit")) {

			edt_year.setText(Constants.ExamYear);
			// The saved degree is selected only if it matches one of the four entries; otherwise
			// the spinner keeps its first entry, UG.
			if (deg_arr.contains(Constants.DegreeInterested)) {
				spin_deg.setSelection(deg_arr
						.indexOf(Constants.DegreeInterested));
			}
			edt_count_int.setText(Constants.CountryInterested);
		}

		img_reg_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		img_reg_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// All three values must be non-empty before any of them is saved, so a failed
				// check leaves Constants unchanged.
				if (edt_count_int.getText().toString().length() == 0
						|| spin_deg.getSelectedItem().toString().length() == 0
						|| edt_year.getText().toString().length() == 0) {
					Toast.makeText(Reg_5.this, "Please Enter All Fields", 5)
							.show();
				} else {
					Constants.CountryInterested = edt_count_int.getText()
							.toString();
					Constants.ExamYear = edt_year.getText().toString();
					Constants.DegreeInterested = spin_deg.getSelectedItem()
							.toString();

					// Next always passes an edit extra to Reg_6, while Skip below passes none.
					startActivity(new Intent(Reg_5.this, Reg_6.class).putExtra(
							"edit", "1"));
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});

		txt_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Skip clears all three values and opens Reg_6 without overriding the slide
				// animation or finishing this screen.
				Constants.CountryInterested = "";
				Constants.ExamYear = "";
				Constants.DegreeInterested = "";
				startActivity(new Intent(Reg_5.this, Reg_6.class));
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Sets the reverse slide before finishing; super.onBackPressed() then runs the default
		// back handling.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
		super.onBackPressed();
	}
}
