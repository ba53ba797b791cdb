/*
 * Maps a menu item's type code to the drawable used as its icon. Several codes share one drawable.
 * Any code not listed gives 0, which Android never assigns as a resource id, so callers can test
 * for 0 to skip the icon.
 */
package com.miterix.feature.menu

import com.miterix.domain.entity.MenuItemModel
import com.miterix.ui_base.R

/** 获取菜单图标 */
fun MenuItemModel.getIconId(): Int {
    // Matching is exact string equality, so case matters: "recharge" and "x_charge" both give
    // icon_menu_charge, while "Recharge" falls through to the else branch and returns 0.
    return when (type) {
        "change_package" -> R.drawable.icon_menu_transfer_consumption//自助改套餐,
        "change_c_mode" -> R.drawable.icon_menu_transfer_consumption//自助转C,
        "self_shopping" -> R.drawable.ic_menu_self_service_shopping//自助买包充值,
        "recharge" -> R.drawable.icon_menu_charge//翼支付充值,
        "to_online" -> R.drawable.icon_menu_open_card_with_id_card//激活即开户,
        "upd_pwd" -> R.drawable.icon_menu_change_password//设置密码,
        "x_card" -> R.drawable.icon_menu_x_card_writeoff_card//翼支付退卡,
        "x_charge" -> R.drawable.icon_menu_charge//翼支付充值退款,
        "x_create_member" -> R.drawable.icon_menu_new_member//翼支付开户,
        "x_shopping" -> R.drawable.ic_menu_x_shopping//翼支付买包,
        "zfb_without_card" -> R.drawable.icon_menu_open_card_with_face//机具人脸开卡,
        "new_mem" -> R.drawable.icon_menu_new_member//开卡信息录入,
        "online_with_net" -> R.drawable.icon_menu_open_card_with_online//普卡上网开户,
        "cancel" -> R.drawable.saoma//扫码退款,
        "online_without_card" -> R.drawable.icon_menu_open_card_with_manual//无卡开卡,
        "wb_activity" -> R.drawable.icon_menu_open_card_with_manual//星北活动,
        "checkout" -> R.drawable.icon_menu_bill//订单结算,
        "verify_password_query" -> R.drawable.icon_menu_change_password//密码找回,

        else -> 0
    }
}
