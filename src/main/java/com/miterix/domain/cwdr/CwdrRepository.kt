/*
 * Declares the data operations the cwdr side needs from its server: main page data, token refresh,
 * versions, ads, MQTT details, card write-off, QR codes, points, orders, verification codes and
 * seat maps. Calls that return a Result hand failures back as values, which errorMessageOrNull can
 * turn into display text. The suspend calls with no declared return type give the caller no result
 * value. Some operations run as pairs in a fixed order: the write-off check comes before the
 * separate cancel report, and sending a code comes before checking it.
 */
package com.miterix.domain.cwdr

import com.miterix.domain.cwdr.model.req.ConsumeDsReq
import com.miterix.domain.cwdr.model.req.CwdrCancelCardReq
import com.miterix.domain.cwdr.model.req.CwdrCardRechargeRetReq
import com.miterix.domain.cwdr.model.req.CwdrChargeQrReq
import com.miterix.domain.cwdr.model.req.CwdrNoCardResultReq
import com.miterix.domain.cwdr.model.req.DyActiveSucReq
import com.miterix.domain.cwdr.model.req.SaveConfigReq
import com.miterix.domain.cwdr.model.req.TempRefundMoneyReq
import com.miterix.domain.cwdr.model.req.TotalAllCountReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaiduVoiceSNRsp
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp
import com.miterix.domain.cwdr.model.rsp.CwdrChargeQrRsp
import com.miterix.domain.cwdr.model.rsp.CwdrMainDataRsp
import com.miterix.domain.cwdr.model.rsp.CwdrMqttInfoRsp
import com.miterix.domain.cwdr.model.rsp.CwdrPointRsp
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import com.miterix.domain.cwdr.model.rsp.CwdrSelfServiceShoppingGoodsRsp
import com.miterix.domain.cwdr.model.rsp.CwdrUpdateTokenRsp
import com.miterix.domain.cwdr.model.rsp.CwdrVersionRsp
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardTypeRsp
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.QRTypeItemModel
import com.miterix.domain.entity.VersionModel

/**
 * Every member is a suspend function except queryAdData, which returns ads synchronously as a
 * plain list and so can be called outside a coroutine. updateAdData is the suspend call that
 * updates them and reports failure through its Result. Several Results carry a nullable payload
 * (getVersionData, saveConfig, queryWriteOffCardType, getDs, totalAllCount, cancelWriteOffCard,
 * queryChargeQr, checkCode), so a success may still hold null and callers must check for it.
 * totalAllCount, uptCardRechargeRet and cancelWriteOffCard also accept a null request.
 */
interface CwdrRepository {
    /**
     * 获取总页面信息
     */
    suspend fun getMainData(): Result<CwdrMainDataRsp>

    /**
     * 跟新token
     */
    suspend fun updateToken()

    /**
     * 获取版本信息
     */
    suspend fun getVersionData(machineType: String): Result<CwdrVersionRsp?>

    /**
     * 保存配置
     */
    suspend fun saveConfig(saveConfigReq: SaveConfigReq): Result<CwdrUpdateTokenRsp?>

    /**
     * 查询广告数据
     */
    fun queryAdData(): List<AdItemModel>

    /**
     * 更新广告数据
     */
    suspend fun updateAdData(): Result<List<AdItemModel>>

    /**
     * 获取Mqtt相关的信息
     */
    suspend fun getMqttInfo(): Result<CwdrMqttInfoRsp>

    /**
     * 注意销卡需要另外接口，此接口本身不进行销卡，仅仅是请求一些销卡的校验
     */
    suspend fun writeOffCard(cardCode: String): Result<CwdrWriteOffCardRsp>

    /**
     * 获取销卡类型
     */
    suspend fun queryWriteOffCardType(): Result<List<CwdrWriteOffCardTypeRsp>?>

    /**
     * 获取二维码
     */
    suspend fun getDyQr(idCard: String): Result<String>

    /**
     * 开卡成功后上报
     */
    suspend fun dyActiveSuc(dyActiveSucReq: DyActiveSucReq)

    /**
     * 获取小程序二维码
     */
    suspend fun queryOCRMiniQr(): Result<String>

    /**
     * 上传无卡结果
     */
    suspend fun uploadNoCardResult(cwdrNoCardResultReq: CwdrNoCardResultReq)

    /**
     * 扫描二维码
     */
    suspend fun addGoodsByCode(code: String): Result<CwdrSelfServiceShoppingGoodsRsp>

    /**
     * 查询是否过期
     */
    suspend fun queryExpiredTime(): Result<Boolean>

    /**
     * 余额退款
     */
    suspend fun tempRefundMoney(tempRefundMoneyReq: TempRefundMoneyReq): Result<String>

    /**
     * 积分兑换
     */
    suspend fun totalAllCount(totalAllCountReq: TotalAllCountReq?): Result<String?>

    /**
     * 上报当前程序版本
     */
    suspend fun updateVersionToServer()

    /**
     * 获取当前用户的可用点数
     */
    suspend fun getDs(): Result<CwdrPointRsp?>

    /**
     * 消费点数
     */
    suspend fun consumeDs(consumeDsReq: ConsumeDsReq): Result<String>

    /**
     * 上传存卡结果
     */
    suspend fun uptCardRechargeRet(cwdrCardRechargeRetReq: CwdrCardRechargeRetReq?)

    /**
     * 更新订单状态
     */
    suspend fun changeOrderStatus(orderId: String, errmsg: String?, success: Boolean): Result<String>

    /**
     * 获取版本信息
     */
    suspend fun getVersionInfo(): Result<VersionModel>

    /**
     * 销卡成功后调次接口上传
     */
    suspend fun cancelWriteOffCard(cwdrCancelCardReq: CwdrCancelCardReq?): Result<CwdrCancelCardRsp?>


    /**
     * 获取支持的扫码类型
     */
    suspend fun getSupportScanType(): Result<List<QRTypeItemModel>>

    /**
     * 充值二维码
     */
    suspend fun queryChargeQr(cwdrChargeQrReq: CwdrChargeQrReq): Result<CwdrChargeQrRsp?>

    /**
     * 获取充值套餐
     */
    suspend fun queryChargePackage(): Result<ChargePackageModel>

    /**
     * 发送验证码
     */
    suspend fun sendCode(phone: String)

    /**
     * 校验验证码
     */
    suspend fun checkCode(phone: String, verifyCode: String): Result<String?>

    /**
     * 上报屏幕次数
     */
    suspend fun uploadScreenTimes(screenType: String)

    /**
     * 获取语音合成SN
     */
    suspend fun getBaiduVoiceSN(): Result<CwdrBaiduVoiceSNRsp>

    /**
     * 获取吧台点数
     */
    suspend fun getBarPoint(): Result<String>

    /**
     * 获取活动
     */
    suspend fun getStoreActivity(): Result<String>

    /**
     * 获取座椅图的数据
     */
    suspend fun getSeatMapData(): Result<List<CwdrSeatMapDataBody>>

}
