package functions;

/** A task with no argument (Kotlin's Function0): background work, settings rows and suppliers. */
public interface Action {
    Object run();
}
