/*
 * Builds full endpoint URLs for the real-name host and for a separate transfer service, choosing
 * the test or production base from RenZiXingTestMode.IS_TEST_MODE. Each endpoint is a getter, so
 * the flag is read again on every access instead of being fixed once. Two private builders join a
 * base URL and a path. currentHost returns only the host name of the real-name service, without a
 * scheme.
 */
package com.miterix.data.audit.realname.renzixing

import com.miterix.domain.audit.realname.config.RenZiXingTestMode

object RenZiXingApiUrls {
    /**
     * 当前环境的任子行主机名
     */
    fun currentHost(): String = if (RenZiXingTestMode.IS_TEST_MODE) "testapi.hn98k.com" else "iot.hn98k.com"

    /**
     * 构建任子行正式/测试完整URL方法
     *
     * 示例:
     * ```
     * buildRenZiXingOriginUrl("/BrushIdCard.ashx", true)  // 测试环境 - 返回 https://testapi.hn98k.com/BrushIdCard.ashx
     * buildRenZiXingOriginUrl("/BrushIdCard.ashx", false) // 正式环境 - 返回 https://iot.hn98k.com/BrushIdCard.ashx
     * ```
     *
     * @param path /BrushIdCard.ashx
     * @param isTest 测试环境
     */
    private fun buildRenZiXingOriginUrl(path: String, isTest: Boolean = RenZiXingTestMode.IS_TEST_MODE): String {
        val baseUrl = if (isTest) testUrl else prodUrl
        return baseUrl + path
    }

    /**
     * 构建中转服务正式/测试完整URL方法
     *
     * 示例:
     * ```
     * buildPaiboTransferUrl("/hunanRealName/createPeriodOrder", true)  // 测试环境
     * buildPaiboTransferUrl("/hunanRealName/createPeriodOrder", false) // 正式环境
     * ```
     *
     * @param path /hunanRealName/createPeriodOrder
     * @param isTest 测试环境
     */
    private fun buildPaiboTransferUrl(path: String, isTest: Boolean = RenZiXingTestMode.IS_TEST_MODE): String {
        // The transfer bases are used only by the period-card and refund endpoints below. Paths
        // such as "/hunanRealName/createPeriodOrder" are appended unchanged.
        val baseUrl = if (isTest) alipayPaiboBaseTestUrl else alipayPaiboBaseProdUrl
        return baseUrl + path
    }

private val testUrl = "https://testapi.hn98k.com"
private val prodUrl = "https://iot.hn98k.com"

/*
* 获取配置信息 */
val GET_CONFIG get() = buildRenZiXingOriginUrl(path = "/GetConfig.ashx")
/*
* 前置查询会员信息 */
val SEARCH_MEMBER_INFO get() = buildRenZiXingOriginUrl(path = "/SearchMember.ashx")
/*
* 人脸核身 */
val BRUSH_IDCARD get() = buildRenZiXingOriginUrl(path = "/BrushIdCard.ashx")
/*
* 正式创建会员信息 */
val ADD_MEMBER get() = buildRenZiXingOriginUrl(path = "/AddMember.ashx") // 注册

val CHECKOUT get() = buildRenZiXingOriginUrl(path = "/CheckOut.ashx") // 离开场所
val THIRD_PARTY_ACTIVE get() = buildRenZiXingOriginUrl(path = "/thirdpartyactive.ashx") // 激活会员
/*
* 获取唯一ID信息 */
val GET_MINI_PROGRAM_CAFE_ID get() = buildRenZiXingOriginUrl(path = "/GetMiniprogramCafeId.ashx")
/*
* 通知设备推送支付 */
val NOTIFY_IOT_PAY get() = buildRenZiXingOriginUrl(path = "/NotifyIotPay.ashx")

/*
* 更新会员信息 */
val UPDATE_MEMBER get() = buildRenZiXingOriginUrl(path = "/UpdateMember.ashx")
/*
* 注销会员 */
val DEACTIVE_MEMBER get() = buildRenZiXingOriginUrl(path = "/UnActiveMembert.ashx")
/*
* 获取场所信息 */
val SEARCH_AREA_AND_MEMBERS get() = buildRenZiXingOriginUrl(path = "/SearchAreaAndMembers.ashx")
/*
* 带消费状态的人脸核身 */
val BRUSH_IDCARD_BY_FEE_TYPE get() = buildRenZiXingOriginUrl(path = "/BrushIdCardByFeeType.ashx")
/*
* 创建周期卡订单 */
val CREATE_PERIOD_ORDER get() = buildPaiboTransferUrl(path = "/hunanRealName/createPeriodOrder")
/*
* 获取用户的周期卡信息 */
val GET_PERIOD_SETTING_BY_USER get() = buildPaiboTransferUrl(path = "/hunanRealName/getPeriodSettingByUser")
/*
* 获取场所的周期卡信息 */
val GET_AREA_PERIOD_SETTING get() = buildPaiboTransferUrl(path = "/hunanRealName/getAreaPeriodSetting")
/*
* 退款 */
val REFUND_SELF_SERVICE get() = buildPaiboTransferUrl(path = "/hunanRealName/refund/selfService")

/*
* 获取监护人信息 */
val SEARCH_ACTIVE_LIST get() = buildRenZiXingOriginUrl(path = "/SearchActiveList.ashx")
/*
* 监护人在平台注册 */
val SEARCH_UP_LIST get() = buildRenZiXingOriginUrl(path = "/SearchUpList.ashx")
/*
* 监护人账户充值 */
val ADD_AMOUNT get() = buildRenZiXingOriginUrl(path = "/AddAmount.ashx")


/**
 * These are declared after the getters that use them, but a getter reads them only when called,
 * after the object has finished initializing.
 */
private val alipayPaiboBaseProdUrl = "https://alipayssm.transfer.example"
private val alipayPaiboBaseTestUrl = "https://zzjtest.transfer.example"

}
