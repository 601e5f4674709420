package app.coroutines;

import kotlin.jvm.functions.Function1;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * Key for a family of elements under a base key. tryCast decides whether an element belongs to the
 * family.
 */
public abstract class AbstractKeyedElement<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> topKey;

    /**
     * Creates a new key with the specified [baseKey] and [safeCast] function,
     * which checks that the element is a subtype of [E].
     */
    public AbstractKeyedElement(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>) safeCast;
        // Nested keys are flattened, so a key built on another keyed key shares that key's root. A
        // chain of keys therefore always points at the first base key.
        topKey = baseKey instanceof AbstractKeyedElement ? ((AbstractKeyedElement) baseKey).topKey : baseKey;
    }

    /**
     * Checks whether [key] is this key or its top key.
     */
    public final boolean isSubKeyOf(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Only this key or the root key match. Intermediate keys in a chain do not.
        return key == this || topKey == key;
    }

    /**
     * Tries to cast the specified [element] to the element family of `this` key.
     * Returns the resulting casted element or `null` if the [element] does not belong to the family.
     */
    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Returns null when the element is not of type E.
        return safeCast.invoke(element);
    }
}
