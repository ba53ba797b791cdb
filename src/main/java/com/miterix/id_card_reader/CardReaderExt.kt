package com.miterix.id_card_reader

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zenridex.tps550.api.idcard.IdentityMsg
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 一次性监听身份证读取结果并消费
 *
 * 语义：
 * - 等待下一次读卡结果，读到后暂停读卡，直到下一次页面切换
 * - 结果不为 null 时调用 [onConsumed]（在 viewLifecycleOwner.lifecycleScope 中）
 * - [onConsumed] 抛出非取消异常时恢复读卡，并继续抛出该异常
 * - 若 [timeoutMs] > 0，超时则调用 [onTimeout]
 *
 * 取消策略：
 * - 传入 [job] 会在启动新消费前 cancel 旧 job
 * - 新协程绑定 viewLifecycleOwner.lifecycleScope，页面销毁时自动取消
 *
 * 注意：
 * - 读到的结果为 null 时不会调用 [onConsumed]
 *
 * @param job 上一次返回的 Job（可选），启动前会 cancel
 * @param timeoutMs 超时时间（毫秒），<=0 表示不超时
 * @param onConsumed 读到身份证信息后的回调（一次）
 * @param onTimeout 超时回调（可选）
 * @return 当前消费协程 Job
 */
fun Fragment.startIdCardConsumeOnce(
    job: Job? = null,
    timeoutMs: Long = 0L,
    onConsumed: suspend (agendaResult: IdentityMsg) -> Unit,
    onTimeout: (suspend () -> Unit)? = null,
): Job {
    // Only one consumer should wait at a time.
    job?.cancel()
    return viewLifecycleOwner.lifecycleScope.launch {
        if (timeoutMs <= 0L) {
            val msg = CardReaderUtils.instance.awaitNext()
            // Pauses even when msg is null, and before onConsumed runs, so no further card is read
            // while the result is handled.
            CardReaderUtils.instance.pauseForConsumeUntilNextPageChange()
            if (msg != null) {
                consumeIdCardResult(msg = msg, onConsumed = onConsumed)
            }
            return@launch
        }

        // The timeout also covers onConsumed, so a slow callback is cancelled and onTimeout runs;
        // that cancellation does not resume reading.
        val ok = withTimeoutOrNull(timeoutMs) {
            val msg = CardReaderUtils.instance.awaitNext()
            CardReaderUtils.instance.pauseForConsumeUntilNextPageChange()
            if (msg != null) {
                consumeIdCardResult(msg = msg, onConsumed = onConsumed)
            }
            true
        }
        if (ok == null) {
            onTimeout?.invoke()
        }
    }
}

/**
 * 调用 [onConsumed]；失败（非取消）时恢复读卡后重新抛出异常
 */
private suspend fun consumeIdCardResult(
    msg: IdentityMsg,
    onConsumed: suspend (agendaResult: IdentityMsg) -> Unit,
) {
    try {
        onConsumed(msg)
    } catch (t: Throwable) {
        // Cancellation (timeout, a replacing call, page destroyed) is rethrown without resuming,
        // so reading stays paused until the next page change.
        if (t is CancellationException) throw t
        CardReaderUtils.instance.resumeReading(reason = "startIdCardConsumeOnce(onConsumedFailed)")
        throw t
    }
}
