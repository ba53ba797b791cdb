package com.miterix.mvi.member

import com.miterix.domain.entity.MemberOperationModel
import com.miterix.domain.entity.MemberOperationTypeEnum
import com.miterix.domain.entity.UserModel
import com.miterix.feature.common.BaseUiState
import com.miterix.feature.realname.session.RealNameSessionState
import com.miterix.ui_base.R
import com.miterix.ui_base.components.MemberChargeDialogUiState

/**
 * Default menu of member operations. Only standard open card, timed open card, the second charge
 * entry and bill start with isMainOperation true. CHARGE appears twice with different icons: the main-icon
 * entry is shown and the plain one is hidden. The default list is evaluated again for every
 * instance built without it, so instances never share a list. userInfo has no default and must
 * always be passed. isHuoYanBillingLoggedIn starts false.
 */
internal data class MemberUiState(
    val defaultMemberOperationMenu: List<MemberOperationModel> = listOf(
        MemberOperationModel(
            icon = R.drawable.icon_member_open_card_normal,
            operationName = "标准开卡",
            operationType = MemberOperationTypeEnum.OPEN_CARD_NORMAL,
            isMainOperation = true
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_open_card_with_time,
            operationName = "包时段开卡",
            operationType = MemberOperationTypeEnum.OPEN_CARD_WITH_TIME,
            isMainOperation = true
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_create_member,
            operationName = "新办会员",
            operationType = MemberOperationTypeEnum.MEMBER_CREATE,
            isMainOperation = false
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_change_package,
            operationName = "转包时",
            operationType = MemberOperationTypeEnum.CHANGE_PACKAGE,
            isMainOperation = false
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_self_shopping,
            operationName = "购买商品",
            operationType = MemberOperationTypeEnum.SELF_SHOPPING,
            isMainOperation = false
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_charge,
            operationName = "充值",
            operationType = MemberOperationTypeEnum.CHARGE,
            isMainOperation = false
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_charge_main,
            operationName = "充值",
            operationType = MemberOperationTypeEnum.CHARGE,
            isMainOperation = true
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_query_fee,
            operationName = "查流水",
            operationType = MemberOperationTypeEnum.QUERY_FEE,
            isMainOperation = false
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_write_off_card,
            operationName = "优惠券",
            operationType = MemberOperationTypeEnum.WRITE_OFF_CARD,
            isMainOperation = false
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_change_password,
            operationName = "修改密码",
            operationType = MemberOperationTypeEnum.CHANGE_PASSWORD,
            isMainOperation = false
        ),
        MemberOperationModel(
            icon = R.drawable.icon_member_bill,
            operationName = "结账",
            operationType = MemberOperationTypeEnum.BILL,
            isMainOperation = true
        ),
    ),
    val userModel: UserModel = UserModel(),
    val userInfo: RealNameSessionState,
    val memberChargeDialogUiState: MemberChargeDialogUiState = MemberChargeDialogUiState(),
    val isHuoYanBillingLoggedIn: Boolean = false
) : BaseUiState()
