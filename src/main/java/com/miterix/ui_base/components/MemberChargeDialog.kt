/*
 * Shows a modal membership top-up dialog while state.visible is true. state.mode picks the prompt
 * text, the gap under the image, and which secondary buttons appear below the shared top-up
 * button. Every button is drawn by the private DialogActionButton helper, and each click is passed
 * straight to the caller's callback, so any closing or navigation happens in the caller's code.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

/**
 * 会员充值弹窗
 */
@Composable
fun MemberChargeDialog(
    state: MemberChargeDialogUiState,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
    onChargeClick: () -> Unit,
    onCloseClick: () -> Unit,
    onOpenCardClick: () -> Unit,
    onOpenCardWithTimeClick: () -> Unit,
) {
    // Returning early drops the Dialog from composition, so the caller hides it by setting visible
    // to false. With both dismiss flags off, back presses and outside taps never reach onDismiss.
    if (!state.visible) return
    // usePlatformDefaultWidth = false lets the column's fixed 505.dp width apply instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
        content = {
            Column(
                modifier = modifier
                    .width(width = 505.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(color = Color.White)
                    .padding(bottom = 25.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Fixed top gap above the image, the same in both modes.
                Spacer(modifier = Modifier.height(68.dp))

                // With ContentScale.Fit the image keeps its aspect ratio inside the 257 by 200
                // box. The null contentDescription means accessibility services skip it.
                Image(
                    modifier = Modifier
                        .width(width = 257.dp)
                        .height(height = 200.dp),
                    painter = painterResource(state.imageRes),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                )

                // The gap under the image is 38.dp in NEED_CHARGE and 19.dp in SUCCESS_AND_CHARGE.
                // This keeps the shorter button stack visually balanced against the image.
                Spacer(
                    modifier = Modifier.height(
                        if (state.mode == MemberChargeDialogMode.NEED_CHARGE) 38.dp else 19.dp
                    )
                )

                // The when here is used as an expression, so it must cover every
                // MemberChargeDialogMode value. Adding a mode therefore forces a new text branch
                // here.
                Text(
                    text = when (state.mode) {
                        MemberChargeDialogMode.NEED_CHARGE -> "开通会员需要充值"
                        MemberChargeDialogMode.SUCCESS_AND_CHARGE -> "开通会员成功,是否充值"
                    },
                    color = Color(0xFF4199F4),
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Normal,
                )

                Spacer(modifier = Modifier.height(19.dp))

                // The filled top-up button is the only button shared by both modes and always
                // calls onChargeClick.
                DialogActionButton(
                    text = "立即充值",
                    backgroundColor = Color(0xFF4199F4),
                    textColor = Color.White,
                    fontSize = 30.sp,
                    width = 382.dp,
                    height = 87.dp,
                    onClick = onChargeClick,
                )

                Spacer(modifier = Modifier.height(10.dp))

                // NEED_CHARGE shows one outlined close button. SUCCESS_AND_CHARGE shows two
                // open-card buttons, which makes its button stack 87+10+87+10+87 = 281 tall
                // instead of 87+10+87 = 184.
                when (state.mode) {
                    MemberChargeDialogMode.NEED_CHARGE -> {
                        DialogActionButton(
                            text = "关闭",
                            backgroundColor = Color.White,
                            textColor = Color(0xFF4199F4),
                            fontSize = 29.sp,
                            width = 382.dp,
                            height = 87.dp,
                            borderColor = Color(0xFF4199F4),
                            onClick = onCloseClick,
                        )
                    }

                    MemberChargeDialogMode.SUCCESS_AND_CHARGE -> {
                        DialogActionButton(
                            text = "开卡",
                            backgroundColor = Color.White,
                            textColor = Color(0xFF4199F4),
                            fontSize = 29.sp,
                            width = 382.dp,
                            height = 87.dp,
                            borderColor = Color(0xFF4199F4),
                            onClick = onOpenCardClick,
                        )
                        // Same 10.dp gap used between the other stacked buttons.
                        Spacer(modifier = Modifier.height(10.dp))
                        DialogActionButton(
                            text = "包时段开卡",
                            backgroundColor = Color.White,
                            textColor = Color(0xFF4199F4),
                            fontSize = 29.sp,
                            width = 382.dp,
                            height = 87.dp,
                            borderColor = Color(0xFF4199F4),
                            onClick = onOpenCardWithTimeClick,
                        )
                    }
                }
            }
        }
    )
}

/**
 * 会员充值弹窗按钮
 */
@Composable
private fun DialogActionButton(
    text: String,
    width: Dp,
    height: Dp,
    backgroundColor: Color,
    textColor: Color,
    fontSize: TextUnit,
    onClick: () -> Unit,
    borderColor: Color? = null,
) = Box(
    modifier = Modifier
        .width(width)
        .height(height)
        .clip(RoundedCornerShape(12.dp))
        .background(backgroundColor)
        .then(
            if (borderColor != null) {
                // The border uses the same 12.dp rounded shape as the clip and is drawn after the
                // background, so it follows the rounded outline. Because clickable comes after
                // clip, the press feedback stays inside the rounded corners.
                Modifier.border(2.dp, borderColor, RoundedCornerShape(12.dp))
            } else {
                // An empty Modifier leaves the chain unchanged when no borderColor is given, so
                // filled buttons get no outline.
                Modifier
            }
        )
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center
) {
    // contentAlignment centers the label in the fixed box, and every button label is bold
    // regardless of the font size passed in.
    Text(
        text = text,
        color = textColor,
        fontSize = fontSize,
        fontWeight = FontWeight.Bold
    )
}
