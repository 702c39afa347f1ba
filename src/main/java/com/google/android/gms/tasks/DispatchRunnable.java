package com.google.android.gms.tasks;

/**
 * Runs on the listener's executor and calls the listener with the task, unless it was cleared.
 */
final class DispatchRunnable<TResult> implements Runnable {
   private final ExecutorCompletionListener<TResult> completionListener;

   private final Task<TResult> task;

   DispatchRunnable(ExecutorCompletionListener<TResult> completionListener, Task<TResult> task) {
      this.completionListener = completionListener;
      this.task = task;
   }

   @Override
   public final void run() {
      synchronized (completionListener.lock) {
         if (completionListener.listener != null) {
            completionListener.listener.onComplete(task);
         }
      }
   }
}
