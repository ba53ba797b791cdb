package com.miterix.ui_base.mvi

/**
 * 一次性事件标记接口（Toast / 导航 / ShowDialog 等）。
 */
interface UiEvent
