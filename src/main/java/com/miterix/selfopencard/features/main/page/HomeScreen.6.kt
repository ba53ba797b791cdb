package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.miterix.domain.entity.AdItemModel
import com.miterix.ui_base.components.AdBannerLooper
import com.miterix.ui_base.theme.dp

@Composable
private fun LeftBusinessPanel(
    modifier: Modifier = Modifier,
    bannerAds: List<AdItemModel>,
    showNoticeImage: Boolean,
    noticeImageUrl: String,
    noticeHtml: String
) {
    // Clip comes before background so the white fill follows the rounded corners, and padding
    // comes after it so the 5dp inset stays white around the children.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10f.dp))
            .background(Color.White)
            .padding(5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BannerSection(
            modifier = Modifier
                .width(828f.dp)
                .height(388f.dp),
            bannerAds = bannerAds
        )
        // The top padding is applied before the fixed size, so the 10 spacing sits outside the 838
        // by 180 notice area.
        NoticeSection(
            modifier = Modifier
                .padding(top = 10f.dp)
                .width(838f.dp)
                .height(180f.dp),
            showNoticeImage,
            noticeImageUrl,
            noticeHtml
        )
    }
}

@Composable
private fun BannerSection(modifier: Modifier = Modifier, bannerAds: List<AdItemModel>) {
    // Clip precedes background here too, keeping the white backdrop inside the rounded corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10f.dp))
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        AdBannerLooper(
            modifier = Modifier.fillMaxSize(),
            bannerAds,
            "1"
        )
    }
}
