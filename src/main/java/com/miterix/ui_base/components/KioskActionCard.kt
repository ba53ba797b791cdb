/*
 * Draws a rounded kiosk button with a gradient background, a border, an optional leading icon and
 * a text label. buttonSpec turns a size into dimensions and buttonPalette turns a type into
 * colors. KioskButton combines both with the caller's overrides and the enabled flag to get the
 * final colors and size. It then draws them in layers: a Surface holds the border and the click,
 * an inner Box paints the background brush, and a centered Row lays out the icon and text.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.normalBtnSize
import com.miterix.ui_base.theme.normalButtonCornerSize
import com.miterix.ui_base.theme.normalButtonTextSize
import com.miterix.ui_base.theme.sp

/**
 * Medium reads its width and height from the theme pair normalBtnSize, using first as the minimum
 * width and second as the height; Large uses fixed numbers. textSizePx is a plain number that
 * KioskButton later passes through sp.
 */
@Composable
private fun buttonSpec(size: KioskButtonSize): KioskButtonSpec = when (size) {
    KioskButtonSize.Medium -> KioskButtonSpec(
        height = dp(normalBtnSize.second),
        minWidth = dp(normalBtnSize.first),
        radius = dp(normalButtonCornerSize),
        textSizePx = normalButtonTextSize,
        iconBoxSize = dp(22),
        iconSize = dp(32),
        gap = dp(10)
    )

    KioskButtonSize.Large -> KioskButtonSpec(
        height = dp(70),
        minWidth = dp(320),
        radius = dp(16),
        textSizePx = 30,
        iconBoxSize = dp(26),
        iconSize = dp(38),
        gap = dp(12)
    )
}

/**
 * Every branch returns a linear gradient, so callers can always treat background as a Brush.
 * OutlineNormal's two stops both have alpha 00, so only its border shows.
 */
private fun buttonPalette(type: KioskButtonType): KioskButtonPalette = when (type) {
    KioskButtonType.Outline -> KioskButtonPalette(
        background = Brush.linearGradient(
            listOf(Color(0x1FFFFFFF), Color(0x1027D9FF))
        ),
        border = Color(0x99CDEEFF),
        content = Color(0xFFFFFFFF),
        iconBox = Color(0x1FFFFFFF)
    )

    KioskButtonType.OutlineNormal -> KioskButtonPalette(
        background = Brush.linearGradient(listOf(Color(0x00000000), Color(0x00000000))),
        border = Color(0x99CDEEFF),
        content = Color(0xFFFFFFFF),
        iconBox = Color(0x1FFFFFFF)
    )

    KioskButtonType.Primary -> KioskButtonPalette(
        background = Brush.linearGradient(
            listOf(Color(0xFF2078F4), Color(0xFF35BDF6))
        ),
        border = Color(0x66DDF7FF),
        content = Color.White,
        iconBox = Color(0x22FFFFFF)
    )

    KioskButtonType.Secondary -> KioskButtonPalette(
        background = Brush.linearGradient(
            listOf(Color(0xFF5B63F1), Color(0xFF7B8CFF))
        ),
        border = Color(0x66E7E8FF),
        content = Color.White,
        iconBox = Color(0x22FFFFFF)
    )

    KioskButtonType.Danger -> KioskButtonPalette(
        background = Brush.linearGradient(
            listOf(Color(0xFFE95B5B), Color(0xFFF47A5C))
        ),
        border = Color(0x66FFE5E0),
        content = Color.White,
        iconBox = Color(0x22FFFFFF)
    )
}

