package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import coil.compose.AsyncImage
import com.miterix.selfopencard.R
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp
import com.miterix.ui_base.utils.html.HtmlTextUtil

// Notice section of the home page: a card with an icon and title,
// and beside it either the notice image or the rendered notice HTML.

@Composable
private fun NoticeSection(
    modifier: Modifier = Modifier,
    showNoticeImage: Boolean,
    noticeImageUrl: String,
    noticeHtml: String,
) {
    // Clip comes before background so the blue fill gets rounded corners. Padding comes after it
    // so the 10 padding is also blue.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(dp(10f)))
            .background(Color(0xFF4199F4))
            .padding(dp(10)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier
                .width(dp(143f))
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Image(
                painter = painterResource(id = R.drawable.notice),
                contentDescription = "notice_icon",
                modifier = Modifier
                    .width(dp(40f))
                    .height(dp(34f)),
            )
            Spacer(modifier = Modifier.height(dp(28f)))
            Text(
                text = "公告",
                color = Color.White,
                fontSize = sp(18f),
                fontWeight = FontWeight.Normal
            )
        }

        // Clipping before the white background keeps its corners rounded to match the outer card.
        Box(
            modifier = Modifier
                .width(dp(685f))
                .height(dp(160f))
                .clip(RoundedCornerShape(dp(10f)))
                .background(Color.White),
            contentAlignment = Alignment.TopStart,
        ) {
            // The image is shown only when it is enabled and the URL has non-whitespace text. A
            // blank URL falls back to the HTML even when showNoticeImage is true, so the box is
            // never left with an image that has nothing to load.
            if (showNoticeImage && noticeImageUrl.isNotBlank()) {
                // FillBounds stretches the image to the 685 by 160 box, so images of another
                // aspect ratio are distorted rather than cropped.
                AsyncImage(
                    model = noticeImageUrl,
                    contentDescription = "notice_image",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                )
            } else {
                HtmlTextUtil.HtmlText(
                    noticeHtml,
                    Modifier.fillMaxSize(),
                    Color(0xFF333333),
                    sp(27),
                )
            }
        }
    }
}
