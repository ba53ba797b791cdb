/*
 * Holds the toll system's audit configuration, which getDevSync reads back with Gson from the
 * default MMKV store under "KEY_AUDIT_CONFIG". When that key is absent, the fallback JSON
 * {"empty":true} produces an instance flagged as empty, so callers can tell a missing
 * configuration from a stored one. The operation list is kept as a raw JSON string and is only
 * turned into OperationModel objects when operationList_2 is read.
 */
package com.miterix.domain.entity

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.valvora.sikcore.extension.getGlobalGson
import com.tencent.mmkv.MMKV
import com.miterix.domain.entity.convert.StringOrListToMutableListDeserializer
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * 收费系统版本开放码审核配置返回bean
 */
@RealmClass
open class TollSystemDevModel : RealmObject {
    /**
     * Gson uses this no-argument constructor before applying the JSON, so a stored configuration
     * without an "empty" field reads as false, while the fallback in getDevSync sets it to true.
     */
    constructor() {
        tollSystemId = ""
        serialNo = ""
        operationList = ""
        empty = false
    }

    /*收费系统id */
    @PrimaryKey
    var tollSystemId: String = ""

    //机器编号
    @SerializedName("SerialNo")
    var serialNo: String = ""

    //证书校验开关0-打开1-关闭
    @SerializedName("CertValidateFlag")
    var certValidateFlag: Int = 0

    //证书比对限值，0-100
    @SerializedName("SimilarityLimit")
    var similarityLimit: Float = 0.toFloat()

    //二维码扫码开关0-打开1-关闭
    var QRSwitch: Int = 0

    //无感通行开关0-打开1-关闭
    @SerializedName("NoCertSwitch")
    var noCertSwitch: Int = 0

    //无感支付开关0-打开1-关闭
    @SerializedName("NoCertPaySwitch")
    var noCertPaySwitch: Int = 0

    //链路列表标识，JSON结构
    @SerializedName("OperationList")
    var operationList = ""

    //二维码通行是否需要采集照片
    var QRNeedPhoto = 0

    //无感停车费用
    var noCertFee: Double? = null

    //证件、二维码验证费用
    var verifyFee: Double? = null

    //设置是否是空值
    var empty: Boolean? = null

    //设置是否绑定手机模式
    var bindMobileMode: Boolean = false

    //设置是否需要手机短信验证
    var checkCode: Boolean = false

    //设置是否启用手机模式
    var enableMobile: Boolean = false


    /**
     * Built anew on each read with its own Gson that applies StringOrListToMutableListDeserializer
     * to List<OperationModel.FixedRateVip>, so a change to operationList shows up on the next
     * access.
     */
    val operationList_2: List<OperationModel>
        get() {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(object : TypeToken<List<OperationModel.FixedRateVip>>() {

            }.type, StringOrListToMutableListDeserializer())
            val gson = gsonBuilder.create()
            return gson.fromJson(operationList, object : TypeToken<List<OperationModel>>() {

            }.type)
        }

    companion object {

        /**
         * 同步获取数据
         */
        @JvmStatic
        fun getDevSync(): TollSystemDevModel {
            val gson = getGlobalGson()
            val str = MMKV.defaultMMKV().decodeString("KEY_AUDIT_CONFIG", "{\"empty\":true}") as String
            return gson.fromJson(str, TollSystemDevModel::class.java)
        }
    }
}
