package com.google.android.gms.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A FIFO of completion callbacks that runs each one once, in the order it was added.
 */
final class ListenerQueue<TResult> {
   private boolean dispatching;

   private final Object lock = new Object();

   private Queue<CompletionCallback<TResult>> queue;

   public final void addListener(CompletionCallback<TResult> listener) {
      synchronized (lock) {
         if (queue == null) {
            queue = new ArrayDeque<>();
         }
         queue.add(listener);
      }
   }

   public final void drainListeners(Task<TResult> task) {
      synchronized (lock) {
         // Only one thread drains at a time. A call that arrives during a drain returns at once,
         // and the running drain delivers anything queued meanwhile.
         if (queue == null || dispatching) {
            return;
         }
         dispatching = true;
      }
      while (true) {
         CompletionCallback<TResult> listener;
         synchronized (lock) {
            listener = queue.poll();
            if (listener == null) {
               dispatching = false;
               return;
            }
         }
         // Called outside the lock, so a callback can add more listeners without deadlocking.
         listener.onComplete(task);
      }
   }
}
