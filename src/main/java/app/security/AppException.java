package app.security;

/**
 * 应用统一异常。
 */
public final class AppException extends Exception {
    public AppException(String msg) {
        // Passes a null cause, so this exception never wraps another throwable.
        super(msg, null);
        r.a_2.e(msg, "message");
    }
}
