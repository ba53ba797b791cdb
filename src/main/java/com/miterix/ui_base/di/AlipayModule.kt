/*
 * Dagger module that makes AlipayRepositoryImpl the single app-wide AlipayRepository, so consumers
 * depend on the interface only.
 */
package com.miterix.ui_base.di

import com.miterix.data.alipay.AlipayRepositoryImpl
import com.miterix.domain.alipay.AlipayRepository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AlipayModule {

    @Singleton
    @Provides
    fun provideAlipayRepository(alipayRepositoryImpl: AlipayRepositoryImpl): AlipayRepository =
        alipayRepositoryImpl

}
