/*
 * Holds the self-service machine's settings as mutable properties and has no behaviour of its own.
 * Every value is stored as text, including switches, thresholds and the scanner rate, so code
 * reading these settings must parse or compare strings itself.
 */
package com.miterix.domain.entity

/**
 * Most properties are nullable and start as null, while switch-like fields start with a string
 * default such as "-1" or "0". scanRate, apiSource and tecTagName are non-null, and correctInfo
 * packs four comma-separated numbers into one string.
 */
class SelfServiceSetModel {
  /**
   * 地址
   */
  var addressUrl: String? = null

  /**
   * 选中园区
   */
  var chooseCentre: String? = null

  /**
   * 充值退费口令
   */
  var exitPass: String? = null

  /**
   * 面板供应商
   */
  var faceFactory: String? = null

  /**
   * 面板编号
   */
  var faceNum: String? = null

  /**
   * 供应商地址
   */
  var faceUrl: String? = null

  /**
   * 初始化口令
   */
  var initializePass: String? = null

  /**
   * 是否联网记费
   */
  var internetBilling: String? = null

  /**
   * 联网记费方式名称
   */
  var internetName: String? = null

  /**
   * 联网记费编号
   */
  var internetNum: String? = null

  /**
   * 是否启用人脸
   */
  var useFace: String? = null

  /**
   * 版本号
   */
  var versionNum: String? = null

  /**
   * 人脸活体阀值 默认：0.2
   */
  var faceLive: String? = "0.2"

  /**
   * 是否绑定手机
   */
  var boundPhone: String? = "-1"

  /**
   * 是否开启高德地图
   */
  var openGaode: String? = "0"

  /**
   * 是否显示截止日期
   */
  var isExpiredTime: String? = "-1"

  /**
   * 是否从支付宝锁定界面跳回
   */
  var isAlipaySDKLogOut: String? = "-1"

  /**
   * 扫码器波特率
   */
  var scanRate: String = "9600"

  /**
   * 是否需要验证码登录
   */
  var isNeedCode: String? = "0"

  /**
   * 人脸修正参数
   */
  var correctInfo: String? = "0.997707,-13.99704,0.9988233,24.519928"

  /**
   * 业务层数据来源
   */
  var apiSource: String = "cs"

  /**
   * 机器标签
   */
  var tecTagName: String = "示例自助机"
}
