/*
 * Draws an image that spins in a continuous loop around its centre, keeping it square and at least
 * minSize wide and tall. An infinite transition moves an angle from 0 to 360 with linear easing
 * over durationMillis and then restarts. graphicsLayer applies that angle as a Z rotation. Passing
 * false for isAnimating only holds the drawn angle at 0, and the transition keeps running.
 */
package com.miterix.ui_base.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.miterix.ui_base.R
import com.miterix.ui_base.theme.dp

@Composable
fun LoadingIndicator(
    modifier: Modifier = Modifier,
    painter: Painter = painterResource(R.drawable.loading),
    minSize: Dp = dp(35),
    durationMillis: Int = 1000,
    isAnimating: Boolean = true
) {
    val transition = rememberInfiniteTransition("loading_rotation")
    // Linear easing with Restart gives a constant speed. The jump from 360 back to 0 cannot be
    // seen because both are the same angle. With 1000 ms, the image is at 180 degrees after 500
    // ms.
    val rotation by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = durationMillis,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "loading_rotation_value"
    )

    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier
            .defaultMinSize(minSize, minSize)
            .aspectRatio(1f)
            .graphicsLayer {
                // The angle is read inside the graphicsLayer block, so each frame updates only the
                // layer and does not recompose.
                rotationZ = if (isAnimating) rotation else 0f
            }
    )
}
