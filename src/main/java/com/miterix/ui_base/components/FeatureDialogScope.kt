package com.miterix.ui_base.components

import androidx.compose.ui.unit.Dp

/**
 * 传递给业务 Dialog 正文区域的约束信息。
 */
internal class FeatureDialogScope(
    val maxWidth: Dp,
    val maxHeight: Dp
)
