/*
 * Holds a period order request; any default not passed in is read when the instance is built, from
 * the default MMKV store, the clock or the machine serial.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.valvora.sikcore.date.TimeUtils
import com.tencent.mmkv.MMKV
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * The FACE_FEE string is parsed and reprinted as a double, so "12" becomes "12.0"; a non-numeric
 * fee throws during construction.
 */
data class CreatePeriodOrderReq(
    val snbid: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "") as String,
    val barCode: String,
    val orderNo: String = "ZFBZ_" + TimeUtils.nowString("yyyyMMddHHmmssSSS") + "_" + GlobalSDK.sdkUtils.getMachineSN(),
    val price: String = (MMKV.defaultMMKV().decodeString("FACE_FEE", "0") as String).toDouble().toString(),
    val areaId: String = "430101",
    val softVersion: String = "2025.04.10",
    val days: String = MMKV.defaultMMKV().decodeInt("FACE_DAYS", 0).toString(),
    val userId: String,
    val sign: String = ""
)
