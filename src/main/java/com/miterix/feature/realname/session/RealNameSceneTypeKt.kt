/*
 * Translates a RealNameSceneType into each other classification the real-name flow keeps:
 * activation type, consume rule type, input source, online-certificate sub-type and IDS
 * verification mode. Every function except the sub-type one is an exhaustive when with no else, so
 * adding a scene constant forces each of them to be updated. The seven WANGZ_ scenes collapse to
 * one value in the consume rule, input source and IDS mappings, and only the sub-type mapping
 * tells them apart. withSceneType relies on these to derive its fields from one sceneType.
 */
@file:JvmName("RealNameSceneTypeKt")

package com.miterix.feature.realname.session

import com.miterix.domain.cwdr.enums.ActiveTypeEnum
import com.miterix.domain.cwdr.enums.ConsumeRuleTypeEnum

/* -------------------- RealNameSceneType -> ActiveTypeEnum -------------------- */

/** 将实名场景类型转换为开卡激活类型。 */
fun RealNameSceneType.toActiveType(): ActiveTypeEnum = when (this) {
    RealNameSceneType.YZ -> ActiveTypeEnum.yz
    RealNameSceneType.WUZ_MANUAL -> ActiveTypeEnum.wuz_manual
    RealNameSceneType.WUZ_FACE -> ActiveTypeEnum.wuz_face
    RealNameSceneType.WANGZ_SZT -> ActiveTypeEnum.wangz_szt
    RealNameSceneType.WANGZ_SZT_YZ -> ActiveTypeEnum.wangz_szt_yz
    RealNameSceneType.WANGZ_JL -> ActiveTypeEnum.wangz_jl
    RealNameSceneType.WANGZ_EWT -> ActiveTypeEnum.wangz_ewt
    RealNameSceneType.WANGZ_ALJC_NB -> ActiveTypeEnum.wangz_aljc_nb
    RealNameSceneType.WANGZ_HZ -> ActiveTypeEnum.wangz_hz
    RealNameSceneType.WANGZ_SH_SSM -> ActiveTypeEnum.wangz_sh_ssm
    RealNameSceneType.KS_MODE -> ActiveTypeEnum.ks_mode
    RealNameSceneType.BT_MANUAL_MODE -> ActiveTypeEnum.bt_manual_mode
    // Passport scenes get the same activation type as OCR; only toIdInputSource and
    // toOpenCardCertModeOrNull keep the two apart.
    RealNameSceneType.PASSPORT_MODE -> ActiveTypeEnum.ocr_mode
    RealNameSceneType.OCR_MODE -> ActiveTypeEnum.ocr_mode
}

/* -------------------- RealNameSceneType -> ConsumeRuleTypeEnum -------------------- */

/** 将实名场景类型转换为消费规则类型。 */
fun RealNameSceneType.toConsumeRuleType(): ConsumeRuleTypeEnum = when (this) {
    RealNameSceneType.YZ -> ConsumeRuleTypeEnum.yz_ds
    RealNameSceneType.WUZ_MANUAL -> ConsumeRuleTypeEnum.wuz_manual_ds
    RealNameSceneType.WUZ_FACE -> ConsumeRuleTypeEnum.wuz_face_ds
    // All seven online-certificate scenes share one consume rule, so the sub-type has no effect on
    // it.
    RealNameSceneType.WANGZ_SZT,
    RealNameSceneType.WANGZ_SZT_YZ,
    RealNameSceneType.WANGZ_JL,
    RealNameSceneType.WANGZ_EWT,
    RealNameSceneType.WANGZ_ALJC_NB,
    RealNameSceneType.WANGZ_HZ,
    RealNameSceneType.WANGZ_SH_SSM -> ConsumeRuleTypeEnum.wangz_ds
    RealNameSceneType.KS_MODE -> ConsumeRuleTypeEnum.ks_ds
    RealNameSceneType.BT_MANUAL_MODE -> ConsumeRuleTypeEnum.bt_manual_ds
    // As with activation type, passport and OCR share one consume rule.
    RealNameSceneType.PASSPORT_MODE -> ConsumeRuleTypeEnum.ocr_ds
    RealNameSceneType.OCR_MODE -> ConsumeRuleTypeEnum.ocr_ds
}

