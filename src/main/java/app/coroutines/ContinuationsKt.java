package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.Unit;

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
        // thread. A successful kotlin.Result is passed as the bare value.
        IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)).resumeWith(Unit.INSTANCE);
    }
}
