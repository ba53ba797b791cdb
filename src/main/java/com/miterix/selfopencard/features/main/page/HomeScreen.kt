package com.miterix.selfopencard.features.main.page

import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.valvora.sikandroid.activity.ActivityTracker
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.domain.utils.EventController
import com.miterix.feature.webview.WebViewActivity
import com.miterix.mvi.main.HomeMenuUiModel
import com.miterix.mvi.main.MainUiEvent
import com.miterix.mvi.main.MainViewModel
import com.miterix.selfopencard.R
import com.miterix.selfopencard.utils.scan.ScanUtils
import com.miterix.ui_base.components.asActionHandler
import com.miterix.ui_base.components.handleSelectCardTypeClick
import com.miterix.ui_base.mvi.CollectEvents
import com.miterix.ui_base.mvi.collectState
import com.miterix.ui_base.utils.id_card_reader.IdCardConsumeCoordinator

@Composable
fun HomeScreen(
    onSelectCardType: () -> Unit,
    onIdCardDetect: () -> Unit,
    onOpenCardWithManual: () -> Unit,
    onOpenCardWithFace: () -> Unit,
    onOpenCardSelectOnlineType: () -> Unit,
    onOpenCardOnline: () -> Unit,
    onOpenCardWithOcr: () -> Unit,
    onOpenCardWithPassport: () -> Unit,
    onMemberDetail: () -> Unit,
    // 锁定广告条默认跳转到续费页
    onExpiredBannerClick: () -> Unit = {
        // 使用业务主数据里的自动续费链接
        val autoRenewUrl = MainDataModel.mainData.autoRenewUrl
        if (autoRenewUrl.isNotEmpty()) {
            val context = ActivityTracker.currentActivity
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("url", autoRenewUrl)
            }
            ActivityTracker.currentActivity?.startActivity(intent)
        }
    }
) {
    val model = hiltViewModel<MainViewModel>()
    val state = model.collectState()
    // Bumping this count is what restarts consumption: it is a key of the LaunchedEffect that
    // starts the ID card consumer, so each increment cancels and relaunches that effect.
    val restartCount = remember(model) { mutableIntStateOf(0) }
    // 停止当前身份证消费并递增计数，从而重建消费协程。
    val restartHomeIdCardConsume = remember(model) {
        {
            // Stop comes before the increment, so the old consumer is ended before the relaunched
            // effect starts a new one for the same model.
            IdCardConsumeCoordinator.stopConsumeIdCard(model)
            val currentCount = restartCount.intValue
            restartCount.intValue = currentCount + 1
            // 返回递增前的计数。
            currentCount
        }
    }
    // Rebuilt only when one of these keys changes; any other field of state that
    // handleHomeMenuClick reads is the value from the last rebuild.
    val onMenuClick = remember(
        model,
        state.onlyOneCardType,
        state.cardType,
        state.menuList,
        state.onlineCardType
    ) {
        { item: HomeMenuUiModel ->
            // 主菜单的页面导航在这里处理
            handleHomeMenuClick(
                model = model,
                mainState = state,
                onSelectCardType = onSelectCardType,
                onIdCardDetect = onIdCardDetect,
                onOpenCardWithManual = onOpenCardWithManual,
                onOpenCardWithFace = onOpenCardWithFace,
                onOpenCardSelectOnlineType = onOpenCardSelectOnlineType,
                onOpenCardOnline = onOpenCardOnline,
                onOpenCardWithOcr = onOpenCardWithOcr,
                onOpenCardWithPassport = onOpenCardWithPassport,
                restartHomeIdCardConsume = restartHomeIdCardConsume,
                item = item
            )
        }
    }

    // Keyed on model only, so the navigation callbacks captured on first composition stay in use
    // even if the caller passes new ones.
    val onCardTypeSelected = remember(model) {
        { item: SelectCardTypeItem ->
            handleSelectCardTypeClick(
                action = model.asActionHandler(),
                item = item,
                onIdCardDetect = onIdCardDetect,
                onOpenCardWithManual = onOpenCardWithManual,
                onOpenCardWithFace = onOpenCardWithFace,
                onOpenCardSelectOnlineType = onOpenCardSelectOnlineType,
                onOpenCardOnline = onOpenCardOnline,
                onOpenCardWithOcr = onOpenCardWithOcr,
                onOpenCardWithPassport = onOpenCardWithPassport,
                onHZCitizenStatusChanged = { isHZ ->
                    // 同步扫描设备的 HZ 市民状态。
                    ScanUtils.instance.setHZCitizenStatus(isHZ)
                }
            )
        }
    }

    // Remembered with no keys: this handler is created once for the life of the composable.
    val onEvent = remember {
        { event: MainUiEvent ->
            when (event) {
                is MainUiEvent.CheckScanBaudRate -> {
                    // 扫描波特率不一致时重新初始化扫描设备。
                    val currentScanBaudRate = ScanUtils.instance.getCurrentScanBaudRate()
                    // Reinitialising only on mismatch avoids resetting the scanner when the baud
                    // rate already matches.
                    if (currentScanBaudRate != event.baudRate) {
                        EventController.reInitScan()
                    }
                }

                is MainUiEvent.SetHZCitizenStatus -> {
                    // 同步扫描设备的 HZ 市民状态。
                    ScanUtils.instance.setHZCitizenStatus(event.status)
                }
            }
        }
    }
    model.CollectEvents(onEvent)

    LaunchedEffect(model) {
        // 首页进入后拉取广告数据。
        model.loadAdData()
    }

    // Every resume is paired with a pause, and leaving composition while resumed also triggers the
    // pause call.
    LifecycleResumeEffect(model) {
        model.onPageResume()
        onPauseOrDispose {
            model.onPagePause()
        }
    }

    // restartCount is a key, so a restart requested from inside onIdCardDetected relaunches this
    // block with a fresh consumer under the same "main_home" tag.
    LaunchedEffect(model, restartCount.intValue) {
        // 首页以页面 VM 作为身份证消费目标。
        IdCardConsumeCoordinator.startConsumeIdCardIfNeeded(
            model,
            "main_home",
            0L,
            { field ->
                model.onIdCardDetected(
                    field = field,
                    onMemberDetail = onMemberDetail,
                    restartConsume = { restartHomeIdCardConsume() }
                )
            },
            {}
        )
    }


    // Ends consumption when the screen leaves composition or the model changes, independent of the
    // resume and pause calls.
    DisposableEffect(model) {
        // 首页释放时通过 coordinator 结束身份证消费任务。
        onDispose {
            IdCardConsumeCoordinator.stopConsumeIdCard(model)
        }
    }

    when {
        // 只有一个菜单且需要展示开卡类型面板时，首页直接展示类型选择
        state.menuList.size == 1 && model.shouldShowCardTypePanelForSingleMenu(state.menuList.first().type) -> {
            // With a single menu entry that needs the card type panel, that panel replaces the
            // whole home content, including banners and notices.
            HomeSelectCardTypeContent(
                list = state.cardTypeItems,
                onItemClick = onCardTypeSelected
            )
        }
        else -> {
            HomeContent(
                // 首页主体内容直接消费 MainState 派生出来的纯 UI 模型。
                ads = state.bannerAds,
                showNoticeImage = state.showNoticeImage,
                noticeImageUrl = state.noticeImageUrl,
                noticeHtml = state.noticeHtml,
                menuList = state.menuList,
                // 过期提示与锁定广告的展示状态。
                showExpiredBanner = state.expiredVisible,
                expiredCardName = state.expiredText,
                showLockAd = state.fullAdVisible,
                lockAdImageUrl = state.fullAdImageUrl,
                onExpiredBannerClick = onExpiredBannerClick,
                onCloseLockAd = model::dismissLockAdAndRestartTimer,
                onMenuClick = onMenuClick
            )
        }
    }

}

