// Stand-in for Firebase JobDispatcher; not the real library. A driver hands jobs to a scheduler.
package com.firebase.jobdispatcher;

public interface Driver {
    void schedule(Job job);
}
