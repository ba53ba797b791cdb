/*
 * Dagger module that binds PassportReaderRepository to PassportReaderRepositoryImpl, so every
 * injection point shares one reader repository instance per singleton component.
 */
package com.miterix.ui_base.di

import com.miterix.passport_reader.PassportReaderRepository
import com.miterix.passport_reader.impl.PassportReaderRepositoryImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object HardwareModule {

    @Provides
    @Singleton
    fun providePassportReaderRepository(passportReaderRepositoryImpl: PassportReaderRepositoryImpl): PassportReaderRepository {
        return passportReaderRepositoryImpl
    }
}
