// Stand-in for pjsua2's AudioMedia: a conference slot with its levels; isConnected observes the bridge.
package org.pjsip.pjsua2;

public class AudioMedia extends Media {
	private int slot;
	private float txLevel = 1;
	private float rxLevel = 1;

	AudioMedia(int slot) {
		this.slot = slot;
	}

	public synchronized int getPortId() {
		return slot;
	}

	synchronized void register() {
		slot = ConfBridge.add();
	}

	synchronized void release() {
		if (slot > 0)
			ConfBridge.remove(slot);
		slot = -1;
	}

	/**
	 * This only records the link on the stub bridge. No audio frames are mixed or carried.
	 */
	public void startTransmit(AudioMedia sink) throws Exception {
		if (!ConfBridge.connect(getPortId(), sink.getPortId()))
			throw new Exception("startTransmit: invalid conference slot " + getPortId() + " -> " + sink.getPortId());
	}

	public synchronized void adjustTxLevel(float level) throws Exception {
		if (slot < 0)
			throw new Exception("adjustTxLevel: media has no conference slot");
		txLevel = level;
	}

	public synchronized void adjustRxLevel(float level) throws Exception {
		if (slot < 0)
			throw new Exception("adjustRxLevel: media has no conference slot");
		rxLevel = level;
	}

	public synchronized float getTxLevel() {
		return txLevel;
	}

	public synchronized float getRxLevel() {
		return rxLevel;
	}

	public static AudioMedia typecastFromMedia(Media media) {
		return (AudioMedia) media;
	}

	public static boolean isConnected(int src, int dst) {
		return ConfBridge.isConnected(src, dst);
	}
}
