// Stand-in for pjsua2's AccountNatConfig: plain settings holder.
package org.pjsip.pjsua2;

public class AccountNatConfig {
	private boolean iceEnabled;

	public void setIceEnabled(boolean value) {
		iceEnabled = value;
	}
}
