package com.lanbedex.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read-only lookup of number format rules from a prebuilt SQLite file shipped in assets. onCreate
 * and onUpgrade are empty because the schema comes with the copied file.
 */
public class NumberFormatDB extends SQLiteOpenHelper{
	public static class FormatRuleColumn{
		public static final String COUNTRY = "country" ;
		public static final String PREFIX = "prefix" ;
		public static final String INTL_CODE = "intl_code" ;
		public static final String NATIONAL_CODE = "national_code" ;
		public static final String ALLOW_ZERO = "allow_zero" ;
		public static final String MIN_LEN = "min_len" ;
		public static final String MAX_LEN = "max_len" ;


	}

	/**
	 * Fixed absolute path. The check, the copy and the open all use DB_PATH + DB_NAME + ".sql".
	 */
	private static String DB_PATH = "/data/data/com.GG.CallIndia/databases/";
	private static String DB_NAME = "format_rules";
	private final Context myContext;
	private SQLiteDatabase myDataBase; 
	private static final String TABLE_FORMAT_RULES = "format_rules";

	public NumberFormatDB(Context context) {
		// The helper's own database is named without ".sql", so it is a separate file from the
		// copied one.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	/**
	 * Call before openDataBase. The asset is copied only when the target cannot be opened, and an
	 * existing file is never overwritten.
	 */
	public void createDataBase() throws IOException{

		boolean dbExist = checkDataBase();

		if(dbExist){
			//do nothing - database already exist
		}else{

			// Creates the helper's empty database in the app's databases directory, so that
			// directory exists before the copy writes into it.
			this.getReadableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {
				Log.e("DB", e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * Any file that opens read-only counts as present. An SQLiteException is treated as missing.
	 */
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		try{
			String myPath = DB_PATH + DB_NAME + ".sql";
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){
			//database does't exist yet.
		}

		if(checkDB != null){
			checkDB.close();
		}

		return checkDB != null;
	
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException{

		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open("db/" +DB_NAME + ".sql");

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME + ".sql";

		OutputStream myOutput = null;
		try {
			//Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);

			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Stops at end of stream (-1), and also on a zero-length read.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		} finally {
			//Close the streams, also when the copy fails
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}

	}

	/**
	 * Must follow createDataBase. Until it runs, getFormatRule has no database and returns null.
	 */
	public void openDataBase() throws SQLiteException{

		//Open the database
		String myPath = DB_PATH + DB_NAME + ".sql";
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

		// Closes the opened copy as well as the helper's own database.
		if(myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}  

	/**
	 * 
	 * @return the format rule (which country the code belongs to and how to format that number) for the given prefix, or null
	 */
	public  NumberFormatRule getFormatRule(long prefix){

		Cursor cursor = null;
		try {
			// prefix is a long, so the concatenated WHERE clause holds only digits. Only the first
			// matching row is used.
			cursor = myDataBase.query(TABLE_FORMAT_RULES, new String[] {
					"_ROWID_ AS " + "_id", 
					FormatRuleColumn.COUNTRY, 
					FormatRuleColumn.INTL_CODE,
					FormatRuleColumn.NATIONAL_CODE,
					FormatRuleColumn.ALLOW_ZERO,
					FormatRuleColumn.MIN_LEN,
					FormatRuleColumn.MAX_LEN,
			}, FormatRuleColumn.PREFIX+"="+prefix, null, null, null, null);

			
			if (cursor.moveToFirst()){
				String country = cursor.getString(cursor.getColumnIndex(FormatRuleColumn.COUNTRY));
				String all_intl_code = cursor.getString(cursor.getColumnIndex(FormatRuleColumn.INTL_CODE));
				
				// intl_code holds a comma list, e.g. "00,011" gives two international prefixes.
				String intl_codes[] = all_intl_code.split(",");
				
				String nationalCode = cursor.getString(cursor.getColumnIndex(FormatRuleColumn.NATIONAL_CODE));
				// Only the value 1 means true; any other number is false.
				boolean allow_zero = cursor.getInt(cursor.getColumnIndex(FormatRuleColumn.ALLOW_ZERO)) == 1;
				int min_len = cursor.getInt(cursor.getColumnIndex(FormatRuleColumn.MIN_LEN));
				int max_len = cursor.getInt(cursor.getColumnIndex(FormatRuleColumn.MAX_LEN));

				NumberFormatRule rule = new NumberFormatRule(country, prefix, min_len, max_len, allow_zero, nationalCode);
				for (int n = 0; n < intl_codes.length; n++)
				{
					String intlCode = intl_codes[n];
					rule.getIntlPrefixes().add(intlCode);
				}				
				cursor.close();
				
				return rule;
			}					
			else{
				cursor.close();
				return null;
			}
				

		} catch (Exception e) {
			Log.d("tagvc", e.getMessage());
			if (cursor != null)
				cursor.close();
			// Any error, as well as no matching row, yields null.
			return null;
		}
	}

}
