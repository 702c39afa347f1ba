/*
 * Background job that switches the four components back off through DefaultEnabler.disable.
 * scheduleJob, via Companion, queues the job only while isEnabled reports them on, with a window
 * opening two days from now. onStartJob then runs the disable once and reports the work as
 * finished.
 */
package com.fenlatec.rice.voice.text.defaultsms;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.tuogol.kotlinutils.ContextKeeper;

import java.util.Calendar;

public final class DisableDefaultsJob extends JobService {
    public static final Companion Companion = new Companion();

    @Override
    public boolean onStartJob(JobParameters parameters) {
        // Any Throwable from disable is swallowed, so a failed disable never crashes the job.
        try {
            DefaultEnabler.disable(getApplicationContext());
        } catch (Throwable ex) {
            //ignored
        }
        // Returning false says the work finished synchronously and nothing is still running.
        return false;
    }

    public static final void scheduleJob(Context context) {
        Companion.scheduleJob(context);
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        // Returning false asks for no retry if the job is stopped early.
        return false;
    }

    public final static class Companion {
        private Companion() {
        }

        public final void scheduleJob(Context context) {

            if (DefaultEnabler.isEnabled(context)) {
                Calendar now = Calendar.getInstance();
                long from = now.getTimeInMillis();
                // Adding a calendar day keeps the wall-clock time, so across a daylight saving
                // change the delay is 47 or 49 hours rather than 48.
                now.add(Calendar.DAY_OF_YEAR, 2);
                // The result is seconds from now, as the trigger's window takes; the second value
                // passed below is 10000 seconds, about 2 h 47 min, after the first.
                int seconds = (int) ((now.getTimeInMillis() - from) / 1000);
                // The dispatcher is built from ContextKeeper's context, not from the context
                // argument.
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(ContextKeeper.Companion.getContext()));

                dispatcher.a(
                        dispatcher.a().setService(DisableDefaultsJob.class)
                                .setTag(DisableDefaultsJob.class.getSimpleName())
                                .setTrigger(Trigger.a(seconds, seconds + 10000))
                                .b(false)
                                .a(false)
                                .j());
            }
        }
    }
}
