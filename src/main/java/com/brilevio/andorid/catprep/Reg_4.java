/*
 * Collects the city, state, zip code and country for one registration step, stores them in static
 * fields on Constants, and then opens Reg_5. The country box suggests names from a fixed list.
 * Picking a suggestion sets count_check, any later edit clears it, and Next continues only while
 * it is set. Launched with an "edit" extra, the screen prefills its fields from Constants and
 * passes the extra on to Reg_5. Skip clears the city, state and zip values and moves on without
 * checking anything.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;

import java.util.ArrayList;

public class Reg_4 extends Activity {
	EditText edt_city, edt_state, edt_zip;
	AutoCompleteTextView auto_country;
	CustomTextView txt_skip;
	/**
	 * Suggestion source for auto_country. Index 0 is a placeholder entry, which the item-click
	 * listener never accepts as a valid pick.
	 */
	ArrayList<String> country_list = new ArrayList<String>();
	/**
	 * Holds 1 only while the country text is exactly a suggestion other than the placeholder,
	 * picked from the dropdown; any later edit sets it back to 0. Next refuses to continue unless
	 * it is 1, so a typed name that matches a list entry still has to be picked.
	 */
	int count_check = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_4);
		ImageView img_reg_next = (ImageView) findViewById(R.id.img_reg_next);
		ImageView img_reg_back = (ImageView) findViewById(R.id.img_reg_back);
		edt_city = (EditText) findViewById(R.id.edt_city);
		edt_state = (EditText) findViewById(R.id.edt_state);
		edt_zip = (EditText) findViewById(R.id.edt_zip);
		auto_country = (AutoCompleteTextView) findViewById(R.id.auto_country);
		txt_skip = (CustomTextView) findViewById(R.id.txt_skip);

		// The placeholder is added first so that it stays at index 0, the position the item-click
		// listener compares against.
		country_list.add("--Select country--");
		country_list.add("Afghanistan");
		country_list.add("Albania");
		country_list.add("Algeria");
		country_list.add("American Samoa");
		country_list.add("Andorra");
		country_list.add("Angola");
		country_list.add("Anguilla");
		country_list.add("Antarctica");
		country_list.add("Antigua and Barbuda");
		country_list.add("Argentina");
		country_list.add("Armenia");
		country_list.add("Aruba");
		country_list.add("Australia");
		country_list.add("Austria");
		country_list.add("Azerbaijan");
		country_list.add("Bahrain");
		country_list.add("Bangladesh");
		country_list.add("Barbados");
		country_list.add("Belarus");
		country_list.add("Belgium");
		country_list.add("Belize");
		country_list.add("Benin");
		country_list.add("Bermuda");
		country_list.add("Bhutan");
		country_list.add("Bolivia");
		country_list.add("Bosnia and Herzegovina");
		country_list.add("Botswana");
		country_list.add("Bouvet Island");
		country_list.add("Brazil");
		country_list.add("British Indian Ocean Territory");
		country_list.add("British Virgin Islands");
		country_list.add("Brunei");
		country_list.add("Bulgaria");
		country_list.add("Burkina Faso");
		country_list.add("Burundi");
		country_list.add("Cambodia");
		country_list.add("Cameroon");
		country_list.add("Canada");
		country_list.add("Cape Verde");
		country_list.add("Cayman Islands");
		country_list.add("Central African Republic");
		country_list.add("Chad");
		country_list.add("Chile");
		country_list.add("China");
		country_list.add("Christmas Island");
		country_list.add("Cocos (Keeling Islands");
		country_list.add("Colombia");
		country_list.add("Comoros");
		country_list.add("Congo");
		country_list.add("Cook Islands");
		country_list.add("Costa Rica");
		country_list.add("Cote d'Ivoire");
		country_list.add("Croatia");
		country_list.add("Cuba");
		country_list.add("Cyprus");
		country_list.add("Czech Republic");
		country_list.add("Democratic Republic of the Congo");
		country_list.add("Denmark");
		country_list.add("Djibouti");
		country_list.add("Dominica");
		country_list.add("Dominican Republic");
		country_list.add("East Timor");
		country_list.add("Ecuador");
		country_list.add("Egypt");
		country_list.add("El Salvador");
		country_list.add("Equatorial Guinea");
		country_list.add("Eritrea");
		country_list.add("Estonia");
		country_list.add("Ethiopia");
		country_list.add("Faeroe Islands");
		country_list.add("Falkland Islands");
		country_list.add("Fiji");
		country_list.add("Finland");
		country_list.add("Former Yugoslav Republic of Macedonia");
		country_list.add("France");
		country_list.add("French Guiana");
		country_list.add("French Polynesia");
		country_list.add("French Southern Territories");
		country_list.add("Gabon");
		country_list.add("Georgia");
		country_list.add("Germany");
		country_list.add("Ghana");
		country_list.add("Gibraltar");
		country_list.add("Greece");
		country_list.add("Greenland");
		country_list.add("Grenada");
		country_list.add("Guadeloupe");
		country_list.add("Guam");
		country_list.add("Guatemala");
		country_list.add("Guinea");
		country_list.add("Guinea-Bissau");
		country_list.add("Guyana");
		country_list.add("Haiti");
		country_list.add("Heard Island and McDonald Islands");
		country_list.add("Honduras");
		country_list.add("Hong Kong");
		country_list.add("Hungary");
		country_list.add("Iceland");
		country_list.add("India");
		country_list.add("Indonesia");
		country_list.add("Iran");
		country_list.add("Iraq");
		country_list.add("Ireland");
		country_list.add("Israel");
		country_list.add("Italy");
		country_list.add("Jamaica");
		country_list.add("Japan");
		country_list.add("Jordan");
		country_list.add("Kazakhstan");
		country_list.add("Kenya");
		country_list.add("Kiribati");
		country_list.add("Kuwait");
		country_list.add("Kyrgyzstan");
		country_list.add("Laos");
		country_list.add("Latvia");
		country_list.add("Lebanon");
		country_list.add("Lesotho");
		country_list.add("Liberia");
		country_list.add("Libya");
		country_list.add("Liechtenstein");
		country_list.add("Lithuania");
		country_list.add("Luxembourg");
		country_list.add("Macau");
		country_list.add("Madagascar");
		country_list.add("Malawi");
		country_list.add("Malaysia");
		country_list.add("Maldives");
		country_list.add("Mali");
		country_list.add("Malta");
		country_list.add("Marshall Islands");
		country_list.add("Martinique");
		country_list.add("Mauritania");
		country_list.add("Mauritius");
		country_list.add("Mayotte");
		country_list.add("Mexico");
		country_list.add("Micronesia");
		country_list.add("Moldova");
		country_list.add("Monaco");
		country_list.add("Mongolia");
		country_list.add("Montserrat");
		country_list.add("Morocco");
		country_list.add("Mozambique");
		country_list.add("Myanmar");
		country_list.add("Namibia");
		country_list.add("Nauru");
		country_list.add("Nepal");
		country_list.add("Netherlands");
		country_list.add("Netherlands Antilles");
		country_list.add("New Caledonia");
		country_list.add("New Zealand");
		country_list.add("Nicaragua");
		country_list.add("Niger");
		country_list.add("Nigeria");
		country_list.add("Niue");
		country_list.add("Norfolk Island");
		country_list.add("North Korea");
		country_list.add("Northern Marianas");
		country_list.add("Norway");
		country_list.add("Oman");
		country_list.add("Pakistan");
		country_list.add("Palau");
		country_list.add("Panama");
		country_list.add("Papua New Guinea");
		country_list.add("Paraguay");
		country_list.add("Peru");
		country_list.add("Philippines");
		country_list.add("Pitcairn Islands");
		country_list.add("Poland");
		country_list.add("Portugal");
		country_list.add("Puerto Rico");
		country_list.add("Qatar");
		country_list.add("Reunion");
		country_list.add("Romania");
		country_list.add("Russia");
		country_list.add("Rwanda");
		country_list.add("Sqo Tome and Principe");
		country_list.add("Saint Helena");
		country_list.add("Saint Kitts and Nevis");
		country_list.add("Saint Lucia");
		country_list.add("Saint Pierre and Miquelon");
		country_list.add("Saint Vincent and the Grenadines");
		country_list.add("Samoa");
		country_list.add("San Marino");
		country_list.add("Saudi Arabia");
		country_list.add("Senegal");
		country_list.add("Seychelles");
		country_list.add("Sierra Leone");
		country_list.add("Singapore");
		country_list.add("Slovakia");
		country_list.add("Slovenia");
		country_list.add("Solomon Islands");
		country_list.add("Somalia");
		country_list.add("South Africa");
		country_list.add("South Georgia and the South Sandwich Islands");
		country_list.add("South Korea");
		country_list.add("Spain");
		country_list.add("Sri Lanka");
		country_list.add("Sudan");
		country_list.add("Suriname");
		country_list.add("Svalbard and Jan Mayen");
		country_list.add("Swaziland");
		country_list.add("Sweden");
		country_list.add("Switzerland");
		country_list.add("Syria");
		country_list.add("Taiwan");
		country_list.add("Tajikistan");
		country_list.add("Tanzania");
		country_list.add("Thailand");
		country_list.add("The Bahamas");
		country_list.add("The Gambia");
		country_list.add("Togo");
		country_list.add("Tokelau");
		country_list.add("Tonga");
		country_list.add("Trinidad and Tobago");
		country_list.add("Tunisia");
		country_list.add("Turkey");
		country_list.add("Turkmenistan");
		country_list.add("Turks and Caicos Islands");
		country_list.add("Tuvalu");
		country_list.add("Virgin Islands");
		country_list.add("Uganda");
		country_list.add("Ukraine");
		country_list.add("United Arab Emirates");
		country_list.add("United Kingdom");
		country_list.add("United States");
		country_list.add("United States Minor Outlying Islands");
		country_list.add("Uruguay");
		country_list.add("Uzbekistan");
		country_list.add("Vanuatu");
		country_list.add("Vatican City");
		country_list.add("Venezuela");
		country_list.add("Vietnam");
		country_list.add("Wallis and Futuna");
		country_list.add("Western Sahara");
		country_list.add("Yemen");
		country_list.add("Yugoslavia");
		country_list.add("Zambia");
		country_list.add("Zimbabwe");

		// Suggestions appear after a single typed character; for example, typing "ch" offers Chad,
		// Chile, China and Christmas Island.
		auto_country.setThreshold(1);

		// The saved country is restored before the text watcher is attached, and count_check
		// starts at 0, so the user must pick a restored country from the dropdown again before
		// Next accepts it.
		if (getIntent().hasExtra("edit")) {
			edt_city.setText(Constants.City);
			edt_state.setText(Constants.State);
			edt_zip.setText(Constants.ZipCode);
			auto_country.setText(Constants.Country);

		}
		auto_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int index,
					long arg3) {
				// Picking a suggestion replaces the text before this listener runs. The text
				// watcher's reset to 0 therefore happens first, and this value is what remains:
				// 1, or 0 for the placeholder entry.
				count_check = country_list.get(0).equals(av.getItemAtPosition(index)) ? 0 : 1;
			}
		});
		// The anonymous subclass adds nothing, so this works as a plain ArrayAdapter: one-line
		// dropdown rows, filtered by the adapter's default prefix filter over country_list.
		ArrayAdapter<String> country_ada = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, country_list) {

		};
		auto_country.setAdapter(country_ada);

		// Typing after a suggestion was picked invalidates the country choice
		auto_country.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Every change clears the flag, even one that leaves the text equal to a list
				// entry. For example, a user picks "India", deletes the final "a" and types it
				// again; the flag stays 0 and Next shows the country message.
				count_check = 0;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		
		img_reg_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// back() sets the reverse slide, and finish() then closes this screen and returns
				// to the previous step.
				back();
				finish();
			}
		});

		img_reg_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The country is checked here only for non-empty text. Whether it was picked from
				// the list is tested separately below, so the two failures show different
				// messages.
				if (auto_country.getText().length() == 0
						|| edt_state.getText().toString().length() == 0
						|| edt_zip.getText().toString().length() == 0
						|| edt_city.getText().toString().length() == 0) {

					Toast.makeText(Reg_4.this, "Please Enter All fields", 5)
							.show();
				} else {
					// City, zip and state are saved as soon as all four fields are non-empty, even
					// when the country check below then fails and the screen stays open.
					Constants.City = edt_city.getText().toString();
					Constants.ZipCode = edt_zip.getText().toString();
					Constants.State = edt_state.getText().toString();

					if (count_check == 1) {
						// The country is copied only after a valid pick, so Constants.Country
						// keeps its earlier value whenever the check fails.
						Constants.Country = auto_country.getText().toString();
						// The edit extra is passed on so that Reg_5 also prefills its fields from
						// Constants; without the extra, Reg_5 leaves them unfilled.
						if (getIntent().hasExtra("edit")) {
							startActivity(new Intent(Reg_4.this,
									Reg_5.class).putExtra("edit", "edit"));
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						} else {
							startActivity(new Intent(Reg_4.this,
									Reg_5.class));
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					} else {
						Toast.makeText(Reg_4.this,
								"Please Select Valid Country", 5).show();
					}
				}
			}
		});

		txt_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Skip clears city, zip and state but leaves Constants.Country as it is. It opens
				// Reg_5 without the edit extra and does not finish this screen.
				Constants.City = "";
				Constants.ZipCode = "";
				Constants.State = "";
				startActivity(new Intent(Reg_4.this, Reg_5.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Closes this screen and applies the reverse slide; super.onBackPressed() then runs the
		// default back handling.
		finish();
		back();
		super.onBackPressed();
	}

	/**
	 * Sets the left-to-right slide used when leaving this step backward. Both callers pair it with
	 * finish() so that it applies to the closing transition.
	 */
	public void back() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