/* -------------------- RealNameSceneType -> IdInputSource -------------------- */
/**
 * 实名场景 -> 证件/凭证输入来源。
 *
 * 说明：
 * - [IdInputSource] 面向“证件输入/核验凭证”维度。
 * - [RealNameSceneType] 面向业务/渠道/厂商实现维度。
 */
fun RealNameSceneType.toIdInputSource(): IdInputSource = when (this) {
    RealNameSceneType.YZ -> IdInputSource.ID_CARD_DEVICE

    // Both manual scenes count as manual input, even though toOpenCardCertModeOrNull maps them to
    // different modes, NO_CERT and CAPTURE_FACE_FOR_BAR.
    RealNameSceneType.WUZ_MANUAL,
    RealNameSceneType.BT_MANUAL_MODE -> IdInputSource.MANUAL

    // The plain face scene and the bar face mode both count as face input.
    RealNameSceneType.WUZ_FACE,
    RealNameSceneType.KS_MODE -> IdInputSource.FACE

    RealNameSceneType.OCR_MODE -> IdInputSource.OCR
    RealNameSceneType.PASSPORT_MODE -> IdInputSource.PASSPORT

    RealNameSceneType.WANGZ_SZT,
    RealNameSceneType.WANGZ_SZT_YZ,
    RealNameSceneType.WANGZ_JL,
    RealNameSceneType.WANGZ_EWT,
    RealNameSceneType.WANGZ_ALJC_NB,
    RealNameSceneType.WANGZ_HZ,
    RealNameSceneType.WANGZ_SH_SSM -> IdInputSource.ONLINE_CERT
}

/**
 * Returns a sub-type only for the seven WANGZ_ scenes and null for all others. withSceneType
 * relies on that null to leave onlineCertInfo empty when no extra info is given. Because of the
 * else branch, a new scene constant compiles here without change and maps to null.
 */
fun RealNameSceneType.toOnlineCertSubTypeOrNull(): OnlineCertSubType? = when (this) {
    RealNameSceneType.WANGZ_SZT -> OnlineCertSubType.SU_ZHENG_TONG
    RealNameSceneType.WANGZ_SZT_YZ -> OnlineCertSubType.SU_ZHENG_TONG_YANGZHOU
    RealNameSceneType.WANGZ_JL -> OnlineCertSubType.JIN_LING_NET_CERT
    RealNameSceneType.WANGZ_EWT -> OnlineCertSubType.E_WANG_TONG
    RealNameSceneType.WANGZ_ALJC_NB -> OnlineCertSubType.ALA_POLICE_NINGBO_ID_CODE
    RealNameSceneType.WANGZ_HZ -> OnlineCertSubType.HANGZHOU_CITIZEN_CODE
    RealNameSceneType.WANGZ_SH_SSM -> OnlineCertSubType.SUI_SHEN_CODE
    else -> null
}

/* -------------------- RealNameSceneType -> OpenCardCertMode -------------------- */
/**
 * 实名场景 -> 开卡证件核验模式（IDS）。
 */
fun RealNameSceneType.toOpenCardCertModeOrNull(): OpenCardCertMode? = when (this) {
    // YZ is the only scene that maps to NORMAL, whose watermark is empty.
    RealNameSceneType.YZ -> OpenCardCertMode.NORMAL
    // NO_CERT and FACE carry the same watermark, so manual and face scenes are marked alike.
    RealNameSceneType.WUZ_MANUAL -> OpenCardCertMode.NO_CERT
    RealNameSceneType.WUZ_FACE -> OpenCardCertMode.FACE
    RealNameSceneType.WANGZ_SZT,
    RealNameSceneType.WANGZ_SZT_YZ,
    RealNameSceneType.WANGZ_JL,
    RealNameSceneType.WANGZ_EWT,
    RealNameSceneType.WANGZ_ALJC_NB,
    RealNameSceneType.WANGZ_HZ,
    RealNameSceneType.WANGZ_SH_SSM -> OpenCardCertMode.ONLINE_CERT

    // The two bar scenes map to the two bar modes, and both have empty watermarks.
    RealNameSceneType.KS_MODE -> OpenCardCertMode.FACE_VERIFY_FOR_BAR
    RealNameSceneType.BT_MANUAL_MODE -> OpenCardCertMode.CAPTURE_FACE_FOR_BAR

    RealNameSceneType.OCR_MODE -> OpenCardCertMode.OCR
    RealNameSceneType.PASSPORT_MODE -> OpenCardCertMode.PASSPORT
}
