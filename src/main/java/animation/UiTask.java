/*
 * Runnable whose taskType decides what both target and payload are. Type 0 sizes an ImageView
 * inside a LinearLayout, 1 applies favorites loaded at startup, 2 applies a splash cache-load
 * result, 3 sets and fades in a status text, and any other type shows payload as a long toast. The
 * casts depend on the type, so each caller must pair a type with matching target and payload
 * classes.
 */
package animation;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dump.ContentLoadResult;
import cn.zenledor.landpixel.tv.MainActivity;
import cn.zenledor.landpixel.tv.R;

import java.util.List;

public final class UiTask implements Runnable {
    public final int taskType;
    public final KeyEvent.Callback target;
    public final Object payload;

    public UiTask(KeyEvent.Callback target, Object payload, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        LinearLayout.LayoutParams params = null;
        switch (taskType) {
            case 0: {
                LinearLayout container = (LinearLayout) target;
                // A zero container height skips the resize entirely.
                if (container.getHeight() > 0) {
                    // Image takes 75% of the container height at a 614:704 aspect ratio.
                    int height = (int) (container.getHeight() * 0.75F);
                    // Example: an 800 px container gives height 600 and width 600 × 614 / 704 ≈
                    // 523.3, truncated to 523.
                    int width = (int) (height * 614.0F / 704.0F);
                    ImageView image = (ImageView) payload;
                    ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                    if (layoutParams instanceof LinearLayout.LayoutParams) {
                        params = (LinearLayout.LayoutParams) layoutParams;
                    }
                    // Only LinearLayout params are resized; any other params type leaves the image
                    // as it was.
                    if (params != null) {
                        params.width = width;
                        params.height = height;
                        image.setLayoutParams(params);
                    }
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                if (activity.alive) {
                    activity.favorites = (List) payload;
                    activity.startupLoadDone = true;
                    // The second argument is true only when the splash is no longer active.
                    activity.showFavorites((List) payload, !activity.splashActive);
                    activity.onSplashReady();
                }
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                ContentLoadResult result = (ContentLoadResult) payload;
                if (activity.alive) {
                    // Clears the flag that ResultTask set before starting the cache load, whether
                    // or not the splash still needs the result.
                    activity.cacheLoadRunning = false;
                    if (activity.splashActive && !activity.splashReady) {
                        if (result != null) {
                            activity.prepareSplashReveal();
                            activity.splashErrorMessage = null;
                            activity.onYearsLoaded(result);
                            activity.splashReady = true;
                            // splashReady is set before the delayed action, which runs 1100 ms
                            // later, so any further result fails the splash check above and is
                            // ignored.
                            activity.mainHandler.postDelayed(new DelayedAction(activity, 5), 1100L);
                        } else {
                            activity.setSplashBottomVisible(false);
                            // splashErrorMessage holds the error text stored by a failed startup sync.
                            // When it is null, the generic network error is used.
                            String message = activity.splashErrorMessage;
                            if (message == null) {
                                message = activity.getString(R.string.splash_error_network);
                            }
                            TextView status = activity.splashErrorText;
                            if (status != null) {
                                status.setText(activity.getString(R.string.splash_error_prefix, message));
                                status.animate().cancel();
                                status.animate().alpha(1.0F).setDuration(220L).start();
                            }
                        }
                    }
                }
                return;
            }
            case 3: {
                TextView text = (TextView) target;
                text.setText((String) payload);
                // The color is white with an alpha of 0xE6 out of 0xFF.
                text.setTextColor(Color.parseColor("#E6FFFFFF"));
                text.animate().alpha(1.0F).setDuration(240L).start();
                return;
            }
            default:
                Toast.makeText((MainActivity) target, (String) payload, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
