/*
 * Shows a full-screen overlay, dimmed to 40% black, with ad loading content while
 * GlobalAdLoadingManager's state is visible. Ads are first read from the MMKV cache, then replaced
 * by what the state's onRefreshAds returns when that list is non-empty.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.gson.reflect.TypeToken
import com.valvora.sikcore.extension.globalGson
import com.tencent.mmkv.MMKV
import com.miterix.domain.entity.AdItemModel

@Composable
fun GlobalAdLoadingHost() {
    val state = GlobalAdLoadingManager.state
    // Returning before remember drops the remembered ads while hidden, so each new showing rereads
    // the cache.
    if (!state.visible) return

    // 主动从本地读取广告数据
    val ads = remember(state.visible, state.useImg) {
        mutableStateOf(readLocalAds())
    }

    // 监听 onRefreshAds，如果存在则重新拉取数据
    LaunchedEffect(state.visible, state.useImg, state.onRefreshAds) {
        val refresh = state.onRefreshAds
        if (!state.visible || refresh == null) return@LaunchedEffect
        // Failures from refresh are swallowed, leaving the cached list shown.
        runCatching {
            val newAds = refresh()
            // An empty result keeps the cached ads instead of blanking them.
            if (newAds.isNotEmpty()) {
                ads.value = newAds
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(enabled = false) { },
        contentAlignment = Alignment.Center
    ) {
        AdLoadingContent(
            ads = ads.value,
            useImg = state.useImg,
            loadingText = state.loadingText,
            onRefreshAds = state.onRefreshAds
        )
    }
}

/**
 * Any failure in reading, casting or parsing yields an empty list.
 */
private fun readLocalAds(): List<AdItemModel> = runCatching {
    val kv = MMKV.defaultMMKV()
    var resultJson = kv.decodeString("KEY_CWDR_AD", "[]") as String
    // A stored JSON object rather than an array is treated as no ads.
    if (resultJson.startsWith("{")) {
        resultJson = "[]"
    }
    globalGson.fromJson<List<AdItemModel>>(resultJson, object : TypeToken<List<AdItemModel>>() {}.type)
}.getOrDefault(emptyList())
