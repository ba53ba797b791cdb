/*
 * Shows a loading dialog centred in its container: a white rounded card of fixed width and height,
 * holding an ad area, a loading indicator and a bold caption from top to bottom. If the ad list
 * has items, the ad area is an AdBannerLooper that gets the ads, the useImg key and the optional
 * suspend refresher. If the list is empty, a placeholder image picked by the same key fills that
 * area instead. Default sizes come from theme values passed through dp and sp.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

import com.miterix.domain.entity.AdItemModel
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.loadingDialogBannerHeight
import com.miterix.ui_base.theme.loadingDialogSize
import com.miterix.ui_base.theme.loadingDialogTextSize
import com.miterix.ui_base.theme.loadingDialogViewSize
import com.miterix.ui_base.theme.sp
import com.miterix.ui_base.utils.image.getPlaceholderLoadingImg

@Composable
fun AdLoadingContent(
    modifier: Modifier = Modifier,
    dialogWidth: Dp = dp(loadingDialogSize.first),
    dialogHeight: Dp = dp(loadingDialogSize.second),
    bannerHeight: Dp = dp(loadingDialogBannerHeight),
    loadingSize: Dp = dp(loadingDialogViewSize),
    loadingText: String,
    ads: List<AdItemModel>,
    useImg: String = "1",
    onRefreshAds: (suspend () -> List<AdItemModel>)? = null
) {
    // The outer Box fills all available space with 5 dp padding and centres the card, so the card
    // keeps its given size inside a larger container.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(dp(5)),
        contentAlignment = Alignment.Center
    ) {
        // The card height is fixed and does not wrap its content, so dialogHeight must leave room
        // for bannerHeight, the 25 dp of spacers, loadingSize and the caption.
        Column(
            modifier = Modifier
                .width(dialogWidth)
                .height(dialogHeight)
                .background(Color.White, RoundedCornerShape(dp(12))),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(dp(5)))
            // 广告轮播
            if (ads.isNotEmpty()) {
                // onRefreshAds is passed through unchanged, so a null value reaches the looper as
                // null.
                AdBannerLooper(
                    modifier = Modifier
                        .width(dialogWidth)
                        .height(bannerHeight),
                    sourceAds = ads,
                    useImg = useImg,
                    onRefreshAds = onRefreshAds,
                )
            } else {
                // FillBounds stretches the placeholder to exactly dialogWidth by bannerHeight,
                // ignoring aspect ratio, so the slot matches the banner's size.
                Image(
                    painter = painterResource(id = getPlaceholderLoadingImg(useImg)),
                    contentDescription = "ad_loading",
                    modifier = Modifier
                        .width(dialogWidth)
                        .height(bannerHeight),
                    contentScale = ContentScale.FillBounds
                )
            }
            Spacer(Modifier.height(dp(10)))
            LoadingIndicator(
                modifier = Modifier
                    .size(loadingSize)
            )
            Spacer(Modifier.height(dp(10)))
            // The caption is opaque dark grey, and its size comes from the theme through sp.
            Text(
                text = loadingText,
                color = Color(0xFF333333),
                fontSize = sp(loadingDialogTextSize),
                fontWeight = FontWeight.Bold
            )
        }

    }
}
