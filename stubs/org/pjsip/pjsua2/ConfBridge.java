// Stand-in for pjsua2's conference bridge: hands out slots (0 is the sound device), keeps connections and call slots.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class ConfBridge {
	private static final Map<Integer, Set<Integer>> slots = new HashMap<Integer, Set<Integer>>();
	private static final Map<Integer, Integer> calls = new HashMap<Integer, Integer>();

	static {
		slots.put(0, new HashSet<Integer>());
	}

	static synchronized int add() {
		int slot = 1;
		while (slots.containsKey(slot))
			slot++;
		slots.put(slot, new HashSet<Integer>());
		return slot;
	}

	static synchronized void remove(int slot) {
		if (slot <= 0 || slots.remove(slot) == null)
			return;
		for (Set<Integer> sinks : slots.values())
			sinks.remove(slot);
	}

	static synchronized boolean connect(int src, int dst) {
		if (!slots.containsKey(src) || !slots.containsKey(dst))
			return false;
		slots.get(src).add(dst);
		return true;
	}

	static synchronized boolean isConnected(int src, int dst) {
		Set<Integer> sinks = slots.get(src);
		return sinks != null && sinks.contains(dst);
	}

	static synchronized int addCall(int slot) {
		int id = 0;
		while (calls.containsKey(id))
			id++;
		calls.put(id, slot);
		return id;
	}

	static synchronized void removeCall(int id) {
		calls.remove(id);
	}

	static synchronized int callSlot(int id) {
		Integer slot = calls.get(id);
		return slot == null ? -1 : slot;
	}
}
