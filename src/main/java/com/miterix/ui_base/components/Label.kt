/*
 * Spreads a label's characters evenly across a fixed width. The whole text is measured once with
 * the given style, the width left over is split into equal gaps, and each character is drawn as
 * its own single-line Text with a Spacer of that gap after every character but the last.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.miterix.ui_base.theme.dp

@Composable
fun SpacedFormLabel(
    text: String,
    style: TextStyle,
    labelWidth: Dp,
    modifier: Modifier = Modifier,
) {
    // 使用TextMeasurer测量文本宽度
    val textMeasurer = rememberTextMeasurer()
    val measureResult = textMeasurer.measure(text = text, style = style)
    val textWidth = dp(measureResult.size.width)
    
    // 计算字符间间距（避免负数）
    val spacing = (labelWidth - textWidth).coerceAtLeast(dp(0)) / (text.length - 1).coerceAtLeast(1)

    Row(
        modifier = modifier.width(labelWidth),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // For example, with a labelWidth of 80, a measured width of 50 and four characters, 30 is
        // split over 3 gaps, so each gap is 10. A single character, or empty text, gets a divisor
        // of 1, and empty text draws nothing.
        text.forEachIndexed { index, char ->
            Text(
                text = char.toString(),
                modifier = Modifier,
                overflow = TextOverflow.Clip,
                softWrap = false,  // 禁止换行
                maxLines = 1,      // 确保单行
                style = style,
            )

            // 仅在非最后一个字符后添加间距
            if (index < text.lastIndex) {
                Spacer(Modifier.width(spacing))
            }
        }
    }
}
