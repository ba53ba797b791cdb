/*
 * Renders the home page and routes its menu taps into the other flows. HomeScreen takes
 * MainViewModel from Hilt, reads its state and draws one of two layouts: the card type panel alone
 * when the state holds a single menu that needs it, or the expired banner, notice, menu grid and
 * ad banner. A menu tap passes through onMenuItemClickListener. That function first runs
 * checkMachineStatus, then pushes a UserIntent (and sometimes a sub intent and scene type) into
 * the view model, and only then navigates, directly or through checkCardTypeJumpTo. While the page
 * is shown, ID card reading is started through IdCardConsumeCoordinator with the view model as its
 * target. Incrementing restartCount stops that consumption and launches it again, and the retry
 * dialogs of checkMachineStatus do this through restartHomeIdCardConsume.
 */
package com.miterix.selfopencard.features.main.page

import android.content.Intent
import androidx.annotation.DimenRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import coil.compose.AsyncImage
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.MachineInfoModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.domain.utils.EventController
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.feature.realname.session.OnlineCertInfo
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.feature.realname.session.toOnlineCertSubTypeOrNull
import com.miterix.feature.webview.WebViewActivity
import com.miterix.mvi.main.HomeMenuUiModel
import com.miterix.mvi.main.MainUiEvent
import com.miterix.mvi.main.MainUiState
import com.miterix.mvi.main.MainViewModel
import com.miterix.selfopencard.R
import com.miterix.selfopencard.utils.scan.ScanUtils
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.components.AdBannerLooper
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.components.HZCodeGuidDialogController
import com.miterix.ui_base.components.asActionHandler
import com.miterix.ui_base.components.handleSelectCardTypeClick
import com.miterix.ui_base.components.rememberAdImageRequest
import com.miterix.ui_base.mvi.CollectEvents
import com.miterix.ui_base.mvi.collectState
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp
import com.miterix.ui_base.utils.html.HtmlTextUtil
import com.miterix.ui_base.utils.id_card_reader.IdCardConsumeCoordinator
import com.miterix.ui_base.utils.log.LogUtils
import com.valvora.alogx.ALog
import com.valvora.sikandroid.activity.ActivityTracker
import com.valvora.siknet.mqtt.EMQXHelper

