package com.miterix.selfopencard.features.main.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.miterix.domain.entity.AdItemModel
import com.miterix.mvi.main.HomeMenuUiModel
import com.miterix.ui_base.theme.dp

// Home content: the business panel and the menu placeholder side by side, with the
// expiry banner and the full-screen ad drawn on top when visible.
@Composable
private fun HomeContent(
    bannerAds: List<AdItemModel>,
    showNoticeImage: Boolean,
    noticeImageUrl: String,
    noticeHtml: String,
    menuList: List<HomeMenuUiModel>,
    expiredVisible: Boolean,
    expiredText: String,
    fullAdVisible: Boolean,
    fullAdImageUrl: String,
    onExpiredBannerClick: () -> Unit,
    onFullAdClick: () -> Unit,
    onMenuClick: (HomeMenuUiModel) -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Horizontal budget in dp() units: 10 + 838 + 10 + 414 + 10 = 1282. Resizing a panel
            // shifts everything after it.
            Spacer(modifier = Modifier.width(10.dp()))

            val panelGap = 10.dp()
            LeftBusinessPanel(
                modifier = Modifier
                    .width(838.0f.dp())
                    .height(578.0f.dp()),
                bannerAds = bannerAds,
                showNoticeImage = showNoticeImage,
                noticeImageUrl = noticeImageUrl,
                noticeHtml = noticeHtml,
            )

            Spacer(modifier = Modifier.width(panelGap))

            // Same 578 height as the left panel, so vertical centering lines up their tops.
            RightMenuPlaceholder(
                modifier = Modifier
                    .width(414.0f.dp())
                    .height(578.0f.dp()),
                menuList = menuList,
                onMenuClick = onMenuClick,
            )

            Spacer(modifier = Modifier.width(10.dp()))
        }

        // Placed after the Row in the Box, the banner overlays the top of the panels instead of
        // pushing them down.
        if (expiredVisible) {
            ExpiredTimeBanner(
                text = expiredText,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                onClick = onExpiredBannerClick
            )
        }

        // A blank URL hides the overlay even when fullAdVisible is true. Drawn last in the Box, it
        // covers both the banner and the panels.
        if (fullAdVisible && fullAdImageUrl.isNotBlank()) {
            FullScreenAdOverlay(
                imageUrl = fullAdImageUrl,
                modifier = Modifier.fillMaxSize(),
                onClick = onFullAdClick
            )
        }
    }
}
