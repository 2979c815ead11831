// Stand-in for pjsua2's AudioMediaPlayer: needs an existing file, then takes a conference slot; plays nothing.
package org.pjsip.pjsua2;

import java.io.File;

public class AudioMediaPlayer extends AudioMedia {
	public AudioMediaPlayer() {
		super(-1);
	}

	public void createPlayer(String file_name, long options) throws Exception {
		if (getPortId() >= 0)
			throw new Exception("createPlayer: player already created");
		if (!new File(file_name).isFile())
			throw new Exception("createPlayer: file not found " + file_name);
		register();
	}

	public void onEof() {
	}

	public void delete() {
		release();
	}
}