/**
 * Every navigation target is a callback supplied by the caller. The default for
 * onExpiredBannerClick opens WebViewActivity with the auto renew address and does nothing when
 * that address is empty.
 */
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
            // The activity on top at click time serves as both the Intent context and the starter.
            // If ActivityTracker has no current activity, the safe call skips startActivity.
            val context = ActivityTracker.currentActivity
            val intent = Intent(context, WebViewActivity::class.java).apply {
                // The page address travels under the extra key "url".
                putExtra("url", autoRenewUrl)
            }
            ActivityTracker.currentActivity?.startActivity(intent)
        }
    }
) {
    // The view model comes from the current ViewModelStoreOwner, so it survives recomposition.
    // Every remember and effect below is keyed on it.
    val model = hiltViewModel<MainViewModel>()
    val state = model.collectState()
    // restartCount is the key of the consumption LaunchedEffect below. Changing its value cancels
    // that coroutine and starts a new one.
    val restartCount = remember(model) { mutableIntStateOf(0) }
    // 停止当前身份证消费并递增计数，从而重建消费协程。
    val restartHomeIdCardConsume = remember(model) {
        {
            IdCardConsumeCoordinator.stopConsumeIdCard(model)
            val currentCount = restartCount.intValue
            restartCount.intValue = currentCount + 1
            // 返回递增前的计数。
            currentCount
        }
    }
    // The click lambda is rebuilt only when the model or one of the four state fields changes, so
    // onMenuItemClickListener always sees the current onlyOneCardType and cardType. The navigation
    // callbacks are not keys, so the lambda keeps the ones captured when it was last built.
    val onMenuClick = remember(
        model,
        state.onlyOneCardType,
        state.cardType,
        state.menuList,
        state.onlineCardType
    ) {
        { item: HomeMenuUiModel ->
            // 主菜单的页面导航在这里处理
            onMenuItemClickListener(
                viewModel = model,
                onlyOneCardType = state.onlyOneCardType,
                cardType = state.cardType,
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

    // The lambda is keyed only on the model. The view model is adapted with asActionHandler for
    // the shared handler, and the HZ citizen flag is forwarded to the scanner singleton.
    val onCardTypeSelected = remember(model) {
        { item: SelectCardTypeItem ->
            handleSelectCardTypeClick(
                viewModel = model.asActionHandler(),
                item = item,
                onIdCardDetect = onIdCardDetect,
                onOpenCardWithManual = onOpenCardWithManual,
                onOpenCardWithFace = onOpenCardWithFace,
                onOpenCardSelectOnlineType = onOpenCardSelectOnlineType,
                onOpenCardOnline = onOpenCardOnline,
                onOpenCardWithOcr = onOpenCardWithOcr,
                onOpenCardWithPassport = onOpenCardWithPassport,
                setHZCitizenStatus = { isHZ ->
                    // 同步扫描设备的 HZ 市民状态。
                    ScanUtils.getInstance().setHZCitizenStatus(isHZ)
                }
            )
        }
    }

    // There are no remember keys, so one handler lives for the whole composition. It touches only
    // the ScanUtils and EventController singletons and never the view model.
    val onEvent = remember {
        { event: MainUiEvent ->
            when (event) {
                is MainUiEvent.CheckScanBaudRate -> {
                    // 扫描波特率不一致时重新初始化扫描设备。
                    val currentScanBaudRate = ScanUtils.getInstance().currentScanBaudRate
                    // Example: the scanner is at 9600 and the event carries 115200, so the scanner
                    // is re-initialised. When the two values are equal, nothing happens.
                    if (currentScanBaudRate != event.baudRate) {
                        EventController.reInitScan()
                    }
                }

                is MainUiEvent.SetHZCitizenStatus -> {
                    // 同步扫描设备的 HZ 市民状态。
                    ScanUtils.getInstance().setHZCitizenStatus(event.status)
                }
            }
        }
    }
    // View model events are handed to onEvent, which handles only scanner-related events.
    model.CollectEvents(onEvent)

    // The effect is keyed on the model, so ads load once when the page enters composition, not on
    // each recomposition or resume.
    LaunchedEffect(model) {
        // 首页进入后拉取广告数据。
        model.loadAdData()
    }

    // onPageResume runs on every ON_RESUME. onPagePause runs on ON_PAUSE and also when the effect
    // leaves composition, so each resume is paired with a pause.
    LifecycleResumeEffect(model) {
        model.onPageResume()
        onPauseOrDispose {
            model.onPagePause()
        }
    }

    // The handler passes restartHomeIdCardConsume to handleIdentityMsg, so message handling can
    // restart consumption itself. That restart bumps restartCount and relaunches this same effect.
    LaunchedEffect(model, restartCount.intValue) {
        // 首页以页面 VM 作为身份证消费目标。
        IdCardConsumeCoordinator.startConsumeIdCardIfNeeded(
            model,
            "main_home",
            0L,
            { field ->
                handleIdentityMsg(
                    msg = field,
                    viewModel = model,
                    restartHomeIdCardConsume = { restartHomeIdCardConsume() },
                    onMemberDetail = onMemberDetail
                )
            },
            {}
        )
    }


    // Consumption is stopped when the page leaves composition or the model changes. This covers
    // exits that do not go through restartHomeIdCardConsume.
    DisposableEffect(model) {
        // 首页释放时通过 coordinator 结束身份证消费任务。
        onDispose {
            IdCardConsumeCoordinator.stopConsumeIdCard(model)
        }
    }

    when {
        // 只有一个菜单且需要展示开卡类型面板时，首页直接展示类型选择
        state.menuList.size == 1 && model.shouldShowCardTypePanelForSingleMenu(state.menuList.first().type) -> {
            // The && checks size first, so first() never runs on an empty list. Taps in this
            // layout go to onCardTypeSelected, not to onMenuItemClickListener.
            HomeSelectCardTypeContent(
                list = state.cardTypeItems,
                onItemClick = onCardTypeSelected
            )
        }
        else -> {
            // Closing the lock ad is bound to dismissLockAdAndRestartTimer on the view model.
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
                showLockAd = state.showLockAd,
                lockAdImageUrl = state.currentLockAdUrl,
                onExpiredBannerClick = onExpiredBannerClick,
                onCloseLockAd = model::dismissLockAdAndRestartTimer,
                onMenuClick = onMenuClick
            )
        }
    }

}

/**
 * The panel sits in the same container as the normal content, so both layouts get the same shift
 * and bottom reserve.
 */
@Composable
private fun HomeSelectCardTypeContent(
    list: List<SelectCardTypeItem>,
    onItemClick: (SelectCardTypeItem) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        HomeMainContentContainer() {
            MainPageCardTypePanel(
                title = "请选择开卡类型",
                cardTypeItems = list,
                onCardTypeClick = onItemClick
            )
        }
    }
}


/**
 * The column runs from top to bottom: optional expired banner, notice, a weighted spacer, the menu
 * grid and the ad banner. The spacer pushes the last two to the bottom.
 */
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
                // The lock ad dialog lives inside ExpiredServiceBanner. It can therefore appear
                // only while showExpiredBanner is true, whatever showLockAd says.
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
            // Each branch passes only one source and blanks the other, so NoticeSection never gets
            // both. Example: showNoticeImage is true but the URL is null; the URL becomes "",
            // NoticeSection falls back to HTML, and the HTML is also "", so an empty white box
            // shows.
            if (showNoticeImage) {
                // 外部通知图优先展示。
                NoticeSection(
                    modifier = Modifier.height(dp(180f)),
                    showNoticeImage = true,
                    noticeImageUrl = noticeImageUrl.orEmpty(),
                    noticeHtml = ""
                )
            } else {
                // 公告走原生树展示。
                NoticeSection(
                    modifier = Modifier.height(dp(180f)),
                    showNoticeImage = false,
                    noticeImageUrl = "",
                    noticeHtml = noticeHtml.orEmpty()
                )
            }
            // weight(1f) takes all height the other children leave over. The menu grid and ads
            // therefore stay at the bottom whether or not the expired banner is shown.
            Spacer(modifier = Modifier.weight(1f))
            // The bottom padding separates the menu grid from the ad banner below it.
            RightMenuPlaceholder(
                menuList = menuList,
                onMenuClick = onMenuClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = dimensionResource(R.dimen.px_40))
            )
            // BannerSection gets no size modifier here, so its height comes from the looper inside
            // it.
            BannerSection(bannerAds = ads)
        }
    }
}

