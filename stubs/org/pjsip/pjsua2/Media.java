// Stand-in for pjsua2's Media: base of the media objects of the stand-in.
package org.pjsip.pjsua2;

public class Media {
	Media() {
	}
}
