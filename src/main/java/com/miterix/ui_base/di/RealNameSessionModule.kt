/*
 * Dagger module holding one InMemoryRealNameSessionStore as the app-wide RealNameSessionStore,
 * also reachable through SessionEntryPoint.
 */
package com.miterix.ui_base.di

import com.miterix.feature.realname.session.InMemoryRealNameSessionStore
import com.miterix.feature.realname.session.RealNameSessionStore
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object RealNameSessionModule {

    @Provides
    @Singleton
    fun provideRealNameSessionStore(): RealNameSessionStore = InMemoryRealNameSessionStore()
}