/**
 * graphicsLayer translation moves the drawn column right and down without changing its measured
 * size. The bottom padding keeps the shifted content from running past the bottom edge.
 */
@Composable
private fun HomeMainContentContainer(
    content: @Composable ColumnScope.() -> Unit
) {
    // Translation in graphicsLayer is in pixels, so the dimens are converted with the current
    // density. For example, 20dp at density 2.0 becomes a translationX of 40f.
    val density = LocalDensity.current
    val horizontalSpacing = with(density) {
        dimensionResource(R.dimen.px_30).toPx()
    }
    val verticalSpacing = with(density) {
        dimensionResource(R.dimen.px_50).toPx()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // These are read inside the graphicsLayer block, so only the layer updates if the
                // values change.
                translationX = horizontalSpacing
                translationY = verticalSpacing
            }
            .padding(bottom = dimensionResource(ID_CARD_INFO_BOTTOM_RESERVED_PADDING))
    ) {
        content()
    }
}

// Bottom space kept free under the home content for the ID card info shown after a card is read;
// equal to the downward shift in HomeMainContentContainer, so the shifted column still ends inside
// the screen.
@DimenRes
private val ID_CARD_INFO_BOTTOM_RESERVED_PADDING = R.dimen.px_50

/**
 * 过期提示条；锁定广告打开时，广告图铺满整个屏幕，点击后关闭。
 */
