package com.miterix.domain.audit.realname.model.activate

import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 方法 confirmActivate 的入参
 * @property serialNo String 序列号(机器码)
 * @property username String 用户姓名
 * @property idNo String 用户身份证号
 * @property phone String? 用于从 “查询机会” 方法中选择对应号码的时候提供该参数
 * @property idType Int? 证件类型编码
 * @property memberLevel String? 优享会员等级
 * @property phoneNumber String? 需要激活的号码
 * @property activeComputer String? 入网渠道
 * @property comType Long? 号码类型
 * @property payType Long? 支付方式
 * @property feeType Long? 资费
 * @property cardInputType Long? 选卡方式
 * @property areaDesc String? 区域信息串
 * @property fixedId String? 客户标识
 * @property depositFee Double? 担保金
 * @property idPhoto String? 身份证照片路径
 * @property realPhoto String? 真实照片路径
 * @property nation String? 民族
 * @property useShunwangPay Long? 是否启用顺网保
 * @property confirmType Int? 确认方式(0:pin码确认 1:短信确认 2:免确认) ※ 此方式仅PC端使用
 * @property cashierConfirm Int? 是否经过收银确认(0:未经过收银确认，走正常的确认流程; 1: 经过收银确认，走免确认录单流程)
 * @property extra Any? 额外参数
 */
data class ConfirmActivateReq(
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",
    val username: String,
    val idNo: String,
    val phone: String? = null,
    val idType: Int? = null,
    val memberLevel: String? = null,
    val phoneNumber: String? = null,
    val activeComputer: String? = null,
    val comType: Long? = null,
    val payType: Long? = null,
    val feeType: Long? = null,
    val cardInputType: Long? = null,
    val areaDesc: String? = null,
    val fixedId: String? = null,
    val depositFee: Double? = null,
    val idPhoto: String? = null,
    val realPhoto: String? = null,
    val nation: String? = null,
    val useShunwangPay: Long? = null,
    val confirmType: Int? = null,
    val cashierConfirm: Int? = null,
    val extra: Any? = null
)
