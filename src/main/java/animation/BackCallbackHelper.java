/*
 * Registers a back-invoked listener with an OnBackInvokedDispatcher at priority 0, the platform's
 * default priority.
 */
package animation;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {

    /**
     * 把返回键回调注册到 OnBackInvokedDispatcher 上
     */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackInvokedListener listener) {
        dispatcher.registerOnBackInvokedCallback(0, listener);
    }

}
