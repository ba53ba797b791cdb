/*
 * Shows one app-wide modal dialog driven by the state held in GlobalFeatureDialogController.
 * GlobalFeatureDialogHost reads that state on each composition and, while it is visible, opens a
 * full-window Dialog. Inside it, FeatureDialogMask dims the screen and measures the safe area,
 * rememberFeatureDialogMetrics turns that size into a FeatureDialogMetrics, and the dialog type
 * picks either the password form or the message layout. Both layouts end in DialogButtons, which
 * report back by calling the controller's confirm or cancel with the state's id. The password text
 * lives only in the host, keyed by that id, and reaches confirm through the buttons or the
 * auto-confirm timer.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.featureDialogSizeConfig
import com.miterix.ui_base.theme.sp
import kotlinx.coroutines.delay

/**
 * 对外的弹窗宿主组件，需在上层 Compose 树里放置一次。
 */
@Composable
fun GlobalFeatureDialogHost() {
    // Reading the controller's state here makes this host recompose when it changes; once visible
    // is false the early return drops the whole Dialog from composition, which is how the window
    // goes away.
    val state = GlobalFeatureDialogController.state
    if (!state.visible) return

    DisposableEffect(Unit) {
        onDispose {
        }
    }

    val dialogId = state.id
    // Keyed on the dialog id, so each new dialog starts with an empty field while recompositions
    // of the same dialog keep what was typed.
    var passwordInput by remember(dialogId) { mutableStateOf("") }

    // 配置了自动确认时，延时后以当前输入确认
    LaunchedEffect(state.id, state.autoConfirmMs) {
        // The effect restarts whenever the id or the delay changes, so a new dialog or a new delay
        // cancels the old timer and counts again from zero. A null or non-positive delay means no
        // auto-confirm. passwordInput is read through its state after the delay, so the text
        // present at that moment is sent; for message dialogs it stays empty.
        val delayMs = state.autoConfirmMs
        if (delayMs != null && delayMs > 0L) {
            delay(delayMs)
            GlobalFeatureDialogController.confirm(state.id, passwordInput)
        }
    }

    // When not cancelable, back and outside taps are turned off, and onDismissRequest checks the
    // same flag, so cancel reaches the controller only when allowed. usePlatformDefaultWidth =
    // false lets the content fill the window, so the mask covers the screen and the card width
    // comes from ratios instead.
    Dialog(
        onDismissRequest = {
            if (state.cancelable) {
                GlobalFeatureDialogController.cancel(state.id)
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = state.cancelable,
            dismissOnClickOutside = state.cancelable,
            usePlatformDefaultWidth = false
        )
    ) {
        FeatureDialogMask {
            // maxWidth and maxHeight here are the FeatureDialogScope receiver's values filled in
            // by the mask, so metrics are based on the area left inside the safe-drawing insets.
            val metrics = rememberFeatureDialogMetrics(maxWidth = maxWidth, maxHeight = maxHeight)
            // Notice and Confirm share one layout; they differ only in what the state supplies,
            // such as whether secondaryText is set.
            when (state.type) {
                GlobalFeatureDialogController.DialogType.Password -> {
                    PasswordDialogContent(
                        state = state,
                        password = passwordInput,
                        onPasswordChange = { passwordInput = it },
                        metrics = metrics
                    )
                }
                GlobalFeatureDialogController.DialogType.Notice,
                GlobalFeatureDialogController.DialogType.Confirm -> {
                    MessageDialogContent(
                        state = state,
                        metrics = metrics
                    )
                }
            }
        }
    }
}

/**
 * Full-screen translucent black backdrop that centres its content. Its clickable has no indication
 * and an empty onClick, so taps on the backdrop are consumed there without a ripple and do not
 * reach the UI underneath.
 */
@Composable
private fun FeatureDialogMask(content: @Composable FeatureDialogScope.() -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x70000000))
            .windowInsetsPadding(WindowInsets.safeDrawing)
            // 遮罩吞掉点击，不向下层传递
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.Center
    ) {
        // The insets padding is applied before BoxWithConstraints measures, so maxWidth and
        // maxHeight describe the safe area rather than the whole window; they are copied into the
        // scope for the content lambda to size itself.
        val scope = FeatureDialogScope(maxWidth = maxWidth, maxHeight = maxHeight)
        scope.content()
    }
}

/**
 * Layout for Notice and Confirm dialogs: icon, optional title, message and buttons on a white
 * rounded card with a shadow.
 */
