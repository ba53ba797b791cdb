/*
 * Keeps two Text label lambdas as singleton properties, so every reader gets the same instance;
 * each needs a RowScope receiver, such as a Button content slot.
 */
package com.miterix.feature.init

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button contents used by InitActivity
internal object ComposableSingletonsInitActivity {
  internal val exitButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "退出")
  }

  internal val startButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "开始")
  }
}
