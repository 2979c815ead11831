/*
 * Lists the countries whose show flag is 1, each with its name, a "+" prefix and a flag image from
 * the assets. displayList builds one map per country, binds it through a SimpleAdapter with a
 * custom binder for the flag, and a tap stores that country's name and prefix in DB, then closes
 * the screen.
 */
package com.GG.CallIndia.Activities;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.GG.CallIndia.R;
import com.GG.IntCalls.Utils.DB;
import com.lanbedex.utils.CountryCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountriesActivity extends ListActivity
{
	/**
	 * Rows in display order; the click listener reads the tapped position from this list, not from
	 * the full country code list.
	 */
	private List<HashMap<String, String>> _countriesList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countries);

		displayList();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	protected void displayList()
	{
		_countriesList = new ArrayList<HashMap<String, String>>();

		CountryCode cc;
		SipClientApplication app = (SipClientApplication) getApplication();

		// Indexes into the application's country code list, keeping only countries whose show flag
		// is 1.
		for (int i = 0; i < app._phoneUtil.getCountryCodes().size(); i++)
		{
			cc = app._phoneUtil.getCountryCodes().get(i);

			if(cc.getShow() != 1)
				continue;
			
			// Keys must match the from array given to SimpleAdapter below.
			HashMap<String, String> dic = new HashMap<String, String>();

			dic.put("country", cc.getCountryName());
			// The prefix is shown with a leading plus, for example 91 becomes "+91".
			dic.put("prefix", "+"+cc.getPrefix());
			dic.put("iso", cc.getIso());

			_countriesList.add(dic);
		}

		SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
			 
		     // This method is where we decide for each view if regular binding should be applied or not.
		     // Return true if you applied custom binding to current view, false to use regular
		     // binding. 
			@Override
		     public boolean setViewValue(View view, Object data, String textRepresentation) {
		 
		         // Only the flag view gets custom binding; the iso value becomes a lowercase asset
		         // path, so "IN" loads "Flags/in.png".
		         if (view.getId() == R.id.imgCountry) {
		 
		        	String country_iso = ((String) data).toLowerCase();
		        	String path = String.format("Flags/%s.png", country_iso);
		        	InputStream ims = null;
		 
		             try {
		     			// A missing asset leaves ims null; decodeStream then returns null, so the
		     			// image is cleared rather than failing.
		     			ims = CountriesActivity.this.getResources().getAssets().open(path);
		             } catch (IOException e) {
		             }
		 
		             Bitmap bitmap = BitmapFactory.decodeStream(ims);
		             if (ims != null) {
		                 try {
		                     ims.close();
		                 } catch (IOException e) {
		                 }
		             }
		 
		             ImageView iv = (ImageView) view;
		             iv.setImageBitmap(bitmap);
		 
		            return true;
		         }
		 
		         // Returning false lets SimpleAdapter set the name and prefix text itself.
		         return false;
		     }
		 
		};
		
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), _countriesList, R.layout.countries_item, 
				 													new String[] { "country", "prefix", "iso" }, 
				 													new int[] { R.id.txtCountry, R.id.txtPrefix, R.id.imgCountry });
		
		adapter.setViewBinder(binder);
				
		final ListView lv = getListView();
			
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				SipClientApplication app = (SipClientApplication) CountriesActivity.this.getApplication();

				HashMap<String, String> dic = _countriesList.get(position);
				String country = dic.get("country");
				// Looks the country up again by name so the stored values come from the full
				// country code record.
				CountryCode cc = app._phoneUtil.getCountryByName(country);

				// Selected name and prefix go to DB under SelCountry and SelPrefix.
				DB db = new DB(CountriesActivity.this.getApplicationContext());

				db.putString("SelCountry", cc.getCountryName());
				db.putString("SelPrefix", cc.getPrefix());
								
                finish();
				
			}
		});

		lv.setAdapter(adapter);

	}

}
