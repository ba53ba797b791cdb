package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import coil.compose.AsyncImage
import com.miterix.ui_base.components.rememberAdImageRequest
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

@Composable
private fun ExpiredTimeBanner(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Clickable comes before padding, so the padded margin also takes taps.
    Box(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(dp(38f)),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            color = Color.White,
            fontSize = sp(29f),
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun FullScreenAdOverlay(
    imageUrl: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Measured size of the overlay, used to size the image request
    var displayWidth by remember { mutableIntStateOf(0) }
    var displayHeight by remember { mutableIntStateOf(0) }
    val imageRequest = rememberAdImageRequest(
        imageUrl,
        displayWidth,
        displayHeight
    )
    // FillBounds stretches the image to the overlay's exact size and ignores its aspect ratio.
    AsyncImage(
        model = imageRequest,
        contentDescription = "full_ad",
        modifier = modifier
            .onSizeChanged {
                // Each measured size change updates state, so the image request is rebuilt for the
                // new size. Before the first layout both values are 0.
                displayWidth = it.width
                displayHeight = it.height
            }
            .clickable(onClick = onClick),
        contentScale = ContentScale.FillBounds
    )
}
