// Stand-in for pjsua2's LogWriter: callback for log messages.
package org.pjsip.pjsua2;

public class LogWriter {
	public void write(LogEntry entry) {
	}
}
