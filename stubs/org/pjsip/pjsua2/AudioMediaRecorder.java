// Stand-in for pjsua2's AudioMediaRecorder: creates the file and takes a conference slot; records nothing.
package org.pjsip.pjsua2;

import java.io.FileOutputStream;

public class AudioMediaRecorder extends AudioMedia {
	public AudioMediaRecorder() {
		super(-1);
	}

	public void createRecorder(String file_name) throws Exception {
		if (getPortId() >= 0)
			throw new Exception("createRecorder: recorder already created");
		new FileOutputStream(file_name).close();
		register();
	}

	public void delete() {
		release();
	}
}
