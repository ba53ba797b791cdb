package com.miterix.domain.entity

/**
 * Declaration order fixes each ordinal, so reordering changes ordinal values.
 */
enum class MemberOperationTypeEnum {
    OPEN_CARD_NORMAL, //开卡
    OPEN_CARD_WITH_TIME, //计时开卡
    MEMBER_CREATE, //创建会员
    CHANGE_PACKAGE, //更换套餐
    SELF_SHOPPING, //自助商品
    CHARGE, //充值
    QUERY_FEE,
    WRITE_OFF_CARD, //会员冲消
    CHANGE_PASSWORD, //修改密码
    BILL, //账单
}
