/*
 * Builds paths under the external storage root for recordings and a log file. getStorageSubFolder
 * creates the sanitized subfolder when the root is writable and returns null otherwise. The name
 * builders turn that null into an empty string, so callers must check for "" before using the
 * result.
 */
package com.lanbedex.utils;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.util.Date;

public class FileUtils {
	private static final String TAG = "FileUtils";
	/**
	 * Only wraps the path and logs it; nothing is created on disk.
	 */
	public static File getRecordFile(String filename) {
		File out = new File(filename); 
		Log.d(TAG,  "Out dir "+out.getAbsolutePath());
		return out;
	}

	public static String getRecordFileName(String dir_name, String caller) {
		File dir = getStorageSubFolder(dir_name);
		if (dir != null) {
			Date date=new Date();

			// Yields folder/caller_MM-dd-yy_kkmmss.wav, with the caller sanitized and a 24-hour
			// time. Two recordings for the same caller within the same second get the same name.
			return dir.getAbsoluteFile()+File.separator+ sanitizeForFile(caller) + "_"+
					DateFormat.format("MM-dd-yy_kkmmss", date)+".wav";
		} else {
			return "";  
		}		
	}


	public static String getLogFileName() {
		File dir = getStorageSubFolder("CallRecorder");
		if (dir != null) {
			return dir.getAbsoluteFile()+File.separator +"log.txt";
		} else {
			return "";
		}

	}

	public static File getStorageSubFolder(String subFolderName) {
		File out = null;
		File root = Environment.getExternalStorageDirectory();

		// When the root isn't writable, no folder is created or returned, whatever media state is
		// logged below.
		if (root.canWrite()){
			out = new File(root.getAbsolutePath() +File.separator + sanitizeForFile(subFolderName));

			if (!out.exists()) {
				out.mkdirs();
				Log.d(TAG,  "Create directory "+out.getAbsolutePath());
			}			
		} else {
			String state = Environment.getExternalStorageState();
			Log.d(TAG,  "getExternalStorageState state is "+state);
			if( Environment.MEDIA_MOUNTED.equals(state) ||
					Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) )
			{
			}
		}	

		return out;
	}	

	public static String sanitizeForFile(String s) {
		// Replaces dots, backslashes, angle brackets, colons, semicolons, spaces, double and
		// single quotes, and asterisks with underscores, so "a.b c" becomes "a_b_c". Forward
		// slashes are kept.
		return s.replaceAll("[\\.\\\\<>:; \"'\\*]", "_");
	}
}
