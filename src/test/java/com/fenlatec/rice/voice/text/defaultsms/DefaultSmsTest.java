/*
 * Drives DefaultEnabler and DisableDefaultsJob together. enable turns on the four SMS components,
 * and scheduleJob queues a single delayed job only while they are on. Running that job turns them
 * all off again. The job's onStartJob is called by hand so its effect can be checked at once.
 */
package com.fenlatec.rice.voice.text.defaultsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.fenlatec.rice.voice.text.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultSmsTest {
    /**
     * The components whose enabled state must move together; assertStates checks each one by its
     * class.
     */
    private static final Class<?>[] COMPONENTS = {
            ComposeSmsActivity.class, HeadlessService.class, MmsReceiver.class, SmsReceiver.class};

    @Test
    public void enablerSwitchesAllFourAndTheJobDisablesThemLater() {
        Application app = TestHost.app();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertFalse(DefaultEnabler.isEnabled(app));
        // While disabled, scheduling adds nothing, so the single pending job found later can only
        // come from the call made after enable.
        DisableDefaultsJob.scheduleJob(app);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        DefaultEnabler.enable(app);
        assertTrue(DefaultEnabler.isEnabled(app));
        assertStates(app, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        DisableDefaultsJob.scheduleJob(app);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(DisableDefaultsJob.class.getName(), jobs.get(0).getService().getClassName());
        // The delay is accepted within one hour either side of 48 hours, that is between 169200000
        // and 176400000 ms.
        long hour = 3600000L;
        assertTrue(jobs.get(0).getMinLatencyMillis() >= 47 * hour && jobs.get(0).getMinLatencyMillis() <= 49 * hour);

        // The cast selects the JobParameters overload; passing null shows that the disabling work
        // does not read its parameters.
        Robolectric.buildService(DisableDefaultsJob.class).create().get().onStartJob((android.app.job.JobParameters) null);
        assertFalse(DefaultEnabler.isEnabled(app));
        assertStates(app, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * The simple class name is the assertion message, so a failure names the component that kept
     * the wrong state.
     */
    private static void assertStates(Application app, int state) {
        for (Class<?> component : COMPONENTS) {
            assertEquals(component.getSimpleName(), state,
                    app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component)));
        }
    }
}
