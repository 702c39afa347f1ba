package com.google.android.gms.tasks;

/**
 * Called once the task completes.
 */
public interface OnCompleteListener<TResult> {
   void onComplete(Task<TResult> task);
}
