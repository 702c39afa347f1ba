// Stand-in for the maker's helper library (com.tuogol.kotlinutils); not the real library.
package com.tuogol.kotlinutils.a

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/** Runs the block on the main thread; a failure is kept in the returned Job for [Job.a]. */
fun a(block: suspend CoroutineScope.() -> Unit): Job = CoroutineScope(Dispatchers.Main).async(block = block)

/** Inside [a]'s block: runs this block off the main thread and waits for it. */
suspend fun CoroutineScope.a(block: suspend CoroutineScope.() -> Unit) = withContext(Dispatchers.IO, block)

/** Hands the job's failure, if any, to the handler. */
fun Job.a(handler: (Throwable) -> Unit): Job {
    invokeOnCompletion { cause -> if (cause != null && cause !is CancellationException) handler(cause) }
    return this
}
