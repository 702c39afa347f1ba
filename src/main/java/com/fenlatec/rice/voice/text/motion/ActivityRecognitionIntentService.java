/*
 * Receives activity-recognition results and turns confident changes of movement type into the
 * driving state. It keeps the last accepted type and the WE_AR_DRIVING flag in Preferences, and
 * shows or cancels one notification. The first result only seeds the stored type and clears the
 * flag. A later result counts only when its type is one of five movement types, its confidence is
 * above 70 and its type differs from the stored one. The static show and cancel methods share
 * notification id 24482, and cancel is also called from ActivityRecognitionController.
 */
package com.fenlatec.rice.voice.text.motion;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.fenlatec.rice.voice.text.activities.InitActivity;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.flow.Preferences;

import tuogol.textbyvoice.R;

public class ActivityRecognitionIntentService extends IntentService {

    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents that carry no recognition result are ignored.
        if (ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity mostProbableActivity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            int confidence = mostProbableActivity.getConfidence();
            int activityType = mostProbableActivity.getType();

            //is previous activity type never set? dont process
            if (Preferences.getInstance(this).getInt("com.mobiletrialware.voicetext.activityrecognition.KEY_PREVIOUS_ACTIVITY_TYPE", -1) == -1) {
                // -1 marks that no type is stored yet. Seeding it here means the next result is
                // compared against this one, so the very first result can never turn driving on.
                Preferences.getInstance(this).setInt("com.mobiletrialware.voicetext.activityrecognition.KEY_PREVIOUS_ACTIVITY_TYPE", activityType);
                Preferences.getInstance(this).setBoolean("com.mobiletrialware.voicetext.WE_AR_DRIVING", false);
                cancelDrivingNotification(this);
                return;
            }

            if (isDrivingActivityType(activityType)) {
                // The test is strictly above 70. For example, IN_VEHICLE at 75 after a stored
                // WALKING is processed, but IN_VEHICLE at exactly 70 is dropped.
                if (confidence > 70) {
                    // This also stores the new type, so a repeat of the same type is dropped. Only
                    // a confident change is stored, so a low-confidence one leaves the stored type.
                    if (recordActivityChange(activityType)) {
                        // Example: with WALKING stored and the drive setting on, IN_VEHICLE at 80
                        // sets the flag and shows the notification. A later ON_FOOT at 90 clears
                        // both.
                        if (activityType == DetectedActivity.IN_VEHICLE && AppPrefs.isActiveWhenDriving()) {
                            Preferences.getInstance(this).setBoolean("com.mobiletrialware.voicetext.WE_AR_DRIVING", true);
                            showDrivingNotification(this);
                        } else {
                            Preferences.getInstance(this).setBoolean("com.mobiletrialware.voicetext.WE_AR_DRIVING", false);
                            cancelDrivingNotification(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the type and returns true only when it differs from the stored value. An equal type
     * writes nothing and returns false.
     */
    private boolean recordActivityChange(int type) {
        boolean recorded = false;
        // compare with the previously stored type
        if (Preferences.getInstance(this).getInt("com.mobiletrialware.voicetext.activityrecognition.KEY_PREVIOUS_ACTIVITY_TYPE", -1) != type) {
            Preferences.getInstance(this).setInt("com.mobiletrialware.voicetext.activityrecognition.KEY_PREVIOUS_ACTIVITY_TYPE", type);
            recorded = true;
        }
        return recorded;
    }

    public static void showDrivingNotification(Context context) {
        Intent notificationIntent = new Intent(context, InitActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every show.
        // Tapping the notification opens InitActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_notification_driving);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.settings_auto_play_driving));
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same id replaces the entry, so repeated calls leave a single
        // notification. cancelDrivingNotification removes it by that same id.
        manager.notify(24482, builder.build());
    }

    public static void cancelDrivingNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(24482);
    }

    /**
     * Any type outside these five, such as STILL, returns false. Such a result is ignored before
     * any confidence check.
     */
    private boolean isDrivingActivityType(int activityType) {
        if (activityType == DetectedActivity.IN_VEHICLE
                || activityType == DetectedActivity.ON_BICYCLE
                || activityType == DetectedActivity.ON_FOOT
                || activityType == DetectedActivity.RUNNING
                || activityType == DetectedActivity.WALKING) {
            return true;
        }
        return false;
    }
}