@Composable
private fun ExpiredServiceBanner(
    expiredCardName: String,
    onClick: () -> Unit,
    showLockAd: Boolean,
    lockAdImageUrl: String?,
    onCloseLockAd: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The banner and the dialog are siblings. The banner stays in the layout while the lock ad
    // covers the window above it.
    ExpiredTimeBanner(
        text = expiredCardName,
        modifier = modifier,
        onClick = onClick
    )
    // A blank URL shows no ad, as in FullScreenAdOverlay's other use. Only a tap on the ad closes it.
    if (showLockAd && !lockAdImageUrl.isNullOrBlank()) {
        // onDismissRequest is empty and both dismiss flags are off, so back presses and outside
        // taps leave the dialog open. usePlatformDefaultWidth = false lets fillMaxSize take the
        // whole window width.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // Tapping the image calls onCloseLockAd, which HomeScreen binds to
            // dismissLockAdAndRestartTimer.
            FullScreenAdOverlay(
                imageUrl = lockAdImageUrl,
                modifier = Modifier.fillMaxSize(),
                onClick = onCloseLockAd
            )
        }
    }
}

/**
 * 检查设备状态，异常时弹框，确认后重试
 * @return true就是可以进入主界面
 */
internal fun checkMachineStatus(viewModel: MainViewModel, onNeedRetry: () -> Int): Boolean {
    // The flag is set before any check, so it is set even when the function returns false. The
    // checks run in a fixed order, and the first failure shows its dialog and returns false. Each
    // dialog's confirm calls onNeedRetry, which from a menu tap restarts ID card consumption.
    Config.isInMain = true
    if (!Config.connectTollSystem) {
        // On confirm, main data is reloaded before the retry callback runs.
        GlobalCommonDialogController.show("吧台连接异常，请重启吧台", onConfirm = {
            viewModel.getMainData()
            onNeedRetry.invoke()
        })
        return false
    }
    // The push connection is checked through the EMQXHelper singleton. Confirming asks the view
    // model to check MQTT again.
    if (!EMQXHelper.instance.isMqttConnect()) {
        GlobalCommonDialogController.show("推送服务器连接异常", onConfirm = {
            ToastUtils.toast("正在尝试重新连接服务器，请稍后点击")
            viewModel.checkMqtt()
            onNeedRetry.invoke()
        })
        return false
    }
    // Only the exact string "1" passes. Any other value, including an empty one, blocks entry with
    // the disabled-device dialog.
    if (MainDataModel.mainData.status != "1") {
        GlobalCommonDialogController.show("对不起，该设备已被禁用\n请至网吧前台办理", onConfirm = {
            viewModel.getMainData()
            onNeedRetry.invoke()
        })
        return false
    }
    if (!DomainConfig.isMachineStatusOk) {
        // The message text comes from DomainConfig. Confirming only calls onNeedRetry and does not
        // reload main data.
        GlobalCommonDialogController.show(DomainConfig.machineErrorMsg,
            onConfirm = {
                onNeedRetry.invoke()
            })
        return false
    }
    // The lookup ignores case. When machineInfo is null or has no match, a default
    // MachineInfoModel is compared instead.
    val data = MainDataModel.mainData.machineInfo?.firstOrNull {
        it.machine_id.equals(GlobalSDK.sdkUtils.getMachineId(), true)
    } ?: MachineInfoModel()
    // This comparison is case-sensitive. Example: the local id is "ab12" and the list holds
    // "AB12"; the lookup above finds that entry, but this test fails and the dialog is shown.
    if (!GlobalSDK.sdkUtils.getMachineId().equals(data.machine_id)) {
        GlobalCommonDialogController.show("对不起，该设备已被禁用\n请至网吧前台办理", onConfirm = {
            viewModel.getMainData()
            onNeedRetry.invoke()
        })
        return false
    }
    // The screen time upload runs only when every check has passed, just before the caller
    // navigates away.
    viewModel.uploadScreenTimes("exitHome")
    return true
}

