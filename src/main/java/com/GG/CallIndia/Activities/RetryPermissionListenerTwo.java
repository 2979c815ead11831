/*
 * On any button click of its dialog, restarts the registration screen's initial permission
 * request, the same as the first retry listener does.
 */
package com.GG.CallIndia.Activities;

import android.content.DialogInterface;

class RetryPermissionListenerTwo implements DialogInterface.OnClickListener {

    final RegisterActivity registerActivity;

    RetryPermissionListenerTwo(RegisterActivity registerActivity) {
        this.registerActivity = registerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        registerActivity.requestInitialPermissions();
    }
}
