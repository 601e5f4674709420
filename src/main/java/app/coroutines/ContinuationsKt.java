package app.coroutines;

import functions.Function2;

import internal.Intrinsics;

import intrinsics.IntrinsicsKt;

import stdlib.Result;
import stdlib.Unit;

public final class ContinuationsKt {
    /**
     * Creates a coroutine from [block] with the given [receiver] and starts it at once.
     * The result of the coroutine is passed to [completion].
     */
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The coroutine is wrapped with the interceptor from completion's context and started by
        // resuming it with Unit. It may therefore run on a dispatcher rather than the caller's
        // thread.
        IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)).resumeWith(Result.success(Unit.INSTANCE));
    }
}
