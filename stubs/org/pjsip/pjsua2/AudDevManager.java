// Stand-in for pjsua2's AudDevManager: the sound device is conference slot 0.
package org.pjsip.pjsua2;

public class AudDevManager {
	private final AudioMedia device = new AudioMedia(0);

	AudDevManager() {
	}

	public AudioMedia getPlaybackDevMedia() {
		return device;
	}

	public AudioMedia getCaptureDevMedia() {
		return device;
	}
}
