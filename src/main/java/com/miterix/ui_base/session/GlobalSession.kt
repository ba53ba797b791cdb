package com.miterix.ui_base.session

import com.miterix.domain.audit.realname.nocert.NoCertSessionStore
import com.miterix.feature.realname.session.RealNameSessionStore

/**
 * 全局应用会话对象。
 */
object GlobalSession {

    /** 当前无证会话存储。 */
    lateinit var noCertSessionStore: NoCertSessionStore

    /** 当前实名制会话存储。 */
    lateinit var realNameSessionStore: RealNameSessionStore

    /** 刷脸得到的人脸特征（全自助开卡时充值前检查），未取得时为空。 */
    var feature: String? = null
}
