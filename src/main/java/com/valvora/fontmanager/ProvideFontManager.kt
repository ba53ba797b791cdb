package com.valvora.fontmanager

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable

/**
 * 把 [FontManager] 加载的字体作为 content 的默认文字字体；未加载字体时原样显示 content
 */
@Composable
fun ProvideFontManager(content: @Composable () -> Unit) {
    val family = FontManager.fontFamily
    if (family == null) {
        content()
    } else {
        ProvideTextStyle(LocalTextStyle.current.copy(fontFamily = family), content)
    }
}
