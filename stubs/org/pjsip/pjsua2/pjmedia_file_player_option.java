// Stand-in for pjsua2's enum pjmedia_file_player_option: file player options.
package org.pjsip.pjsua2;

public enum pjmedia_file_player_option {
	PJMEDIA_FILE_NO_LOOP(1);

	private final int swigValue;

	pjmedia_file_player_option(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}
}
