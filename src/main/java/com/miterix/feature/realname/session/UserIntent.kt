package com.miterix.feature.realname.session

/**
 * 用户意图：首页（或单菜单）入口选择的业务，压入 [RealNameSessionState.userIntent] 栈，栈顶为当前业务。
 */
enum class UserIntent {
    /** 自助开卡（含在线网证、支付宝免卡、在线无证开卡） */
    OPEN_CARD,

    /** 自助存取 */
    SELF_SHOPPING,

    /** 自助结算 */
    BILL,

    /** 新版会员（开户） */
    CREATE_MEMBER,

    /** 充值 */
    CHARGE,

    /** 修改密码 */
    CHANGE_PASSWORD,

    /** 转包时 */
    TRANSFER_FEE_MODE,

    /** 换包时 */
    CHANGE_PACKAGE,

    /** 退卡 */
    CANCEL_CARD,

    /** X代 退卡销卡 */
    X_CARD_WRITE_OFF,

    /** X代 充值 */
    X_CARD_CHARGE,

    /** X代 开户员 */
    X_CREATE_MEMBER,

    /** X代 货品购/通用 */
    X_SHOPPING,

    /** 验证密码交易查询 */
    VERIFY_PASSWORD_QUERY
}
