/*
 * Holds the fixed catalogue of six card-opening options: manual entry, face, ID card, online, OCR
 * and passport. Each SelectCardTypeItem pairs a CardTypeEnums value with an icon, three string
 * resources (name, subtitle and tip) and title, subtitle and background colours. The list is built
 * once, on first read, from the application held by SIKCore.
 */
package com.miterix.mvi.select_card_type

import androidx.compose.ui.graphics.Color

import com.valvora.sikcore.SIKCore
import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.ui_base.R

/**
 * This is a single shared instance, and the data holds no per-screen state, so every caller sees
 * the same list.
 */
object CardTypeConfig {


    /**
     * lazy defers building the list until first access, so SIKCore.application must be ready by
     * then. Kotlin's default lazy mode also makes the build run only once across threads. The
     * strings are resolved here a single time, so a locale change after first access does not show
     * up in name, subName or tip.
     */
    val cardTypeData: List<SelectCardTypeItem> by lazy {
        // Entries keep declaration order, with MANUAL first and PASSPORT last. Colours are
        // 0xAARRGGBB longs with alpha FF, so all of them are opaque. MANUAL and PASSPORT reuse the
        // same blue triple (50AAFF title, A7D4FF subtitle, DCE8FF background). The mutable list is
        // exposed only as List, so callers cannot add or remove items through this property's
        // type.
        mutableListOf(
            SelectCardTypeItem(
                cardType = CardTypeEnums.MANUAL,
                icon = R.drawable.icon_open_card_with_manual,
                name = SIKCore.application.getString(R.string.open_card_with_manual),
                titleColor = Color(0xFF50AAFF),
                subName = SIKCore.application.getString(R.string.open_card_with_manual_en),
                subTitleColor = Color(0xFFA7D4FF),
                bgColor = Color(0xFFDCE8FF),
                tip = SIKCore.application.getString(R.string.open_card_with_manual_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.FACE,
                icon = R.drawable.icon_open_card_with_face,
                name = SIKCore.application.getString(R.string.open_card_with_face),
                titleColor = Color(0xFFAA80FD),
                subName = SIKCore.application.getString(R.string.open_card_with_face_en),
                subTitleColor = Color(0xFFD8C4FF),
                bgColor = Color(0xFFECE3FF),
                tip = SIKCore.application.getString(R.string.open_card_with_face_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.ID_CARD,
                icon = R.drawable.icon_open_card_with_id_card,
                name = SIKCore.application.getString(R.string.open_card_with_id_card),
                titleColor = Color(0xFFF46D57),
                subName = SIKCore.application.getString(R.string.open_card_with_id_card_en),
                subTitleColor = Color(0xFFFFC4BA),
                bgColor = Color(0xFFFFDDD8),
                tip = SIKCore.application.getString(R.string.open_card_with_id_card_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.ONLINE,
                icon = R.drawable.icon_open_card_with_online,
                name = SIKCore.application.getString(R.string.open_card_with_online),
                titleColor = Color(0xFF52C859),
                subName = SIKCore.application.getString(R.string.open_card_with_online_en),
                subTitleColor = Color(0xFFAFFFB4),
                bgColor = Color(0xFFE8FFE8),
                tip = SIKCore.application.getString(R.string.open_card_with_online_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.OCR,
                icon = R.drawable.icon_open_card_with_ocr,
                name = SIKCore.application.getString(R.string.open_card_with_ocr),
                titleColor = Color(0xFFFC6192),
                subName = SIKCore.application.getString(R.string.open_card_with_ocr_en),
                subTitleColor = Color(0xFFFFD1DF),
                bgColor = Color(0xFFFFDDE7),
                tip = SIKCore.application.getString(R.string.open_card_with_ocr_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.PASSPORT,
                icon = R.drawable.icon_open_card_with_passport,
                name = SIKCore.application.getString(R.string.open_card_with_passport),
                titleColor = Color(0xFF50AAFF),
                subName = SIKCore.application.getString(R.string.open_card_with_passport_en),
                subTitleColor = Color(0xFFA7D4FF),
                bgColor = Color(0xFFDCE8FF),
                tip = SIKCore.application.getString(R.string.open_card_with_passport_tip)
            )
        )
    }
}
