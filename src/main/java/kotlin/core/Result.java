/*
 * Represents an outcome as a plain Object: a success is the value itself and a failure is a
 * Failure wrapper. Callers tell them apart with instanceof Failure.
 */
package kotlin.core;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Equality and hash follow the wrapped exception, which the constructor requires to be
     * non-null.
     */
    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        public boolean equals(Object obj) {
            return (obj instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    /**
     * Returns the value unchanged; a success needs no wrapper because only Failure instances mean
     * failure.
     */
    public static final <T> Object success(Object value) {
        return value;
    }
}
