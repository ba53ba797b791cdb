/*
 * Adapts two view models to one action handler and routes a tap on a card type to a real-name
 * scene and a navigation callback. Each adapter forwards every call unchanged, except
 * ensureLocalDevSync, which only reads localDevSync. handleSelectCardTypeClick sets state on the
 * handler before it invokes a callback, so the scene is already set when the next step runs. The
 * ONLINE branch also pushes intents, resets, and may wait on a dialog.
 */
package com.miterix.ui_base.components

import com.miterix.domain.cwdr.enums.CardTypeEnums
import com.miterix.domain.entity.SelectCardTypeItem
import com.miterix.feature.realname.session.OnlineCertInfo
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.toOnlineCertSubTypeOrNull
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.mvi.main.MainViewModel
import com.miterix.mvi.select_card_type.SelectCardTypeViewModel

/**
 * The this@asActionHandler label makes each call reach the view model's own member; an unqualified
 * call would resolve to this object's override and recurse.
 */
fun SelectCardTypeViewModel.asActionHandler(): SelectCardTypeActionHandler = object : SelectCardTypeActionHandler {
    override fun withSceneType(sceneType: RealNameSceneType, onlineCertInfo: OnlineCertInfo?) =
        this@asActionHandler.withSceneType(sceneType, onlineCertInfo)

    override fun pushUserIntent(userIntent: UserIntent) = this@asActionHandler.pushUserIntent(userIntent)

    override fun pushUserSubIntent(userSubIntent: UserSubIntent) = this@asActionHandler.pushUserSubIntent(userSubIntent)

    override fun resetForNewIdCard() = this@asActionHandler.resetForNewIdCard()

    override fun ensureLocalDevSync() {
        // 仅读取属性，确保 localDevSync 已初始化
        this@asActionHandler.localDevSync
    }
}

/**
 * Same forwarding for MainViewModel, so the click handler accepts either view model.
 */
fun MainViewModel.asActionHandler(): SelectCardTypeActionHandler = object : SelectCardTypeActionHandler {
    override fun withSceneType(sceneType: RealNameSceneType, onlineCertInfo: OnlineCertInfo?) =
        this@asActionHandler.withSceneType(sceneType, onlineCertInfo)

    override fun pushUserIntent(userIntent: UserIntent) = this@asActionHandler.pushUserIntent(userIntent)

    override fun pushUserSubIntent(userSubIntent: UserSubIntent) = this@asActionHandler.pushUserSubIntent(userSubIntent)

    override fun resetForNewIdCard() = this@asActionHandler.resetForNewIdCard()

    override fun ensureLocalDevSync() {
        // 仅读取属性，确保 localDevSync 已初始化
        this@asActionHandler.localDevSync
    }
}

/**
 * Each branch updates the handler first and then calls one navigation callback.
 */
fun handleSelectCardTypeClick(
    viewModel: SelectCardTypeActionHandler,
    item: SelectCardTypeItem,
    onIdCardDetect: () -> Unit,
    onOpenCardWithManual: () -> Unit,
    onOpenCardWithFace: () -> Unit,
    onOpenCardSelectOnlineType: () -> Unit,
    onOpenCardOnline: () -> Unit,
    onOpenCardWithOcr: () -> Unit,
    onOpenCardWithPassport: () -> Unit,
    setHZCitizenStatus: (Boolean) -> Unit,
) {
    when (item.cardType) {
        // The scene is set before navigating so the manual screen starts with WUZ_MANUAL already
        // chosen.
        CardTypeEnums.MANUAL -> {
            viewModel.withSceneType(RealNameSceneType.WUZ_MANUAL)
            onOpenCardWithManual.invoke()
        }

        // Both intents are pushed before the qrType check, so the online-type picker and the
        // direct online path both start from OPEN_CARD / OPEN_CARD_NORMAL.
        CardTypeEnums.ONLINE -> {
            viewModel.ensureLocalDevSync()
            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
            viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
            // A null qrType sends the user to pick an online type; returning here skips the reset
            // and the scene lookup.
            if (item.qrType == null) {
                onOpenCardSelectOnlineType.invoke()
                return
            }
            // 切换场景前统一重置
            viewModel.resetForNewIdCard()
            // When the lookup returns null, no scene is set here, but navigation below still runs.
            RealNameSceneType.getSceneTypeByQrName(item.qrType, item.name)?.let { sceneType ->
                viewModel.withSceneType(
                    sceneType,
                    OnlineCertInfo(
                        subType = sceneType.toOnlineCertSubTypeOrNull(),
                        qrType = item.qrType
                    )
                )
            }
            when (item.qrType) {
                // For qrType 5, setHZCitizenStatus(true) and onOpenCardOnline run only inside the
                // callback passed to HZCodeGuidDialogController.show; every other qrType opens the
                // online screen at once.
                5 -> {
                    HZCodeGuidDialogController.show {
                        setHZCitizenStatus(true)
                        onOpenCardOnline.invoke()
                    }
                }

                else -> onOpenCardOnline.invoke()
            }
        }

        // The remaining branches set a fixed scene, then navigate, in the same order as the manual
        // branch.
        CardTypeEnums.ID_CARD -> {
            viewModel.withSceneType(RealNameSceneType.YZ)
            onIdCardDetect.invoke()
        }

        CardTypeEnums.FACE -> {
            viewModel.withSceneType(RealNameSceneType.WUZ_FACE)
            onOpenCardWithFace.invoke()
        }

        CardTypeEnums.OCR -> {
            viewModel.withSceneType(RealNameSceneType.OCR_MODE)
            onOpenCardWithOcr.invoke()
        }

        CardTypeEnums.PASSPORT -> {
            viewModel.withSceneType(RealNameSceneType.PASSPORT_MODE)
            onOpenCardWithPassport.invoke()
        }
    }
}
