/*
 * Holds, as one immutable value, what the screen renders: notice image and HTML, menu entries, an
 * expiry warning with its text, a full-screen ad, banner and lock-screen ads with the index and
 * URL of the lock ad shown, and the selected and online card types.
 */
package com.miterix.mvi.select_card_type

import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.MenuItemModel
import com.miterix.domain.entity.QRTypeItemModel
import com.miterix.feature.common.BaseUiState

/**
 * Every field has a default, so the no-argument constructor gives a starting state with empty
 * lists, hidden panels, index zero and the ID card type, and new states can be derived with copy.
 */
data class SelectCardTypeUiState(
    val showNoticeImage: Boolean = false,
    val noticeImageUrl: String = "",
    val noticeHtml: String = "",
    val menuList: List<MenuItemModel> = listOf(),
    val expiredVisible: Boolean = false,
    val expiredText: String = "自助机当前剩余时长已不足30天请及时续费！",
    val fullAdVisible: Boolean = false,
    val fullAdImageUrl: String = "",
    val bannerAds: List<AdItemModel> = listOf(),
    val lockAds: List<AdItemModel> = listOf(),
    val currentLockAdIndex: Int = 0,
    val showLockAd: Boolean = false,
    val currentLockAdUrl: String = "",
    val onlyOneCardType: Boolean = false,
    val cardType: CardTypeEnums = CardTypeEnums.ID_CARD,
    val onlineCardType: List<QRTypeItemModel> = listOf()
) : BaseUiState()
