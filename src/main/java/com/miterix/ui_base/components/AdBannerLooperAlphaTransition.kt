/*
 * Fades content in by animating the given Animatable up to 1 over 700 ms.
 */
package com.miterix.ui_base.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateAlphaIn(alphaAnim: Animatable<Float, AnimationVector1D>) {
    alphaAnim.animateTo(1f, tween(700))
}
