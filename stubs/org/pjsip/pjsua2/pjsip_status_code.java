// Stand-in for pjsua2's enum pjsip_status_code: SIP status codes.
package org.pjsip.pjsua2;

/**
 * Only seven of pjsua2's status codes exist here.
 */
public enum pjsip_status_code {
	PJSIP_SC_OK(200),
	PJSIP_SC_UNAUTHORIZED(401),
	PJSIP_SC_FORBIDDEN(403),
	PJSIP_SC_NOT_FOUND(404),
	PJSIP_SC_REQUEST_TIMEOUT(408),
	PJSIP_SC_SERVICE_UNAVAILABLE(503),
	PJSIP_SC_DECLINE(603);

	private final int swigValue;

	pjsip_status_code(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}
}
