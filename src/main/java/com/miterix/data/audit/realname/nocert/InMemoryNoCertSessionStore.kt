/*
 * Keeps no-cert sessions in memory, one per ID card number, and synchronizes every method on the
 * store instance so that reads and writes never interleave. Each write sets lastUpdatedAt to the
 * current time, and this overwrites any value the caller or reducer supplied. The map keeps
 * insertion order, and upserting an existing key replaces its entry.
 */
package com.miterix.data.audit.realname.nocert

import com.miterix.domain.audit.realname.nocert.NoCertFlowState
import com.miterix.domain.audit.realname.nocert.NoCertSession
import com.miterix.domain.audit.realname.nocert.NoCertSessionStore

class InMemoryNoCertSessionStore : NoCertSessionStore {

    private val sessions: MutableMap<String, NoCertSession> = linkedMapOf()

    @Synchronized
    override fun getSessionByIdCard(idCard: String): NoCertSession? = sessions[idCard]

    @Synchronized
    override fun upsertSession(session: NoCertSession): NoCertSession {
        val key = session.idCard
        val existedSession = sessions[key]
        // The listed states are treated as final, so only a session still in progress is copied as
        // CANCELED before the incoming session is stored.
        if (existedSession != null && existedSession.state !in setOf(
                NoCertFlowState.SUCCESS,
                NoCertFlowState.FAILED,
                NoCertFlowState.TIMEOUT,
                NoCertFlowState.CANCELED
            )
        ) {
            sessions[key] = existedSession.copy(
                state = NoCertFlowState.CANCELED,
                lastUpdatedAt = System.currentTimeMillis()
            )
        }

        val updatedSession = session.copy(lastUpdatedAt = System.currentTimeMillis())
        sessions[key] = updatedSession
        return updatedSession
    }

    @Synchronized
    override fun updateSession(idCard: String, reducer: (NoCertSession) -> NoCertSession): NoCertSession? {
        // When no session exists for the ID card, this returns null and the reducer is never
        // called.
        val currentSession = sessions[idCard] ?: return null
        val updatedSession = reducer(currentSession).copy(lastUpdatedAt = System.currentTimeMillis())
        sessions[idCard] = updatedSession
        return updatedSession
    }

    @Synchronized
    override fun removeSession(idCard: String) {
        sessions.remove(idCard)
    }
}
