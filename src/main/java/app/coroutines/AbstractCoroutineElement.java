/*
 * Gives coroutine context elements a fixed key supplied at construction. It routes minusKey, plus,
 * fold and get to Kotlin's CoroutineContext.Element default implementations, which treat the
 * element as a one-entry context keyed by getKey(). Subclasses only add their own data.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * Partial implementation of {@link CoroutineContext.Element}.
 * It uses its own [key] for lookups in the coroutine context.
 */
public abstract class AbstractCoroutineElement implements CoroutineContext.Element {
    /**
     * Key for this element.
     */
    private final CoroutineContext.Key<?> key;

    public AbstractCoroutineElement(CoroutineContext.Key<?> key) {
        // A null key is rejected here, so getKey() never returns null.
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public CoroutineContext minusKey(final CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(final CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(final CoroutineContext.Key<E> key) {
        // Returns this element cast to E when key equals getKey(), otherwise null.
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return this.key;
    }
}
