/*
 * Shows a searchable country list and saves the chosen country's name and id to shared preferences
 * before closing. The layout and listeners are set up only when SearchEngine.prepare calls back,
 * and that setup is posted to the UI thread. Until then the list and search field are null. Typing
 * filters the list through onSearch, and tapping a country stores both values and finishes the
 * activity.
 */
package com.telvovel.qutigerlink.country;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.db.MySharedPreferences;

public class CountryPageActivity extends Activity implements TextWatcher,GroupListView.OnItemClickListener {
	private MySharedPreferences mySharedPreferences;
	private CountryListView listView;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SearchEngine.prepare(this, new Runnable() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setContentView(R.layout.country_list_page);
						listView = (CountryListView) findViewById(R.id.clCountry);
						editText = (EditText) findViewById(R.id.et_put_identify);
						
						listView.setOnItemClickListener(CountryPageActivity.this);
						editText.addTextChangedListener(CountryPageActivity.this);
					}
				});
			}
		});
		mySharedPreferences = MySharedPreferences.getInstance(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The whole input is lowercased before searching, so onSearch only ever receives lowercase
		// keywords.
		String keyword = s.toString().toLowerCase();
		listView.onSearch(keyword);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(GroupListView parent, View view, int groupPosition,
			int childPosition) {
		String countryDetail[];
		// A negative child position is ignored and the page stays open. Only a child row saves a
		// country.
		if (childPosition >= 0) {
			countryDetail = listView.getCountry(groupPosition, childPosition);
			// Element 1 of the detail array is stored as the id and element 0 as the name,
			// matching the order of the comma-split resource entries.
			mySharedPreferences.setStringValue("countryId", countryDetail[1]);
			mySharedPreferences.setStringValue("countryName", countryDetail[0]);
			finish();
		}
	}
	
}
