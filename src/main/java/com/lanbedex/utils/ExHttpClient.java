package com.lanbedex.utils;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The client ServerApi posts with: the same 20-second connect and read limits as
 * ServerApi.getInputStream.
 */
public class ExHttpClient extends DefaultHttpClient {
	public ExHttpClient(Context context) {
		super();
		HttpParams params = getParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
	}
}