@Composable
private fun MessageDialogContent(
    state: GlobalFeatureDialogController.DialogState,
    metrics: FeatureDialogMetrics
) {
    // Width is fixed from metrics and height only capped; together with verticalScroll below, a
    // long message scrolls inside the cap instead of pushing the buttons off screen.
    Surface(
        modifier = Modifier
            .width(metrics.dialogWidth)
            .heightIn(max = metrics.dialogMaxHeight),
        shape = RoundedCornerShape(metrics.cornerRadius),
        color = Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 20.dp
    ) {
        // Modifier order matters here: the gradient comes before verticalScroll so it paints the
        // visible card area, while the padding comes after it and so scrolls along with the
        // content.
        Column(
            modifier = Modifier
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFF5FAFF),
                            Color(0xFFFFFFFF)
                        )
                    )
                )
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = metrics.horizontalPadding,
                    vertical = metrics.verticalPadding
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(state.iconRes),
                contentDescription = null,
                modifier = Modifier
                    .width(metrics.noticeImageWidth)
                    .height(metrics.noticeImageHeight),
                contentScale = ContentScale.Fit
            )

            // A blank title drops both the text and its spacer, so the message then sits one
            // spaceLarge below the icon.
            if (state.title.isNotBlank()) {
                Spacer(modifier = Modifier.height(metrics.spaceLarge))
                Text(
                    text = state.title,
                    color = Color(0xFF1F2A37),
                    fontSize = metrics.titleTextSize.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.height(metrics.spaceLarge))
            Text(
                text = state.message,
                modifier = Modifier.fillMaxWidth(),
                color = state.messageColor,
                fontSize = metrics.messageTextSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = metrics.messageLineHeight.sp
            )

            Spacer(modifier = Modifier.height(metrics.spaceXLarge))
            // This layout has no text input, so an empty string is passed and confirm receives ""
            // for these dialog types.
            DialogButtons(state, metrics, "")
        }
    }
}

/**
 * Password layout: circular badge, title, masked single-line field and buttons. The text is
 * hoisted: the field shows password and reports edits through onPasswordChange, and the host keeps
 * the value so the auto-confirm timer and the buttons see the same input.
 */
@Composable
private fun PasswordDialogContent(
    state: GlobalFeatureDialogController.DialogState,
    password: String,
    onPasswordChange: (String) -> Unit,
    metrics: FeatureDialogMetrics
) {
    val passwordFocusRequester = remember { FocusRequester() }
    // Runs after the first composition for a given id, when the focusRequester modifier is already
    // attached to the field; keying on the id makes each new password dialog request focus again.
    LaunchedEffect(state.id) {
        passwordFocusRequester.requestFocus()
    }

    Surface(
        modifier = Modifier
            .width(metrics.dialogWidth)
            .heightIn(max = metrics.dialogMaxHeight),
        shape = RoundedCornerShape(metrics.cornerRadius),
        color = Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 20.dp
    ) {
        Column(
            modifier = Modifier
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFFF5FAFF),
                            Color(0xFFFFFFFF)
                        )
                    )
                )
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = metrics.horizontalPadding,
                    vertical = metrics.verticalPadding
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(metrics.topBadgeSize)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            listOf(
                                Color(0xFF90CAFF),
                                Color(0xFF4D8FFF)
                            )
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "密",
                    color = Color.White,
                    fontSize = metrics.badgeTextSize.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.height(metrics.spaceLarge))
            // Unlike the message layout, the title is shown here even when blank.
            Text(
                text = state.title,
                color = Color(0xFF1F2A37),
                fontSize = metrics.titleTextSize.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(metrics.spaceLarge))
            // Height is fixed at inputHeight and singleLine keeps the text on one row.
            // PasswordVisualTransformation only masks what is drawn; the value handed on is the
            // plain text.
            OutlinedTextField(
                value = password,
                onValueChange = onPasswordChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(metrics.inputHeight)
                    .focusRequester(passwordFocusRequester),
                textStyle = TextStyle(
                    color = Color(0xFF1F2A37),
                    fontSize = metrics.inputTextSize.sp,
                    fontWeight = FontWeight.Bold
                ),
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                shape = RoundedCornerShape(metrics.buttonCornerRadius),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    cursorColor = Color(0xFF4C8EFF),
                    focusedBorderColor = Color(0xFF4C8EFF),
                    unfocusedBorderColor = Color(0xFFD7E6FF)
                )
            )

            Spacer(modifier = Modifier.height(metrics.spaceXLarge))
            // The current field value is passed so the confirm button sends exactly what was
            // typed.
            DialogButtons(state, metrics, password)
        }
    }
}

