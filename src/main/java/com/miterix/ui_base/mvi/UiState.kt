package com.miterix.ui_base.mvi

/**
 * 页面状态标记接口。
 */
interface UiState
