// Stand-in for pjsua2's CallMediaInfoVector: a list of CallMediaInfo.
package org.pjsip.pjsua2;

public class CallMediaInfoVector extends java.util.ArrayList<CallMediaInfo> {
}
