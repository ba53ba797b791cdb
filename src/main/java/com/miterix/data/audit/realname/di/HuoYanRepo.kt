package com.miterix.data.audit.realname.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Qualifier：区分同一接口类型的多个实现（ChenShuo/HuoYan/TianBo/RenZiXing repository）。
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class HuoYanRepo
