/*
 * Delayed job posted by showTemporarily; running it clears the shared visibility.
 */
package app.layout;

public final class HideTask implements Runnable {
    @Override
    public final void run() {
        AutoHideController.setVisible(false);
    }
}
