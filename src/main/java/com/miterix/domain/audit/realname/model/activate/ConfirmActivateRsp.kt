package com.miterix.domain.audit.realname.model.activate

/**
 * @property success Boolean 是否激活成功
 * @property needBindPhone Boolean 是否需要绑定电话，如果需要绑定电话，再调用 sendBindPhoneCode 触发真实发送绑定手机验证码
 * @property bindPhoneCode Int 绑定手机的代码，当继续进行办理的时候需要传递
 * @property errorMsg String 错误信息，如果激活客户顺利提交不会出现这个字段
 * @property cardWait Boolean 实名制激活是否需要等制卡
 * @property orderNoNotFound Boolean 计费未找到此订单记录
 * @property pending Boolean 厂商仍在处理中
 * @property status Int? 处理中时厂商返回的状态码
 */
data class ConfirmActivateRsp (
    val success: Boolean,
    val needBindPhone: Boolean = false,
    val bindPhoneCode: Int = 0,
    val errorMsg: String = "",
    val cardWait: Boolean = false,
    val orderNoNotFound: Boolean = false,
    val pending: Boolean = false,
    val status: Int? = null
)
