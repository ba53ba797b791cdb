package com.miterix.domain.entity

import androidx.compose.ui.graphics.Color
import com.miterix.domain.cwdr.enums.CardTypeEnums

/**
 * 开卡方式选择，开卡方式列表数据
 * @param cardType 卡类型
 * @param icon 卡图标
 * @param name 卡类别
 * @param titleColor  标题字体颜色
 * @param subName 第二标题
 * @param subTitleColor 第二标题颜色
 * @param bgColor 卡片颜色
 * @param tip 卡描述
 * @param qrType 二维码类型
 * @param show 是否显示
 * */
data class SelectCardTypeItem(
    val cardType: CardTypeEnums,
    val icon: Int,
    var name: String,
    var titleColor: Color,
    var subName: String,
    var subTitleColor: Color,
    var bgColor: Color,
    var tip: String = "",
    var qrType: Int? = null,
    var show: Boolean = true
)
