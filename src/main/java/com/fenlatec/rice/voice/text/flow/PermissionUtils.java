package com.fenlatec.rice.voice.text.flow;

import android.content.pm.PackageManager;

public final class PermissionUtils {

    /**
     * False for an empty array, which is what a cancelled request returns.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
