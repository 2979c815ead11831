// Stand-in for pjsua2's Endpoint: keeps the library's life-cycle state, transport ports and codec priorities.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Endpoint {
	private boolean created;
	private boolean inited;
	private boolean started;
	private boolean deleted;
	private LogConfig logConfig;
	private final List<Long> ports = new ArrayList<Long>();
	private final Map<String, Short> codecs = new LinkedHashMap<String, Short>();
	private final AudDevManager audDevManager = new AudDevManager();

	public synchronized void libCreate() throws Exception {
		check();
		if (created)
			throw new Exception("libCreate: library already created");
		created = true;
	}

	public synchronized void libInit(EpConfig prmEpConfig) throws Exception {
		check();
		if (!created)
			throw new Exception("libInit: library not created");
		if (inited)
			throw new Exception("libInit: library already initialised");
		logConfig = prmEpConfig.getLogConfig();
		// This is a fixed list of four codecs, each at priority 128, rather than the codecs the
		// library was built with.
		for (String id : new String[] { "PCMU/8000/1", "PCMA/8000/1", "GSM/8000/1", "speex/8000/1" })
			codecs.put(id, (short) 128);
		inited = true;
	}

	public synchronized int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
		check();
		if (!inited)
			throw new Exception("transportCreate: library not initialised");
		if (ports.contains(cfg.port))
			throw new Exception("transportCreate: port " + cfg.port + " already in use");
		// Only the port number is recorded. No socket is opened.
		ports.add(cfg.port);
		return ports.size() - 1;
	}

	public synchronized void libStart() throws Exception {
		check();
		if (!inited)
			throw new Exception("libStart: library not initialised");
		if (started)
			throw new Exception("libStart: library already started");
		started = true;
		log("libStart: started, transports on ports " + ports);
	}

	public synchronized void libDestroy() throws Exception {
		check();
		log("libDestroy: destroyed");
		created = inited = started = false;
		logConfig = null;
		ports.clear();
		codecs.clear();
	}

	public synchronized void delete() {
		deleted = true;
	}

	public synchronized AudDevManager audDevManager() {
		check();
		return audDevManager;
	}

	public synchronized CodecInfoVector codecEnum() throws Exception {
		check();
		if (!inited)
			throw new Exception("codecEnum: library not initialised");
		CodecInfoVector v = new CodecInfoVector();
		for (Map.Entry<String, Short> e : codecs.entrySet())
			v.add(new CodecInfo(e.getKey(), e.getValue()));
		return v;
	}

	public synchronized void codecSetPriority(String codec_id, short priority) throws Exception {
		check();
		// An exact codec id is required here. pjsua2 also accepts a prefix such as "speex".
		if (!codecs.containsKey(codec_id))
			throw new Exception("codecSetPriority: unknown codec " + codec_id);
		codecs.put(codec_id, priority);
	}

	private void check() {
		if (deleted)
			throw new IllegalStateException("endpoint deleted");
	}

	private void log(String msg) {
		if (logConfig != null && logConfig.writer != null && logConfig.level > 0)
			logConfig.writer.write(new LogEntry(msg));
	}
}
