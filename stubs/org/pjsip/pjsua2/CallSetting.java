// Stand-in for pjsua2's CallSetting: plain settings holder.
package org.pjsip.pjsua2;

public class CallSetting {
	private long audioCount = 1;
	private long videoCount;

	public void setAudioCount(long value) {
		audioCount = value;
	}

	public void setVideoCount(long value) {
		videoCount = value;
	}
}
