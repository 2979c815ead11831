// Stand-in for pjsua2's MediaConfig: plain settings holder.
package org.pjsip.pjsua2;

public class MediaConfig {
	private boolean noVad;
	private long channelCount = 1;
	private long clockRate = 16000;
	private int sndAutoCloseTime = 1;
	private long ecTailLen = 200;
	private long ecOptions;

	public void setNoVad(boolean value) {
		noVad = value;
	}

	public void setChannelCount(long value) {
		channelCount = value;
	}

	public void setClockRate(long value) {
		clockRate = value;
	}

	public void setSndAutoCloseTime(int value) {
		sndAutoCloseTime = value;
	}

	public void setEcTailLen(long value) {
		ecTailLen = value;
	}

	public void setEcOptions(long value) {
		ecOptions = value;
	}
}
