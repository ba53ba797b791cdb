package com.miterix.ui_base.utils.view

import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import androidx.core.view.OneShotPreDrawListener
import com.valvora.alogx.ALog

/** 两次点击最大间隔时间 */
private const val MAX_INTERVAL_BETWEEN_CLICKS = 1000L

/** 指定 View 的点击次数：View 标识 -> 点击次数 */
private val viewClickCountMap = hashMapOf<String, Int>()

/** 指定 View 最后一次点击的时间：View 标识 -> 最后一次点击的毫秒值 */
private val viewLastClickTimeMap = hashMapOf<String, Long>()

/**
 * View 多次点击的扩展函数
 *
 * 这里使用 tag 标识同一个 view，否则如果再每次传入 view 进来的话，同样的 view 每次传入进来
 * 在方法里面都是不同的对象，无法做到在一秒内多次点击，通过点击次数是否达到某个值来决定后续业务。
 *
 * @param [tag] view 的标识
 * @param [times] 多少次点击，次数达到后调用 [onSuccess]
 * @param [onUpdateClick] 每次点击都会调用此方法
 * @param [onSuccess] 满足点击要求次数之后调用此方法
 */
fun timesClick(
    tag: String,
    times: Int = 5,
    onUpdateClick: (clicks: Int) -> Unit = {},
    onSuccess: () -> Unit,
) {
    ALog.i("timesClick", "tag: $tag, times: $times")

    // 两次点击间隔需在 1 秒之内才累计
    val clickTime = viewLastClickTimeMap[tag] ?: 0L
    val currentTime = System.currentTimeMillis()

    // With times = 5, five taps each within 1000 ms of the previous one call onSuccess on the
    // fifth tap. A gap over 1000 ms restarts the count at 1. This uses wall-clock time.
    viewClickCountMap[tag] = if (currentTime - clickTime <= MAX_INTERVAL_BETWEEN_CLICKS) {
        1 + (viewClickCountMap[tag] ?: 0)
    } else {
        1
    }
    // 刷新页面连续点击时间
    viewLastClickTimeMap[tag] = currentTime

    if (viewClickCountMap[tag]!! >= times) {
        onSuccess.invoke()
        // After success the count is 0 and the time is 0, so the next tap starts again at 1.
        viewClickCountMap[tag] = 0
        viewLastClickTimeMap[tag] = 0
    } else {
        onUpdateClick(viewClickCountMap[tag]!!)
    }
}


fun View.slideInFromRight(
    duration: Long = 600,
    distance: Float? = null,
    onEnd: (() -> Unit)? = null
) {
    // 如果没传距离，并且当前宽度 == 0，等待绘制前再执行
    val finalDistance = distance ?: run {
        if (width > 0) width.toFloat() else {
            // 控件尚未 measure，延迟执行
            OneShotPreDrawListener.add(this) { slideInFromRight(duration, distance, onEnd) }
            return
        }
    }

    // Starts shifted right by the distance and fully transparent, then slides to its laid-out
    // position.
    translationX = finalDistance
    alpha = 0f

    animate()
        .translationX(0f)
        .alpha(1f)
        .setDuration(duration)
        .withEndAction { onEnd?.invoke() }
        .start()
}


/**
 * 重新播放 GIF 动画（兼容 GifDrawable / AnimatedImageDrawable）
 */
fun ImageView.replayGif(drawable: Drawable?) {
    if (drawable == null) return

    // 防止重复赋值导致动画 reset：如果已经是这个 GIF 就不设置
    if (drawable !== this.drawable) {
        this.setImageDrawable(drawable)
    }

    // Android 9 及以上：AnimatedImageDrawable
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
        drawable is AnimatedImageDrawable
    ) {
        drawable.repeatCount = AnimatedImageDrawable.REPEAT_INFINITE
        // stop() followed by start() replays from the first frame.
        drawable.stop()
        drawable.start()
        return
    }

    // 其他 Animatable（如 GifDrawable）：stop 后重新 start
    if (drawable is Animatable) {
        drawable.stop()
        drawable.start()
    }
}


/** 用于存储每个View上一次点击时间的Map */
val debouncedClickTime = HashMap<Any, Long>()
/**
 * 防抖点击扩展：在指定时间内只允许一次点击
 *
 * @param debounceMillis 防抖时间间隔
 * @param listener 实际的点击监听器
 */
fun View.setDebouncedClickListener(
    debounceMillis: Long = 500L,
    listener: View.OnClickListener
) {
    // Keyed by view id, so views sharing an id, including views with no id, share one debounce
    // window.
    setOnClickListener { view ->
        val lastClickTime = debouncedClickTime[id] ?: 0L
        val currentTime = SystemClock.elapsedRealtime()

        // 如果距离上一次点击时间大于防抖时间间隔，或者是第一次点击，则执行事件
        if (currentTime - lastClickTime >= debounceMillis) {
            debouncedClickTime[id] = currentTime
            listener.onClick(view)
        }
    }
}
