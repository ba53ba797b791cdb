/*
 * Keeps a RealNameSessionState's derived fields in step with its scene type. withSceneType sets
 * sceneType together with input source, IDS mode and online-certificate info in one copy.
 * activeType and consumeRuleType are computed from sceneType on each read and are null while it is
 * unset.
 */
@file:JvmName("RealNameSessionStateKt")

package com.miterix.feature.realname.session

import com.valvora.alogx.ALog
import com.miterix.domain.cwdr.enums.ActiveTypeEnum
import com.miterix.domain.cwdr.enums.ConsumeRuleTypeEnum

/**
 * 根据当前 sceneType 同步派生字段（idInputSource/openCardCertMode/onlineCert）。
 *
 * @param sceneType 实名场景类型
 * @param onlineCertExtra 网证扩展信息；为空时按 [sceneType] 派生的网证子类型生成。
 */
fun RealNameSessionState.withSceneType(
    sceneType: RealNameSceneType,
    onlineCertExtra: OnlineCertInfo? = null
): RealNameSessionState {
    val derivedIdInputSource = sceneType.toIdInputSource()
    val derivedOpenCardCertModeOrNull = sceneType.toOpenCardCertModeOrNull()
    val derivedOnlineCert = sceneType.toOnlineCertSubTypeOrNull()
    // A supplied onlineCertExtra wins even for non-online scenes. Otherwise, online scenes get
    // info holding only the sub-type, with qrType -1, and other scenes get null.
    val resolvedOnlineCert =
        onlineCertExtra
            ?: derivedOnlineCert?.let { OnlineCertInfo(subType = it) }

    ALog.i("当前开卡类型(身份证，手工，人脸……):${derivedOpenCardCertModeOrNull?.name},当前证件类型:${derivedIdInputSource.name}")
    return copy(
        sceneType = sceneType,
        idInputSource = derivedIdInputSource,
        openCardCertMode = derivedOpenCardCertModeOrNull,
        onlineCertInfo = resolvedOnlineCert
    )
}


/** 当前激活类型（由 sceneType 派生）。 */
val RealNameSessionState.activeType: ActiveTypeEnum?
    get() = sceneType?.toActiveType()

/** 当前消费规则类型（由 sceneType 派生）。 */
val RealNameSessionState.consumeRuleType: ConsumeRuleTypeEnum?
    get() = sceneType?.toConsumeRuleType()
