package com.miterix.domain.entity

/**
 * 用户信息的一行：标题与显示值。
 */
data class InfoEntry(val label: String, val value: String)
