package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

@Composable
private fun HomeSelectCardTypeItem(
    item: SelectCardTypeItem,
    onClick: () -> Unit,
) {
    // Clip comes before background and clickable so the white fill and the press ripple both stay
    // inside the 10dp rounded corners. Placing clip later would draw square corners.
    Box(
        modifier = Modifier
            .width(dp(240))
            .height(dp(200))
            .clip(RoundedCornerShape(dp(10)))
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {

        // The text column and the icon share the box with no reserved space between them, so long
        // text can run under the icon.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = dp(15), top = dp(20)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Limited to one line, so longer names are cut off instead of wrapping.
            Text(
                text = item.name,
                color = Color(0xFF4A4A4A),
                fontSize = sp(26),
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(dp(6)))
            Text(
                text = item.tip,
                color = Color(0xFFC8C8C8),
                fontSize = sp(16),
                maxLines = 2
            )
        }

        // Padding comes before size, so the 102x97 icon area sits 8dp in from the bottom-right
        // corner. Fit scales the drawable to fit inside that area while keeping its aspect ratio.
        Image(
            painter = painterResource(id = item.icon),
            contentDescription = item.name,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = dp(8), bottom = dp(8))
                .size(width = dp(102), height = dp(97)),
            contentScale = ContentScale.Fit
        )
    }
}
