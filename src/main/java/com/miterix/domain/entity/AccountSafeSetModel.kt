package com.miterix.domain.entity

/**
 * Switches are kept as string codes, so compare by text. Unset defaults differ per field ("0",
 * "-1" or empty), so an untouched flag is not uniformly off.
 */
class AccountSafeSetModel {
    var faceRecognition: String = "0"  // 是否是人脸识别
    var canNoRealName: String = ""// 是否绕过实名
    var showAccountCashierDesk: String = "" // 是否账号收银台页面
    var showFaceCashierDesk: String = "0" // 是否显示人脸认证收银台页面
    var canJuveniles: String = "-1"  // 是否可以打印未成年
    var canPastCarded: String = "-1"  // 是否过卡识别
    var noCardMoney: String = ""   // 是否金额无卡开启
    var isQR: String = "-1"  // 打开二维码
    var wzMode: String = "manual" // 网证方式  manual--手动模式；default--默认模式;face--人脸模式
    var isOpenDs: String = "-1" // 是否打开大屏-社区Q码功能.  -1--不开启；0--关闭；1--开启
    var isWangZManual: String = "0"// 网证人工收银台是否显示  1--显示   0--不显示
    var isCheckIdCardValid: String =  "0"// 是否开启校验身份证有效期
    var isWatermarkOn: String = "-1" // 是否是水印
    var qrFaceDetect: String = "-1" // 是否开启二维码扫码后启用人脸识别 1--开启   0--禁用
    var ocrActiveSwitch: String = "-1" // 是否开启人证识别
    var dyActiveSwitch: String = "-1" // 是否开启抖音二维码  1--开启   0--禁用
    var ocrFaceSwitch: String = "-1" // 是否开启人证识别刷脸功能   1--开启   0--禁用
    var passportFaceSwitch: String = "-1" // 是否开启港澳台刷脸功能
    var openAfterAdSwitch: String = "-1" // 是否开启先看广告再开卡的功能
    var passportBoxSwitch: String = "-1" // 移动证件盒功能
}
