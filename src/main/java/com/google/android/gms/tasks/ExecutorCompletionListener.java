package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Runs the user's listener on the given executor each time the task reports completion, unless the
 * listener has been set to null.
 */
final class ExecutorCompletionListener<TResult> implements CompletionCallback<TResult> {
   private final Executor executor;

   OnCompleteListener<TResult> listener;

   final Object lock = new Object();

   public ExecutorCompletionListener(Executor executor, OnCompleteListener<TResult> listener) {
      this.executor = executor;
      this.listener = listener;
   }

   @Override
   public final void onComplete(Task<TResult> task) {
      // The null check is under the lock, but the dispatch happens outside it so the executor is
      // never called while the lock is held.
      synchronized (lock) {
         if (listener == null) {
            return;
         }
      }
      executor.execute(new DispatchRunnable<>(this, task));
   }
}
