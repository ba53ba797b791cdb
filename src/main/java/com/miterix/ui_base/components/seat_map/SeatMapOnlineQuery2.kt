/*
 * Fetches all online sessions from the billing repository and yields an empty list when the result
 * holds no value.
 */
package com.miterix.ui_base.components.seat_map

import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.common.repository.GlobalRepository

internal suspend fun loadOnlineSessions(): List<OnlineSessionInfo> {
    return GlobalRepository.billingRepository.queryAllOnlineInfo().getOrNull() ?: emptyList()
}
