/*
 * Builds the two recurring jobs the app's scheduler runs and exposes them together as
 * scheduleTask. Neither runs on startup; each first fires one interval after scheduling. One
 * refreshes ad data hourly through QueryService. The other, every minute, selects the real-name
 * audit vendor from the machine config, reconnects MQTT if it is down, then logs in through
 * ConfigService.
 */
package com.miterix.startup

import com.valvora.siknet.mqtt.EMQXHelper
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.entity.MainDataModel
import com.miterix.service.ConfigService
import com.miterix.service.QueryService
import com.miterix.shared.scheduler.ScheduledTask
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class TaskProvider @Inject constructor(
    queryService: QueryService,
    configService: ConfigService,
) {

    private val adUpdateTask =
        ScheduledTask(
            taskId = "ad_update",
            runOnStartup = false,
            intervalMs = TimeUnit.HOURS.toMillis(1),
            initialDelayMs = TimeUnit.HOURS.toMillis(1)
        ) {
            queryService.updateAdData()//每小时自动更新广告数据
        }

    private val auditLoginTask =
        ScheduledTask(
            taskId = "audit_login",
            runOnStartup = false,
            intervalMs = TimeUnit.MINUTES.toMillis(1),
            initialDelayMs = TimeUnit.MINUTES.toMillis(1)
        ) {
            // 初始化实名审核供应商
            MainDataModel.mainData.machineConfModel?.selfServiceSet?.apiSource?.let {
                configService.selectVendor(
                    when (it) {
                        "rzx" -> AuditRealNameVendor.REN_ZI_XING
                        "hy" -> AuditRealNameVendor.HUO_YAN
                        "pb" -> AuditRealNameVendor.TIAN_BO
                        "cs" -> AuditRealNameVendor.CHEN_SHUO
                        else -> AuditRealNameVendor.CHEN_SHUO
                    }
                )
            } ?: configService.selectVendor(AuditRealNameVendor.CHEN_SHUO)
            //mqtt登录
            if (!EMQXHelper.getInstance().isMqttConnect) configService.mqttLogin()
            configService.login()
        }

    /**
     * Kotlin runs property initialisers top to bottom, so both task fields must stay declared
     * above this list or it would hold nulls.
     */
    val scheduleTask = listOf<ScheduledTask>(
        adUpdateTask, auditLoginTask
    )
}
