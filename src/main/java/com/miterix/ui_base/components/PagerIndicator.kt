/*
 * Draws a horizontal or vertical row of page dots. The dot whose index equals currentPage is
 * stretched along the layout axis and gets the active color. Both functions use the same loop, so
 * at least one dot is always drawn. If currentPage is outside 0 until pageCount, every dot stays
 * inactive.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.miterix.ui_base.theme.dp

@Composable
fun PagerIndicator(
    modifier: Modifier = Modifier,
    pageCount: Int,
    currentPage: Int
) {
    // wrapContentHeight comes after the caller's modifier, so the row takes the 8.dp height of its
    // dots.
    Row(
        modifier = modifier.wrapContentHeight(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // If pageCount is zero or negative, one dot is still drawn. For example, pageCount 0 with
        // currentPage 0 gives a single active 20×8 dot.
        repeat(pageCount.coerceAtLeast(1)) { index ->
            val active = index == currentPage
            // CircleShape on a 20×8 box gives a pill, and on an 8×8 box gives a circle.
            Box(
                modifier = Modifier
                    .height(8.dp)
                    .width(if (active) 20.dp else 8.dp)
                    .clip(CircleShape)
                    .background(if (active) Color(0xFF5A9BFF) else Color(0xFFD3E2FF))
            )
        }
    }
}

@Composable
fun PagerIndicatorVertical(
    modifier: Modifier = Modifier,
    pageCount: Int,
    currentPage: Int
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        repeat(pageCount.coerceAtLeast(1)) { index ->
            val active = index == currentPage
            // The active dot is 6×18 and the others are 6×6. The 3.dp radius is half the 6.dp
            // width, so the ends are fully round.
            Box(
                modifier = Modifier
                    .size(6.dp, if (active) 18.dp else 6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(if (active) Color(0xFF4A90E2) else Color(0xFFD8D8D8))
            )
        }
    }
}
