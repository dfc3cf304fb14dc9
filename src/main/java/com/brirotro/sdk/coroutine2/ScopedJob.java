/*
 * Declares a coroutine job that can also produce its own cancellation exception. The static
 * helpers in DefaultImpls let Java implementers route the context operations to Job's default
 * implementations. Each helper takes the job as an explicit first argument in place of a receiver.
 */
package com.brirotro.sdk.coroutine2;

import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function2;

import kotlin.DeprecationLevel;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.InternalCoroutinesApi;
import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@InternalCoroutinesApi
@kotlin.Deprecated(level = DeprecationLevel.ERROR, message = "This is internal API and may be removed in the future releases")
public interface ScopedJob extends Job {

    @InternalCoroutinesApi
    @NotNull
    CancellationException createCancellationException();

    final class DefaultImpls {
        @kotlin.Deprecated(level = DeprecationLevel.HIDDEN, message = "Since 1.2.0, binary compatibility with versions <= 1.1.x")
        public static void ensureInitialized(ScopedJob job) {
            job.cancel((CancellationException) null);
        }

        @kotlin.Deprecated(level = DeprecationLevel.ERROR, message = "Operator '+' on two Job objects is meaningless. Job is a coroutine context element and `+` is a set-sum operator for coroutine contexts. The job to the right of `+` just replaces the job the left of `+`.")
        @NotNull
        public static Job plusJob(@NotNull ScopedJob job, @NotNull Job other) {
            // The result is other: in a context sum the right-hand job replaces the left one, so
            // job is dropped.
            return Job.DefaultImpls.plus(job, other);
        }

        public static <R>R fold(@NotNull ScopedJob job, R initial, @NotNull Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
            // As a single element, the job is folded once: the result is operation applied to
            // initial and job.
            return Job.DefaultImpls.fold(job, initial, operation);
        }

        @Nullable
        public static <E extends CoroutineContext.Element>E get(@NotNull ScopedJob job, @NotNull CoroutineContext.Key<E> key) {
            // Returns job when key is the job's own key, else null.
            return Job.DefaultImpls.get(job, key);
        }

        @NotNull
        public static CoroutineContext minusKey(@NotNull ScopedJob job, @NotNull CoroutineContext.Key<?> key) {
            // Yields an empty context when key matches the job's key, otherwise the job itself.
            return Job.DefaultImpls.minusKey(job, key);
        }

        @NotNull
        public static CoroutineContext plus(@NotNull ScopedJob job, @NotNull CoroutineContext context) {
            return Job.DefaultImpls.plus(job, context);
        }
    }
}
