/*
 * Models a coroutine context with no elements: adding a context yields that context, lookups yield
 * null, removing a key leaves it unchanged and folding returns the initial value untouched.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * An empty coroutine context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    /**
     * The constructor is private, so INSTANCE is the only instance code outside the class can
     * obtain.
     */
    private EmptyCoroutineContext() {}

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public int hashCode() {
        // Constant, as there are no elements to hash.
        return 0;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
