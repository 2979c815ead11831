/* Stand-in for the native pjsua2 library: empty, the Java classes in stubs/org/pjsip/pjsua2 do the work. */
int pjsua2_stand_in = 1;
