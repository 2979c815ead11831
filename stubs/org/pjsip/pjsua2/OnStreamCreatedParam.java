// Stand-in for pjsua2's OnStreamCreatedParam: callback parameter without fields.
package org.pjsip.pjsua2;

public class OnStreamCreatedParam {
}
