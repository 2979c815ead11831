// Stand-in for pjsua2's UaConfig: plain settings holder.
package org.pjsip.pjsua2;

public class UaConfig {
	private long maxCalls = 4;

	public void setMaxCalls(long value) {
		maxCalls = value;
	}
}
