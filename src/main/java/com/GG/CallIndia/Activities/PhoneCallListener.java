/*
 * Stores the number given with each phone call state change in a static field and logs it when the
 * phone is ringing; other states are only stored.
 */
package com.GG.CallIndia.Activities;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneCallListener extends PhoneStateListener {
    private Context context;
    /**
     * Overwritten on every state change, with whatever number that change carries.
     */
    public static String incomingNumber;

    public PhoneCallListener(Context context) {
        Log.i("Call India", "PhoneListener constructor");
        this.context = context;

    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        PhoneCallListener.incomingNumber = incomingNumber;
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d("PhoneCallListener", "CALL_STATE_RINGING " + incomingNumber);
                break;
            default:
                break;
        }

    }
}
