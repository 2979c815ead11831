// Stand-in for pjsua2's CodecInfoVector: a list of CodecInfo.
package org.pjsip.pjsua2;

public class CodecInfoVector extends java.util.ArrayList<CodecInfo> {
}
