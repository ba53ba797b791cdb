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
 * entry and bill start with show true. CHARGE appears twice with different icons: the main-icon
 * entry is shown and the plain one is hidden. The default list is evaluated again for every
 * instance built without it, so instances never share a list. userInfo has no default and must
 * always be passed. isHuoYanBillingLoggedIn starts false.
 */
internal data class MemberUiState(
    val defaultMemberOperationMenu: List<MemberOperationModel> = listOf(
        MemberOperationModel(
            drawable = R.drawable.icon_member_open_card_normal,
            title = "标准开卡",
            type = MemberOperationTypeEnum.OPEN_CARD_NORMAL,
            show = true
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_open_card_with_time,
            title = "包时段开卡",
            type = MemberOperationTypeEnum.OPEN_CARD_WITH_TIME,
            show = true
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_create_member,
            title = "新办会员",
            type = MemberOperationTypeEnum.MEMBER_CREATE,
            show = false
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_change_package,
            title = "转包时",
            type = MemberOperationTypeEnum.CHANGE_PACKAGE,
            show = false
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_self_shopping,
            title = "购买商品",
            type = MemberOperationTypeEnum.SELF_SHOPPING,
            show = false
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_charge,
            title = "充值",
            type = MemberOperationTypeEnum.CHARGE,
            show = false
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_charge_main,
            title = "充值",
            type = MemberOperationTypeEnum.CHARGE,
            show = true
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_query_fee,
            title = "查流水",
            type = MemberOperationTypeEnum.QUERY_FEE,
            show = false
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_write_off_card,
            title = "优惠券",
            type = MemberOperationTypeEnum.WRITE_OFF_CARD,
            show = false
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_change_password,
            title = "修改密码",
            type = MemberOperationTypeEnum.CHANGE_PASSWORD,
            show = false
        ),
        MemberOperationModel(
            drawable = R.drawable.icon_member_bill,
            title = "结账",
            type = MemberOperationTypeEnum.BILL,
            show = true
        ),
    ),
    val userModel: UserModel = UserModel(),
    val userInfo: RealNameSessionState,
    val memberChargeDialog: MemberChargeDialogUiState = MemberChargeDialogUiState(),
    val isHuoYanBillingLoggedIn: Boolean = false
) : BaseUiState()
