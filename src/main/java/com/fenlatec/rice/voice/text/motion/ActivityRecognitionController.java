/*
 * Turns the stored drive setting into a request or removal of activity-recognition updates. When
 * the setting is off, it also clears the driving notification.
 */
package com.fenlatec.rice.voice.text.motion;

import android.content.Context;

import com.fenlatec.rice.voice.text.flow.AppPrefs;

public class ActivityRecognitionController {

    public static void applyDrivingSetting(Context context) {
        boolean usingDriving = AppPrefs.isActiveWhenDriving();
        ActivityUpdateRequester.UpdateAction action = usingDriving ? ActivityUpdateRequester.UpdateAction.REQUEST : ActivityUpdateRequester.UpdateAction.REMOVE;
        new ActivityUpdateRequester(context, action);
        if (!usingDriving) {
            ActivityRecognitionIntentService.cancelDrivingNotification(context);
        }
    }

}