/**
 * Chooses one or two buttons. A null or blank secondaryText gives a single full-width confirm
 * button, so no button in this layout calls cancel. Otherwise cancel sits on the left and confirm
 * on the right, both reporting the same state id.
 */
@Composable
private fun DialogButtons(
    state: GlobalFeatureDialogController.DialogState,
    metrics: FeatureDialogMetrics,
    inputPassword: String
) {
    val secondary = state.secondaryText
    if (secondary.isNullOrBlank()) {
        PrimaryDialogButton(
            text = state.primaryText,
            metrics = metrics,
            modifier = Modifier.fillMaxWidth(),
            onClick = { GlobalFeatureDialogController.confirm(state.id, inputPassword) }
        )
    } else {
        // weight(1f) on both buttons splits the width left after the spacedBy gap equally; for
        // example a 300.dp row with a 12.dp gap gives each button 144.dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(metrics.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SecondaryDialogButton(
                text = state.secondaryText,
                metrics = metrics,
                modifier = Modifier.weight(1f),
                onClick = { GlobalFeatureDialogController.cancel(state.id) }
            )
            PrimaryDialogButton(
                text = state.primaryText,
                metrics = metrics,
                modifier = Modifier.weight(1f),
                onClick = { GlobalFeatureDialogController.confirm(state.id, inputPassword) }
            )
        }
    }
}

/**
 * Filled blue button; all four elevation states are set to zero so it stays flat against the card
 * when pressed, focused or hovered. Height, corner radius and text size come from metrics.
 */
@Composable
private fun PrimaryDialogButton(
    text: String,
    metrics: FeatureDialogMetrics,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .height(metrics.buttonHeight),
        shape = RoundedCornerShape(metrics.buttonCornerRadius),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(0xFF4C8EFF),
            contentColor = Color.White
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp
        )
    ) {
        Text(
            text = text,
            fontSize = metrics.buttonTextSize.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Outlined counterpart: white fill, blue text and a blue border whose width comes from metrics, at
 * the same height and corner radius as the primary button so the two line up in a row.
 */
@Composable
private fun SecondaryDialogButton(
    text: String,
    metrics: FeatureDialogMetrics,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .height(metrics.buttonHeight),
        shape = RoundedCornerShape(metrics.buttonCornerRadius),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.White,
            contentColor = Color(0xFF4C8EFF)
        ),
        border = BorderStroke(metrics.outlineButtonBorderWidth, Color(0xFF4C8EFF))
    ) {
        Text(
            text = text,
            fontSize = metrics.buttonTextSize.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Builds every size from the space available, recomputed on each composition. The area counts as
 * portrait when maxHeight >= maxWidth, so a square area uses the portrait config. Dialog width and
 * maximum height are ratios of that area; for example maxWidth 400.dp with a dialogWidthRatio of
 * 0.8 gives a 320.dp card.
 */
@Composable
private fun rememberFeatureDialogMetrics(maxWidth: Dp, maxHeight: Dp): FeatureDialogMetrics {
    val sizeConfig = featureDialogSizeConfig(isPortrait = maxHeight >= maxWidth)
    val width = maxWidth * sizeConfig.dialogWidthRatio
    val maxDialogHeight = maxHeight * sizeConfig.dialogMaxHeightRatio

    return FeatureDialogMetrics(
        dialogWidth = width,
        dialogMaxHeight = maxDialogHeight,
        cornerRadius = sizeConfig.cornerRadius.dp,
        horizontalPadding = sizeConfig.horizontalPadding.dp,
        verticalPadding = sizeConfig.verticalPadding.dp,
        topBadgeSize = sizeConfig.topBadgeSize.dp,
        noticeImageWidth = width * sizeConfig.noticeImageWidthRatio,
        noticeImageHeight = width * sizeConfig.noticeImageHeightRatio,
        buttonHeight = sizeConfig.buttonHeight.dp,
        inputHeight = sizeConfig.inputHeight.dp,
        buttonCornerRadius = sizeConfig.buttonCornerRadius.dp,
        outlineButtonBorderWidth = sizeConfig.outlineButtonBorderWidth.dp,
        spaceMedium = sizeConfig.spaceMedium.dp,
        spaceLarge = sizeConfig.spaceLarge.dp,
        spaceXLarge = sizeConfig.spaceXLarge.dp,
        titleTextSize = sizeConfig.titleTextSize,
        messageTextSize = sizeConfig.messageTextSize,
        messageLineHeight = sizeConfig.messageLineHeight,
        buttonTextSize = sizeConfig.buttonTextSize,
        inputTextSize = sizeConfig.inputTextSize,
        badgeTextSize = sizeConfig.badgeTextSize
    )
}
