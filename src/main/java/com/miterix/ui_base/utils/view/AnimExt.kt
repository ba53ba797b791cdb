package com.miterix.ui_base.utils.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.miterix.ui_base.R

/**
 * 让 View 无限循环「放大 -> 还原 -> 放大」。
 *
 * - 默认放大倍数 1.1，可通过 scaleTo 调整
 * - 每个 View 仅在 tag 中保留当前一个 ViewPropertyAnimator 引用
 */
fun View.startPulseScaleLoop(
    scaleTo: Float = 1.1f,
    upDurationMs: Long = 350L,
    downDurationMs: Long = 350L,
    pauseMs: Long = 0L,
) {
    // 1) 先停掉旧动画，避免叠加
    stopPulseScaleLoop()

    val tagKey = R.id.tag_pulse_scale_animator
    val interpolator = AccelerateDecelerateInterpolator()

    // 2) 如果还没测量好，延迟到 post 里开始，保证 pivot 精确
    if (width == 0 || height == 0) {
        // Before layout, width and height are 0, so the first round waits for a posted run when
        // the pivot can be taken from the measured size. The tag marks this start until then, so a
        // stop or a new start in between drops the posted run.
        setTag(tagKey, interpolator)
        post {
            if (getTag(tagKey) === interpolator) loopOnce(
                view = this,
                scaleTo = scaleTo,
                upDurationMs = upDurationMs,
                downDurationMs = downDurationMs,
                interpolator = interpolator,
                tagKey = tagKey,
                pauseMs = pauseMs,
            )
        }
        return
    }

    loopOnce(
        view = this,
        scaleTo = scaleTo,
        upDurationMs = upDurationMs,
        downDurationMs = downDurationMs,
        interpolator = interpolator,
        tagKey = tagKey,
        pauseMs = pauseMs,
    )
}

private fun loopOnce(
    view: View,
    scaleTo: Float,
    upDurationMs: Long,
    downDurationMs: Long,
    interpolator: AccelerateDecelerateInterpolator,
    tagKey: Int,
    pauseMs: Long,
) {
    // The chain ends once the view is detached and does not resume on reattach unless it is
    // started again.
    if (!view.isAttachedToWindow) return

    // 以中心点缩放，避免视觉偏移
    view.pivotX = view.width / 2f
    view.pivotY = view.height / 2f

    // 放大
    val anim = view
        .animate()
        .scaleX(scaleTo)
        .scaleY(scaleTo)
        .setDuration(upDurationMs)
        .setInterpolator(interpolator)

    // 通过动画结束监听递归调用：
    // - 放大结束 -> 缩小
    // - 缩小结束 -> 回到 loopOnce（无限循环）
    anim.setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (!view.isAttachedToWindow) return
            // 缩小
            val down = view
                .animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(downDurationMs)
                .setInterpolator(interpolator)
            down.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation2: Animator) {
                    if (!view.isAttachedToWindow) return
                    // The next round runs only while the tag still holds this loop's animator, so a
                    // stop (tag cleared) or a new start (new interpolator) during the pause ends it.
                    if (pauseMs > 0L) {
                        view.postDelayed({
                            if (view.getTag(tagKey) === down && down.interpolator === interpolator) loopOnce(view, scaleTo, upDurationMs, downDurationMs, interpolator, tagKey, pauseMs)
                        }, pauseMs)
                    } else {
                        // The next round runs in a later message, not inside this end callback.
                        view.post {
                            if (view.getTag(tagKey) === down && down.interpolator === interpolator) loopOnce(view, scaleTo, upDurationMs, downDurationMs, interpolator, tagKey, pauseMs)
                        }
                    }
                }
            })
            // The tag always holds the animator of the phase in progress.
            view.setTag(tagKey, down)
        }
    })

    view.setTag(tagKey, anim)
    anim.start()
}

/**
 * 停止当前控件的放大/缩小循环动画，并复位 scale（避免停留在放大态）。
 */
fun View.stopPulseScaleLoop() {
    val tagKey = R.id.tag_pulse_scale_animator
    // animate() returns the view's single ViewPropertyAnimator, so cancel() stops whichever phase
    // is running. The listener is cleared first so the end callback fired by cancel() does not
    // schedule the next phase.
    var animator = this.animate()
    animator.setListener(null)
    animator.cancel()
    // 无动画复位 scale
    this.scaleX = 1f
    this.scaleY = 1f
    // Scale is reset above without animation, so the view never stays enlarged after a stop.
    this.setTag(tagKey, null)
}
