/*
 * Dagger module that binds CwdrRepository to the injected CwdrRepositoryImpl, scoped as one
 * app-wide instance.
 */
package com.miterix.ui_base.di

import com.miterix.data.cwdr.CwdrRepositoryImpl
import com.miterix.domain.cwdr.CwdrRepository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object CwdrModule {

    @Provides
    @Singleton
    fun provideCwdrRepository(cwdrRepositoryImpl: CwdrRepositoryImpl): CwdrRepository {
        return cwdrRepositoryImpl
    }

}
