/*
 * Runs a one-shot background job that brings the control notification and the activity recognition
 * setting in line with the saved preferences. The nested Scheduler builds a job for this service
 * with an immediate trigger and hands it to a Firebase JobDispatcher backed by Google Play. When
 * the job starts, onStartJob reads the notification preference, shows or hides the notification,
 * then re-applies the driving setting. Every call uses the application context from ContextKeeper
 * rather than the job's own context.
 */
package com.fenlatec.rice.voice.text.jobs;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.motion.ActivityRecognitionController;
import com.fenlatec.rice.voice.text.notifications.ControlNotification;
import com.tuogol.kotlinutils.ContextKeeper;

/**
 * Initialization job that shows or hides the control notification according to the saved setting
 * and re-applies the activity recognition setting.
 */

public final class InitializeSetupJob extends JobService {


    /**
     * Shared entry point: Scheduler's constructor is private, so callers schedule the job through
     * this single instance.
     */
    public final static Scheduler scheduler = new Scheduler();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        // Both branches run, so the notification always ends up matching the preference, whether
        // it was showing before or not.
        if (AppPrefs.isControlNotificationKey()) {
            ControlNotification.INSTANCE.show(ContextKeeper.Companion.getContext());
        } else {
            ControlNotification.INSTANCE.hide(ContextKeeper.Companion.getContext());
        }

        ActivityRecognitionController.applyDrivingSetting(ContextKeeper.Companion.getContext());

        // False tells the dispatcher that all work finished on this thread and nothing is still
        // running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the dispatcher not to retry the job if it is stopped early.
        return false;
    }


    public static final class Scheduler {
        private Scheduler() {
        }

        public final void schedule() {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(ContextKeeper.Companion.getContext()));
            // Tagging with the class's simple name gives every scheduled run the same tag, and
            // Trigger.NOW makes the job eligible to run at once.
            dispatcher.a(dispatcher.a().setService(InitializeSetupJob.class).setTag(InitializeSetupJob.class.getSimpleName())
                    .setTrigger(Trigger.NOW).b(false).a(true).j());
        }
    }
}
