/*
 * Dialog button listener that, on any click, asks the registration screen to run its initial
 * permission request again.
 */
package com.GG.CallIndia.Activities;

import android.content.DialogInterface;

class RetryPermissionListener implements DialogInterface.OnClickListener {

    final RegisterActivity registerActivity;

    RetryPermissionListener(RegisterActivity registerActivity) {
        this.registerActivity = registerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        registerActivity.requestInitialPermissions();
    }
}
