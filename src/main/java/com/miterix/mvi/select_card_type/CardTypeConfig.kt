package com.miterix.mvi.select_card_type

import androidx.compose.ui.graphics.Color

import com.valvora.sikcore.SIKCore
import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.ui_base.R

/**
 * Display configuration for the card-type selection screen, with six entries.
 */
object CardTypeConfig {


    /**
     * Built lazily, so the strings are resolved through SIKCore.application on first access, and
     * SIKCore must be initialised by then. The values are fixed after that, so a later locale
     * change does not update titles or tips.
     */
    val cardTypeData: List<SelectCardTypeItem> by lazy {
        // Exposed as a read-only List, and entries keep this order. Each entry pairs one
        // CardTypeEnums value with its icon, local and English titles, tip and colour set. Colours
        // are ARGB with full alpha. MANUAL and PASSPORT share the same blue set.
        mutableListOf(
            SelectCardTypeItem(
                cardTypeEnums = CardTypeEnums.MANUAL,
                icon = R.drawable.icon_open_card_with_manual,
                title = SIKCore.application.getString(R.string.open_card_with_manual),
                titleColor = Color(0xFF50AAFF),
                enTitle = SIKCore.application.getString(R.string.open_card_with_manual_en),
                enTitleColor = Color(0xFFA7D4FF),
                extraColor = Color(0xFFDCE8FF),
                tip = SIKCore.application.getString(R.string.open_card_with_manual_tip)
            ),
            SelectCardTypeItem(
                cardTypeEnums = CardTypeEnums.FACE,
                icon = R.drawable.icon_open_card_with_face,
                title = SIKCore.application.getString(R.string.open_card_with_face),
                titleColor = Color(0xFFAA80FD),
                enTitle = SIKCore.application.getString(R.string.open_card_with_face_en),
                enTitleColor = Color(0xFFD8C4FF),
                extraColor = Color(0xFFECE3FF),
                tip = SIKCore.application.getString(R.string.open_card_with_face_tip)
            ),
            SelectCardTypeItem(
                cardTypeEnums = CardTypeEnums.ID_CARD,
                icon = R.drawable.icon_open_card_with_id_card,
                title = SIKCore.application.getString(R.string.open_card_with_id_card),
                titleColor = Color(0xFFF46D57),
                enTitle = SIKCore.application.getString(R.string.open_card_with_id_card_en),
                enTitleColor = Color(0xFFFFC4BA),
                extraColor = Color(0xFFFFDDD8),
                tip = SIKCore.application.getString(R.string.open_card_with_id_card_tip)
            ),
            SelectCardTypeItem(
                cardTypeEnums = CardTypeEnums.ONLINE,
                icon = R.drawable.icon_open_card_with_online,
                title = SIKCore.application.getString(R.string.open_card_with_online),
                titleColor = Color(0xFF52C859),
                enTitle = SIKCore.application.getString(R.string.open_card_with_online_en),
                enTitleColor = Color(0xFFAFFFB4),
                extraColor = Color(0xFFE8FFE8),
                tip = SIKCore.application.getString(R.string.open_card_with_online_tip)
            ),
            SelectCardTypeItem(
                cardTypeEnums = CardTypeEnums.OCR,
                icon = R.drawable.icon_open_card_with_ocr,
                title = SIKCore.application.getString(R.string.open_card_with_ocr),
                titleColor = Color(0xFFFC6192),
                enTitle = SIKCore.application.getString(R.string.open_card_with_ocr_en),
                enTitleColor = Color(0xFFFFD1DF),
                extraColor = Color(0xFFFFDDE7),
                tip = SIKCore.application.getString(R.string.open_card_with_ocr_tip)
            ),
            SelectCardTypeItem(
                cardTypeEnums = CardTypeEnums.PASSPORT,
                icon = R.drawable.icon_open_card_with_passport,
                title = SIKCore.application.getString(R.string.open_card_with_passport),
                titleColor = Color(0xFF50AAFF),
                enTitle = SIKCore.application.getString(R.string.open_card_with_passport_en),
                enTitleColor = Color(0xFFA7D4FF),
                extraColor = Color(0xFFDCE8FF),
                tip = SIKCore.application.getString(R.string.open_card_with_passport_tip)
            )
        )
    }
}
