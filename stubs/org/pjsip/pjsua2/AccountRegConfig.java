// Stand-in for pjsua2's AccountRegConfig: plain settings holder.
package org.pjsip.pjsua2;

public class AccountRegConfig {
	private String registrarUri = "";

	public void setRegistrarUri(String value) {
		registrarUri = value;
	}
}
