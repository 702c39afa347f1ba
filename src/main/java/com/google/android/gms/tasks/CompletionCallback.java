package com.google.android.gms.tasks;

/**
 * What ListenerQueue holds and calls when the task completes.
 */
interface CompletionCallback<TResult> {
   void onComplete(Task<TResult> task);
}