// Card type selection content: a title above a flow of card type entries.
@Composable
private fun MainPageCardTypePanel(
    title: String,
    cardTypeItems: List<SelectCardTypeItem>,
    onCardTypeClick: (SelectCardTypeItem) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The dp() and sp() helpers convert these layout numbers, so the panel follows the
            // same scaling as the rest of the page.
            Spacer(modifier = Modifier.height(72.dp()))

            Text(
                text = title,
                color = Color.White,
                fontSize = 34.sp(),
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(26.dp()))

            // 选择证件界面内容施工图开始
            Box(
                modifier = Modifier.height(424.dp()),
                contentAlignment = Alignment.Center
            ) {

                // At most four entries go in each row, centred horizontally. For example, six
                // types give a row of four and a centred row of two.
                FlowRow(
                    modifier = Modifier.padding(horizontal = 117.dp()),
                    horizontalArrangement = Arrangement.spacedBy(29.dp(), Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.spacedBy(24.dp()),
                    maxItemsInEachRow = 4,
                ) {
                    // The key joins the card type name with qrType, using -1 when qrType is null.
                    // Entries of the same card type with different QR types therefore keep
                    // separate composition slots.
                    cardTypeItems.forEach { item ->
                        key("${item.cardType.name}_${item.qrType ?: -1}") {
                            // The click lambda is remembered per callback and item, so an entry
                            // gets a new lambda only when one of those changes.
                            val currentOnCardTypeClick = remember(onCardTypeClick, item) {
                                { onCardTypeClick(item); }
                            }
                            HomeSelectCardTypeItem(
                                item = item,
                                onClick = currentOnCardTypeClick
                            )
                        }
                    }
                }
            }
            // 选择证件界面内容施工图完毕

        }
    }
}

/**
 * The machine check runs before any branch, so a failing device blocks every menu type. Each known
 * type pushes its UserIntent before navigating. Unknown types only show a toast and a log line.
 */
