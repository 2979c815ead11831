// Stand-in for pjsua2's LogConfig: level 0 turns the writer off.
package org.pjsip.pjsua2;

public class LogConfig {
	long level = 5;
	long consoleLevel = 4;
	/**
	 * By default only the newline bit is set. The library's own default sets further decoration
	 * bits as well.
	 */
	long decor = pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue();
	LogWriter writer;

	public void setLevel(long value) {
		level = value;
	}

	public void setConsoleLevel(long value) {
		consoleLevel = value;
	}

	public void setWriter(LogWriter value) {
		writer = value;
	}

	public long getDecor() {
		return decor;
	}

	public void setDecor(long value) {
		decor = value;
	}
}
