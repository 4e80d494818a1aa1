/*
 * Acts as both a no-argument supplier and a one-argument callback for MainActivity, with mode
 * choosing the behavior. As a supplier it reads wallpapers, the favorite count, the available
 * years or a reusable bitmap, sums the image cache size, clears the cache, or loads the cached
 * year. Modes 5 and 6 post their outcome to mainHandler instead of returning it. As a callback,
 * mode 4 reacts to the settings panel opening or closing, mode 7 applies a SettingChange, and
 * other modes show or hide the overlay buttons. Calling the invoke that does not match a mode
 * lands in that invoke's default branch.
 */
package animation;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.dump.ContentLoadResult;
import app.dump.ContentRepository;
import app.image.ImageCache;
import app.image.WallpaperLoader;
import app.layout.ContentSource;
import app.layout.PosterRenderer;
import app.layout.ScreenOrientation;
import app.layout.SettingChange;
import app.layout.SettingsOverlay;
import app.layout.WallpaperPagerView;

import cn.zenledor.landpixel.tv.MainActivity;

import java.util.Collections;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

// The mode decides which supplier or callback this instance acts as.
public final class MainTask implements Function0<Object>, Function1<Object, Object> {
    public final int mode;
    public final MainActivity activity;

    public MainTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Until freshData is set, callers get the empty list instead of wallpapers.
                return activity.freshData ? activity.wallpapers : Collections.emptyList();
            case 1:
                return activity.favorites.size();
            case 2:
                return activity.availableYears;
            case 3: {
                return activity.pickReusableBitmap();
            }
            case 5: {
                // Clears the image cache. The sizes of the files present are summed first and then
                // each file is deleted, so the reported total is measured before deletion and does
                // not depend on whether each delete succeeds.
                ImageCache imageCache = activity.imageCache;
                if (imageCache == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imageCache");
                    throw null;
                }
                File directory = imageCache.cacheDir;
                long size = 0;
                // listFiles returns null for a missing or unreadable directory, which leaves the
                // size at 0 and skips deletion.
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        size += file.length();
                    }
                }
                File[] filesToDelete = directory.listFiles();
                if (filesToDelete != null) {
                    for (File file : filesToDelete) {
                        file.delete();
                    }
                }
                activity.mainHandler.post(new CacheClearedTask(activity, size));
                return Unit.INSTANCE;
            }
            case 6: {
                // result stays null when loading throws, including when the repository is unset,
                // and that null is still posted, so UiTask mode 2 runs in every case.
                ContentLoadResult result = null;
                try {
                    ContentRepository contentRepository = activity.wallpaperRepository;
                    if (contentRepository == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    int version = activity.contentYear;
                    // A contentYear of 0 means no year and is passed as null.
                    result = contentRepository.loadCachedYear(version == 0 ? null : Integer.valueOf(version));
                } catch (Throwable s) {
                    Log.w("LandPixelTV", "读取缓存失败", s);
                }
                activity.mainHandler.post(new UiTask(activity, result, 2));
                return Unit.INSTANCE;
            }
            case 9: {
                // Only measures the cache without deleting anything; a missing directory yields 0,
                // and the total is returned as a boxed Long.
                ImageCache imageCache = activity.imageCache;
                if (imageCache == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imageCache");
                    throw null;
                }
                File[] filesReader = imageCache.cacheDir.listFiles();
                long size = 0;
                if (filesReader != null) {
                    for (File file : filesReader) {
                        size += file.length();
                    }
                }
                return size;
            }
            default: {
                // Any other supplier mode, such as 4 or 7, returns the full wallpaper list
                // regardless of freshData, unlike mode 0.
                return activity.wallpapers;
            }
        }
    }

    @Override
    public Object invoke(Object value) {
        switch (mode) {
            // When the panel opens, the pending auto-advance is removed. When it closes, the saved
            // content source and year are compared with the ones in use: if both are unchanged
            // auto-advance resumes, otherwise the wallpapers are reloaded for the new selection.
            case 4: {
                boolean panelVisible = (Boolean) value;
                MainActivity activity = this.activity;
                if (panelVisible) {
                    activity.mainHandler.removeCallbacks(activity.autoAdvanceRunnable);
                } else {
                    ContentSource source = PosterRenderer.getContentSource(activity);
                    int year = PosterRenderer.getContentYear(activity);
                    if (source == activity.contentSource && year == activity.contentYear) {
                        activity.scheduleAutoAdvance();
                    } else {
                        Log.i("LandPixelTV", "退出设置：播放内容有改动（source=" + source + " year=" + year + "），开始切换");
                        activity.reloadWallpapers();
                    }
                }
                return Unit.INSTANCE;
            }
            case 7: {
                SettingChange kind = (SettingChange) value;
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(kind, "changed");
                // Branches follow SettingChange ordinals 0 to 4; any other ordinal throws
                // NoWhenBranchMatchedException.
                switch (kind.ordinal()) {
                    case 0:
                        activity.reloadCurrent();
                        break;
                    case 1: {
                        ScreenOrientation info = PosterRenderer.getScreenOrientation(activity);
                        // switchedToPortrait, returned by resetClassicTemplate, adds a fallback
                        // note to the log and later triggers updateFavoriteButton.
                        boolean switchedToPortrait = PosterRenderer.resetClassicTemplate(activity);
                        String name = info.name;
                        String widthHeight = info.width + " " + info.height;
                        String suffix = switchedToPortrait ? "，经典模板在竖屏下不可用 → 已回退简约" : "";
                        Log.i("LandPixelTV", "屏幕方向切换为 " + name + "（" + widthHeight + "，旋转 " + info.rotation + "°）" + suffix);
                        FrameLayout rootView = activity.rootView;
                        if (rootView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("rootView");
                            throw null;
                        }
                        PosterRenderer.applyOrientedLayout(rootView, activity);
                        WallpaperLoader pipeline = activity.pipeline;
                        if (pipeline == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("pipeline");
                            throw null;
                        }
                        int width = PosterRenderer.getOrientedWidth(activity);
                        int shortSide = PosterRenderer.getOrientedHeight(activity);
                        // Loader dimensions are clamped to at least 1, so an oriented size of 0 x
                        // 1080 becomes 1 x 1080.
                        pipeline.width = width < 1 ? 1 : width;
                        pipeline.height = shortSide >= 1 ? shortSide : 1;
                        SettingsOverlay panel = activity.settingsPanel;
                        if (panel != null) {
                            // The panel scale is refreshed first because the carousel width,
                            // height and 96-unit left margin below are all multiplied by it; for
                            // example, a uiScale of 1.5 gives a leftMargin of 144.
                            panel.uiScale = PosterRenderer.getScale(panel.activity);
                            ViewGroup.LayoutParams carouselParams = panel.carousel.getLayoutParams();
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) (carouselParams instanceof FrameLayout.LayoutParams ? carouselParams : null);

                            // The size and margin are set only when the carousel's params are
                            // FrameLayout params; any other params are left unchanged.
                            if (lp != null) {
                                lp.width = (int) (panel.uiScale * panel.panelWidth);
                                lp.height = (int) (panel.computePanelHeight() * panel.uiScale);
                                lp.leftMargin = (int) (panel.uiScale * 96.0f);
                                panel.carousel.setLayoutParams(lp);
                            }
                            panel.layoutDetailPanel();
                            panel.refreshCategoryLabels();
                        }
                        if (switchedToPortrait) activity.updateFavoriteButton();
                        // The reload comes after the layout, loader size and panel updates, so the
                        // redraw uses all of them.
                        activity.reloadCurrent();
                        break;
                    }
                    case 2:
                        activity.scheduleAutoAdvance();
                        break;
                    case 3:
                        activity.reloadCurrent();
                        break;
                    case 4:
                        // Mode 5 sums and deletes the cache files through runIo, then reports
                        // through CacheClearedTask.
                        activity.runIo(new MainTask(activity, 5));
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                return Unit.INSTANCE;
            }
            default: {
                // Shows or hides whichever overlay buttons exist and expands or collapses the
                // carousel to match; setExpanded and invalidate run only when the expanded state
                // actually changes.
                boolean visible = (Boolean) value;
                MainActivity activity = this.activity;
                if (activity.gearView != null) activity.setOverlayButtonVisible(activity.gearView, visible);
                if (activity.favoriteButton != null)
                    activity.setOverlayButtonVisible(activity.favoriteButton, visible);
                if (activity.settingsPanel != null) {
                    WallpaperPagerView carousel = activity.settingsPanel.carousel;
                    if (carousel.expanded != visible) {
                        carousel.setExpanded(visible);
                        carousel.invalidate();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
