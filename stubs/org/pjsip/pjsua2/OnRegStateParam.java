// Stand-in for pjsua2's OnRegStateParam: the registration's status code.
package org.pjsip.pjsua2;

public class OnRegStateParam {
	private final pjsip_status_code code;

	OnRegStateParam(pjsip_status_code code) {
		this.code = code;
	}

	public pjsip_status_code getCode() {
		return code;
	}
}
