/*
 * Fades the activity's blur and black transition layers in step from a Float progress. Type 0 uses
 * the progress as alpha, and other types use its complement.
 */
package animation

import android.animation.ValueAnimator
import cn.zenledor.landpixel.tv.MainActivity

// 过渡层（模糊层与黑色蒙版）的淡入淡出：0 为淡入，其余为淡出
class TransitionFadeListener(
    val activity: MainActivity,
    val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val alpha = animation.animatedValue as Float
                activity.transitionBlur.alpha = alpha
                activity.transitionBlack.alpha = alpha
            }
            else -> {
                // Progress 0.3 gives alpha 0.7, so both layers reach 0 when the animation ends.
                val alpha = 1f - (animation.animatedValue as Float)
                activity.transitionBlack.alpha = alpha
                activity.transitionBlur.alpha = alpha
            }
        }
    }
}
