/*
 * Animates the activity's simple text overlay from a Float progress. Type 0 slides it up by
 * distance while fading it out, and any other type slides it up from distance below to rest while
 * fading it in.
 */
package animation

import android.animation.ValueAnimator
import app.layout.CardKind
import cn.zenledor.landpixel.tv.MainActivity

// 简洁样式文字浮层的位移与透明度动画：0 为隐藏，其余为显示
class SimpleOverlayListener(
    val style: CardKind,
    val activity: MainActivity,
    val distance: Float,
    val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                // Frames are ignored unless the style is SIMPLE, so the listener can be attached
                // for any card style.
                if (style == CardKind.SIMPLE) {
                    val progress = animation.animatedValue as Float
                    activity.simpleTextOverlay.translationY = -distance * progress
                    activity.simpleTextOverlay.alpha = 1f - progress
                }
            }
            else -> {
                if (style == CardKind.SIMPLE) {
                    val progress = animation.animatedValue as Float
                    // At progress 0.25 with distance 40, the overlay sits 30 below rest at alpha
                    // 0.25.
                    activity.simpleTextOverlay.translationY = distance * (1f - progress)
                    activity.simpleTextOverlay.alpha = progress
                }
            }
        }
    }
}
