/*
 * Copies each animation frame's value onto either a View's alpha or a GradientDrawable's alpha,
 * chosen by type.
 */
package animation

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View

// 更新透明度的监听器
class AlphaUpdateListener(
    val type: Int,
    val target: Any
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // 0：View 透明度（0~1），其余：GradientDrawable 透明度（0~255）
        when (type) {
            // The animator must emit a Float for type 0 and an Int otherwise, or the cast throws.
            0 -> (target as View).alpha = animation.animatedValue as Float
            else -> (target as GradientDrawable).alpha = animation.animatedValue as Int
        }
    }
}
