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
}
