/*
 * Runs the self-service machine's home screen. On resume it resets session data, loads the home
 * payload and starts timers for the idle lock-screen ad and an hourly data refresh; pause cancels
 * them all. checkMainData parses the payload: it selects the audit vendor, starts the MQTT and
 * login sequence, puts the menu and notice into state, sets the title bar and turns the ID card
 * reader on or off. queryCardTypeSupport edits the shared CardTypeConfig list in place, using
 * machine config, scan types and the top user intent. Ad lists are cached unfiltered for five
 * minutes, and version checks and downloads are LiveData builders on the IO dispatcher.
 */
package com.miterix.mvi.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import coil.Coil
import com.valvora.alogx.ALog
import com.valvora.sikcore.SIKCore
import com.valvora.sikcore.extension.createNewFile
import com.valvora.sikcore.extension.deleteIfExists
import com.valvora.sikcore.extension.file
import com.valvora.sikcore.thread.ThreadUtils
import com.valvora.siknet.http.httpDownloadFile
import com.tencent.mmkv.MMKV
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.Constants
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.cwdr.model.rsp.CwdrMainDataRsp
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.MenuItemModel
import com.miterix.domain.entity.MenuModel
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.domain.entity.VersionItemModel
import com.miterix.domain.utils.EventController
import com.miterix.feature.menu.getIconId
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.id_card_reader.CardReaderUtils
import com.miterix.mvi.select_card_type.CardTypeConfig
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.DownloadService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.shared.common.SharedConstants
import com.miterix.ui_base.realname.RealNameBaseViewModel
import com.miterix.ui_base.utils.id_card_reader.IdCardConsumeCoordinator
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.encrypt.EncryptExt
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only queryService and downloadService are kept as fields here; the other dependencies go to
 * RealNameBaseViewModel, which also starts the state as an empty MainUiState.
 */
