package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * The result of an operation that completes later; TaskImpl is the one implementation.
 */
public abstract class Task<TResult> {
   public abstract boolean isSuccessful();

   public abstract Exception getException();

   public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);
}
