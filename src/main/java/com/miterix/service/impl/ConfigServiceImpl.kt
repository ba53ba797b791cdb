/*
 * Coordinates the real-name audit side, the MQTT broker connection and registration with the cwdr
 * server, delegating requests to the vendor selector and the two repositories. The shared flag
 * Config.connectTollSystem records whether the audit system was last seen as connected. loginOnce
 * and syncDeviceConfig send "connect" or "disconnect" push messages to topic "lkMTopic" through
 * EMQXHelper when that flag changes or a throttle window runs out. MMKV holds the last upload
 * timestamp and the KEY_AUDIT_CONFIG JSON. queryBindMobileMode expects a model already produced by
 * syncDeviceConfig, fills in the phone binding flags and writes the JSON again.
 */
package com.miterix.service.impl

import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.valvora.siknet.mqtt.EMQXHelper
import com.tencent.mmkv.MMKV
import com.miterix.data.audit.realname.AuditRealNameRepositorySelector
import com.miterix.data.cwdr.config.MqttConfig
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.config.SyncDeviceConfigReq
import com.miterix.domain.audit.realname.model.login.RealNameLoginReq
import com.miterix.domain.audit.realname.model.mapper.RealNameToTollSystemDevModelMapper
import com.miterix.domain.billing.model.query.PhoneBusinessEventReq
import com.miterix.domain.billing.model.query.toOperationList
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.error.errorMessageOrNull
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.PushHandler
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.req.SaveConfigReq
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.PushModel
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.service.ConfigService
import com.miterix.shared.http.IPServerCheckUtils
import kotlinx.coroutines.delay
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 服务责任：实名系统 [AuditRealNameVendor] 登录 / 设备配置同步 / MQTT 连接 /
 * cwdr-server 配置同步 / 手机号业务事件.
 */
