// Stand-in for pjsua2's Account: registration answers 200 with a user name and password, else 401, on another thread.
package org.pjsip.pjsua2;

public class Account {
	private volatile boolean created;
	private volatile boolean deleted;

	public void create(AccountConfig cfg) throws Exception {
		if (created || deleted)
			throw new Exception("create: account already created");
		boolean auth = false;
		for (AuthCredInfo cred : cfg.getSipConfig().getAuthCreds())
			if (cred.userName != null && !cred.userName.isEmpty() && cred.data != null && !cred.data.isEmpty())
				auth = true;
		// The result depends only on whether some credential has a non-empty user name and
		// password. pjsua2 uses the registrar's actual reply instead.
		final pjsip_status_code code = auth ? pjsip_status_code.PJSIP_SC_OK : pjsip_status_code.PJSIP_SC_UNAUTHORIZED;
		created = true;
		new Thread(new Runnable() {
			public void run() {
				if (isValid())
					onRegState(new OnRegStateParam(code));
			}
		}, "pjsua2 registration").start();
	}

	public boolean isValid() {
		return created && !deleted;
	}

	public void delete() {
		deleted = true;
	}

	public void onRegState(OnRegStateParam prm) {
	}
}
