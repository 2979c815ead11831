// Stand-in for pjsua2's JNI class: TSMediaPort's native side as port records on the stand-in conference bridge.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each port as a record under a counter handle from 1, not a native pointer. The director
 * link is only flagged and the buffer methods do nothing, so nothing ever calls back into the Java
 * object as a SWIG director would.
 */
public class pjsua2JNI {
	private static class Port {
		int slot = -1;
		int pitch;
		boolean owned = true;
		boolean director;
	}

	private static final Map<Long, Port> ports = new HashMap<Long, Port>();
	private static long lastHandle;

	private static Port port(long cPtr) {
		Port p = ports.get(cPtr);
		if (p == null)
			throw new IllegalStateException("TSMediaPort deleted");
		return p;
	}

	private static void release(Port p) {
		ConfBridge.remove(p.slot);
		p.slot = -1;
	}

	public static synchronized long new_TSMediaPort() {
		ports.put(++lastHandle, new Port());
		return lastHandle;
	}

	public static synchronized void delete_TSMediaPort(long cPtr) {
		Port p = ports.remove(cPtr);
		if (p != null)
			release(p);
	}

	public static synchronized void TSMediaPort_director_connect(TSMediaPort self, long cPtr, boolean mem_own, boolean weak_global) {
		port(cPtr).director = true;
		port(cPtr).owned = mem_own;
	}

	public static synchronized void TSMediaPort_change_ownership(TSMediaPort self, long cPtr, boolean take_or_release) {
		port(cPtr).owned = take_or_release;
	}

	public static synchronized int TSMediaPort_init(long cPtr, TSMediaPort self) {
		Port p = port(cPtr);
		if (p.slot < 0)
			p.slot = ConfBridge.add();
		return 0;
	}

	public static synchronized void TSMediaPort_changePitch(long cPtr, TSMediaPort self, int newSf) {
		port(cPtr).pitch = newSf;
	}

	public static synchronized void TSMediaPort_removeFromConf(long cPtr, TSMediaPort self) {
		release(port(cPtr));
	}

	public static synchronized void TSMediaPort_removePort(long cPtr, TSMediaPort self) {
		release(port(cPtr));
	}

	public static synchronized void TSMediaPort_removePool(long cPtr, TSMediaPort self) {
		release(port(cPtr));
	}

	public static synchronized void TSMediaPort_removeEffect(long cPtr, TSMediaPort self) {
		port(cPtr).pitch = 0;
	}

	public static synchronized int TSMediaPort_getConfSlot(long cPtr, TSMediaPort self) {
		return port(cPtr).slot;
	}

	public static synchronized void TSMediaPort_connectToCall(long cPtr, TSMediaPort self, int call_id) {
		ConfBridge.connect(port(cPtr).slot, ConfBridge.callSlot(call_id));
	}

	public static synchronized void TSMediaPort_connectToCall2(long cPtr, TSMediaPort self, int call_id, int media_id) {
		port(cPtr);
		ConfBridge.connect(call_id, media_id);
	}

	public static void TSMediaPort_getBuffer(long cPtr, TSMediaPort self, long param, getBufferEventParam param_) {
	}

	public static void TSMediaPort_getBufferSwigExplicitTSMediaPort(long cPtr, TSMediaPort self, long param, getBufferEventParam param_) {
	}

	public static void TSMediaPort_putBuffer(long cPtr, TSMediaPort self, long param, getBufferEventParam param_) {
	}

	public static void TSMediaPort_putBufferSwigExplicitTSMediaPort(long cPtr, TSMediaPort self, long param, getBufferEventParam param_) {
	}
}
