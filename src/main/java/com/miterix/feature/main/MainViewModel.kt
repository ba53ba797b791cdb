/*
 * Most functions here wrap one service call in a liveData block on the IO dispatcher, so each call
 * returns a new LiveData whose work runs once it is observed. Several of them read the shared
 * MainDataModel.mainData machine configuration and the vendor from configService, so their results
 * depend on that data having been loaded first. getUserData builds one UserModel from member,
 * activation and online records, with later records overwriting fields set by earlier ones.
 * checkAndDownload uses an instance flag to refuse overlapping downloads. queryCardTypeSupport
 * resets the shared CardTypeConfig.cardTypeData list, hides entries, then emits it sorted.
 */
package com.miterix.feature.main

import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.valvora.alogx.ALog
import com.valvora.sikcore.SIKCore
import com.valvora.sikcore.extension.createNewFile
import com.valvora.sikcore.extension.deleteIfExists
import com.valvora.sikcore.extension.file
import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.thread.ThreadUtils
import com.valvora.siknet.http.httpDownloadFile
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.domain.entity.UserModel
import com.miterix.domain.entity.VersionItemModel
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserIntent
import com.miterix.mvi.select_card_type.CardTypeConfig
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.DownloadService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.R
import com.miterix.ui_base.realname.RealNameBaseViewModel
import com.miterix.ui_base.utils.encrypt.EncryptExt
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Only queryService and downloadService are kept as this class's own properties; the configService
 * and cwdrRecordService used below are reached through the base class they are passed to.
 */
