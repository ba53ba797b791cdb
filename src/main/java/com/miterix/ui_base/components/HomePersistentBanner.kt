/*
 * Draws a fixed-height white card with rounded corners. Only while showBanner is true, it fills
 * the card with one of three optional contents, chosen by priority: the caller's map content, then
 * a seat map built from the given data, then the caller's banner content.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import com.miterix.ui_base.components.seat_map.SeatMapComposable
import com.miterix.ui_base.theme.dp

@Composable
fun HomePersistentBanner(
    modifier: Modifier = Modifier,
    showBanner: Boolean,
    seatMapDataModels: List<CwdrSeatMapDataBody>,
    bannerContent: (@Composable () -> Unit)? = null,
    mapWebViewContent: (@Composable () -> Unit)? = null,
) {
    // Clipping before the background keeps the white fill inside the rounded corners, and the
    // fixed height gives the seat map a definite area to fill.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(dp(408f))
            .clip(RoundedCornerShape(dp(18f))) // 设置圆角
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // 当 showBanner 为 true 时，才显示内容。
        // 当 showBanner 从 true 变为 false 时，内容会因重组被移除。
        if (showBanner) {

            // There is no else branch, so with no map content, an empty list and no banner
            // content, the card stays blank white.
            when {
                // 优先显示地图内容
                mapWebViewContent != null -> {
                    mapWebViewContent()
                }
                // 其次，如果地图数据有效，显示座位图
                seatMapDataModels.isNotEmpty() -> {
                    // matchParentSize sizes the seat map to the Box's bounds without letting it
                    // enlarge the Box.
                    SeatMapComposable(
                        seatMapDataModels,
                        Modifier.matchParentSize()
                    )
                }
                // 最后，显示默认的轮播图
                bannerContent != null -> {
                    bannerContent()
                }
            }
        }
    }
}
