/*
 * Computes a value on first request and caches it, using double-checked locking. Reads check the
 * volatile field first, and only a caller that still finds it unset inside the lock runs the
 * initializer. The initializer is dropped once it has run. If it throws, the value stays unset and
 * the next getValue tries again. toString never forces the value.
 */
package kotlin.core;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;

final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    private Function0<? extends T> initializer;
    private final Object lock;
    /**
     * Holds UNINITIALIZED_VALUE until set; volatile so a value written inside the lock is seen by
     * the unlocked fast path.
     */
    private volatile Object value;

    public SynchronizedLazyImpl(Function0<? extends T> initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        // A null lock means the lazy locks on itself.
        this.lock = lock == null ? this : lock;
    }

    public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask marks the lock argument as defaulted, which turns it into null.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    @Override
    public T getValue() {
        T value = (T) this.value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (value != uninitialized) {
            return value;
        }
        T value2;
        synchronized (this.lock) {
            // Re-read under the lock because another thread may have stored the value after the
            // first check.
            value2 = (T) this.value;
            if (value2 == uninitialized) {
                Function0<? extends T> initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                value2 = initializer.invoke();
                this.value = value2;
                // Cleared only after the value is stored, so the initializer is never run again
                // and anything it captured can be collected.
                this.initializer = null;
            }
        }
        return value2;
    }

    public boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    public String toString() {
        if (isInitialized()) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
