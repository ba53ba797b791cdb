/*
 * Stores the data of a temporary-card activation per order and later rebuilds an activation
 * request from it. Text fields go into the default MMKV store as JSON keyed by the order id, while
 * the two photo strings go to separate files under Constants.photoPath named by the order id plus
 * "cert" or "live". The five-argument constructor writes the photo files, add stores the JSON, and
 * getData reads both back into an IdCardActivateReq, so add must run before getData for the text
 * fields to be found; remove drops the MMKV entry.
 */
package com.miterix.domain.entity

import android.text.TextUtils
import com.blankj.utilcode.util.FileIOUtils
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.getGlobalGson
import com.valvora.sikcore.extension.removeMMKVData
import com.valvora.sikcore.extension.toJson
import com.tencent.mmkv.MMKV
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.common.config.Constants
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.shared.utils.ImageUtils
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.io.File

/**
 * 临时卡开卡信息bean
 */
@RealmClass
open class TempActiveModel : RealmObject {


    fun getOrderId(): String? {
        return orderId
    }

    fun setOrderId(orderId: String?) {
        this.orderId = orderId
    }

    fun getIDNO(): String? {
        return iDNO
    }

    fun setIDNO(IDNO: String?) {
        this.iDNO = IDNO
    }

    fun getName(): String? {
        return name
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun getGender(): String? {
        return gender
    }

    fun setGender(gender: String?) {
        this.gender = gender
    }

    fun getNation(): String? {
        return nation
    }

    fun setNation(nation: String?) {
        this.nation = nation
    }

    fun getBirth(): String? {
        return birth
    }

    fun setBirth(birth: String?) {
        this.birth = birth
    }

    fun getAddress(): String? {
        return address
    }

    fun setAddress(address: String?) {
        this.address = address
    }

    fun getDepart(): String? {
        return depart
    }

    fun setDepart(depart: String?) {
        this.depart = depart
    }

    fun getUseLife(): String? {
        return useLife
    }

    fun setUseLife(useLife: String?) {
        this.useLife = useLife
    }

    /* 订单id */
    @PrimaryKey
    private var orderId: String? = null

    //身份证号码
    private var iDNO: String? = null

    //姓名
    private var name: String? = null

    //性别
    private var gender: String? = null

    //民族
    private var nation: String? = null

    //出生年月日
    private var birth: String? = null

    //住址
    private var address: String? = null

    //发证机关
    private var depart: String? = null

    //有效期
    private var useLife: String? = null

    constructor()
    /**
     * Only orderId, IDNO and name are set here; the photos are not kept in the object but written
     * straight to disk, e.g. orderId "A1" writes photoPath + "A1cert" and photoPath + "A1live",
     * and a null orderId gives file names starting with "null".
     */
    constructor(orderId: String?, idCard: String, name: String, livePhoto: String, certPhoto: String) {
        setOrderId(orderId)
        setIDNO(idCard)
        setName(name)
        FileIOUtils.writeFileFromString(File(Constants.photoPath + orderId + "cert"), certPhoto)
        FileIOUtils.writeFileFromString(File(Constants.photoPath + orderId + "live"), livePhoto)
    }

    override fun toString(): String {
        return "TempActiveModel{" +
                "orderId='" + getOrderId() + '\'' +
                ", IDNO='" + getIDNO() + '\'' +
                ", Name='" + getName() + '\'' +
                ", Gender='" + getGender() + '\'' +
                ", Nation='" + getNation() + '\'' +
                ", Birth='" + getBirth() + '\'' +
                ", Address='" + getAddress() + '\'' +
                ", Depart='" + getDepart() + '\'' +
                ", UseLife='" + getUseLife() + '\'' +
                '}'
    }

    companion object {
        fun add(tempActiveModel: TempActiveModel) {
            // A null order id turns into the key "null" through Kotlin's toString on a nullable,
            // so storing still goes ahead instead of throwing.
            val key = tempActiveModel.getOrderId().toString()
            // The JSON holds only the declared fields, so the photos reach getData solely through
            // the files written by the constructor.
            val value = tempActiveModel.toJson()
            MMKV.defaultMMKV().encode(key, value)
        }

        fun getData(orderId: String): IdCardActivateReq {
            // With no entry for orderId the default "{}" gives an object whose fields are all
            // null; its getOrderId is then null, so the photo paths below use "null" in place of
            // the id.
            val str = MMKV.defaultMMKV().decodeString(orderId, "{}") as String
            val tempActiveModel = getGlobalGson().fromJson<TempActiveModel>(str, object : TypeToken<TempActiveModel>() {}.type)
            ALog.i("临时卡开卡信息", tempActiveModel.toString())
            var certBase64 = FileIOUtils.readFile2String(File(Constants.photoPath + tempActiveModel.getOrderId() + "cert"))
            // 没有保存证件照时使用默认头像
            if (TextUtils.isEmpty(certBase64)) {
                certBase64 = ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
            }
            // Unlike the cert photo, the live photo has no fallback and is passed on exactly as
            // read.
            val liveBase64 = FileIOUtils.readFile2String(File(Constants.photoPath + tempActiveModel.getOrderId() + "live"))
            // Only machine id, ID number, name, nation and the two photos are filled in; missing
            // text fields become empty strings and the remaining arguments are null or 0.
            return IdCardActivateReq(
                    GlobalSDK.sdkUtils.getMachineId(),
                    tempActiveModel.getIDNO() ?: "",
                    tempActiveModel.getName() ?: "",
                    null,
                    null,
                    tempActiveModel.getNation() ?: "",
                    null,
                    null,
                    null,
                    null,
                    0,
                    certBase64,
                    liveBase64,
                    null,
                    0,
                    0,
                    ""
            )
        }

        fun remove(orderId: String) {
            removeMMKVData(orderId)
        }
    }
}
