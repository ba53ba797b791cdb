package com.miterix.feature.config

import com.miterix.feature.common.BaseUiState

/**
 * <b> 配置页面UI状态 </b>
 * @className : ConfigUiState
 */
data class ConfigUiState(
    val auditVendor:String="辰朔实名",

    val barCode:String="",

    val server:String="",

    val quitPasswd:String="",

    val alreadyCheckAuditVendor:Boolean=false
):BaseUiState()
