package com.miterix.data.billing

/**
 *  后续再这里添加或者修改命令
 */
object BillingMsgID {
    // 以下是查询指令
    /**
     * 查询会员信息
     */
    const val queryMemberInfo = 0x8003L

    /**
     * 查询临时卡信息
     */
    const val queryActiveList = 0x8004L

    /**
     * 在线查询指令
     */
    const val queryOnlineInfo = 0x8005L

    /**
     * 查询计费规则
     */
    const val queryRateInfo = 0x8006L

    /**
     * 查询班次信息
     */
    const val queryShiftInfo = 0x800CL

    /**
     * 脱机对账
     */
    const val queryOfflineInfo = 0x8009L

    /**
     * 查询流水信息
     */
    const val queryFlowInfo = 0x800DL

    /**
     * 查询版本信息
     */
    const val queryVersionInfo = 0x800FL

    /**
     * 会员基本等级信息查询
     */
    const val queryMemberBaseLevel = 0x10001L

    /**
     * 套餐等级信息查询
     */
    const val queryChargePackage = 0x10002L

    /**
     * 会员开户
     */
    const val addMember = 0x8041L

    /**
     * 更新会员信息
     */
    const val updateMemberInfo = 0x8043L

    /**
     * 会员卡充值
     */
    const val memberRecharge = 0x804AL

    /**
     * 会员卡扣减金额
     */
    const val memberDeductBalance = 0x804CL

    /**
     * 查询会员手机号绑定配置
     */
    const val queryPhoneBusinessEvent = 0x80A1L

    /**
     * 查询网吧ID
     */
    const val queryBarId = 0x8074L
    /**
     * 临时卡开户
     */
    const val activateTempCard = 0x8061L

    /**
     * 允许临时卡脱机模式
     */
    const val tempCardOffline = 0x8064L

    /**
     * 临时卡转为计时扣费
     */
    const val transformTempCardToConsumeMode = 0x8065L

    /**
     * 临时卡 添加押金
     */
    const val tempCardAddDeposit = 0x8067L

    /**
     *临时卡 减少押金
     */
    const val tempCardReduceDeposit = 0x8068L

    /**
     * 删除会员卡
     */
    const val deleteMember = 0x8042L

    /**
     * 激活会员卡
     */
    const val activateMember = 0x8044L

    /**
     * 注销会员卡
     */
    const val deactivateMember = 0x8045L

    /**
     * 注销临时卡
     */
    const val deactivateTempCard = 0x8062L

    // 是否允许会员脱机模式
    const val memberOffline = 0x8047L

    /**
     *是否允许会员转为计时扣费模式
     */
    const val transformMemberToConsumeMode = 0x8048L
}