@Composable
private fun HomeSelectCardTypeContent(
    list: List<SelectCardTypeItem>,
    onItemClick: (SelectCardTypeItem) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        HomeMainContentContainer() {
            MainPageCardTypePanel(
                title = "请选择开卡类型",
                items = list,
                onItemClick = onItemClick
            )
        }
    }
}


@Composable
private fun HomeContent(
    ads: List<AdItemModel>,
    showNoticeImage: Boolean,
    noticeImageUrl: String?,
    noticeHtml: String?,
    menuList: List<HomeMenuUiModel>,
    showExpiredBanner: Boolean,
    expiredCardName: String,
    showLockAd: Boolean,
    lockAdImageUrl: String?,
    onExpiredBannerClick: () -> Unit = {},
    onCloseLockAd: () -> Unit = {},
    onMenuClick: (HomeMenuUiModel) -> Unit
) {
    // 主流程保留一层 Screen，再交给真正的 content 做右侧内容区布局
    Box(modifier = Modifier.fillMaxSize()) {
        HomeMainContentContainer() {
            // 过期提示作为右侧内容区顶部内容展示。
            if (showExpiredBanner) {
                // The lock ad is drawn through the expired banner, so it never shows while
                // showExpiredBanner is false, whatever showLockAd says.
                ExpiredServiceBanner(
                    expiredCardName = expiredCardName,
                    onClick = onExpiredBannerClick,
                    showLockAd = showLockAd,
                    lockAdImageUrl = lockAdImageUrl,
                    onCloseLockAd = onCloseLockAd,
                    modifier = Modifier
                        .padding(bottom = dimensionResource(R.dimen.px_30))
                        .height(dimensionResource(R.dimen.px_76))
                )
            }
            // The notice image and the HTML notice are exclusive; noticeHtml is ignored while
            // showNoticeImage is true.
            if (showNoticeImage) {
                // 外部通知图优先展示。
                NoticeImageSection(imageUrl = noticeImageUrl)
            } else {
                // 公告走原生树展示。
                NoticeSection(html = noticeHtml)
            }
            // Takes all leftover height, pushing the menu and ad carousel to the bottom of the
            // column.
            Spacer(modifier = Modifier.weight(1f))
            MainPageMenu(
                items = menuList,
                onItemClick = onMenuClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = dimensionResource(R.dimen.px_40))
            )
            BannerAdCarousel(ads = ads)
        }
    }
}

@Composable
private fun HomeMainContentContainer(
    content: @Composable ColumnScope.() -> Unit
) {
    // graphicsLayer translations are in pixels, so the dimension resources are converted with the
    // current density first.
    val density = LocalDensity.current
    val horizontalSpacing = with(density) {
        dimensionResource(R.dimen.px_30).toPx()
    }
    val verticalSpacing = with(density) {
        dimensionResource(R.dimen.px_50).toPx()
    }

    // The translation moves only what is drawn and where touches land; the column is still
    // measured at full size, so content shifted right and down by px_30 and px_50 can extend past
    // the parent's edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                translationX = horizontalSpacing
                translationY = verticalSpacing
            }
            .padding(bottom = dimensionResource(ID_CARD_INFO_BOTTOM_RESERVED_PADDING))
    ) {
        content()
    }
}
