/*
 * Holds a user's card and account details for display, with the text "暂无" as the placeholder for
 * an unknown value and "临时卡" as the default level. canActive, hasData and isOnline each count a
 * time as missing when it is null, empty or that placeholder. getUserInfo turns the display fields
 * into label and value pairs and shows nulls as empty text.
 */
package com.miterix.domain.entity

import android.text.TextUtils
import com.miterix.domain.audit.realname.AuditRealNameVendor

class UserModel {
    /**
     * 卡状态
     *      -1： 未激活
     *      0: 已激活
     *      1: 上机中
     */
    var card_status: Int? = null
    /**
     * Starts as the placeholder, so a new model reports not online and can still be activated
     * until a real time is set.
     */
    var onlineTime: String? = "暂无"
    var balance: String? = "暂无"
    var memberLevel: String? = "临时卡"

    var activationTime: String? = "暂无"
    var timeOn: String? = "0分钟"

    var cardNo = ""
    var member_level: String = ""

    var user_password: String = ""

    var overage: Double = 0.0
    var idType = ""

    var isCreateBar = ""
    var reward = ""
    var usableIntegral = 0
    var user_name = ""
    var phone = ""

    var billMoney = "0元"

    /**
     * 是否可激活
     */
    fun canActive() = (TextUtils.isEmpty(activationTime) || activationTime == "暂无") &&
            (TextUtils.isEmpty(onlineTime) || onlineTime == "暂无")


    /**
     * 包含数据
     */
    fun hasData(): Boolean = !TextUtils.isEmpty(activationTime) && activationTime != "暂无"
            || !TextUtils.isEmpty(onlineTime) && onlineTime != "暂无"

    /**
     * 是否在线
     */
    fun isOnline(): Boolean = !TextUtils.isEmpty(onlineTime) && onlineTime != "暂无"

    /**
     * True for any non-empty level other than the temporary-card default, so a null level counts
     * as not a member.
     */
    val isMember: Boolean get() = !TextUtils.isEmpty(memberLevel) && memberLevel != "临时卡"

    /**
     * Description:获取文字状态
     */
    fun getCardStatusText(): String {
        // Any code other than -1, 0 or 1, null included, falls back to the placeholder text.
        return when (card_status) {
            -1 -> "未激活"
            0 -> "已激活"
            1 -> "上机中"
            else -> "暂无"
        }
    }

    /**
     * 获取用户信息
     * 激活状态，上机状态
     */
    fun getUserInfo(isThirdAuditVendor: AuditRealNameVendor): List<InfoEntry> {
        return listOf(
            InfoEntry("当前余额", balance ?: ""),
            InfoEntry("会员等级", memberLevel ?: ""),
            InfoEntry("用户积分", usableIntegral.toString()),
            InfoEntry("激活时间", activationTime ?: ""),
            InfoEntry("上机时间", onlineTime ?: ""),
            InfoEntry("已上时间", timeOn ?: "")
        )
    }

    override fun toString(): String {
        return "UserModel(onlineTime=$onlineTime, balance=$balance, memberLevel=$memberLevel, activationTime=$activationTime, timeOn=$timeOn, id_card='$cardNo', member_level='$member_level', overage=$overage, billMoney='$billMoney')"
    }


}
