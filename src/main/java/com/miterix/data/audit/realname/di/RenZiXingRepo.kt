/*
 * Qualifier annotation that selects the RenZiXing repository binding at injection points.
 */
package com.miterix.data.audit.realname.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class RenZiXingRepo
