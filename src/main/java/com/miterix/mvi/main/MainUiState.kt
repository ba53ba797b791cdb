/*
 * Immutable snapshot of the main screen's display state, extending BaseUiState. The defaults
 * describe an empty screen: no notice image, menu, card types or ads, with every visibility flag
 * false. Since every field is a val, new values come only from copy() or a new instance.
 */
package com.miterix.mvi.main

import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.QRTypeItemModel
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.feature.common.BaseUiState

/**
 * expiredText defaults to a fixed renewal warning about fewer than 30 days remaining. cardType
 * defaults to ID_CARD, and currentLockAdIndex starts at 0.
 */
data class MainUiState(
    val showNoticeImage: Boolean = false,
    val noticeImageUrl: String = "",
    val noticeHtml: String = "",
    val menuList: List<HomeMenuUiModel> = emptyList(),
    val cardTypeItems: List<SelectCardTypeItem> = emptyList(),
    val expiredVisible: Boolean = false,
    val expiredText: String = "自助机当前剩余时长已不足30天请及时续费！",
    val fullAdVisible: Boolean = false,
    val fullAdImageUrl: String = "",
    val bannerAds: List<AdItemModel> = emptyList(),
    val lockAds: List<AdItemModel> = emptyList(),
    val currentLockAdIndex: Int = 0,
    val showLockAd: Boolean = false,
    val currentLockAdUrl: String = "",
    val onlyOneCardType: Boolean = false,
    val cardType: CardTypeEnums = CardTypeEnums.ID_CARD,
    val onlineCardType: List<QRTypeItemModel> = emptyList(),
) : BaseUiState()
