// Stand-in for pjsua2's getBufferEventParam: the frame parameter of TSMediaPort's callbacks, without a frame.
package org.pjsip.pjsua2;

public class getBufferEventParam {
	protected static long getCPtr(getBufferEventParam obj) {
		return (obj == null) ? 0 : System.identityHashCode(obj);
	}
}