@Singleton
class ConfigServiceImpl @Inject constructor(
    protected val auditRealNameSelector: AuditRealNameRepositorySelector,
    protected val cwdrRepository: CwdrRepository,
    protected val billingRepository: BillingRepository,
    private val mqttPushHandlerImp: PushHandler
) : ConfigService {

    /**
     * The selector keeps the chosen vendor, so later login, sync and host calls act on whichever
     * vendor was selected last.
     */
    override fun selectVendor(vendor: AuditRealNameVendor) {
        auditRealNameSelector.selectVendor(vendor)
    }

    override fun currentVendor(): AuditRealNameVendor =auditRealNameSelector.vendor

    /**
     * Logs in once and pushes the status to the front end at most about once per hour (3600000
     * ms), unless the state changes. For example, if the flag is true, the last upload was 30
     * minutes ago and login succeeds, no push is sent and the method returns true.
     */
    private suspend fun loginOnce(): Boolean {
        val loginRsp = auditRealNameSelector.login(RealNameLoginReq())
        val mmkv = MMKV.defaultMMKV()
        // The default of 0 makes the elapsed time huge on the first run, so the first status is
        // always pushed.
        val lastSendAuditServerStatusTime =
            mmkv.decodeLong("KEY_LAST_UPLOAD_AUDIT_SERVER_STATUS_TIME", 0L)
        if (loginRsp.isSuccess) {
            // 登录成功
            if (!Config.connectTollSystem || System.currentTimeMillis() - lastSendAuditServerStatusTime > 3600000) {
                //第一次上傳或者1小时上传一次
                val mmkv = MMKV.defaultMMKV()
                // The timestamp is stored before sending, so the hour window starts now whether or
                // not the send reaches the broker.
                mmkv.encode("KEY_LAST_UPLOAD_AUDIT_SERVER_STATUS_TIME", System.currentTimeMillis())
                val push = PushModel<Any>()
                push.type = "server"
                push.msg = "登录成功"
                push.data = "connect"
                EMQXHelper.getInstance().send(push, "lkMTopic")
                ALog.i("实名认证服务器","登录成功")
            }

            // The flag changes only while MQTT is connected. A success while disconnected leaves
            // the flag false, so the next success pushes "connect" again.
            if (EMQXHelper.getInstance().isMqttConnect) {
                Config.connectTollSystem = true
            }
            return true
        }
        // 登录失败
        if (Config.connectTollSystem || System.currentTimeMillis() - lastSendAuditServerStatusTime > 3600000) {
            //第一次上传或者1小时后上传一次
            val mmkv = MMKV.defaultMMKV()
            mmkv.encode(
                "KEY_LAST_UPLOAD_AUDIT_SERVER_STATUS_TIME",
                System.currentTimeMillis()
            )
            // 实名系统登录失败，将实名系统断开信息发给前台
            val push = PushModel<Any>()
            push.type = "server"
            push.msg = "无法连接到吧台，请重启吧台"
            push.data = "disconnect"
            EMQXHelper.getInstance().send(push, "lkMTopic")
            ALog.i("实名认证服务器","实名断开")
        }


        // This mirrors the success branch: while MQTT is down the flag stays true, so a later
        // failure still pushes "disconnect".
        if (EMQXHelper.getInstance().isMqttConnect) {
            Config.connectTollSystem = false
        }
        return false
    }
    override suspend fun login(): Boolean = loginOnce()

    /**
     * Fetches the broker settings, retrying every second by recursion until a result arrives. A
     * ServerError with errCode 1009 stops with true and leaves MQTT untouched.
     */
    override suspend fun mqttLogin(): Boolean {
        val result = cwdrRepository.getMqttInfo()
        if (result.isFailure) {
            if(result.exceptionOrNull() is CwdrError.ServerError){
               if( (result.exceptionOrNull() as CwdrError.ServerError).errCode == 1009){
                   ALog.i("服务器过期")
                   return true
               }
            }else{

                delay(1000L); // 延迟1秒后重试
                return mqttLogin()
            }
        }
        // A failure with any other ServerError code also reaches this point with null and is
        // retried here.
        val mqttInfo = result.getOrNull()
        if (mqttInfo == null) {
            delay(1000L); // 延迟1秒后重试
            return mqttLogin()
        }

        // Missing fields become empty strings, so the comparison below never sees null.
        val address = mqttInfo.mqtt_url?.trim() ?: ""
        val username = mqttInfo.mqtt_username?.trim() ?: ""
        val password = mqttInfo.mqtt_password?.trim() ?: ""

        val instance = EMQXHelper.getInstance()
        // Skips re-initialising when already connected with an identical url, username and
        // password. For example, an unchanged broker address with the same credentials returns
        // true at once.
        if(instance.isMqttConnect){
            if (address == instance.emqxConfig.brokenUrl && username == instance.emqxConfig.username && password == instance.emqxConfig.password) {
                return true
            }
        }

        // The new settings are stored in Config before init is called.
        Config.mqttUrl = address
        Config.mqttUsername = username
        Config.mqttPassword = password

        instance.init(MqttConfig(mqttPushHandlerImp))

        return true
    }
    /**
     * 拉取吧台配置. onSuccess 时已寫 MMKV KEY_AUDIT_CONFIG.
     */
    override suspend fun syncDeviceConfig(): TollSystemDevModel? {
        // A failed sync pushes "disconnect" only if the flag was true. It then clears the flag
        // even when MQTT is down, unlike loginOnce.
        val syncDeviceConfigRsp =
            auditRealNameSelector.syncDeviceConfig(SyncDeviceConfigReq())
        if (!syncDeviceConfigRsp.isSuccess) {
            // 设备同步失败
            if (Config.connectTollSystem) {
                // 实名系统登录失败，将实名系统断开信息发给前台
                val push = PushModel<Any>()
                push.type = "server"
                push.msg = "无法连接到吧台，请重启吧台"
                push.data = "disconnect"
                EMQXHelper.getInstance().send(push, "lkMTopic")
                ALog.i("实名认证服务器","实名断开")
            }
            Config.connectTollSystem = false
            return null
        }
        // The model comes from a second sync request. If this one fails, null is returned and the
        // flag is left as the first request set it.
        val config =
            auditRealNameSelector.syncDeviceConfig(SyncDeviceConfigReq())
                .getOrNull() ?: return null

        // "connect" is pushed only on a false-to-true change of the flag.
        if (!Config.connectTollSystem) {
            // 实名系统已连接，将登录成功信息发给前台
            val push = PushModel<Any>()
            push.type = "server"
            push.msg = "登录成功"
            push.data = "connect"
            EMQXHelper.getInstance().send(push, "lkMTopic")
            ALog.i("实名认证服务器","登录成功")
        }
        Config.connectTollSystem = true

        val tsmParsed = RealNameToTollSystemDevModelMapper().createNew(config)

        // Rate info is fetched for every vendor except CHEN_SHUO. storeConfList must be non-null
        // and non-empty, or the !! and [0] throw.
        if (auditRealNameSelector.vendor != AuditRealNameVendor.CHEN_SHUO) {
            // CHEN_SHUO 不需要支付
            if (MainDataModel.mainData.storeConfList!![0].isShowOpenCardWithTime != "-1") {
                val payList = billingRepository.queryRateInfo()
                    .getOrNull()
                // If the rate query fails, the mapper's operationList is kept.
                if (payList != null) {

                    tsmParsed.operationList = payList.toOperationList()
                }
            }
        }


        // 持久化 TollSystemDevModel JSON（KEY_AUDIT_CONFIG）.
        com.tencent.mmkv.MMKV.defaultMMKV()
            .encode("KEY_AUDIT_CONFIG", tsmParsed.toJson())
        ALog.i("保存实名配置信息成功: 是否开启无证:" + tsmParsed.noCertSwitch + ",是否开启无证支付:" + tsmParsed.noCertPaySwitch + ",无证金额:" + tsmParsed.verifyFee)
        return tsmParsed
    }

    /**
     * Sends phone business event "2" and maps each integer field to true only when it equals 1.
     */
    override suspend fun queryBindMobileMode(tsm:TollSystemDevModel) {
        // 查询绑定模式
        val queryBindMobileModeRsp =
            billingRepository.phoneBusinessEvent(PhoneBusinessEventReq("2"))
                .getOrNull()
        if(queryBindMobileModeRsp!=null){
            tsm.bindMobileMode = queryBindMobileModeRsp.bindMobileMode == 1
            tsm.checkCode = queryBindMobileModeRsp.checkCode == 1
            tsm.enableMobile = queryBindMobileModeRsp.enableMobile == 1
        }


        // The model is persisted even when the query failed, overwriting KEY_AUDIT_CONFIG with its
        // unchanged fields.
        com.tencent.mmkv.MMKV.defaultMMKV()
            .encode("KEY_AUDIT_CONFIG", tsm.toJson())

    }

    /**
     * @return 成功返回空字符串，注册失败或请求失败返回错误信息.
     */
    override suspend fun saveConfig(saveConfigReq: SaveConfigReq): String? {
        // Returns "" on success, "注册失败" when the body is null, and otherwise whatever
        // errorMessageOrNull gives, which may be null.
        val result = cwdrRepository.saveConfig(saveConfigReq)
        if (result.isSuccess) {
            val it = result.getOrNull()
            if (it != null) {
                Config.token = it.token
                Config.tokenGetTime = System.currentTimeMillis()

                // The new token is put into the header map returned for the current cwdr host.
                val headersMap = DefaultHeaderInterceptor.headersForHost(CwdrServerUrls.currentHost)
                headersMap.put("token", it.token)
                return ""
            } else {
                return "注册失败"
            }
        } else {
            return result.errorMessageOrNull()
        }
    }

    /**
     * Checks the server port first for CHEN_SHUO (19201) and TIAN_BO (19601). It then logs in
     * without sending pushes or touching Config.connectTollSystem, and returns null on success.
     */
    override suspend fun checkAndLogin(): String? {
        val badIp = Config.tollSystemServer
        var error: String? = null
        if (currentVendor() in arrayOf(
                AuditRealNameVendor.CHEN_SHUO,
                AuditRealNameVendor.TIAN_BO
            )
        ) {
            error = IPServerCheckUtils.checkIpPort(
                badIp,
                if (currentVendor() == AuditRealNameVendor.CHEN_SHUO) 19201 else 19601
            )
        }
        // A null or empty result from the port check lets the login go ahead.
        if (error != null && error.isNotEmpty()) {
            return error
        }
        val result = auditRealNameSelector.login(RealNameLoginReq())
        if (result.isSuccess) {
            return null
        } else {
            return result.errorMessageOrNull()
        }
    }

    override fun isBillingLoggedIn(): Boolean {
        return auditRealNameSelector.isBillingLoggedIn()
    }


    /**
     * 重置 HTTP Host.
     */
    override fun updateHost() {

        // The selector handles the host reset.
        auditRealNameSelector.updateHost()
    }
}
