/*
 * Handles an ID card read on the main page. After a machine check, it validates the card number
 * and validity period. A valid card loads the holder's data into the view model as a normal
 * card-opening session, then navigates to member details. Otherwise the returned message is shown
 * in a dialog, and dismissing it restarts card consumption. Every path returns true.
 */
package com.miterix.selfopencard.features.main.page

import com.valvora.alogx.ALog
import com.zenridex.tps550.api.idcard.IdentityMsg
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.DomainConfig
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.mvi.main.MainViewModel
import com.miterix.ui_base.components.GlobalAdLoadingManager
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.id_card_reader.encodeIdCardHeadPhotoBase64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handleIdentityMsg(
    msg: IdentityMsg,
    viewModel: MainViewModel,
    restartHomeIdCardConsume: () -> Int,
    onMemberDetail: () -> Unit
): Boolean {
    GlobalAdLoadingManager.show("正在加载……")
    val isMachineOk = checkMachineStatus(viewModel, restartHomeIdCardConsume)
    // When the machine is not ready, the card is never checked; checkMachineStatus receives the
    // restart callback and handles that case.
    if (!isMachineOk) return true

    // ✅ 获取成功
    ALog.i("身份证", "获取成功" + msg.name.logEncrypt() + "," + msg.no.substring(msg.no.length - 4))
    val cardStatus = viewModel.checkIdCard(msg.no, msg.period)
    // An empty status string means the card passed; any other text is the reason shown to the
    // user.
    if (cardStatus.isEmpty()) {
        Config.isInMain = false
        // Spaces are stripped from the name, and there is no live photo yet at this step.
        viewModel.setIdCardInfo(
            idCardPlain = msg.no,
            namePlain = msg.name.replace(" ", ""),
            nation = msg.nation,
            idPhotoBase64 = encodeIdCardHeadPhotoBase64(msg.head_photo),
            livePhotoBase64 = null
        )
        viewModel.updateIdCardExtras(
            sex = msg.sex,
            birth = msg.born,
            address = msg.address,
            apartment = msg.apartment,
            term = msg.period
        )
        // These four calls mark the session as a normal card opening with an ID card, and they run
        // before navigation.
        viewModel.pushUserIntent(UserIntent.OPEN_CARD)
        viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
        viewModel.updateCertType(IdType.ID_CARD.code)
        viewModel.withSceneType(RealNameSceneType.YZ)
        DomainConfig.fromMain = true
        // Navigation and the dialog are UI calls, so they switch to the main dispatcher.
        withContext(Dispatchers.Main) {
            onMemberDetail()
        }
    } else {
        withContext(Dispatchers.Main) {
            // Reading resumes only when this dialog is dismissed; the Int returned by the restart
            // callback is ignored.
            GlobalCommonDialogController.show(
                message = cardStatus,
                onDismiss = {
                    restartHomeIdCardConsume()
                }
            )
        }
        return true
    }
    return true
}
