package functions;

/** A task taking one value (Kotlin's Function1): change listeners and text measurers. */
public interface ValueAction {
    Object invoke(Object value);
}
