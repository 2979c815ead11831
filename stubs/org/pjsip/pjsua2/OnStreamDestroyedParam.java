// Stand-in for pjsua2's OnStreamDestroyedParam: callback parameter without fields.
package org.pjsip.pjsua2;

public class OnStreamDestroyedParam {
}
