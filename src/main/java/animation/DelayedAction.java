/*
 * Performs one of several MainActivity jobs chosen by the mode fixed at construction: splash blur,
 * splash hiding, dismissal and teardown, fading the exit hint, the auto-advance tick, and a
 * startup connectivity check that decides between waiting and loading the cached year. Any
 * unlisted mode does a one-shot favorite toggle guarded by dpadHeld. Each mode reads and writes
 * fields of the shared activity directly and touches views, so runs belong on the activity's UI
 * thread. Modes 4 and 6 can end by calling scheduleAutoAdvance.
 */
package animation;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.layout.CrossfadeView;
import app.layout.SettingsOverlay;

import cn.zenledor.landpixel.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DelayedAction implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public DelayedAction(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Dismisses the splash only while it is still active, so a late run after the splash
            // is gone does nothing.
            case 5: {
                MainActivity activity = this.activity;
                if (activity.splashActive) activity.dismissSplash();
                return;
            }
            // When the exit hint is visible, it fades out over 220 ms. Any running animation is
            // cancelled first so it cannot compete with this one, and VisibilityTask runs once the
            // fade ends.
            case 3: {
                TextView tv = this.activity.exitHintView;
                if (tv != null && tv.getVisibility() == View.VISIBLE) {
                    tv.animate().cancel();
                    tv.animate().alpha(0f).setDuration(220).withEndAction(new VisibilityTask(tv, 0)).start();
                }
                return;
            }
            // Tears the splash down. It removes the splash from rootView and increments the
            // renderer's transitionId. It then cancels each slot's animation and leaves the slot
            // empty and transparent. Finally it drops every splash reference and resets
            // firstFrameShown and splashActive.
            case 4: {
                MainActivity activity = this.activity;
                if (activity.splashView != null) {
                    FrameLayout splash = activity.splashView;
                    ViewGroup viewGroup = activity.rootView;
                    // An unset rootView raises UninitializedPropertyAccessException rather than a
                    // NullPointerException.
                    if (viewGroup == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("rootView");
                        throw null;
                    }
                    viewGroup.removeView(splash);
                    if (activity.splashRenderer != null) {
                        CrossfadeView pr = activity.splashRenderer;

                        pr.transitionId++;
                        for (ImageView imageView : pr.slots) {
                            imageView.animate().cancel();
                            imageView.setImageDrawable(null);
                            imageView.setAlpha(0f);
                        }
                    }
                    activity.splashRenderer = null;
                    activity.splashGradientLayer = null;
                    activity.splashContentLayout = null;
                    activity.splashFadeIn = null;
                    activity.splashFooterLayout = null;
                    activity.splashLoadingText = null;
                    activity.splashProgressDot = null;
                    activity.splashBottomText = null;
                    activity.splashErrorText = null;
                    activity.lastBlurredBitmap = null;
                    activity.firstFrameShown = false;
                    activity.splashActive = false;
                    // Auto-advance is restarted only if the activity is neither finishing nor
                    // destroyed.
                    if (!activity.isFinishing() && !activity.isDestroyed())
                        activity.scheduleAutoAdvance();
                }
                return;
            }
            case 0: {
                MainActivity activity = this.activity;
                // Whatever pickReusableBitmap returns becomes the splash blur source, with 900L
                // passed as the second argument.
                activity.blurForSplash(activity.pickReusableBitmap(), 900L);
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                // Hides the splash only while it is still active.
                if (activity.splashActive) activity.hideSplash();
                return;
            }
            // Auto-advance tick. If a date was recorded and today's date string differs from it,
            // the current frame is reloaded for the new day instead of advancing; otherwise the
            // activity moves to currentIndex + 1. For example, when currentDate is empty its
            // length is 0, so the date test is skipped and it simply advances. scheduleAutoAdvance
            // is called in both branches.
            case 6: {
                MainActivity app = this.activity;
                if (app.currentDate.length() > 0 && !MainActivity.currentDateString().equals(app.currentDate)) {
                    Log.i("LandPixelTV", "跨天，按新日期重画当前帧");
                    app.reloadCurrent();
                } else {
                    app.showWallpaper(app.currentIndex + 1, true);
                }
                app.scheduleAutoAdvance();
                return;
            }
            // Returns when the activity is finishing or destroyed, when dpadHeld is already set,
            // during the splash, or while the settings panel is visible. Otherwise dpadHeld is set
            // before the toggle, so another run before the flag is cleared does not toggle again.
            default: {
                MainActivity activity = this.activity;
                if (activity.isFinishing() || activity.isDestroyed() || activity.dpadHeld || activity.splashActive)
                    return;
                SettingsOverlay panel = activity.settingsPanel;
                if (panel != null && panel.isVisible()) return;
                activity.dpadHeld = true;
                activity.toggleFavorite();
                return;
            }
            // Acts only while the splash is up, and a ready splash is dismissed at once.
            // Otherwise, until startupLoadDone is set, an online device shows the splash bottom
            // area and returns without touching the cache.
            case 1: {
                MainActivity activity = this.activity;
                if (!activity.splashActive) return;
                if (activity.splashReady) {
                    activity.dismissSplash();
                    return;
                }
                boolean online = false;
                if (!activity.startupLoadDone) {
                    // Any failure while probing connectivity leaves online false, so execution
                    // falls through to the cached-year load.
                    try {
                        Object systemService = activity.getSystemService("connectivity");
                        ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
                        if (connectivityManager != null) {
                            // getActiveNetwork and getNetworkCapabilities need API 23, so older
                            // releases use the NetworkInfo connection check instead.
                            if (Build.VERSION.SDK_INT >= 23) {
                                Network activeNetwork = connectivityManager.getActiveNetwork();
                                NetworkCapabilities networkCapabilities = activeNetwork != null ? connectivityManager.getNetworkCapabilities(activeNetwork) : null;
                                // Capability 12 is NetworkCapabilities.NET_CAPABILITY_INTERNET.
                                if (networkCapabilities != null && networkCapabilities.hasCapability(12))
                                    online = true;
                            } else {
                                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                                if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                                    online = true;
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                    if (online) {
                        activity.setSplashBottomVisible(true);
                        return;
                    }
                }
                // Offline, or when startupLoadDone is set, the cached year is loaded. cacheLoadRunning
                // ensures that load starts only once.
                if (!activity.splashActive || activity.splashReady || activity.cacheLoadRunning)
                    return;
                activity.cacheLoadRunning = true;
                // MainTask mode 6 loads the cached year and posts the result to mainHandler as
                // UiTask mode 2.
                activity.runSplashIo(new MainTask(activity, 6));
            }
        }
    }
}
