/*
 * Draws a full-screen page frame and places caller content inside it. Layers are drawn in the
 * order they are declared: first the chosen background, then an optional overlay colour, then a
 * fixed 54-unit header, the content area below it, and optional bottom-right tag and network
 * warning. The header's right text and the tag default to the version name and a sample terminal
 * label. Everything sits inside ProvideFontManager, so the FontManager calls on the header's
 * TextClock run within that provider. A tap on the frame clears Compose focus and hides the soft
 * keyboard.
 */
package com.miterix.ui_base.theme

import android.util.TypedValue
import android.view.Gravity
import android.widget.TextClock
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.viewinterop.AndroidView
import com.valvora.fontmanager.FontManager
import com.valvora.fontmanager.ProvideFontManager
import com.miterix.shared.common.SharedConstants
import com.miterix.ui_base.R

@Composable
fun SelfOpenCardTheme(
    modifier: Modifier = Modifier,
    backgroundStyle: BackgroundStyle = BackgroundStyle.Image(R.drawable.bg),
    // 透明蒙版
    backgroundOverlay: Color? = null,
    // === 头部 ===
    // 头部右侧文字，默认显示版本号
    headerRightText:String = "V" + SharedConstants.versionName,
    showNetState:Boolean = false,
    showTecTag: Boolean = true,
    tecTagName:String = "示例终端",
    // === 网络状态 ===
    netStateText: String = "当前网络不可用",
    // 强调小圆点，可选需要的话设置为true才可以看到。
    showUpdateDot: Boolean = false,

    // 点击
    onHeaderLeftClick: () -> Unit = {},
    onHeaderRightClick: () -> Unit = {},

    content: @Composable () -> Unit,
) {
    // Both are read during composition so the tap handler below can use them; the keyboard
    // controller can be null, hence the safe call.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    ProvideFontManager {
        Box(
            modifier = modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // The Unit key means this gesture coroutine is not restarted on recomposition,
                    // so it keeps the focus manager and keyboard controller captured when it first
                    // started.
                    detectTapGestures {
                        // 1. 清除 Compose 焦点（失去 focus）
                        focusManager.clearFocus()
                        // 2. 隐藏系统键盘
                        keyboardController?.hide()
                    }
                },
        ) {
            // 全局背景色调兼容
            when (backgroundStyle) {
                is BackgroundStyle.Image -> {
                    // FillBounds stretches the drawable to the exact frame size and ignores its
                    // aspect ratio.
                    Image(
                        painter = painterResource(backgroundStyle.resId),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                }

                is BackgroundStyle.Solid -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(backgroundStyle.color)
                    )
                }

                is BackgroundStyle.VerticalGradient -> {
                    // Each gradient variant supplies its own brush; the two branches differ only
                    // in which type's brush() is called.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(backgroundStyle.brush())
                    )
                }

                is BackgroundStyle.HorizontalGradient -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(backgroundStyle.brush())
                    )
                }
            }

            // 可选透明蒙版
            if (backgroundOverlay != null) {
                // Declared after the background, so it is painted over it; how much of the
                // background shows through depends on the overlay colour's alpha.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(backgroundOverlay)
                )
            }

            // Holds the foreground layers; children declared later draw on top of earlier ones.
            Box(modifier = Modifier.fillMaxSize(),){
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp())
                    .align(Alignment.TopStart),) {
                    DefaultHeader(headerRightText,onHeaderLeftClick,onHeaderRightClick)
                }
                // The top padding must match the header height above, or the content would start
                // underneath the header.
                Box(modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 54.dp()),) {
                    content()
                }
                // 右下角标签
                if (showTecTag){
                    Box(modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 20.dp(),bottom = 16.dp()),) {
                        // Text is centred in the tag box, which is sized by the text itself, so
                        // the box wraps the label.
                        Text(text = tecTagName,
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.White,
                            fontSize = 21.sp(),)
                        if (showUpdateDot){
                            // Aligned to the top-end of the tag box, the small red dot sits on the
                            // label's upper-right corner.
                            Box(modifier = Modifier
                                .size(5.dp())
                                .align(Alignment.TopEnd)
                                .background(color = Color.Red, shape = CircleShape))
                        }
                    }
                }

                // 右下角网络状态提示
                if (showNetState){
                    // Shares the bottom-end corner with the tag but is lifted by a larger bottom
                    // padding so the two do not overlap in the usual case; if they do, this text
                    // draws on top.
                    Text(
                        netStateText,
                        color = Color.Red,
                        fontSize = 20.sp(),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 10.dp(),bottom = 50.dp()),)
                }
            }
        }
    }
}

/**
 * 默认的头部通用结构
 */
@Composable
private fun DefaultHeader(
    rightText: String,
    onHeaderLeftClick: () -> Unit = {},
    onHeaderRightClick: () -> Unit = {},
) {
    // Both children use weight 1, so the clock and the right text each get half of the header
    // width.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(headerBgColor)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // TextClock is a platform view that refreshes its own text as time passes, so no Compose
        // state is needed to keep the time current.
        AndroidView(
            factory = { context ->
                TextClock(context).apply {
                    // Both patterns are set to the same 24-hour pattern, so the output does not
                    // change with the device's 12/24-hour setting.
                    format12Hour = "yyyy-MM-dd HH:mm"
                    format24Hour = "yyyy-MM-dd HH:mm"
                    // The zone is fixed at UTC+8 instead of following the device zone.
                    timeZone = "GMT+0800"
                    setTextColor(Color.White.toArgb())
                    // Size is given in raw pixels, so it is not scaled by screen density or the
                    // user's font scale.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, 22f)
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL

                    // The factory runs only once, so this listener holds the first callback; the
                    // update block sets the listener again so a newer onHeaderLeftClick replaces
                    // it.
                    setOnClickListener{
                        onHeaderLeftClick()
                    }
                    // 重应用
                    FontManager.reapplyToView(this)
                }
            },
            modifier = Modifier
                .weight(1f)
                .padding(start = 25.dp())
                .fillMaxHeight(),
            update = { view ->
                // Compose 状态改变时走到这里，关键：这里一定要重新应用字体
                view.setOnClickListener { onHeaderLeftClick() }
                FontManager.reapplyToView(view)
            }
        )

        // Keying pointerInput on the callback restarts gesture detection whenever a different
        // lambda is passed, so taps call the current one; maxLines 1 keeps the header one line
        // high.
        Text(
            rightText,
            modifier = Modifier
                .weight(1f)
                .padding(end = 20.dp())
                .align(Alignment.CenterVertically)
                .pointerInput(onHeaderRightClick) {
                    detectTapGestures(
                        onTap = {
                            onHeaderRightClick.invoke()
                        }
                    )
                },
            color = Color.White,
            fontSize = 20.sp(),
            textAlign = TextAlign.End,
            maxLines = 1
        )
    }
}
