// Stand-in for pjsua2's OnCallStateParam: callback parameter without fields.
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
