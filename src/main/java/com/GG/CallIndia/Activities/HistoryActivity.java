package com.GG.CallIndia.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.GG.CallIndia.R;
import com.GG.IntCalls.Utils.DB;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the stored call history. Tapping or long-pressing an entry offers to call that number
 * again through IncallActivity.
 */
public class HistoryActivity extends ListActivity {

	
	private static final String TAG = "CallLogActivity";

	

	private ListView list; // the ListView object that acts as call log

	

	private SimpleCursorAdapter adapter;
	// SimpleCursorAdapter links the Cursor reference with the ListView
	
	

	private Cursor cursor; // call log entries from the database

	

	/**
	 * Set in onCreate from the device's date and time settings. The view binder uses them, which
	 * works because onResume, and with it populateList, runs after onCreate.
	 */
	private static DateFormat DATE_FORMAT = null;
	private static DateFormat TIME_FORMAT = null;

	/**
	 * Parallel lists filled in cursor order, so the list position passed to showCallDlg indexes
	 * all of them the same way.
	 */
	protected ArrayList<CharSequence> _numbers = new ArrayList<CharSequence>();
	protected ArrayList<CharSequence> _names = new ArrayList<CharSequence>();
	protected ArrayList<Boolean> _selected = new ArrayList<Boolean>();
	protected ArrayList<Integer> _ids = new ArrayList<Integer>();

	private DB db;

	private String _selectedNumber;

	private String _selectedName;

	private Dialog _infoDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // call superclass onCreate
		DATE_FORMAT = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
		TIME_FORMAT = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
		setContentView(R.layout.history); // set up the layout of the log
		list = getListView(); // set call log as the object
		db = new DB(getApplicationContext());
	}
	
	protected void onResume() {
		super.onResume();
		
		// Rebuilt on every resume so calls made while away show up.
		populateList();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		db.close();
	}
	
	public void clickHandler(View view) {
		try {
			switch (view.getId()) {
			case R.id.btnClearAll:
				showClearAll();
				break;
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void populateList() {
		
		// Cleared first; otherwise each resume or clear-all would append the entries again.
		_numbers.clear();
		_names.clear();
		_selected.clear();
		_ids.clear();
		
		String[] columns = new String[]{"_id", // columns of the call log entries
				
				"withnumber",
				
				"time",
			
				"length",
				
				"displayname"
			
			};
		// SimpleCursorAdapter pairs these view ids with columns by position. setViewValue ignores
		// columnIndex and reads columns by name, so the pairing only decides which three views get
		// bound.
		int[] to = new int[]{
			
				R.id.txtContactName,
				R.id.txtTime,
				R.id.txtLength
		};
		// The previous list's cursor is released before it is replaced.
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = db.historyGetLog(); // get log entries from the database, loads entries into cursor
	  
		Log.d(TAG, "cursor length: " + cursor.getCount()); // log the number of entries (debugging)
		
		// The activity now manages the cursor's lifecycle, so it is not closed here.
		startManagingCursor(cursor); // make Activity manage the Cursor
		
		// On an empty log nCount is 0 and the loop never runs.
		cursor.moveToFirst();
		int nCount = cursor.getCount();
	
		for( int i = 0; i < nCount; i++) {
			String sNumber = cursor.getString(cursor.getColumnIndex("withnumber")); 
			Integer nId = cursor.getInt(cursor.getColumnIndex("_id"));
			String sName = cursor.getString(cursor.getColumnIndex("displayname"));
				
			// The display name "500000000" is shown as "Test call", the same rule as in the binder
			// below.
			if (sName.contentEquals("500000000")) { sName = "Test call"; }
			_names.add(sName);
			_selected.add(false);
			_numbers.add(sNumber);
			_ids.add(nId);
			cursor.moveToNext();
		}
		cursor.moveToFirst();
	  
		adapter = new SimpleCursorAdapter(
		this,R.layout.history_list_item,
		cursor,
		columns,
		to
	  			); // creates a new CursorAdapter to read the SQLite database						  
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					
					//show the display name, the test number gets a readable label
					if (view.getId() == R.id.txtContactName) {
						String sName = cursor.getString(cursor.getColumnIndex("displayname"));
						String sValue = sName;
						if (sName.contentEquals("500000000")) { sValue = "Test call"; }
					
						((TextView) view).setText(sValue);
						return true;
						
					}//this will take time in seconds as a long and convert to minutes:seconds  
					else if	(view.getId() == R.id.txtLength) {
						
						long time = cursor.getLong(cursor.getColumnIndex("length")); 
						// For example, 125 s gives minutes 2 and seconds 5, shown as "02:05 min";
						// 45 s gives "45 sec".
						long minutes = time / 60; // get the minutes in call
						long seconds = time - (60 * minutes); // get the seconds in call
						
						String formattedTime = String.format("%02d:%02d min", minutes, seconds); // set time as 00:00
						
						if(minutes == 0) // this handles if the call was less than a minute
							formattedTime = String.format("%02d sec", seconds);
						
						((TextView) view).setText(formattedTime); 						
						return true;
						
					}//converts UNIX time from database to human readable format
					else if (view.getId() == R.id.txtTime) {
						
						TextView tv = (TextView) view;
						  
						// Date(long) takes milliseconds since the epoch, so "time" must be stored
						// in milliseconds.
						Date date = new Date(cursor.getLong(cursor.getColumnIndex("time")));
									
					
						tv.setText(DATE_FORMAT.format(date) + " " + TIME_FORMAT.format(date) );
						return true;
					}
					// False leaves any other view to the adapter's default binding.
					return false;
				
				}
			});
		list.setAdapter(adapter); 
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index,
							long id) {
						showCallDlg(index);
					}
			 
			   });
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int index, long id) {
					showCallDlg(index);
					
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
				
			});
			
	}
	
	
	
	protected void showCallDlg(int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Concatenating with "" turns the CharSequence into a String.
		_selectedNumber = "" + _numbers.get(index);
		_selectedName = "" + _names.get(index);
		
        builder.setTitle("Make call");
        builder.setMessage("Call  " + _names.get(index) + " ?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		callNumber();
        	}
        });
        
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		 
            public void onClick(DialogInterface dialog, int which) {
                    //just close dialog
            }
        });
        
        builder.create().show();
	}
	
	protected void showClearAll() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.mnuClearLog);
         builder.setMessage(R.string.wrnClearLog);
         // Not cancelable, so the user has to answer Yes or No before the log is wiped.
         builder.setCancelable(false);
         builder.setPositiveButton(R.string.wrnYes, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		
        		db.historyClearAll();
        		// Reloads the list so the cleared log shows as empty.
        		populateList();
        	}
         });
         builder.setNegativeButton(R.string.wrnNo, new DialogInterface.OnClickListener() {
  		 
             public void onClick(DialogInterface dialog, int which) {
                     //just close dialog
             }
         });
         builder.create().show();
    }
	
	private void callNumber() {
		Intent it = new Intent(getApplicationContext(), IncallActivity.class);
		it.putExtra("incoming", false);
		it.putExtra("name", _selectedName);
		it.putExtra("number", _selectedNumber);
		startActivity(it);
	}
}
