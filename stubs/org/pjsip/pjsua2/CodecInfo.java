// Stand-in for pjsua2's CodecInfo: toString() gives the codec id.
package org.pjsip.pjsua2;

public class CodecInfo {
	private final String codecId;
	private final short priority;

	CodecInfo(String codecId, short priority) {
		this.codecId = codecId;
		this.priority = priority;
	}

	public short getPriority() {
		return priority;
	}

	@Override
	public String toString() {
		return codecId;
	}
}
