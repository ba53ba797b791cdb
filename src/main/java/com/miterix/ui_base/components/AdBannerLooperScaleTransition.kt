/*
 * Scales content up to full size by animating the given Animatable to 1 over 700 ms.
 */
package com.miterix.ui_base.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateScaleIn(scaleAnim: Animatable<Float, AnimationVector1D>) {
    scaleAnim.animateTo(1f, tween(700))
}