private fun onMenuItemClickListener(
    viewModel: MainViewModel,
    onlyOneCardType: Boolean,
    cardType: CardTypeEnums,
    item: HomeMenuUiModel,
    onSelectCardType: () -> Unit,
    onIdCardDetect: () -> Unit,
    onOpenCardWithManual: () -> Unit,
    onOpenCardWithFace: () -> Unit,
    onOpenCardSelectOnlineType: () -> Unit,
    onOpenCardOnline: () -> Unit,
    onOpenCardWithOcr: () -> Unit,
    onOpenCardWithPassport: () -> Unit,
    restartHomeIdCardConsume: () -> Int,
) {
    // restartHomeIdCardConsume is passed as the retry callback, so confirming a failure dialog
    // restarts ID card consumption.
    if (!checkMachineStatus(viewModel, restartHomeIdCardConsume)) return
    when (item.type) {
        //自助开卡
        "to_online" -> {
            //校验点数
            if (Config.DS == 0) {
                // With DS at 0, only isOpenDs equal to "-1" lets the flow continue. A missing
                // machineConfModel gives null, which is not "-1", so the recharge dialog is shown.
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs != "-1") {
                    GlobalCommonDialogController.show("点数不足，请充值")
                    return
                }
            }
            // The intent and the normal sub intent are set before the card type jump, so they are
            // already in the view model when the target page opens.
            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }
        //自助存取
        "self_shopping" -> {
            // This type goes straight to the selection page, even when onlyOneCardType is true.
            viewModel.pushUserIntent(UserIntent.SELF_SHOPPING)
            onSelectCardType()
        }
        //自助结算
        "checkout" -> {
            viewModel.pushUserIntent(UserIntent.BILL)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }
        //新版会员
        "new_mem" -> {
            // Only the value "-1" blocks this type. A null setting (null config) compares unequal
            // and lets the flow continue.
            val isAddVip = MainDataModel.mainData.machineConfModel?.addVipSet?.addVip
            if ("-1" == isAddVip) {
                GlobalCommonDialogController.show("功能尚未开放")
                LogUtils.i("点击", "新版会员功能没开")
                return
            }
            viewModel.pushUserIntent(UserIntent.CREATE_MEMBER)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }

        "recharge" -> {
            // This branch pushes the CHARGE intent and then uses the shared card type routing. It
            // has no points or switch check of its own.
            viewModel.pushUserIntent(UserIntent.CHARGE)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }
        "upd_pwd" -> {
            // This branch pushes the CHANGE_PASSWORD intent and then uses the shared card type
            // routing.
            viewModel.pushUserIntent(UserIntent.CHANGE_PASSWORD)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }

        "change_c_mode" -> {
            // Like self_shopping, this type skips checkCardTypeJumpTo and always opens the
            // selection page.
            viewModel.pushUserIntent(UserIntent.TRANSFER_FEE_MODE)
            onSelectCardType()
        }

        "online_with_net" -> {
            //校验点数
            if (Config.DS == 0) {
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs != "-1") {
                    GlobalCommonDialogController.show("点数不足，请充值")
                    return
                }
            }
            //读取本地设备配置
            viewModel.localDevSync

            // The intents are pushed before the multi-QR check, so they are also set when the flow
            // goes to the online type selection page.
            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            //进行二维码校验，没选择时，让选择
            if ((true == viewModel.isMultiQRType.value)) {
                onOpenCardSelectOnlineType()
                return
            }
            // The ID card state is reset before the scene type is set. If no scene type matches
            // the QR type and name, withSceneType is not called. A null qrName is looked up as "".
            viewModel.resetForNewIdCard()
            RealNameSceneType.getSceneTypeByQrName(viewModel.qrType.value, viewModel.qrName.value ?: "")?.also {
                viewModel.withSceneType(it, OnlineCertInfo(subType = it.toOnlineCertSubTypeOrNull(), qrType = viewModel.qrType.value))
            }
            // When qrType is 5, navigation waits for the guide dialog's callback, which sets the
            // HZ citizen status to true. Other QR types navigate at once.
            if (viewModel.qrType.value == 5) {
                HZCodeGuidDialogController.show {
                    ScanUtils.getInstance().setHZCitizenStatus(viewModel.qrType.value == 5)
                    onOpenCardOnline()
                }
            } else {
                onOpenCardOnline()
            }
        }

        "x_card" -> {
            // The X card branches from here to verify_password_query differ only in the intent
            // they push. All of them continue through checkCardTypeJumpTo.
            viewModel.pushUserIntent(UserIntent.X_CARD_WRITE_OFF)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }

        "x_charge" -> {//X代充值
            viewModel.pushUserIntent(UserIntent.X_CARD_CHARGE)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }

        "x_create_member" -> {//X代 开户员
            viewModel.pushUserIntent(UserIntent.X_CREATE_MEMBER)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }

        "x_shopping" -> {//X代 货品购/通用
            viewModel.pushUserIntent(UserIntent.X_SHOPPING)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }

        "verify_password_query" -> {//验证密码交易查询
            viewModel.pushUserIntent(UserIntent.VERIFY_PASSWORD_QUERY)
            checkCardTypeJumpTo(
                viewModel,
                onlyOneCardType,
                cardType,
                onSelectCardType,
                onIdCardDetect,
                onOpenCardWithManual,
                onOpenCardWithFace,
                onOpenCardOnline,
                onOpenCardWithOcr,
                onOpenCardWithPassport
            )
        }

        "zfb_without_card" -> {//支付宝免卡
            //校验点数
            if (Config.DS == 0) {
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs != "-1") {
                    GlobalCommonDialogController.show("点数不足，请充值")
                    return
                }
            }
            //读取本地设备配置
            viewModel.localDevSync
            // This type sets its scene type to WUZ_FACE and always opens the face page, without
            // consulting onlyOneCardType or cardType.
            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            //支付宝免卡需要设置证件扫描类型
            viewModel.withSceneType(RealNameSceneType.WUZ_FACE)
            onOpenCardWithFace()
        }

        "online_without_card" -> {//在线无证开卡
            //校验点数
            if (Config.DS == 0) {
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs != "-1") {
                    GlobalCommonDialogController.show("点数不足，请充值")
                    return
                }
            }
            //开关是否开启
            if (viewModel.localDevSync.noCertSwitch == 0) {
                GlobalCommonDialogController.show("功能尚未开放")
                return
            }
            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            viewModel.withSceneType(RealNameSceneType.WUZ_MANUAL)
            onOpenCardWithManual()
        }

        else -> {
            //功能未开发
            ToastUtils.toast("功能未开发")
            ALog.i("功能未开发")
        }
    }
}

