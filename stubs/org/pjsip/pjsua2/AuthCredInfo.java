// Stand-in for pjsua2's AuthCredInfo: one credential.
package org.pjsip.pjsua2;

public class AuthCredInfo {
	final String scheme;
	final String realm;
	final String userName;
	final int dataType;
	final String data;

	public AuthCredInfo(String scheme, String realm, String user_name, int data_type, String data) {
		this.scheme = scheme;
		this.realm = realm;
		this.userName = user_name;
		this.dataType = data_type;
		this.data = data;
	}
}
