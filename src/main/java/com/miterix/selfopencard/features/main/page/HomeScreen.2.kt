package com.miterix.selfopencard.features.main.page

import androidx.compose.runtime.MutableIntState
import com.valvora.siknet.mqtt.EMQXHelper
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.entity.MachineInfoModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.mvi.main.HomeMenuUiModel
import com.miterix.mvi.main.MainUiState
import com.miterix.mvi.main.MainViewModel
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.components.GlobalCommonDialogController

/**
 * 检查设备状态，异常时弹框，确认后重试
 * @return true就是可以进入主界面
 */
internal fun checkMachineStatus(viewModel: MainViewModel, onNeedRetry: () -> Int): Boolean {
    // Set before any check, so it stays true even when this returns false.
    Config.isInMain = true
    // Checks run in this order and stop at the first failure, so only one dialog shows at a time.
    // Each retry happens only when its dialog is confirmed.
    if (!Config.connectTollSystem) {
        GlobalCommonDialogController.show("吧台连接异常，请重启吧台", onConfirmClick = {
            viewModel.getMainData()
            onNeedRetry.invoke()
        })
        return false
    }
    if (!EMQXHelper.instance.isMqttConnect()) {
        GlobalCommonDialogController.show("推送服务器连接异常", onConfirmClick = {
            ToastUtils.toast("正在尝试重新连接服务器，请稍后点击")
            viewModel.checkMqtt()
            onNeedRetry.invoke()
        })
        return false
    }
    // Only the exact string "1" counts as enabled.
    if (MainDataModel.getMainData().status != "1") {
        GlobalCommonDialogController.show("对不起，该设备已被禁用\n请至网吧前台办理", onConfirmClick = {
            viewModel.getMainData()
            onNeedRetry.invoke()
        })
        return false
    }
    if (!DomainConfig.isMachineStatusOk()) {
        GlobalCommonDialogController.show(DomainConfig.machineErrorMsg,
            onConfirmClick = {
                onNeedRetry.invoke()
            })
        return false
    }
    // Matching here ignores case, but the check below compares exactly. If no entry matches, an
    // empty MachineInfoModel stands in so that check fails and shows the disabled dialog.
    val data = MainDataModel.getMainData().machineInfo?.firstOrNull {
        it.machine_id.equals(GlobalSDK.sdkUtils.getMachineId(), true)
    } ?: MachineInfoModel()
    if (!GlobalSDK.sdkUtils.getMachineId().equals(data.machine_id)) {
        GlobalCommonDialogController.show("对不起，该设备已被禁用\n请至网吧前台办理", onConfirmClick = {
            viewModel.getMainData()
            onNeedRetry.invoke()
        })
        return false
    }
    // Reported only once every check has passed.
    viewModel.uploadScreenTimes("exitHome")
    return true
}

private fun homeScreenState(screenState: MutableIntState): Int {
    return screenState.intValue
}

private fun onHomeMenuItemClick(
    viewModel: MainViewModel,
    state: MainUiState,
    onGuideReaderClick: () -> Unit,
    onRecoverClick: () -> Unit,
    onVipClick: () -> Unit,
    onPaperWorkClick: () -> Unit,
    onPaperClick: () -> Unit,
    onQueryTicketClick: () -> Unit,
    onQueryCampusCardClick: () -> Unit,
    onLostCardApplyClick: () -> Unit,
    onCardRechargeClick: () -> Unit,
    model: HomeMenuUiModel
) {
    onMenuItemClickListener(
        viewModel,
        state.onlyOneCardType,
        state.cardType,
        model,
        onGuideReaderClick,
        onRecoverClick,
        onVipClick,
        onPaperWorkClick,
        onPaperClick,
        onQueryTicketClick,
        onQueryCampusCardClick,
        onLostCardApplyClick,
        onCardRechargeClick,
    )
}
