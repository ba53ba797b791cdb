/*
 * Declares how no-cert sessions are saved, read, changed through a reducer function, and removed,
 * each looked up by ID card number.
 */
package com.miterix.domain.audit.realname.nocert

interface NoCertSessionStore {
    fun upsertSession(session: NoCertSession): NoCertSession

    fun updateSession(
        idCard: String,
        reducer: (current: NoCertSession) -> NoCertSession
    ): NoCertSession?

    fun getSessionByIdCard(idCard: String): NoCertSession?

    fun removeSession(idCard: String)
}
