// Stand-in for pjsua2's CallOpParam: plain settings holder.
package org.pjsip.pjsua2;

public class CallOpParam {
	private final CallSetting opt = new CallSetting();
	private pjsip_status_code statusCode;

	public CallSetting getOpt() {
		return opt;
	}

	public void setStatusCode(pjsip_status_code value) {
		statusCode = value;
	}
}
