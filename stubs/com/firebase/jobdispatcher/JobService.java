// Stand-in for Firebase JobDispatcher; not the real library. Bridges Android's own JobService to
// onStartJob / onStopJob with this library's JobParameters.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {
    public abstract boolean onStartJob(JobParameters parameters);

    public abstract boolean onStopJob(JobParameters parameters);

    @Override public final boolean onStartJob(android.app.job.JobParameters params) {
        // Each call gets an empty JobParameters. JobDispatcher's parameters carry the job's tag.
        return onStartJob(new JobParameters());
    }

    @Override public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters());
    }
}
