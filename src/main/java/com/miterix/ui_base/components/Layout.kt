/*
 * Compose helpers for form rows whose labels line up in one column. AutoAlignFields measures every
 * label once, takes the widest as a shared width in Dp, and hands that width to its content.
 * Inside, each FieldRow can reserve that same width for its label, so every field starts at the
 * same x position. TrailingNotAffectWidth is separate: it sizes itself by its first child and
 * draws its second child outside that width.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.miterix.ui_base.theme.ConfigLabelTextColor
import com.miterix.ui_base.theme.ConfigLabelTextSize
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

@Composable
fun AutoAlignFields(
    labels: List<String>,
    modifier: Modifier = Modifier,
    labelFontSize: TextUnit = sp(ConfigLabelTextSize),
    content: @Composable (labelWidth: Dp) -> Unit
) {
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    val style = TextStyle(fontSize = labelFontSize, fontWeight = FontWeight.Bold)

    // 取所有标签中最宽的宽度，作为统一的标签宽度
    val labelWidth = remember(labels) {
        // labels must not be empty, because maxOf throws on an empty list; the result is
        // recomputed only when the labels list changes.
        val labelWidthPx = labels.maxOf { label -> measurer.measure(label, style).size.width }
        // Pixels become Dp at the current density; for example 240 px at density 3 gives 80 dp.
        with(density) { labelWidthPx.toDp() }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The content lambda receives the shared width, which it can pass as labelWidth to each
        // FieldRow so all labels take the same space.
        content(labelWidth)
    }
}

@Composable
fun FieldRow(
    label: String,
    labelWidth: Dp,
    rightContent: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier.wrapContentWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        SpacedFormLabel(
            text = label,
            style = TextStyle(
                color = Color(ConfigLabelTextColor),
                fontSize = sp(ConfigLabelTextSize)
            ),
            labelWidth = labelWidth
        )
        // The fixed gap is added after the label width, so every field starts 63 dp past the
        // widest label.
        Spacer(Modifier.width(dp(63)))
        rightContent()
    }
}


@Composable
fun TrailingNotAffectWidth(
    gap: Dp = dp(10), // A 与 B 的间距（Dp）
    content: @Composable () -> Unit, // A（决定宽度）
    trailing: @Composable () -> Unit // B（不计入宽度）
) {
    val density = LocalDensity.current
    // The policy is recreated only when density or gap changes, so recompositions reuse the same
    // measuring object.
    val policy = remember(density, gap) {
        object : MeasurePolicy {
            /**
             * Exactly two children are expected, in the order content then trailing, and both are
             * measured with the incoming constraints.
             */
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // 测量 A（决定宽度）
                val aP = measurables[0].measure(constraints)
                // 测量 B（不计入宽度，高度取 A 与 B 的较大值）
                val bP = measurables[1].measure(constraints)

                val gapPx = with(density) { gap.roundToPx() }
                // Only A's width is reported, so the parent makes no room for B, which draws past
                // the bounds.
                val width = aP.width
                val height = maxOf(aP.height, bP.height)

                // Example: A is 100x40 px, B is 30x20 px and the gap is 10 dp at density 2, which
                // is 20 px. The reported size is 100x40, A sits at y=0, and B sits at x=120, y=10.
                return layout(width, height) {
                    // 垂直居中对齐
                    aP.placeRelative(0, (height - aP.height) / 2)
                    bP.placeRelative(aP.width + gapPx, (height - bP.height) / 2)
                }
            }
        }
    }

    // Compose 的 Layout：measurables[0] 就是 content()，measurables[1] 就是 trailing()
    Layout(
        modifier = Modifier,
        content = { content(); trailing() },
        measurePolicy = policy
    )
}
