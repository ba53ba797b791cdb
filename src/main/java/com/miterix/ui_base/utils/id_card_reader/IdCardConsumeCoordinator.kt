/*
 * Runs at most one background ID-card read loop per ViewModel, started only when the configured
 * API source is in the audit list and the route is one of four screens. Each loop waits on the
 * card reader for the next message and hands it to onSuccess. An accepted card pauses the reader
 * until the next page change, while a rejected one resumes reading. Jobs are kept in a shared map
 * keyed weakly by owner, and stopConsumeIdCard cancels and drops the owner's job.
 */
package com.miterix.ui_base.utils.id_card_reader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenridex.tps550.api.idcard.IdentityMsg
import com.miterix.domain.common.config.Constants
import com.miterix.domain.entity.MainDataModel
import com.miterix.id_card_reader.CardReaderUtils
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

object IdCardConsumeCoordinator {

    private val jobMap = WeakHashMap<ViewModel, Job>()

    fun isIdCardReaderEnabled(): Boolean {
        return Constants.needDetectIdCardAuditRealName.contains(
            MainDataModel.mainData.machineConfModel?.selfServiceSet?.apiSource
        )
    }

    fun shouldAutoConsumeIdCard(route: String): Boolean {
        if (!isIdCardReaderEnabled()) return false
        return when (route) {
            "main_home",
            "main_select_card_type",
            "main_id_card_detect",
            "main_write_off_card" -> true

            else -> false
        }
    }

    fun startConsumeIdCardIfNeeded(
        owner: ViewModel,
        route: String,
        timeoutMs: Long = 10_000L,
        onSuccess: suspend (IdentityMsg) -> Boolean,
        onTimeout: () -> Unit
    ) {
        if (!shouldAutoConsumeIdCard(route)) return
        // A still-active job for the same owner turns repeated calls into no-ops, so one loop
        // reads per ViewModel; a finished or cancelled job gets replaced.
        if (jobMap[owner]?.isActive == true) return

        val job = owner.viewModelScope.launch(Dispatchers.IO) {
            // timeoutMs <= 0 视为“无限等待”（由协程取消统一停止读取）
            if (timeoutMs <= 0L) {
                while (isActive) {
                    val msg = CardReaderUtils.getInstance().awaitNext()
                    if (!isActive) break
                    if (msg != null) {
                        if (onSuccess(msg)) {
                            // 消费完成后立即停止读卡，直到下一次页面切换
                            CardReaderUtils.getInstance().pauseForConsumeUntilNextPageChange()
                            break
                        }
                        CardReaderUtils.getInstance().resumeReading()
                    }
                }
            } else {
                // The deadline is fixed once, so each wait gets only the time left: with 10000 ms
                // and 3000 ms spent on a rejected card, the next wait gets 7000 ms.
                val deadline = System.currentTimeMillis() + timeoutMs
                while (isActive) {
                    val remain = deadline - System.currentTimeMillis()
                    // onTimeout fires only when the deadline passes, never on cancellation.
                    if (remain <= 0L) {
                        onTimeout()
                        break
                    }
                    val msgOrNull = withTimeoutOrNull(remain) { CardReaderUtils.getInstance().awaitNext() }
                    // Checked after the wait so a cancelled owner never passes a message to
                    // onSuccess.
                    if (!isActive) break
                    if (msgOrNull != null) {
                        if (onSuccess(msgOrNull)) {
                            CardReaderUtils.getInstance().pauseForConsumeUntilNextPageChange()
                            break
                        }
                        CardReaderUtils.getInstance().resumeReading()
                    }
                }
            }
        }
        jobMap[owner] = job
    }

    fun stopConsumeIdCard(owner: ViewModel) {
        // Cancellation ends the loop at its next suspension point or isActive check.
        jobMap[owner]?.cancel()
        jobMap.remove(owner)
    }
}
