/*
 * Dagger module for the no-cert session: it creates one InMemoryNoCertSessionStore and hands that
 * same store, along with the AuditRealNameRepositorySelector, to a single NoCertSessionManager.
 * SessionEntryPoint exposes that store instance too.
 */
package com.miterix.ui_base.di

import com.miterix.data.audit.realname.AuditRealNameRepositorySelector
import com.miterix.data.audit.realname.nocert.InMemoryNoCertSessionStore
import com.miterix.data.audit.realname.nocert.NoCertSessionManager
import com.miterix.domain.audit.realname.nocert.NoCertSessionStore
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object NoCertModule {

    @Provides
    @Singleton
    fun provideNoCertSessionStore(): NoCertSessionStore = InMemoryNoCertSessionStore()

    @Provides
    @Singleton
    fun provideNoCertSessionManager(
        auditRealNameSelector: AuditRealNameRepositorySelector,
        sessionStore: NoCertSessionStore
    ): NoCertSessionManager = NoCertSessionManager(auditRealNameSelector, sessionStore)
}
