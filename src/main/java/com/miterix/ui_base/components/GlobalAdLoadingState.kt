package com.miterix.ui_base.components

import com.miterix.domain.entity.AdItemModel

/**
 * 全局 Loading 状态，作为 Compose 状态源。
 */
data class GlobalAdLoadingState(
    val visible: Boolean = false,
    val loadingText: String = "",
    val useImg: String = "5",
    val onRefreshAds: (suspend () -> List<AdItemModel>)? = null
)
