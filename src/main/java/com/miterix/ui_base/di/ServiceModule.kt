/*
 * Dagger module that maps five service interfaces to their Impl classes, each scoped @Singleton.
 * Dagger builds every Impl parameter from its own binding and returns it unchanged as the
 * interface. The scope applies to the interface binding: repeated injections of ConfigService,
 * QueryService and the others get the same object. Injecting an Impl type directly goes through
 * that class's own binding instead. ServiceEntryPoint reads four of these bindings.
 */
package com.miterix.ui_base.di

import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.DownloadService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.service.impl.ConfigServiceImpl
import com.miterix.service.impl.CwdrRecordServiceImpl
import com.miterix.service.impl.DownloadServiceImpl
import com.miterix.service.impl.OperationServiceImpl
import com.miterix.service.impl.QueryServiceImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object ServiceModule {

    @Singleton
    @Provides
    fun providerConfigService(configServiceImpl: ConfigServiceImpl): ConfigService =
        configServiceImpl

    @Singleton
    @Provides
    fun providerQueryService(queryServiceImpl: QueryServiceImpl): QueryService = queryServiceImpl

    @Singleton
    @Provides
    fun providerOperationService(operationServiceImpl: OperationServiceImpl): OperationService =
        operationServiceImpl

    @Singleton
    @Provides
    fun providerCwdrRecordService(cwdrRecordServiceImpl: CwdrRecordServiceImpl): CwdrRecordService =
        cwdrRecordServiceImpl

    @Singleton
    @Provides
    fun providerDownloadService(downloadServiceImpl: DownloadServiceImpl): DownloadService =
        downloadServiceImpl
}
