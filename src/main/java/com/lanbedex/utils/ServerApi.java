/*
 * Collects the server endpoint addresses and result codes, and offers blocking and background ways
 * to fetch from those endpoints. The blocking helpers open the URL through getInputStream and read
 * the body in one of three ways: as the texts of its <string> elements, as UTF-8 text, or as raw
 * bytes copied to a stream. On any failure they return null or false. Each async wrapper starts a
 * new thread named "ServerAccess Thread" and reports through IFutureCallback with the caller's
 * request code, so callbacks run off the calling thread. GetErrorText maps server result codes to
 * messages, and two further helpers check the active network and resolve a host name.
 */
package com.lanbedex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServerApi {

	public static final String TAG = "ServerAccess";
	public static final String VERSION = "4";
	public static final String  INIT_URL= "https://reg.voiceapp.example/callindia/init2.php"; 
	public static final String  CHECK_USER_EXISTS_URL= "https://reg.voiceapp.example/callindia/check_user_exists.php"; 
	public static final String  CHANGE_NUMBER_URL= "https://reg.voiceapp.example/callindia/change_num.php"; 

	public static final String  PRICES_URL= "http://reg.voiceapp.example/callindia/rats.php"; 
	public static final String  COUNTRYCODE_URL= "http://reg.voiceapp.example/sipbilling1/getcountry.php"; 

	public static final String  NEW_USER_URL= 	"https://reg.voiceapp.example/callindia/new_user.php";
	
	public static final String  ERR_CALL_URL= 	"https://reg.voiceapp.example/callindia/errorcall.php"; 
	public static final String  VER_UPDATE_URL= 	"https://reg.voiceapp.example/callindia/verupdate.php"; 
	public static final String  UPDATE_EMAIL_URL= 	"https://reg.voiceapp.example/callindia/update_email.php"; 
	public static final String  RECHARGE_URL= "https://reg.voiceapp.example/callindia/billing_recharge_a.php"; 
	public static final String  GET_BALANCE_URL= "http://reg.voiceapp.example/callindia/get_balance.php"; 
	
	public static final String  FAQ_URL= "http://www.voiceapp.example/callindia/app_help/faq.php"; 
	public static final String  TUTORIAL_URL= "http://www.voiceapp.example/callindia/app_help/about.php";
	public static final String  EARN_URL= "http://www.voiceapp.example/app_help/earn_lanbedex.php";
	public static final String  TERMS_URL= "http://www.voiceapp.example/callindia/terms_app.html";
	
	public static final String NUM_FORMAT_TABLE_URL = "https://reg.voiceapp.example/sipbilling1/numformat/"; 
	public static final String  BLOCK_ANI_URL = "https://reg.voiceapp.example/callindia/block_ani.php"; 
	
	/**
	 * Every async failure in this class is reported with this code, whatever the cause.
	 */
	public static final int ERR_SETTING = -1;
	public static final int SUCCESS_CODE = 0;

	/**
	 * Codes 1 to 10 are the ones GetErrorText turns into user-facing messages.
	 */
	public static final int ERR_INCORRECT_NUMBER= 1;
	public static final int ERR_USER_DOESNT_EXIST= 2;
	public static final int ERR_USER_ALREADY_EXISTS= 3;
	public static final int ERR_DB_ADD= 4;
	public static final int ERR_SIP= 5;
	public static final int ERR_BILLING= 6;
	public static final int ERR_UPDATE_EMAIL= 7;
	public static final int ERR_PWD = 8;
	public static final int ERR_CREDIT = 9;
	public static final int ERR_UDID = 10;
	
	/**
	 * Written by fetchSSLArrayAsync and read by its worker thread when that thread builds the HTTP
	 * client.
	 */
	Context _sslcontext;

	/**
	 * Returns null on any failure, including a network, timeout or XML parse error. The stream is
	 * closed whether or not parsing succeeds.
	 */
	public static List<String> fetchArray(String surl) {
		try {
			Log.d(TAG, "fetchArray: " + surl);
			InputStream is = getInputStream(new URL(surl));

			try {
				List<String> out = xmlToList(is);
				Log.d(TAG, "server result: " + out);

				return out;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to fetch from server " + e.getMessage());
			return null;
		}
	}

	/**
	 * Collects, in document order, the first child node's value of every element named "string" at
	 * any depth. For example, <a><string>ok</string><string/></a> gives ["ok", ""]. An element
	 * whose first child isn't text adds null.
	 */
	public static List<String> xmlToList(InputStream is) throws Exception {
		List<String> result = new LinkedList<String>();
		//get the factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringElementContentWhitespace(true);			 
		dbf.setValidating(false);
		try {
			// External entities are turned off where the parser allows it. A parser that rejects
			// these features throws here, and parsing then goes on with its defaults.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser doesn't support these features
		}

		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(is));
		// Merges adjacent text nodes, so the first child of each element holds its whole text.
		doc.getDocumentElement ().normalize ();
		NodeList nodeArrayList = doc.getElementsByTagName("string");

		for(int i = 0; i < nodeArrayList.getLength(); i++){
			Node arrayNode = nodeArrayList.item(i);
			Node nodeTextValue = arrayNode.getFirstChild();
			if(nodeTextValue == null){
				result.add("");
			}
			else {
				result.add(nodeTextValue.getNodeValue());
			}
		}


		return result;

	}
	/**
	 * Decodes the body as UTF-8 regardless of what the server declares, and returns null on any
	 * failure.
	 */
	public static String fetchString(String surl) {
		try {
			Log.d(TAG, "fetchString: " + surl);
			InputStream ins = getInputStream(new URL(surl));

			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(ins, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				ins.close();
			}			

			String result = writer.toString();	
			Log.d(TAG, "server result: " + result);

			return result;

		} catch (Exception e) {
			Log.e(TAG, "failed to fetch from server " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns true only when the total bytes read equal expectedSize. For example, 2000 bytes
	 * received against an expectedSize of 2048 gives false, even though those 2000 bytes are
	 * already written to outs. The output stream is neither flushed nor closed here, so the caller
	 * owns it.
	 */
	public static boolean fetchStream(String surl, int expectedSize, OutputStream outs) {
		try {
			Log.d(TAG, "fetchString: " + surl);
			InputStream ins = getInputStream(new URL(surl));

			byte[] buffer = new byte[1024];
			int n;
			int readBytes = 0;
			try {
				while ((n = ins.read(buffer)) != -1) {
					outs.write(buffer, 0, n);
					readBytes += n;
				}
			} finally {
				ins.close();
			}			

			return (expectedSize == readBytes);

		} catch (Exception e) {
			Log.e(TAG, "failed to fetch from server " + e.getMessage());
			return false;
		}
	}


	/**
	 * fetchArray catches its own errors, so a failed fetch arrives as a success with a null
	 * result. The error path runs only when the success callback itself throws, in which case the
	 * callback sees both calls.
	 */
	public static void fetchArrayAsync(final String surl, final int requestCode, final IFutureCallback<List<String>> callback) {
		new Thread(new Runnable() {
			public void run() {	
				try {
					List<String> result = fetchArray(surl);
					callback.futureCallbackSuccess(requestCode, result);
				} catch (Exception e) {                        
					Log.e(TAG, "fetchArrayAsync", e);
					callback.futureCallbackError(requestCode, ERR_SETTING, e);
				}
			}
		}, "ServerAccess Thread").start();
	}
	
	/**
	 * The response body is parsed with xmlToList before the finally block shuts the client down.
	 * Every exception type is reported as ERR_SETTING.
	 */
	public void fetchSSLArrayAsync (Context ctx, final List<? extends NameValuePair> nameValuePairs, final boolean isPost, final String surl, final int requestCode, final IFutureCallback<List<String>> callback) {
		_sslcontext = ctx;
		new Thread(new Runnable() {
			public void run() {	
				HttpResponse response;
				
				DefaultHttpClient client  = new ExHttpClient(_sslcontext);
				try {
					HttpEntity entity;
					if (isPost){
						HttpPost post = new HttpPost(surl);
						post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						response = client.execute(post);
						entity = response.getEntity();
					} else {
						response = client.execute(new HttpGet(surl));//params not supported
						entity = response.getEntity();
					}
					
					
					List<String> result = xmlToList(entity.getContent());
						callback.futureCallbackSuccess(requestCode, result);
					
				} catch (ClientProtocolException e) {
					callback.futureCallbackError(requestCode, ERR_SETTING, e);
					e.printStackTrace();
				} catch (IOException e) {
					callback.futureCallbackError(requestCode, ERR_SETTING, e);
					e.printStackTrace();
				} catch (IllegalStateException e) {
					callback.futureCallbackError(requestCode, ERR_SETTING, e);
					e.printStackTrace();
				} catch (Exception e) {
					callback.futureCallbackError(requestCode, ERR_SETTING, e);
					e.printStackTrace();
				} finally {
					// Closes the connection, and with it the entity's content
					client.getConnectionManager().shutdown();
				}
			}
		}, "ServerAccess Thread").start();
	}

	/**
	 * As with fetchArrayAsync, a failed fetch reaches the success callback with null.
	 */
	public static void fetchStringAsync(final String surl, final int requestCode, final IFutureCallback<String> callback) {
		new Thread(new Runnable() {
			public void run() {	
				try {
					String result = fetchString(surl);
					callback.futureCallbackSuccess(requestCode, result);
				} catch (Exception e) {                        
					Log.e(TAG, "fetchStringAsync", e);
					callback.futureCallbackError(requestCode, ERR_SETTING, e);
				}
			}
		}, "ServerAccess Thread").start();
	}
	/**
	 * A byte-count mismatch is reported as an error with a generic exception, and a success
	 * carries a null result.
	 */
	public static void fetchStreamAsync(final String surl, final int expectedSize, final OutputStream outs, final int requestCode, final IFutureCallback<Object> callback) {
		new Thread(new Runnable() {
			public void run() {	
				try {
					if (fetchStream(surl, expectedSize, outs)) {
						callback.futureCallbackSuccess(requestCode, null);
					} 
					else {
						callback.futureCallbackError(requestCode, ERR_SETTING, new Exception("num format error"));
					}
				} catch (Exception e) {                        
					Log.e(TAG, "fetchStringAsync", e);
					callback.futureCallbackError(requestCode, ERR_SETTING, e);
				}
			}
		}, "ServerAccess Thread").start();
	}

	/**
	 * Uses form encoding, so "a b&c" becomes "a+b%26c". A null input returns null, and an encoding
	 * failure is rethrown as a RuntimeException.
	 */
	public static String encodeURIComponent(String s)
	{
		if (s == null)
			return null;


		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "failed to encode sting" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks only the device's active network, without contacting any server. A connection that is
	 * still being set up counts as reachable.
	 */
	public static boolean isServerReachable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null)
			return false;

		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null)
			return false;

		return  info.isConnectedOrConnecting();

	}

	/**
	 * Returns -1 for an unknown host. Otherwise it packs the first four address bytes with the
	 * first byte lowest, so bytes 10, 0, 0, 1 give 1<<24 | 10 = 16777226. The result is an int, so
	 * it can be negative.
	 */
	public static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8)
				| (addrBytes[0] & 0xff);
		return addr;
	}


	/**
	 * Both connect and read time out after 20 seconds. The caller must close the returned stream.
	 */
	public static InputStream getInputStream(URL url) throws IOException {
		URLConnection conn = url.openConnection();


		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);

		return conn.getInputStream();
	}


	/**
	 * Any code not listed, including ERR_SETTING and SUCCESS_CODE, maps to "Other error".
	 */
	public static String GetErrorText(int err)
	{
		String s;
		switch(err)
		{
		case ERR_INCORRECT_NUMBER :
			s = "Incorrect phone number: the number should be a real phone number in international format";
			break;

		case ERR_USER_ALREADY_EXISTS :
			s = "This user already exists: login as an existing user";
			break;

		case ERR_USER_DOESNT_EXIST:
			s = "The user doesn't exist";
			break;

		case ERR_UPDATE_EMAIL :
			s = "Internal error (7)";
			break;

		case ERR_DB_ADD:
			s = "Internal error (4)";
			break;
		case ERR_SIP:
			s = "Internal error (5)";
			break;


		case ERR_PWD:
			s = "Wrong password: the password was resent to your email";
			break;
		case ERR_CREDIT:
			s = "Credit error";
			break;

		case ERR_BILLING:
			s = "Billing error";
			break;
		case ERR_UDID:
			s = "You already have an account for this device: login as an existing user - your username and password were just sent to your email";
			break;

		

		default:
			s = "Other error";
		}

		return s;
	}

}
