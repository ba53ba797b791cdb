/*
 * Hilt entry point exposing the two in-memory session stores, giving callers the same instances
 * that RealNameSessionModule and NoCertModule create.
 */
package com.miterix.ui_base.di

import com.miterix.domain.audit.realname.nocert.NoCertSessionStore
import com.miterix.feature.realname.session.RealNameSessionStore
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface SessionEntryPoint {
    fun realNameSessionStore(): RealNameSessionStore
    fun noCertSessionStore(): NoCertSessionStore
}
