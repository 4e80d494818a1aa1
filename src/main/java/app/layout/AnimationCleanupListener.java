/*
 * One listener class serves three kinds of animation, chosen by kind. For a background drawable or
 * a text view, it drops that target's entry from the matching weak map in Interpolators. For a
 * WallpaperPagerView, it clears the previous index, sets the selection progress to 1 and redraws.
 */
package app.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import java.util.WeakHashMap;
import kotlin.jvm.internal.Intrinsics;

/**
 * 动画结束监听器：从弱引用映射中移除已结束的动画，或重置翻页视图的选中进度。
 */
public final class AnimationCleanupListener extends AnimatorListenerAdapter {

    public final Object target;
    // 0 = 背景动画，1 = 文字动画，其余 = 翻页视图
    public final int kind;

    public AnimationCleanupListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        if (kind == 0) {
            GradientDrawable controlled = (GradientDrawable) target;
            WeakHashMap map = Interpolators.backgroundAnimators;
            // The entry is removed only while it still maps to this animation, so a newer animator
            // registered for the same drawable after this one started is kept.
            if (map.get(controlled) == animation) {
                map.remove(controlled);
            }
        } else if (kind == 1) {
            TextView controlled = (TextView) target;
            WeakHashMap map = Interpolators.textAnimators;
            // This is the same identity check as the background case, against the text animator
            // map.
            if (map.get(controlled) == animation) {
                map.remove(controlled);
            }
        } else {
            // Any kind other than 0 or 1 expects a WallpaperPagerView target, or the cast throws
            // ClassCastException.
            WallpaperPagerView self = (WallpaperPagerView) target;
            self.previousIndex = -1;
            self.selectProgress = 1f;
            self.invalidate();
        }
    }
}
