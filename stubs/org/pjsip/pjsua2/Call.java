// Stand-in for pjsua2's Call: the far end answers at once; state, audio slot and sent DTMF are kept in Java.
package org.pjsip.pjsua2;

public class Call {
	private final Account acc;
	private int id;
	private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private String stateText = "NULL";
	private AudioMedia audio;
	private String remoteUri = "";
	private final StringBuilder dtmf = new StringBuilder();
	private boolean deleted;

	public Call(Account acc, int call_id) {
		this.acc = acc;
		id = call_id;
	}

	public synchronized int getId() {
		return id;
	}

	/**
	 * pjsua2 sends an INVITE and reports each state later from its own thread. This stub instead
	 * calls onCallState for EARLY and then CONFIRMED before returning, and it skips CALLING and
	 * CONNECTING.
	 */
	public synchronized void makeCall(String dst_uri, CallOpParam prm) throws Exception {
		check();
		if (state != pjsip_inv_state.PJSIP_INV_STATE_NULL)
			throw new Exception("makeCall: call already made");
		if (acc == null || !acc.isValid())
			throw new Exception("makeCall: invalid account");
		if (dst_uri == null || !dst_uri.startsWith("sip:"))
			throw new Exception("makeCall: invalid URI " + dst_uri);
		remoteUri = dst_uri;
		state = pjsip_inv_state.PJSIP_INV_STATE_EARLY;
		stateText = "EARLY";
		onCallState(new OnCallStateParam());
		state = pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
		stateText = "CONFIRMED";
		onCallState(new OnCallStateParam());
		audio = new AudioMedia(-1);
		audio.register();
		// The call id is replaced by the lowest free id in the stub bridge's call table.
		id = ConfBridge.addCall(audio.getPortId());
		onCallMediaState(new OnCallMediaStateParam());
		onStreamCreated(new OnStreamCreatedParam());
	}

	public synchronized void hangup(CallOpParam prm) throws Exception {
		check();
		if (state != pjsip_inv_state.PJSIP_INV_STATE_EARLY && state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
			throw new Exception("hangup: call not active");
		dropMedia();
		state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
		stateText = "DISCONNCTD";
		onCallState(new OnCallStateParam());
		onStreamDestroyed(new OnStreamDestroyedParam());
	}

	public synchronized void dialDtmf(String digits) throws Exception {
		check();
		if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
			throw new Exception("dialDtmf: call not confirmed");
		if (digits == null || !digits.matches("[0-9*#A-Da-d]+"))
			throw new Exception("dialDtmf: invalid digits " + digits);
		// The digits are only stored for getDtmfDigits. Nothing reaches the far end.
		dtmf.append(digits);
	}

	public synchronized String getDtmfDigits() {
		return dtmf.toString();
	}

	public synchronized CallInfo getInfo() throws Exception {
		check();
		CallMediaInfoVector media = new CallMediaInfoVector();
		if (audio != null)
			media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
		return new CallInfo(state, stateText, media, remoteUri);
	}

	public synchronized Media getMedia(int med_idx) {
		if (audio == null || med_idx != 0)
			throw new IndexOutOfBoundsException("getMedia: no media stream " + med_idx);
		return audio;
	}

	public synchronized void delete() {
		dropMedia();
		deleted = true;
	}

	private void check() {
		if (deleted)
			throw new IllegalStateException("call deleted");
	}

	private void dropMedia() {
		if (audio != null) {
			ConfBridge.removeCall(id);
			audio.release();
			audio = null;
		}
	}

	public void onCallState(OnCallStateParam prm) {
	}

	public void onCallMediaState(OnCallMediaStateParam prm) {
	}

	public void onStreamCreated(OnStreamCreatedParam prm) {
	}

	public void onStreamDestroyed(OnStreamDestroyedParam prm) {
	}
}
