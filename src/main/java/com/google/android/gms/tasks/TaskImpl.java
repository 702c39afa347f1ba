package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * Becomes complete once, with either a result or a non-null exception. Listeners are drained after
 * the lock is released.
 */
final class TaskImpl<TResult> extends Task<TResult> {
   private volatile boolean cancelled;
   private boolean done;
   private Exception exception;

   private final ListenerQueue<TResult> listeners = new ListenerQueue<>();

   private final Object lock = new Object();

   private TResult result;

   @Override
   public final boolean isSuccessful() {
      synchronized (lock) {
         // A cancelled task is never successful, even if a result was set.
         return done && !cancelled && exception == null;
      }
   }

   @Override
   public final Exception getException() {
      synchronized (lock) {
         return exception;
      }
   }

   @Override
   public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
      // The listener is queued before checking for completion. Then either the completing thread's
      // drain or notifyIfComplete delivers it, so it is not missed when both happen at once.
      listeners.addListener(new ExecutorCompletionListener<>(executor, listener));
      notifyIfComplete();
      return this;
   }

   public final void setResult(TResult result) {
      synchronized (lock) {
         // Throws IllegalStateException if the task is already complete. Use trySetResult to get
         // false instead.
         checkNotComplete();
         done = true;
         this.result = result;
      }
      listeners.drainListeners(this);
   }

   public final boolean trySetResult(TResult result) {
      synchronized (lock) {
         if (done) {
            return false;
         }
         done = true;
         this.result = result;
      }
      listeners.drainListeners(this);
      return true;
   }

   public final void setException(Exception exception) {
      // Null is rejected because a null exception would make a failed task look successful.
      Preconditions.checkNotNull(exception, "Exception must not be null");
      synchronized (lock) {
         checkNotComplete();
         done = true;
         this.exception = exception;
      }
      listeners.drainListeners(this);
   }

   public final boolean trySetException(Exception exception) {
      Preconditions.checkNotNull(exception, "Exception must not be null");
      synchronized (lock) {
         if (done) {
            return false;
         }
         done = true;
         this.exception = exception;
      }
      listeners.drainListeners(this);
      return true;
   }

   private final void checkNotComplete() {
      Preconditions.checkState(!done, "Task is already complete");
   }

   private final void notifyIfComplete() {
      synchronized (lock) {
         if (!done) {
            return;
         }
      }
      listeners.drainListeners(this);
   }
}
