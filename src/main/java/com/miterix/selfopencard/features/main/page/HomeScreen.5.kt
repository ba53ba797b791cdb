package com.miterix.selfopencard.features.main.page

import com.valvora.alogx.ALog
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.MainDataModel
import com.miterix.feature.realname.session.OnlineCertInfo
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.feature.realname.session.toOnlineCertSubTypeOrNull
import com.miterix.mvi.main.HomeMenuUiModel
import com.miterix.mvi.main.MainViewModel
import com.miterix.selfopencard.utils.scan.ScanUtils
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.components.HZCodeGuidDialogController
import com.miterix.ui_base.utils.log.LogUtils

/**
 * Routes a home menu tap by item.type. It records the user intent on the view model before opening
 * the matching page.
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
    // Every menu entry is gated here. When the machine check fails, nothing below runs, so no
    // intent is pushed and no route is opened.
    if (!checkMachineStatus(viewModel, restartHomeIdCardConsume)) return
    // A type not listed falls to the else branch, which only toasts and logs and pushes no intent.
    when (item.type) {
        //自助开卡
        "to_online" -> {
            //校验点数
            if (Config.DS == 0) {
                // The `?.` chain gives null when the config is missing, and null is not "-1". So
                // with DS at 0 the entry is blocked unless isOpenDs() returns exactly "-1". The
                // same check is repeated in the other open-card entries.
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs() != "-1") {
                    GlobalCommonDialogController.show("点数不足，请充值")
                    return
                }
            }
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
            viewModel.pushUserIntent(UserIntent.SELF_SHOPPING)
            // This entry always opens card type selection, even when only one card type is set.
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
            val isAddVip = MainDataModel.mainData.machineConfModel?.addVipSet?.addVip
            // Only an exact "-1" closes this entry. A null or missing addVipSet lets it through,
            // which is the opposite of how the points check above treats null.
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
            viewModel.pushUserIntent(UserIntent.TRANSFER_FEE_MODE)
            // Like self shopping, this entry skips the single-card-type shortcut.
            onSelectCardType()
        }

        "online_with_net" -> {
            //校验点数
            if (Config.DS == 0) {
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs() != "-1") {
                    GlobalCommonDialogController.show("点数不足，请充值")
                    return
                }
            }
            //读取本地设备配置
            viewModel.localDevSync

            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            //进行二维码校验，没选择时，让选择
            if ((true == viewModel.isMultiQRType().value)) {
                onOpenCardSelectOnlineType()
                return
            }
            viewModel.resetForNewIdCard()
            // A null qrName is passed as an empty string. The scene type is set only when the
            // lookup finds a match; otherwise it is left as resetForNewIdCard left it.
            RealNameSceneType.getSceneTypeByQrName(viewModel.qrType.value, viewModel.qrName.value ?: "")?.also {
                viewModel.withSceneType(it, OnlineCertInfo(subType = it.toOnlineCertSubTypeOrNull(), qrType = viewModel.qrType.value))
            }
            if (viewModel.qrType.value == 5) {
                // With qrType 5, the online page opens only from the guide dialog's callback.
                // qrType is read again inside the callback, so the status passed is the value when
                // the dialog closes, not when it was shown.
                HZCodeGuidDialogController.show {
                    ScanUtils.instance.setHZCitizenStatus(viewModel.qrType.value == 5)
                    onOpenCardOnline()
                }
            } else {
                onOpenCardOnline()
            }
        }

        "x_card" -> {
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
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs() != "-1") {
                    GlobalCommonDialogController.show("点数不足，请充值")
                    return
                }
            }
            //读取本地设备配置
            viewModel.localDevSync
            // Both no-card entries share the normal open-card intents. Only the scene type set
            // below tells them apart.
            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            //支付宝免卡需要设置证件扫描类型
            viewModel.withSceneType(RealNameSceneType.WUZ_FACE)
            onOpenCardWithFace()
        }

        "online_without_card" -> {//在线无证开卡
            //校验点数
            if (Config.DS == 0) {
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs() != "-1") {
                    GlobalCommonDialogController.show("点数不足，请充值")
                    return
                }
            }
            //开关是否开启
            if (viewModel.localDevSync.noCertSwitch == 0) {
                // Only a switch value of exactly 0 closes this entry; any other value opens it.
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
 * Opens the page for cardType directly when onlyOneCardType is true, and otherwise lets the user
 * choose. The when covers every CardTypeEnums constant, so a new constant needs its own branch.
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
                if ((true == viewModel.isMultiQRType().value)) {
                    onOpenCardOnline()
                    return
                }
                viewModel.resetForNewIdCard()
                RealNameSceneType.getSceneTypeByQrName(viewModel.qrType.value, viewModel.qrName.value ?: "")?.also {
                    viewModel.withSceneType(it, OnlineCertInfo(subType = it.toOnlineCertSubTypeOrNull(), qrType = viewModel.qrType.value))
                }
                if (viewModel.qrType.value == 5) {
                    HZCodeGuidDialogController.show {
                        ScanUtils.instance.setHZCitizenStatus(viewModel.qrType.value == 5)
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
