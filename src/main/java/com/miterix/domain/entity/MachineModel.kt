/*
 * Holds one machine's configuration as a Realm object whose fields are mostly raw strings, several
 * of them JSON. The typed views over those strings are marked @Ignore, so Realm does not store
 * them. Each view getter returns a value if one was assigned; otherwise it parses its source
 * string with Gson on every read, and returns null while that string is empty.
 */
package com.miterix.domain.entity

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import java.net.URLDecoder

@RealmClass
open class MachineModel : RealmObject {

    @PrimaryKey
    lateinit var machine_id: String

    /**
     * Gson fills this from the JSON key storeConf; the text is URL-encoded JSON that storeConfList
     * decodes before parsing.
     */
    @SerializedName("storeConf")
    lateinit var store_conf_str: String

    /**
     * Holds the plain JSON behind machineConfModel, read by Gson from the machineConf key.
     */
    @SerializedName("machineConf")
    lateinit var machine_conf_str: String

    /**
     * 当前机器店铺名称
     */
    lateinit var storeName: String

    /**
     * 当前机器门店ID
     */
    lateinit var storeId: String

    /**
     * 当前机器Place
     */
    lateinit var placeId: String

    /**
     * 当前机器管理信息
     */
    lateinit var mInfo: String

    /**
     * 机器的状态
     */
    lateinit var status: String

    /**
     * 当前机器开通功能菜单
     */
    lateinit var menuList: String

    /**
     * 新的认证模式
     */
    lateinit var newAuthMode: String

    /**
     * 扫码模式
     */
    lateinit var chargeWay: String

    /**
     * 无卡支付方式
     */
    lateinit var noCardPayWay: String
    lateinit var thirdPayment: String

    /**
     * 自动续卡地址
     */
    lateinit var autoRenewUrl: String

    lateinit var isAllowX: String

    /**
     * 是否快速开卡模式
     */
    lateinit var quickOpenCard: String

    /**
     * 是否隐藏一些子菜单
     */
    lateinit var isHideSubMenu: String

    @Ignore
    lateinit var member_level: String//当前会员级别

    /**
     * Gson uses a no-argument constructor when one exists, so any key missing from the JSON keeps
     * these defaults instead of leaving a lateinit field unset.
     */
    constructor() {
        machine_id = ""//machine_id
        store_conf_str = ""//storeConf
        machine_conf_str = ""//machine_conf_str
        storeName = ""//storeName
        storeId = "" //storeId
        placeId = "" //placeId
        mInfo = ""//info
        status = "1"//status
        menuList = ""//menu_list
        newAuthMode = ""//newAuthMode
        chargeWay = "c2b"//chargeWay
        noCardPayWay = "c2b"
        thirdPayment = "0"//thirdPayment
        autoRenewUrl = ""//autoRenewUrl
        isAllowX = "2"//isAllowX
        quickOpenCard = "-1"//quickOpenCard
        isHideSubMenu = "-1"
        member_level = ""//机器当前会员级别

    }

    /**
     * URL-decodes store_conf_str as UTF-8 first, so a '+' in the stored text becomes a space
     * before Gson sees it.
     */
    @Ignore
    var storeConfList: MutableList<StoreConfModel>? = null
        get() {
            if (field != null) return field
            if (store_conf_str.isEmpty()) return null
            return Gson().fromJson(
                URLDecoder.decode(store_conf_str, "UTF-8"),
                object : TypeToken<MutableList<StoreConfModel>>() {}.type
            )
        }

    @Ignore
    var machineConfModel: MachineConfModel? = null
        get() {
            if (field != null) return field
            if (machine_conf_str.isEmpty()) return null
            return Gson().fromJson(
                machine_conf_str,
                TypeToken.get(MachineConfModel::class.java).type
            )
        }

    @Ignore
    var menuListModel: MutableList<MenuModel>? = null
        get() {
            if (field != null) return field
            if (TextUtils.isEmpty(menuList)) return null
            val menuResultList = Gson().fromJson<List<MenuModel>>(
                menuList,
                object : TypeToken<MutableList<MenuModel>>() {}.type
            ) as MutableList<MenuModel>
            // Sorts in place by ascending position, so menus stored as positions 3, 1, 2 come back
            // ordered 1, 2, 3; each read builds a new sorted list.
            menuResultList.sortBy { it.position }
            return menuResultList
        }


    /**
     * 机器设置项（如 fullSelfOpenCard 全自助开卡），缓存配置里没有时为默认值
     */
    @Ignore
    var settingConf: SettingConfModel = SettingConfModel()

    @Ignore
    var machineInfo: MutableList<MachineInfoModel>? = null
        get() {
            if (field != null) return field
            if (mInfo.isEmpty()) return null
            return Gson().fromJson(mInfo, object : TypeToken<MutableList<MachineInfoModel>>() {}.type)
        }
}
