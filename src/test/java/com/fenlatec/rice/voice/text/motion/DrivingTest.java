/*
 * Feeds ActivityRecognitionIntentService made-up recognition results and checks three things.
 * These are the driving flag it keeps in AppPrefs, the driving notification, and whether an
 * incoming SMS opens InitActivity. Each result is built on the intent saved in the PendingIntent
 * the app registered for updates, then handed straight to onHandleIntent.
 */
package com.fenlatec.rice.voice.text.motion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.activities.InitActivity;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DrivingTest {

    @After
    public void tearDown() {
        TestHost.close();
    }

    @Test
    public void inVehicleResultsSetTheDrivingFlagThatTextReceiverReads() {
        Application app = TestHost.app();
        AppPrefs.setActive(app, false);
        // With the app otherwise inactive, only the driving path can make an SMS open the app.
        AppPrefs.setActiveWhenDriving(app, true);
        PendingIntent updates = PendingIntent.getService(app, 0,
                new Intent(app, ActivityRecognitionIntentService.class), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns only an existing PendingIntent, so non-null shows the app has
        // already registered one for this service.
        assertNotNull(updates);
        Intent delivered = shadowOf(updates).getSavedIntent();
        ActivityRecognitionIntentService service = Robolectric.buildService(ActivityRecognitionIntentService.class).create().get();

        service.onHandleIntent(result(delivered, DetectedActivity.IN_VEHICLE, 90));
        // The first in-vehicle result leaves the flag off; only after a walking result does a
        // second in-vehicle result at 90 set it.
        assertFalse(AppPrefs.isCurrentlyDriving());
        assertFalse(smsOpensApp(app));
        service.onHandleIntent(result(delivered, DetectedActivity.WALKING, 90));
        service.onHandleIntent(result(delivered, DetectedActivity.IN_VEHICLE, 90));
        assertTrue(AppPrefs.isCurrentlyDriving());
        assertNotNull(drivingNotification(app));
        assertTrue(smsOpensApp(app));

        // Another activity at 90 clears the flag and removes the notification.
        service.onHandleIntent(result(delivered, DetectedActivity.ON_BICYCLE, 90));
        assertFalse(AppPrefs.isCurrentlyDriving());
        assertNull(drivingNotification(app));
        assertFalse(smsOpensApp(app));

        service.onHandleIntent(result(delivered, DetectedActivity.IN_VEHICLE, 60));
        // Confidence 60 is too low to count, while 97 is enough, so the threshold lies between
        // them.
        assertFalse(AppPrefs.isCurrentlyDriving());
        service.onHandleIntent(result(delivered, DetectedActivity.IN_VEHICLE, 97));
        assertTrue(AppPrefs.isCurrentlyDriving());
        AppPrefs.setActiveWhenDriving(app, false);
        // Turning the setting off removes the notification at once, without a new result.
        assertNull(drivingNotification(app));
    }

    /**
     * Copies the registered intent and attaches a result holding one detected activity under
     * ActivityRecognitionResult's extra key.
     */
    private static Intent result(Intent delivered, int type, int confidence) {
        return new Intent(delivered).putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT,
                new ActivityRecognitionResult(new DetectedActivity(type, confidence)));
    }

    private static Object drivingNotification(Application app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(24482);
    }

    /**
     * Sends a received-SMS broadcast and reports whether the next started activity is
     * InitActivity; each call uses up one started activity.
     */
    private static boolean smsOpensApp(Application app) {
        app.sendBroadcast(TestHost.smsReceived("5551234", "Hi there"));
        TestHost.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started != null && InitActivity.class.getName().equals(started.getComponent().getClassName());
    }
}
