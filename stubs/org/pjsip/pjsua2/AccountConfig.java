// Stand-in for pjsua2's AccountConfig: plain settings holder.
package org.pjsip.pjsua2;

/**
 * Its empty delete frees nothing, unlike pjsua2's.
 */
public class AccountConfig {
	private String idUri = "";
	private final AccountRegConfig regConfig = new AccountRegConfig();
	private final AccountSipConfig sipConfig = new AccountSipConfig();
	private final AccountNatConfig natConfig = new AccountNatConfig();

	public void setIdUri(String value) {
		idUri = value;
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}

	public AccountNatConfig getNatConfig() {
		return natConfig;
	}

	public void delete() {
	}
}