/**
 * With several card types enabled, every caller lands on the selection page. With only one, the
 * configured cardType picks the page directly.
 */
private fun checkCardTypeJumpTo(
    viewModel: MainViewModel,
    onlyOneCardType: Boolean,
    cardType: CardTypeEnums,
    onSelectCardType: () -> Unit,
    onIdCardDetect: () -> Unit,
    onOpenCardWithManual: () -> Unit,
    onOpenCardWithFace: () -> Unit,
    onOpenCardOnline: () -> Unit,
    onOpenCardWithOcr: () -> Unit,
    onOpenCardWithPassport: () -> Unit,
) {
    if (onlyOneCardType) {
        when (cardType) {
            CardTypeEnums.MANUAL -> onOpenCardWithManual()
            CardTypeEnums.FACE -> onOpenCardWithFace()
            CardTypeEnums.ONLINE -> {
                //多种二维码类型时直接进入在线开卡
                if ((true == viewModel.isMultiQRType.value)) {
                    onOpenCardOnline()
                    return
                }
                // This repeats the online_with_net setup: reset the ID card, set the scene type
                // when one matches, and show the guide dialog first when qrType is 5.
                viewModel.resetForNewIdCard()
                RealNameSceneType.getSceneTypeByQrName(viewModel.qrType.value, viewModel.qrName.value ?: "")?.also {
                    viewModel.withSceneType(it, OnlineCertInfo(subType = it.toOnlineCertSubTypeOrNull(), qrType = viewModel.qrType.value))
                }
                if (viewModel.qrType.value == 5) {
                    HZCodeGuidDialogController.show {
                        ScanUtils.getInstance().setHZCitizenStatus(viewModel.qrType.value == 5)
                        onOpenCardOnline()
                    }
                } else {
                    onOpenCardOnline()
                }
            }
            CardTypeEnums.ID_CARD -> onIdCardDetect()
            CardTypeEnums.OCR -> onOpenCardWithOcr()
            CardTypeEnums.PASSPORT -> onOpenCardWithPassport()
        }
    } else onSelectCardType.invoke()
}

@Composable
private fun BannerSection(modifier: Modifier = Modifier, bannerAds: List<AdItemModel>) {
    // Clipping comes before the background, so the white fill and the ads share the rounded
    // corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10f.dp))
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        // The banner list and the string "1" are passed to AdBannerLooper as they are.
        AdBannerLooper(
            modifier = Modifier.fillMaxSize(),
            bannerAds,
            "1"
        )
    }
}

// Notice section of the home page: a card with an icon and title,
// and beside it either the notice image or the rendered notice HTML.

