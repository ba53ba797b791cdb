/*
 * Builds, once, the fixed list of account-opening options as SelectCardTypeItem entries. Each
 * entry ties a CardTypeEnums value to an icon, a localized title, an English subtitle, a tip and
 * three tile colors. Every string is fetched from app resources through SIKCore.application, so
 * that application object has to be available before cardTypeData is first read. Manual and
 * passport share one blue palette.
 */
package com.miterix.feature.main

import androidx.compose.ui.graphics.Color
import com.valvora.sikcore.SIKCore
import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.ui_base.R

/**
 * As a Kotlin object this is a process-wide singleton. The lazy delegate runs the builder on the
 * first read of cardTypeData and caches the result, so strings resolved at that moment keep their
 * locale even if the configuration changes later. Default lazy is synchronized, so concurrent
 * first reads still build the list only once.
 */
object CardTypeConfig {

    /** 开卡类型数据源 */
    val cardTypeData: List<SelectCardTypeItem> by lazy {
        // The list has six entries in fixed order: manual, face, ID card, online, OCR, passport.
        // Colors are 0xAARRGGBB longs, so 0XFF50AAFF means opaque alpha FF with red 50, green AA
        // and blue FF. titleColor is the strong shade, while subTitleColor and bgColor are paler
        // shades of the same hue. The value is a MutableList typed as List, so callers see no add
        // or remove methods.
        mutableListOf(
            SelectCardTypeItem(
                cardType = CardTypeEnums.MANUAL,
                icon = R.drawable.icon_open_card_with_manual,
                name = SIKCore.application.getString(R.string.open_card_with_manual),
                titleColor = Color(0XFF50AAFF),
                subName = SIKCore.application.getString(R.string.open_card_with_manual_en),
                subTitleColor = Color(0XFFA7D4FF),
                bgColor = Color(0XFFEAF1FF),
                tip = SIKCore.application.getString(R.string.open_card_with_manual_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.FACE,
                icon = R.drawable.icon_open_card_with_face,
                name = SIKCore.application.getString(R.string.open_card_with_face),
                titleColor = Color(0XFFAA80FD),
                subName = SIKCore.application.getString(R.string.open_card_with_face_en),
                subTitleColor = Color(0XFFD8C4FF),
                bgColor = Color(0XFFF3EDFF),
                tip = SIKCore.application.getString(R.string.open_card_with_face_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.ID_CARD,
                icon = R.drawable.icon_open_card_with_id_card,
                name = SIKCore.application.getString(R.string.open_card_with_id_card),
                titleColor = Color(0XFFF46D57),
                subName = SIKCore.application.getString(R.string.open_card_with_id_card_en),
                subTitleColor = Color(0XFFFFC4BA),
                bgColor = Color(0XFFFFE2DD),
                tip = SIKCore.application.getString(R.string.open_card_with_id_card_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.ONLINE,
                icon = R.drawable.icon_open_card_with_online,
                name = SIKCore.application.getString(R.string.open_card_with_online),
                titleColor = Color(0XFF52C859),
                subName = SIKCore.application.getString(R.string.open_card_with_online_en),
                subTitleColor = Color(0XFFAFFFB4),
                bgColor = Color(0XFFEBF7EB),
                tip = SIKCore.application.getString(R.string.open_card_with_online_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.OCR,
                icon = R.drawable.icon_open_card_with_ocr,
                name = SIKCore.application.getString(R.string.open_card_with_ocr),
                titleColor = Color(0XFFFC6192),
                subName = SIKCore.application.getString(R.string.open_card_with_ocr_en),
                subTitleColor = Color(0XFFFFD1DF),
                bgColor = Color(0XFFFFEBF1),
                tip = SIKCore.application.getString(R.string.open_card_with_ocr_tip)
            ),
            SelectCardTypeItem(
                cardType = CardTypeEnums.PASSPORT,
                icon = R.drawable.icon_open_card_with_passport,
                name = SIKCore.application.getString(R.string.open_card_with_passport),
                titleColor = Color(0XFF50AAFF),
                subName = SIKCore.application.getString(R.string.open_card_with_passport_en),
                subTitleColor = Color(0XFFA7D4FF),
                bgColor = Color(0XFFEAF1FF),
                tip = SIKCore.application.getString(R.string.open_card_with_passport_tip)
            )
        )
    }
}
