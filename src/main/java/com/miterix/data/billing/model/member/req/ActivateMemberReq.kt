package com.miterix.data.billing.model.member.req

data class ActivateMemberReq(
    // 激活的电脑id
    val active_computer: String? = null,
    // 分区名字
    val area_desc: String? = null,
    // 电脑id
    val fixed_id: String? = null,
    // 卡押金
    val deposit_fee: Double? = null,
    // 计费类型
    val com_type: Long? = null,
    // 支付类型
    val pay_type: Long? = null,
    // 费用类型
    val fee_type: Long? = null,
    // 实体卡 充值类型 1. 现金 2. 次数卡 3. 会员分成卡 4. 屏显卡 5. 批发账号 6. 体验卡 7. 补卡
    val card_input_type: Long? = null,
    // 确认类型 1：入账后 2：先入账
    val confirm_type: Int? = null,
    // 人脸模板
    val id_photo: String? = null,
    // 顾客大头照
    val real_photo: String? = null,
    // 客户名称 激活时必传
    val user_name: String? = null,
    // 只用于激活实体卡 卡初始密码
    val user_password: String? = null,
    // 证件类型 1：身份证 2.港澳通行证 3.港澳居住证 4.台湾台湾通行证 5.台湾居住证 6.外国护照，默认为身份证
    val id_type: Int? = null,
    val id_card: String,
    // 会员级别
    val member_level: String? = null,
    // 客户手机号码
    val phone_number: String?,
    // 客户帐号充值 包含奖励金额 分
    val overage: Double? = null,
    val reward: Double? = null,
    // 实体卡激活龙珠数，参考充值中instalReward字段
    val usable_integral: Long? = null,
    //国籍代码 1：中国 2：美国 3：德国 4：日本
    val nation: String? = null,
    // 是否绑定顺网主题支付 1：绑定 2：不绑定
    val use_shunwang_pay: Long? = null
)
