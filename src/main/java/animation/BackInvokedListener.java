/*
 * Implements the platform's OnBackInvokedCallback so that each back invocation is forwarded
 * unchanged to the activity's handleBack method.
 */
package animation;

import android.window.OnBackInvokedCallback;

import cn.zenledor.landpixel.tv.MainActivity;

public final class BackInvokedListener implements OnBackInvokedCallback {
    public final MainActivity mainActivity;

    public BackInvokedListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onBackInvoked() {
        MainActivity activity = this.mainActivity;
        activity.handleBack();
    }
}
