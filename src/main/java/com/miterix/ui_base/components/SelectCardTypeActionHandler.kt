/*
 * Actions a card-type selection component can trigger: local sync, a reset for a new ID card,
 * setting the scene type, and pushing user intents or sub-intents.
 */
package com.miterix.ui_base.components

import com.miterix.feature.realname.session.OnlineCertInfo
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent

interface SelectCardTypeActionHandler {
    fun ensureLocalDevSync()
    fun resetForNewIdCard()
    /**
     * onlineCertInfo defaults to null, so callers may pass only the scene type.
     */
    fun withSceneType(sceneType: RealNameSceneType, onlineCertInfo: OnlineCertInfo? = null)
    fun pushUserSubIntent(userSubIntent: UserSubIntent)
    fun pushUserIntent(userIntent: UserIntent)
}
