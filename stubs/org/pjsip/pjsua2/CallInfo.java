// Stand-in for pjsua2's CallInfo: a snapshot of the call's state and media.
package org.pjsip.pjsua2;

public class CallInfo {
	private final pjsip_inv_state state;
	private final String stateText;
	private final CallMediaInfoVector media;
	private final String remoteUri;

	CallInfo(pjsip_inv_state state, String stateText, CallMediaInfoVector media, String remoteUri) {
		this.state = state;
		this.stateText = stateText;
		this.media = media;
		this.remoteUri = remoteUri;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public pjsip_inv_state getState() {
		return state;
	}

	public String getStateText() {
		return stateText;
	}

	public CallMediaInfoVector getMedia() {
		return media;
	}
}
