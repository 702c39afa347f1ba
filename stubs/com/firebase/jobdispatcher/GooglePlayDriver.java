// Stand-in for Firebase JobDispatcher; not the real library. Hands each job to Android's own
// JobScheduler, keeping the trigger's window; the job id is the tag's hash code.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override public void schedule(Job job) {
        JobInfo info = new JobInfo.Builder(job.tag.hashCode(), new ComponentName(context, job.service))
                .setMinimumLatency(job.trigger.windowStart * 1000L)
                .setOverrideDeadline(job.trigger.windowEnd * 1000L)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(info);
    }
}
