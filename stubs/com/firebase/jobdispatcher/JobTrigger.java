// Stand-in for Firebase JobDispatcher; not the real library. An execution window in seconds.
package com.firebase.jobdispatcher;

public final class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
