/*
 * Suspends a coroutine until a Play Services Task completes, returning its result or throwing its
 * exception.
 */
package de.peltetro.lookup.ui.util

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import java.util.concurrent.CancellationException

suspend fun <T> Task<T>.await(): T? = suspendCoroutine { ctn ->
    addOnCompleteListener { task ->
        if (task.isSuccessful) {
            ctn.resume(task.result)
        } else {
            // A failed task with no exception, as a cancelled task has, is thrown as a
            // CancellationException.
            ctn.resumeWithException(task.exception ?: CancellationException("Task was cancelled"))
        }
    }
}
