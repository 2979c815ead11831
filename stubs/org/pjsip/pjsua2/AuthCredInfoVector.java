// Stand-in for pjsua2's AuthCredInfoVector: a list of AuthCredInfo.
package org.pjsip.pjsua2;

public class AuthCredInfoVector extends java.util.ArrayList<AuthCredInfo> {
}