class MainViewModel @Inject constructor(
    private val queryService: QueryService,
    private val downloadService: DownloadService,
    configService: ConfigService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    operationService: OperationService,
) : RealNameBaseViewModel<MainUiState, MainUiEvent>(operationService, configService, cwdrRecordService, MainUiState(),sessionStore) {

    /**
     * LOCK_ADS_CACHE_TTL_MS is 5 * 60 * 1000 = 300000 ms. A cache stored at time t is reused until
     * t + 299999 and fetched again from t + 300000.
     */
    private companion object {
        /** 锁屏广告列表缓存有效期（ms，5 分钟） */
        @Deprecated("Internal lock ads cache TTL")
        const val LOCK_ADS_CACHE_TTL_MS = 5 * 60 * 1000L

    }

    /**
     * Rotates the lock-screen ad every 30 seconds. It is set only by restartAdChangeJob, after
     * adShowJob has shown the first ad.
     */
    private var adChangeJob: Job? = null

    /**
     * Waits 60 seconds of idle time before showing the lock-screen ad. Resume and
     * dismissLockAdAndRestartTimer restart it; pause cancels it.
     */
    private var adShowJob: Job? = null
    /**
     * Stops checkAndDownload from running two downloads at once; it is reset on every exit path
     * after it is set.
     */
    private var isDownloading = false

    /** 广告列表缓存（未过滤） */
    private var lockAdsCache: List<AdItemModel>? = null
    /**
     * Time in milliseconds when lockAdsCache was last filled. The TTL checks in
     * requestLockAdsIfNeed and loadAdData compare it with the current time.
     */
    private var lockAdsCacheTime: Long = 0L

    /**
     * Non-null only between scheduling and pause. checkMainData uses that to decide whether to
     * reschedule the hourly refresh, so the refresh repeats while the page stays resumed.
     */
    private var refreshMainDataJob: Job? = null

    /**
     * Read fresh from configService on each access, so it reflects the latest selectVendor call.
     */
    override val currentVendor: AuditRealNameVendor get() {
        return configService.currentVendor()
    }

    /**
     * True when more than one scan type is supported. getMenu reads it to decide whether the
     * online menu item takes the single QR type's name.
     */
    private val _isMultiQRType = MutableLiveData<Boolean>(false)
    val isMultiQRType: LiveData<Boolean>
        get() = _isMultiQRType
    /**
     * Set only when zero or one scan type comes back and one exists. It stays -1 until then and
     * keeps its last value after a later multi-type result.
     */
    private val _qrType = MutableLiveData<Int>(-1)
    val qrType: LiveData<Int>
        get() = _qrType
    /**
     * Name of the single supported QR type. getMenu uses it as the label of the online_with_net
     * item.
     */
    private val _qrName = MutableLiveData<String>("")
    val qrName: LiveData<String>
        get() = _qrName

    /**
     * Sets the vendor in two places, EncryptExt and configService, so both stay the same.
     * checkMainData calls it each time the home payload arrives.
     */
    fun selectVendor(auditRealNameVendor: AuditRealNameVendor) {
        ALog.i("选择厂商:$auditRealNameVendor")
        EncryptExt.auditRealNameVendor = auditRealNameVendor
        configService.selectVendor(auditRealNameVendor)
    }

    /**
     * Any result of the toll system version query is handled inside queryService; nothing is
     * returned here.
     */
    suspend fun getTollSystemVersion() {
        queryService.queryTollSystemVersion()
    }

    /**
     * checkMqtt runs this after mqttLogin, and the Boolean result is ignored there.
     */
    suspend fun login(): Boolean = configService.login()

    suspend fun mqttLogin(): Boolean = configService.mqttLogin()

    /**
     * 页面恢复时统一刷新主页、广告、版本检查等业务。
     */
    fun onPageResume() {
        // Nothing runs until configuration is done, so an early resume starts no timers and makes
        // no requests.
        if (!Config.setConfig) {
            return
        }
        Config.isInMain = true
        // Reset before the vendor check, so the home state starts from fresh domain data on each
        // resume.
        DomainConfig.resetData()
        // 非第三方厂商时清理数据
        if (thirdAuditVendor.contains(currentVendor)) {
            // 第三方厂商，保持现状，不清除任何数据
        } else {
            // Vendors in thirdAuditVendor keep their data; for all others, session data is cleared
            // on each return to the home page.
            clearAll()
        }

        // Drops any pending user intent, so a menu choice from an earlier visit cannot affect
        // queryCardTypeSupport or the next flow.
        clearUserIntent()

        // 清理 coil 内存缓存，避免累积
        runCatching {
            // runCatching means a failure while clearing the image cache is ignored and cannot
            // stop the resume.
            Coil.imageLoader(SIKCore.application).memoryCache?.clear()
        }
        trySendEvent(MainUiEvent.SetHZCitizenStatus(false))
        // Starts at once on IO. The 300 ms delayed block below then does the follow-up work, which
        // includes the hourly refresh timer.
        getMainData()
        viewModelScope.launch {
            delay(300)
            ensureDefaultAvatar()
            EventController.checkVersion()
            requestLockAdsIfNeed()
            restartAdShowJob()
            // Runs after the ad steps, inside the delayed block. If checkMainData finishes before
            // this, refreshMainDataJob is still null from pause and it does not reschedule.
            restartRefreshMainDataJob()
        }
    }

    /**
     * Cancels any earlier timer first, so repeated resumes or dismissals never leave two 60-second
     * countdowns running.
     */
    private fun restartAdShowJob() {
        cancelAdShowJob()
        adShowJob = viewModelScope.launch {
            //延迟60秒显示广告
            delay(60 * 1000)
            //只有有广告的时候才显示
            val lockAds = state.value.lockAds
            // If state has no lock ads when the 60 seconds end, nothing is shown and no rotation
            // starts. Another resume or dismissal is needed to try again.
            if (lockAds.isNotEmpty()) {
                // Index 0 is always shown first; the rotation job then steps on from
                // currentLockAdIndex.
                val firstAd = toRealAdUrl(lockAds.first())
                setState {
                    copy(
                        currentLockAdIndex = 0,
                        showLockAd = true,
                        currentLockAdUrl = firstAd
                    )
                }
                //开始广告轮播
                restartAdChangeJob()
            }
        }
    }


    /**
     * Runs once after one hour. getMainData then leads to checkMainData, which sees this job still
     * set and calls this method again, making an hourly loop until pause clears the field.
     */
    private fun restartRefreshMainDataJob() {
        cancelRefreshMainDataJob()
        refreshMainDataJob = viewModelScope.launch(Dispatchers.IO) {
            delay(60 * 60 * 1000)
            getMainData()
        }
    }

    /**
     * Cancels the rotation and the countdown before hiding the ad, so no pending job can show it
     * again right after dismissal.
     */
    fun dismissLockAdAndRestartTimer() {
        cancelAdChangeJob()
        cancelAdShowJob()

        setState { copy(showLockAd = false) }
        // 重启 60 秒计时器
        restartAdShowJob()
    }


    private fun cancelAdShowJob() {
        adShowJob?.cancel()
        adShowJob = null
    }

    private fun cancelAdChangeJob() {
        adChangeJob?.cancel()
        adChangeJob = null
    }

    private fun cancelRefreshMainDataJob() {
        refreshMainDataJob?.cancel()
        refreshMainDataJob = null
    }

    /**
     * The first switch happens 30 seconds after the first ad appears, then every 30 seconds until
     * cancelled.
     */
    private fun restartAdChangeJob() {
        cancelAdChangeJob()
        adChangeJob = viewModelScope.launch {
            //延迟30秒显示下一个广告
            delay(30 * 1000)
            while (true) {
                val adsList = state.value.lockAds
                // With exactly one ad the index never changes and that ad stays on screen; the
                // loop still wakes every 30 seconds.
                if (adsList.size > 1) {
                    // Wraps around the list: with 3 ads and current index 2, next is (2 + 1) % 3 =
                    // 0.
                    val nextIndex = (state.value.currentLockAdIndex + 1) % adsList.size
                    val nextAd = adsList[nextIndex].let(::toRealAdUrl)
                    setState {
                        copy(
                            showLockAd = true,
                            currentLockAdUrl = nextAd,
                            currentLockAdIndex = nextIndex,
                        )
                    }
                }
                delay(30 * 1000)
            }
        }
    }

    /**
     * 按需加载锁屏图片广告列表到 state（供空闲广告发起前使用）。
     *
     * 首次调用拉取并缓存；TTL 内（[LOCK_ADS_CACHE_TTL_MS]）直接复用缓存。
     */
    private fun requestLockAdsIfNeed() {
        // If state already holds lock ads, the cache is not checked at all. The cache matters only
        // when the state list is empty, for example after clearing.
        if (state.value.lockAds.isNotEmpty()) {
            return
        }
        val cached = lockAdsCache
        // The cache holds the unfiltered list, so the useImg "3" filter is applied again here, as
        // on the fresh path below.
        if (cached != null && System.currentTimeMillis() - lockAdsCacheTime < LOCK_ADS_CACHE_TTL_MS) {
            setState { copy(lockAds = cached.filter { it.useImg == "3" }) }
            return
        }
        // 仅保留锁屏广告
        val allAdData = queryService.queryAdData()
        val lockaddata = allAdData.filter { it.useImg == "3" }
        // The full list is cached, not the filtered one, so loadAdData can take its "1" banners
        // and "3" lock ad from the same cache.
        lockAdsCache = allAdData
        lockAdsCacheTime = System.currentTimeMillis()
        setState {
            copy(
                lockAds = lockaddata
            )
        }
    }


    /**
     * 首页卡类型展示数据：刷新支持的卡类型及是否仅有唯一启用模式。
     */
    private fun requestCardTypeSupportForHome() {
        // Runs in a coroutine of its own, so getMainData continues into checkMainData without
        // waiting for the card types.
        viewModelScope.launch(Dispatchers.IO) {
            // Only items still visible after queryCardTypeSupport's rules reach the home state.
            val types = queryCardTypeSupport().filter { it.show }
            // Exactly one visible type counts as single. Zero or several both give false.
            val onlySingle = types.size == 1
            // With no visible type the default is ID_CARD; with one it is that type. With several,
            // ID_CARD is the first one only if it comes first after the sort.
            val singleType = types.firstOrNull()?.cardType ?: CardTypeEnums.ID_CARD
            setState {
                copy(
                    cardTypeItems = types,
                    onlyOneCardType = onlySingle,
                    cardType = singleType
                )
            }
        }
    }


    /**
     * 单菜单直接进业务页时写入会话意图。
     */
    private fun prepareSessionForSingleMenu(menuType: String) {
        // Clears before pushing, so exactly one intent, plus a sub-intent for the open-card types,
        // is left for the single menu flow.
        clearUserIntent()
        // Unlisted menu types push nothing, which leaves the session with no intent after the
        // clear above.
        when (menuType) {
            "to_online" -> {
                pushUserIntent(UserIntent.OPEN_CARD)
                pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            }

            "change_c_mode" -> pushUserIntent(UserIntent.TRANSFER_FEE_MODE)
            "recharge" -> pushUserIntent(UserIntent.CHARGE)
            "x_card" -> pushUserIntent(UserIntent.X_CARD_WRITE_OFF)
            "zfb_without_card" -> {
                pushUserIntent(UserIntent.OPEN_CARD)
                pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            }

            "upd_pwd" -> pushUserIntent(UserIntent.CHANGE_PASSWORD)
            "online_with_net" -> {
                pushUserIntent(UserIntent.OPEN_CARD)
                pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            }

            "online_without_card" -> {
                pushUserIntent(UserIntent.OPEN_CARD)
                pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            }

            "x_charge" -> pushUserIntent(UserIntent.X_CARD_CHARGE)
            "self_shopping" -> pushUserIntent(UserIntent.SELF_SHOPPING)
            "checkout" -> pushUserIntent(UserIntent.BILL)
            "new_mem" -> pushUserIntent(UserIntent.CREATE_MEMBER)
            "x_shopping" -> pushUserIntent(UserIntent.X_SHOPPING)
            "x_create_member" -> pushUserIntent(UserIntent.X_CREATE_MEMBER)
            "verify_password_query" -> pushUserIntent(UserIntent.VERIFY_PASSWORD_QUERY)
        }
    }

    /**
     * 单菜单时是否需要拉起「选卡支付」浮层。
     */
    fun shouldShowCardTypePanelForSingleMenu(menuType: String): Boolean {
        // Unknown menu types return false, the same as the types listed explicitly as false.
        return when (menuType) {
            "to_online",
            "recharge",
            "x_card",
            "upd_pwd",
            "x_charge",
            "checkout",
            "new_mem",
            "x_shopping",
            "x_create_member",
            "verify_password_query" -> true

            "change_c_mode",
            "zfb_without_card",
            "online_with_net",
            "online_without_card",
            "self_shopping" -> false

            else -> false
        }
    }


    /**
     * Sets all three job fields to null. checkMainData then does not reschedule the hourly refresh
     * while paused, and ID card consumption stops for this owner.
     */
    fun onPagePause() {
        cancelAdShowJob()
        cancelAdChangeJob()
        cancelRefreshMainDataJob()
        // Stops ID card consumption for this ViewModel as owner, the same call checkMainData makes
        // when the vendor needs no card detection.
        IdCardConsumeCoordinator.stopConsumeIdCard(this)
    }


    /**
     * Downloads the default avatar only if the file is missing. A failed download removes what
     * downloadFile created, so the next resume tries again.
     */
    private fun ensureDefaultAvatar() {
        val avatarPath = "/sdcard/selfOpenCard/avatar.png"
        if (!File(avatarPath).exists()) {
            viewModelScope.launch(Dispatchers.IO) {
                if (downloadFile(CwdrServerUrls.avatarDownloadUrl, avatarPath) == null) {
                    avatarPath.deleteIfExists()
                }
            }
        }
    }


    //获取首页数据
    fun getMainData() {
        // Runs on IO because queryMainData and the local log check are called here directly.
        viewModelScope.launch(Dispatchers.IO) {
            ALog.i("日志是否是今天：", LogUtils.isLogToday.toString())
            ALog.i("实名IP", Config.tollSystemServer)
            ALog.i("计费版本", Config.tollSystemVersion)
            ALog.d("自助机是否启用参数", MainDataModel.mainData.status)
            ALog.d("自助机版本", SharedConstants.versionName)
            LogUtils.checkLocalLog()
            // When the query returns null, nothing else runs: no card types, no menu and no vendor
            // change.
            val cwdrMainDataRsp = queryService.queryMainData()
            cwdrMainDataRsp?.let {
                requestCardTypeSupportForHome()
                checkMainData(it)
            }
        }
    }

    //主页接口返回解析数据
    private fun checkMainData(cwdrMainDataRsp: CwdrMainDataRsp) {
        // Every later read goes through safe calls on machine, so a missing machine gives the
        // fallback values: the default vendor, empty notice, baud rate 9600 and an empty menu.
        val machine = cwdrMainDataRsp.machine
        //根据接口返回设置对应厂商
        val vendor = when (machine?.machineConfModel?.selfServiceSet?.apiSource) {
            "rzx" -> AuditRealNameVendor.REN_ZI_XING
            "pb" -> AuditRealNameVendor.TIAN_BO
            "hy" -> AuditRealNameVendor.HUO_YAN
            else -> AuditRealNameVendor.CHEN_SHUO
        }
        // Any apiSource value other than the three listed, including null, selects CHEN_SHUO.
        selectVendor(vendor)
        checkMqtt()
        // Reschedules the hourly refresh when one has been scheduled and not stopped by a pause.
        if (refreshMainDataJob != null) {
            // Restarting here starts a new one-hour wait from each successful load, which keeps
            // the refresh loop going.
            restartRefreshMainDataJob()
        }

        // The notice is read from the second store config entry. With fewer than two entries, or a
        // null announcement, it is an empty string and not treated as an image.
        val announcementRaw = machine?.storeConfList?.getOrNull(1)?.announcement.orEmpty()
        val announcementIsImage = announcementRaw.endsWith(".jpg", ignoreCase = true) ||
            announcementRaw.endsWith(".png", ignoreCase = true)
        val noticeImageUrl = when {
            !announcementIsImage -> ""
            // A relative image path is turned into a full URL the same way as toRealAdUrl:
            // "/uploadFiles/openAd/files/n.png" becomes CwdrServerUrls.adhost + "n.png".
            announcementRaw.startsWith("http") || announcementRaw.startsWith("https") -> announcementRaw
            else -> CwdrServerUrls.adhost + announcementRaw.replace("/uploadFiles/openAd/files/", "")
        }

        // ====== 1.  设置扫码枪 ======
        val scanBaudRate = machine?.machineConfModel?.selfServiceSet?.scanRate?.let {
            // A null or empty scanRate both fall back to "9600", so the baud rate event always
            // carries a value.
            if (it.isEmpty()) "9600" else it
        } ?: "9600"
        trySendEvent(MainUiEvent.CheckScanBaudRate(scanBaudRate.toInt()))

        // 查询支持的扫码类型
        getSupportScanType()


        // ====== 2. 设置菜单数据 ======
        val menuUiList = machine?.menuListModel?.let { menuList ->
             getMenu(menuList)
        }.orEmpty()
        // With exactly one menu item, the session intent for that item is written now, so the page
        // can go straight into the flow.
        if (menuUiList.size == 1) {
            prepareSessionForSingleMenu(menuUiList.first().type)
        }
        checkExpiredTime()
        // Returns the same state object when neither the menu nor any notice field changed.
        // noticeHtml is compared with the same rule used to set it: empty for images, the raw text
        // otherwise.
        setState {
            val menuChanged = this.menuList != menuUiList
            val noticeChanged = this.showNoticeImage != announcementIsImage ||
                this.noticeImageUrl != noticeImageUrl ||
                this.noticeHtml != if (announcementIsImage) "" else announcementRaw
            if (!menuChanged && !noticeChanged) {
                this
            } else {
                copy(
                    menuList = if (menuChanged) menuUiList else this.menuList,
                    showNoticeImage = announcementIsImage,
                    noticeImageUrl = noticeImageUrl,
                    noticeHtml = if (announcementIsImage) "" else announcementRaw
                )
            }
        }

        // ====== 3. 设置标题栏 ======
        val isOpenDs = machine?.machineConfModel?.accountSafeSet?.isOpenDs
        // isOpenDs "-1" builds the title from the store name and app version. Any other value,
        // including null, fetches the bar point name in the background instead.
        if (isOpenDs == "-1") {
            EventController.setBarName(machine?.storeName + " V" + SharedConstants.versionName)
        } else {
            getBarPoint()
        }
        val tecTag = machine?.machineConfModel?.selfServiceSet?.tecTagName
        ALog.i("自助机技术支持:$tecTag")
        // An empty or missing tecTagName falls back to the built-in default label.
        val techResource = machine?.machineConfModel?.selfServiceSet?.tecTagName.orEmpty()
            .ifEmpty { "示例自助机" }
        EventController.setTecTag(techResource)

        trySendEvent(MainUiEvent.SetHZCitizenStatus(false))
        val apiSource: String? = machine?.machineConfModel?.selfServiceSet?.apiSource
        // Checks the apiSource from this response. initCardReader then checks the one in
        // MainDataModel.mainData again before enabling pages.
        if (Constants.needDetectIdCardAuditRealName.contains(apiSource)) {
            initCardReader()
        } else {
            // Disables reading on every page and stops consumption, so no card events reach this
            // screen for these vendors.
            CardReaderUtils.getInstance().setEnabledPages(emptySet())
            IdCardConsumeCoordinator.stopConsumeIdCard(this)
        }
    }

    /**
     * 加载广告数据
     */
    fun loadAdData() {
        // Runs only when the persisted refresh flag is true. The flag is cleared after the ads are
        // worked out, so one set flag causes one reload.
        val kv = MMKV.defaultMMKV()
        val isRefresh = kv.decodeBool("KEY_CWDR_AD_REFRESH", false)
        if (!isRefresh) return


        // TTL 内复用缓存
        val tmpadData = lockAdsCache?.takeIf {
            System.currentTimeMillis() - lockAdsCacheTime < LOCK_ADS_CACHE_TTL_MS
        }
            ?: queryService.queryAdData().also {
                lockAdsCache = it
                lockAdsCacheTime = System.currentTimeMillis()
            }

        // Only the first useImg "3" item becomes the full-screen ad. If there is none, the URL is
        // empty and fullAdVisible is false.
        val lockAd = tmpadData.firstOrNull { it.useImg == "3" }
            ?.let(::toRealAdUrl).orEmpty() // 锁屏广告的路径

        MMKV.defaultMMKV().encode("KEY_CWDR_AD_REFRESH", false)
        setState {
            copy(
                fullAdVisible = lockAd.isNotBlank(),
                fullAdImageUrl = lockAd,
                bannerAds = tmpadData.filter { it.useImg == "1" }
            )
        }

    }

    /**
     * A non-empty localPath always wins. Otherwise an absolute http or https URL is used as is, a
     * non-blank relative path becomes adhost plus the path without the upload prefix, and a blank
     * one gives "".
     */
    private fun toRealAdUrl(adItem: AdItemModel): String {
        return if (adItem.localPath.isEmpty()) {
            when {
                adItem.httpUrl.startsWith("http://") || adItem.httpUrl.startsWith("https://") -> adItem.httpUrl
                adItem.httpUrl.isNotBlank() -> CwdrServerUrls.adhost + adItem.httpUrl.replace("/uploadFiles/openAd/files/", "")
                else -> ""
            }
        } else {
            adItem.localPath
        }
    }

    private fun initCardReader() {
        // Reads the global MainDataModel.mainData, not the response just parsed, so the outcome
        // depends on that global's current apiSource.
        val mainData = MainDataModel.mainData
        ALog.i("设置可读卡界面")
        if (Constants.needDetectIdCardAuditRealName.contains(mainData.machineConfModel?.selfServiceSet?.apiSource)) {
            CardReaderUtils.getInstance().setEnabledPages(
                setOf(
                    "main_home",
                    "main_select_card_type",
                    "main_id_card_detect",
                    "main_write_off_card",
                )
            )
        } else {
            CardReaderUtils.getInstance().setEnabledPages(emptySet())
        }
    }

    /**
     * 解析服务器返回数据
     */
    private fun getMenu(menuList: List<MenuModel>): List<HomeMenuUiModel> = menuList.map { item ->
        val menuItemModel = MenuItemModel(item.type)
        // Only when isMultiQRType is false does the online item take the single QR type's name and
        // a blank English label. The value is read as posted so far by getSupportScanType, which
        // checkMainData launches on its own just before this.
        if (item.type == "online_with_net" && isMultiQRType.value == false) {
            val qrNameValue = qrName.value ?: ""
            menuItemModel.label = qrNameValue
            menuItemModel.labelEn = " "
        }
        // Other menu types keep the labels MenuItemModel gives them; the icon is looked up from
        // the type.
        HomeMenuUiModel(menuItemModel.type, menuItemModel.label, menuItemModel.labelEn, menuItemModel.getIconId())
    }


    /**
     * 检查 MQTT
     */
    fun checkMqtt() {
        // The three steps run in order in one coroutine: MQTT login, then real-name login, then
        // device sync. The login results do not stop the later steps.
        viewModelScope.launch(Dispatchers.IO) {
            mqttLogin()
            ALog.i("开始调用实名接口")
            login()
            getDevSync()
        }

    }

    /**
     * 同步设备配置
     */
    suspend fun getDevSync() {
        // A null sync result ends here without the bind-mobile check.
        val syncData = configService.syncDeviceConfig() ?: return
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            val boundPhone = MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone
            // The bind-mobile mode is queried only for TIAN_BO and only when boundPhone is exactly
            // "0".
            if ("0" == boundPhone) {
                configService.queryBindMobileMode(syncData)
            }
        }
    }

    /**
     * A new read on each access, with nothing cached in this ViewModel.
     */
    val localDevSync: TollSystemDevModel
        get() = TollSystemDevModel.getDevSync()

    /**
     * 更新软硬件信息
     */
    fun updateVer() = liveData(Dispatchers.IO) {
        // Emits Unit after the upload call returns, so observers get a signal that the call
        // finished.
        cwdrRecordService.updateVersionToServer()
        emit(Unit)
    }

    fun getVersionInfo() = liveData(Dispatchers.IO) {
        // A null version result emits nothing, so observers get no value at all.
        queryService.getVersionInfo()?.let {
            emit(it)
        }
    }

    fun checkAndDownload(versionItemModel: VersionItemModel?, onProgress: (Float) -> Unit) = liveData(Dispatchers.IO) {
        // A second call while a download is running returns at once with no emission.
        if (isDownloading) {
            ALog.i("正在下载中")
            return@liveData
        }
        isDownloading = true
        // An empty URL clears the flag and emits nothing.
        if (versionItemModel?.url?.isEmpty() == true) {
            ALog.i("下载地址为空")
            isDownloading = false
            return@liveData
        }
        val file = downloadService.downloadFile(versionItemModel?.url.orEmpty(), "${versionItemModel?.version}.apk") { downloadProgress ->
            ThreadUtils.runOnMain {
                onProgress.invoke(downloadProgress.toFloat())
            }
        }
        // Cleared before the result is checked, so a failed download does not block later
        // attempts.
        isDownloading = false
        if (file == null) {
            ALog.i("下载失败")
            return@liveData
        } else {
            emit(file)
        }
    }

    /**
     * 检查自助机剩余时长
     */
    fun checkExpiredTime() {
        viewModelScope.launch(Dispatchers.IO) {
            val expiredTime = queryService.queryExpiredTime()
            setState {
                copy(
                    expiredVisible = expiredTime,
                    expiredText = "自助机当前剩余时长已不足30天请及时续费！"
                )
            }

        }
    }

    fun getBarPoint() {
        viewModelScope.launch(Dispatchers.IO) {
            val barPoint = queryService.getBarPoint()
            withContext(Dispatchers.Main) {
                EventController.setBarName(barPoint.orEmpty())
            }
        }

    }

    /**
     * 获取支持扫码类型
     */
    fun getSupportScanType() {
        viewModelScope.launch(Dispatchers.IO) {
            val types = queryService.getSupportScanType()
            setState { copy(onlineCardType = types) }
            if (types.size > 1) {
                _isMultiQRType.postValue(true)
            } else {
                _isMultiQRType.postValue(false)
                types.firstOrNull()?.let { qrType ->
                    _qrType.postValue(qrType.QRType)
                    _qrName.postValue(qrType.QRTypeName)
                }
            }
        }
    }

    /**
     * 查询广告
     */
    fun getAdData(): List<AdItemModel> = queryService.queryAdData()

    fun downloadFile(
        fileUrl: String,
        destFilePath: String,
    ): File? {
        // Any existing file is deleted and an empty one created first, so a failed download leaves
        // an empty file at the path; ensureDefaultAvatar deletes it.
        destFilePath.deleteIfExists()
        destFilePath.createNewFile()
        val httpDownloadFile = fileUrl.httpDownloadFile(
            file = destFilePath.file(),
            progressListener = { readLength: Long, contentLength: Long, done: Boolean ->
                when (done) {
                    // Progress is readLength / contentLength * 100: 512 of 2048 bytes logs 25.0%.
                    false -> ALog.i("下载进度:${readLength * 1f / contentLength * 100}%")
                    else -> {}
                }
            }
        )
        // Blocks the calling thread until the download ends. Callers here run it on IO.
        return if (httpDownloadFile) {
            destFilePath.file()
        } else {
            ALog.i("文件下载失败")
            null
        }
    }

    fun downloadFileAsync(
        fileUrl: String,
        destFilePath: String,
    ) = liveData(Dispatchers.IO) {
        // Same prepare-then-download steps as downloadFile, with progress ignored. Failure emits
        // nothing and leaves the empty file at the path.
        destFilePath.deleteIfExists()
        destFilePath.createNewFile()
        val downloaded = fileUrl.httpDownloadFile(
            file = destFilePath.file(),
            progressListener = { _: Long, _: Long, _: Boolean -> }
        )
        if (downloaded) {
            emit(destFilePath.file())
        }
    }


    fun updateAdData() {
        viewModelScope.launch(Dispatchers.IO) {
            queryService.updateAdData()
        }
    }

    /**
     * 查询模式列表
     */
    suspend fun queryCardTypeSupport(): List<SelectCardTypeItem> {
        // The shared list is reset each call: every item visible again and the ONLINE name
        // restored. The rules below then hide items in place, so results from earlier calls do not
        // carry over.
        CardTypeConfig.cardTypeData.forEach {
            it.show = true
            if (it.cardType == CardTypeEnums.ONLINE) {
                it.name = SIKCore.application.getString(com.miterix.ui_base.R.string.open_card_with_online)
            }
        }

        // 应用 accountSafeSet 配置
        MainDataModel.mainData.machineConfModel?.accountSafeSet?.wzMode?.let { wzMode ->
            // 检查 manual 是否包含在 wzMode 中
            if (!wzMode.contains("manual")) {
                CardTypeConfig.cardTypeData.firstOrNull { it.cardType == CardTypeEnums.MANUAL }?.show = false
            }
            // 检查 face 是否包含在 wzMode 中
            if (!wzMode.contains("face")) {
                CardTypeConfig.cardTypeData.firstOrNull { it.cardType == CardTypeEnums.FACE }?.show = false
            }
        }

        MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrActiveSwitch?.let { ocrActiveSwitch ->
            // OCR 开关关闭时隐藏
            if (ocrActiveSwitch == "-1") {
                CardTypeConfig.cardTypeData.firstOrNull { it.cardType == CardTypeEnums.OCR }?.show = false
            }
        }
        val qr = MainDataModel.mainData.machineConfModel?.accountSafeSet?.isQR
        // ONLINE is hidden when isQR is "-1" or when the top user intent is VERIFY_PASSWORD_QUERY.
        if (qr == "-1" || (!userInfo().userIntent.isEmpty() && userInfo().userIntent.peek() == UserIntent.VERIFY_PASSWORD_QUERY)) {
            CardTypeConfig.cardTypeData.firstOrNull { it.cardType == CardTypeEnums.ONLINE }?.show = false
        }

        MainDataModel.mainData.machineConfModel?.accountSafeSet?.passportBoxSwitch?.let { passportBoxSwitch ->
            // 护照开关关闭时隐藏
            if (passportBoxSwitch == "-1") {
                CardTypeConfig.cardTypeData.firstOrNull { it.cardType == CardTypeEnums.PASSPORT }?.show = false
            }
        }

        val supportScanType = queryService.getSupportScanType()
        // No scan type hides ONLINE. Exactly one renames it with spaces turned into line breaks
        // and sets its qrType. Several leave the default ONLINE name.
        if (supportScanType.isEmpty()) {
            CardTypeConfig.cardTypeData.firstOrNull { it.cardType == CardTypeEnums.ONLINE }?.show = false
        } else if (supportScanType.size == 1) {
            supportScanType.first().let { qrType ->
                CardTypeConfig.cardTypeData.firstOrNull { it.cardType == CardTypeEnums.ONLINE }?.let {
                    it.name = qrType.QRTypeName.replace(" ", "\n")
                    it.qrType = qrType.QRType
                }
            }
        }

        // A CHANGE_PASSWORD top intent also hides MANUAL.
        if (!userInfo().userIntent.isEmpty() && userInfo().userIntent.peek() == UserIntent.CHANGE_PASSWORD) {
            CardTypeConfig.cardTypeData.firstOrNull { it.cardType == CardTypeEnums.MANUAL }?.show = false
        }

        // 可用的模式排在前面
        return CardTypeConfig.cardTypeData.sortedByDescending { it.show }
    }

}
