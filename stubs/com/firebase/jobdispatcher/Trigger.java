// Stand-in for Firebase JobDispatcher; not the real library.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final JobTrigger NOW = new JobTrigger(0, 0);

    private Trigger() {
    }

    /** An execution window from start to end seconds. */
    public static JobTrigger a(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
