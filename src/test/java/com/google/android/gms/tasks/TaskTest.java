/*
 * Plain JUnit tests of TaskImpl. A task completes at most once, its listeners run through the
 * executor they were added with, and a failure needs a non-null exception.
 */
package com.google.android.gms.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskTest {

    @Test
    public void completesOnceAndRunsListenersOnTheirExecutorInOrder() {
        TaskImpl<String> task = new TaskImpl<>();
        List<String> calls = new ArrayList<>();
        // The executor only collects runnables, so listeners stay queued until forEach runs them.
        List<Runnable> executor = new ArrayList<>();
        task.addOnCompleteListener(executor::add, t -> calls.add("first " + t.isSuccessful()));
        task.addOnCompleteListener(executor::add, t -> calls.add("second"));
        assertTrue(executor.isEmpty());

        task.setResult("done");
        assertTrue(calls.isEmpty());
        executor.forEach(Runnable::run);
        // A listener added after completion runs at once on its direct executor, which is why
        // "late" comes last.
        task.addOnCompleteListener(Runnable::run, t -> calls.add("late"));
        assertEquals(Arrays.asList("first true", "second", "late"), calls);

        // Once completed, the try methods return false, while setResult and setException throw
        // IllegalStateException.
        assertFalse(task.trySetResult("again"));
        assertFalse(task.trySetException(new Exception()));
        assertThrows(IllegalStateException.class, () -> task.setResult("again"));
        assertTrue(task.isSuccessful());
        assertNull(task.getException());
    }

    @Test
    public void aFailureNeedsAnExceptionAndAlsoCompletesOnce() {
        TaskImpl<String> task = new TaskImpl<>();
        assertThrows(NullPointerException.class, () -> task.setException(null));
        assertThrows(NullPointerException.class, () -> task.trySetException(null));
        Exception failure = new Exception("failed");
        // The rejected null calls left the task incomplete, so this first real failure is
        // accepted.
        assertTrue(task.trySetException(failure));
        assertFalse(task.isSuccessful());
        assertSame(failure, task.getException());
        assertThrows(IllegalStateException.class, () -> task.setException(new Exception()));
    }
}
