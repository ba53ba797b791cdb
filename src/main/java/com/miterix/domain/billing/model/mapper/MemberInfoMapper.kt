/*
 * Converts a MemberInfo into a UserModel, putting fixed defaults in place of missing values.
 */
package com.miterix.domain.billing.model.mapper

import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.entity.UserModel

object MemberInfoMapper {
    fun toUserModel(info: MemberInfo): UserModel {
        val model = UserModel()
        // Prefers the card number, then the ID card number, then an empty string.
        model.cardNo = info.cardNo ?: info.idCard ?: ""
        model.idType = info.idType?.toString() ?: ""
        model.member_level = info.memberLevel ?: ""
        model.memberLevel = info.memberLevel ?: "临时卡"
        model.overage = info.overage ?: 0.0
        // Uses the defaulted overage, so a missing value formats as 0.00元 with two decimals.
        model.balance = String.format("%.2f元", model.overage)
        model.reward = info.reward?.toString() ?: "0"
        model.usableIntegral = info.usableIntegral?.toInt() ?: 0
        model.isCreateBar = info.isCreateBar?.toString() ?: "1"
        model.card_status = info.cardStatus
        return model
    }
}
