/*
 * Hilt entry point for pulling four singleton services from the application component where
 * injection is unavailable. DownloadService is bound in ServiceModule but not exposed here.
 */
package com.miterix.ui_base.di

import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ServiceEntryPoint {
    fun configService(): ConfigService
    fun queryService(): QueryService
    fun operationService(): OperationService
    fun cwdrRecordSercice(): CwdrRecordService
}
