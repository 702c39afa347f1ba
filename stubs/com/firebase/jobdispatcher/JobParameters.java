// Stand-in for Firebase JobDispatcher; not the real library. The parameters of a started job (the
// callers read nothing from them).
package com.firebase.jobdispatcher;

public final class JobParameters {
    JobParameters() {
    }
}
