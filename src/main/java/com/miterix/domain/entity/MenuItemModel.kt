/*
 * Maps a menu item's type code to display labels in Chinese and English. The label and labelEn
 * getters fall back to getLabelText and getLabelEnText whenever their stored value is empty.
 * Assigning a non-empty string to either property overrides the mapping for that language only.
 */
package com.miterix.domain.entity

import android.text.TextUtils
import java.io.Serializable

class MenuItemModel(var type: String, val isPlaceholder: Boolean = false) : Serializable {

    /**
     * The fallback is computed on every read. So while label stays empty, changing type later also
     * changes the text returned here.
     */
    var label = ""
        get() = if (TextUtils.isEmpty(field)) getLabelText() else field

    var labelEn = ""
        get() = if (TextUtils.isEmpty(field)) getLabelEnText() else field

    fun getLabelText(): String {
        // Several codes share one label; for example, recharge and x_charge return the same text.
        // Any code not listed falls to the unknown label rather than throwing.
        return when (type) {
            "recharge" -> "续费/充值"
            "new_mem" -> "新办会员"
            "change_c_mode" -> "转消费模式"
            "cancel" -> "核销优惠券"
            "to_online" -> "上网开卡"
            "checkout" -> "一键结账"
            "change_package" -> "转包时"
            "self_shopping" -> "自助购物"
            "online_with_net" -> "网证开卡"
            "online_without_card" -> "手工开卡"
            "x_charge" -> "续费/充值"
            "zfb_without_card" -> "刷脸开卡"
            "x_shopping" -> "商品购买"
            "x_create_member" -> "新建会员"
            "x_card" -> "优惠券核销"
            "wb_activity" -> "网吧活动"
            "upd_pwd" -> "修改登录密码"
            "verify_password_query" -> "验证密码查询"
            else -> "未知"
        }
    }

    fun getLabelEnText(): String {
        // This is the English counterpart of getLabelText. x_shopping reuses SELF SHOPPING, and
        // unlisted codes give UNKNOWN.
        return when (type) {
            "recharge" -> "RENEWAL/TOP UP"
            "new_mem" -> "THE NEW MEMBERS"
            "change_c_mode" -> "TRANSFER CONSUMPTION"
            "cancel" -> "WRITE OFF COUPON"
            "to_online" -> "APPLY A CARD"
            "change_package" -> "CHANGE PACKAGE"
            "self_shopping" -> "SELF SHOPPING"
            "checkout" -> "CHECK OUT"
            "online_with_net" -> "ONLINE WITH NET"
            "online_without_card" -> "ONLINE WITH MANUAL"
            "x_charge" -> "RENEWAL/TOP UP"
            "zfb_without_card" -> "ONLINE WITH FACE"
            "x_shopping" -> "SELF SHOPPING"
            "x_create_member" -> "THE NEW MEMBERS"
            "x_card" -> "WRITE OFF COUPON"
            "wb_activity" -> "INTERNET CAFE ACTIVITY"
            "upd_pwd" -> "CHANGE PASSWORD"
            "verify_password_query" -> "VERIFY PASSWORD QUERY"
            else -> "UNKNOWN"
        }
    }
}
