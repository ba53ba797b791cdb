/*
 * Composable button variants that share one fixed size, corner radius and text size from the
 * theme, differing only in fill, text colour and outline. MainColorButton, SubColorButton and
 * OutlineButton wrap the Material3 Button and pass clicks straight to the caller's lambda.
 * PortraitButton instead builds its own clickable Box, so size, colours and enabled state come
 * from its parameters. BackButton reuses SubColorButton with a fixed label.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.miterix.ui_base.theme.MainColor
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.normalBtnSize
import com.miterix.ui_base.theme.normalButtonCornerSize
import com.miterix.ui_base.theme.normalButtonTextSize
import com.miterix.ui_base.theme.sp

/**
 * Filled with MainColor and white text, so it is the highest-contrast variant.
 */
@Composable
fun MainColorButton(
    text: String,
    onClick: () -> Unit = {}
){
    // The zero contentPadding lets the label use the whole fixed-size box instead of Material's
    // default inner padding.
    androidx.compose.material3.Button(
        onClick = onClick,
        modifier = Modifier
            .size(normalBtnSize.first.dp,normalBtnSize.second.dp),
        shape = RoundedCornerShape(normalButtonCornerSize.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(MainColor)
        ),
        contentPadding = PaddingValues()
    ) {
        androidx.compose.material3.Text(
            text = text,
            color = Color.White,
            fontSize = normalButtonTextSize.sp
        )
    }
}

/**
 * The inverse of MainColorButton: white fill with MainColor text, at the same size and shape.
 */
@Composable
fun SubColorButton(
    text: String,
    onClick: () -> Unit = {}
){
    androidx.compose.material3.Button(
        onClick = onClick,
        modifier = Modifier
            .size(normalBtnSize.first.dp, normalBtnSize.second.dp),
        shape = RoundedCornerShape(normalButtonCornerSize.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFFFFFFFF)
        ),
        contentPadding = PaddingValues()
    ) {
        androidx.compose.material3.Text(
            text = text,
            color = Color(MainColor),
            fontSize = normalButtonTextSize.sp
        )
    }
}

/**
 * White fill with black text, set apart from SubColorButton only by the black border.
 */
@Composable
fun OutlineButton(
    text: String,
    onClick: () -> Unit = {}
){
    // The border is passed to Button, so it follows the rounded shape rather than a rectangle.
    androidx.compose.material3.Button(
        onClick = onClick,
        modifier = Modifier
            .size(normalBtnSize.first.dp, normalBtnSize.second.dp),
        shape = RoundedCornerShape(normalButtonCornerSize.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFFFFFFFF)
        ),
        border = BorderStroke(3.dp, Color(0xFF000000)),  // 外轮廓 3dp 纯黑
        contentPadding = PaddingValues()
    ) {
        androidx.compose.material3.Text(
            text = text,
            color = Color(0xFF000000),
            fontSize = normalButtonTextSize.sp
        )
    }
}

/**
 * The caller's modifier is applied first, so its padding or offset sits outside the border, clip
 * and fixed size added here.
 */
@Composable
fun PortraitButton(
    text: String = "返回",
    modifier: Modifier = Modifier,
    background: Color = Color.White,
    borderColor: Color = Color.Black,
    textColor: Color? = null,
    width: Dp = 250.dp,
    height: Dp = 100.dp,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // 未指定文字颜色时：白底用黑字，其它底色用白字
    val fg = textColor ?: if (background == Color.White) Color.Black else Color.White
    // The border comes before clip, so it is not cut by the rounded clip; clickable comes after
    // clip, so the touch feedback stays inside the rounded corners.
    Box(
        modifier = modifier
            .then(if (background == Color.White) {
                // The outline is drawn only on a white background; a coloured fill such as
                // Color.Blue gets no border, and with textColor null its label is white.
                Modifier.border(
                    width = 3.dp,
                    color = borderColor,
                    shape = RoundedCornerShape(16.dp)
                )
            } else Modifier)
            .clip(RoundedCornerShape(16.dp))
            .background(background)
            .width(width)
            .height(height).clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The 40 sp bold size is fixed; it does not scale with the width and height parameters.
        Text(
            text = text,
            color = fg,
            fontSize = 40.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * The back button of the Compose pages: a SubColorButton labelled "返回".
 */
@Composable
fun BackButton(onClick: () -> Unit = {}) {
    SubColorButton(text = "返回", onClick = onClick)
}
