/*
 * Dagger module that supplies FaceDetectController wherever FaceDetectService is injected, as one
 * singleton instance within its component.
 */
package com.miterix.selfopencard.di

import com.miterix.feature.server.FaceDetectService
import com.miterix.selfopencard.features.server.FaceDetectController
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object FaceDetectModule {

    @Provides
    @Singleton
    fun provideFaceDetectService(
        controller: FaceDetectController
    ): FaceDetectService = controller
}