class MainViewModel @Inject constructor(
    private val queryService: QueryService,
    private val downloadService: DownloadService,
    configService: ConfigService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    operationService: OperationService
) : RealNameBaseViewModel<MainUiState, MainUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    MainUiState(),
    sessionStore
) {

    /**
     * 获取当前选择的厂商
     */
    override val currentVendor get() = configService.currentVendor()

    /**
     * 选择厂商
     */
    fun selectVendor(auditRealNameVendor: AuditRealNameVendor) {
        ALog.i("选择厂商:$auditRealNameVendor")
        // The vendor is stored in EncryptExt as well as in configService, so both hold the same
        // choice.
        EncryptExt.auditRealNameVendor = auditRealNameVendor
        configService.selectVendor(auditRealNameVendor)
    }

    /**
     * 获取设备版本
     */
    fun getTollSystemVersion() = liveData(Dispatchers.IO) {
        val queryTollSystemVersion = queryService.queryTollSystemVersion()
        emit(queryTollSystemVersion)
    }

    /**
     * 登录平台服务
     */
    fun login() = liveData(Dispatchers.IO) {
        val login = configService.login()
        emit(login)
    }

    fun mqttLogin() = liveData(Dispatchers.IO) {
        val mqttLogin = configService.mqttLogin()
        emit(mqttLogin)
    }

    /**
     * 获取人证首页信息  上机数等
     */
    fun getMainData() = liveData(Dispatchers.IO) {
        // A null result emits nothing, so observers receive no value at all rather than null.
        val queryMainData = queryService.queryMainData()
        if (queryMainData != null) {
            emit(queryMainData)
        }
    }


    /**
     * 从服务端同步设备信息
     */
    fun getDevSync() = liveData(Dispatchers.IO) {
        val devSync = configService.syncDeviceConfig()
        // A failed sync ends the block without emitting, so the TIAN_BO phone-binding query below
        // never runs.
        if (devSync == null) {
            return@liveData
        }
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            // The binding flag comes from the cached MainDataModel.mainData, not from the freshly
            // synced devSync.
            val boundPhone = MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone
            if ("0" == boundPhone) {
                //  绑定手机号
                configService.queryBindMobileMode(devSync)
            }
        }
        emit(devSync)
    }


    /**
     * 获取本地设备信息
     */
    fun getLocalDevSync() = liveData(Dispatchers.IO) {
        // Reads the locally stored device record with no server call.
        val devSync = TollSystemDevModel.getDevSync()
        emit(devSync)
    }


    /**
     * 获取上下机信息
     */
    fun getUserData() = liveData(Dispatchers.IO) {
        val memberInfo = queryService.queryMemberInfo()
        val activateUser = queryService.queryActivateInfo()
        val onlineUser = queryService.queryOnlineInfo()
        // Missing member info falls back to an empty UserModel, so the activation and online
        // fields below still get filled.
        var userModel = memberInfo?.let { MemberInfoMapper.toUserModel(it) } ?: UserModel()

        if (activateUser.isNullOrEmpty()) {
            //  未激活  或者未上机   根显示不一样
            userModel.apply {
                // With no activation record the label comes from card_status: 1 gives "已上机", 0
                // gives "已激活", any other value "暂无".
                activationTime = when (userModel.card_status) {
                    1 -> "已上机"
                    0 -> "已激活"
                    else -> "暂无"
                }
            }
        } else {
            // Only the first activation record is used; any others are ignored.
            val activateUserInfo = activateUser[0]
            userModel.apply {
                activationTime = activateUserInfo.activeTime
                //  非会员用户 才显示
                if (!userModel.isMember) {
                    // Formats to two decimals, so a deposit of 12.5 becomes "12.50元"; members keep
                    // the balance from the mapper.
                    balance = String.format("%.2f元", activateUserInfo.deposit)
                }
            }
        }

        // An online record updates the model built above, so member and activation fields set
        // earlier are kept; balance takes the remaining fee.
        if (onlineUser.isNullOrEmpty()) {
            userModel.apply {
                //  未开机  或者未上机   根显示不一样
                onlineTime = if (card_status == 1) "已上机" else "暂无"
                //  未上机  还显示上机时间   暂无
                timeOn = if (card_status == 1) "已上机" else "暂无"
            }
        } else {
            //  取第一条上机信息
            val onlineUserInfo = onlineUser[0]
            //  用上机信息生成的数据覆盖用户数据
            userModel.apply {
                // Each of these overwrites what the member and activation steps set, so online
                // data wins when present.
                onlineTime = onlineUserInfo.upTime
                balance = String.format("%.2f元", onlineUserInfo.remainFee)
                memberLevel = onlineUserInfo.userLevel
                billMoney = onlineUserInfo.consumeFee.toString()
                // upTimestamp is compared in seconds and integer division truncates: now 1,000,000
                // s and upTimestamp 999,100 gives 900 s, which becomes "15分钟".
                timeOn =
                    ((System.currentTimeMillis() / 1000 - onlineUserInfo.upTimestamp) / 60).toString() + "分钟"
            }
        }

        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            //  查询是否需要绑定手机号
            val boundPhone = MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone
            // The result of this query is not used here; the model is emitted regardless.
            if ("0" == boundPhone) {
                //  绑定手机号
                queryService.queryMemberNeedBindPhone()
            }
        }

        emit(userModel)
    }


    /**
     * 查询套餐
     */
    fun queryChargePackage() = liveData(Dispatchers.IO) {
        queryService.queryCwdrChargePackage()
        // Emits true once the query call returns, whatever the query found.
        emit(true)
    }


    /**
     * 上报设备版本号到服务器
     */
    fun updateVer() = liveData(Dispatchers.IO) {
        cwdrRecordService.updateVersionToServer()
        emit(Unit)
    }


    /**
     * 更新时，获取版本信息
     */
    fun getVersionInfo() = liveData(Dispatchers.IO) {
        val versionInfo = queryService.getVersionInfo()
        if (versionInfo != null) {
            emit(versionInfo)
        }
    }

    /**
     * Shared by every checkAndDownload call on this instance; each exit path below resets it to
     * false.
     */
    private var isDownloading = false

    /**
     * 检查并下载升级包
     */
    fun checkAndDownload(
        versionItemModel: VersionItemModel?,
        onProgress: (progress: Float) -> Unit
    ) = liveData(Dispatchers.IO) {
        if (isDownloading) {
            ALog.i("正在下载中")
            // A second call while one is running emits nothing.
            return@liveData
        }
        isDownloading = true
        // Only a non-null, empty url is caught here, and the flag is cleared so later calls are
        // not blocked.
        if (versionItemModel?.url?.isEmpty() == true) {
            ALog.i("下载地址为空")
            isDownloading = false
            return@liveData
        }
        val downloadFile = try {
            // Progress arrives as 0 to 100 and is scaled to 0 to 1, so 45 becomes 0.45, and the
            // callback is posted to the main thread.
            downloadService.downloadFile(
                versionItemModel?.url ?: "", "${versionItemModel?.version}.apk"
            ) { progress ->
                //  进度回调切回主线程
                ThreadUtils.runOnMain { onProgress(progress / 100f) }
            }
        } finally {
            // Runs even if downloadFile throws, so the flag cannot stay set; the exception still
            // propagates out of the block.
            isDownloading = false
        }
        // A null result ends without emitting, so observers see no value on failure.
        if (downloadFile == null) {
            ALog.i("下载失败")
            return@liveData
        }
        emit(downloadFile)
    }

    /**
     * 检查过期时间
     */
    fun checkExpiredTime() = liveData(Dispatchers.IO) {
        val success = queryService.queryExpiredTime()
        emit(success)
    }

    /**
     * 获取物理地址
     */
    fun getBarPoint() = liveData(Dispatchers.IO) {
        emit(queryService.getBarPoint())
    }

    /**
     * 获取支持的二维码类型
     */
    fun getSupportScanType() = liveData(Dispatchers.IO) {
        emit(queryService.getSupportScanType())
    }

    /**
     * 获取广告数据
     */
    fun getAdData() = liveData(Dispatchers.IO) {
        emit(queryService.queryAdData())
    }

    /**
     * 下载广告文件
     */
    fun downloadFile(fileUrl: String, destFilePath: String) = liveData(Dispatchers.IO) {
        // Deleting and then creating the file gives the download a fresh empty target.
        destFilePath.deleteIfExists()
        destFilePath.createNewFile()
        val downloadFile = fileUrl.httpDownloadFile(file = destFilePath.file()) { now, total, done ->
            if (!done) {
                // For example, now 512 of total 2048 logs 25.0%.
                ALog.i("下载进度:${now * 1f / total * 100}%")
            }
        }
        // On failure nothing is emitted and the created file is left in place.
        if (downloadFile) {
            emit(destFilePath.file())
        } else {
            ALog.i("文件下载失败")
        }
    }

    fun updateAdData() {
        // Fire-and-forget in viewModelScope; the work is cancelled when the ViewModel is cleared
        // and nothing is reported back.
        viewModelScope.launch(Dispatchers.IO) {
            queryService.updateAdData()
        }
    }

    /**
     * 查询选择卡的方式支持情况
     */
    fun queryCardTypeSupport() = liveData(Dispatchers.IO) {
        //  先设置为全部显示
        CardTypeConfig.cardTypeData.forEach {
            // The list is shared across calls, so every entry is shown again first, otherwise
            // entries hidden by an earlier call would stay hidden.
            it.show = true
            if (it.cardType == CardTypeEnums.ONLINE) {
                it.name = SIKCore.application.getString(R.string.open_card_with_online)
            }
        }
        //  检测身份证支持类型
        val supportWzModes =
            MainDataModel.mainData.machineConfModel?.accountSafeSet?.wzMode
        // When wzMode is null, the manual and face entries stay shown.
        if (supportWzModes != null) {
            //  若包含手输身份证方式 则显示手输身份证入口
            if (!(supportWzModes.contains("manual"))) {
                CardTypeConfig.cardTypeData.find { it.cardType == CardTypeEnums.MANUAL }?.show =
                    false
            }
            if (!(supportWzModes.contains("face"))) {
                CardTypeConfig.cardTypeData.find { it.cardType == CardTypeEnums.FACE }?.show = false
            }
        }
        //  检测后台是否开启OCR    -1表示关闭
        val ocrActiveSwitch =
            MainDataModel.mainData.machineConfModel?.accountSafeSet?.ocrActiveSwitch
        // Only "-1" hides OCR; null or any other value keeps it shown.
        if (ocrActiveSwitch == "-1") {
            CardTypeConfig.cardTypeData.find { it.cardType == CardTypeEnums.OCR }?.show = false
        }
        //  检测扫码开关 -1为关闭
        val isQR: String? = MainDataModel.mainData.machineConfModel?.accountSafeSet?.isQR
        // && binds tighter than ||, so ONLINE is hidden when isQR is "-1" or when the newest user
        // intent is VERIFY_PASSWORD_QUERY.
        if (isQR == "-1" || !(userInfo().userIntent.isEmpty()) && userInfo().userIntent.peek() == UserIntent.VERIFY_PASSWORD_QUERY) {
            //  不支持扫码
            CardTypeConfig.cardTypeData.find { it.cardType == CardTypeEnums.ONLINE }?.show = false
        }
        //  检测存包开关  -1为关闭
        val passportBoxSwitch =
            MainDataModel.mainData.machineConfModel?.accountSafeSet?.passportBoxSwitch
        if (passportBoxSwitch == "-1") {
            CardTypeConfig.cardTypeData.find { it.cardType == CardTypeEnums.PASSPORT }?.show = false
        }
        // An empty list hides ONLINE even if it was still shown; exactly one type renames it; two
        // or more leave the default name set at the top.
        val qrTypes = queryService.getSupportScanType()
        when {
            qrTypes.isEmpty() -> {
                //  没有二维码类型  不支持扫码
                CardTypeConfig.cardTypeData.find { it.cardType == CardTypeEnums.ONLINE }?.show =
                    false
            }
            qrTypes.size == 1 -> {
                //  只有一种二维码类型 则改变名称
                val type = qrTypes.first()
                CardTypeConfig.cardTypeData.find { it.cardType == CardTypeEnums.ONLINE }
                    ?.let {
                        //  名称中的空格换成换行
                        it.name = type.QRTypeName.replace(" ", "\n")
                        // Keeps the single scan type with the entry along with its display name.
                        it.qrType = type.QRType
                    }
            }
        }

        //  修改密码的时候 不支持本地验证
        if (!(userInfo().userIntent.isEmpty()) && userInfo().userIntent.peek() == UserIntent.CHANGE_PASSWORD) {
            //  不支持手输身份证
            CardTypeConfig.cardTypeData.find { it.cardType == CardTypeEnums.MANUAL }?.show = false
        }
        //  显示的入口排在前面
        val cardTypes = if (CardTypeConfig.cardTypeData.size > 1) {
            // false sorts below true, so shown entries come first; the sort is stable and keeps
            // the original order within each group, and it returns a new list without reordering
            // the shared one.
            CardTypeConfig.cardTypeData.sortedByDescending { it.show }
        } else CardTypeConfig.cardTypeData
        emit(cardTypes)
    }
}
