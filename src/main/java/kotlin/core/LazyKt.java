/*
 * Builds a lazy value whose initializer runs under a lock, with the lazy itself serving as that
 * lock.
 */
package kotlin.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;

class LazyKt {
    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        // Mask bit 2 marks the lock argument as defaulted, which makes it null.
        return new SynchronizedLazyImpl<>(initializer, null, 2, null);
    }
}
