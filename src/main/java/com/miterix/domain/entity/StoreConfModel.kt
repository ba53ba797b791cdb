/*
 * Holds store-level configuration as mutable properties and has no methods. Nearly every switch is
 * a string defaulting to "-1" or "0", so callers compare text rather than booleans. tempMinimumM
 * is the only numeric field, a nullable Double defaulting to 0.1, while the member minimum
 * membminimumM is kept as the string "1".
 */
package com.miterix.domain.entity

/**
 * wxRule, swRule, mustFollowWX and isOpenCancelCard are declared non-null, so they can be read
 * without null checks. The remaining properties are nullable, and all of them except announcement
 * still start with a default value.
 */
class StoreConfModel {
  /**
   * 公告
   */
  var announcement: String? = null

  /**
   * 用能情况开关 -1 无配置
   */
  var useR: String? = "-1"

  /**
   * 正式卡入驻开关
   */
  var memberUser: String? = "-1"

  /**
   * 会员最低金额
   */
  var membminimumM: String? = "1"

  /**
   * 临时卡入驻开关
   */
  var tempUser: String? = "-1"

  /**
   * 微信划扣规则
   */
  var wxRule: String = "-1"

  /**
   * 扫码划扣规则
   */
  var swRule: String = "-1"

  /**
   * 是否必须关注公众号
   */
  var mustFollowWX: String = "-1"

  /**
   * 扫码退卡 开关
   */
  var isOpenCancelCard: String = "-1"

  /**
   * 临时卡最低金额
   */
  var tempMinimumM: Double? = 0.1

  /**
   * 首次入驻流程开关
   */
  var firstRue: String? = "-1"

  /**
   * 配置限制
   */
  var constraint: String? = "-1"

  /**
   * 是否允许设置口令
   */
  var openPassword: String? = "-1"

  /**
   * 是否开启手机登录
   */
  var openPhone: String? = "-1"

  /**
   * 是否启用无金额临时卡
   */
  var openTempNoMoney: String? = "-1"

  /**
   * 是否启用临时卡收费
   */
  var hasTempCharge: String? = "-1"

  /**
   * 入驻时间页面是否显示开卡
   */
  var isShowOpenCardWithTime: String? = "-1"

  /**
   * 时间流程开卡，是否需要支付
   */
  var isOpenCardWithTimeNeedFee: String? = "0"

  /**
   * 是否不可机器下线
   */
  var cantMachineDown: String? = "-1"

  /**
   * 支付是否显示二次提示
   */
  var isTollShowConfirm: String? = "-1"

  /**
   * 用户账号方式
   */
  var userAccount: String? = "0"

  /**
   * 卡类型列表
   */
  var cardType: String? = ""

  /**
   * 入驻流程选择  -1：不弹出
   */
  var isOpenFlowSel: String? = "-1"

  /**
   * 划扣后是否自动开机
   */
  var optAfterAutoAct: String? = "0"

  /**
   * 建档是否需要缴费
   */
  var createMemberNeedPay: String? = "-1"
}
