/*
 * Checked exception that carries a required message and no cause.
 */
package app.security;

import kotlin.jvm.internal.Intrinsics;

/**
 * 应用统一异常。
 */
public final class AppException extends Exception {
    public AppException(String msg) {
        super(msg, null);
        // The Kotlin null check runs after super, so a null message throws here instead of
        // creating the exception.
        Intrinsics.checkNotNullParameter(msg, "message");
    }
}