@Composable
fun KioskButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: KioskButtonType = KioskButtonType.Outline,
    size: KioskButtonSize = KioskButtonSize.Medium,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    width: Dp? = null,
    fullWidth: Boolean = false,
    iconInCircle: Boolean = true,
    // 可覆盖样式
    textColor: Color? = null,
    borderColor: Color? = null,
    backgroundBrush: Brush? = null,

    borderStroke: Dp = dp(1),
    fontWeight: FontWeight = FontWeight.Bold,

    disabledTextColor: Color = Color(0x99000000),
    disabledBorderColor: Color = Color(0x33000000),
    disabledBackgroundBrush: Brush = SolidColor(Color(0x11000000)),
) {
    // Spec and palette are rebuilt on each recomposition from the current size and type, so
    // changing either argument restyles the button at once.
    val spec = buttonSpec(size)
    val palette = buttonPalette(type)
    val shape = RoundedCornerShape(spec.radius)

    // The order sets the precedence: disabled, then the caller's override, then the palette. For
    // example, enabled = false with textColor = Color.Red still gives disabledTextColor.
    val finalTextColor = when {
        !enabled -> disabledTextColor
        textColor != null -> textColor
        else -> palette.content
    }

    // The border uses the same precedence, so an overriding borderColor is ignored while the
    // button is disabled.
    val finalBorderColor = when {
        !enabled -> disabledBorderColor
        borderColor != null -> borderColor
        else -> palette.border
    }

    // Disabled state swaps in disabledBackgroundBrush even when backgroundBrush is supplied.
    val finalBrush = when {
        !enabled -> disabledBackgroundBrush
        backgroundBrush != null -> backgroundBrush
        else -> palette.background
    }

    // fullWidth is checked first, so fullWidth = true with width = 200 dp fills the width and
    // ignores 200. Height is always spec.height. In the default branch, defaultMinSize only sets a
    // floor, so a long label can make the button wider than spec.minWidth.
    val sizeModifier = when {
        fullWidth -> modifier.fillMaxWidth().height(spec.height)
        width != null -> modifier.width(width).height(spec.height)
        else -> modifier.defaultMinSize(minWidth = spec.minWidth).height(spec.height)
    }

    // remember keeps one interaction source across recompositions instead of creating a new one
    // each time.
    val interactionSource = remember { MutableInteractionSource() }

    // The Surface color is transparent, so only the inner Box's brush shows. The border comes from
    // finalBorderColor, and clickable gets enabled directly, so a disabled button ignores taps.
    Surface(
        modifier = sizeModifier.clip(shape).clickable(
            interactionSource = interactionSource,
            indication = null,          // 不展示点击涟漪
            enabled = enabled
        ) {
            // onClick is read on each tap, so a new lambda passed in a later recomposition is the
            // one that runs.
            onClick()
        },
        shape = shape,
        color = Color.Transparent,
        shadowElevation = dp(0),
        border = BorderStroke(borderStroke, finalBorderColor)
    ) {
        // The background is drawn with the same shape as the border so the corners of the gradient
        // line up with the outline.
        Box(
            modifier = Modifier.background(brush = finalBrush, shape = shape),
            contentAlignment = Alignment.Center
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The icon and the gap after it appear only when leadingIcon is given, so a
                // text-only button has no leading space.
                if (leadingIcon != null) {
                    // The circle's fill comes from palette.iconBox, with no override, and it does
                    // not change when the button is disabled; only the icon tint follows
                    // finalTextColor.
                    if (iconInCircle) {
                        Box(
                            modifier = Modifier
                                .size(spec.iconBoxSize)
                                .clip(CircleShape)
                                .background(palette.iconBox),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = leadingIcon,
                                contentDescription = null,
                                modifier = Modifier.size(spec.iconSize),
                                tint = finalTextColor
                            )
                        }
                    } else {
                        Icon(
                            imageVector = leadingIcon,
                            contentDescription = null,
                            modifier = Modifier.size(spec.iconSize),
                            tint = finalTextColor
                        )
                    }

                    // The gap comes from the spec, 10 for Medium and 12 for Large, each through
                    // dp.
                    Spacer(Modifier.width(spec.gap))
                }

                // The label shares finalTextColor with the icon tint, so both switch to the
                // disabled color together.
                Text(
                    text = text,
                    color = finalTextColor,
                    fontSize = sp(spec.textSizePx),
                    fontWeight = fontWeight
                )
            }
        }
    }
}