@Composable
private fun NoticeSection(
    modifier: Modifier = Modifier,
    showNoticeImage: Boolean,
    noticeImageUrl: String,
    noticeHtml: String,
) {
    // The blue card holds a fixed-width icon column and a fixed-size white content box next to it.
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

        // The content box has a fixed size inside the 180dp-high notice card set by HomeContent,
        // leaving room for the card's padding.
        Box(
            modifier = Modifier
                .width(dp(685f))
                .height(dp(160f))
                .clip(RoundedCornerShape(dp(10f)))
                .background(Color.White),
            contentAlignment = Alignment.TopStart,
        ) {
            // A blank URL falls back to HTML even when an image was requested. The image is
            // stretched with FillBounds to fill the box exactly.
            if (showNoticeImage && noticeImageUrl.isNotBlank()) {
                AsyncImage(
                    model = noticeImageUrl,
                    contentDescription = "notice_image",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                )
            } else {
                // The HTML text is drawn in dark grey at a fixed font size inside the white box.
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

@Composable
private fun RightMenuPlaceholder(
    modifier: Modifier = Modifier, menuList: List<HomeMenuUiModel>,
    onMenuClick: (HomeMenuUiModel) -> Unit
) {
    // verticalScroll lets the grid scroll when there are more rows than the space left at the
    // bottom of the page.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Two menus go in each row. For example, five menus give three rows, the last holding one
        // item.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp()),
            verticalArrangement = Arrangement.spacedBy(17.dp()),
            maxItemsInEachRow = 2
        ) {
            menuList.forEach { menu ->
                key(menu.type) {
                    MainMenuItem(
                        label = menu.label,
                        labelEn = menu.labelEn,
                        iconResId = menu.iconResId,
                        onClick = { onMenuClick(menu) }
                    )
                }
            }
        }
    }
}

@Composable
private fun MainMenuItem(
    label: String,
    labelEn: String,
    iconResId: Int,
    onClick: () -> Unit
) {
    // Labels may hold the two characters backslash and n. These are turned into real line breaks,
    // so "Self\nService" is shown on two lines.
    val formattedLabel = remember(label) {
        label.replace("\\n", "\n")
    }
    val formattedLabelEn = remember(labelEn) {
        labelEn.replace("\\n", "\n")
    }
    Column(
        modifier = Modifier
            .width(197.dp())
            .height(181.dp())
            .clip(RoundedCornerShape(10f.dp()))
            .background(Color.White)
            .clickable { onClick() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // An icon id of 0 gives an empty 64dp box instead, so labels stay aligned with items that
        // have icons.
        if (iconResId != 0) {
            Image(
                modifier = Modifier
                    .width(64.dp())
                    .height(64.dp()),
                painter = painterResource(id = iconResId),
                contentDescription = formattedLabel
            )
        } else {
            Box(
                modifier = Modifier
                    .width(64.dp())
                    .height(64.dp())
            )
        }
        Spacer(modifier = Modifier.height(10.dp()))
        Text(
            text = formattedLabel,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 24.sp(),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
            color = colorResource(id = R.color.main_title_text_color),
        )
        // Dropping font padding pulls the English line closer to the label above it.
        Text(
            text = formattedLabelEn,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 14.sp(),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
            color = colorResource(id = R.color.main_sub_title_text_color),
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}

@Composable
private fun ExpiredTimeBanner(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the padded area also takes taps.
    Box(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(dp(38f)),
        contentAlignment = Alignment.TopStart
    ) {
        // Long text scrolls sideways instead of wrapping, so the banner keeps the fixed height set
        // by its caller.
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
    // The first request is built with zero size. Once onSizeChanged stores the measured size, the
    // state change recomposes and rememberAdImageRequest gets the real dimensions.
    val imageRequest = rememberAdImageRequest(
        imageUrl,
        displayWidth,
        displayHeight
    )
    AsyncImage(
        model = imageRequest,
        contentDescription = "full_ad",
        modifier = modifier
            .onSizeChanged {
                // onSizeChanged reports only changes, so the request is rebuilt only when the
                // overlay's size really changes.
                displayWidth = it.width
                displayHeight = it.height
            }
            .clickable(onClick = onClick),
        contentScale = ContentScale.FillBounds
    )
}

@Composable
private fun HomeSelectCardTypeItem(
    item: SelectCardTypeItem,
    onClick: () -> Unit,
) {
    // Each entry is a fixed 240 by 200 tile. The whole tile, not only its text, takes the tap.
    Box(
        modifier = Modifier
            .width(dp(240))
            .height(dp(200))
            .clip(RoundedCornerShape(dp(10)))
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {

        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = dp(15), top = dp(20)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name is cut to one line and the tip to two, so long text cannot push into the
            // icon at the bottom right.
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

        // The icon is pinned to the bottom end and scaled with Fit inside a fixed box, so it keeps
        // its proportions.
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
