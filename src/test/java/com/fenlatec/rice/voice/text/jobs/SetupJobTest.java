/*
 * Boot and package-replaced broadcasts each leave exactly one pending InitializeSetupJob.
 * runScheduledJob checks that, cancels it and runs the job by hand. The job then posts or removes
 * the control notification according to AppPrefs and removes the driving notification posted
 * beforehand.
 */
package com.fenlatec.rice.voice.text.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.motion.ActivityRecognitionIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupJobTest {

    @After
    public void tearDown() {
        TestHost.close();
    }

    @Test
    public void bootAndUpdateScheduleTheSetupJobWhichAppliesNotificationAndDriving() {
        Application app = TestHost.app();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        AppPrefs.setControlNotificationKey(true);
        // The driving notification is posted first so that the job's removal of it can be seen.
        ActivityRecognitionIntentService.showDrivingNotification(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.idle();
        runScheduledJob(app);
        // 68960 is the id ControlNotificationTest reads as the control notification; 24482 is the
        // one DrivingTest reads as the driving notification.
        assertNotNull(shadowOf(notifications).getNotification(68960));
        assertNull(shadowOf(notifications).getNotification(24482));

        // The setting is turned off before the update broadcast, so the job reads it again on each
        // run.
        AppPrefs.setControlNotificationKey(false);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        TestHost.idle();
        runScheduledJob(app);
        assertNull(shadowOf(notifications).getNotification(68960));
    }

    private static void runScheduledJob(Application app) {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(InitializeSetupJob.class.getName(), jobs.get(0).getService().getClassName());
        // Cancelling empties the queue, so the next broadcast's job is the only one counted.
        scheduler.cancelAll();
        // Null JobParameters are enough for the job's work in this test.
        Robolectric.buildService(InitializeSetupJob.class).create().get().onStartJob((android.app.job.JobParameters) null);
    }
}
