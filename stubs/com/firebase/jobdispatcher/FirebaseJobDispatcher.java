// Stand-in for Firebase JobDispatcher; not the real library.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    /** A new job builder. */
    public Job.Builder a() {
        return new Job.Builder();
    }

    /** Schedules the job. */
    public void a(Job job) {
        driver.schedule(job);
    }
}
