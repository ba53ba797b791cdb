/*
 * Binds SDKUtilsImpl as the single app-wide SDKUtils for Dagger injection.
 */
package com.miterix.zenridex

import com.miterix.vendor.SDKUtils
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object SDKUtilsModule {
    @Provides
    @Singleton
    fun provideSDKUtils(sdkUtilsImpl: SDKUtilsImpl): SDKUtils = sdkUtilsImpl
}
