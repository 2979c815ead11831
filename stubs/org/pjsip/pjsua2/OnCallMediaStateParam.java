// Stand-in for pjsua2's OnCallMediaStateParam: callback parameter without fields.
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
